/*
 * Exercises WebActivity through its Cordova web view using Robolectric shadows. It covers page
 * start with a session user, the back key on a detail page, with history and on the menu, each
 * options menu item, and the QR scan round trip started by the Business plugin. Each test builds a
 * fresh activity through Page, which also calls pointAppAtServers. Static state that outlives an
 * activity is reset after every test, so the tests do not depend on their order: session values,
 * the map plugin's detailPage flag, WebActivity.currentUrl and Global.mQr_fn_name.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.MapControlPlugin;
import com.dornetix.plugin.Page;
import com.dornetix.plugin.SessionCookiePlugin;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.tordabex.Util.DirUtil;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@After
	public void restore() {
		SessionCookiePlugin.removeAll();
		MapControlPlugin.StartupInfo.detailPage = false;
		WebActivity.currentUrl = "";
		Global.mQr_fn_name = "";
	}

	/** The login page opens; page start shows the spinner, clears the downloads and skips to the menu for a session user; finish hides it. */
	@Test
	public void loginPageLoadsSpinnerAndSessionUserGoesToMenu() throws Exception {
		WebActivity web = new Page().activity;
		CordovaWebView view = Page.webView(web);
		// A fresh activity loads the login URL first, which is the web URL followed by /login.do.
		assertEquals(AppTestSupport.WEB_URL + "/login.do", Global.getLoginUrl());
		assertEquals(Global.getLoginUrl(), shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();

		// With no session user set, page start leaves the login page as the last loaded URL.
		client.onPageStarted(view, Global.getLoginUrl(), null);
		assertEquals(Global.getLoginUrl(), shadowOf(view).getLastLoadedUrl());

		// old.pdf in the download folder is the file that page start must delete once a session
		// user exists.
		File old = new File(DirUtil.createDirOnSdCard(Const.DOWNLOAD_DIR), "old.pdf");
		old.createNewFile();
		// With I_USERNM set, page start on the login page shows the wait spinner and loads the
		// menu URL instead of staying on the login page.
		SessionCookiePlugin.set("I_USERNM", "kim");
		client.onPageStarted(view, Global.getLoginUrl(), null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		assertEquals(web.getString(R.string.wait_msg), shadowOf((ProgressDialog) spinner).getMessage().toString());
		assertEquals(Global.getMenuUrl(), shadowOf(view).getLastLoadedUrl());
		// Polled for up to 5000 ms, because the removal does not have to be complete when
		// onPageStarted returns.
		assertTrue(AppTestSupport.waitFor(5000, () -> !old.exists()));

		// Finishing any page load dismisses the same spinner instance that page start showed.
		client.onPageFinished(view, Global.getMenuUrl());
		assertFalse(spinner.isShowing());
	}

	/** Back: a detail page from the map shows the map and goes back; without history or on the menu it asks to close (yes: 1111); a long press opens the settings. */
	@Test
	public void backKeyReturnsToMapAsksToCloseAndLongPressOpensSettings() throws Exception {
		WebActivity web = new Page().activity;
		CordovaWebView view = Page.webView(web);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// With history and detailPage both set, back shows the map through a javascript URL, goes
		// back one step and clears the flag, and onKeyUp reports the key as handled.
		shadowOf(view).setCanGoBack(true);
		MapControlPlugin.StartupInfo.detailPage = true;
		assertTrue(web.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		assertEquals("javascript:MapControl.show();", shadowOf(view).getLastLoadedUrl());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(MapControlPlugin.StartupInfo.detailPage);

		// With no history, back asks before closing; the negative button leaves the activity
		// running.
		shadowOf(view).setCanGoBack(false);
		web.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertFalse(web.isFinishing());

		// Even with history, back on the menu page asks before closing; the positive button sets
		// result code 1111 and finishes.
		shadowOf(view).setCanGoBack(true);
		shadowOf(view).getWebViewClient().onPageStarted(view, Global.getMenuUrl(), null);
		web.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(1111, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());

		// A fresh activity: the first back key-down on its own does nothing visible, and the
		// second in a row opens AppSettingActivity and finishes this one, which the test treats as
		// the long press.
		WebActivity other = new Page().activity;
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		other.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		assertFalse(other.isFinishing());
		other.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		assertEquals(AppSettingActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	/** Options menu: cache delete empties the GIS tile cache, settings opens AppSettingActivity, quit finishes. */
	@Test
	public void optionsMenuDeletesCacheOpensSettingsAndQuits() throws Exception {
		WebActivity web = new Page().activity;
		// The tile sits in a gss subfolder, so the cache delete has to remove nested files too.
		File tile = new File(DirUtil.createDir(Const.TILE_CACHE_DATA_DIR), "gss/tile_1.png");
		tile.getParentFile().mkdirs();
		tile.createNewFile();
		shadowOf(web).clickMenuItem(Const.MENU_DELETE_CACHE);
		assertEquals("모든 캐쉬를 삭제했습니다", ShadowToast.getTextOfLatestToast());
		// Deletion is polled for up to 5000 ms, while the toast is already there when the menu
		// click returns.
		assertTrue(AppTestSupport.waitFor(5000, () -> !tile.exists()));

		shadowOf(web).clickMenuItem(Const.MENU_APP_SETTING);
		assertEquals(AppSettingActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());

		// A second activity is needed because the first one is finishing after the settings item.
		WebActivity other = new Page().activity;
		shadowOf(other).clickMenuItem(Const.MENU_EXIT);
		assertEquals("프로그램 종료", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
	}

	/** Business.qr from the page starts the scanner; its text goes once to the page function named in the call; a cancelled scan calls nothing. */
	@Test
	public void qrScanFromPageCallsPageFunctionOnce() throws Exception {
		Page page = new Page();
		WebActivity web = page.activity;
		// The single argument names the page function, here onQr, that the scan text is handed to.
		page.call("Business", "qr", "[\"onQr\"]");
		ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
		// The scanner is started for a result with the zxing request code and targets
		// CaptureActivity.
		assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		String before = shadowOf(page.view).getLastLoadedUrl();
		// A cancelled scan with null data loads nothing, so the last URL stays what it was before.
		web.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(before, shadowOf(page.view).getLastLoadedUrl());
		// Quotes in the scan text are escaped so that the page gets a single string literal:
		// GM-"7" arrives as onQr("GM-\"7\"").
		Intent scan = new Intent().putExtra("SCAN_RESULT", "GM-\"7\"");
		web.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
		assertEquals("javascript:onQr(\"GM-\\\"7\\\"\");", shadowOf(page.view).getLastLoadedUrl());

		// Once the text has been delivered, a second result with the same text loads nothing, and
		// the last URL stays the menu URL loaded here.
		page.view.loadUrl(Global.getMenuUrl());
		web.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
		assertEquals(Global.getMenuUrl(), shadowOf(page.view).getLastLoadedUrl());
	}
}
