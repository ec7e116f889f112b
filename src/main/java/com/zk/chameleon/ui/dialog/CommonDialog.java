/*
 * A DialogFragment that builds an AlertDialog with a title, message and two buttons from values
 * set on it. onCreateDialog reads the fields when the dialog is built, so the setters have to run
 * before show. Each button calls the matching method of the registered DialogCallback.
 */
package com.zk.chameleon.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class CommonDialog extends DialogFragment {
    private String mTitle;
    private String mContent;
    private String mPositiveContent;
    private String mCancelContent;
    /**
     * Has to be set before a button is pressed, because both listeners call it without a null
     * check.
     */
    private DialogCallback mCallback;

    public interface DialogCallback {
        void positive();

        void cancel();
    }

    public void setTitle(String title) { mTitle = title; }

    public void setContent(String content) { mContent = content; }

    public void setPositiveContent(String positiveContent) { mPositiveContent = positiveContent; }

    public void setCancelContent(String cancelContent) { mCancelContent = cancelContent; }

    public void setCallback(DialogCallback callback) { mCallback = callback; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mContent)
                .setPositiveButton(mPositiveContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog after the listener runs, so the
                        // callbacks do not need to close it.
                        mCallback.positive();
                    }
                })
                .setNegativeButton(mCancelContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button reaches cancel(); dismissing with back or an
                        // outside touch calls neither method.
                        mCallback.cancel();
                    }
                })
                .create();
    }
}
