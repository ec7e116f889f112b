/*
 * Keeps one eagerly built shared instance and passes permission-request results on, unchanged, to
 * the permission manager's single instance.
 */
package com.galratro.core;

import com.zk.chameleon.permission.ZKPermissionManager;

public class UnionSDK {
    private static final UnionSDK sInstance = new UnionSDK();

    public static UnionSDK getInstance() {
        return sInstance;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZKPermissionManager.getSingleInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
