/*
 * Typed accessors over one private preferences file. Each call wraps a key with its default, so an
 * unset string reads as empty and an unset flag reads as false.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The library's stored values, in one preferences file shared by every model.
 */
public final class SharedPreferences_
        extends SharedPreferencesHelper {

    public SharedPreferences_(Context context) {
        // Mode 0 is MODE_PRIVATE. Every instance opens the same named file, so a value written by
        // one model is read by the others.
        super(context.getSharedPreferences("SharedPreferences", 0));
    }

    public StringPrefField baseUrl() {
        // Written by initConfig and put in front of every plain REST path.
        return stringField("baseUrl", "");
    }

    public StringPrefField cdnUrl() {
        return stringField("cdnUrl", "");
    }

    public StringPrefField config() {
        return stringField("config", "");
    }

    public StringPrefField pvpInstanceId() {
        return stringField("pvpInstanceId", "");
    }

    public StringPrefField token() {
        // Sent as a bearer header on every platform request while it is not empty.
        return stringField("token", "");
    }

    public StringPrefField loggedInUserId() {
        return stringField("loggedInUserId", "");
    }

    public StringPrefField loggedInUserPass() {
        return stringField("loggedInUserPass", "");
    }

    public BooleanPrefField isLoggedIn() {
        return booleanField("isLoggedIn", false);
    }

    public StringPrefField currentUser() {
        return stringField("currentUser", "");
    }

    public StringPrefField userPurchases() {
        return stringField("userPurchases", "");
    }
}
