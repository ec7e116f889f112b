/*
 * The role events uploadInformation reports, each through its own agent-server call.
 */
package com.zk.chameleon.channel;

public enum InfomationType {
    ENTER_LOGIN_SERVER, ENTER_GAME_SERVER, ROLE_CREATE, ROLE_LEVEL_UP
}
