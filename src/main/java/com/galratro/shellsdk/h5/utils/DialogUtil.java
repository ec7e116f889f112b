/*
 * Builds a progress dialog with the given message and cancel setting but does not show it; the
 * caller must call show.
 */
package com.galratro.shellsdk.h5.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	public static Dialog createDialog(Context context, boolean cancelable, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setMessage(msg);
		return dialog;
	}
}
