package com.galratro.shellsdk.h5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The game's web view, with JavaScript on and the bridge object "zksdk".
 */
public class H5GameWebview extends WebView {

	public H5GameWebview(Context context) {
		super(context);
		addBridge();
	}

	public H5GameWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		addBridge();
	}

	private void addBridge() {
		getSettings().setJavaScriptEnabled(true);
		H5GameJsImpl jsImpl = new H5GameJsImpl();
		jsImpl.mWebView = this;
		addJavascriptInterface(jsImpl, "zksdk");
	}
}
