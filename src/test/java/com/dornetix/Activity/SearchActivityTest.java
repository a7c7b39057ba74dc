/*
 * Tests the facility search that starts from the map's search bar. The map takes a target and
 * keyword and starts SearchActivity, which lists matching rows, narrows them by district, town or
 * road, and returns a picked row to the map. The recent-search list kept in preferences, quotes
 * inside keywords, and the empty and no-result alerts are covered too. Waits poll adapters and
 * alerts because the searches answer asynchronously.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	static MapActivity openMap() throws Exception {
		return new MapIdentifyTest().openMapFromWeb("show", "[953901165,1952032081,5]");
	}

	/** Picks the search target in the map's dialog, types the keyword and searches; the intent the map starts. */
	static Intent searchFromMap(MapActivity map, int target, String keyword) {
		// A negative target skips the picker so the map's current target stays; otherwise the
		// index picks from the target dialog, e.g. 1 for valves, 8 for lot numbers, 9 for road
		// names.
		if (target >= 0) {
			map.findViewById(R.id.btnSelectTarget).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
		}
		((EditText) map.findViewById(R.id.txtSearchString)).setText(keyword);
		map.findViewById(R.id.btnSearch).performClick();
		// Returns null when the map started nothing, as with a blank keyword.
		return shadowOf(map).getNextStartedActivity();
	}

	/** The rows a list or spinner shows once the search has answered with the expected count. */
	static int count(Activity a, int id, int expected) throws InterruptedException {
		AdapterView<?> view = a.findViewById(id);
		// The wait's outcome is ignored: after a short idle the real count, or 0 without an
		// adapter, is returned, so the caller's assertEquals shows what actually arrived.
		AppTestSupport.waitFor(10000, () -> view.getAdapter() != null && view.getAdapter().getCount() == expected);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	@After
	public void restoreStatics() {
		// FacilityResult is static and outlives each test, so it is cleared to keep one test's
		// results out of the next.
		MapActivity.FacilityResult.clear();
	}

	@Test
	public void keywordSearchWithDistrictReturnsPickToMap() throws Exception {
		MapActivity map = openMap();
		Intent intent = searchFromMap(map, 1, "100");
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = (SearchActivity) AppTestSupport.launch(intent).get();
		assertEquals("밸브", MapIdentifyTest.text(search, R.id.search_type_btn));
		assertEquals(4, count(search, R.id.listView, 4)); // valve_id matches "100*"
		assertTrue(AppTestSupport.screenTexts(search).containsAll(List.of("밸브번호", "1001", "시설번호", "VB1001")));

		((Spinner) search.findViewById(R.id.areaSearch_spn)).setSelection(3); // 03 district
		// Lets the spinner's selection listener run before the search, so the 03 district applies
		// to the next query.
		AppTestSupport.idle();
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(1, count(search, R.id.listView, 1));
		ListView list = search.findViewById(R.id.listView);
		// Clicking the only row finishes the screen with that row as its result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(search.isFinishing());

		// The result is handed to the map by hand; the map then shows one facility, 1/1, with its
		// number 1004 on screen.
		shadowOf(map).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("1/1", MapIdentifyTest.text(map, R.id.txtFacCount));
		assertTrue(AppTestSupport.screenTexts(map).contains("1004"));
	}

	@Test
	public void lotNumberAndRoadNameListTownsOrRoadsThenSearchNumber() throws Exception {
		MapActivity map = openMap();
		SearchActivity search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 8, "태평로")).get(); // 지번
		assertEquals(2, count(search, R.id.emd, 2)); // active towns only: 태평로1가, 태평로2가
		assertEquals("서울특별시 중구 태평로1가", ((Spinner) search.findViewById(R.id.emd)).getSelectedItem());
		((EditText) search.findViewById(R.id.compensate)).setText("31");
		search.findViewById(R.id.btnExecute).performClick();
		assertEquals(2, count(search, R.id.listView, 2)); // 31, 31-1 in 태평로1가

		search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 9, "세종")).get(); // 도로명
		assertEquals(2, count(search, R.id.emd, 2));
		assertEquals("세종대로 - 태평로1가", ((Spinner) search.findViewById(R.id.emd)).getSelectedItem());
		((EditText) search.findViewById(R.id.compensate)).setText("1");
		search.findViewById(R.id.btnExecute).performClick();
		assertEquals(3, count(search, R.id.listView, 3)); // 세종대로 110, 124, 11
	}

	@Test
	public void recentSearchesNewestFirstShownWithKeyboard() throws Exception {
		JSONArray earlier = new JSONArray(); // ten searches of an earlier day, newest first
		// Ten entries, M-2010 first down to M-201 last, with their date strings in the same
		// newest-first order.
		for (int i = 10; i >= 1; i--) earlier.put(new JSONObject().put("date", String.format("202401010000%02d", i)).put("name", "M-20" + i));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("recentSearchList", earlier.toString()).commit();
		MapActivity map = openMap();
		// Target -1 keeps the map's target; the search puts M-2011 at the front and the list stays
		// at ten, so M-202 becomes last.
		searchFromMap(map, -1, "M-2011");
		JSONArray saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(map).getString("recentSearchList", ""));
		assertEquals(10, saved.length());
		assertEquals("M-2011", saved.getJSONObject(0).getString("name"));
		assertEquals("M-202", saved.getJSONObject(9).getString("name")); // the oldest, M-201, dropped
		assertFalse(MapIdentifyTest.shown(map, R.id.ll_recent_search));

		View root = map.findViewById(R.id.rl_map_activity);
		// Halving the display height and dispatching a global layout acts as the keyboard opening,
		// which shows the recent-search list.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getRootView().getHeight() / 2); // the keyboard takes the lower half
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(MapIdentifyTest.shown(map, R.id.ll_recent_search));
		ListView list = map.findViewById(R.id.lv_recent_search_list);
		// Position 1 is M-2010, since M-2011 now sits at 0; picking it fills the search field and
		// hides the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("M-2010", MapIdentifyTest.text(map, R.id.txtSearchString));
		assertFalse(MapIdentifyTest.shown(map, R.id.ll_recent_search));
	}

	@Test
	public void quoteInKeywordOrNumberStaysInItsValue() throws Exception {
		MapActivity map = openMap();
		SearchActivity search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 2, "한빛\"빌딩")).get(); // 수요가
		assertEquals(1, count(search, R.id.listView, 1)); // the quote stands for any text: 한빛빌딩

		search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 8, "태평로")).get(); // 지번
		assertEquals(2, count(search, R.id.emd, 2));
		((EditText) search.findViewById(R.id.compensate)).setText("31\"");
		search.findViewById(R.id.btnExecute).performClick();
		assertEquals(2, count(search, R.id.listView, 2)); // 31, 31-1 in 태평로1가
	}

	@Test
	public void regionPickedForValvesDoesNotFilterAnotherTarget() throws Exception {
		MapActivity map = openMap();
		SearchActivity search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 1, "100")).get(); // 밸브
		assertEquals(4, count(search, R.id.listView, 4));
		((Spinner) search.findViewById(R.id.areaSearch_spn)).setSelection(3); // 03 district
		AppTestSupport.idle();
		search.findViewById(R.id.search_type_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 수요가: no region shown
		((EditText) search.findViewById(R.id.purge_diameter)).setText("빌딩");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(2, count(search, R.id.listView, 2)); // 한빛빌딩, 태평빌딩
	}

	@Test
	public void emptyKeywordOrNothingFoundAlerts() throws Exception {
		MapActivity map = openMap();
		// A keyword of only spaces starts nothing and alerts instead.
		assertEquals(null, searchFromMap(map, 1, "  "));
		assertEquals("검색 대상을 입력해 주십시요", MapIdentifyTest.alertMessage());

		SearchActivity search = (SearchActivity) AppTestSupport.launch(searchFromMap(map, 2, "없는수요가")).get();
		// The no-result alert comes only after the query answers, so it is waited for.
		assertEquals("검색 결과가 존재하지 않습니다", MapIdentifyTest.waitAlert("검색 결과"));
		((EditText) search.findViewById(R.id.purge_diameter)).setText("");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("검색 대상을 입력해 주십시요", MapIdentifyTest.alertMessage());
	}
}
