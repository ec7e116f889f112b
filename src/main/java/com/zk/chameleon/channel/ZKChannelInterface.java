/*
 * Static facade over the channel SDK. loadChannelImp must run first, because the lifecycle, init,
 * login, logout, exit and onLoginRsp methods all call the channel it stores, and onCreate saves
 * the activity that onLoginRsp later uses. Login runs the channel's login, then exchanges the
 * channel's open id and token with the agent server and keeps that response in mJSONObject until
 * logout. Role events are logged with the channel and reported to the agent server. initAd must
 * run before adShow.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.ads.RewardedVideoAd;
import com.galratro.core.common.bean.RoleInfo;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zk.xg.guopan.UnionGuoPanSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's one entry to the channel: drives the channel SDK and reports each step to the agent
 * server.
 */
public class ZKChannelInterface {
    /**
     * The agent server's login response; it is set on a successful login, cleared by logout and
     * null before the first login.
     */
    public static JSONObject mJSONObject;
    /**
     * The pay entry, built by loadChannelImp around the same channel.
     */
    public static ZKChannelAPI _channelAPI;
    public static int originalTotal;
    private static UnionGuoPanSDK sChannel;
    private static Activity sActivity;
    /**
     * Replaced on each login call and notified from the logout callback that init installs.
     */
    private static ZKChannelAccountActionListener sAccountListener;
    /**
     * Null until initAd runs; adShow dereferences it.
     */
    private static RewardedVideoAd sRewardedVideoAd;

    public static void loadChannelImp(Context context) {
        sChannel = UnionGuoPanSDK.getInstance();
        _channelAPI = new ZKChannelAPI(sChannel);
    }

    /**
     * These three read SdkInfo at call time and supply the ids for every agent-server report, both
     * here and in ZKChannelAPI.
     */
    static String gameId() { return SdkInfo.getInstance().getAppId(); }

    static String packageId() { return SdkInfo.getInstance().getUnionChannel(); }

    static String chlId() { return SdkInfo.getInstance().getChannelId(); }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
        sChannel.onCreate(activity, savedInstanceState);
    }

    public static void onNewIntent(Activity activity, Intent intent) { sChannel.onNewIntent(activity, intent); }

    public static void onPause(Activity activity) { sChannel.onPause(activity); }

    public static void onRestart(Activity activity) { sChannel.onRestart(activity); }

    public static void onResume(Activity activity) { sChannel.onResume(activity); }

    public static void onDestroy(Activity activity) { sChannel.onDestroy(activity); }

    /**
     * The activity argument is not passed on, because the channel's onActivityResult takes only
     * the codes and data.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sChannel.onActivityResult(requestCode, resultCode, data);
    }

    public static void init(Activity activity, final ZKChannelUnionCallBack<Integer> cb) {
        // Installed before the channel's own init; on a logout it notifies the listener from the
        // most recent login, and does nothing if no listener was ever given.
        sChannel.setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (sAccountListener != null) {
                    sAccountListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        sChannel.init(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The agent server hears of init only after the channel's init succeeds; cb gets 0
                // on success, or -1 and the channel's message on failure.
                ZKEventAnalysisCenter.Init(gameId(), packageId(), chlId());
                cb.onSuccess(0);
            }

            @Override
            public void onFailure(String msg) {
                cb.onFailure(-1, msg);
            }
        });
    }

    public static void login(Activity activity, final ZKChannelUnionCallBack cb, ZKChannelAccountActionListener listener) {
        sAccountListener = listener;
        sChannel.login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The channel's open id and access token go to the agent server, and its answer is
                // what cb receives.
                Map<String, Object> chl_info = new HashMap<>();
                chl_info.put("open_id", loginResponse.getOpen_id());
                chl_info.put("access_token", loginResponse.getAccess_token());
                ZKEventAnalysisCenter.Login(gameId(), packageId(), chlId(), chl_info, new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        if (code == 0) {
                            mJSONObject = data;
                            cb.onSuccess(mJSONObject);
                        } else {
                            // The agent server's failure data is passed on as text; for example,
                            // null data becomes the string "null".
                            cb.onFailure(code, String.valueOf(data));
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // A channel login failure never reaches the agent server and is reported as -1.
                cb.onFailure(-1, msg);
            }
        });
    }

    public static void logout(Activity activity) {
        sChannel.logout(activity);
        // The stored agent login is cleared as soon as the channel is asked to log out, without
        // waiting for any result.
        mJSONObject = null;
    }

    public static void exit(Activity activity, final ZKChannelUnionCallBack cb) {
        sChannel.exit(activity, new ExitCallBack() {
            @Override
            public void onExitGame() {
                // cb only hears of a confirmed exit; it is given no failure path.
                cb.onSuccess(null);
            }
        });
    }

    public static void onLoginRsp(ZKChannelUserInfo userInfo) {
        // The user is handed to ZKEventAnalysisCenter and then, as UnionUserInfo, to the channel
        // with the activity saved by onCreate, so onCreate must have run first.
        ZKEventAnalysisCenter.setMuserInfo(userInfo);
        UnionUserInfo unionUserInfo = new UnionUserInfo();
        unionUserInfo.setUnion_user_id(userInfo.getUserId());
        unionUserInfo.setAccess_token(userInfo.getAccesstoken());
        sChannel.onLoginRsp(sActivity, unionUserInfo);
        JSONObject chl_info = new JSONObject();
        // org.json's put with a null value removes the key, so a missing user id or token is
        // simply left out of chl_info.
        try {
            chl_info.put("user_id", userInfo.getUserId());
            chl_info.put("token", userInfo.getAccesstoken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result of this report is only logged; nothing waits on it.
        ZKEventAnalysisCenter.loginWithoutCode(gameId(), packageId(), chlId(), chl_info, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject data) {
                LogUtil.d("zkfx", "loginWithoutCode " + code + ":" + data);
            }
        });
    }

    public static void uploadInformation(Activity activity, InfomationType type, JSONObject role) {
        // Every event type is first logged with the channel, through a RoleInfo built from the
        // same JSON.
        UnionGuoPanSDK.logreport(activity, type, new RoleInfo(role));
        // A missing server_id becomes an empty string, which is still sent.
        String server_id = role.optString("server_id");
        switch (type) {
            case ENTER_LOGIN_SERVER:
                // Login-server entry sends the page's first-access and has-role flags as strings,
                // which are empty when absent.
                ZKEventAnalysisCenter.EnterGameInfo(gameId(), packageId(), chlId(),
                        role.optString("is_first_access"), role.optString("has_role"), server_id);
                break;
            case ENTER_GAME_SERVER:
                ZKEventAnalysisCenter.EnterGameServerInfo(gameId(), packageId(), chlId(), server_id, role);
                break;
            case ROLE_CREATE:
                // Role creation and level-up use the same upload and differ only in the action
                // string.
                ZKEventAnalysisCenter.UploadRoleInfo(gameId(), packageId(), chlId(), role, "create", server_id);
                break;
            case ROLE_LEVEL_UP:
                ZKEventAnalysisCenter.UploadRoleInfo(gameId(), packageId(), chlId(), role, "levelup", server_id);
                break;
        }
    }

    public static void initAd(Context context, ZKAdListener listener) {
        // Each call replaces any earlier ad with a new one and starts loading it.
        sRewardedVideoAd = new RewardedVideoAd(listener);
        sRewardedVideoAd.load();
    }

    public static void adShow(Activity activity) {
        // Shows the ad that initAd last created.
        sRewardedVideoAd.show(activity);
    }
}
