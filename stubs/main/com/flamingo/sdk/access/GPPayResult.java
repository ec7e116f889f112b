/*
 * Stand-in for the GuoPan channel SDK (sign-in and billing), which cannot be had here: only the
 * members the project calls.
 */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    GPPayResult(int code) {
        mErrCode = code;
    }

    @Override
    public String toString() {
        return "GPPayResult{mErrCode=" + mErrCode + "}";
    }
}
