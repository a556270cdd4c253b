// Stand-in for the 360 game-center SDK's entry point (its sign-in and billing are not rebuilt):
// it opens the SDK's screen and answers the callback with the JSON set for the function code.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

public class Matrix {

	public static final int FUNCTION_PAY = 1025;

	/** The answer for each function code; none set: no answer, but pay answers unpaid. */
	public static final Map<Integer, String> answers = new HashMap<Integer, String>();

	/** The activity the SDK was set up with, until destroy. */
	public static Activity activity;

	public static void init(Activity activity) {
		Matrix.activity = activity;
	}

	public static void destroy(Activity activity) {
		Matrix.activity = null;
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		invokeActivity(activity, intent, callback);
	}

	public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
		activity.startActivity(intent);
		int code = intent.getIntExtra("function_code", 0);
		String answer = answers.get(code);
		if (answer == null && code == FUNCTION_PAY) {
			answer = "{\"error_code\":1}";
		}
		if (answer != null) {
			callback.onFinished(answer);
		}
	}
}
