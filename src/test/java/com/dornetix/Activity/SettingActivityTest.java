/*
 * Opens the settings screen from the map and checks that the location sending interval and the
 * on/off switch are saved to default SharedPreferences and shown on their buttons. Turning sending
 * on needs consent from a confirm dialog the first time. Once GPS_SEND_AGREE is YES, switching
 * needs none. A fresh settings screen then reads the saved values back.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.MapApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MapApplication.getAppContext());
	}

	@After
	public void restorePrefs() {
		// Removes the three keys this test writes, so the next test starts with no interval,
		// switch or consent saved.
		prefs().edit().remove("GPS_INTERVAL").remove("GPS_SEND_ON_OFF").remove("GPS_SEND_AGREE").commit();
	}

	/** Clicks a settings button and picks an entry of its single-choice dialog. */
	private static void choose(SettingActivity setting, int buttonId, int item) {
		setting.findViewById(buttonId).performClick();
		// Idling after the click lets the dialog show; idling after the item pick lets its handler
		// save the value and relabel the button.
		AppTestSupport.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppTestSupport.idle();
	}

	private static String shown(SettingActivity setting, int buttonId) {
		return ((Button) setting.findViewById(buttonId)).getText().toString();
	}

	/** The map's settings button: sending interval and location sending ON (after consent) are saved and shown again. */
	@Test
	public void mapConfigOpensSettingsThatSaveIntervalAndConsentedSending() throws Exception {
		AppTestSupport.pointAppAtServers();
		Intent show = new Intent(MapApplication.getAppContext(), MapActivity.class).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("RequestCode", "WEB").putExtra("AcquireType", 0);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, show).setup().get();
		map.findViewById(R.id.btnConfig).performClick();
		AppTestSupport.idle();
		SettingActivity setting = (SettingActivity) AppTestSupport.launch(shadowOf(map).getNextStartedActivity()).get();
		assertEquals("1 분", shown(setting, R.id.btn_location_send_interval));
		// The key was removed after the previous test, so this 1 was written while the map and
		// settings screen opened.
		assertEquals("1", prefs().getString("GPS_INTERVAL", null));
		assertEquals("OFF", shown(setting, R.id.btn_location_send_on_off));

		// Item 2 of the interval dialog is 10 minutes, saved as the string 10.
		choose(setting, R.id.btn_location_send_interval, 2);
		assertEquals("10 분", shown(setting, R.id.btn_location_send_interval));
		assertEquals("10", prefs().getString("GPS_INTERVAL", null));

		// the first ON asks consent; "아니오" keeps it OFF
		choose(setting, R.id.btn_location_send_on_off, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		// Declining writes nothing: the key stays absent rather than becoming OFF.
		assertNull(prefs().getString("GPS_SEND_ON_OFF", null));
		assertEquals("OFF", shown(setting, R.id.btn_location_send_on_off));

		choose(setting, R.id.btn_location_send_on_off, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals("YES", prefs().getString("GPS_SEND_AGREE", null));
		assertEquals("ON", prefs().getString("GPS_SEND_ON_OFF", null));
		assertEquals("ON", shown(setting, R.id.btn_location_send_on_off));

		// once consented, OFF and ON again need no further consent
		choose(setting, R.id.btn_location_send_on_off, 0);
		assertEquals("OFF", prefs().getString("GPS_SEND_ON_OFF", null));
		choose(setting, R.id.btn_location_send_on_off, 1);
		assertEquals("ON", prefs().getString("GPS_SEND_ON_OFF", null));

		// A new screen built without the map shows the values read back from preferences.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("10 분", shown(again, R.id.btn_location_send_interval));
		assertEquals("ON", shown(again, R.id.btn_location_send_on_off));
	}
}
