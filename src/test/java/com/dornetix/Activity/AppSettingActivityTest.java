/*
 * Drives the settings screen and the web screen's mode switch through Robolectric, checking what
 * each writes to the default shared preferences and to Global. Both tests begin from a Page's
 * WebActivity and end by starting DeviceCheckActivity with changed server values. The @After step
 * therefore undoes the mode key and re-points every server key at AppTestSupport's servers, so
 * each test starts from the same preferences.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Server settings (AppSettingActivity) and the REAL/TEST switch (WebActivity menu 8): both rewrite the server preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

	@After
	public void restore() throws Exception {
		// The app-type value stored by menu 8 would otherwise carry into later tests.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(Const.SP_KEY_APP_TYPE).commit();
		// Runs after the removal, so the Global.refresh inside it reads the cleaned preferences;
		// it also rewrites the app key the first test changes.
		AppTestSupport.pointAppAtServers();
	}

	/** The web screen's settings menu shows the current servers; an empty field is named; save restarts at the launcher, cancel goes back to the web screen. */
	@Test
	public void settingsShowCheckAndSaveServers() throws Exception {
		WebActivity web = new Page().activity;
		// The started intent is captured rather than run, so the same intent can open a second
		// settings screen for the cancel path.
		shadowOf(web).clickMenuItem(6);
		Intent open = shadowOf(web).getNextStartedActivity();
		AppSettingActivity setting = (AppSettingActivity) AppTestSupport.launch(open).get();
		// The three arrays run in parallel: index i gives a field, the value it must show on open
		// and the alert expected when only it is empty.
		int[] ids = {R.id.webServerURL, R.id.gssServerURL, R.id.authServerURL, R.id.appKey};
		String[] shown = {AppTestSupport.WEB_URL, AppTestSupport.gis.url(), AppTestSupport.portal.url(), "KNEMOBILE"};
		String[] alerts = {"웹서버 URL을 입력하세요", "GSS서버 URL을 입력하세요", "인증서버 URL을 입력하세요", "인증키를 입력하세요."};
		for (int i = 0; i < ids.length; i++) {
			EditText field = setting.findViewById(ids[i]);
			assertEquals(shown[i], field.getText().toString());
			// Only this field is emptied and it is refilled afterwards, so each failed save names
			// exactly it; at i=2, for example, the auth server alert is expected.
			field.setText("");
			setting.findViewById(R.id.btnSettingExecute).performClick();
			assertEquals(alerts[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			field.setText(shown[i]);
		}

		((EditText) setting.findViewById(R.id.appKey)).setText("KNEMOBILE2");
		// With all four fields filled, save stores the new key in both preferences and Global,
		// starts the launcher and finishes.
		setting.findViewById(R.id.btnSettingExecute).performClick();
		assertEquals("KNEMOBILE2", PreferenceManager.getDefaultSharedPreferences(setting).getString(Const.SP_KEY_APP_KEY, ""));
		assertEquals("KNEMOBILE2", Global.getAppKey());
		assertEquals(DeviceCheckActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());

		AppSettingActivity cancel = (AppSettingActivity) AppTestSupport.launch(open).get();
		cancel.findViewById(R.id.btnSettingClose).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
	}

	/** Menu 8 names the other mode, switches to it with that tag's servers from gss.xml, saves them and restarts at the launcher. */
	@Test
	public void webMenuSwitchesRealToTestMode() throws Exception {
		WebActivity web = new Page().activity;
		Menu menu = new RoboMenu(web);
		// Filling a RoboMenu directly lets item 8's title be read before any click.
		web.onCreateOptionsMenu(menu);
		assertEquals("테스트모드전환", menu.findItem(8).getTitle().toString());

		shadowOf(web).clickMenuItem(8);
		assertEquals("테스트모드로 전환합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(DeviceCheckActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(web);
		assertEquals("true", pref.getString(Const.SP_KEY_APP_TYPE, ""));
		// These are the test-mode servers, not the ones pointAppAtServers wrote; the app key is
		// unchanged.
		assertEquals("http://127.0.0.1:8081/portal-test", pref.getString(Const.SP_KEY_AUTH_SERVER_URL, ""));
		assertEquals("http://127.0.0.1:8082", pref.getString(Const.SP_KEY_WEB_SERVER_URL, ""));
		assertEquals("http://127.0.0.1:8080/gss?", pref.getString(Const.SP_KEY_GSS_SERVER_URL, ""));
		assertEquals("KNEMOBILE", pref.getString(Const.SP_KEY_APP_KEY, ""));

		Global.refresh();	// as the restarted app reads it
		// Only after the refresh above do debug mode and the version URL reflect the stored
		// switch.
		assertTrue(Global.getDebug());
		assertEquals("http://127.0.0.1:8081/portal-test", Global.getVersionUrl());
		Menu again = new RoboMenu(web);
		// A WebActivity built after the switch offers the way back, so the title follows the
		// stored mode.
		Robolectric.buildActivity(WebActivity.class).setup().get().onCreateOptionsMenu(again);
		assertEquals("정식모드전환", again.findItem(8).getTitle().toString());
	}
}
