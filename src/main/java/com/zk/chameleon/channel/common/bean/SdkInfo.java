/*
 * A singleton filled once by init from the application's manifest meta-data; the getters return
 * what init stored and return null before it runs. The ids feed the agent-server reports, and
 * ServiceInfo appends the server secret when it signs requests.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The ids and secrets of this build, read from the manifest's meta-data.
 */
public class SdkInfo {
    /**
     * Fixed in code and returned by getSdkVersion; it is not read from the manifest.
     */
    private static final String SDK_VERSION = "1.0.0";
    private static final SdkInfo sInstance = new SdkInfo();
    private String appId;
    private String unionChannel;
    private String channelId;
    private String channelAppId;
    private String channelAppSecret;
    private String unionServerSecret;

    public static SdkInfo getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        try {
            // metaData is null when the application declares none; the get calls below then throw
            // a NullPointerException, which is not caught here.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numeric values come back as Integer, so every value is read through String.valueOf.
            appId = String.valueOf(metaData.get("ZK_APP_ID"));
            // Read from ZK_AD_ID, and sent both as ad_id and as packageId. A missing key gives the
            // text "null", not null.
            unionChannel = String.valueOf(metaData.get("ZK_AD_ID"));
            channelId = String.valueOf(metaData.get("ZK_CHANNEL_ID"));
            channelAppId = String.valueOf(metaData.get("ZK_CHANNEL_APP_ID"));
            channelAppSecret = String.valueOf(metaData.get("ZK_CHANNEL_APP_SECRET"));
            unionServerSecret = String.valueOf(metaData.get("ZK_SERVER_SECRET"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() { return appId; }

    public String getUnionChannel() { return unionChannel; }

    public String getChannelId() { return channelId; }

    public String getChannelAppId() { return channelAppId; }

    public String getChannelAppSecret() { return channelAppSecret; }

    public String getUnionServerSecret() { return unionServerSecret; }

    public String getSdkVersion() { return SDK_VERSION; }
}
