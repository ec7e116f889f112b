/*
 * Runs an H5 game inside a full-screen activity. onCreate lays a splash image over the web view,
 * then starts channel SDK init; only an init result of 0 sets isInit and starts login. A
 * successful login installs a WebViewClient through specialWeb and loads the entry URL built from
 * SdkInfo's app id and union channel, with the splash kept up until a page finishes. Lifecycle
 * callbacks are passed on to ZKChannelInterface, back presses go through its exit flow, and
 * start() either launches a class named in meta-data or reloads the web view, depending on
 * lastUrl.
 */
package com.galratro.shellsdk.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galratro.core.UnionSDK;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.galratro.core.res.UIManager;
import com.zk.chameleon.channel.utils.LogUtil;
import com.galratro.shellsdk.h5.specialweb.GameDifCommonImp;
import com.galratro.shellsdk.h5.specialweb.ResourceResponse;
import com.galratro.shellsdk.h5.utils.AESEncryption;
import com.galratro.shellsdk.h5.utils.DialogUtil;
import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class H5GameActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{


	/**
	 * Meta-data key looked up by getH5Address in the application's manifest bundle.
	 */
	private static final String H5_ADDRESS = "ZK_H5_ADDRESS";


	public final static int IS_NOT_INIT = 0;
	public final static int INIT_SUCCESS = 1;
	public final static int INIT_FAIL = 2;
	/**
	 * Static and public, so the value outlives this activity instance; it holds IS_NOT_INIT until
	 * the init callback sets INIT_SUCCESS or INIT_FAIL, and the splash click handler checks it
	 * before retrying login.
	 */
	public static int isInit = IS_NOT_INIT;
	private Dialog loadingDialog;
	/**
	 * Replaced with ZKChannelInterface.mJSONObject after every successful login; being static, it
	 * is shared with any code that reads it outside this activity.
	 */
	public static JSONObject loginJSONObject;

	private WebView mH5GameWebview;
	private ImageView splashView;
	private RelativeLayout h5Layout;

	boolean aBoolean = true;
	/**
	 * Read by start() to choose between launching a native class and reloading the web view;
	 * nothing in this class writes it, so it stays empty unless set elsewhere.
	 */
	public static String lastUrl = "";
	/**
	 * Assigned only when specialWeb(true) runs, right before mWebViewClient is installed;
	 * mWebViewClient calls it without a null check, so that ordering must be kept.
	 */
	public GameWebViewClient mGameWebViewClient;
	/**
	 * Holds the encrypted Base64 text produced by bitmapToBase64.
	 */
	String decodedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView creates loadingDialog and the web view, and initVariable shows
		// that dialog and may reach login, which loads a URL into the web view.
		ZKChannelInterface.onCreate(H5GameActivity.this, savedInstanceState);
		initView();
		initVariable();
		initListener();
	}

	private void test(){
	}

	/**
	 * bitmap转base64字符串并加密，结果存入decodedBitmap
	 * @param bit 要转换的bitmap
	 * @return 总是null
	 */
	private String bitmapToBase64(Bitmap bit) throws Exception{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value 100.
		bit.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		LogUtil.d("bitmapToBase64:"+Base64.encodeToString(byteArray, Base64.DEFAULT));



		// The encrypted text goes into decodedBitmap, replacing any earlier value, instead of
		// being returned.
		decodedBitmap = AESEncryption.encrypt(Base64.encodeToString(byteArray, Base64.DEFAULT), "YOUR_16_BYTE_KEY");

		return null;

	}

	/**
	 * base64转为bitmap
	 * @return bitmap
	 */
	private Bitmap base64ToBitmap(String base64String) {
		// decodeByteArray returns null when the bytes are not a decodable image.
		byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decode, 0, decode.length);
	}

	private String capitalize(String input) {
		// Example: "game" becomes "Game", "Game" is returned as is, and null or "" gives "".
		if (input == null || input.length() == 0) return "";
		char first = input.charAt(0);
		if (Character.isUpperCase(first)) return input;
		return Character.toUpperCase(first) + input.substring(1);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d("onNewIntent");
		super.onNewIntent(intent);
		ZKChannelInterface.onNewIntent(H5GameActivity.this, intent);
	}

	@Override
	protected void onPause() {
		LogUtil.d("onPause");
		super.onPause();
		ZKChannelInterface.onPause(H5GameActivity.this);
		if (mH5GameWebview != null) {
			mH5GameWebview.onPause();
		}
	}

	@Override
	protected void onRestart() {
		LogUtil.d("onRestart");
		super.onRestart();
		ZKChannelInterface.onRestart(H5GameActivity.this);
	}

	@Override
	protected void onResume() {
		hideBottomUIMenu();
		LogUtil.d("onResume");
		super.onResume();
		ZKChannelInterface.onResume(H5GameActivity.this);
		if (mH5GameWebview != null) {
			mH5GameWebview.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestroy");
		super.onDestroy();
		ZKChannelInterface.onDestroy(H5GameActivity.this);
		if (mH5GameWebview != null) {
			mH5GameWebview.destroy();
		}
		// The process ends after the web view is destroyed, so static state such as isInit and
		// loginJSONObject starts fresh on the next launch.
		System.exit(0);
	}

	private void showExitDialog() {
		// "继续游戏" only dismisses; "退出游戏" finishes the activity, which leads to onDestroy and
		// process exit.
		AlertDialog mExitDialog = new AlertDialog.Builder(this)
				.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setMessage("确定要退出游戏吗?")
				.create();
		mExitDialog.show();
	}

	private void showInitFailedDialog() {
		// Shown by the init failure callback; its single button finishes the activity, which ends
		// the process in onDestroy.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);//不允许点击取消按钮退出
		builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		})
				.setMessage("初始化失败")
				.create()
				.show();
	}


	public String getH5Address() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If the key is absent, get returns null and String.valueOf turns it into the text
			// "null"; a missing metaData bundle throws, is caught, and the method returns null.
			Object h5Address = info.metaData.get(H5_ADDRESS);
			return String.valueOf(h5Address);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("GameId meta-data not found: " + e.getMessage());
		}
		return null;
	}

	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);

		}
	}

	@Override
	protected void onStart() {
		LogUtil.d("onStart");
		super.onStart();

	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop");
		super.onStop();

	}

	private void initView() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(UIManager.getLayout(this, "zk_activity_h5_shell"));
		splashView = new ImageView(this);
		splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashView.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(this, "zk_h5_loaded")));
		h5Layout = (RelativeLayout) findViewById(UIManager.getID(this, "h5layout"));
		// Added last and filling the layout, the splash covers the web view until a page finishes
		// loading.
		h5Layout.addView(splashView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Cast to H5GameWebview but kept as the base WebView type, so only base methods are used
		// on it.
		mH5GameWebview = (H5GameWebview) findViewById(UIManager.getID(this, "wv_h5"));
		//设置不需要手势即可播放音乐
		mH5GameWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		loadingDialog = DialogUtil.createDialog(this, false, "加载中...");

		// Taps retry login only after init succeeded and while no login is under way; otherwise
		// they do nothing.
		splashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInit == INIT_SUCCESS && !isLoggingIn) {
						login();
				}
			}
		});

	}

	private void initListener() {
	}

	private void initVariable() {
		LogUtil.d("init");
		// Shown before init starts and dismissed by whichever callback runs first.
		loadingDialog.show();
		ZKChannelInterface.init(H5GameActivity.this, new ZKChannelUnionCallBack<Integer>() {
			@Override
			public void onSuccess(final Integer code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only code 0 counts as success; any other value leaves the dialog up and
						// isInit unchanged.
						if (code == 0) {
							LogUtil.d("init 初始化成功");
							if (loadingDialog.isShowing()) {
								loadingDialog.hide();
								loadingDialog.dismiss();
							}
							isInit = INIT_SUCCESS;
							login();

						}
					}
				});
			}

			@Override
			public void onFailure(int code, String error) {
				// Unlike onSuccess, this branch runs on the callback's own thread without
				// runOnUiThread.
				if (loadingDialog.isShowing()) {
					loadingDialog.hide();
					loadingDialog.dismiss();
				}
				LogUtil.d("init 初始化失败");
				showInitFailedDialog();
				isInit = INIT_FAIL;
			}
		});

	}

	private boolean isLoggingIn = false;
	private void login() {
		Toast.makeText(this,"正在登录...",Toast.LENGTH_LONG).show();
		// Cleared again by each of the three callbacks below.
		isLoggingIn = true;
		LogUtil.d("h5 " + getResources().getConfiguration().orientation);
		ZKChannelInterface.login(H5GameActivity.this, new ZKChannelUnionCallBack() {
			@Override
			public void onSuccess(Object data) {

				isLoggingIn = false;
				// Taken before switching to the UI thread, so later readers see this login's data.
				loginJSONObject = ZKChannelInterface.mJSONObject;
				LogUtil.d("h5 login 成功");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						//开始加载h5页面
						loadingDialog.show();
						// false installs the plain client that drives the splash and dialog; the
						// intercepting client is not used on this path.
						specialWeb(false);
						mH5GameWebview.loadUrl(getRequestUrl());

					}
				});
			}

			@Override
			public void onFailure(int code, String error) {
				isLoggingIn = false;
				LogUtil.d("h5 " + "login 失败:" + code + "_" + error);
			}
		}, new ZKChannelAccountActionListener() {
			@Override
			public void onAccountLogout() {
				isLoggingIn = false;
				ZKChannelInterface.logout(H5GameActivity.this);
				LogUtil.d("h5 " + "onAccountLogout");
				// After logout the account flow restarts at once: login shows the toast again and
				// registers new callbacks.
				login();
			}

		});
	}

	public String getRequestUrl() {
		// App id and union channel are appended as query values without URL encoding.
		String url = "https://portal.example/pages/game_entry?game_id="
				+ SdkInfo.getInstance().getAppId()
				+ "&ad_id="
				+ SdkInfo.getInstance().getUnionChannel();
		LogUtil.d("union url "+ url);
		return url;
	}

	private void specialWeb(boolean isAllow) {

		if (isAllow) {
			GameDifCommonImp gameDifCompatibleImp = new GameDifCommonImp(this);

			mGameWebViewClient = new GameWebViewClient(this, gameDifCompatibleImp);
			// Installs the mWebViewClient field, not the GameWebViewClient just built; that client
			// is reached through mGameWebViewClient inside mWebViewClient's callbacks.
			mH5GameWebview.setWebViewClient(mWebViewClient);
		} else {
			mH5GameWebview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView webView, String url, Bitmap favicon) {
					super.onPageStarted(webView, url, favicon);
					// Shown on every page start, including links reloaded by
					// shouldOverrideUrlLoading below.
					loadingDialog.show();
				}

				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					LogUtil.d("====wa1", "onPageFinished:");

					// The 2000 ms delay keeps the dialog and splash up a little after the page
					// reports finished; the splash is only hidden here, never removed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog.isShowing()) {
								loadingDialog.hide();
								loadingDialog.dismiss();
							}
							splashView.setVisibility(View.GONE);
						}
					}, 2000);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtil.d("====wa1", "shouldOverrideUrlLoading:" + url);
					// Every link is loaded in this same web view; returning true stops default
					// handling.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load instead of proceeding.
					handler.cancel();
				}
			});

		}
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Passes the entry URL and the requested URL to the game client; a null answer lets
			// the web view fetch the resource normally.
			ResourceResponse resourceResponse = mGameWebViewClient.shouldInterceptRequest(getRequestUrl(), url);
			if (resourceResponse == null) {
				return null;
			} else if (resourceResponse.responseHeaders == null) {
				return new WebResourceResponse(
						resourceResponse.contentType,
						resourceResponse.charset,
						resourceResponse.inputStream
				);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return null;
			} else {
				return new WebResourceResponse(
						resourceResponse.contentType,
						resourceResponse.charset,
						200,
						"OK",
						resourceResponse.responseHeaders,
						resourceResponse.inputStream
				);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("====wa1", "shouldOverrideUrlLoading:" + url);
			// A null URL returns false; http and https URLs are loaded here, and any other scheme
			// returns true without loading. The cache is cleared on every call that gets past the
			// null check.
			if (url == null) return false;
			LogUtil.d("====wa2", "====wa22222");
			mH5GameWebview.clearCache(true);
			try {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			LogUtil.d("====wa1", "onPageFinished:" + url);
			// The splash is hidden on every finished page, but it is removed and its bitmap
			// recycled only while the loading dialog is still showing, usually the first time.
			splashView.setVisibility(View.GONE);
			mGameWebViewClient.onPageFinished(webView, url);

			if (loadingDialog.isShowing()) {
				loadingDialog.hide();
				loadingDialog.dismiss();
				h5Layout.removeView(splashView);
				Drawable drawable = splashView.getDrawable();
				if (drawable instanceof BitmapDrawable){
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					if(bmp != null && !bmp.isRecycled()) {
						// The image view is cleared before recycling so it never draws a recycled
						// bitmap.
						splashView.setImageBitmap(null);
						bmp.recycle();
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			LogUtil.d("====wa1", "onReceivedError:" + description);
		}
	};


	public void start() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A lastUrl containing "404plus" launches the class named by meta-data ZK_ACT_QZ
				// and finishes this activity; any other value makes the web view the whole content
				// view and reloads it.
				if (lastUrl.contains("404plus")) {
					Log.d("===H5GameActivity", "404plus");
					try {
						String gameClassName = getMetaData(H5GameActivity.this, "ZK_ACT_QZ");
						Log.d("===H5GameActivity", gameClassName);
						startActivity(new Intent(H5GameActivity.this, Class.forName(gameClassName)));
						if (mH5GameWebview != null) {
							// Destroyed and nulled before finish, so the null checks in the
							// lifecycle methods skip it.
							mH5GameWebview.destroy();
							mH5GameWebview = null;
						}
						finish();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						Log.d("===H5GameActivity", e.toString());
					}
				} else {
					if (mH5GameWebview != null) {
						// Replaces the inflated layout, splash included, with the web view alone; the
						// web view leaves its layout first, as a view takes one parent.
						h5Layout.removeView(mH5GameWebview);
						setContentView(mH5GameWebview);
						mH5GameWebview.reload();
					}
					Log.d("===H5GameActivity", "tishen");
				}
			}
		});
	}

	public String getMetaData(Context mContext, String key) {
		ApplicationInfo ai = null;
		try {
			ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the package has no meta-data bundle, and the text "null" when the
			// bundle lacks the key.
			if (ai.metaData != null) {
				return String.valueOf(ai.metaData.get(key));//String key为定义的key值
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void onBackPressed() {
		// Finish and process exit happen only on the channel's success callback; a failure leaves
		// the game running.
		ZKChannelInterface.exit(H5GameActivity.this, new ZKChannelUnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				finish();
				System.exit(0);
			}

			@Override
			public void onFailure(int code, String error) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the channel SDK after the base handling.
		ZKChannelInterface.onActivityResult(H5GameActivity.this, requestCode, resultCode, data);
	}


	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		LogUtil.d("onCreate "+savedInstanceState.toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("onSaveInstanceState "+outState.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.d("onRestoreInstanceState "+savedInstanceState.toString());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Permission results go to UnionSDK, not to the ZKChannelInterface used by the other
		// callbacks.
		UnionSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
