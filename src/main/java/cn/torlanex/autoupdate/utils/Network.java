/*
 * Downloads bean.url so it can resume: it sends a Range past bean.loadedSize, appends to or
 * rewrites the .tmp file, and keeps loadedSize and size current. It posts refreshProgress whenever
 * the whole percent changes. Any other status or any exception just ends the call, with no message
 * to the handler.
 */
package cn.torlanex.autoupdate.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.torlanex.autoupdate.AutoUpdateHandler;
import cn.torlanex.autoupdate.BeanDownload;
import cn.torlanex.autoupdate.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	/**
	 * Streams bean.url into RES_LOAD_FOLDER + bean.name + ".tmp", going on from bean.loadedSize
	 * when the server takes the Range; stops early once bean.enable turns false.
	 */
	public static void download2File(Context context, BeanDownload bean, Handler handler) {
		HttpURLConnection conn = null;
		try {
			new File(UpdateUtils.RES_LOAD_FOLDER).mkdirs();
			conn = (HttpURLConnection) new URL(bean.url).openConnection();
			if (bean.loadedSize > 0) {
				conn.setRequestProperty("Range", "bytes=" + bean.loadedSize + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return;
			}
			// A 200 means the server ignored the Range and is sending the whole file, so the count
			// restarts and the append flag below turns false, rewriting the .tmp file.
			if (code == HttpURLConnection.HTTP_OK) {
				bean.loadedSize = 0;
			}
			// For example, resuming at 100000 with a 206 of 100000 bytes gives a size of 200000.
			bean.size = bean.loadedSize + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(UpdateUtils.RES_LOAD_FOLDER + bean.name + ".tmp", bean.loadedSize > 0);
			byte[] buf = new byte[8192];
			long posted = -1;
			// enable is read before each read, so a pause stops after the current chunk and leaves
			// the partial file for a later Range request.
			for (int n; bean.enable && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				bean.loadedSize += n;
				long percent = bean.loadedSize * 100 / bean.size;
				if (percent != posted) {
					posted = percent;
					handler.sendEmptyMessage(AutoUpdateHandler.refreshProgress);
				}
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e("download2File", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
