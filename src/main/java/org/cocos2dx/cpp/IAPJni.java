/*
 * Holds the game activity, an HttpSend and a main-looper Handler in static fields that init sets
 * and the other methods rely on. SDK pay and toasts are posted to the UI thread. Results go back
 * to the game through the native methods.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ed.SDK_qihoo;

/**
 * The Java half of the game's JNI bridge: the game calls the static methods, and the native ones
 * carry the results back to it.
 */
public class IAPJni {

	/**
	 * Stays 0 until AppActivity sets it to 1 after starting its analytics.
	 */
	public static int umengEnabled = 0;

	private static Activity appActivity;
	private static Activity cdkActivity;
	private static HttpSend http;
	private static Handler iapHandler;

	public static void init(Activity activity) {
		appActivity = activity;
		http = new HttpSend();
		// The handler is bound to the main looper, so messages sent from worker threads are
		// handled on the UI thread.
		iapHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what 30001 is handled. Its obj must be a String, which is passed to the
				// game; then the activity from setCDKActivity is finished and forgotten. Other
				// codes are ignored.
				if (msg.what == 30001) {
					sendCDKeyAward((String) msg.obj);
					if (cdkActivity != null) {
						cdkActivity.finish();
						cdkActivity = null;
					}
				}
			}
		};
	}

	public static Context getContext() {
		return appActivity;
	}

	public static Activity getAppActivity() {
		return appActivity;
	}

	public static HttpSend getHttp() {
		return http;
	}

	public static Handler getIAPHandler() {
		return iapHandler;
	}

	public static void setCDKActivity(Activity activity) {
		cdkActivity = activity;
	}

	public static void verifyCDKey(String cdkey) {
		new ZPActivity().getCode(cdkey);
	}

	public static String getOpenId() {
		return AppActivity.share.getOpenId();
	}

	/**
	 * Returns at once; the pay result arrives later through QihooResult, tagged with payCode.
	 */
	public static void pay(final int payCode) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				SDK_qihoo.doSdkPay(appActivity, payCode, new QihooResult(payCode));
			}
		});
	}

	public static void showToast(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void showTips(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private static void toast(final String text, final int duration) {
		appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(appActivity, text, duration).show();
			}
		});
	}

	/** Hands the 360 SDK's answers on: the pay result to the game, exit to the game's activity. */
	static class QihooResult implements SDK_qihoo.QihooCallback {
		/**
		 * Kept so the SDK's answer is reported against the item bought: 1 for success, 0 for
		 * failure.
		 */
		private final int payCode;

		QihooResult(int payCode) {
			this.payCode = payCode;
		}

		public void buySuccess() {
			payResult(payCode, 1);
		}

		public void buyFailed() {
			payResult(payCode, 0);
		}

		public void exit() {
			appActivity.finish();
		}
	}

	public static native void payResult(int payCode, int result);
	public static native void sendCDKeyAward(String awards);
	public static native void sendDuihuanPackage(int type, int num);
	public static native void setRedeemCodeStatus(int status);
	public static native void loginSuccess(String openId, String nickName, String headUrl);
	public static native void shareSuccess();
}
