/*
 * Bridges a game page in a WebView to a native channel SDK. The page calls the JavaScript-exposed
 * methods with JSON strings, and results go back by running a named JavaScript function with a
 * JSON object of state, msg and data. sdkInit waits until the host activity's init flag leaves its
 * not-initialized value, then registers a rewarded-ad listener whose events go to the callback
 * named in the JSON last given to createRewardedVideoAd. reportInfo keeps the latest role JSON in
 * a static field, and pay reads the role level from it. pay asks a remote config endpoint whether
 * to use the in-house payment flow or fall back to the channel's buy call.
 */
package com.galratro.shellsdk.h5;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.galratro.core.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MapUtil;
import com.zk.chameleon.channel.IDispatcherCb;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.ad.ZKAdListener;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.pa.PaInfo;
import com.zk.chameleon.channel.pa.PaManager;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsImpl extends H5GameJsInterface {
	/**
	 * Holds the last JSON object passed to reportInfo, including any role_id replacement; pay
	 * reads role_level from it and uses "0" when this is null or the level is empty.
	 */
	private static JSONObject roleInfoJSONObject;
	/**
	 * Holds the raw JSON string from createRewardedVideoAd; ad events pull its "callback" name
	 * each time, and while it is null or empty those events reach the page not at all.
	 */
	private static String adRewardedMethod; // 广告回调
	/**
	 * Set by onAdReady; createRewardedVideoAd shows an ad only while this is true and otherwise
	 * reports state -1 at once.
	 */
	boolean isAdLoaded = false;
	/**
	 * Records that onAdRewarded fired during the current show, so onAdClose does not also report
	 * -2; onAdClose clears it for the next show.
	 */
	boolean isGetAdRewarded;

	@Override
	@JavascriptInterface
	public void sdkInit(String params) {
		LogUtil.d("h5 init " + H5GameActivity.isInit);
		LogUtil.d("h5 init Params = " + params);
		
		// 等待 SDK 初始化结束
		while (H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Success reports state 1 and failure state 0; a flag value other than these sends no
		// callback, but ad setup below still runs.
		if (H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS) {
			LogUtil.d("h5 init 成功");
			onCallback(getCallback(params), makeCallbackParams(1, null));
		} else if (H5GameActivity.isInit == H5GameActivity.INIT_FAIL) {
			LogUtil.d("h5 init 失败");

			onCallback(getCallback(params), makeCallbackParams(0, null));
		}
		
		// The ad listener is registered whether init succeeded or failed.
		ZKChannelInterface.initAd(mWebView.getContext(), new ZKAdListener() {

			@Override
			public void onAdShow() {
			}

			@Override
			public void onAdShowError(String msg) {
			}

			@Override
			public void onAdReady() {
				isAdLoaded = true;
				LogUtil.d("h5 RewardedVideoAd: onAdReady" + isAdLoaded);
			}

			@Override
			public void onAdLoadFailed(String msg) {
				LogUtil.d("h5 onAdLoadFailed 失败:" + msg);
				if (!TextUtils.isEmpty(adRewardedMethod)) {
					onCallback(getCallback(adRewardedMethod),
							makeCallbackParams(-1, null));
				}
			}

			@Override
			public void onAdClose() {
				// A close with no reward first, such as the user leaving the video early, reports
				// state -2.
				if (!isGetAdRewarded) {
					if (!TextUtils.isEmpty(adRewardedMethod)) {
						onCallback(getCallback(adRewardedMethod),
								makeCallbackParams(-2, null));
					}
				}
				isGetAdRewarded = false;
			}

			@Override
			public void onAdRewarded(double num) {
				LogUtil.d("h5 onAdRewarded ");
				// Set before the callback so the onAdClose that follows sees the reward and skips
				// the -2 report.
				isGetAdRewarded = true;
				if (!TextUtils.isEmpty(adRewardedMethod)) {
					onCallback(getCallback(adRewardedMethod),
							makeCallbackParams(1, null));
				}
			}

			@Override
			public void onAdClick() {

			}
		});
	}


	/**
	 * Here callback is already a function name, not JSON, so it goes to onCallback directly; the
	 * activity argument is not used and the WebView's context is cast instead.
	 */
	private void channelToPay(Activity mActivity, String out_trade_no,
			int total_charge, String callback_url, String product_id,
			String product_name, int product_amount, String product_desc,
			String role_id, String role_name, String server_id, String extend,
			String callback) {
		ZKChannelInterface._channelAPI.buy((Activity) mWebView.getContext(),
				out_trade_no, total_charge, callback_url, product_id,
				product_name, product_amount, product_desc, role_id, role_name,
				server_id, extend, new IDispatcherCb() {

					@Override
					public void onFinished(int what, JSONObject json) {

						LogUtil.e("h5 buy finish" + what);
						// A channel result of 0 maps to page state 1; every other code maps to
						// state 0.
						if (what == 0) {
							onCallback(callback, makeCallbackParams(1, null));
						} else {
							onCallback(callback, makeCallbackParams(0, null));
						}
					}
				});
	}

	@JavascriptInterface
	public void getHtmlContent(final String html) {
		System.out.println("====>html=" + html);// 输出页面内容

	}

	private String getParams(String params) {
		try {
			JSONObject jsonObject = new JSONObject(params);
			return jsonObject.getString("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取回调脚本方法名
	 */
	private String getCallback(String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			return jsonObject.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成回调参数
	 */
	private String makeCallbackParams(int state, JSONObject data) {

		JSONObject callbackParams = new JSONObject();
		try {
			callbackParams.put("state", state);
			// Only state 0 gets "fail"; the ad states -1 and -2 still carry "success", so the page
			// must go by state.
			callbackParams.put("msg", state != 0 ? "success" : "fail");
			// With null data the value is the string "{}", not an object; makeCallbackParams(0,
			// null) gives {"state":0,"msg":"fail","data":"{}"}.
			callbackParams.put("data", data == null ? "{}" : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("callbackParams = " + callbackParams);
		return callbackParams.toString();
	}

	/**
	 * 回调到js脚本
	 *
	 * @param method
	 *            回调的方法名
	 * @param params
	 *            回调参数，可以为null,如果不为空请传json格式
	 */
	private void onCallback(final String method, final String params) {
		// loadUrl must run on the WebView's own thread, so the call is posted; params is inserted
		// unquoted as a JavaScript object literal, e.g. method "onPay" gives
		// javascript:onPay({"state":1,...}).
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("js callback method = " + method + ", params = "
						+ params);
				mWebView.loadUrl("javascript:" + method + "(" + params + ")");
			}
		});
	}

	/**
	 * 数据上报
	 */
	@JavascriptInterface
	public void reportInfo(String type) {
		try {
			LogUtil.d("reportInfo type: " + type);
			if (type == null || type.length() == 0) {
				LogUtil.e("h5 reportInfo Params is null ");
				return;
			}
			JSONObject jsonObject = new JSONObject(type);
			// Stored before the role_id fix-up, but it is the same object, so pay sees the
			// replaced id too; it is stored even when the event is not recognised.
			roleInfoJSONObject = jsonObject;
			String event = jsonObject.optString("event");
			// An empty or "0" role_id is replaced by role_id_s before upload.
			if (TextUtils.isEmpty(jsonObject.optString("role_id"))
					|| jsonObject.optString("role_id").equals("0")) {
				jsonObject.put("role_id", jsonObject.optString("role_id_s")); // S端的角色id
				LogUtil.e("h5 role_id not");
			}
			// A missing event comes back as "" from optString and falls to the error log below.
			if (event.equals("enter")) { // 进入游戏

				ZKChannelInterface.uploadInformation(
						(Activity) mWebView.getContext(),
						InfomationType.ENTER_GAME_SERVER, jsonObject);

			} else if (event.equals("levelUp")) {
				ZKChannelInterface.uploadInformation(
						(Activity) mWebView.getContext(),
						InfomationType.ROLE_LEVEL_UP, jsonObject);

			} else if (event.equals("createRole")) {
				ZKChannelInterface.uploadInformation(
						(Activity) mWebView.getContext(),
						InfomationType.ROLE_CREATE, jsonObject);
			} else {
				LogUtil.e("h5 reportInfo event type incorrect");
			}

		} catch (JSONException e) {
			LogUtil.e("h5 reportInfo get json Params is error");
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public String getSdkInfo() {
		LogUtil.d("h5 getSdkInfo");
		JSONObject jsonObject = new JSONObject();
		try {
			// The ad_id key carries the union channel value, matching the ad_id sent by
			// getBuyOnOff.
			jsonObject.put("ad_id", SdkInfo.getInstance().getUnionChannel());
			jsonObject.put("app_id", SdkInfo.getInstance().getAppId());
			jsonObject.put("sdk_version",
					SdkInfo.getInstance().getSdkVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("getSdkInfo = " + jsonObject.toString());
		return jsonObject.toString();
	}

	@Override
	@JavascriptInterface
	public String getSign(String type) {
		LogUtil.d("h5 getSign");
		// Every value is read as a string, then entries are sorted by key, joined as key=value&,
		// the trailing & dropped, the server secret appended with no separator and the result
		// hashed with MD5; {"b":2,"a":1} hashes "a=1&b=2" plus the secret. On a parse error the
		// keys read so far are still signed.
		Map<String, Object> map = new HashMap<>();
		try {
			JSONObject jsonObject = new JSONObject(type);
			Iterator<String> sIterator = jsonObject.keys();
			while (sIterator.hasNext()) {
				// 获得key
				String key = sIterator.next();
				// 根据key获得Value
				String value = jsonObject.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			LogUtil.e("h5 getSign is error" +e.getMessage());
			e.printStackTrace();
		}
		Map<String, Object> linkedHashMap = MapUtil.sortMapByKey(map);
		StringBuilder stringBuffer = new StringBuilder("");
		Set<Entry<String, Object>> set = linkedHashMap.entrySet();
		for (Entry<String, Object> entry : set) {
			stringBuffer = stringBuffer.append(entry.getKey() + "="
					+ entry.getValue() + "&");
		}
		// With no entries there is no & to drop, so only the secret is hashed.
		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		stringBuffer.append(SdkInfo.getInstance().getUnionServerSecret());
		return EncryptUtil.md5(stringBuffer.toString());
	}

	@Override
	@JavascriptInterface
	public void login(final String params) {
		LogUtil.d("h5 login Params = " + params);
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No login is started here; it reports the login result the activity stored
				// earlier, passing that object as data.
				if (H5GameActivity.loginJSONObject != null) {
					LogUtil.d("h5 login 成功");
					onCallback(getCallback(params),
							makeCallbackParams(1, H5GameActivity.loginJSONObject));
				} else {
					LogUtil.d("h5 login 失败");
					onCallback(getCallback(params),
							makeCallbackParams(0, null));
				}
			}
		});

	}

	/**
	 * 登出
	 */
	@Override
	@JavascriptInterface
	public void logout(final String params) {
		LogUtil.d("h5 logout Params = " + params);
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZKChannelInterface
						.logout((Activity) mWebView.getContext());
				LogUtil.d("h5 logout 成功");
				// Reported as success every time, once the channel logout call returns.
				onCallback(getCallback(params), makeCallbackParams(1, null));
			}
		});

	}

	/**
	 *  登录校验
	 */
	@Override
	@JavascriptInterface
	public void onLoginRsp(final String params) {
		LogUtil.d("h5 onLoginRsp = " + params);
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both uid and token are required; if either is missing or params is not JSON, the
				// exception is swallowed and the page gets no callback.
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(params);
					ZKChannelUserInfo userInfo = new ZKChannelUserInfo();
					userInfo.setUserId(jsonObject.getString("uid"));
					userInfo.setAccesstoken(jsonObject.getString("token"));
					ZKChannelInterface.onLoginRsp(userInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 购买
	 */
	@Override
	@JavascriptInterface
	public void pay(String params) {
		LogUtil.d("h5 buy Params = " + params);
		try {

			// Empty params return without any callback to the page.
			if (params == null || params.length() == 0) {
				LogUtil.e("h5 buy Params is null ");
				return;
			}

			final JSONObject jsonObject = new JSONObject(params);
			final String out_trade_no = jsonObject.optString("out_trade_no"); // 渠道订单号
			final int total_charge = jsonObject.optInt("total_charge"); // 购买所需支付金额
			// Set before the payment route is chosen, so both the in-house and channel paths see
			// this amount.
			ZKChannelInterface.originalTotal = total_charge;
			final String callback_url = jsonObject.optString("callback_url");

			final String product_id = jsonObject.optString("product_id");
			final String product_name = jsonObject.optString("product_name");
			final String product_desc = jsonObject.optString("product_desc");
			final int product_amount = jsonObject.optInt("product_amount");
			
			final String server_id = jsonObject.optString("server_id");
			final String role_id = jsonObject.optString("role_id");
			final String role_name = jsonObject.optString("role_name");

			final String extend = jsonObject.optString("extend");
			final String callback = jsonObject.optString("callback");
			((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without an access_token from login, the config check is skipped and the
					// channel buy is used directly.
					if (H5GameActivity.loginJSONObject != null
							&& H5GameActivity.loginJSONObject
									.has("access_token")) {
						String user_grade = "0";
						if (roleInfoJSONObject != null) {
							user_grade = roleInfoJSONObject.optString("role_level")
									.equals("") ? "0" : roleInfoJSONObject
									.optString("role_level");
						}
						final String access_token = H5GameActivity.loginJSONObject
								.optString("access_token");
						getBuyOnOff(user_grade, access_token, total_charge,
								new IDispatcherCb() {
									@Override
									public void onFinished(int what,
											JSONObject json) {
										try {
											// The in-house flow runs only when the request
											// succeeded and in_purchase is 0; any other value, a
											// failed request (what -1, checked first since json
											// may then be null) or a missing key goes to
											// channelToPay.
											if (what == 0
													&& json.getInt("in_purchase") == 0) {
												PaInfo payInfo = new PaInfo();
												payInfo.setTotal_charge(total_charge);
												payInfo.setServer_id(server_id);
												payInfo.setRole_name(role_name);
												payInfo.setRole_id(role_id);
												payInfo.setProduct_name(product_name);
												payInfo.setProduct_id(product_id);
												payInfo.setProduct_desc(product_desc);
												payInfo.setOut_trade_no(out_trade_no);
												payInfo.setOrder_no(out_trade_no);
												payInfo.setAsync_callback_url(callback_url);
												payInfo.setAccess_token(access_token);
												
												UnionUserInfo info = new UnionUserInfo();
												info.setUnion_user_account("");
												info.setUnion_user_id("");
												info.setAccess_token(access_token);
												// This branch sends no JavaScript callback from this
												// class, and product_amount and extend are not set
												// on PaInfo.
												PaManager.getInstance().init(info, payInfo);
												LogUtil.d("zkfx", "getBuyOnOff payInfo:"+payInfo);
												PaManager.getInstance().getPayConfig((Activity)mWebView.getContext(), payInfo);
												
												
											} else {
												channelToPay(
														(Activity) mWebView
																.getContext(),
														out_trade_no,
														total_charge,
														callback_url,
														product_id,
														product_name,
														product_amount,
														product_desc,
														role_id,
														role_name,
														server_id, extend,
														callback);
											}
										} catch (JSONException e) {
											channelToPay((Activity) mWebView
													.getContext(), out_trade_no,
													total_charge, callback_url,
													product_id, product_name,
													product_amount,
													product_desc, role_id,
													role_name, server_id,
													extend, callback);
											e.printStackTrace();
										}
									}
								});
					} else {
						channelToPay((Activity) mWebView.getContext(),
								out_trade_no, total_charge, callback_url,
								product_id, product_name, product_amount,
								product_desc, role_id, role_name, server_id,
								extend, callback);
					}

				}
			});

		} catch (JSONException e) {
			LogUtil.e("h5 buy get json Params is error");
			e.printStackTrace();
		}
	}

	// 广告来了

	@JavascriptInterface
	public void createRewardedVideoAd(String params) {
		// The whole JSON string is kept, not just the function name, because the listener calls
		// getCallback on it later.
		adRewardedMethod = params;
		LogUtil.d("h5 createRewardedVideoAd: " + params);
		LogUtil.d("h5 createRewardedVideoAd: isAdLoaded" + isAdLoaded);
		// When an ad is shown, the result arrives later through the listener set up in sdkInit.
		if (isAdLoaded) {
			ZKChannelInterface
					.adShow((Activity) mWebView.getContext());
		} else {
			onCallback(getCallback(params), makeCallbackParams(-1, null));
		}
	}

	/**
	 * Accepted from the page but does nothing.
	 */
	@Override
	@JavascriptInterface
	public void uploadBuyData(String type) {

	}

	/**
	 * Accepted from the page but does nothing.
	 */
	@Override
	@JavascriptInterface
	public void uploadUserData(String type) {

	}

	/**
	 * Posts the form asynchronously, and cb runs on the HTTP client's background thread. A 200
	 * reply with state 1 gives (0, data); another state gives (-1, whole body); unparsable JSON, a
	 * non-200 code or a network failure gives (-1, null).
	 */
	static void getBuyOnOff(String user_grade, String access_token,
			int total_charge, final IDispatcherCb cb) {
		Map<String, Object> params = new HashMap<>();
		params.put("access_token", access_token);
		params.put("app_id",
				SdkInfo.getInstance().getAppId());
		params.put("ad_id",
				SdkInfo.getInstance().getUnionChannel());
		params.put("app_version", DeviceInfo.getInstance().getVersionName());
		params.put("time", TimeUtil.unixTimeString());
		params.put("os", "1");
		// Sent as a string, like every other form field.
		params.put("total_charge", total_charge + "");
		params.put("user_grade", user_grade);
		HttpUtil.getInstance().postByFormV2(
				"https://payapi.gamesdk.example/config?_action=hardcore_purchase", params, new Callback() {

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {

						// The body is read before the status check so it is logged for every
						// response.
						String body = response.body().string();
						LogUtil.d("zkfx", "getBuyOnOff body:" + body);
						if (response.code() == 200) {
							try {
								JSONObject obj = new JSONObject(body);
								int state = obj.optInt("state");
								if (state == 1) {
									JSONObject data = obj.optJSONObject("data");
									cb.onFinished(0, data);
								} else {
									cb.onFinished(-1, obj);
								}
							} catch (JSONException e) {

								cb.onFinished(-1, null);
								e.printStackTrace();
							}
						} else {
							cb.onFinished(-1, null);
						}

					}

					@Override
					public void onFailure(Call call, IOException e) {
						cb.onFinished(-1, null);

					}
				});
	}
}
