/*
 * Receives the outcome of a config request as a bare success or failure signal, with no data
 * attached.
 */
package com.evdevia.pvpclient.models;

public interface PvpConfigModelCallback {
    void configRequestSuccess();
    void configRequestFail();
}
