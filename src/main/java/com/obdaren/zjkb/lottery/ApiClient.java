/*
 * Builds an application/x-www-form-urlencoded body from a map and POSTs it on the calling thread,
 * so on Android callers must be off the main thread.
 */
package com.obdaren.zjkb.lottery;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ApiClient {

	/** Form-POSTs the params (UTF-8) with the given extra headers, if any, and returns the body. */
	public static String http_post(String url, Map<String, Object> params, Map<String, String> headers) throws Exception {
		// Pairs follow the map's iteration order, so {a=1, b="x y"} gives "a=1&b=x+y". A null
		// value is sent as the text null, and params itself must not be null.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// This is set before the extra headers, so a Content-Type among them replaces it.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Error statuses make getInputStream throw, and the exception goes to the caller.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
