/*
 * Callback of a token request: success carries no value, and each failure form carries a message
 * string.
 */
package com.evdevia.pvpclient.models;

/**
 * The outcome of a login; the two-argument failure tells whether the server refused the
 * credentials (401), in which case the stored user has been cleaned.
 */
public interface PvpTokenModelCallback {
    void tokenRequestSuccess();
    void tokenRequestFail(String message);
    void tokenRequestFail(String message, boolean unauthorized);
}
