/*
 * Token request body; Jackson writes its three public fields as id, password and instanceId.
 */
package com.evdevia.pvpclient.objects;

/**
 * The body of a token request.
 */
public class PvpLogin {
    public String id;
    public String password;
    public String instanceId;

    public PvpLogin(String id, String password, String instanceId) {
        this.id = id;
        this.password = password;
        this.instanceId = instanceId;
    }
}
