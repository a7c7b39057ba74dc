/*
 * Covers acquireGeometry, where the web page asks the map for a drawn point or area. Page.call
 * starts MapActivity for a result; the test launches the map by hand from the recorded intent,
 * draws with MapTestSupport taps, and page.back hands the result back so the page's callback can
 * be parsed. The callback is a JSON array whose first element tells success and whose second is a
 * JSON string holding gssXY, crs and, when facilities were asked for, a fac array. clearResults
 * resets the static FacilityResult and OutageResult after each test.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.map.view.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Plot for the web: the page's acquireGeometry opens the map, the drawing (and the facilities under it) go back to the page. */
@RunWith(RobolectricTestRunner.class)
public class MapPlotTest {
	/**
	 * Spliced into the arguments without brackets, so it fills the three array slots that follow
	 * the second argument.
	 */
	static final String AT = "953901165,1952032081,5";

	@After
	public void clearResults() {
		MapActivity.FacilityResult.clear();
		OutageActivity.OutageResult.clear();
	}

	/** An area from the page's gssXY with a facility request: GIS kneSelectArea, business bar, fac kept to the tables and field filter. */
	@Test
	public void areaWithFacilitiesGoesBackToThePage() throws Exception {
		Page page = new Page();
		// Three x,y pairs joined by '|' make the starting area.
		String area = "953781165,1952012081|953821165,1952012081|953801165,1952052081";
		// The second argument is a JSON object serialised into a string, hence the double escaping
		// of its quotes.
		page.call("MapControl", "acquireGeometry",
				"[3,\"{\\\"gssXY\\\":\\\"" + area + "\\\"}\"," + AT + ",true,[\"gd_main\",\"gd_valve\"],true]");
		// Robolectric only records the start of the activity, so the map is launched by hand from
		// that intent.
		ShadowActivity.IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(3, next.requestCode);
		MapActivity map = (MapActivity) AppTestSupport.launch(next.intent).get();
		MapView view = MapTestSupport.showMap(map);

		// The double tap adds a fourth vertex and ends the area, which starts the facility search;
		// the business bar appears once facilities are kept.
		MapTestSupport.doubleTap(view, 953901165, 1952032081);
		View business = map.findViewById(R.id.layoutBusiness);
		assertTrue(AppTestSupport.waitFor(10000, () -> business.getVisibility() == View.VISIBLE));
		map.findViewById(R.id.btnGoWeb).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

		JSONArray callback = page.back(map);
		assertEquals(true, callback.get(0));
		JSONObject result = new JSONObject(callback.getString(1));
		// The three given points plus the double-tapped one make four.
		assertEquals(4, result.getString("gssXY").split("\\|").length);
		assertEquals("UTM-K_mm", result.getString("crs"));
		List<String> found = new ArrayList<>();
		JSONArray fac = result.getJSONArray("fac");
		// Each entry becomes "table:rwo field field …", so a single comparison checks the tables,
		// the keys and the kept fields in their order.
		for (int i = 0; i < fac.length(); i++) {
			JSONObject f = fac.getJSONObject(i);
			StringBuilder fields = new StringBuilder();
			for (int k = 0; k < f.getJSONArray("values").length(); k++)
				fields.append(f.getJSONArray("values").getJSONObject(k).getString("field")).append(' ');
			found.add(f.getString("table") + ":" + f.getString("rwo") + " " + fields.toString().trim());
		}
		// Only gd_main and gd_valve entries appear, which are the tables asked for.
		assertEquals(List.of("gd_main:2001 kne_c_bunho kne_mis_key diameter pressure",
				"gd_main:2002 kne_c_bunho kne_mis_key diameter pressure",
				"gd_main:2009 kne_c_bunho kne_mis_key diameter pressure",
				"gd_valve:1001 valve_id kne_gear_type kne_mis_key"), found);
	}

	/** A point without facility request answers {gssXY, crs} only; leaving the map without a drawing cancels and the page is answered with an error. */
	@Test
	public void pointAloneAndLeavingWithoutResult() throws Exception {
		Page page = new Page();
		// With no JSON and no facility arguments, a single tap ends the drawing and finishes the
		// map.
		page.call("MapControl", "acquireGeometry", "[1,null," + AT + "]");
		ShadowActivity.IntentForResult next = shadowOf(page.activity).getNextStartedActivityForResult();
		MapActivity map = (MapActivity) AppTestSupport.launch(next.intent).get();
		MapTestSupport.tap(MapTestSupport.showMap(map), 953851165, 1952032081);
		assertTrue(map.isFinishing());
		JSONObject result = new JSONObject(page.back(map).getString(1));
		String[] xy = result.getString("gssXY").split(",");
		// A tolerance of 3000 mm, that is 3 m, covers the tap's trip through the screen
		// projection.
		assertEquals(953851165, Double.parseDouble(xy[0]), 3000);
		assertEquals(1952032081, Double.parseDouble(xy[1]), 3000);
		assertEquals("UTM-K_mm", result.getString("crs"));
		// No facilities were asked for, so the result has no fac key.
		assertFalse(result.has("fac"));

		page.call("MapControl", "acquireGeometry", "[2,null," + AT + "]");
		next = shadowOf(page.activity).getNextStartedActivityForResult();
		map = (MapActivity) AppTestSupport.launch(next.intent).get();
		// Leaving before anything is drawn sets RESULT_CANCELED, and the page gets the cancel
		// message as its answer.
		map.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
		page.back(map);
		assertEquals("작업이 취소되었습니다", page.answer(9));
	}

	/** Facilities outside the asked tables are not kept (nothing found, no business bar); a type the plot does not know is refused. */
	@Test
	public void facilityRequestKeepsAskedTablesOnlyAndBadTypeIsRefused() throws Exception {
		Page page = new Page();
		// Facilities are asked for from gd_valve only, so the pipe found by the tap is not kept:
		// the no-facility toast shows, the business bar stays hidden and the map stays open.
		MapActivity map = (MapActivity) page.open("MapControl", "acquireGeometry", "[1,null," + AT + ",true,[\"gd_valve\"]]");
		MapTestSupport.tap(MapTestSupport.showMap(map), 953851165, 1952032081); // on pipe 2002 only
		assertTrue(AppTestSupport.waitFor(10000, () -> "검색된 시설물이 없습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, map.findViewById(R.id.layoutBusiness).getVisibility());
		assertFalse(map.isFinishing());

		// This type is refused inside the plugin: no activity starts, and the callback reports
		// false with an error message.
		page.call("MapControl", "acquireGeometry", "[4,null," + AT + "]");
		assertNull(shadowOf(page.activity).getNextStartedActivityForResult());
		JSONArray callback = page.callback();
		assertEquals(false, callback.get(0));
		assertEquals("acquireGeometry : invalid type", callback.get(1));
	}
}
