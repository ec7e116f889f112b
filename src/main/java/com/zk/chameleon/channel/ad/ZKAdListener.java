/*
 * Events of one rewarded video ad, from loading through showing, reward and close.
 */
package com.zk.chameleon.channel.ad;

public interface ZKAdListener {
    void onAdShow();

    void onAdShowError(String msg);

    void onAdReady();

    void onAdLoadFailed(String msg);

    void onAdClose();

    void onAdRewarded(double num);

    void onAdClick();
}
