// Stand-in for the game's native side of the auto-update library: a Robolectric shadow that answers
// AutoUpdate's native methods by recording and printing each call (in ShadowIAPJni.calls).
package org.cocos2dx.lib;

import cn.torlanex.autoupdate.AutoUpdate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AutoUpdate.class)
public class ShadowAutoUpdate {

	@Implementation
	protected static void setUpdateInfo(int isMust, int appVersion, String appSize, String updateLog) {
		ShadowIAPJni.record("setUpdateInfo", isMust, appVersion, appSize, updateLog);
	}

	@Implementation
	protected static void setUpdateProgress(int index) {
		ShadowIAPJni.record("setUpdateProgress", index);
	}

	@Implementation
	protected static void downLoadFailed() {
		ShadowIAPJni.record("downLoadFailed");
	}

	@Implementation
	protected static void downLoadCompleted() {
		ShadowIAPJni.record("downLoadCompleted");
	}
}
