/*
 * Serves set answers by request path from a local HTTP server, or HTTPS when built on port 443,
 * and queues every request for take. Both maps are concurrent, so answers can be set while the
 * server runs. An answer can hold back part of its body until a latch opens, so that a client can
 * be observed mid-download and then resume with a Range header.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

/** The game's servers for the tests (HTTPS on port 443): answers by path, as set; keeps each request. */
public class FakeServer implements AutoCloseable {
	public static class Answer {
		public int status = 200;
		public byte[] body;
		public int sendFirst = -1; // bytes sent before waiting for gate, then the rest
		public long declared = -1; // a Content-Length other than the body's
		public CountDownLatch gate;
	}

	public final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>(); // method+uri, Range, body
	final Map<String, Answer> answers = new ConcurrentHashMap<>();
	private final HttpServer server;

	public FakeServer(int port) throws Exception {
		InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
		if (port == 443) {
			HttpsServer https = HttpsServer.create(at, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server = https;
		} else {
			server = HttpServer.create(at, 0);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public Answer answer(String path, int status, Object body) throws Exception {
		Answer a = new Answer();
		a.status = status;
		// A byte array is sent as is; anything else goes through String.valueOf, so null becomes
		// the text null. A later call for the same path replaces the answer.
		a.body = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
		answers.put(path, a);
		return a;
	}

	public String[] take() throws Exception {
		String[] r = requests.poll(10, TimeUnit.SECONDS);
		if (r == null) throw new AssertionError("no request arrived");
		return r;
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Answer a = answers.get(ex.getRequestURI().getPath());
		// The request is recorded before the lookup, so requests to unknown paths also reach take
		// and get a 404 with no body.
		requests.add(new String[] {ex.getRequestMethod() + " " + ex.getRequestURI(), range,
				new String(ex.getRequestBody().readAllBytes(), "UTF-8")});
		if (a == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		// All non-digits are stripped, so "bytes=100-" gives 100, and a 200 answer then becomes a
		// 206 sending the body from byte 100.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		int status = a.status == 200 && from > 0 ? 206 : a.status;
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// Without a declared length, the length is what remains after the offset; a length of 0
		// makes HttpServer send the body chunked.
		ex.sendResponseHeaders(status, a.declared > 0 ? a.declared : a.body.length - from);
		OutputStream out = ex.getResponseBody();
		try {
			// Sends sendFirst bytes, flushes so the client sees them, and waits up to 10 s on gate
			// before sending the rest.
			if (a.sendFirst >= 0) {
				out.write(a.body, from, a.sendFirst);
				out.flush();
				a.gate.await(10, TimeUnit.SECONDS);
				from += a.sendFirst;
			}
			out.write(a.body, from, a.body.length - from);
		} catch (Exception e) {
			// the client went away
		}
		ex.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, 10 s at most. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of idle plus a 10 ms sleep, about 10 s; the condition is checked after
		// each idle, so callbacks posted to the main thread have already run.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
