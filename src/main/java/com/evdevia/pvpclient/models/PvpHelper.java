/*
 * Reads the app's flags from the mobile map of the loaded config, keeps the current user, and
 * answers questions about the device, network and installed package. Config and user are restored
 * from their stored JSON the first time they are asked for.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.objects.PvpUser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * What the models ask of the app and of the loaded config. The config and the current user are
 * kept in memory and in the preferences, so both outlive a restart of the app.
 */
public class PvpHelper {

    Context context;
    SharedPreferences_ sharedPreferences;

    /**
     * Package-private so that PvpConfigModel can replace it directly after a load, without parsing
     * again.
     */
    PvpConfig config;
    private PvpUser currentUser;

    public PvpConfig getConfig() {
        // A null result is not cached, so while no config is stored, each call parses the
        // preference again.
        if (config == null) {
            config = PvpConfig.parseFromString(sharedPreferences.config().get());
        }
        return config;
    }

    private String getMobileValue(String key) {
        PvpConfig config = getConfig();
        Object value = config != null ? config.mobile.get(key) : null;
        // A missing key and a JSON null both give an empty string. Other values are turned into
        // text, so a JSON true becomes "true" and a number 5 becomes "5".
        return value != null ? value.toString() : "";
    }

    public boolean getCatchUpEnabled() {
        // parseBoolean ignores case and treats anything but "true" as false, so a missing key
        // turns the feature off.
        return Boolean.parseBoolean(getMobileValue("catchUpEnabled"));
    }

    public boolean isLoginWithUdidEnabled() {
        return Boolean.parseBoolean(getMobileValue("loginWithUdid"));
    }

    public boolean getLogSessionStatus() {
        return Boolean.parseBoolean(getMobileValue("logSessionStatus"));
    }

    public String getLatestVersion() {
        return getMobileValue("latestVersion");
    }

    public String getApkDownloadUrl() {
        return getMobileValue("apkDownloadUrl");
    }

    public String getApkBaseUrl() {
        return getMobileValue("apkBaseUrl");
    }

    public String getInstanceID() {
        return sharedPreferences.pvpInstanceId().get();
    }

    public PvpUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = PvpUser.parseFromString(sharedPreferences.currentUser().get());
        }
        return currentUser;
    }

    public void setCurrentUser(PvpUser user) {
        currentUser = user;
        try {
            // Null clears the stored user. A serialization failure also clears it, while the
            // in-memory copy still holds user.
            sharedPreferences.currentUser().put(user != null ? new ObjectMapper().writeValueAsString(user) : "");
        } catch (JsonProcessingException e) {
            sharedPreferences.currentUser().put("");
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getApplicationName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The first three digits of the network operator, or "" where there is no mobile network.
     */
    public String getMobileCountryCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        // For an operator of 12345 this returns 123; a missing service or a string shorter than
        // three characters gives an empty result.
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
