/*
 * Jackson target of the config data object; the same class is rebuilt from the stored JSON after a
 * restart.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's config: the instance id, the CDN root when there is one, and the mobile map of
 * theme colours and app flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpConfig {
    public String instanceId;
    public String cdnUrl;
    /**
     * Values stay as Jackson read them (Boolean, String, Number), and readers turn them into text.
     * The map starts empty, so when the response has no mobile object every lookup misses.
     */
    public Map<String, Object> mobile = new HashMap<>();

    /**
     * Returns null for an empty or unreadable string.
     */
    public static PvpConfig parseFromString(String json) {
        try {
            return new ObjectMapper().readValue(json, PvpConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
