/*
 * Entry points for the application's attachBaseContext and onCreate stages; each one only writes a
 * debug line under the tag ThirdPlugin saying there is no plugin.
 */
package com.zk.chameleon.plugin;

import android.app.Application;
import android.content.Context;

import com.zk.chameleon.channel.utils.LogUtil;

/**
 * Starts the third-party plugins of a build; this build names none.
 */
public class ThirdPluginManager {
    private static final ThirdPluginManager sInstance = new ThirdPluginManager();

    public static ThirdPluginManager getInstance() {
        return sInstance;
    }

    public void appAttachBaseContext(Context context) {
        LogUtil.d("ThirdPlugin", "appAttachBaseContext: no plugin");
    }

    public void appCreate(Application application) {
        LogUtil.d("ThirdPlugin", "appCreate: no plugin");
    }
}
