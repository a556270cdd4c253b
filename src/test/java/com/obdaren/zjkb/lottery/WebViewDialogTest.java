package com.obdaren.zjkb.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvidex.RoundTheWorldAnd.qq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.FakeServer;
import org.cocos2dx.lib.ShadowIAPJni;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {
	static final String PAGE = "http://api.lottery.example:9448/hqxxyAct/index.html";
	Activity activity;
	FakeServer server;
	WebViewDialog dialog;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowIAPJni.calls.clear();
		server = new FakeServer(9448);
	}

	@After
	public void stop() {
		server.close();
	}

	WebViewDialog open() {
		dialog = new WebViewDialog(activity, PAGE);
		dialog.show();
		return dialog;
	}

	/**
	 * Collects a view and all its descendants, depth first, with each parent before its children.
	 */
	static List<View> views(View v, List<View> all) {
		all.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), all);
		return all;
	}

	<T> T find(Class<T> type) {
		// Returns the first match in that order, so when there are several views of one type, the
		// outermost, earliest one wins.
		for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) if (type.isInstance(v)) return type.cast(v);
		throw new AssertionError("no " + type);
	}

	int image(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Hands the URL to the dialog's WebViewClient as if the page had followed it. It then returns
	 * the latest alert dialog, which is an older one if the link opened none.
	 */
	AlertDialog link(String url) {
		shadowOf(dialog.mWebView).getWebViewClient().shouldOverrideUrlLoading(dialog.mWebView, url);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * All three exchange endpoints get the same answer, since the link type picks which one is
	 * called. The click's work is drained from the main looper before the request is taken.
	 */
	String[] confirm(AlertDialog confirm, String answer) throws Exception {
		server.answer("/hqxxyAct/eggs/isExchange.php", 200, answer);
		server.answer("/hqxxyAct/Exchange/isExchange.php", 200, answer);
		server.answer("/hqxxyAct/award/isExchange.php", 200, answer);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		return server.take();
	}

	void awaitToast(String text) throws Exception {
		FakeServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting means a later wait for the same text needs a new toast.
		ShadowToast.reset();
	}

	String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pageShowsWithItsBarAndGoesBackOrCloses() {
		open();
		assertEquals(PAGE, shadowOf(dialog.mWebView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, find(ProgressBar.class).getVisibility());
		ImageButton exit = find(ImageButton.class);
		// The banner is the background two levels above the exit button.
		assertEquals(R.drawable.lcwx_banner, shadowOf(((View) exit.getParent().getParent()).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lcwx_exit, image(exit));
		long t = SystemClock.uptimeMillis();
		// Pressing swaps the exit image to its pressed form, and releasing swaps it back.
		exit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.lcwx_exit_on, image(exit));
		exit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.lcwx_exit, image(exit));
		exit.performClick();
		assertFalse(dialog.isShowing());

		open();
		link("http://api.lottery.example:9448/hqxxyAct/rules.html");
		assertEquals("http://api.lottery.example:9448/hqxxyAct/rules.html", shadowOf(dialog.mWebView).getLastLoadedUrl());
		shadowOf(dialog.mWebView).setCanGoBack(true);
		// Back steps back in the page history when it can, and closes the dialog only when it
		// can't.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(dialog.mWebView).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		shadowOf(dialog.mWebView).setCanGoBack(false);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(dialog.isShowing());

		open();
		// A load error after opening shows the failure text framed by asterisks.
		shadowOf(dialog.mWebView).getWebViewClient().onReceivedError(dialog.mWebView, -2, "offline", PAGE);
		assertEquals("***连接失败,请检查网络或返回重试***", find(TextView.class).getText().toString());
	}

	@Test
	public void offlineShowsTheFailureTextWithTheBar() {
		// With no active network, the dialog shows the failure text at once, still with the bar
		// and its exit button.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		assertEquals("连接失败,请检查网络或返回重试", find(TextView.class).getText().toString());
		find(ImageButton.class);
	}

	@Test
	public void eggExchangeGivesThePrizeTheServerGrants() throws Exception {
		open();
		AlertDialog confirm = link("exchange://1");
		assertEquals("确认兑换奖品？", shadowOf(confirm).getMessage().toString());
		String[] post = confirm(confirm, "3");
		assertEquals("POST /hqxxyAct/eggs/isExchange.php", post[0]);
		// Link 1 posts to the egg endpoint with aid=1, ProID=19 and ChannelID=1001.
		assertTrue(post[2], post[2].contains("aid=1") && post[2].contains("ProID=19") && post[2].contains("ChannelID=1001"));
		awaitToast("兑换成功");
		// Answer 3 grants two items, which reach the game as type 10 ×200 and type 20 ×10, and the
		// dialog closes.
		assertEquals("您成功兑换了砖石x200 苹果*10", lastMessage());
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("sendDuihuanPackage(10, 200)", "sendDuihuanPackage(20, 10)"), ShadowIAPJni.calls);
		// Answer 0 means there is nothing to grant, and a non-number means retry later; neither
		// adds a game call.
		confirm(link("exchange://1"), "0");
		awaitToast("兑换失败,暂无奖品可以兑换");
		confirm(link("exchange://1"), "busy");
		awaitToast("兑换失败,请稍后重试");
		assertEquals(2, ShadowIAPJni.calls.size());
	}

	@Test
	public void codeExchangeGivesEachPairOfTheAnswer() throws Exception {
		open();
		AlertDialog ask = link("exchange://2");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// An empty code is refused locally with a toast and no request.
		assertEquals("兑奖码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
		ask = link("exchange://2");
		((EditText) shadowOf(ask).getView()).setText("GIFT-1");
		// The answer's type is split on | into type,count pairs, and each pair becomes one
		// sendDuihuanPackage call; note is shown as the message.
		String[] post = confirm(ask, "{\"status\":1,\"type\":\"10,200|20,10\",\"note\":\"新年礼包\"}");
		assertEquals("POST /hqxxyAct/Exchange/isExchange.php", post[0]);
		assertTrue(post[2], post[2].contains("awardCode=GIFT-1"));
		awaitToast("兑换成功");
		assertEquals("新年礼包", lastMessage());
		assertEquals(Arrays.asList("sendDuihuanPackage(10, 200)", "sendDuihuanPackage(20, 10)"), ShadowIAPJni.calls);
		// Status -1, status 0 and a non-JSON answer each show their own toast, close the dialog
		// and grant nothing.
		for (String[] refused : new String[][] {{"{\"status\":-1}", "抱歉，无效兑换码"}, {"{\"status\":0}", "该兑换码已使用"},
				{"busy", "兑换失败,请稍后重试"}}) {
			ask = link("exchange://2");
			((EditText) shadowOf(ask).getView()).setText("GIFT-1");
			confirm(ask, refused[0]);
			awaitToast(refused[1]);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(2, ShadowIAPJni.calls.size());
	}

	@Test
	public void wheelExchangeGivesWhatItsAnswerCodeLists() throws Exception {
		open();
		// Link 4 posts to the wheel endpoint; answer 7 grants type 20 ×2.
		assertEquals("POST /hqxxyAct/award/isExchange.php", confirm(link("exchange://4"), "7")[0]);
		awaitToast("兑换成功");
		assertEquals("您成功兑换了苹果*2", lastMessage());
		// Answer 9 shows its message but sends nothing to the game.
		confirm(link("exchange://4"), "9");
		awaitToast("兑换成功");
		assertEquals("您成功兑换了必杀×3", lastMessage());
		assertEquals(Arrays.asList("sendDuihuanPackage(20, 2)"), ShadowIAPJni.calls);
	}
}
