/*
 * Reports, as true or false, whether a session was logged.
 */
package com.evdevia.pvpclient.models;

public interface PvpSessionLogCallback {
    void OnSessionLogged(boolean sessionLogged);
}
