/*
 * Callback of the user model; one success form returns a single user, the other a list.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUser;

import java.util.List;

public interface PvpUserModelCallback {
    void userRequestSuccess(PvpUser user);
    void userRequestSuccess(List<PvpUser> users);
    void userRequestFail();
}
