/*
 * Robolectric tests of the launch path (activation, channel login, core-server login and loading
 * the game entry page) and of what happens when a step fails. Each test gets a new harness, so the
 * statics start as in a new process. Failures are injected by telling the server to refuse a path
 * or to fail it with a status, where 0 drops the request.
 */
package com.galratro.shellsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness();
	}

	@Test
	public void launchLogsInAndLoadsTheGamePage() throws Exception {
		game.launchLoggedIn();
		// The entry URL carries the game id and ad id, and the stored access_token is at- followed
		// by the token sent at login.
		assertEquals("https://portal.example/pages/game_entry?game_id=10001&ad_id=20002", game.loadedUrl());
		assertEquals("at-" + game.loginToken(), H5GameActivity.loginJSONObject.getString("access_token"));
		assertEquals(H5GameActivity.INIT_SUCCESS, H5GameActivity.isInit);
	}

	@Test
	public void refusedActivationShowsTheInitFailureAndStartsNoLogin() {
		// A refused activation has to stop the launch before any login or /activate/init request.
		game.server.refuse("/v2/activate");
		game.launch();
		awaitInitFailureDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The init failure dialog cannot be cancelled with back or an outside touch.
		assertFalse(shadowOf(dialog).isCancelable());
		game.settle();
		assertNull(game.server.last("/v2/user/login"));
		assertNull(game.server.last("/activate/init"));
		assertEquals(H5GameActivity.IS_NOT_INIT, H5GameActivity.isInit);
	}

	@Test
	public void refusedLoginToastsLoadsNothingAndASplashTapRetries() {
		game.server.refuse("/v2/user/login");
		game.launch();
		game.await(() -> ShadowToast.showedToast("登录失败：/v2/user/login refused"), "login failure toast");
		game.settle();
		// The refusal reaches both the toast and the log line, and the log line also carries code
		// -1.
		assertTrue(GameHarness.logged("h5 login 失败:-1_/v2/user/login refused") > 0);
		assertNull(game.loadedUrl());
		assertNull(H5GameActivity.loginJSONObject);

		// The first login's token is kept so the retry can be recognised by its new token.
		Object firstToken = game.loginToken();
		tapSplash();
		game.await(() -> !firstToken.equals(game.loginToken()), "a second login");
	}

	@Test
	public void failedAgentLoginsEndTheLoginAndASplashTapRetriesOnlyThen() {
		game.server.fail("/user/authorize", 0);
		game.launch();
		game.await(() -> GameHarness.logged("h5 login 失败:-1_null") == 1, "the dropped agent login ends");
		// The status is changed to 500 before the taps, so the retry ends through the other kind
		// of failure.
		game.server.fail("/user/authorize", 500);
		// Two taps while the retry runs start only one login: the login-start line is counted
		// twice in all, once for the launch and once for the retry.
		tapSplash();
		tapSplash();
		game.await(() -> GameHarness.logged("h5 login 失败:-1_null") == 2, "the refused agent login ends");
		game.settle();
		assertEquals(2, GameHarness.logged("开始登录"));
		assertNull(game.loadedUrl());
	}

	@Test
	public void channelConfigErrorShowsTheInitFailureAndAChannelLoginThenFails() {
		// Blanking ZK_CHANNEL_APP_ID in the channel package's meta-data makes channel init fail,
		// so isInit ends as INIT_FAIL rather than IS_NOT_INIT.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zk.xg.guopan")
				.applicationInfo.metaData.putString("ZK_CHANNEL_APP_ID", "");
		game.launch();
		awaitInitFailureDialog();
		assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);
		String[] failure = new String[1];
		// A channel login after that init failure has to report a failure and never reach the core
		// server's login.
		ZKChannelInterface.login(game.activity, new ZKChannelUnionCallBack() {
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onFailure(int code, String error) {
				failure[0] = code + "_" + error;
			}
		}, null);
		game.await(() -> failure[0] != null, "the channel login answers");
		assertNull(game.server.last("/v2/user/login"));
	}

	private void awaitInitFailureDialog() {
		// The dialog is matched by its message, because the latest dialog could be one shown
		// earlier.
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "初始化失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), "init failure dialog");
	}

	private void tapSplash() {
		ViewGroup h5Layout = (ViewGroup) game.activity.findViewById(
				game.activity.getResources().getIdentifier("h5layout", "id", game.activity.getPackageName()));
		// The splash is the last child of h5layout, and clicking it retries a failed login.
		h5Layout.getChildAt(h5Layout.getChildCount() - 1).performClick();
	}
}
