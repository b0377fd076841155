/*
 * Fetches the config endpoint and maps its data object. Only after mapping succeeds does it store
 * the raw JSON, instance id and CDN root in the preferences and give the parsed config to the
 * shared PvpHelper.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Loads the platform's config from the base URL the app hands in, and keeps it, its instance id
 * and its CDN root for the other models. Every failure ends in configRequestFail.
 */
public class PvpConfigModel extends PvpBaseModel {

    PvpHelper pvpHelper;

    /**
     * Reloads from the base URL stored by the last initConfig(baseUrl...).
     */
    public void initConfig() {
        // No callback is passed, so both success and failure are silent.
        getConfig(null);
    }

    public void initConfig(String baseUrl) {
        initConfig(baseUrl, null);
    }

    public void initConfig(String baseUrl, PvpConfigModelCallback callback) {
        // Stored before the request because the REST service builds every URL from this
        // preference.
        sharedPreferences.baseUrl().put(baseUrl);
        getConfig(callback);
    }

    public void getConfig(PvpConfigModelCallback callback) {
        try {
            // A missing data field also ends in the catch, because either the mapping or
            // data.toString() fails on it.
            JsonNode data = restService.get("config").get("data");
            PvpConfig config = new ObjectMapper().treeToValue(data, PvpConfig.class);
            sharedPreferences.config().put(data.toString());
            sharedPreferences.pvpInstanceId().put(config.instanceId);
            // A missing CDN root is stored as an empty string, which init() in the base model
            // reads as no CDN.
            sharedPreferences.cdnUrl().put(config.cdnUrl != null ? config.cdnUrl : "");
            pvpHelper.config = config;
            if (callback != null) {
                callback.configRequestSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.configRequestFail();
            }
        }
    }
}
