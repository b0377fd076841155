/*
 * Shared base of the REST-backed models: fields each singleton fills in, plus empty query parts
 * that a subclass replaces with the ones its requests send.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService;

import java.util.HashMap;
import java.util.Map;

/**
 * What every model shares: the context, the stored preferences and the REST service, set by the
 * model's `_` class before it calls init(). The query parts default to empty; a model overrides
 * those it sends.
 */
public class PvpBaseModel {

    Context context;
    SharedPreferences_ sharedPreferences;
    PvpRestService restService;
    boolean useCdnApi;

    /**
     * The CDN is used when the config that was loaded last names a CDN root.
     */
    void init() {
        // Computed only when init() runs, so an instance built before a config was stored keeps
        // false until init() runs again. sharedPreferences must already be set, or this throws.
        useCdnApi = !sharedPreferences.cdnUrl().get().isEmpty();
    }

    public String sort() {
        return "";
    }

    public String sort(String field, String order) {
        return "";
    }

    public String pager() {
        return "";
    }

    public String expand() {
        return "";
    }

    public Map<String, String> additionalParams() {
        return new HashMap<>();
    }
}
