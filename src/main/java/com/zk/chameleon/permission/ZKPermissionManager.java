/*
 * Finds which permissions are still missing, logs them, and requests them from an activity with
 * request code 1001. The host activity has to pass the system's answer on to
 * onRequestPermissionsResult, which only logs the refused ones.
 */
package com.zk.chameleon.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.zk.chameleon.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ZKPermissionManager {
    /**
     * Every request uses this code; the result handler logs what it is given without comparing the
     * code.
     */
    private static final int REQUEST_CODE = 1001;
    private static final ZKPermissionManager sInstance = new ZKPermissionManager();

    public static ZKPermissionManager getSingleInstance() {
        return sInstance;
    }

    /**
     * Logs the permissions not granted, the manifest's requested ones when permissions is null,
     * and asks for them when the context is an activity.
     */
    public void createPermission(String scene, Context context, String[] permissions) {
        try {
            if (permissions == null) {
                // With null, every permission the manifest declares is checked. Normal ones such
                // as INTERNET are granted at install, so they drop out of the denied list below.
                permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, permissions stays null and the check below finds
            // nothing to request.
            e.printStackTrace();
        }
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Context.checkSelfPermission exists only from API level 23.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        LogUtil.d("ZKPermission", scene + " not granted: " + denied);
        // A non-activity context, such as the application, cannot show the request, so it gets
        // only the log line.
        if (!denied.isEmpty() && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays, so an empty result, as for a request that was interrupted, logs
        // an empty list.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        LogUtil.d("ZKPermission", "denied: " + denied);
    }
}
