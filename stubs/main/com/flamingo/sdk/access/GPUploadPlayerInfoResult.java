/*
 * Stand-in for the GuoPan channel SDK (sign-in and billing), which cannot be had here: only the
 * members the project calls.
 */
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
    public int mResultCode;

    GPUploadPlayerInfoResult(int code) {
        mResultCode = code;
    }
}
