package com.galratro.shellsdk.h5;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.standin.Launcher;
import com.example.standin.StandInServer;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.tencent.smtt.sdk.WebView;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.xg.guopan.UnionGuoPanSDK;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * One launch of the game against a new stand-in server, with the statics a new process would have.
 */
public final class GameHarness {
	public final StandInServer server;
	public ActivityController<? extends Activity> controller;
	public H5GameActivity activity;
	public WebView webView;

	public GameHarness() throws Exception {
		H5GameActivity.isInit = 0;
		H5GameActivity.loginJSONObject = null;
		H5GameActivity.lastUrl = "";
		setStatic(H5GameJsImpl.class, "roleInfoJSONObject", null);
		setStatic(H5GameJsImpl.class, "adRewardedMethod", null);
		setStatic(UnionGuoPanSDK.class, "sInstance", null);
		setStatic(UnionGuoPanSDK.class, "mRoleInfo", null);
		setStatic(UnionGuoPanSDK.class, "gpsdkPlayerInfo", new GPSDKPlayerInfo());
		setStatic(Class.forName("com.zk.chameleon.channel.ZKEventAnalysisCenter"), "muserInfo", new ZKChannelUserInfo());
		ZKChannelInterface.mJSONObject = null;
		ZKChannelInterface.loadChannelImp(RuntimeEnvironment.getApplication());
		server = Launcher.startServer();
	}

	/** Opens the launcher activity and waits for init to end. */
	public H5GameActivity launch() {
		controller = Launcher.launch();
		activity = (H5GameActivity) controller.get();
		webView = (WebView) activity.findViewById(activity.getResources().getIdentifier("wv_h5", "id", activity.getPackageName()));
		return activity;
	}

	/** Launches and waits until the game page is loaded. */
	public H5GameActivity launchLoggedIn() {
		launch();
		await(() -> loadedUrl() != null, "the game page loads");
		return activity;
	}

	public H5GameJsImpl js() {
		return (H5GameJsImpl) shadowOf((android.webkit.WebView) webView.getView()).getJavascriptInterface("zksdk");
	}

	/** Runs the looper until the page's callback cb is answered, and returns the answer. */
	public JSONObject answer(String cb) throws Exception {
		String prefix = "javascript:" + cb + "(";
		await(() -> loadedUrl() != null && loadedUrl().startsWith(prefix), "the page's " + cb + " is answered");
		String url = loadedUrl();
		webView.loadUrl("about:blank");
		return new JSONObject(url.substring(prefix.length(), url.length() - 1));
	}

	/** The token of the last channel login that reached the core server. */
	public Object loginToken() {
		return ((Map<?, ?>) server.last("/v2/user/login").get("auth_info")).get("token");
	}

	/** How many log lines read text. */
	public static long logged(String text) {
		return ShadowLog.getLogs().stream().filter(log -> log.msg.equals(text)).count();
	}

	public String loadedUrl() {
		return Launcher.loadedUrl(webView);
	}

	public void await(BooleanSupplier done, String what) {
		assertTrue(what, Launcher.idleUntil(done, 10000));
	}

	/** Lets queued work and answers already on their way finish. */
	public void settle() {
		Launcher.idleUntil(() -> false, 300);
	}

	/** Runs action, which must end in System.exit, without letting the process end. */
	public static void assertExits(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrapped();
			}
		});
		try {
			action.run();
			fail("no System.exit");
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (!(cause instanceof ExitTrapped) && cause.getCause() != null) {
				cause = cause.getCause();
			}
			if (!(cause instanceof ExitTrapped)) {
				throw e;
			}
		} finally {
			System.setSecurityManager(previous);
		}
	}

	private static final class ExitTrapped extends SecurityException {
	}

	/** Lower-case hex md5, worked out apart from the app's own. */
	public static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	public static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	public static Field field(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
