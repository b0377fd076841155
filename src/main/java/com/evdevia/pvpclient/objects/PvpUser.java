/*
 * Jackson-mapped user that PvpHelper also writes back to JSON for storage, so every field here is
 * saved in the preferences and read back from them.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A platform user; _id is the server's own id, id the login name (the ANDROID_ID for the device
 * user).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpUser {
    public String id;
    public String email;
    public String password;
    public MongoId _id;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MongoId {
        /**
         * Maps the server's {"$oid": "abc"} object, so getMongoId() gives "abc"; the test expects
         * this value as the tracking userId.
         */
        @JsonProperty("$oid")
        String mongoId;

        public String getMongoId() {
            return mongoId;
        }
    }

    /**
     * Returns null for an empty or unreadable string.
     */
    public static PvpUser parseFromString(String json) {
        try {
            return new ObjectMapper().readValue(json, PvpUser.class);
        } catch (Exception e) {
            return null;
        }
    }
}
