package com.ed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.ed.utils.SdkHttpListener;
import com.ed.utils.SdkHttpTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.FakeServer;
import org.cocos2dx.cpp.IAPUtil;
import org.cocos2dx.lib.ShadowIAPJni;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SDK_qihooTest {
	ActivityController<AppActivity> game;
	AppActivity activity;
	String[] answer = new String[1];

	@Before
	public void start() {
		SDK_qihoo.TOKEN = SDK_qihoo.QIHOO_USER_ID = null;
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activity = game.get();
		ShadowIAPJni.calls.clear();
	}

	@After
	public void stop() {
		Matrix.answers.clear();
	}

	Intent screen() {
		shadowOf(activity.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buyLogsInFirstThenPaysThePricedItem() {
		IAPUtil.getMobilePayCode(14);
		assertEquals(257, screen().getIntExtra("function_code", 0));
		SDK_qihoo.TOKEN = "token";
		SDK_qihoo.QIHOO_USER_ID = "42";
		IAPUtil.getMobilePayCode(14);
		Intent pay = screen();
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		assertEquals("6", pay.getStringExtra("product_id"));
		assertEquals("800", pay.getStringExtra("amount"));
		assertEquals("苹果上限加1", pay.getStringExtra("product_name"));
		Matrix.answers.put(1025, "{\"error_code\":0}");
		IAPUtil.getMobilePayCode(2);
		assertEquals("2", screen().getStringExtra("product_id"));
		IAPUtil.getMobilePayCode(7);
		assertNull(screen());
		assertEquals(Arrays.asList("payResult(6, 0)", "payResult(6, 0)", "payResult(2, 1)"), ShadowIAPJni.calls);
	}

	@Test
	public void expiredTokenFailsThePayAndLogsInAgain() {
		for (int code : new int[] {4009911, 4010201}) {
			SDK_qihoo.TOKEN = "token";
			SDK_qihoo.QIHOO_USER_ID = "42";
			Matrix.answers.put(1025, "{\"error_code\":" + code + "}");
			IAPUtil.getMobilePayCode(1);
			assertEquals(257, screen().getIntExtra("function_code", 0)); // the latest screen
			assertEquals(1025, screen().getIntExtra("function_code", 0));
			assertNull(SDK_qihoo.TOKEN);
		}
		assertEquals(Arrays.asList("payResult(1, 0)", "payResult(1, 0)"), ShadowIAPJni.calls);
	}

	@Test
	public void loginKeepsTheTokenAndQuitFinishesOnExitOnly() {
		Matrix.answers.put(257, "{\"data\":{\"access_token\":\"tok\"}}");
		SDK_qihoo.doSdkLogin(activity);
		assertEquals("tok", SDK_qihoo.TOKEN);
		Matrix.answers.put(2050, "{\"which\":0}");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2050, screen().getIntExtra("function_code", 0));
		assertFalse(activity.isFinishing());
		Matrix.answers.put(2050, "{\"which\":1}");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		game.destroy();
		assertNull(Matrix.activity);
	}

	SdkHttpTask get(String url) {
		SdkHttpTask task = new SdkHttpTask(activity);
		task.doGet(new SdkHttpListener() {
			public void onResponse(String response) {
				answer[0] = "response " + response;
			}

			public void onCancelled() {
				answer[0] = "cancelled";
			}
		}, url);
		return task;
	}

	@Test
	public void userLookupAnswersOnTheMainThread() throws Exception {
		String url = "http://app.gamebackend.example:9448/user/me.json";
		get(url);
		FakeServer.await(() -> answer[0] != null);
		assertEquals("response null", answer[0]);
		try (FakeServer server = new FakeServer(9448)) {
			server.answer("/user/me.json", 200, "{\"id\":\"42\"}");
			answer[0] = null;
			get(url);
			FakeServer.await(() -> answer[0] != null);
			assertEquals("response {\"id\":\"42\"}", answer[0]);
			FakeServer.Answer slow = server.answer("/user/me.json", 200, "{\"id\":\"42\"}");
			slow.sendFirst = 2;
			slow.gate = new CountDownLatch(1);
			answer[0] = null;
			SdkHttpTask task = get(url);
			server.take();
			task.cancel(true);
			slow.gate.countDown();
			FakeServer.await(() -> answer[0] != null);
			assertEquals("cancelled", answer[0]);
		}
	}
}
