/*
 * Manages the login token and stored user state against the REST backend. getToken posts
 * credentials, stores the returned token and then asks PvpUserModel for the current user. That
 * answer arrives through the userRequest callbacks, which finish the flow by reporting to the
 * callback saved in tokenModelCallback and broadcasting "userLoginChanged". Device-id login
 * registers an account whose id and password are the device's ANDROID_ID before requesting a
 * token, and logout clears stored state and may log back in that way.
 */
package com.evdevia.pvpclient.models;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evdevia.pvpclient.objects.PvpHttpClientErrorException;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;

import java.util.List;

import org.springframework.web.client.RestClientException;

public class PvpTokenModel extends PvpBaseModel implements PvpUserModelCallback {

    /**
     * Saved by refreshTokenOnline so the user-model callbacks, which arrive later, can report to
     * the caller that started the login.
     */
    PvpTokenModelCallback tokenModelCallback;
    PvpUserModel userModel;
    PvpHelper pvpHelper;

    /**
     * Offline, success is reported without contacting the server and without touching the stored
     * token.
     */
    public void getToken(final PvpLogin loginUser, final PvpTokenModelCallback callback) {
        if (pvpHelper.isNetworkConnected()) {
            refreshTokenOnline(loginUser, callback);
        } else {
            callback.tokenRequestSuccess();
        }
    }

    private void refreshTokenOnline(PvpLogin loginUser, final PvpTokenModelCallback callback) {
        tokenModelCallback = callback;

        try {
            JsonNode node = restService.post("token", loginUser);
            // Expects a response shaped as data.token.
            String token = node.get("data").get("token").asText();
            if (token != null) {
                // The token is stored before the current user is requested; success is reported
                // only later, from userRequestSuccess or userRequestFail.
                sharedPreferences.token().put("");
                sharedPreferences.token().put(token);
                userModel.getCurrentUser(this);
                Log.i("Token", token);
            } else if (callback != null) {
                callback.tokenRequestFail("");
            }
        } catch (RestClientException ex) {
            if (callback != null) {
                String msg = ex.getMessage();

                // A non-empty X-Message header replaces the exception message as the text handed
                // to the callback.
                if (ex instanceof PvpHttpClientErrorException) {
                    PvpHttpClientErrorException clientError = (PvpHttpClientErrorException) ex;
                    String xMessage = clientError.getFirstHeader("X-Message");

                    if (xMessage != null && !xMessage.isEmpty()) {
                        msg = xMessage;
                    }

                    // 401 Unauthorized
                    if (clientError.getStatusCode().value() == 401) {
                        // A 401 wipes all stored login state and reports failure with the second
                        // flag set, instead of the plain failure below.
                        if (callback != null) {
                            this.cleanUser();
                            callback.tokenRequestFail(msg, true);
                        }
                        return;
                    }
                }

                callback.tokenRequestFail(msg);
            }
        }
    }

    public void loginUserByUDID(final PvpTokenModelCallback callback) {

        // The device's ANDROID_ID serves as both user id and password, so the same device always
        // logs in as the same account.
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PvpUser user = new PvpUser();
        user.id = androidId;
        user.email = "";
        user.password = androidId;

        try {
            restService.post("user", user);
            PvpLogin login = new PvpLogin(androidId, androidId, pvpHelper.getInstanceID());
            getToken(login, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.tokenRequestFail("");
            }
        }
    }

    /**
     * Sends the user with convertFromUserId set to the current user's id, clears the old token,
     * then logs in with the new credentials; any failure reports an empty message.
     */
    public void convertUserByUDIDToPVPUser(PvpUser user, PvpTokenModelCallback callback) {
        try {
            JsonNode node = new ObjectMapper().valueToTree(user);
            ((ObjectNode) node).put("convertFromUserId", this.pvpHelper.getCurrentUser()._id.getMongoId());

            this.restService.post("user", node);
            sharedPreferences.token().put("");

            PvpLogin login = new PvpLogin(user.id, user.password, pvpHelper.getInstanceID());
            this.getToken(login, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.tokenRequestFail("");
            }
        }
    }

    @Override
    public void userRequestSuccess(PvpUser user) {
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A user whose id equals the device's ANDROID_ID is a device-id account and counts as not
        // logged in.
        sharedPreferences.isLoggedIn().put(!androidId.equals(user.id));

        // Broadcasts only when a token request is waiting on a callback.
        if (tokenModelCallback != null) {
            tokenModelCallback.tokenRequestSuccess();
            this.context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));
        }
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {

    }

    @Override
    public void userRequestFail() {
        if (tokenModelCallback != null) {
            tokenModelCallback.tokenRequestFail("");
            this.context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));
        }
    }

    public void logout() {
        logout(null);
    }
    /**
     * cleanUser runs whatever logSessionStatus reports, so local state is cleared even if the
     * server delete failed.
     */
    public void logout(final PvpTokenModelCallback callback) {

        logSessionStatus(new PvpSessionLogCallback() {
            @Override
            public void OnSessionLogged(boolean sessionLogged) {
                cleanUser();
                context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));

                if(pvpHelper.isLoginWithUdidEnabled()) {
                    loginUserByUDID(callback);
                }
            }
        });
    }

    /**
     * The server token is deleted only when pvpHelper.getLogSessionStatus() is true; the callback
     * runs in every case and gets false only when the delete or clear threw.
     */
    public void logSessionStatus(PvpSessionLogCallback callback) {
        boolean sessionLogged = true;
        try {
            if (pvpHelper.getLogSessionStatus()) {
                this.restService.delete("token/0");
                sharedPreferences.token().put("");
            }
        } catch (Exception ex) {
            sessionLogged = false;
        }

        if (callback != null){
            callback.OnSessionLogged(sessionLogged);
        }
    }

    /**
     * Resets every stored credential and the cached user, which makes isLoggedIn false.
     */
    public void cleanUser() {
        sharedPreferences.token().put("");
        sharedPreferences.loggedInUserId().put("");
        sharedPreferences.loggedInUserPass().put("");
        sharedPreferences.isLoggedIn().put(false);
        sharedPreferences.currentUser().put("");
        sharedPreferences.userPurchases().put("");

        pvpHelper.setCurrentUser(null);
    }

    /**
     * Needs both a cached user and the stored flag.
     */
    public boolean isLoggedIn() {
        return pvpHelper.getCurrentUser() != null && sharedPreferences.isLoggedIn().get();
    }
}
