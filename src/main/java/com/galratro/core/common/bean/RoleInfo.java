/*
 * Reads the six role fields out of a JSON object once, at construction, into final fields and
 * returns them through getters, so an instance never changes after it is built.
 */
package com.galratro.core.common.bean;

import org.json.JSONObject;

/**
 * A role as the page reports it.
 */
public class RoleInfo {
    private final String role_id;
    private final String role_id_s;
    private final String role_name;
    private final String role_level;
    private final String server_id;
    private final String server_name;

    /**
     * optString turns a missing key into an empty string, so every getter returns non-null text; a
     * null role throws here.
     */
    public RoleInfo(JSONObject role) {
        role_id = role.optString("role_id");
        role_id_s = role.optString("role_id_s");
        role_name = role.optString("role_name");
        role_level = role.optString("role_level");
        server_id = role.optString("server_id");
        server_name = role.optString("server_name");
    }

    public String getRoleID() { return role_id; }

    public String getRole_id_s() { return role_id_s; }

    public String getRoleName() { return role_name; }

    public String getRoleLevel() { return role_level; }

    public String getServerID() { return server_id; }

    public String getServerName() { return server_name; }
}
