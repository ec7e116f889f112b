/*
 * Connects a game to the Guopan channel SDK and to the game's own account and payment servers,
 * exposed through one shared instance. init needs setLogoutCallBack to have been called first. It
 * obtains the channel API asynchronously, initialises it, and then reports an activation to the
 * own server before the game's init callback succeeds. Login runs the channel login and then
 * checks the returned token with the own server. Payment creates a server order first and then
 * opens the channel checkout. Role reports only record the role in static state, and that role is
 * uploaded to the channel when the activity is destroyed.
 */
package com.zk.xg.guopan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.galratro.core.common.bean.RoleInfo;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.TimeUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.IActivityLifecycle;
import com.zk.chameleon.interfaces.IUnionYSdk;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves both as the channel SDK adapter and as the receiver of forwarded activity lifecycle
 * calls. Its state is split between static fields (channel API, role data) and instance fields
 * (callbacks, context, user info).
 */
public class UnionGuoPanSDK implements IUnionYSdk, IActivityLifecycle {
    /**
     * Sent as app_store_type in the activation request and as auth_type in the login verification
     * request.
     */
    public static final String mChannelType = "guopanGame";
    public static final String TAG = "UnionGuoPanSDK";
    /**
     * Stays null until the GPApiFactory callback in init runs, and login, logout, exit, pay and
     * the role upload all call through it, so init must have got that far before any of them.
     */
    private static IGPApi mIGPApi;
    private UnionUserInfo mUserInfo;
    private static UnionCallBack mUnionPayCallBack;
    /**
     * Filled with the server openid only after server login succeeds, and stays empty before that.
     */
    public static String mUserID = "";
    private static String mLdUid;
    private static UnionGuoPanSDK sInstance;
    /**
     * Holds the last role passed to logreport and is read by onDestroy, which uploads it only when
     * it is non-null.
     */
    private static RoleInfo mRoleInfo;
    /**
     * One static object shared by logreport, which sets only mType, and uploadRoleInfo, which sets
     * the remaining fields before uploading.
     */
    private static GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
    /**
     * Read inside the channel init callback rather than the init parameter, so a later init call
     * replaces the callback that will be answered.
     */
    private UnionCallBack mInitUnionCallBack;
    private UnionCallBack mUnionLoginCallBack;
    /**
     * Set through setLogoutCallBack and called with null whenever the channel SDK reports a
     * logout.
     */
    private UnionCallBack mLogoutUnionCallBack;
    private ExitCallBack mExitUnionCallBack;

    /**
     * Only the first non-null context passed to init, login or orderPay is kept, and the later
     * calls leave it as it is.
     */
    private Context mContext;

    private UnionGuoPanSDK() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static UnionGuoPanSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionGuoPanSDK();
        }
        return sInstance;
    }

    @Override
    public void init(final Context context, final UnionCallBack unionCallBack) {

        if (mContext == null)
            mContext = context;
        mInitUnionCallBack = unionCallBack;
        // These singletons supply the channel app id and secret, app id, union channel and device
        // data that the later requests read.
        SdkInfo.getInstance().init(context);
        DeviceInfo.getInstance().init(context);

        // A null callback or context throws instead of reporting failure, since there would be
        // nothing to report to.
        if (unionCallBack == null || context == null) {
            String msg = "UnionOPSDK init fail,UnionCallBack or context can not be null";
            throw new RuntimeException(msg);
        }
        // Without a registered logout callback the init callback fails at once and the channel SDK
        // is never requested, so setLogoutCallBack has to come first.
        if (mLogoutUnionCallBack == null) {
            String msg = "UnionSDK init fail,请把 setLogoutCallBack 放在 init 接口前调用";
            LogUtil.e(TAG, msg);
            unionCallBack.onFailure(msg);
            return;
        }

        LogUtil.d(TAG, "开始init");

        // Hands back the channel API in a callback; mIGPApi is assigned there, not when init
        // returns.
        GPApiFactory.getGPApiForMarshmellow(context, new Callback() {

            @Override
            public void onCallBack(IGPApi igpApi) {

                mIGPApi = igpApi;

                // Account switches raised from the channel SDK's own interface are ignored, while
                // a channel logout is passed on to the game's logout callback.
                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                    @Override
                    public void onSdkSwitchAccount() {

                    }

                    @Override
                    public void onSdkLogout() {
                        LogUtil.d(TAG, "登出");
                        if (mLogoutUnionCallBack != null) {
                            mLogoutUnionCallBack.onSuccess(null);
                        }
                    }
                });
                // Authenticates with the channel credentials held in SdkInfo; the outcome arrives
                // in onInitFinish.
                mIGPApi.initSdk(context, SdkInfo.getInstance().getChannelAppId(), SdkInfo.getInstance().getChannelAppSecret(), new IGPSDKInitObsv() {
                    @Override
                    public void onInitFinish(GPSDKInitResult gpsdkInitResult) {
                        LogUtil.d(TAG, "onInitSuccess：");
                        // Only code 0 goes on to realInit. Codes 1 to 3 are logged, and any code
                        // other than 0 fails the init callback.
                        switch (gpsdkInitResult.mInitErrCode) {
                            case 0:
                                // A success still depends on the server activation in realInit
                                // before the game's init callback succeeds.
                                if (mInitUnionCallBack != null)
                                    realInit(mContext, mInitUnionCallBack);
                                break;
                            case 1:
                                LogUtil.d(TAG, "初始化回调:初始化网络错误");
                                break;
                            case 2:
                                LogUtil.d(TAG, "初始化回调:初始化配置错误");
                                break;
                            case 3:
                                LogUtil.d(TAG, "初始化回调:游戏需要更新");
                                break;
                        }
                        if (gpsdkInitResult.mInitErrCode != 0 && mInitUnionCallBack != null) {
                            mInitUnionCallBack.onFailure("初始化失败:" + gpsdkInitResult.mInitErrCode);
                        }
                    }
                });
            }
        });

    }

    // Reports the activation to the own server once the channel SDK is ready
    private void realInit(final Context context, final UnionCallBack unionCallBack) {
        // Activation payload for the own server; os is sent as "1" and the version code is sent as
        // a string.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "active");
        dataMap.put("app_store_type", mChannelType);
        dataMap.put("time", TimeUtil.unixTimeString());
        dataMap.put("extra", DeviceInfo.getInstance().getExtraData());
        dataMap.put("app_version", DeviceInfo.getInstance().getVersionCode() + "");
        dataMap.put("os", "1");
        dataMap.put("clientid", DeviceInfo.getInstance().getIMEI());


        // A successful result is posted to the UI thread through an Activity cast, so the context
        // passed to init must be an Activity.
        AccountHttpHelper.getInstance().activate(dataMap, new UnionCallBack() {
            @Override
            public void onSuccess(final Object result) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        unionCallBack.onSuccess(result);
                        LogUtil.d(TAG, "init成功");
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                // A failed activation sends nothing to the game callback; it shows a blocking
                // dialog whose only choice closes the game.
                showInitFailedDialog(context);
                LogUtil.e(TAG, "init失败");
            }
        });
    }

    /**
     * Posts a non-cancellable dialog to the UI thread whose single button dismisses it and
     * finishes the activity, so the player cannot continue without a successful init.
     */
    private void showInitFailedDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                }).setMessage("初始化失败").create().show();
            }
        });
    }

    /**
     * Posts a short toast with the given message on the UI thread of the given Activity.
     */
    private void showFailedToast(final Context context, final String msg) {


        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void login(final Context context, final UnionCallBack<LoginResponse> unionCallBack) {

        // The callback is stored before the null check, and the channel result handler reads this
        // field rather than the parameter.
        mUnionLoginCallBack = unionCallBack;

        if (mContext == null)
            mContext = context;
        if (unionCallBack == null || context == null) {
            String msg = "UnionOPSDK login fail,UnionCallBack or context can not be null";
            throw new RuntimeException(msg);
        }
        LogUtil.d(TAG, "开始登录");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and depends on mIGPApi being set by the init callback.
                mIGPApi.login(context, new IGPUserObsv() {
                    @Override
                    public void onFinish(GPUserResult gpUserResult) {
                        // Only code 0 goes on to server verification. A failed channel login (1)
                        // is logged and fails the game callback.
                        switch (gpUserResult.mErrCode) {
                            case 0:
                                LogUtil.d(TAG, "登录回调:登录成功");
                                if (mUnionLoginCallBack != null) {
                                    // The login token and user id are read from the channel API
                                    // only after a success code and passed to the own server for
                                    // verification.
                                    doLogin(mContext, mIGPApi.getLoginToken(), mIGPApi.getLoginUin(), mUnionLoginCallBack);
                                }
                                break;
                            case 1:
                                LogUtil.d(TAG, "登录回调:登录失败");
                                if (mUnionLoginCallBack != null) {
                                    mUnionLoginCallBack.onFailure("登录失败");
                                }
                                break;
                        }

                    }
                });
            }
        });


    }

    // Verifies the channel login token with the own server
    private void doLogin(Context context, String token, String uid, final UnionCallBack<LoginResponse> unionCallBack) {
        // Starts from the common signed-request parameters and adds auth_type; the copy below
        // carries the nested auth data.
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(context);


        params.put("auth_type", mChannelType);
        HashMap<String, Object> authParams = new HashMap<>(params);
        // Nested channel credentials: the channel app id, the channel token and the channel user
        // id.
        final HashMap<String, Object> authInfo = new HashMap<>();
        authInfo.put("app_id", SdkInfo.getInstance().getChannelAppId());
        authInfo.put("token", token);
        authInfo.put("user_id", uid);

        authParams.put("auth_info", authInfo);
        authParams.put("client_info", DeviceInfo.getInstance().getExtraDatav2());
        LogUtil.d("client_info==" + DeviceInfo.getInstance().getExtraDatav2());
        // The signature is added over the full map, including auth_info and client_info, so
        // nothing may be added to params2 after this.
        Map<String, Object> params2 = ServiceInfo.putSignV2(authParams);

        AccountHttpHelper.getInstance().loginSdkV2(context, params2, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(final LoginResponse loginResponse) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mUserID is updated before the game callback runs, so the game can read
                        // it from inside onSuccess.
                        mUserID = AccountHttpHelper.getInstance().getUserLoginOpenid();
                        unionCallBack.onSuccess(loginResponse);
                        LogUtil.d(TAG, "login success mUserID" + mUserID);
                    }
                });

            }

            @Override
            public void onFailure(final String msg) {
                LogUtil.d(TAG, "登录失败，" + msg);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game callback gets the server message, and the player also sees it
                        // in a long toast.
                        unionCallBack.onFailure(msg);
                        UiUtil.showLongToastOnUiThread(mContext, "登录失败：" + msg);
                        LogUtil.d(TAG, "login success");
                    }
                });


            }
        });

    }

    @Override
    public void logout(Context context, UnionCallBack... unionCallBacks) {
        LogUtil.d(TAG, "登出：");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Completion is not reported here; the channel SDK's logout event reaches the game
                // through the observer set in init.
                mIGPApi.logout();
            }
        });
    }

    @Override
    public void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack) {
        // The channel payment result is logged and passed back to the callback.
        mUnionPayCallBack = unionCallBack;

        // The order request and the channel checkout both run asynchronously, so this returns
        // before any payment result exists.
        orderPay(context, payInfo, unionCallBack);

        LogUtil.d(TAG, "orderPay");
    }

    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {

        // Read when the channel exit result arrives, so a later exit call replaces the callback
        // that is notified.
        mExitUnionCallBack = exitCallBack;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIGPApi.exit(new IGPExitObsv() {
                    @Override
                    public void onExitFinish(GPExitResult gpExitResult) {
                        // Only code 1 asks the game to quit through onExitGame. Codes 6 and 7 are
                        // only logged, and any other code is ignored.
                        switch (gpExitResult.mResultCode) {
                            case 7:
                                LogUtil.d(TAG, "退出回调:调用关闭退出弹框");
                                break;
                            case 1:
                                LogUtil.d(TAG, "退出回调:调用退出游戏，请执行退出逻辑");
                                if (mExitUnionCallBack != null) {
                                    mExitUnionCallBack.onExitGame();
                                }
                                break;
                            case 6:
                                LogUtil.d(TAG, "退出回调:调用退出弹框失败");
                                break;
                        }
                    }
                });
            }
        });

    }


    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        // A null logout callback throws, because init treats an unset one as a setup error.
        if (unionCallBack == null) {
            String msg = "UnionOPSDK logout fail,UnionCallBack can not be null";
            throw new RuntimeException(msg);
        }
        mLogoutUnionCallBack = unionCallBack;
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo userInfo) {
        // The stored user info provides the access_token for orderPay, so this must run after
        // login and before any payment.
        mUserInfo = userInfo;
        LogUtil.d(TAG, "onLoginRsp");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d(TAG, "onPause");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d(TAG, "onResume");
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d(TAG, "onDestroy");
        // The role recorded by logreport is uploaded to the channel only at this point, using the
        // upload type from the last logreport call.
        if (mRoleInfo != null) {
            uploadRoleInfo(mRoleInfo);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d(TAG, "onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    // Creates the order on the own server, then starts the channel payment
    public void orderPay(Context context, final PayInfo payInfo, final UnionCallBack unionCallBack) {

        if (mContext == null)
            mContext = context;

        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(context);
        // Depends on onLoginRsp having stored the user info; the server ties the order to this
        // session token.
        params.put("access_token", mUserInfo.getAccess_token());
        params.put("out_trade_no", payInfo.getOutTradeNo());
        params.put("callback_url", payInfo.getAsync_callback_url());
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_name", payInfo.getProduct_name());
        params.put("product_desc", payInfo.getProduct_desc());
        params.put("server_id", payInfo.getServer_id());
        params.put("role_id", payInfo.getRole_id());
        params.put("role_name", payInfo.getRole_name());
        // Marks the order for the Guopan payment route on the own server, and putSignV2 then signs
        // the whole map.
        params.put("pay_type", "guopan");
        params.put("total_charge", payInfo.getTotal_charge());
        LogUtil.d("client_info PAY==" + DeviceInfo.getInstance().getExtraDatav2());
        Map<String, Object> params2 = ServiceInfo.putSignV2(params);
        LogUtil.d(TAG, " pay get order and http");
        PayHttpHelper.getInstance().payV2(params2, new UnionCallBack() {
            @Override
            public void onSuccess(final Object order) {

                // The toast is shown once the server order exists, just before the channel
                // checkout opens.
                UiUtil.showShortToastOnUiThread(context, "正在拉起支付...");

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "pay" + payInfo);
                        GPSDKGamePayment payParam = new GPSDKGamePayment();
                        payParam.mItemName = payInfo.getProduct_name();
                        payParam.mPaymentDes = payInfo.getProduct_desc();
                        // The price is the total charge divided by 100; for example, a
                        // total_charge of 600 gives an item price of 6.
                        payParam.mItemPrice = payInfo.getTotal_charge() / 100;
                        payParam.mCurrentActivity = (Activity) context;
                        // The channel serial number is the order_no field of the server's
                        // response, which this code treats as a JSONObject.
                        payParam.mSerialNumber = ((JSONObject) order).optString("order_no");
                        payParam.mItemId = payInfo.getProduct_id();
                        // The PayInfo extend value goes into the channel's reserved field, and the
                        // player and server fields repeat the role data sent to the own server.
                        payParam.mReserved = payInfo.getExtend();
                        payParam.mPlayerId = payInfo.getRole_id();
                        payParam.mPlayerNickName = payInfo.getRole_name();
                        payParam.mServerId = payInfo.getServer_id();
                        payParam.mServerName = payInfo.getServer_name();
                        // Rate is the product amount divided by the total charge, both taken from
                        // PayInfo.
                        payParam.mRate = payInfo.getProduct_amount() / payInfo.getTotal_charge();
                        LogUtil.d(TAG, "pay" + payParam);
                        mIGPApi.buy(payParam, new IGPPayObsv() {
                            @Override
                            public void onPayFinish(GPPayResult gpPayResult) {
                                LogUtil.d(TAG, "onPayFinish" + gpPayResult);
                                // Error code 0 counts as paid. Any other code fails the callback
                                // with the result turned into a string.
                                if (gpPayResult.mErrCode == 0) {
                                    unionCallBack.onSuccess(gpPayResult);
                                } else {
                                    unionCallBack.onFailure(String.valueOf(gpPayResult));
                                }
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure(final String msg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's order error is shown to the player and passed on to the
                        // game callback unchanged.
                        UiUtil.showShortToastOnUiThread(context, msg);
                        unionCallBack.onFailure(msg);
                    }
                });

            }
        });
    }

    // Only remembers the role and upload type; the upload itself happens in onDestroy
    public static void logreport(final Activity activity, InfomationType logType, RoleInfo roleIn) {
        // roleIn must not be null, since its role id is read here before anything else.
        LogUtil.d(TAG, "logreport_" + roleIn.getRoleID());
        mRoleInfo = roleIn;


        // Enter-login-server and enter-game-server both map to 100, level-up to 101 and role
        // creation to 102. Any other type leaves mType as the last call set it.
        switch (logType) {
            case ROLE_LEVEL_UP:
                gpsdkPlayerInfo.mType = 101;
                break;
            case ENTER_LOGIN_SERVER:
                gpsdkPlayerInfo.mType = 100;
                break;
            case ROLE_CREATE:
                gpsdkPlayerInfo.mType = 102;
                break;
            case ENTER_GAME_SERVER:
                gpsdkPlayerInfo.mType = 100;
                break;
        }


    }

    /**
     * Copies the role's level, id, name and server into the shared player info, turning the level
     * and server id into strings.
     */
    private void uploadRoleInfo(RoleInfo roleIn) {
        gpsdkPlayerInfo.mGameLevel = "" + roleIn.getRoleLevel();
        gpsdkPlayerInfo.mPlayerId = roleIn.getRole_id_s();
        gpsdkPlayerInfo.mPlayerNickName = roleIn.getRoleName();
        gpsdkPlayerInfo.mServerId = "" + roleIn.getServerID();
        gpsdkPlayerInfo.mServerName = roleIn.getServerName();

        // Balance, VIP level and party name are always sent as fixed defaults, whatever the role
        // data holds.
        gpsdkPlayerInfo.mBalance = 0;
        gpsdkPlayerInfo.mGameVipLevel = "0";
        gpsdkPlayerInfo.mPartyName = "";

        LogUtil.d(TAG, "上报的信息为:" + gpsdkPlayerInfo.mGameLevel + ";" + gpsdkPlayerInfo.mPlayerId + ";" + gpsdkPlayerInfo.mPlayerNickName + ";" + gpsdkPlayerInfo.mServerId + ";" + gpsdkPlayerInfo.mServerName);
        // The upload result is received but not handled, so a failed upload goes unnoticed by the
        // game.
        mIGPApi.uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {
            @Override
            public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfo) {
            }
        });
    }
}
