/*
 * Copies access_token and open_id out of the login data; optString leaves an empty string for a
 * missing key.
 */
package com.zk.chameleon.server.login;

import org.json.JSONObject;

/**
 * The core server's answer to a verified login.
 */
public class LoginResponse {
    private final String access_token;
    private final String open_id;

    public LoginResponse(JSONObject data) {
        access_token = data.optString("access_token");
        open_id = data.optString("open_id");
    }

    public String getAccess_token() { return access_token; }

    public String getOpen_id() { return open_id; }
}
