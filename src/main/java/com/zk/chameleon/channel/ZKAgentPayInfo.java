package com.zk.chameleon.channel;

import com.zk.chameleon.channel.common.bean.PayInfo;

/**
 * The game's order as the agent server receives it; Gson writes it as order_info.
 */
class ZKAgentPayInfo extends PayInfo {

    ZKAgentPayInfo(String out_trade_no, int total_charge, String callback_url, String product_id, String product_name,
                   int product_amount, String product_desc, String role_id, String role_name, String server_id, String extend) {
        super(out_trade_no, total_charge, callback_url, product_id, product_name, product_amount, product_desc, role_id,
                role_name, server_id, extend);
    }
}
