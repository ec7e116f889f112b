/*
 * Shared holder of app and device facts for requests. init keeps the application context and the
 * app's package info, and the getters read from them, so init must run before any getter, or the
 * getters throw.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo sInstance = new DeviceInfo();
    private Context mContext;
    private PackageInfo mPackageInfo;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept so that this long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, mPackageInfo stays null and the version getters throw.
            e.printStackTrace();
        }
    }

    public int getVersionCode() { return mPackageInfo.versionCode; }

    public String getVersionName() { return mPackageInfo.versionName; }

    public String getIMEI() {
        // Reads the Settings.Secure.ANDROID_ID value, whatever the method's name suggests.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Map<String, Object> getExtraData() {
        Map<String, Object> data = new HashMap<>();
        data.put("model", Build.MODEL);
        data.put("brand", Build.BRAND);
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("device_id", getIMEI());
        return data;
    }

    public Map<String, Object> getExtraDatav2() {
        // getExtraData builds a new map on every call, so adding the two keys here never changes
        // another caller's map.
        Map<String, Object> data = getExtraData();
        data.put("package_name", mContext.getPackageName());
        data.put("version_name", getVersionName());
        return data;
    }
}
