/*
 * Builds the signed form fields for requests. getServerPublicParamsV2 supplies the common fields,
 * and putSignV2 adds a sign computed over exactly the map it receives, so every field must be in
 * the map before signing.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;

import com.galratro.core.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.MapUtil;
import com.zk.chameleon.channel.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceInfo {

    /**
     * md5 of the fields sorted by key and joined as k=v with "&", followed by the server secret.
     */
    public static String getChannelSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : MapUtil.sortMapByKey(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // For example, {b=2, a=1} with secret S hashes "a=1&b=2S"; no separator comes before
            // the secret, and a null value appears as the text null.
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        builder.append(SdkInfo.getInstance().getUnionServerSecret());
        return EncryptUtil.md5(builder.toString());
    }

    public static Map<String, Object> putSignV2(Map<String, Object> params) {
        // The sign covers only the incoming keys, and the caller's map is left unchanged.
        Map<String, Object> signed = new HashMap<>(params);
        signed.put("sign", getChannelSign(params));
        return signed;
    }

    public static Map<String, Object> getServerPublicParamsV2(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("app_version", DeviceInfo.getInstance().getVersionName());
        params.put("os", "1");
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }
}
