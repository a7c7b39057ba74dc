/*
 * Checks that HttpManager's cancelAll ends a running download as failed. A local HTTP server on a
 * free port counts asked down when the request arrives, then holds the response until answer is
 * counted down, so cancelAll is sure to run mid-download. A main-looper handler collects the what
 * of each message it gets for the test to compare.
 */
package com.tordabex.HttpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dornetix.Activity.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	/** Fault: cancelAll while a tile download runs; the download is reported failed, not completed. */
	@Test
	public void cancelAllFailsARunningDownload() throws Exception {
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.countDown();
			try {
				// The wait is bounded, so the server thread is let go after five seconds even if
				// answer is never counted down.
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write(new byte[] { 1, 2 });
			exchange.close();
		});
		server.start();
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				states.add(msg.what);
			}
		};
		try {
			HttpManager.getInstance().startDownload(new HttpTask("http://127.0.0.1:" + server.getAddress().getPort() + "/", handler));
			assertTrue(asked.await(5, TimeUnit.SECONDS));
			// Runs only after asked has been counted down, so the request is already at the server
			// and its response is still held back.
			HttpManager.getInstance().cancelAll();
			// The server is released only after the cancel, so the cancel always comes before any
			// response bytes.
			answer.countDown();
			// Waits until two states have arrived, then checks both values and their order:
			// started, then failed.
			assertTrue(AppTestSupport.waitFor(5000, () -> states.size() == 2));
			assertEquals(Arrays.asList(HttpTask.STATE_STARTED, HttpTask.STATE_FAILED), states);
		} finally {
			server.stop(0);
		}
	}
}
