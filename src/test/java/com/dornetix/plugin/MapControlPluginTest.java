/*
 * Calls the MapControl plugin through Page and checks the MapActivity intents it starts and what
 * happens when the map returns. Every open carries RequestCode "WEB" and a request code for the
 * action: 0 for show, 1 for outagevalve, 2 for acquireGeometry and 4 for moveFacility. The
 * CallType in the map's result decides the next step. 99 reloads the menu or answers the pending
 * call, depending on the action and on history. 0 loads a detail page and sets detailPage, and 1
 * loads the SCADA URL. detailPage is static and is reset after each test.
 */
package com.dornetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dornetix.Activity.Global;
import com.dornetix.Activity.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MapControlPluginTest {

	@After
	public void restore() {
		MapControlPlugin.StartupInfo.detailPage = false;
	}

	/** The map the plugin opened, with the request code it used. */
	private static IntentForResult mapOpened(Page page, int requestCode) {
		IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("WEB", started.intent.getStringExtra("RequestCode"));
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private static String lastUrl(Page page) {
		return shadowOf(page.view).getLastLoadedUrl();
	}

	/** show, acquireGeometry, outagevalve and moveFacility open the map with their extras; the map's answer goes back to the page. */
	@Test
	public void pageOpensMapAndGetsItsAnswer() throws Exception {
		Page page = new Page();
		page.call("MapControl", "show", "[1050000, 1950000, 5]");
		Intent show = mapOpened(page, 0).intent;
		// x and y are passed as long extras.
		assertEquals(1050000L, show.getLongExtra("x", 0));
		assertEquals(1950000L, show.getLongExtra("y", 0));
		// The call asks for level 5 but the map receives 4, so the plugin lowers the level by one
		// before sending it.
		assertEquals(4, show.getIntExtra("level", 0));
		shadowOf(page.activity).receiveResult(show, Activity.RESULT_OK, new Intent().putExtra("CallType", 99));
		// With CallType 99 and no history, a show call ends by loading the menu URL.
		assertEquals(Global.getMenuUrl(), lastUrl(page));

		// Type 2 becomes both the AcquireType extra and the request code, the data string is
		// unescaped into plain JSON, and the table array travels as a JSON string.
		page.call("MapControl", "acquireGeometry", "[2, \"{\\\"gssXY\\\":\\\"1,2\\\"}\", 1050000, 1950000, 3, true, [\"sw_gis_pipe\"], true]");
		Intent acquire = mapOpened(page, 2).intent;
		assertEquals(2, acquire.getIntExtra("AcquireType", 0));
		assertEquals("{\"gssXY\":\"1,2\"}", acquire.getStringExtra("data"));
		assertEquals("[\"sw_gis_pipe\"]", acquire.getStringExtra("tables"));
		assertTrue(acquire.getBooleanExtra("all", false));
		String result = "{\"gssXY\":\"1050000,1950000,1050100,1950100\",\"crs\":\"UTM-K_mm\",\"fac\":[]}";
		shadowOf(page.activity).receiveResult(acquire, Activity.RESULT_OK,
				new Intent().putExtra("CallType", 99).putExtra("AcquireResult", result));
		// The map's AcquireResult string is answered to the page exactly as it was received.
		assertEquals(result, page.answer(1));

		// With null data, no reqFacility extra is sent, and the last argument sets the outage
		// flag.
		page.call("MapControl", "outagevalve", "[1, null, 1050000, 1950000, 3, false, null, false, true]");
		Intent outage = mapOpened(page, 1).intent;
		assertTrue(outage.getBooleanExtra("outage", false));
		assertFalse(outage.hasExtra("reqFacility"));
		shadowOf(page.activity).receiveResult(outage, Activity.RESULT_OK,
				new Intent().putExtra("CallType", 99).putExtra("AcquireResult", result));
		assertEquals(result, page.answer(1));

		// Table, key and field go out as string extras, and the key keeps its comma.
		page.call("MapControl", "moveFacility", "[\"sw_gis_valve\", \"V-12,3\", \"valve_no\"]");
		Intent move = mapOpened(page, 4).intent;
		assertEquals("sw_gis_valve", move.getStringExtra("table"));
		assertEquals("V-12,3", move.getStringExtra("key"));
		assertEquals("valve_no", move.getStringExtra("field"));
		// CallType 0 with a Parameter loads the SI info URL with that query appended and sets
		// detailPage, which later makes back return to the map.
		shadowOf(page.activity).receiveResult(move, Activity.RESULT_OK,
				new Intent().putExtra("CallType", 0).putExtra("Parameter", "?crs=UTM-K_mm&valve_no=V-12"));
		assertEquals(Global.getSiInfoUrl() + "?crs=UTM-K_mm&valve_no=V-12", lastUrl(page));
		assertTrue(MapControlPlugin.StartupInfo.detailPage);
	}

	/** A wrong acquire type answers an error; the map's SCADA or own-URL detail loads, and a plain return with history answers OK. */
	@Test
	public void invalidTypeAndReturnPages() throws Exception {
		Page page = new Page();
		// Type 4 is rejected by acquireGeometry and type 0 by outagevalve, and both answer an
		// error without opening any map.
		assertEquals("acquireGeometry : invalid type", page.error("MapControl", "acquireGeometry", "[4, null, 0, 0, 1, false]"));
		assertEquals("outagevalveGeometry : invalid type", page.error("MapControl", "outagevalve", "[0, null, 0, 0, 1, false]"));
		assertEquals(null, shadowOf(page.activity).getNextStartedActivityForResult());

		page.call("MapControl", "show", "[1050000, 1950000, 5]");
		Intent show = mapOpened(page, 0).intent;
		shadowOf(page.activity).receiveResult(show, Activity.RESULT_OK,
				new Intent().putExtra("CallType", 1).putExtra("Parameter", "?crs=UTM-K_mm&gov_no=G7"));
		// CallType 1 appends the Parameter to the SCADA URL.
		assertEquals(Global.getScadaUrl() + "?crs=UTM-K_mm&gov_no=G7", lastUrl(page));

		page.call("MapControl", "show", "[1050000, 1950000, 5]");
		String own = Global.getWebUrl() + "/ec/edit.do?t_id=ec&I_DGMST=E1";
		shadowOf(page.activity).receiveResult(mapOpened(page, 0).intent, Activity.RESULT_OK,
				new Intent().putExtra("CallType", 0).putExtra("Parameter", "").putExtra("url", own));
		assertEquals(own, lastUrl(page));

		// With history, CallType 99 after show answers OK with no message instead of loading the
		// menu.
		shadowOf(page.view).setCanGoBack(true);
		page.call("MapControl", "show", "[1050000, 1950000, 5]");
		shadowOf(page.activity).receiveResult(mapOpened(page, 0).intent, Activity.RESULT_OK, new Intent().putExtra("CallType", 99));
		assertEquals(null, page.answer(1));
	}
}
