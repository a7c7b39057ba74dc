/*
 * Calls the Business plugin through Page the way a page script would. It checks the intents the
 * plugin starts and the answers it sends back through the Cordova callback, with status 1 for OK
 * and 9 for an error. Screens started for a result are answered with receiveResult, and downloads
 * run against a local HttpServer started by the test that needs it. The AUTH_ID preference is
 * captured when the test instance is created, and after each test it is written back and the
 * server is stopped.
 */
package com.dornetix.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.dornetix.Activity.AgreementActivity;
import com.dornetix.Activity.AppTestSupport;
import com.dornetix.Activity.Const;
import com.dornetix.Activity.GuideActivity;
import com.dornetix.sign.SignActivity;
import com.sun.net.httpserver.HttpServer;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.MapApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BusinessPluginTest {
	/**
	 * A PDF header followed by UTF-8 non-ASCII text, so the byte comparison catches any charset
	 * change or truncation on the download path.
	 */
	static final byte[] PLAN = "%PDF-1.4 공사 도면".getBytes(StandardCharsets.UTF_8);
	private HttpServer files;
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MapApplication.getAppContext());
	/**
	 * Read at construction, before any test changes the preference, so that restore can put it
	 * back.
	 */
	private final String authId = prefs.getString("AUTH_ID", null);

	@After
	public void restore() {
		// Only serveFiles sets files, so a test that never starts a server skips the stop.
		if (files != null) files.stop(0);
		prefs.edit().putString("AUTH_ID", authId).commit();
	}

	/** A file server on 127.0.0.1: /files/plan.pdf, anything else 404. */
	private String serveFiles() throws Exception {
		// Port 0 lets the system pick a free port, and the returned URL reads that port back from
		// getAddress.
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/files/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/files/plan.pdf");
			// A length of -1 sends the 404 with no body, while the 200 declares exactly PLAN's
			// length before writing it.
			ex.sendResponseHeaders(found ? 200 : 404, found ? PLAN.length : -1);
			if (found) ex.getResponseBody().write(PLAN);
			ex.close();
		});
		files.start();
		return "http://127.0.0.1:" + files.getAddress().getPort() + "/files/";
	}

	/**
	 * Takes the next activity started for a result and checks that it targets the given class and
	 * that the page has no answer yet, since these calls only answer once the screen returns.
	 */
	private static Intent started(Page page, Class<?> activity) {
		IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(activity.getName(), next.intent.getComponent().getClassName());
		assertFalse(page.answered());
		return next.intent;
	}

	/** sign, agreement and guide open their screens and answer with its result (cancel: an error). */
	@Test
	public void screensAnswerTheirResult() throws Exception {
		Page page = new Page();
		page.call("Business", "sign", "[300, 200]");
		Intent sign = started(page, SignActivity.class);
		// The width and height from the argument array arrive as int extras.
		assertEquals(300, sign.getIntExtra("width", 0));
		assertEquals(200, sign.getIntExtra("height", 0));
		shadowOf(page.activity).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("result", "iVBORw0KGgo="));
		assertEquals("iVBORw0KGgo=", page.answer(1));

		page.call("Business", "agreement", "[{\"data\":\"<ET_PILIST/>\"}]");
		Intent agreement = started(page, AgreementActivity.class);
		// The object reaches the screen re-serialised by org.json, which writes "/" as "\/".
		assertEquals("{\"data\":\"<ET_PILIST\\/>\"}", agreement.getStringExtra("param"));
		shadowOf(page.activity).receiveResult(agreement, Activity.RESULT_CANCELED, null);
		// A cancelled screen answers status 9 with the cancel message.
		assertEquals("작업이 취소되었습니다", page.answer(9));

		// guide receives a JSON string rather than an object and passes it on unchanged.
		page.call("Business", "guide", "[\"{\\\"client\\\":\\\"홍길동\\\"}\"]");
		Intent guide = started(page, GuideActivity.class);
		assertEquals("{\"client\":\"홍길동\"}", guide.getStringExtra("param"));
		shadowOf(page.activity).receiveResult(guide, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/guide.jpg"));
		assertEquals("/sdcard/guide.jpg", page.answer(1));
	}

	/** download and download2 fetch over HTTP into the download folder; a missing file or a name leaving the folder answers an error. */
	@Test
	public void downloadsFetchIntoDownloadFolder() throws Exception {
		String base = serveFiles();
		Page page = new Page();
		String dir = DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR);
		page.call("Business", "download", "[\"" + base + "plan.pdf\"]");
		// The answer arrives after call returns, so answered is polled for up to 5000 ms.
		assertTrue(AppTestSupport.waitFor(5000, page::answered));
		assertEquals(dir + "/plan.pdf", page.answer(1));
		assertArrayEquals(PLAN, Files.readAllBytes(new File(dir, "plan.pdf").toPath()));

		// download2 takes a second argument as the local file name, here a non-ASCII one.
		page.call("Business", "download2", "[\"" + base + "plan.pdf\", \"공사도면.pdf\"]");
		assertTrue(AppTestSupport.waitFor(5000, page::answered));
		assertEquals(dir + "/공사도면.pdf", page.answer(1));
		assertArrayEquals(PLAN, Files.readAllBytes(new File(dir, "공사도면.pdf").toPath()));

		page.call("Business", "download", "[\"" + base + "gone.pdf\"]");
		assertTrue(AppTestSupport.waitFor(5000, page::answered));
		// A 404 answers an error whose message is the requested URL.
		assertEquals(base + "gone.pdf", page.answer(9));
		// A name containing ".." is refused at once with an error, and no file is created outside
		// the folder.
		assertEquals("../x 잘못된 파일명", page.error("Business", "download2", "[\"" + base + "plan.pdf\", \"../x\"]"));
		assertFalse(new File(dir, "../x").exists());
	}

	/** open views an existing file (a missing one: an error), attach answers the picked file, view its Base64, authID the stored id or "-1". */
	@Test
	public void filesAndAuthId() throws Exception {
		Page page = new Page();
		File doc = new File(DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR), "memo.txt");
		Files.write(doc.toPath(), PLAN);
		// open on an existing file starts ACTION_VIEW with a MIME type chosen from the extension,
		// so .txt gives text/plain.
		page.ok("Business", "open", "[\"" + doc + "\"]");
		Intent view = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().toString().endsWith("/memo.txt"));
		// A missing path answers an error made of the path followed by a message.
		assertEquals(doc + "missing파일없음", page.error("Business", "open", "[\"" + doc + "missing\"]"));

		page.call("Business", "attach", "[]");
		IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked file's URI comes back through the activity result, and the answer is JSON
		// holding the file name and the file's bytes as Base64.
		shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		JSONObject picked = new JSONObject((String) page.answer(1));
		assertEquals("memo.txt", picked.getString("fileName"));
		assertArrayEquals(PLAN, Base64.decode(picked.getString("contents"), Base64.DEFAULT));

		page.call("Business", "view", "[\"" + doc + "\"]");
		// view answers after a delay with the file's bytes in Base64, so answered is polled.
		assertTrue(AppTestSupport.waitFor(5000, page::answered));
		assertArrayEquals(PLAN, Base64.decode((String) page.answer(1), Base64.DEFAULT));

		// With no AUTH_ID stored, authID answers "-1"; otherwise it answers the stored value.
		prefs.edit().remove("AUTH_ID").commit();
		assertEquals("-1", page.ok("Business", "authID", "[]"));
		prefs.edit().putString("AUTH_ID", "KNE-0042").commit();
		assertEquals("KNE-0042", page.ok("Business", "authID", "[]"));
	}
}
