/*
 * Generic result callback: onSuccess carries typed data, and onFailure carries a message.
 */
package com.zk.chameleon.interfaces;

public interface UnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(String msg);
}
