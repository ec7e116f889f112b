/*
 * Sends activation and login requests to the core server through HttpUtil and turns each JSON
 * reply into a UnionCallBack result. Both requests pass their replies through answer(), which
 * hands on the "data" object when "state" is 1 and a message otherwise. loginSdkV2 wraps the
 * caller's callback, so the open_id of a successful login is kept in the shared singleton before
 * the caller hears of it. getUserLoginOpenid returns that value until a later successful login
 * overwrites it.
 */
package com.zk.chameleon.httpserver;

import android.content.Context;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation and verified login at the core server.
 */
public class AccountHttpHelper {
    static final String CORE_SERVER = "https://api.gamesdk.example";
    private static final AccountHttpHelper sInstance = new AccountHttpHelper();
    /**
     * The open_id of the last successful login; null until a login succeeds.
     */
    private String mOpenid;

    public static AccountHttpHelper getInstance() {
        return sInstance;
    }

    public void activate(Map<String, Object> params, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().postByForm(CORE_SERVER + "/v2/activate", params, answer(unionCallBack));
    }

    public void loginSdkV2(Context context, Map<String, Object> params, final UnionCallBack<LoginResponse> unionCallBack) {
        HttpUtil.getInstance().post(CORE_SERVER + "/v2/user/login", params, answer(new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Stored before the caller's onSuccess runs, so code in that callback already sees
                // the new open_id; optString gives "" when the key is missing.
                mOpenid = data.optString("open_id");
                unionCallBack.onSuccess(new LoginResponse(data));
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        }));
    }

    public String getUserLoginOpenid() {
        return mOpenid;
    }

    /**
     * State 1 hands on the response's data; any other state, an unreadable body or a network
     * failure hands on a message.
     */
    static Callback answer(final UnionCallBack unionCallBack) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                unionCallBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept as a string for both the log
                // line and the parse.
                String body = response.body().string();
                LogUtil.d("zkfx", call.request().url().encodedPath() + " answered: " + body);
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.optInt("state") == 1) {
                        // optJSONObject gives null when "data" is absent or not an object, so
                        // onSuccess can receive null.
                        unionCallBack.onSuccess(object.optJSONObject("data"));
                    } else {
                        unionCallBack.onFailure(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, such as an HTML error page, ends here with
                    // the parser's message.
                    unionCallBack.onFailure(e.getMessage());
                }
            }
        };
    }
}
