/*
 * Robolectric tests for the page's pay call, each sending one fixed order through js().pay. The
 * harness's server records every request under its path key, and the tests read those requests
 * back with last(). The server's answers choose the route: in_purchase 0 from hardcore_purchase or
 * from discount, a refused path, or an earlier channel login through onLoginRsp. awaitOpenLink and
 * the await calls poll for outcomes that arrive asynchronously, and assertSigned rebuilds the
 * agent order's signature independently.
 */
package com.galratro.shellsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zk.chameleon.ui.h5.OpenLinkActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * The order has total_charge 600 and product_amount 6000; callback paycb names the page
	 * function whose answer game.answer reads.
	 */
	private static final String ORDER = "{\"out_trade_no\":\"G1\",\"total_charge\":600,\"callback_url\":\"https://game.example/cb\","
			+ "\"product_id\":\"p1\",\"product_name\":\"Gems\",\"product_amount\":6000,\"product_desc\":\"60 gems\","
			+ "\"server_id\":\"7\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"extend\":\"x\",\"callback\":\"paycb\"}";
	/**
	 * Launched and logged in again for each test in setUp.
	 */
	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness();
		game.launchLoggedIn();
	}

	@Test
	public void ownPaymentOpensThePayPageAndChargesNothing() {
		// in_purchase 0 for hardcore_purchase sends pay straight to the pay page: no agent order
		// and no core order is made. The page's order_no is the game's own G1, and pay_config
		// receives total_charge as the string "600".
		game.server.setInPurchase("/config?_action=hardcore_purchase", 0);
		game.js().pay(ORDER);
		Intent opened = awaitOpenLink();
		assertEquals(game.server.url() + "/pay/page?order_no=G1", opened.getStringExtra("url"));
		assertEquals("600", game.server.last("/config?_action=pay_config").get("total_charge"));
		assertNull(game.server.last("/v2/sdk/order"));
		assertNull(game.server.last("/v2/pay/order"));
	}

	@Test
	public void channelOrderWithoutDiscountGoesToOwnPaymentAtTheServersPrice() throws Exception {
		// hardcore_purchase keeps its default, so an agent order is placed. Discount in_purchase 0
		// then sends it to the pay page with the agent's order number (prefix A) in place of G1.
		game.server.setInPurchase("/v2/sdk/game/discount", 0);
		game.js().pay(ORDER);
		Intent opened = awaitOpenLink();
		Map<String, Object> order = game.server.last("/v2/sdk/order");
		assertSigned(order);
		// order_info arrives as a JSON string inside the request, so it is parsed a second time
		// here.
		JSONObject orderInfo = new JSONObject((String) order.get("order_info"));
		assertEquals(600, orderInfo.getInt("total_charge"));
		assertEquals("G1", orderInfo.getString("out_trade_no"));
		Map<String, Object> payConfig = game.server.last("/config?_action=pay_config");
		assertTrue(opened.getStringExtra("url").endsWith("order_no=" + payConfig.get("order_no")));
		assertTrue(((String) payConfig.get("order_no")).startsWith("A"));
		assertEquals("600", payConfig.get("total_charge"));
		assertNull(game.server.last("/v2/pay/order"));
	}

	@Test
	public void channelPaymentOrdersAtTheCoreAndTheChannelAnswersUnpaid() throws Exception {
		// Unlike the tests above, a channel login (uid u1, token t1) completes first, and the wait
		// makes sure the custom login has reached the server before pay is called.
		game.js().onLoginRsp("{\"uid\":\"u1\",\"token\":\"t1\"}");
		game.await(() -> game.server.last("/user/custom/login") != null, "custom login");
		game.js().pay(ORDER);
		// The channel answers asynchronously, so the test waits for its onPayFinish log line.
		game.await(() -> logged("onPayFinish"), "the channel's pay answer");
		Map<String, Object> coreOrder = game.server.last("/v2/pay/order");
		assertEquals("t1", coreOrder.get("access_token"));
		// The core order's out_trade_no is the agent order number (prefix A), not G1.
		assertTrue(((String) coreOrder.get("out_trade_no")).startsWith("A"));
		// With total_charge 600 and product_amount 6000, the channel payment must show price 6.0
		// and rate 10.0 (600/100 and 6000/600). Its serial number must start with C, the prefix of
		// the core order's number.
		assertTrue(logged("mItemPrice=6.0, mRate=10.0, mSerialNumber=C"));
		assertTrue(logged("onPayFinishGPPayResult{mErrCode=1}"));
		// The unpaid answer (mErrCode 1) reaches the page as state 0, and no pay page is
		// configured.
		assertEquals(0, game.answer("paycb").getInt("state"));
		assertNull(game.server.last("/config?_action=pay_config"));
	}

	@Test
	public void refusedOrderAnswersThePageWithFailure() throws Exception {
		// A refused agent order stops the flow before the core order is made.
		game.server.refuse("/v2/sdk/order");
		game.js().pay(ORDER);
		assertEquals(0, game.answer("paycb").getInt("state"));
		assertNull(game.server.last("/v2/pay/order"));
	}

	@Test
	public void refusedCoreOrderAnswersThePageWithFailure() throws Exception {
		game.js().onLoginRsp("{\"uid\":\"u1\",\"token\":\"t1\"}");
		game.await(() -> game.server.last("/user/custom/login") != null, "custom login");
		// The refusal message from the core order must be shown in a toast.
		game.server.refuse("/v2/pay/order");
		game.js().pay(ORDER);
		assertEquals(0, game.answer("paycb").getInt("state"));
		assertTrue(ShadowToast.showedToast("/v2/pay/order refused"));
	}

	private Intent awaitOpenLink() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the entry it returns, so the one-element array keeps it
		// for the return; a plain local could not be assigned inside the lambda.
		game.await(() -> (started[0] = shadowOf(game.activity).getNextStartedActivity()) != null, "the pay page opens");
		assertEquals(OpenLinkActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static boolean logged(String text) {
		// Matches a substring in logs of any tag.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	/** The sign is md5 of the other fields sorted by key, k=v joined by "&", then the server secret. */
	private static void assertSigned(Map<String, Object> fields) throws Exception {
		// Example: {b=2, sign=s, a=1} gives "a=1&b=2" before the secret. The TreeMap sorts the
		// keys, sign is skipped and the secret is appended with no separator.
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> field : new TreeMap<>(fields).entrySet()) {
			if (!field.getKey().equals("sign")) {
				text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
			}
		}
		assertEquals(GameHarness.md5(text + "zk_server_secret"), fields.get("sign"));
		// user_id must carry the agent- prefix.
		assertTrue(((String) fields.get("user_id")).startsWith("agent-"));
	}
}
