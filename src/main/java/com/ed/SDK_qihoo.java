/*
 * Wraps a game-center SDK for login, payment and exit, keeping the session in static fields that
 * every method shares. doSdkLogin opens the SDK login screen, stores the returned access token,
 * then fetches the user id over HTTP. doSdkPay sends a purchase only when both values are
 * non-empty; otherwise it starts a login and reports failure. Results reach the game through
 * QihooCallback, and init should run before the other calls, with destroy at the end.
 */
package com.ed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ed.utils.QihooUserInfo;
import com.ed.utils.QihooUserInfoTask;
import com.ed.utils.SdkHttpListener;
import com.ed.utils.SdkHttpTask;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK_qihoo {
	/**
	 * Access token from the last login; it is set back to null when payment returns either of the
	 * two codes that force a new login.
	 */
	static String TOKEN;
	/**
	 * Filled in only after the HTTP lookup finishes, so for a while TOKEN can be set while this is
	 * still null.
	 */
	static String QIHOO_USER_ID;
	private static final String APP_SERVER_URL_GET_USER = "https://openapi.360.cn/user/me.json?access_token=";

	static boolean isLandScape = false;
	static String GAME_NAME = "环球消消游";
	static String GAME_ENG_NAME = "hqxxy";
	static String NOTIFY_URI = "http://203.0.113.10:9448/pay/qihoopay.php";
	static QihooUserInfo mUserInfo;
	static SdkHttpTask sSdkHttpTask;
	/**
	 * Product names keyed by pay code; prices uses the same keys, so both maps must be changed
	 * together.
	 */
	public static Map<Integer, String> goodNames = new HashMap<Integer, String>() {
		{
			put(1, "300宝石");
			put(2, "600宝石");
			put(3, "1500宝石");
			put(4, "苹果（1个）");
			put(5, "苹果（5个）");
			put(6, "苹果上限加1");
			put(7, "任意交换（3个）");
			put(8, "重置棋盘（5个）");
			put(9, "定点消除（3个）");
			put(10, "十字消除（3个）");
			put(11, "沙漏");
			put(12, "畅玩大礼包");
			put(13, "闯关大礼包");
			put(14, "豪华大礼包");
			put(15, "限时礼包");
		};
	};
	/**
	 * Amounts are strings; for example, pay code 3 sends amount "3000" with product name "1500宝石".
	 * An unknown code puts null into both fields.
	 */
	public static Map<Integer, String> prices = new HashMap<Integer, String>() {
		{
			put(1, "600");
			put(2, "1200");
			put(3, "3000");
			put(4, "300");
			put(5, "1500");
			put(6, "800");
			put(7, "1200");
			put(8, "500");
			put(9, "1200");
			put(10, "1800");
			put(11, "300");
			put(12, "600");
			put(13, "1500");
			put(14, "3000");
			put(15, "010");
		};
	};
	static final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();

	/**
	 * Implemented by the game; buySuccess and buyFailed come from doSdkPay, and exit comes from
	 * doSdkQuit.
	 */
	public interface QihooCallback {

		public void buySuccess();

		public void buyFailed();

		public void exit();

	}

	public static void init(Activity activity) {
		Matrix.init(activity);
	}

	public static void doSdkLogin(final Activity activity) {

		// Login is skipped only when both session values exist, so a token without a user id still
		// triggers a new login.
		if (TOKEN == null || QIHOO_USER_ID == null) {
			final Intent intent = new Intent(activity, ContainerActivity.class);
			intent.putExtra("screen_orientation", isLandScape);
			intent.putExtra("function_code", 257);
			intent.putExtra("login_show_close_icon", true);
			intent.putExtra("support_offline", false);
			intent.putExtra("show_autologin_switch", true);
			intent.putExtra("hide_wellcom", false);
			try {
				Thread.sleep(1000);// 发呆1秒钟
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Matrix.execute is posted to the UI thread, after the one-second pause has blocked
			// the calling thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Matrix.execute(activity, intent, new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							Log.i("EDLOG", "360登录");
							// 处理登陆的返回值
							try {
								JSONObject json = new JSONObject(data);
								json = json.getJSONObject("data");
								// The token is read from the nested "data" object; if either key
								// is missing, the JSONException is caught and the session stays
								// unchanged.
								TOKEN = json.getString("access_token");
								Log.i("EDLOG", "TOKEN set = " + (TOKEN != null));
								String url = APP_SERVER_URL_GET_USER + TOKEN + "&fields=id";
								// Cancels any lookup still running so that an older response
								// cannot overwrite the user id.
								if (sSdkHttpTask != null) {
									sSdkHttpTask.cancel(true);
								}
								sSdkHttpTask = new SdkHttpTask(activity);
								sSdkHttpTask.doGet(new SdkHttpListener() {

									@Override
									public void onResponse(String response) {
										Log.i("EDLOG", "response = " + response);
										if (!TextUtils.isEmpty(response)) {
											try {
												JSONObject jo = new JSONObject(response);
												// An empty response, or one without "id", leaves
												// QIHOO_USER_ID at its previous value.
												QIHOO_USER_ID = jo.getString("id");
												Log.i("EDLOG", "QIHOO_USER_ID = " + QIHOO_USER_ID);
											} catch (Exception e) {
											}
										}
									}

									@Override
									public void onCancelled() {
									}
								}, url);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				}
			});
		}
	}

	public static void doSdkQuit(final Activity activity, final QihooCallback callBack) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", "");

		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String ret) {
				Log.i("EDLOG", "360退出 " + ret);
				try {
					JSONObject json = new JSONObject(ret);
					// A missing "which" becomes -1; only 0 keeps the game running, while 1, -1 and
					// any other value call exit.
					int which = json.optInt("which", -1);

					switch (which) {
					case 0:
						break;
					case 1:
					default:
						callBack.exit();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public static void destroy(final Activity activity) {
		Matrix.destroy(activity);
	}

	public static void doSdkPay(final Activity activity, int payCode, final QihooCallback callBack) {
		Log.i("EDLOG", "TOKEN set = " + (TOKEN != null));
		Log.i("EDLOG", "QIHOO_USER_ID = " + QIHOO_USER_ID);
		// Both null and empty strings count as not logged in.
		if (TOKEN != null && !"".equals(TOKEN) && QIHOO_USER_ID != null && !"".equals(QIHOO_USER_ID)) {

			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			// Forms the game prefix plus the device id, and is used for both the user name and the
			// user id.
			String machineUser = GAME_ENG_NAME + tm.getDeviceId();
			Log.i("machineUser", machineUser);
			Bundle bundle = new Bundle();
			// 界面相关参数，360SDK界面是否以横屏显示。
			bundle.putBoolean("screen_orientation", isLandScape);
			bundle.putString("access_token", TOKEN);
			bundle.putString("qihoo_user_id", QIHOO_USER_ID);
			bundle.putString("amount", prices.get(payCode));
			bundle.putString("app_name", GAME_NAME);
			bundle.putString("product_name", goodNames.get(payCode));// 物品名字GoodName
			bundle.putString("product_id", payCode + "");// 物品ID
			bundle.putString("notify_uri", NOTIFY_URI);
			bundle.putString("app_user_name", machineUser);
			bundle.putString("app_user_id", machineUser);
			// A millisecond timestamp is appended so that repeated purchases on one device get
			// different order ids.
			bundle.putString("app_order_id", machineUser + System.currentTimeMillis());
			bundle.putString("app_ext_1", null);
			bundle.putString("app_ext_2", null);
			final Intent intent = new Intent(activity, ContainerActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("function_code", 1025);
			Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(final String data) {
					Log.i("EDLOG", "360支付 " + data);
					if (!TextUtils.isEmpty(data)) {
						JSONObject json;
						try {
							json = new JSONObject(data);
							// optInt returns 0 when the key is absent, so a reply without
							// "error_code" is handled as a success.
							int code = json.optInt("error_code");
							switch (code) {
							case 0: // 支付成功
								callBack.buySuccess();
								Log.i("EDLOG", "360支付成功");
								break;
							case 1: // 支付失败
								callBack.buyFailed();
								Log.i("EDLOG", "360支付失败");
								break;
							case -1: // 支付取消
								callBack.buyFailed();
								Log.i("EDLOG", "360支付取消");
								break;
							case 4009911:
								Log.i("EDLOG", "360支付4009911");
								callBack.buyFailed();
								// Clearing the token makes the check in doSdkLogin pass, so a
								// fresh login screen opens while the old user id is kept.
								TOKEN = null;
								doSdkLogin(activity);
								break;
							case 4010201:
								Log.i("EDLOG", "360支付4010201");
								callBack.buyFailed();
								TOKEN = null;
								doSdkLogin(activity);
								break;
							default:
								callBack.buyFailed();
								break;
							// An in-progress payment calls neither callback; the game waits for a
							// later result.
							case -2:
								Log.i("EDLOG", "360支付进行中");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		} else {
			// The login is started first, but the purchase is still reported as failed at once, so
			// the player must buy again after logging in.
			doSdkLogin(activity);
			callBack.buyFailed();
		}

	}

}
