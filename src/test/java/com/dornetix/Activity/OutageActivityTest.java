package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.map.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Constructor;

/** Outage (valve isolation) analysis: a selected facility, GIS runTrace, the result tabs, back to the map or the page. */
@RunWith(RobolectricTestRunner.class)
public class OutageActivityTest {
	static final String AT = "953901165,1952032081,5";

	/** Analysis bar from the extension menu, a pipe tapped, request: the tabs count the isolated block, a valve picked is shown on the map. */
	@Test
	public void pipeIsolationFromExtensionMenuShowsTabsAndPickedValve() throws Exception {
		AppTestSupport.pointAppAtServers();
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		MapTestSupport.exec(web, "MapControl", "show", "[" + AT + "]");
		MapActivity map = (MapActivity) AppTestSupport.launch(shadowOf(web).getNextStartedActivityForResult().intent).get();
		MapView view = MapTestSupport.showMap(map);
		map.findViewById(R.id.btn_extension_menu).performClick();
		map.findViewById(R.id.btnOutage).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.toolBarAnalysis).getVisibility());

		MapTestSupport.tap(view, 953851165, 1952032081); // pipe 2002
		TextView info = (TextView) map.findViewById(R.id.txtAnalysisInfo);
		assertTrue(AppTestSupport.waitFor(10000, () -> "배관".equals(info.getText().toString())));
		map.findViewById(R.id.btn_outage_request).performClick();
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(map).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(OutageActivity.class.getName(), next.intent.getComponent().getClassName());

		OutageActivity outage = (OutageActivity) AppTestSupport.launch(next.intent).get();
		assertEquals(List.of("배관(5)", "밸브(4)", "수요가(1)", "정압기(0)"), tabTitles(outage));
		assertEquals("gd_valve", outage.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, outage.findViewById(R.id.btnGoWeb).getVisibility());
		ListView valves = ((OutageListActivity) showTab(outage, "gd_valve")).getListView();
		valves.performItemClick(valves.getAdapter().getView(1, null, valves), 1, 1);
		outage.findViewById(R.id.btnViewMap).performClick();
		assertTrue(outage.isFinishing());

		MapTestSupport.returnResult(map, next.intent, outage);
		assertEquals("7/10", ((TextView) map.findViewById(R.id.txtFacCount)).getText().toString());
		assertEquals("gd_valveZ1002", MapActivity.FacilityResult.getCurrentFeature().getRwo());
		assertTrue(map.findViewById(R.id.btn_outage_result).isEnabled());
	}

	static List<String> tabTitles(OutageActivity outage) {
		List<String> titles = new ArrayList<>();
		for (String tag : new String[] { "gd_main", "gd_valve", "gd_meter", "gd_regulating_station" })
			titles.add(shadowOf(shadowOf(outage.getTabHost()).getSpecByTag(tag)).getIndicatorLabel());
		return titles;
	}

	/**
	 * The tab's list activity, started with the tab's intent and kept by the tab activity's LocalActivityManager, as
	 * TabHost does when the tab shows (Robolectric's TabHost shadow keeps only the specs, its ActivityThread cannot start a local activity).
	 */
	static Activity showTab(OutageActivity outage, String tag) throws Exception {
		Intent content = shadowOf(shadowOf(outage.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		Activity child = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content)
				.setup().get();
		Constructor<?> record = Class.forName("android.app.LocalActivityManager$LocalActivityRecord").getDeclaredConstructor(String.class, Intent.class);
		record.setAccessible(true);
		Object r = record.newInstance(tag, content);
		ReflectionHelpers.setField(r, "activity", child);
		Map<String, Object> activities = ReflectionHelpers.getField(outage.getLocalActivityManager(), "mActivities");
		activities.put(tag, r);
		return child;
	}
}
