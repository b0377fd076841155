/*
 * Read from the meta node of a list response, with a fresh ObjectMapper for each parse.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The meta part of a list response; total counts every match, not just the page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpMeta {
    /**
     * Stays 0 when the meta object has no total.
     */
    public int total;

    public static PvpMeta parseOneFromJsonNode(JsonNode node) {
        return new ObjectMapper().convertValue(node, PvpMeta.class);
    }
}
