/*
 * Shows toasts from any thread by posting them to the main looper; the long and short helpers
 * differ only in duration.
 */
package com.zk.chameleon.channel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UiUtil {
    public static void showLongToastOnUiThread(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToastOnUiThread(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A Handler on the main looper is made for each call, so the calling thread needs no looper;
     * the toast appears once the main thread runs the posted task.
     */
    private static void showToast(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
