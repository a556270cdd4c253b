/*
 * Tests the CD-key screen and ZPActivity's server calls against a FakeServer on 9448. It covers
 * redeeming a key, the tips for refused keys and network failures, the redeem-code status sent to
 * the game, and the feedback post built by HttpThread.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torvidex.RoundTheWorldAnd.qq.R;

import java.util.Arrays;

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
public class ActivityServerTest {
	static final String AWARD = "/act/award.php";
	FakeServer server;
	CdkeyActivity screen;

	@Before
	public void start() throws Exception {
		// AppActivity is built first so that IAPJni.init has run and the bridge has its activity
		// and handler.
		Robolectric.buildActivity(AppActivity.class).setup();
		ShadowIAPJni.calls.clear();
		server = new FakeServer(9448);
		screen = Robolectric.buildActivity(CdkeyActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.close();
	}

	void redeem(String key) {
		((EditText) screen.findViewById(R.id.cdkey_edittext)).setText(key);
		screen.findViewById(R.id.get_btn).performClick();
	}

	void awaitToast(String text) throws Exception {
		FakeServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cdKeyIsRedeemedAndTheAwardsReachTheGame() throws Exception {
		// setAlpha(50) on an opaque ColorDrawable gives 255 * 50 >> 8
		assertEquals(49, screen.findViewById(R.id.AutoScrollLayout).getBackground().getAlpha());
		// An empty key is refused with a toast before any request.
		redeem("");
		assertEquals("请输入激活码！", ShadowToast.getTextOfLatestToast());
		server.answer(AWARD, 200, "{\"status\":\"1\",\"code\":\"101,5|203,2\",\"note\":\"钻石x5\"}");
		redeem("KEY123");
		String[] post = server.take();
		// Each call names its action in the query string and sends a JSON body.
		assertEquals("POST " + AWARD + "?act=getCode", post[0]);
		JSONObject sent = new JSONObject(post[2]);
		assertEquals("KEY123", sent.getString("awardCode"));
		// Besides the key, the body carries the activity type, user type, channel, app version and
		// a MAC field.
		assertEquals("ZhuanPan", sent.getString("ActivityType"));
		assertEquals(2, sent.getInt("userType"));
		assertEquals("1001", sent.getString("channelid"));
		assertEquals(10, sent.getInt("versionCode"));
		assertTrue(sent.has("MAC"));
		awaitToast("您兑换了钻石x5");
		FakeServer.await(screen::isFinishing);
		// Each item of code gains a split id before reaching the game: 101,5 arrives as 10,1,5 and
		// 203,2 as 20,3,2.
		assertEquals(Arrays.asList("sendCDKeyAward(10,1,5|20,3,2)"), ShadowIAPJni.calls);
		// The screen makes no second request after the award.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void refusedKeyAndNetworkFailuresShowTheirTips() throws Exception {
		// A status of 0 marks the key invalid; an HTTP 500 gives the network-failure tip.
		server.answer(AWARD, 200, "{\"status\":\"0\"}");
		redeem("BAD");
		server.take();
		awaitToast("兑换码无效，请重新输入！");
		server.answer(AWARD, 500, "down");
		redeem("KEY123");
		server.take();
		awaitToast("网络连接失败");
		ShadowToast.reset();
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the default network inactive, the tip shows without any request; the sleep gives a
		// stray request time to arrive before the check.
		shadowOf(cm).setDefaultNetworkActive(false);
		redeem("KEY123");
		awaitToast("网络连接失败");
		Thread.sleep(200);
		assertTrue(server.requests.isEmpty());
		shadowOf(cm).setDefaultNetworkActive(true);
		// A closed server makes the connection fail with the same tip, and the screen stays open
		// with nothing sent to the game.
		server.close();
		ShadowToast.reset();
		redeem("KEY123");
		awaitToast("网络连接失败");
		assertFalse(screen.isFinishing());
		assertTrue(ShadowIAPJni.calls.isEmpty());
	}

	@Test
	public void closeFinishesTheScreen() {
		screen.findViewById(R.id.close_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void redeemStatusReachesTheGameAndFeedbackGoesToTheComplaintUrl() throws Exception {
		// ActivityEnabled true reaches the game as setRedeemCodeStatus(1), and false as 0; the
		// await counts calls so each round waits for its own.
		for (boolean enabled : new boolean[] {true, false}) {
			server.answer(AWARD, 200, "{\"ActivityEnabled\":" + enabled + "}");
			new ZPActivity().getDuiHuanStatus();
			String[] post = server.take();
			assertEquals("POST " + AWARD + "?act=status", post[0]);
			assertEquals("DuiHuan", new JSONObject(post[2]).getString("ActivityType"));
			FakeServer.await(() -> ShadowIAPJni.calls.size() == (enabled ? 1 : 2));
		}
		assertEquals(Arrays.asList("setRedeemCodeStatus(1)", "setRedeemCodeStatus(0)"), ShadowIAPJni.calls);

		// HttpThread runs on its own thread; with the feedback key and the Kefu act type, it posts
		// phone, name and content as JSON to the complaint URL.
		HttpThread feedback = new HttpThread();
		feedback.setKey(ZPActivity.Post_feedback);
		feedback.setActType(ZPActivity.Act_Kefu);
		feedback.setPhoneNum("13800000000");
		feedback.setUserName("李");
		feedback.setContent("卡在第12关");
		new Thread(feedback).start();
		String[] post = server.take();
		assertEquals("POST /complain/index.php?act=feedback", post[0]);
		JSONObject sent = new JSONObject(post[2]);
		assertEquals("13800000000", sent.getString("phone"));
		assertEquals("李", sent.getString("name"));
		assertEquals("卡在第12关", sent.getString("content"));
	}
}
