/*
 * Tests the outage analysis path. The analysis bar is opened on the map, either from the extension
 * menu or by the outagevalve action; a facility is tapped, and the request starts OutageActivity
 * for a result, whose tabs list the traced pipes, valves, meters and stations. The test launches
 * OutageActivity from the recorded intent and builds a tab's list activity by hand with showTab.
 * After the clicks, MapTestSupport.returnResult delivers the result to the map, which then updates
 * FacilityResult or, in the web case, finishes and answers the page. The static FacilityResult and
 * OutageResult are cleared after each test.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.map.view.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Constructor;

/** Outage (valve isolation) analysis: a selected facility, GIS runTrace, the result tabs, back to the map or the page. */
@RunWith(RobolectricTestRunner.class)
public class OutageActivityTest {
	static final String AT = "953901165,1952032081,5";

	@After
	public void clearResults() {
		MapActivity.FacilityResult.clear();
		OutageActivity.OutageResult.clear();
	}

	/** Analysis bar from the extension menu, a pipe tapped, request: the tabs count the isolated block, a valve picked is shown on the map. */
	@Test
	public void pipeIsolationFromExtensionMenuShowsTabsAndPickedValve() throws Exception {
		// The show action starts the map without the analysis bar; the extension menu and its
		// outage button then open it.
		MapActivity map = (MapActivity) new Page().open("MapControl", "show", "[" + AT + "]");
		MapView view = MapTestSupport.showMap(map);
		map.findViewById(R.id.btn_extension_menu).performClick();
		map.findViewById(R.id.btnOutage).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.toolBarAnalysis).getVisibility());

		MapTestSupport.tap(view, 953851165, 1952032081); // pipe 2002
		TextView info = (TextView) map.findViewById(R.id.txtAnalysisInfo);
		// The info label changes to the tapped facility's kind once the selection finishes, which
		// is polled for up to 10 s.
		assertTrue(AppTestSupport.waitFor(10000, () -> "배관".equals(info.getText().toString())));
		map.findViewById(R.id.btn_outage_request).performClick();
		// The trace runs asynchronously before OutageActivity is started; peek leaves the recorded
		// start in place so that get can take it on the next line.
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(map).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(OutageActivity.class.getName(), next.intent.getComponent().getClassName());

		OutageActivity outage = (OutageActivity) AppTestSupport.launch(next.intent).get();
		// tabTitles reads the tabs in a fixed tag order, so the counts read as 5 pipes, 4 valves,
		// 1 meter and 0 stations.
		assertEquals(List.of("배관(5)", "밸브(4)", "수요가(1)", "정압기(0)"), tabTitles(outage));
		assertEquals("gd_valve", outage.getTabHost().getCurrentTabTag());
		// The go-to-web button is hidden when the map was not opened for a web analysis.
		assertEquals(View.GONE, outage.findViewById(R.id.btnGoWeb).getVisibility());
		ListView valves = ((OutageListActivity) showTab(outage, "gd_valve")).getListView();
		// Picking list row 1, the second valve, and then view-map finishes the activity with that
		// pick.
		valves.performItemClick(valves.getAdapter().getView(1, null, valves), 1, 1);
		outage.findViewById(R.id.btnViewMap).performClick();
		assertTrue(outage.isFinishing());

		MapTestSupport.returnResult(map, next.intent, outage);
		// The map lists all 10 found facilities (5 pipes, 4 valves, 1 meter), with pipes first, so
		// the second valve is entry 5 + 2 = 7.
		assertEquals("7/10", ((TextView) map.findViewById(R.id.txtFacCount)).getText().toString());
		assertEquals("gd_valveZ1002", MapActivity.FacilityResult.getCurrentFeature().getRwo());
		// After an analysis the result button is enabled, so the last result can be reopened.
		assertTrue(map.findViewById(R.id.btn_outage_result).isEnabled());
	}

	/** From the web (outagevalve): the valve tab has check boxes, all checked; "view map" moves to the first checked valve, "go to business" sends the checked valves to the page. */
	@Test
	public void outageFromWebReturnsCheckedValvesToThePage() throws Exception {
		Page page = new Page();
		// The outagevalve action opens the map with the analysis bar already shown.
		MapActivity map = (MapActivity) page.open("MapControl", "outagevalve", "[1,null," + AT + ",false,null,false,true]");
		MapView view = MapTestSupport.showMap(map);
		assertEquals(View.VISIBLE, map.findViewById(R.id.toolBarAnalysis).getVisibility());
		MapTestSupport.tap(view, 953851165, 1952032081); // pipe 2002
		// The request button is enabled only once the tapped pipe has been selected.
		assertTrue(AppTestSupport.waitFor(10000, () -> map.findViewById(R.id.btn_outage_request).isEnabled()));
		map.findViewById(R.id.btn_outage_request).performClick();
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(map).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();

		OutageActivity outage = (OutageActivity) AppTestSupport.launch(next.intent).get();
		assertEquals(View.VISIBLE, outage.findViewById(R.id.btnGoWeb).getVisibility());
		ListView valves = ((OutageWebListActivity) showTab(outage, "gd_valve")).getListView();
		// All rows start checked, so clicking row 0 unchecks valve 1001.
		valves.performItemClick(valves.getAdapter().getView(0, null, valves), 0, 0); // valve 1001 unchecked
		outage.findViewById(R.id.btnViewMap).performClick();
		MapTestSupport.returnResult(map, next.intent, outage);
		assertEquals("gd_valveZ1002", MapActivity.FacilityResult.getCurrentFeature().getRwo()); // the first checked valve

		// The result button reopens the analysis in a new OutageActivity without tapping a
		// facility again.
		map.findViewById(R.id.btn_outage_result).performClick();
		next = shadowOf(map).getNextStartedActivityForResult();
		outage = (OutageActivity) AppTestSupport.launch(next.intent).get();
		valves = ((OutageWebListActivity) showTab(outage, "gd_valve")).getListView();
		// Row 0 is clicked in the new list as well, and the page then receives valves 1002 to
		// 1004, so 1001 is left out.
		valves.performItemClick(valves.getAdapter().getView(0, null, valves), 0, 0);
		outage.findViewById(R.id.btnGoWeb).performClick();
		MapTestSupport.returnResult(map, next.intent, outage);
		// Go-to-web finishes the map as well, which hands the checked valves on to the page.
		assertTrue(map.isFinishing());

		JSONArray fac = new JSONObject(page.back(map).getString(1)).getJSONArray("fac");
		List<String> sent = new ArrayList<>();
		// The rwo sent to the page is the bare key, without the table prefix that FacilityResult's
		// rwo carries.
		for (int i = 0; i < fac.length(); i++) sent.add(fac.getJSONObject(i).getString("table") + ":" + fac.getJSONObject(i).getString("rwo"));
		assertEquals(List.of("gd_valve:1002", "gd_valve:1003", "gd_valve:1004"), sent);
	}

	/** No target, a GIS error (alert), no list pick (toast), then the result and close buttons as the map enables them. */
	@Test
	public void outageRulesAndGisError() throws Exception {
		MapActivity map = (MapActivity) new Page().open("MapControl", "show", "[" + AT + "]");
		MapView view = MapTestSupport.showMap(map);
		map.findViewById(R.id.btn_extension_menu).performClick();
		map.findViewById(R.id.btnOutage).performClick();
		TextView info = (TextView) map.findViewById(R.id.txtAnalysisInfo);
		View request = map.findViewById(R.id.btn_outage_request), result = map.findViewById(R.id.btn_outage_result);
		// With no target, both the request and the result buttons start disabled.
		assertEquals("분석 대상 없음", info.getText().toString());
		assertFalse(request.isEnabled());
		assertFalse(result.isEnabled());

		// A test station can be selected, but requesting an analysis for it gives an alert naming
		// its table, and no activity is started.
		MapTestSupport.tap(view, 953841165, 1951882081); // test station 7004
		assertTrue(AppTestSupport.waitFor(10000, () -> "전위측정함".equals(info.getText().toString())));
		request.performClick();
		assertEquals("차단분석을 지원하지 않는 시설물입니다: cp_test_station", MapTestSupport.alertMessage());
		assertFalse(result.isEnabled());
		assertNull(shadowOf(map).peekNextStartedActivityForResult());

		MapTestSupport.tap(view, 953851165, 1952032081); // pipe 2002
		assertTrue(AppTestSupport.waitFor(10000, () -> "배관".equals(info.getText().toString())));
		// The clear button's toast says the analysis is prepared with the selected facility, and
		// the pipe stays selected, since the request afterwards still starts the analysis.
		map.findViewById(R.id.btn_outage_clear).performClick();
		assertEquals("선택한 시설물로 분석준비", ShadowToast.getTextOfLatestToast());
		request.performClick();
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(map).peekNextStartedActivityForResult() != null));
		OutageActivity outage = (OutageActivity) AppTestSupport.launch(shadowOf(map).getNextStartedActivityForResult().intent).get();
		showTab(outage, "gd_valve");
		// View-map with no pick gives a toast and keeps the activity open; the close button then
		// finishes it without a pick.
		outage.findViewById(R.id.btnViewMap).performClick();
		assertEquals("이동 할 시설물을 선택하십시요", ShadowToast.getTextOfLatestToast());
		assertFalse(outage.isFinishing());
		outage.findViewById(R.id.btnAuthClose).performClick();
		assertTrue(outage.isFinishing());

		// A finished request enables the result button even though the list was closed without a
		// pick.
		assertTrue(result.isEnabled());
		result.performClick();
		assertEquals(OutageActivity.class.getName(), shadowOf(map).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Closing the analysis bar hides it and disables the result button again.
		map.findViewById(R.id.btn_close_analysis).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.toolBarAnalysis).getVisibility());
		assertFalse(result.isEnabled());
	}

	/**
	 * Labels are read by tag in a fixed order, whatever order the tabs were added in.
	 */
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
		// The intent stored as the tab spec's content names the list activity to start.
		Intent content = shadowOf(shadowOf(outage.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// Builds the named activity class with that intent and runs it through setup.
		Activity child = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content)
				.setup().get();
		// LocalActivityRecord is a hidden nested class, so it is built through reflection with the
		// tag and intent.
		Constructor<?> record = Class.forName("android.app.LocalActivityManager$LocalActivityRecord").getDeclaredConstructor(String.class, Intent.class);
		record.setAccessible(true);
		Object r = record.newInstance(tag, content);
		// The record gets the started child as its activity and is put into the manager's
		// mActivities map under the tag, so lookups of the tab's activity through the manager find
		// it.
		ReflectionHelpers.setField(r, "activity", child);
		Map<String, Object> activities = ReflectionHelpers.getField(outage.getLocalActivityManager(), "mActivities");
		activities.put(tag, r);
		return child;
	}
}
