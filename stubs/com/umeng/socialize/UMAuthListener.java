// Stand-in for umeng share's sign-in callback type.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

	public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	public void onError(SHARE_MEDIA platform, int action, Throwable t);

	public void onCancel(SHARE_MEDIA platform, int action);
}
