/*
 * Mutable holder for the user id and access token that onLoginRsp passes on; userAccount has no
 * setter here, so it stays null.
 */
package com.zk.chameleon.channel;

public class ZKChannelUserInfo {
    private String userId;
    private String accesstoken;
    private String userAccount;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getAccesstoken() { return accesstoken; }

    public void setAccesstoken(String accesstoken) { this.accesstoken = accesstoken; }

    public String getUserAccount() { return userAccount; }
}
