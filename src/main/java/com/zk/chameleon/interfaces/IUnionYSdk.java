/*
 * The set of calls a channel SDK provides: init, login, logout, pay and exit, each reporting back
 * through a callback. Login results arrive as LoginResponse, and setLogoutCallBack registers a
 * separate callback for logouts.
 */
package com.zk.chameleon.interfaces;

import android.content.Context;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.server.login.LoginResponse;

/**
 * What a channel SDK offers the chameleon layer.
 */
public interface IUnionYSdk {
    void init(Context context, UnionCallBack unionCallBack);

    void login(Context context, UnionCallBack<LoginResponse> unionCallBack);

    /**
     * Takes any number of callbacks, including none.
     */
    void logout(Context context, UnionCallBack... unionCallBacks);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);

    void setLogoutCallBack(UnionCallBack unionCallBack);

    void onLoginRsp(Context context, UnionUserInfo userInfo);
}
