package com.zk.chameleon.ui.h5;

import android.app.ActivityManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.ui.dialog.CommonDialog;

import java.util.List;

/**
 * Click handler for the privacy-withdrawal control. It asks for confirmation before consent is
 * revoked and the game is shut down.
 */
class OpenLinkActivity$2 implements View.OnClickListener {
    final OpenLinkActivity activity;

    OpenLinkActivity$2(OpenLinkActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("OpenLinkActivity zk_clear_privacy onClick");
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setTitle("提示");
        commonDialog.setContent("尊敬的用户，如确认撤销，我们将无法继续为您提供服务，且在确认后将自动退出游戏，请谨慎操作");
        commonDialog.setPositiveContent("继续使用");
        // The cancel button is the destructive choice. The positive button keeps the user in the
        // game, and its callback does nothing.
        commonDialog.setCancelContent("撤回并退出");
        commonDialog.setCallback(new CommonDialog.DialogCallback() {
            @Override // com.zk.chameleon.ui.dialog.CommonDialog.DialogCallback
            public void positive() {
            }

            // Withdraws the privacy consent, then closes all tasks and exits
            @Override // com.zk.chameleon.ui.dialog.CommonDialog.DialogCallback
            public void cancel() {
                Toast.makeText(OpenLinkActivity$2.this.activity, "已成功撤回", 0).show();
                // Consent is cleared before the process ends, so the next launch sees "isAgree" as
                // false.
                PreferenceUtil.putBoolean(OpenLinkActivity$2.this.activity, "isAgree", false);
                // The AppTask API exists only from API level 21. On older devices the code goes
                // straight to System.exit.
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityManager am = (ActivityManager) OpenLinkActivity$2.this.activity.getSystemService("activity");
                    if (am != null) {
                        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                        for (ActivityManager.AppTask appTask : appTasks) {
                            appTask.finishAndRemoveTask();
                        }
                    }
                }
                // Ends the process even if no task could be removed.
                System.exit(0);
            }
        });
        commonDialog.show(this.activity.getFragmentManager(), "openlink");
    }
}
