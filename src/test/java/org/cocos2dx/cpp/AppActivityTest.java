/*
 * Starts the activity with a local HTTP server on port 80 answering the update check, then checks
 * the request it posted and that the update details reached the native side.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.ShadowIAPJni;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startChecksForAnUpdateAndTellsTheGame() throws Exception {
		ShadowIAPJni.calls.clear();
		try (FakeServer update = new FakeServer(80)) {
			// APPVersion 11 is above the app's version code of 10 (asserted below), so an update
			// is offered.
			update.answer("/updateGame/index.php", 200, "{\"isUpdate\":1,\"isMust\":0,\"APPVersion\":11,"
					+ "\"apkSize\":\"12M\",\"downloadUrl\":\"http://game-update.example/g.apk\",\"updateLog\":\"new levels\"}");
			Robolectric.buildActivity(AppActivity.class).setup();
			String[] check = update.take();
			assertEquals("POST /updateGame/index.php", check[0]);
			JSONObject sent = new JSONObject(check[2]);
			assertEquals(1001, sent.getInt("ChannelID"));
			assertEquals(10, sent.getInt("APPVersion"));
			// The native call arrives through the main looper, so await idles it until a call is
			// recorded.
			FakeServer.await(() -> !ShadowIAPJni.calls.isEmpty());
			// The download link is not among the arguments passed on.
			assertEquals("setUpdateInfo(0, 11, 12M, new levels)", ShadowIAPJni.calls.get(0));
			assertTrue(AppActivity.share != null && AppActivity.umeng != null && AppActivity.mta != null);
		}
	}
}
