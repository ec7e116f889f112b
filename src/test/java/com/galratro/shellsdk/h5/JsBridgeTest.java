/*
 * Robolectric tests of the JavaScript bridge the game page calls. Each test starts from a new
 * harness that has already logged in and loaded the game page. Calls go straight to the
 * H5GameJsImpl registered as "zksdk". Answers are read back from the javascript: URL the bridge
 * loads into the WebView, and effects on the server from the last request it recorded at a path.
 * The tests cover init, SDK info, signing, login and logout, custom login reports, event reporting
 * with the channel's player type, rewarded ads and page printing.
 */
package com.galratro.shellsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.galratro.core.common.bean.RoleInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.xg.guopan.UnionGuoPanSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
	/**
	 * The smallest argument most bridge calls take: it names cb as the page function that receives
	 * the answer.
	 */
	private static final String CB = "{\"callback\":\"cb\"}";
	private GameHarness game;
	private H5GameJsImpl js;

	@Before
	public void setUp() throws Exception {
		// A new harness for each test resets the statics, so login state from one test does not
		// carry into the next.
		game = new GameHarness();
		game.launchLoggedIn();
		js = game.js();
	}

	@Test
	public void sdkInitAnswersSuccessAndLoadsTheAd() throws Exception {
		js.sdkInit(CB);
		JSONObject answer = game.answer("cb");
		assertEquals(1, answer.getInt("state"));
		assertEquals("success", answer.getString("msg"));
		// The ad is loaded as part of sdkInit; the rewarded video test relies on this.
		assertTrue(js.isAdLoaded);
	}

	@Test
	public void getSdkInfoGivesTheManifestConfig() throws Exception {
		JSONObject info = new JSONObject(js.getSdkInfo());
		assertEquals("20002", info.getString("ad_id"));
		assertEquals("10001", info.getString("app_id"));
		assertEquals("1.0.0", info.getString("sdk_version"));
	}

	@Test
	public void getSignSignsTheSortedFieldsAndAMalformedJsonAsEmpty() throws Exception {
		// The expected input joins the fields in key order as k=v with &, then appends the server
		// secret with no separator, so {b:2,a:1} becomes a=1&b=2 followed by the secret.
		assertEquals(GameHarness.md5("a=1&b=2zk_server_secret"), js.getSign("{\"b\":\"2\",\"a\":\"1\"}"));
		// Unparsable JSON is signed as if it had no fields, so the hash covers only the secret,
		// and an error line is logged.
		assertEquals(GameHarness.md5("zk_server_secret"), js.getSign("{bad"));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("h5 getSign is error")));
	}

	@Test
	public void loginAnswersTheLoginDataOrFailureBeforeLogin() throws Exception {
		js.login(CB);
		JSONObject answer = game.answer("cb");
		assertEquals(1, answer.getInt("state"));
		assertEquals(H5GameActivity.loginJSONObject.getString("access_token"),
				answer.getJSONObject("data").getString("access_token"));

		// Clearing the stored login stands for a page that asks before any login has finished; the
		// bridge then has to answer state 0.
		H5GameActivity.loginJSONObject = null;
		js.login(CB);
		assertEquals(0, game.answer("cb").getInt("state"));
	}

	@Test
	public void logoutLogsTheChannelUserOutAndLogsInAgain() throws Exception {
		// Captured before logout, because the re-login overwrites the server's last login record.
		Object firstToken = game.loginToken();
		js.logout(CB);
		assertEquals(1, game.answer("cb").getInt("state"));
		// A new login counts only when the game entry page is reloaded and the token differs from
		// the first login's.
		game.await(() -> game.loadedUrl().contains("game_entry") && !firstToken.equals(game.loginToken()), "a new login");
		assertNotEquals(firstToken, game.loginToken());
	}

	@Test
	public void onLoginRspReportsTheCustomLoginAndKeepsTheUser() throws Exception {
		// uid and token become user_id and token inside the chl_info JSON string sent to
		// /user/custom/login.
		js.onLoginRsp("{\"uid\":\"u1\",\"token\":\"t1\"}");
		game.await(() -> game.server.last("/user/custom/login") != null, "custom login report");
		JSONObject chlInfo = new JSONObject((String) game.server.last("/user/custom/login").get("chl_info"));
		assertEquals("u1", chlInfo.getString("user_id"));
		assertEquals("t1", chlInfo.getString("token"));
		// mUserInfo is private on the channel SDK singleton, so it is read by reflection.
		UnionUserInfo channelUser = (UnionUserInfo) GameHarness.field(UnionGuoPanSDK.class, "mUserInfo").get(UnionGuoPanSDK.getInstance());
		assertEquals("u1", channelUser.getUnion_user_id());
		assertEquals("t1", channelUser.getAccess_token());
	}

	@Test
	public void onLoginRspAnswersADroppedCustomLoginWithFailure() {
		// Failing with 0 drops the request without an answer; the login path then logs code -1
		// with a null message.
		game.server.fail("/user/custom/login", 0);
		js.onLoginRsp("{\"uid\":\"u1\",\"token\":\"t1\"}");
		game.await(() -> GameHarness.logged("loginWithoutCode -1:null") > 0, "the custom login answers");
	}

	@Test
	public void onLoginRspCatchesMalformedJson() {
		// Malformed JSON has to be caught inside the bridge: the call does not throw and no
		// request goes out.
		js.onLoginRsp("{bad");
		// settle gives any request sent by mistake time to arrive before the test asserts that
		// none did.
		game.settle();
		assertNull(game.server.last("/user/custom/login"));
	}

	@Test
	public void reportInfoSendsEachEventAndStoresTheRole() throws Exception {
		// Each report sends one event and checks the player type the channel SDK was given: enter
		// gives 100, levelUp 101 and createRole 102.
		report("enter", "/game/game_access", 100);
		Map<String, Object> sent = report("levelUp", "/role/role_change", 101);
		// Event names are mapped to the server's action_type, so levelUp becomes levelup and
		// createRole becomes create.
		assertEquals("levelup", sent.get("action_type"));
		sent = report("createRole", "/role/role_change", 102);
		assertEquals("create", sent.get("action_type"));
		// role_id_s, not role_id, ends up as the reported and stored role id: the report sets
		// role_id to 0 and role_id_s to s9.
		assertEquals("s9", new JSONObject((String) sent.get("role_info")).getString("role_id"));
		assertEquals("s9", ((RoleInfo) GameHarness.getStatic(UnionGuoPanSDK.class, "mRoleInfo")).getRoleID());
	}

	@Test
	public void reportInfoSendsNothingForAnUnknownEventOrAnEmptyReport() {
		// dance is not a known event, and an empty string has no params; each is refused with its
		// own log line and sends no request.
		js.reportInfo("{\"event\":\"dance\",\"role_id\":\"r1\",\"server_id\":\"7\"}");
		js.reportInfo("");
		game.settle();
		assertNull(game.server.last("/game/game_access"));
		assertNull(game.server.last("/role/role_change"));
		assertTrue(GameHarness.logged("h5 reportInfo event type incorrect") > 0);
		assertTrue(GameHarness.logged("h5 reportInfo Params is null ") > 0);
	}

	@Test
	public void rewardedVideoAnswersNotReadyRewardedAndClosed() throws Exception {
		// Before sdkInit no ad is loaded, so the answer is state -1.
		js.createRewardedVideoAd("{\"callback\":\"ad\"}");
		assertEquals(-1, game.answer("ad").getInt("state"));

		js.sdkInit(CB);
		game.answer("cb");
		// The positive button counts as a finished view, state 1, and the negative button as an
		// early close, state -2.
		assertEquals(1, watchAd(AlertDialog.BUTTON_POSITIVE).getInt("state"));
		assertEquals(-2, watchAd(AlertDialog.BUTTON_NEGATIVE).getInt("state"));
	}

	@Test
	public void getHtmlContentPrintsThePage() {
		// System.out is swapped for a buffer and restored in finally, so a failing call cannot
		// leave output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			js.getHtmlContent("<p>hi</p>");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("<p>hi</p>"));
	}

	private JSONObject watchAd(int button) throws Exception {
		js.createRewardedVideoAd("{\"callback\":\"ad\"}");
		// settle lets the ad dialog appear before the latest dialog is looked up.
		game.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// answer() reads the ad callback and then blanks the page, so the next watch waits for a
		// fresh answer.
		return game.answer("ad");
	}

	private Map<String, Object> report(String event, String path, int type) throws Exception {
		js.reportInfo("{\"event\":\"" + event + "\",\"role_id\":\"0\",\"role_id_s\":\"s9\",\"role_level\":\"3\",\"server_id\":\"7\"}");
		// A path can already hold an earlier event's request, because levelUp and createRole share
		// /role/role_change, so the wait also matches the event name inside role_info.
		game.await(() -> game.server.last(path) != null && event.equals(lastEvent(path)), event + " reaches " + path);
		Map<String, Object> sent = game.server.last(path);
		assertEquals("7", sent.get("server_id"));
		assertTrue(sent.containsKey("user_id"));
		// The player type is read from the channel SDK's static player info after the report.
		assertEquals(type, ((GPSDKPlayerInfo) GameHarness.getStatic(UnionGuoPanSDK.class, "gpsdkPlayerInfo")).mType);
		return sent;
	}

	private String lastEvent(String path) {
		try {
			// Returns null when there is no request yet or its role_info is missing or not JSON,
			// so the wait above keeps polling.
			return new JSONObject((String) game.server.last(path).get("role_info")).getString("event");
		} catch (Exception e) {
			return null;
		}
	}
}
