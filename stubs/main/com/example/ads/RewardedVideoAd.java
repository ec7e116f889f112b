/*
 * Stand-in for the rewarded-video ad network, which the project names nowhere: loading is at once
 * ready, and showing asks the player in a plain dialog instead of playing a video.
 */
package com.example.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zk.chameleon.channel.ad.ZKAdListener;

public class RewardedVideoAd {
    private final ZKAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(ZKAdListener listener) {
        mListener = listener;
    }

    public void load() {
        mLoaded = true;
        mListener.onAdReady();
    }

    public void show(Activity activity) {
        if (!mLoaded) {
            mListener.onAdShowError("ad not loaded");
            return;
        }
        mListener.onAdShow();
        new AlertDialog.Builder(activity)
                .setMessage("rewarded video")
                .setCancelable(false)
                .setPositiveButton("领取奖励", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onAdRewarded(1);
                        mListener.onAdClose();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onAdClose();
                    }
                })
                .show();
    }
}
