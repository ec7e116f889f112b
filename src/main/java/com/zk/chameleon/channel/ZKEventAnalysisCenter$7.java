package com.zk.chameleon.channel;

import android.app.Activity;

import com.zk.chameleon.channel.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The agent order's answer. A 200 answer looks up the discount, and PurchaseCallback reads the
 * order's state from the stored body; any other status or a network failure gives cb -1.
 */
class ZKEventAnalysisCenter$7 implements Callback {
    final Activity activity;
    final ZKAgentPayInfo info;
    final IDispatcherCb cb;
    final String game_id;
    final String package_id;
    final String chl_id;

    ZKEventAnalysisCenter$7(Activity activity, ZKAgentPayInfo info, IDispatcherCb cb, String game_id, String package_id, String chl_id) {
        this.activity = activity;
        this.info = info;
        this.cb = cb;
        this.game_id = game_id;
        this.package_id = package_id;
        this.chl_id = chl_id;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.d("zkfx", "Buy onFailure:" + e.getMessage());
        cb.onFinished(-1, null);
    }

    @Override
    public void onResponse(Call call, Response respon) throws IOException {
        String body = respon.body().string();
        LogUtil.d("zkfx", "Buy:" + body);
        if (respon.code() == 200) {
            ZKEventAnalysisCenter.getBuyDiscount(game_id, package_id, chl_id, new PurchaseCallback(this, body));
        } else {
            cb.onFinished(-1, null);
        }
    }
}
