/*
 * Starts AppActivity before each test and clears the recorded native calls and both lists of
 * analytics events, so start-up events don't count. Each test then drives AppActivity.share, umeng
 * or mta and checks what was recorded. After each test the static sign-in and share answers go
 * back to null, the cancel case.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.ShadowIAPJni;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndStatsTest {

	@Before
	public void start() {
		Robolectric.buildActivity(AppActivity.class).setup();
		ShadowIAPJni.calls.clear();
		MobclickAgent.events.clear();
		StatService.events.clear();
	}

	@After
	public void stop() {
		UMShareAPI.authAnswer = UMShareAPI.infoAnswer = ShareAction.answer = null;
	}

	/**
	 * Keys and values alternate; an odd count throws on the last key.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void loginBringsTheProfileToTheGameAndShareCarriesTheOpenId() {
		UMShareAPI.authAnswer = map("access_token", "t", "openid", "OPEN1");
		UMShareAPI.infoAnswer = map("screen_name", "Li", "profile_image_url", "http://img.example/1.png");
		// Code 3 signs in with QQ; below, 1 gives SINA and 2 gives WEIXIN.
		AppActivity.share.authLogin(3);
		assertEquals(SHARE_MEDIA.QQ, UMShareAPI.asked);
		// The openid from the authorization is kept and used later in the share link.
		assertEquals("OPEN1", IAPJni.getOpenId());
		ShareAction.answer = Boolean.TRUE;
		AppActivity.share.shareInfo("环游世界");
		ShareAction shared = ShareAction.opened;
		// ShareAction answers for the first platform shown, QQ here, which is why the toasts below
		// name QQ.
		assertEquals(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA), Arrays.asList(shared.displayList));
		assertEquals("环游世界", shared.text);
		assertNotNull(shared.media.bitmap);
		// The link carries the channel id 1001 and the openid from the sign-in.
		assertEquals("http://share.example?cid=1001&openId=OPEN1", shared.targetUrl);
		assertEquals(Arrays.asList("loginSuccess(OPEN1, Li, http://img.example/1.png)", "shareSuccess()"), ShadowIAPJni.calls);
	}

	@Test
	public void failedOrCancelledLoginAndShareOnlyTellTheUser() {
		UMShareAPI.authAnswer = new RuntimeException("denied");
		AppActivity.share.authLogin(1);
		assertEquals(SHARE_MEDIA.SINA, UMShareAPI.asked);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		UMShareAPI.authAnswer = null;
		AppActivity.share.authLogin(2);
		assertEquals(SHARE_MEDIA.WEIXIN, UMShareAPI.asked);
		assertEquals("授权被取消", ShadowToast.getTextOfLatestToast());
		// Deleting the sign-in uses the same answer, still null, so it also cancels.
		AppActivity.share.delAuthLogin(3);
		assertEquals("delete Authorize cancel", ShadowToast.getTextOfLatestToast());
		AppActivity.share.shareInfo("t");
		assertEquals("QQ 分享取消了", ShadowToast.getTextOfLatestToast());
		ShareAction.answer = new RuntimeException("no app");
		AppActivity.share.shareInfo("t");
		assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
		// No failure or cancel reaches the native side.
		assertTrue(ShadowIAPJni.calls.isEmpty());
	}

	@Test
	public void umengGetsLevelAndShopEvents() {
		// Each report is comma-separated: a first field of 1, 2, 3 or 7 starts, fails or finishes
		// a level or shows a shop, and the second field is the level or shop id; "1,13" and
		// "x,1,2,3" add no event.
		for (String data : new String[] {"1,12,0,0", "2,12,0,0", "3,12,0,0", "7,14,0,0", "1,13", "x,1,2,3"}) {
			AppActivity.umeng.reportData(data);
		}
		// At 0 the report is dropped; the field is static, so it is set back to 1.
		IAPJni.umengEnabled = 0;
		AppActivity.umeng.reportData("1,14,0,0");
		IAPJni.umengEnabled = 1;
		assertEquals(Arrays.asList("startLevel 12", "failLevel 12", "finishLevel 12", "showshop {quantity=1, type=上限+1}"),
				MobclickAgent.events);
	}

	@Test
	public void mtaGetsEachLogWithItsProperties() throws Exception {
		String mid = AppActivity.mta.getMid();
		assertFalse(mid.isEmpty());
		// propsInfo entries become props_ plus their id, and targetInfo entries become target_
		// numbered from 1, so key a gives target_1; deviceId is the MTA mid and version is the
		// app's version name.
		AppActivity.mta.reportData("{\"data\":{\"api\":\"passLog\",\"userId\":\"u1\",\"mapId\":\"3\",\"stepNum\":\"20\",\"score\":\"900\","
				+ "\"starsNum\":\"2\",\"startTime\":\"1\",\"endTime\":\"2\",\"propsInfo\":{\"7\":\"1\"},\"targetInfo\":{\"a\":\"5\"}}}");
		String pass = StatService.events.get(0);
		for (String p : new String[] {"passEvent {", "userId=u1", "deviceId=" + mid, "version=1.0", "mapId=3", "props_7=1", "target_1=5"}) {
			assertTrue(pass, pass.contains(p));
		}
		// Each row holds the api, the event it should give, and then its fields, each sent as its
		// name plus -v; only the last field is checked in the event.
		String[][] logs = {{"goldIncomeLog", "goldIncomeEvent", "addCnt", "nowCnt", "addTime"},
				{"goldCostLog", "goldCostEvent", "subCnt", "nowCnt", "costTime"},
				{"buyGoodsLog", "buyGoodsEvent", "goodsId", "buyNum", "payPrice", "buyTime"},
				{"openSceneLog", "sceneOpenEvent", "sceneId", "openTime"}};
		for (String[] log : logs) {
			JSONObject data = new JSONObject().put("api", log[0]).put("userId", "u1");
			for (int i = 2; i < log.length; i++) data.put(log[i], log[i] + "-v");
			AppActivity.mta.reportData(new JSONObject().put("data", data).toString());
			String event = StatService.events.get(StatService.events.size() - 1);
			assertTrue(event, event.startsWith(log[1] + " {") && event.contains(log[log.length - 1] + "=" + log[log.length - 1] + "-v"));
		}
		// One pass event plus four logs, so each report gives exactly one event.
		assertEquals(5, StatService.events.size());
	}
}
