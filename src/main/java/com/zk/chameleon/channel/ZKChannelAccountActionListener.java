/*
 * Told when the channel reports a logout; the listener is the one given to the latest login call.
 */
package com.zk.chameleon.channel;

public interface ZKChannelAccountActionListener {
    void onAccountLogout();
}
