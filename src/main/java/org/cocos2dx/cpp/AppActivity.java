/*
 * Its onCreate sets up the game's Java side in order: the IAPJni bridge, the 360 SDK, the update
 * check, then sharing and statistics, which it keeps in static fields. The back key is handed to
 * the SDK's quit flow.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.torlanex.autoupdate.AutoUpdate;
import cn.torlanex.autoupdate.UpdateUtils;

import com.ed.SDK_qihoo;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.UMShareAPI;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's main activity: sets the Java side up for the game and starts the update check. */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * These are static and set only in onCreate; IAPJni.getOpenId reads share, so it must not run
	 * before this activity is created.
	 */
	public static Share share;
	public static umengStat umeng;
	public static Mta mta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAPJni.init(this);
		SDK_qihoo.init(this);
		AutoUpdate.getInstance().init(this, this, 0, UpdateUtils.versionUrl);
		AutoUpdate.getInstance().checkUpdate();
		share = new Share(UMShareAPI.get(this));
		UMGameAgent.init(this);
		IAPJni.umengEnabled = 1;
		umeng = new umengStat();
		mta = new Mta();
	}

	@Override
	protected void onDestroy() {
		SDK_qihoo.destroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed here; the activity finishes only if the SDK calls QihooResult.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SDK_qihoo.doSdkQuit(this, new IAPJni.QihooResult(0));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
