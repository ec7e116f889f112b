/*
 * Stand-in for the GuoPan channel SDK (sign-in and billing), which cannot be had here: only the
 * members the project calls.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public Activity mCurrentActivity;
    public String mSerialNumber;
    public String mItemId;
    public String mReserved;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mRate;

    @Override
    public String toString() {
        return "GPSDKGamePayment{mItemId=" + mItemId + ", mItemPrice=" + mItemPrice + ", mRate=" + mRate
                + ", mSerialNumber=" + mSerialNumber + "}";
    }
}
