/*
 * Posts a signed pay_config request built from the common fields, the user id given to init and
 * the order in PaInfo, then opens the returned pay URL in OpenLinkActivity; a network, parse or
 * state failure is shown as a short toast instead. init must run before getPayConfig, which reads
 * the user's id from the stored UnionUserInfo.
 */
package com.zk.chameleon.channel.pa;

import android.app.Activity;
import android.content.Intent;

import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.ui.h5.OpenLinkActivity;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The own payment: asks the pay server for the order's pay page and opens it.
 */
public class PaManager {
    private static final String PAY_CONFIG_URL = "https://payapi.gamesdk.example/config?_action=pay_config";
    private static final PaManager sInstance = new PaManager();
    /**
     * Null until init runs, so getPayConfig throws if it is called first.
     */
    private UnionUserInfo mUserInfo;

    public static PaManager getInstance() {
        return sInstance;
    }

    /**
     * The order itself comes with getPayConfig.
     */
    public void init(UnionUserInfo userInfo, PaInfo paInfo) {
        // paInfo is not stored; only the user is kept for later calls.
        mUserInfo = userInfo;
    }

    public void getPayConfig(final Activity activity, PaInfo paInfo) {
        // Starts from a new map of the common fields, so the entries below add to it, and
        // postByFormV2 signs the whole set.
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(activity);
        params.put("access_token", paInfo.getAccess_token());
        params.put("user_id", mUserInfo.getUnion_user_id());
        // An int; the form sends it as decimal text.
        params.put("total_charge", paInfo.getTotal_charge());
        params.put("out_trade_no", paInfo.getOut_trade_no());
        params.put("order_no", paInfo.getOrder_no());
        params.put("callback_url", paInfo.getAsync_callback_url());
        params.put("product_id", paInfo.getProduct_id());
        params.put("product_name", paInfo.getProduct_name());
        params.put("product_desc", paInfo.getProduct_desc());
        params.put("server_id", paInfo.getServer_id());
        params.put("role_id", paInfo.getRole_id());
        params.put("role_name", paInfo.getRole_name());
        HttpUtil.getInstance().postByFormV2(PAY_CONFIG_URL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This callback runs on the HTTP client's thread, not on the UI thread.
                UiUtil.showShortToastOnUiThread(activity, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body once and closes it.
                String body = response.body().string();
                LogUtil.d("zkfx", "pay_config body:" + body);
                try {
                    JSONObject object = new JSONObject(body);
                    // Only state 1 opens the page; any other state, including a missing one (read
                    // as 0), shows msg.
                    if (object.optInt("state") == 1) {
                        Intent intent = new Intent(activity, OpenLinkActivity.class);
                        // getJSONObject and getString throw JSONException when data or pay_url is
                        // missing, and that ends in the toast below.
                        intent.putExtra("url", object.getJSONObject("data").getString("pay_url"));
                        activity.startActivity(intent);
                    } else {
                        UiUtil.showShortToastOnUiThread(activity, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    UiUtil.showShortToastOnUiThread(activity, e.getMessage());
                }
            }
        });
    }
}
