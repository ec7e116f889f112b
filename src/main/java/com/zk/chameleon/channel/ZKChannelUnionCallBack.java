/*
 * Result callback used by the facade; on failure, channel errors carry code -1.
 */
package com.zk.chameleon.channel;

public interface ZKChannelUnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String error);
}
