package com.galratro.shellsdk.h5;

import android.app.Activity;

import com.galratro.shellsdk.h5.specialweb.GameDifCommonImp;
import com.galratro.shellsdk.h5.specialweb.ResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.zk.chameleon.channel.utils.LogUtil;

/**
 * The game's own handling of its page's requests; this game serves none of them itself.
 */
public class GameWebViewClient {
	public GameWebViewClient(Activity activity, GameDifCommonImp gameDifCommonImp) {
	}

	/**
	 * null lets the web view fetch the resource itself.
	 */
	public ResourceResponse shouldInterceptRequest(String entryUrl, String url) {
		return null;
	}

	public void onPageFinished(WebView webView, String url) {
		LogUtil.d("GameWebViewClient", "onPageFinished:" + url);
	}
}
