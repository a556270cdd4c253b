/*
 * Drives AutoUpdate end to end against a FakeServer. Each test resets the singleton and builds
 * AppActivity, whose onCreate runs a first check answered with no update. The test then offers an
 * update and checks what the game hears through ShadowIAPJni.calls, what is written to disk, the
 * Range headers sent and the install intent.
 */
package cn.torlanex.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.FakeServer;
import org.cocos2dx.lib.ShadowIAPJni;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	static final String CHECK = "/updateGame/index.php", APK = "/hqxxy.apk";
	/**
	 * Native calls into the game are recorded here as text, such as setUpdateProgress(50).
	 */
	static final List<String> calls = ShadowIAPJni.calls;
	final File apkFile = new File(UpdateUtils.RES_LOAD_FOLDER + "hqxxy.apk");
	FakeServer server;
	Activity activity;
	byte[] apk = new byte[200_000];
	String md5;

	@Before
	public void start() throws Exception {
		// Clears the private singleton so each test gets a fresh AutoUpdate and bean.
		Field single = AutoUpdate.class.getDeclaredField("_instance");
		single.setAccessible(true);
		single.set(null, null);
		calls.clear();
		apkFile.delete();
		// content whose MD5 begins with 0, which BigInteger.toString(16) would have cut short
		for (int i = 0; md5 == null || !md5.startsWith("0"); i++) {
			apk[0] = (byte) i;
			// %032x keeps leading zeros, giving the full 32 hex digits that the offer sends.
			md5 = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		}
		server = new FakeServer(80);
		server.answer(CHECK, 200, "{\"isUpdate\":0}");
		// onCreate runs the first check; take consumes that request so later takes see only the
		// test's own.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		server.take();
	}

	@After
	public void stop() {
		server.close();
		apkFile.delete();
	}

	/**
	 * Answers the next check with a mandatory update to version 11 and waits until the game has
	 * been told. calls is cleared first, so afterwards it holds only that notice.
	 */
	void offer(String fileMd5) throws Exception {
		server.answer(CHECK, 200, "{\"isUpdate\":1,\"isMust\":1,\"APPVersion\":11,\"apkSize\":\"0.2M\",\"updateLog\":\"fixes\","
				+ "\"downloadUrl\":\"http://game-update.example" + APK + "\",\"fileMd5\":\"" + fileMd5 + "\"}");
		calls.clear();
		AutoUpdate.getInstance().checkUpdate();
		server.take();
		FakeServer.await(() -> calls.contains("setUpdateInfo(1, 11, 0.2M, fixes)"));
	}

	/**
	 * Runs the AutoUpdate call, then drains the main looper so anything posted there has run.
	 */
	void run(Runnable job) {
		job.run();
		shadowOf(activity.getMainLooper()).idle();
	}

	/**
	 * Reads the private bean's state by reflection.
	 */
	int beanState() {
		try {
			Field f = AutoUpdate.class.getDeclaredField("bean");
			f.setAccessible(true);
			return ((BeanDownload) f.get(AutoUpdate.getInstance())).state;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void checkPostsDeviceFactsAndPassesOnAnOfferedUpdateOnly() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460010000000001");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// Both a no-update answer and a non-JSON body are tried; each request must still carry the
		// device's IMEI and IMSI in its JSON body.
		for (String answer : new String[] {"{\"isUpdate\":0,\"isMust\":0,\"APPVersion\":11,\"apkSize\":\"1M\","
				+ "\"downloadUrl\":\"http://x/a.apk\",\"updateLog\":\"\"}", "<html>busy</html>"}) {
			server.answer(CHECK, 200, answer);
			AutoUpdate.getInstance().checkUpdate();
			JSONObject sent = new JSONObject(server.take()[2]);
			assertEquals("860000000000001", sent.getString("IMEI"));
			assertEquals("460010000000001", sent.getString("IMSI"));
		}
		// a manifest without meta-data still lets the check run
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		offer(md5);
		assertEquals(Arrays.asList("setUpdateInfo(1, 11, 0.2M, fixes)"), calls);
	}

	@Test
	public void downloadPausesResumesAndDownloadsAgain() throws Exception {
		offer(md5);
		// The server sends half the file, 100000 bytes, then waits on the gate, so the download
		// stalls at 50%.
		FakeServer.Answer a = server.answer(APK, 200, apk);
		a.sendFirst = apk.length / 2;
		a.gate = new CountDownLatch(1);
		run(AutoUpdate::beginDownLoad);
		// Element 1 of the taken request is its Range header, which is absent on a fresh start.
		assertNull(server.take()[1]);
		FakeServer.await(() -> calls.contains("setUpdateProgress(50)"));
		run(AutoUpdate::beginPauseDownLoad);
		// Opening the gate lets the stalled read go on, so the thread can see the pause and end
		// INTERRUPTED.
		a.gate.countDown();
		FakeServer.await(() -> beanState() == BeanDownload.STATE_INTERRUPTED);
		long kept = new File(apkFile + ".tmp").length();
		// What reached the .tmp file before the pause is kept: at least the first half, but never
		// the whole file.
		assertTrue(kept >= apk.length / 2 && kept < apk.length);

		a.sendFirst = -1;
		run(AutoUpdate::beginResumeDownLoad);
		// Resume asks only for the bytes after the kept length.
		assertEquals("bytes=" + kept + "-", server.take()[1]);
		// a progress read just before the thread ends may come in late, so wait for the one that ends it
		FakeServer.await(() -> calls.contains("downLoadCompleted()") && calls.get(calls.size() - 1).equals("setUpdateProgress(100)"));
		assertEquals(1, calls.stream().filter("downLoadCompleted()"::equals).count());
		// The finished file has the final name and the exact bytes.
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));

		apkFile.delete();
		// After the file is deleted, reDownLoad starts over with no Range.
		run(AutoUpdate::reDownLoad);
		assertNull(server.take()[1]);
		FakeServer.await(() -> apkFile.exists() && beanState() == BeanDownload.STATE_COMPLETED);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));

		server.answer(APK, 500, "down");
		run(AutoUpdate::reDownLoad);
		server.take();
		FakeServer.await(() -> calls.contains("downLoadFailed()"));
		calls.clear();
		// Declaring 10 bytes more than are sent must end the download as failed, not completed.
		server.answer(APK, 200, apk).declared = apk.length + 10;
		run(AutoUpdate::reDownLoad);
		server.take();
		// the thread has begun (LOADING) once the request arrived; its failure is what the game then hears
		FakeServer.await(() -> beanState() == BeanDownload.STATE_DOWNLOAD_FAIL);
		FakeServer.await(() -> calls.contains("downLoadFailed()"));
	}

	@Test
	public void installStartsTheApkOnlyWhenItsMd5Matches() throws Exception {
		offer("0123456789abcdef0123456789abcdef");
		server.answer(APK, 200, apk);
		run(AutoUpdate::beginDownLoad);
		FakeServer.await(() -> calls.contains("downLoadCompleted()"));
		// The MD5 check runs when the download completes; a mismatch shows this toast and starts
		// no installer.
		assertEquals("文件MD5值不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The expected MD5 is compared without regard to case.
		offer(md5.toUpperCase());
		run(AutoUpdate::beginInstall);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A match starts a VIEW intent for the APK file, with the package-archive type and
		// AutoUpdate.CODE as its request code.
		assertEquals(AutoUpdate.CODE, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.parse("file://" + apkFile), started.intent.getData());
		assertEquals("application/vnd.android.package-archive", started.intent.getType());
		apkFile.delete();
		// With the file gone, install shows the failure toast.
		run(AutoUpdate::beginInstall);
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installedPackageIsLogged() throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// The manifest must register AutoUpdateInstalled for PACKAGE_ADDED; calling it directly
		// checks its log line under the tag onReceive.
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(AutoUpdateInstalled.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(activity, added);
		assertEquals("安装了:package:com.example.game包名的程序", ShadowLog.getLogsForTag("onReceive").get(0).msg);
	}
}
