package com.zk.chameleon.ui.h5;

import android.app.Activity;
import android.os.Bundle;

import com.galratro.core.res.UIManager;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows a link, such as a pay page or the privacy policy, with the control that withdraws the
 * privacy consent.
 */
public class OpenLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_open_link"));
        WebView webView = (WebView) findViewById(UIManager.getID(this, "zk_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(UIManager.getID(this, "zk_clear_privacy")).setOnClickListener(new OpenLinkActivity$2(this));
    }
}
