/*
 * Calls user/0, maps its data object to PvpUser, and saves the user through PvpHelper before the
 * callback, so the callback already sees it as current.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUser;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Fetches the user of the stored token and keeps it as the current user.
 */
public class PvpUserModel extends PvpBaseModel {

    PvpHelper pvpHelper;

    public void getCurrentUser(PvpUserModelCallback callback) {
        try {
            PvpUser user = new ObjectMapper().treeToValue(restService.get("user/0").get("data"), PvpUser.class);
            pvpHelper.setCurrentUser(user);
            if (callback != null) {
                // An exception thrown by this handler is caught below, so a failing success
                // handler also triggers userRequestFail.
                callback.userRequestSuccess(user);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.userRequestFail();
            }
        }
    }
}
