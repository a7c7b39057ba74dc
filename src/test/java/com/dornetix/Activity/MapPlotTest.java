package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.map.view.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Plot for the web: the page's acquireGeometry opens the map, the drawing (and the facilities under it) go back to the page. */
@RunWith(RobolectricTestRunner.class)
public class MapPlotTest {
	static final String AT = "953901165,1952032081,5";

	/** An area from the page's gssXY with a facility request: GIS kneSelectArea, business bar, fac kept to the tables and field filter. */
	@Test
	public void areaWithFacilitiesGoesBackToThePage() throws Exception {
		AppTestSupport.pointAppAtServers();
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		String area = "953781165,1952012081|953821165,1952012081|953801165,1952052081";
		MapTestSupport.exec(web, "MapControl", "acquireGeometry",
				"[3,\"{\\\"gssXY\\\":\\\"" + area + "\\\"}\"," + AT + ",true,[\"gd_main\",\"gd_valve\"],true]");
		ShadowActivity.IntentForResult next = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(3, next.requestCode);
		MapActivity map = (MapActivity) AppTestSupport.launch(next.intent).get();
		MapView view = MapTestSupport.showMap(map);

		MapTestSupport.doubleTap(view, 953901165, 1952032081);
		View business = map.findViewById(R.id.layoutBusiness);
		assertTrue(AppTestSupport.waitFor(10000, () -> business.getVisibility() == View.VISIBLE));
		map.findViewById(R.id.btnGoWeb).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		MapTestSupport.returnResult(web, next.intent, map);

		JSONArray callback = MapTestSupport.lastCallback(web);
		assertEquals(true, callback.get(0));
		JSONObject result = new JSONObject(callback.getString(1));
		assertEquals(4, result.getString("gssXY").split("\\|").length);
		assertEquals("UTM-K_mm", result.getString("crs"));
		List<String> found = new ArrayList<>();
		JSONArray fac = result.getJSONArray("fac");
		for (int i = 0; i < fac.length(); i++) {
			JSONObject f = fac.getJSONObject(i);
			StringBuilder fields = new StringBuilder();
			for (int k = 0; k < f.getJSONArray("values").length(); k++)
				fields.append(f.getJSONArray("values").getJSONObject(k).getString("field")).append(' ');
			found.add(f.getString("table") + ":" + f.getString("rwo") + " " + fields.toString().trim());
		}
		assertEquals(List.of("gd_main:2001 kne_c_bunho kne_mis_key diameter pressure",
				"gd_main:2002 kne_c_bunho kne_mis_key diameter pressure",
				"gd_main:2009 kne_c_bunho kne_mis_key diameter pressure",
				"gd_valve:1001 valve_id kne_gear_type kne_mis_key"), found);
	}
}
