/*
 * Writes one boolean into the private shared preferences file "zk_sdk"; apply() stores it
 * asynchronously without waiting for the disk write.
 */
package com.zk.chameleon.channel.utils;

import android.content.Context;

public class PreferenceUtil {
    private static final String NAME = "zk_sdk";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
