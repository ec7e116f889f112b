/*
 * Stand-in for the GuoPan channel SDK (sign-in and billing), which cannot be had here: only the
 * members the project calls.
 */
package com.flamingo.sdk.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Hands out the one api object. Sign-in makes a new user on each login; billing has no money
 * behind it, so every payment ends unpaid.
 */
public class GPApiFactory {
    private static final Api sApi = new Api();

    public static void getGPApiForMarshmellow(Context context, Callback callback) {
        callback.onCallBack(sApi);
    }

    private static class Api implements IGPApi {
        private static final int PAY_UNPAID = 1;
        private IGPSDKInnerEventObserver mObserver;
        private Context mContext;
        private String mUin;
        private String mToken;
        private int mNextUin = 10000;

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            mObserver = observer;
        }

        @Override
        public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
            boolean configured = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
            mContext = configured ? context : null;
            obsv.onInitFinish(new GPSDKInitResult(configured ? 0 : 2));
        }

        @Override
        public void login(Context context, IGPUserObsv obsv) {
            if (mContext == null) {
                obsv.onFinish(new GPUserResult(1));
                return;
            }
            mUin = String.valueOf(mNextUin++);
            mToken = UUID.randomUUID().toString();
            obsv.onFinish(new GPUserResult(0));
        }

        @Override
        public String getLoginToken() {
            return mToken;
        }

        @Override
        public String getLoginUin() {
            return mUin;
        }

        @Override
        public void logout() {
            if (mUin == null) {
                return;
            }
            mUin = null;
            mToken = null;
            if (mObserver != null) {
                mObserver.onSdkLogout();
            }
        }

        @Override
        public void exit(final IGPExitObsv obsv) {
            new AlertDialog.Builder(mContext)
                    .setMessage("确定退出游戏吗?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obsv.onExitFinish(new GPExitResult(1));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obsv.onExitFinish(new GPExitResult(7));
                        }
                    })
                    .show();
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            obsv.onPayFinish(new GPPayResult(PAY_UNPAID));
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
            obsv.onUploadFinish(new GPUploadPlayerInfoResult(0));
        }
    }
}
