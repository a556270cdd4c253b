/*
 * Exercises SDK_qihoo through IAPUtil and AppActivity. Matrix.answers sets what each 360 screen
 * returns, keyed by function code, and a FakeServer on 443 plays the user API. The tests check the
 * screens started, the token and user id kept in SDK_qihoo's statics, and the payResult calls the
 * game gets.
 */
package com.ed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Arrays;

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

	@Before
	public void start() {
		// Both statics are cleared so each test begins logged out.
		SDK_qihoo.TOKEN = SDK_qihoo.QIHOO_USER_ID = null;
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activity = game.get();
		ShadowIAPJni.calls.clear();
	}

	@After
	public void stop() {
		// Clearing the answers keeps one test's screen results from reaching the next.
		Matrix.answers.clear();
	}

	/**
	 * Drains the main looper, then pops the next started activity, or null if there is none.
	 */
	Intent screen() {
		shadowOf(activity.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The 360 screen answers the login with this token; the user API gets it and answers id 42. */
	void login(FakeServer userApi, String token) throws Exception {
		Matrix.answers.put(257, "{\"data\":{\"access_token\":\"" + token + "\"}}");
		userApi.answer("/user/me.json", 200, "{\"id\":\"42\"}");
	}

	@Test
	public void buyLogsInFirstThenPaysThePricedItem() throws Exception {
		try (FakeServer userApi = new FakeServer(443)) {
			login(userApi, "T-abc");
			// With no user id yet, a buy opens the login screen (257) instead of paying, and the
			// new token is then used to fetch the user id.
			IAPUtil.getMobilePayCode(14);
			assertEquals(257, screen().getIntExtra("function_code", 0));
			assertEquals("GET /user/me.json?access_token=T-abc&fields=id", userApi.take()[0]);
			FakeServer.await(() -> "42".equals(SDK_qihoo.QIHOO_USER_ID));
			// Once the id is known, the same pay code opens the pay screen (1025) with the token,
			// the id, and the item's product id, amount and name.
			IAPUtil.getMobilePayCode(14);
			Intent pay = screen();
			assertEquals(1025, pay.getIntExtra("function_code", 0));
			assertEquals("T-abc", pay.getStringExtra("access_token"));
			assertEquals("42", pay.getStringExtra("qihoo_user_id"));
			assertEquals("6", pay.getStringExtra("product_id"));
			assertEquals("800", pay.getStringExtra("amount"));
			assertEquals("苹果上限加1", pay.getStringExtra("product_name"));
			Matrix.answers.put(1025, "{\"error_code\":0}");
			IAPUtil.getMobilePayCode(2);
			assertEquals("2", screen().getStringExtra("product_id"));
			// Pay code 7 opens no screen and reports nothing.
			IAPUtil.getMobilePayCode(7);
			assertNull(screen());
			// Results are keyed by product id, not pay code: both requests for 14 report 6 with 0,
			// and the answered pay of 2 reports 1.
			assertEquals(Arrays.asList("payResult(6, 0)", "payResult(6, 0)", "payResult(2, 1)"), ShadowIAPJni.calls);
		}
	}

	@Test
	public void expiredTokenFailsThePayAndLogsInAgain() throws Exception {
		try (FakeServer userApi = new FakeServer(443)) {
			login(userApi, "T-abc");
			SDK_qihoo.doSdkLogin(activity);
			userApi.take();
			FakeServer.await(() -> SDK_qihoo.QIHOO_USER_ID != null);
			// Each of these pay errors must fail the buy and open a fresh login, whose new token
			// is then sent to the user API.
			for (int code : new int[] {4009911, 4010201}) {
				login(userApi, "T-" + code);
				Matrix.answers.put(1025, "{\"error_code\":" + code + "}");
				IAPUtil.getMobilePayCode(1);
				assertEquals(257, screen().getIntExtra("function_code", 0)); // the latest screen
				assertEquals(1025, screen().getIntExtra("function_code", 0));
				assertEquals("GET /user/me.json?access_token=T-" + code + "&fields=id", userApi.take()[0]);
				// Waiting for the user-id request to finish keeps it from overlapping the next
				// round.
				FakeServer.await(() -> SDK_qihoo.sSdkHttpTask.getStatus() == AsyncTask.Status.FINISHED);
			}
			assertEquals(Arrays.asList("payResult(1, 0)", "payResult(1, 0)"), ShadowIAPJni.calls);
		}
	}

	@Test
	public void loginKeepsTheTokenAndQuitFinishesOnExitOnly() throws Exception {
		Matrix.answers.put(257, "{\"data\":{\"access_token\":\"tok\"}}");
		SDK_qihoo.doSdkLogin(activity);
		// The token is kept as soon as the login screen answers, before any user-id request.
		assertEquals("tok", SDK_qihoo.TOKEN);
		FakeServer.await(() -> SDK_qihoo.sSdkHttpTask.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(SDK_qihoo.QIHOO_USER_ID); // no user API answered: the next buy logs in again
		// The quit screen (2050) finishes the activity only for which 1; 0 leaves it running.
		Matrix.answers.put(2050, "{\"which\":0}");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2050, screen().getIntExtra("function_code", 0));
		assertFalse(activity.isFinishing());
		Matrix.answers.put(2050, "{\"which\":1}");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		game.destroy();
		// Destroying the activity clears the activity that Matrix holds.
		assertNull(Matrix.activity);
	}
}
