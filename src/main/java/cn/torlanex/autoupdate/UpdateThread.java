/*
 * Runs on whatever thread executes it: POSTs the JSON text given to setParams to AutoUpdate's
 * version URL and ends by sending one Message to a new AutoUpdateHandler. The Message carries
 * HttpRequestComplete with the UTF-8 body, or NetWorkError with the exception text.
 */
package cn.torlanex.autoupdate;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs the update check to the version URL and hands the answer to AutoUpdateHandler. */
public class UpdateThread implements Runnable {
	/**
	 * Must be set before run; a null value makes getBytes throw, which lands in the NetWorkError
	 * branch.
	 */
	private String _params;

	public void setParams(String params) {
		_params = params;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AutoUpdate.getInstance().getVersionUrl()).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(_params.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an exception, so a 500 reaches the handler as
			// NetWorkError with the text "java.lang.Exception: HTTP 500".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			msg.what = AutoUpdateHandler.HttpRequestComplete;
			msg.obj = body.toString("UTF-8");
		} catch (Exception e) {
			msg.what = AutoUpdateHandler.NetWorkError;
			msg.obj = e.toString();
		}
		new AutoUpdateHandler().sendMessage(msg);
	}
}
