/*
 * Decides, once the discount lookup has answered, whether to start the payment flow for an agent
 * order or hand the order back to the caller. It parses the order body kept by BuyCallback and
 * needs its state to be 1, then checks the discount call's code and its in_purchase flag. Only a
 * successful lookup with in_purchase 0 builds a PaInfo and a UnionUserInfo and gives them to
 * PaManager, which fetches the pay config on the order's activity. Every other branch reports to
 * outer.cb.
 */
package com.zk.chameleon.channel;

import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.pa.PaInfo;
import com.zk.chameleon.channel.pa.PaManager;
import com.zk.chameleon.channel.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the payment flow from an order response when no in-app purchase is required.
 */
class PurchaseCallback implements IDispatcherCb {

    /**
     * The agent order's callback; its game pay info, activity and caller cb are read from here.
     */
    private final ZKEventAnalysisCenter.BuyCallback outer;
    /**
     * Raw body of the order response, parsed only when the discount answer arrives.
     */
    private final String body;

    PurchaseCallback(ZKEventAnalysisCenter.BuyCallback outer, String body) {
        this.outer = outer;
        this.body = body;

    }

    @Override
    public void onFinished(int code, JSONObject data) {
        try {
            JSONObject object = new JSONObject(body);
            JSONObject jsonObj = object.optJSONObject("data");
            // A state other than 1 means the order failed, and cb gets -1 with the whole parsed
            // body.
            if (object.optInt("state") == 1) {
                if ( code == 0 ){
                    // With in_purchase 0 the payment runs through PaManager; any other value, such
                    // as 1, passes the order's data to cb with 0. A missing in_purchase throws
                    // JSONException and ends in the catch below.
                    if (data.getInt("in_purchase") == 0){
                        PaInfo payInfo = new PaInfo();
                        // The amount charged is the server's real_price, not a price taken from
                        // the game's pay info.
                        payInfo.setTotal_charge(jsonObj.optInt("real_price"));
                        payInfo.setServer_id(outer.info.getServer_id());
                        payInfo.setRole_name(outer.info.getRole_name());
                        payInfo.setRole_id(outer.info.getRole_id());
                        payInfo.setProduct_name(outer.info.getProduct_name());
                        payInfo.setProduct_id(outer.info.getProduct_id());
                        payInfo.setProduct_desc(outer.info.getProduct_desc());
                        // The same order_no fills both the out trade number and the order number.
                        payInfo.setOut_trade_no(jsonObj.optString("order_no"));
                        payInfo.setOrder_no(jsonObj.optString("order_no"));
                        payInfo.setAsync_callback_url(jsonObj.optString("callback_url"));
                        payInfo.setAccess_token(ZKEventAnalysisCenter.getAccessToken());
                        UnionUserInfo union_userInfo = new UnionUserInfo();
                        union_userInfo.setUnion_user_account(ZKEventAnalysisCenter.muserInfo.getUserAccount());
                        union_userInfo.setUnion_user_id(ZKEventAnalysisCenter.muserInfo.getUserId());
                        union_userInfo.setAccess_token(ZKEventAnalysisCenter.getAccessToken());
                        PaManager.getInstance().init(union_userInfo, payInfo);
                        LogUtil.d("zkfx", "getBuyOnOff payInfo:" + payInfo);
                        PaManager.getInstance().getPayConfig(outer.activity, payInfo);
                    }else {

                        outer.cb.onFinished(0, jsonObj);
                    }
                }else {
                    // A failed discount lookup still reports the order to cb with 0, without
                    // starting payment.
                    outer.cb.onFinished(0, jsonObj);
                }
            } else {
                outer.cb.onFinished(-1, object);
            }
        } catch (JSONException e) {
            // An order body that is not JSON, or a missing in_purchase, gives cb -1 and null.
            outer.cb.onFinished(-1, null);
            e.printStackTrace();
        }
    }
}
