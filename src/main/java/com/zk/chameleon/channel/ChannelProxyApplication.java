/*
 * Application subclass that, after the parent's setup, passes the base context and then itself to
 * ThirdPluginManager, initialises the DeviceInfo and SdkInfo singletons, loads the channel
 * implementation and creates the application-level permission entry, while configuration changes
 * only go to the parent.
 */
package com.zk.chameleon.channel;

import android.content.Context;
import android.content.res.Configuration;

import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.permission.ZKPermissionManager;
import com.zk.chameleon.plugin.ThirdPluginManager;
import com.zk.xg.guopan.UnionGuoPanApplication;

/**
 * 自定义项目 Application
 */
public class ChannelProxyApplication extends UnionGuoPanApplication {
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        ThirdPluginManager.getInstance().appAttachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThirdPluginManager.getInstance().appCreate(this);
        // DeviceInfo is set up here, and the requests in ZKEventAnalysisCenter read its extra data
        // into client_info.
        DeviceInfo.getInstance().init(this);
        SdkInfo.getInstance().init(this);
        ZKChannelInterface.loadChannelImp(this);
        // 初始化权限
        ZKPermissionManager.getSingleInstance().createPermission("application", this,null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
