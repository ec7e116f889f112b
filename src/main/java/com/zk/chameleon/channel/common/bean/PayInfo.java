/*
 * An immutable order whose eleven fields are set once in the constructor and returned by getters;
 * getServer_name always returns null. ZKChannelAPI builds one from the agent server's answer
 * before calling the channel's pay.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * An order; the field names are those of the agent server's order_info.
 */
public class PayInfo {
    /**
     * When ZKChannelAPI builds the order, this field holds the agent server's order_no; the
     * caller's own trade number goes only to the agent server.
     */
    private final String out_trade_no;
    /**
     * Passed through unchanged, exactly as the caller gave it.
     */
    private final int total_charge;
    /**
     * Read back through getAsync_callback_url.
     */
    private final String callback_url;
    private final String product_id;
    private final String product_name;
    private final int product_amount;
    private final String product_desc;
    private final String role_id;
    private final String role_name;
    private final String server_id;
    /**
     * Passed through untouched to both the agent server and the channel.
     */
    private final String extend;

    public PayInfo(String out_trade_no, int total_charge, String callback_url, String product_id, String product_name,
                   int product_amount, String product_desc, String role_id, String role_name, String server_id, String extend) {
        this.out_trade_no = out_trade_no;
        this.total_charge = total_charge;
        this.callback_url = callback_url;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_amount = product_amount;
        this.product_desc = product_desc;
        this.role_id = role_id;
        this.role_name = role_name;
        this.server_id = server_id;
        this.extend = extend;
    }

    public String getOutTradeNo() { return out_trade_no; }

    public int getTotal_charge() { return total_charge; }

    public String getAsync_callback_url() { return callback_url; }

    public String getProduct_id() { return product_id; }

    public String getProduct_name() { return product_name; }

    public int getProduct_amount() { return product_amount; }

    public String getProduct_desc() { return product_desc; }

    public String getRole_id() { return role_id; }

    public String getRole_name() { return role_name; }

    public String getServer_id() { return server_id; }

    /**
     * The page's order carries no server name.
     */
    public String getServer_name() { return null; }

    public String getExtend() { return extend; }
}
