/*
 * Declares the calls a page can make on its bridge object; a subclass implements them.
 */
package com.galratro.shellsdk.h5;

import com.tencent.smtt.sdk.WebView;

/**
 * The calls the game page makes on its bridge object.
 */
public abstract class H5GameJsInterface {
	/**
	 * Set by the hosting web view right after the bridge object is built and before it is added to
	 * the page.
	 */
	protected WebView mWebView;

	public abstract void sdkInit(String params);

	public abstract String getSdkInfo();

	public abstract String getSign(String type);

	public abstract void login(String params);

	public abstract void logout(String params);

	public abstract void onLoginRsp(String params);

	public abstract void pay(String params);

	public abstract void uploadBuyData(String type);

	public abstract void uploadUserData(String type);
}
