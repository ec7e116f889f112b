package com.zk.chameleon.httpserver;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.util.Map;

/**
 * Orders at the core server; onSuccess gets the order data with its order_no.
 */
public class PayHttpHelper {
    private static final PayHttpHelper sInstance = new PayHttpHelper();

    public static PayHttpHelper getInstance() {
        return sInstance;
    }

    public void payV2(Map<String, Object> params, UnionCallBack unionCallBack) {
        HttpUtil.getInstance().postByForm(AccountHttpHelper.CORE_SERVER + "/v2/pay/order", params,
                AccountHttpHelper.answer(unionCallBack));
    }
}
