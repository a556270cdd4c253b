// Stand-in for umeng share's share action (the service is not rebuilt): open() keeps the action
// in 'opened' and answers for the first platform offered, share() for the one set, with what the
// caller set: null, the default, cancels, a Throwable fails, anything else succeeds.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	public static Object answer;
	public static ShareAction opened;

	public SHARE_MEDIA[] displayList;
	public SHARE_MEDIA platform;
	public String text;
	public UMImage media;
	public String targetUrl;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		opened = this;
		platform = displayList[0];
		share();
	}

	public void share() {
		if (answer == null) {
			callback.onCancel(platform);
		} else if (answer instanceof Throwable) {
			callback.onError(platform, (Throwable) answer);
		} else {
			callback.onResult(platform);
		}
	}
}
