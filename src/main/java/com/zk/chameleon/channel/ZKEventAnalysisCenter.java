/*
 * Sends the SDK's activation, login, role, server-access and order events to the backend as posts,
 * each built from game, package and channel ids plus a unix time string. A static
 * ZKChannelUserInfo holds the user: the login answers store its user id, and the role, server and
 * order calls send that id, so a login has to finish before them for the id to be set. Activation,
 * role and access requests close the response and ignore failures; login, discount and order
 * requests answer an IDispatcherCb with 0 and data, or -1. Buy chains the order request through
 * BuyCallback into the discount lookup and then PurchaseCallback.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MapUtil;
import com.zk.chameleon.channel.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ZKEventAnalysisCenter {

    /**
     * Form field names; EnterGameInfo writes the is_first_access and has_role names as literals
     * instead of using these.
     */
    private static final String AGENT_GAME_ID = "game_id";
    private static final String AGENT_PACKAGE_ID = "package_id";
    private static final String Channel_ID = "chl_id";
    private static final String Channel_Info = "chl_info";
    private static final String Channel_U_ID = "user_id";
    private static final String AGENT_GAME_Server_ID = "server_id";
    private static final String AGENT_GAME_Order_Info = "order_info";
    private static final String AGENT_GAME_Role_Action_Type = "action_type";
    private static final String AGENT_GAME_Role_Info = "role_info";
    private static final String AGENT_GAME_IS_First = "is_first_access";
    private static final String AGENT_GAME_IS_HasRole = "has_role";
    private static final String Client_Info = "client_info";

    /**
     * Each endpoint is posted to by exactly one method below.
     */
    private static final String ACTIVATE_URL = "https://api.gamehub.example/activate/init";
    private static final String Authorize_URL = "https://api.gamehub.example/user/authorize";
    private static final String Authorize_WithoutCode_URL = "https://api.gamehub.example/user/custom/login";
    private static final String Role_Update_URL = "https://api.gamehub.example/role/role_change";
    private static final String Order_Game_URL = "https://api.gamehub.example/v2/sdk/order";
    private static final String Enter_Game_URL = "https://api.gamehub.example/game/server_access";
    private static final String Enter_GameServer_URL = "https://api.gamehub.example/game/game_access";
    private static final String GET_BUY_DISCOUNT = "https://api.gamehub.example/v2/sdk/game/discount";

    /**
     * Shared user state; setMuserInfo replaces it whole, while the login answers only set its user
     * id.
     */
    static ZKChannelUserInfo muserInfo = new ZKChannelUserInfo();

    static void setMuserInfo(ZKChannelUserInfo uInfo){muserInfo = uInfo;}

    /**
     * Read from whichever object muserInfo holds at call time.
     */
    static String getAccessToken(){return muserInfo.getAccesstoken();}

    /**
     * Reports activation with the device's client_info; the answer is not read and failures are
     * dropped.
     */
    static void Init(String game_id, String package_id, String chl_id){
        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put("time", TimeUtil.unixTimeString());
        // client_info is the device's extra data passed through MapUtil.sortMapByKey and
        // serialised to JSON by Gson.
        data.put(Client_Info,new Gson().toJson(MapUtil.sortMapByKey(DeviceInfo.getInstance().getExtraData())));
        HttpUtil.getInstance().postByForm(ACTIVATE_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection even though the body is never read.
                response.close();
            }
        });
    }

    /**
     * Exchanges the channel's chl_info map for the backend's user and session. On state 1 the
     * returned chl_info gets cp_userID and cp_sessionID added and goes to cb with 0; any other
     * state passes the whole answer with -1.
     */
    static void Login(String game_id, String package_id, String chl_id, Map<String, Object> chl_info, final IDispatcherCb cb){
        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put(Channel_Info,new Gson().toJson(chl_info));
        data.put("time", TimeUtil.unixTimeString());
        data.put(Client_Info,new Gson().toJson(MapUtil.sortMapByKey(DeviceInfo.getInstance().getExtraData())));
        HttpUtil.getInstance().postByForm(Authorize_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFinished(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, since an OkHttp body can be read
                // only once and reading it releases the response.
                String body = response.body().string();
                // A non-200 status, a network failure or a JSON parse error answers cb with -1.
                if (response.code() == 200){
                    try {
                        JSONObject object = new JSONObject(body);
                        if (object.optInt("state") == 1){
                            JSONObject _chl_info = object.optJSONObject("data").optJSONObject("chl_info");
                            JSONObject data = object.optJSONObject("data");
                            // Stores the backend user id for the later role, server and order
                            // calls.
                            muserInfo.setUserId(data.optString("user_id"));
                            // Example: data {user_id "42", session_id "s1", chl_info {...}} gives
                            // cb that chl_info plus cp_userID "42" and cp_sessionID "s1".
                            _chl_info.put("cp_userID",data.optString("user_id"));
                            _chl_info.put("cp_sessionID",data.optString("session_id"));
                            cb.onFinished(0, _chl_info);
                        }else{
                            cb.onFinished(-1, object);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        cb.onFinished(-1, null);
                    }
                }else{
                    cb.onFinished(-1, null);
                }
            }
        });
    }

    /**
     * Same flow as Login, but chl_info arrives as JSON and is sent as its string form, and cb gets
     * a new object holding only cp_userID and cp_sessionID, not the server's chl_info.
     */
    static void loginWithoutCode(String game_id, String package_id, String chl_id, JSONObject chl_info, final IDispatcherCb cb){

        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put(Channel_Info,chl_info.toString());
        data.put("time", TimeUtil.unixTimeString());
        data.put(Client_Info,new Gson().toJson(MapUtil.sortMapByKey(DeviceInfo.getInstance().getExtraData())));

        HttpUtil.getInstance().postByForm(Authorize_WithoutCode_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFinished(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.code() == 200){
                    try {
                        JSONObject object = new JSONObject(body);
                        if (object.optInt("state") == 1){
                            JSONObject _chl_info = new JSONObject();
                            JSONObject data = object.optJSONObject("data");
                            muserInfo.setUserId(data.optString("user_id"));
                            _chl_info.put("cp_userID",data.optString("user_id"));
                            _chl_info.put("cp_sessionID",data.optString("session_id"));

                            cb.onFinished(0, _chl_info);
                        }else{
                            cb.onFinished(-1, object);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        cb.onFinished(-1, null);
                    }
                }else{
                    cb.onFinished(-1, null);
                }
            }
        });
    }

    /**
     * Reports a role change for the stored user; roleInfo goes as its JSON string, no client_info
     * is added and the answer is ignored.
     */
    static void UploadRoleInfo(String game_id, String package_id, String chl_id, JSONObject roleInfo, String action_type, String server_id){
        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put(AGENT_GAME_Server_ID, server_id);
        data.put(Channel_U_ID, muserInfo.getUserId());
        data.put(AGENT_GAME_Role_Info, roleInfo.toString());
        data.put(AGENT_GAME_Role_Action_Type, action_type);
        data.put("time", TimeUtil.unixTimeString());

        HttpUtil.getInstance().postByForm(Role_Update_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    static void EnterGameInfo(String game_id, String package_id, String chl_id, String is_first, String has_role, String server_id){
        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put(AGENT_GAME_Server_ID, server_id);
        data.put(Channel_U_ID, muserInfo.getUserId());

        // Both null and an empty string leave the field out, so the backend sees it absent rather
        // than blank.
        if ((is_first != null) && !TextUtils.isEmpty(is_first)){
            data.put("is_first_access", is_first);
        }
        if ((has_role != null) && !TextUtils.isEmpty(has_role)){
            data.put("has_role", has_role);
        }
        data.put("time", TimeUtil.unixTimeString());
        LogUtil.d("zkfx", "EnterGameInfo:" + data);
        HttpUtil.getInstance().postByForm(Enter_Game_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Reports entry into a game server with the role's JSON for the stored user; the answer is
     * ignored.
     */
    static void EnterGameServerInfo(String game_id,String package_id,String channel_id,String server_id,JSONObject roleInfo){
        Map<String,Object> data=new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, channel_id);
        data.put(AGENT_GAME_Server_ID, server_id);
        data.put(Channel_U_ID, muserInfo.getUserId());
        data.put(AGENT_GAME_Role_Info, roleInfo.toString());
        data.put("time", TimeUtil.unixTimeString());
        LogUtil.d("zkfx","EnterGameServerInfo:"+data);
        HttpUtil.getInstance().postByForm(Enter_GameServer_URL, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Unlike the other requests this one is signed and sent with post rather than postByForm, and
     * it adds no client_info. The answer goes to BuyCallback, which looks up the
     * discount before cb hears of the order.
     */
    static void Buy(Activity activity, String game_id, String package_id, String chl_id, ZKAgentPayInfo info, final IDispatcherCb cb){

        Map<String, Object> data = new HashMap<>();
        data.put(AGENT_GAME_ID, game_id);
        data.put(AGENT_PACKAGE_ID, package_id);
        data.put(Channel_ID, chl_id);
        data.put(AGENT_GAME_Server_ID, info.getServer_id());
        data.put(Channel_U_ID, muserInfo.getUserId());
        // The whole pay info goes as one Gson JSON string under order_info.
        data.put(AGENT_GAME_Order_Info, new Gson().toJson(info));
        data.put("time", TimeUtil.unixTimeString());
        // The sign is computed over the fields put so far, so it has to be the last put; a field
        // added after it would be left out of the signature.
        data.put("sign", ServiceInfo.getChannelSign(data));

        // BuyCallback keeps the activity and ids so the discount lookup and the payment can run
        // after the answer.
        HttpUtil.getInstance().post(Order_Game_URL, data, new BuyCallback(activity, info, cb, game_id, package_id, chl_id));
    }

    /**
     * 获取商品折扣信息
     */
    static void getBuyDiscount(final String game_id,final String package_id, final String channel_id, final IDispatcherCb cb){
        Map<String, Object> data = new HashMap<>();
        // Ids and time go as Integer here, unlike the Strings elsewhere; a non-numeric id or time
        // throws NumberFormatException before any request is made.
        data.put(AGENT_GAME_ID, Integer.valueOf(game_id));
        data.put(AGENT_PACKAGE_ID, Integer.valueOf(package_id));
        data.put(Channel_ID, Integer.valueOf(channel_id));
        data.put("time", Integer.valueOf(TimeUtil.unixTimeString()));
        // Signed over the four Integer fields, after all of them are in the map.
        data.put("sign", ServiceInfo.getChannelSign(data));

        HttpUtil.getInstance().post(GET_BUY_DISCOUNT, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches cb with code -1 and null data.
                cb.onFinished(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtil.d("zkfx", "getBuyDiscount body:" + body);
                if (response.code() == 200){
                    try {
                        JSONObject object = new JSONObject(body);
                        // On state 1 cb gets only the data object, from which PurchaseCallback
                        // reads in_purchase.
                        if (object.optInt("state") == 1){
                            JSONObject jsonObject = object.optJSONObject("data");
                            cb.onFinished(0, jsonObject);
                        }else{
                            // Any other state passes the whole answer with -1.
                            cb.onFinished(-1, object);
                        }
                    }catch (JSONException e){
                        cb.onFinished(-1,null);
                        e.printStackTrace();
                    }
                }else{
                    // A non-200 status gives -1 and null, and PurchaseCallback then reports the
                    // order with 0 if its own state is 1.
                    cb.onFinished(-1, null);
                }
            }
        });
    }

    /**
     * The agent order's answer. A 200 answer looks up the discount, and PurchaseCallback reads the
     * order's state from the stored body; any other status or a network failure gives cb -1.
     */
    static class BuyCallback implements Callback {
        /**
         * Kept from Buy: PurchaseCallback reads activity, info and cb from here, and the ids go to
         * the discount lookup.
         */
        final Activity activity;
        final ZKAgentPayInfo info;
        final IDispatcherCb cb;
        final String game_id;
        final String package_id;
        final String chl_id;

        BuyCallback(Activity activity, ZKAgentPayInfo info, IDispatcherCb cb, String game_id, String package_id, String chl_id) {
            this.activity = activity;
            this.info = info;
            this.cb = cb;
            this.game_id = game_id;
            this.package_id = package_id;
            this.chl_id = chl_id;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failed order request reports -1 to cb without trying the discount lookup.
            LogUtil.d("zkfx", "Buy onFailure:" + e.getMessage());
            cb.onFinished(-1, null);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            LogUtil.d("zkfx", "Buy:" + body);
            if (response.code() == 200) {
                // The order body is kept unparsed in PurchaseCallback, so the order's own state is
                // checked only after the discount answer arrives.
                getBuyDiscount(game_id, package_id, chl_id, new PurchaseCallback(this, body));
            } else {
                // A non-200 order answer reports -1 and null without reading the body's state.
                cb.onFinished(-1, null);
            }
        }
    }
}
