// Stand-in for umeng share's sign-in API (the service is not rebuilt): each call answers its
// listener at once with what the caller set: a Map of data completes, a Throwable fails, and
// null, the default, cancels.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {

	public static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;

	/** The answers to doOauthVerify and deleteOauth, and to getPlatformInfo. */
	public static Object authAnswer, infoAnswer;
	/** The platform of the last call. */
	public static SHARE_MEDIA asked;

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, authAnswer, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_DELETE, authAnswer, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, infoAnswer, listener);
	}

	@SuppressWarnings("unchecked")
	private static void answer(SHARE_MEDIA platform, int action, Object answer, UMAuthListener listener) {
		asked = platform;
		if (answer instanceof Map) {
			listener.onComplete(platform, action, (Map<String, String>) answer);
		} else if (answer instanceof Throwable) {
			listener.onError(platform, action, (Throwable) answer);
		} else {
			listener.onCancel(platform, action);
		}
	}
}
