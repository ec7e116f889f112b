/*
 * Robolectric tests that drive the H5 game activity and the channel layer through a GameHarness:
 * back presses answered through dialogs, the activity lifecycle, withdrawing privacy consent in
 * OpenLinkActivity, the reload-or-redirect choice of start() and permission logging. Dialog clicks
 * go through click(), which idles the main looper so that posted callbacks have run before the
 * asserts. Several checks read state outside the activity: log lines under the UnionGuoPanSDK tag,
 * a static field read back through GameHarness.getStatic, shared preferences, toasts and ShadowLog
 * output.
 */
package com.galratro.shellsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.tencent.smtt.sdk.WebView;
import com.zk.chameleon.ui.h5.OpenLinkActivity;
import com.zk.xg.guopan.UnionGuoPanSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/**
	 * A new harness is made in setUp for every test; tests that need a running game call
	 * launchLoggedIn or launch on it themselves.
	 */
	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness();
	}

	@Test
	public void backPressAsksTheChannelAndExitsOnlyOnExit() {
		// The first back press must open a dialog, and its negative button must leave the activity
		// running.
		game.launchLoggedIn();
		game.activity.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.activity.isFinishing());

		// A second back press must open a new dialog, because the first one was dismissed by its
		// click; only its positive button, labelled as checked, finishes the activity.
		game.activity.onBackPressed();
		AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The dialog is first held in a local variable because the lambda needs an effectively
		// final reference.
		GameHarness.assertExits(() -> click(exitDialog, AlertDialog.BUTTON_POSITIVE));
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheChannelAndDestroyUploadsTheLastRole() throws Exception {
		game.launchLoggedIn();
		// The Robolectric controller moves the activity through real lifecycle states, so the
		// calls follow the order a device would use.
		game.controller.pause().stop().restart().start().resume().newIntent(new Intent());
		game.activity.onActivityResult(1, 0, null);
		// Each of these four callbacks must appear as an exact log message under the channel's
		// tag, so changed log text fails the test even when the callback is forwarded.
		for (String step : new String[] {"onPause", "onRestart", "onResume", "onActivityResult"}) {
			assertTrue(step, ShadowLog.getLogsForTag(UnionGuoPanSDK.TAG).stream().anyMatch(log -> log.msg.equals(step)));
		}
		// The role values all differ so that each uploaded field can be traced to its source: the
		// player id must be role_id_s (s9), not role_id (r1).
		game.js().reportInfo("{\"event\":\"levelUp\",\"role_id\":\"r1\",\"role_id_s\":\"s9\",\"role_name\":\"Hero\","
				+ "\"role_level\":\"3\",\"server_id\":\"7\",\"server_name\":\"Asia\"}");
		// Destroy is reached only after pause and stop, as on a device. The role upload is checked
		// after this call.
		GameHarness.assertExits(() -> game.controller.pause().stop().destroy());
		// The upload is read back from a static field on UnionGuoPanSDK, so the test checks what
		// was handed to the channel rather than a return value.
		GPSDKPlayerInfo uploaded = (GPSDKPlayerInfo) GameHarness.getStatic(UnionGuoPanSDK.class, "gpsdkPlayerInfo");
		assertEquals("3", uploaded.mGameLevel);
		assertEquals("s9", uploaded.mPlayerId);
		assertEquals("Hero", uploaded.mPlayerNickName);
		assertEquals("7", uploaded.mServerId);
		assertEquals("Asia", uploaded.mServerName);
		assertEquals(101, uploaded.mType);
	}

	@Test
	public void privacyWithdrawalAsksThenClearsConsentAndExits() {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the stored consent is in place before the activity
		// below is built.
		app.getSharedPreferences("zk_sdk", Context.MODE_PRIVATE).edit().putBoolean("isAgree", true).commit();
		// setup() runs create, start and resume, so the page load has already been issued when the
		// next lines check it.
		OpenLinkActivity activity = Robolectric.buildActivity(OpenLinkActivity.class,
				new Intent().putExtra("url", "https://portal.example/privacy")).setup().get();
		// Views are found by resource name through getIdentifier. Casting getView() to
		// android.webkit.WebView lets shadowOf read the last loaded URL.
		WebView web = (WebView) activity.findViewById(activity.getResources().getIdentifier("zk_web", "id", app.getPackageName()));
		assertEquals("https://portal.example/privacy", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
		int clear = activity.getResources().getIdentifier("zk_clear_privacy", "id", app.getPackageName());

		AlertDialog dialog = openPrivacyDialog(activity, clear);
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		// The positive button must keep consent, so isAgree is still true afterwards.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.getSharedPreferences("zk_sdk", Context.MODE_PRIVATE).getBoolean("isAgree", false));

		AlertDialog withdraw = openPrivacyDialog(activity, clear);
		assertEquals("撤回并退出", withdraw.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Withdrawing must exit, show the success toast and store false. Because the read below
		// defaults to true, a removed key fails the check, so false must be written explicitly.
		GameHarness.assertExits(() -> click(withdraw, AlertDialog.BUTTON_NEGATIVE));
		assertEquals("已成功撤回", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("zk_sdk", Context.MODE_PRIVATE).getBoolean("isAgree", true));
	}

	@Test
	public void startOpensTheNamedActivityFor404plusAndElseReloadsTheWebView() throws Exception {
		game.launchLoggedIn();
		assertEquals("https://portal.example/", game.activity.getH5Address());
		// The WebView is kept so the test can check that start() reuses this same instance rather
		// than building a new one.
		WebView webView = game.webView;
		game.activity.start();
		// The asserts run only after idling the main looper, which runs anything start() posted.
		shadowOf(Looper.getMainLooper()).idle();
		// Without the ZK_ACT_QZ meta-data and the 404plus lastUrl, start() stays in this activity:
		// the same WebView is still the first child of the content view, and it has been reloaded
		// exactly once.
		assertSame(webView, ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(1, shadowOf((android.webkit.WebView) webView.getView()).getReloadInvocations());

		// This edits the installed package info in place, naming OpenLinkActivity under ZK_ACT_QZ.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				game.activity.getPackageName()).applicationInfo.metaData.putString("ZK_ACT_QZ", OpenLinkActivity.class.getName());
		// lastUrl is static, so it must be set before start() is called.
		H5GameActivity.lastUrl = "https://portal.example/404plus";
		game.activity.start();
		shadowOf(Looper.getMainLooper()).idle();
		// With both the meta-data and the URL set, start() launches the named class and finishes
		// the current activity.
		assertEquals(OpenLinkActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void permissionsNotGrantedAreLogged() {
		// The not-granted list is already logged before launch() is called, with both permissions
		// in the order shown.
		assertTrue(GameHarness.logged("application not granted: [android.permission.INTERNET, android.permission.READ_PHONE_STATE]") > 0);
		game.launch();
		// The results come back in a different order from the log above, one denied and one
		// granted; only the denied one must appear in the log.
		game.activity.onRequestPermissionsResult(1, new String[] {"android.permission.READ_PHONE_STATE", "android.permission.INTERNET"},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertTrue(GameHarness.logged("denied: [android.permission.READ_PHONE_STATE]") > 0);
	}

	/**
	 * Idling after the click lets listener work that was posted to the main looper (dialogs,
	 * finish, toasts) run before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The result is whichever dialog was shown last, so each call's dialog must be handled before
	 * another one opens.
	 */
	private static AlertDialog openPrivacyDialog(OpenLinkActivity activity, int clear) {
		activity.findViewById(clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
