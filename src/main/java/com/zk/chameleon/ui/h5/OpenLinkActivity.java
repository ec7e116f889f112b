/*
 * Loads the address given in the intent's "url" extra into the layout's web view, with JavaScript
 * enabled, and connects the privacy-withdrawal control to a confirmation dialog. Only the dialog's
 * cancel button acts: it shows a toast, stores isAgree as false, finishes and removes the app's
 * tasks where the platform allows, and ends the process.
 */
package com.zk.chameleon.ui.h5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galratro.core.res.UIManager;
import com.tencent.smtt.sdk.WebView;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.ui.dialog.CommonDialog;

import java.util.List;

/**
 * Shows a link, such as a pay page or the privacy policy, with the control that withdraws the
 * privacy consent.
 */
public class OpenLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name, so a name that the package's resources lack
        // makes getIdentifier return 0.
        setContentView(UIManager.getLayout(this, "zk_activity_open_link"));
        WebView webView = (WebView) findViewById(UIManager.getID(this, "zk_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(UIManager.getID(this, "zk_clear_privacy")).setOnClickListener(new ClearPrivacyClickListener(this));
    }

    /**
     * Keeps the activity it was given, because the dialog's callbacks need it for the toast, the
     * preference, the system service and the fragment manager.
     */
    static class ClearPrivacyClickListener implements View.OnClickListener {
        final OpenLinkActivity activity;

        ClearPrivacyClickListener(OpenLinkActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            LogUtil.d("OpenLinkActivity zk_clear_privacy onClick");
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setTitle("提示");
            commonDialog.setContent("尊敬的用户，如确认撤销，我们将无法继续为您提供服务，且在确认后将自动退出游戏，请谨慎操作");
            // The positive button, which keeps the player in the game, does nothing; the cancel
            // button is the one labelled to withdraw and exit.
            commonDialog.setPositiveContent("继续使用");
            commonDialog.setCancelContent("撤回并退出");
            commonDialog.setCallback(new CommonDialog.DialogCallback() {
                @Override
                public void positive() {
                }

                // Withdraws the privacy consent, then closes all tasks and exits
                @Override
                public void cancel() {
                    Toast.makeText(activity, "已成功撤回", Toast.LENGTH_SHORT).show();
                    PreferenceUtil.putBoolean(activity, "isAgree", false);
                    // getAppTasks and finishAndRemoveTask exist only from API 21, so older devices
                    // go straight to the process exit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                            for (ActivityManager.AppTask appTask : appTasks) {
                                appTask.finishAndRemoveTask();
                            }
                        }
                    }
                    System.exit(0);
                }
            });
            commonDialog.show(this.activity.getFragmentManager(), "openlink");
        }
    }
}
