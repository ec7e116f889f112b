/*
 * Pays for an order in two steps: it first registers the game's order with the agent server
 * through ZKEventAnalysisCenter.Buy, then passes the order number and callback URL that come back
 * to the channel's pay. The channel is supplied by ZKChannelInterface.loadChannelImp, and the
 * caller's cb is called once, with the outcome of whichever step ends the flow.
 */
package com.zk.chameleon.channel;

import android.app.Activity;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.interfaces.IUnionYSdk;
import com.zk.chameleon.interfaces.UnionCallBack;

import org.json.JSONObject;

/**
 * Channel payment: the agent order first, then the channel pays it.
 */
public class ZKChannelAPI {
    private final IUnionYSdk mChannel;

    ZKChannelAPI(IUnionYSdk channel) {
        mChannel = channel;
    }

    public void buy(final Activity activity, String out_trade_no, final int total_charge, String callback_url,
                    final String product_id, final String product_name, final int product_amount, final String product_desc,
                    final String role_id, final String role_name, final String server_id, final String extend,
                    final IDispatcherCb cb) {
        ZKAgentPayInfo info = new ZKAgentPayInfo(out_trade_no, total_charge, callback_url, product_id, product_name,
                product_amount, product_desc, role_id, role_name, server_id, extend);
        // The three ids are read from SdkInfo at call time, so they are null unless SdkInfo.init
        // ran first.
        ZKEventAnalysisCenter.Buy(activity, ZKChannelInterface.gameId(), ZKChannelInterface.packageId(),
                ZKChannelInterface.chlId(), info, new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, final JSONObject data) {
                        // An agent-server failure ends the flow here with its own code and data;
                        // the channel is never called.
                        if (code != 0) {
                            cb.onFinished(code, data);
                            return;
                        }
                        // The agent order's number and callback go to the channel with the game's
                        // product.
                        PayInfo payInfo = new PayInfo(data.optString("order_no"), total_charge, data.optString("callback_url"),
                                product_id, product_name, product_amount, product_desc, role_id, role_name, server_id, extend);
                        mChannel.pay(activity, payInfo, new UnionCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // Success reports the agent server's response data, not the
                                // channel's result.
                                cb.onFinished(0, data);
                            }

                            @Override
                            public void onFailure(String msg) {
                                // Any channel failure is reported as -1 with null data; the
                                // channel's message is not passed on.
                                cb.onFinished(-1, null);
                            }
                        });
                    }
                });
    }
}
