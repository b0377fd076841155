/*
 * Jackson-mapped channel. The static mapper is reused for every conversion, and unknown fields are
 * dropped so that new server fields do not break parsing.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel with its entry and, from the guide endpoints, the programmes of the asked window.
 * The parse methods throw only unchecked exceptions (IllegalArgumentException on bad JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpChannel {

    private static final ObjectMapper mapper = new ObjectMapper();

    public String id;
    public String name;
    public PvpEntry entry;
    /**
     * Starts empty, so a response without schedules still gives a list; an explicit JSON null sets
     * it to null.
     */
    public List<PvpChannelScheduleItem> schedules = new ArrayList<>();

    public String getId() {
        return id;
    }

    public static ArrayList<PvpChannel> parseListFromJsonNode(JsonNode node) {
        // The anonymous TypeReference keeps the element type, so the items come back as PvpChannel
        // and not as maps.
        return mapper.convertValue(node, new TypeReference<ArrayList<PvpChannel>>() {});
    }

    public static PvpChannel parseOneFromJsonNode(JsonNode node) {
        return mapper.convertValue(node, PvpChannel.class);
    }
}
