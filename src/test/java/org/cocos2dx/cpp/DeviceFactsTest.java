/*
 * Builds a fresh AppActivity before each test, sets values on the shadows of its TelephonyManager
 * and ConnectivityManager, and checks what the static IAPUtil getters return: app facts from the
 * package, device ids, the provider id taken from the SIM, names looked up by id, and network
 * state. A last test checks the size and modality of MyProgressDialog.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvidex.RoundTheWorldAnd.qq.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
	Activity activity;
	TelephonyManager tm;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void gameGetsTheFactsOfTheDeviceAndTheApp() throws Exception {
		// The SIM must be ready for the subscriber id to be read; with an absent SIM the IMSI is
		// empty and the provider id falls to 1.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460030000000001");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("环球消消游", IAPUtil.getGameName());
		assertEquals("1.0", IAPUtil.getVersionName());
		assertEquals(10, IAPUtil.getVersionCode());
		// 1001 comes from the app's meta-data under this key; once that meta-data is nulled below,
		// the same call gives 0.
		assertEquals(1001, IAPUtil.getChannelID("channelId"));
		assertEquals("860000000000001", IAPUtil.getIMEI());
		assertEquals("460030000000001", IAPUtil.getIMSI());
		assertEquals(7, IAPUtil.getProvidersID());
		JSONObject info = new JSONObject(IAPUtil.getDeviceInfo(activity));
		assertEquals("860000000000001", info.getString("device_id"));
		assertNotNull(IAPUtil.getLocalMacAddress());
		assertEquals(IAPUtil.getLocalMacAddress(), info.getString("mac"));
		assertTrue(IAPUtil.isNetworkAvailable());
		assertEquals("上限+1", IAPUtil.getShopName(14));
		assertEquals("五彩炸弹", IAPUtil.getPropsName(2));
		assertEquals("今天的挖掘次数已达上限", IAPUtil.getTips("-302"));
		// Unknown shop id 7, prop id 10 and tip code -1 each give an empty string, so one
		// concatenation checks all three.
		assertEquals("", IAPUtil.getShopName(7) + IAPUtil.getPropsName(10) + IAPUtil.getTips("-1"));
		// The change is made on the package manager's stored package info, so later lookups see
		// null meta-data.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		assertEquals(0, IAPUtil.getChannelID("channelId"));
	}

	@Test
	public void providerComesFromTheSimAndNetworkFromTheConnections() {
		// Each pair is an IMSI and the provider id expected for it.
		String[][] sims = {{"460010000000001", "6"}, {"460000000000001", "5"}, {"310260000000001", "1"}};
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		for (String[] sim : sims) {
			shadowOf(tm).setSubscriberId(sim[0]);
			assertEquals(Integer.parseInt(sim[1]), IAPUtil.getProvidersID());
		}
		// A null IMSI gives 1, the same as an absent SIM below.
		shadowOf(tm).setSubscriberId(null);
		assertEquals(1, IAPUtil.getProvidersID());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("", IAPUtil.getIMSI());
		assertEquals(1, IAPUtil.getProvidersID());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertFalse(IAPUtil.isNetworkAvailable());
	}

	@Test
	public void waitingDialogIsAModalSquareWithSpinnerAndText() {
		MyProgressDialog dialog = new MyProgressDialog(activity);
		dialog.show();
		// The window is a square whose side is the shorter screen side: on a 480 by 800 screen,
		// width and height are both 480.
		DisplayMetrics screen = MyProgressDialog.getScreenMetrics(activity);
		int side = Math.min(screen.widthPixels, screen.heightPixels);
		assertEquals(side, dialog.getWindow().getAttributes().width);
		assertEquals(side, dialog.getWindow().getAttributes().height);
		// Neither back nor a touch outside closes it, so after onBackPressed it still shows.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// The square is the content's first child; inside it, a LinearLayout holds the spinner and
		// then the text.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		View square = content.getChildAt(0);
		assertEquals(R.drawable.dialog_cm, shadowOf(square.getBackground()).getCreatedFromResId());
		LinearLayout middle = (LinearLayout) ((ViewGroup) square).getChildAt(0);
		assertTrue(middle.getChildAt(0) instanceof ProgressBar);
		assertEquals("处理中，请稍等", ((TextView) middle.getChildAt(1)).getText().toString());
	}
}
