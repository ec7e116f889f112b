/*
 * Result of an agent-server step; callers here treat code 0 as success.
 */
package com.zk.chameleon.channel;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int code, JSONObject data);
}
