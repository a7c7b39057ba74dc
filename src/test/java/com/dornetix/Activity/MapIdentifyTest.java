/*
 * Drives the map screen the way the web page does: each test opens MapActivity through a
 * MapControl bridge action on a Page, gives it a surface with MapTestSupport.showMap, then taps
 * and clicks and checks toasts, alerts, panel texts, draw-tool labels or the URL the page loads
 * afterwards. openMapFromWeb stores the Page in the page field, and backToWeb later uses that
 * field to hand the finished map's result back, so backToWeb works only after a map was opened
 * from that page. Found facilities and the plugin's detailPage flag live in statics, which
 * restoreStatics resets after every test so one test's results do not leak into the next.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.dornetix.plugin.MapControlPlugin;
import com.tordabex.GSS.GssLayer;
import com.tordabex.map.view.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapIdentifyTest {
	/**
	 * World coordinates in UTM-K millimetres, the same units as the map's crs "UTM-K_mm", so an
	 * offset such as 50000 is 50 m on the ground.
	 */
	static final float CX = 953901165, CY = 1952032081; // gss.xml centre, where pipes 2002/2003/2005/2007/2011 meet
	/**
	 * Set by openMapFromWeb and replaced on each call, so backToWeb answers the page of the latest
	 * map opened.
	 */
	Page page;

	/** The page calls a MapControl action through the Cordova bridge; the map the plugin starts, its surface up. */
	MapActivity openMapFromWeb(String action, String args) throws Exception {
		page = new Page();
		// page.open runs the plugin action and returns the activity it started; the cast relies on
		// MapControl actions starting a MapActivity.
		MapActivity map = (MapActivity) page.open("MapControl", action, args);
		// Taps are converted to screen points through the map's projection, and the select tool
		// only takes them after this wait, so every test shows the map before touching it.
		MapTestSupport.showMap(map);
		return map;
	}

	/** A small two-finger pinch about the map's middle (too small for a new level): down, second down, spread, both up. */
	static void pinch(MapView v) {
		// Two pointers for the two fingers; only the second one's id is set here, to 1.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The five events in order: first finger down, second finger down at pointer index 1 (the
		// index is shifted into the action's high bits), one move, second finger up at index 1,
		// first finger up.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 5; i++) {
			// The first two events hold the fingers 60 px from the centre on each axis and the
			// last three 70 px, so the move spreads them 10 px each way; on a view 480 px wide,
			// finger 0 goes from x 180 to 170.
			int off = i < 2 ? 60 : 70;
			at[0].x = v.getWidth() / 2 - off; at[0].y = v.getHeight() / 2 - off; at[1].x = v.getWidth() / 2 + off; at[1].y = v.getHeight() / 2 + off;
			// Pointer count is 1 when i is 0 or 4 (i % 4 == 0) and 2 for the three events between;
			// event times step 50 ms from the shared down time t, and every event reads the coords
			// just written into the shared arrays.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], i % 4 == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Lets 400 ms of main-looper time pass so work the gesture posted has run before the
		// caller reads the tool.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** MapControl.moveFacility from the page; the map once it shows the facility panel. */
	MapActivity moveTo(String table, String keys, String field) throws Exception {
		// The three values are spliced into a JSON string array without escaping, so they must
		// contain no quote characters.
		MapActivity map = openMapFromWeb("moveFacility", "[\"" + table + "\",\"" + keys + "\",\"" + field + "\"]");
		// The search finishes asynchronously, so the facility panel is polled for up to 10 s.
		AppTestSupport.waitFor(10000, () -> shown(map, R.id.facility_frame));
		return map;
	}

	/** Hands the map's result back to the web screen; the URL the page then loads. */
	String backToWeb(MapActivity map) {
		// The detail and SCADA buttons finish the map; its result is delivered only once that has
		// happened.
		assertTrue(map.isFinishing());
		// Delivers the map's result intent to the page's activity as the answer to the original
		// start, which makes the page load a URL into its web view; that URL is returned.
		shadowOf(page.activity).receiveResult(map.getIntent(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
		return shadowOf(page.view).getLastLoadedUrl();
	}

	static String alertMessage() {
		// Gives an empty string when no alert has been shown yet, so callers can compare or call
		// startsWith without a null check.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for an alert (not the progress dialog) whose message starts so; its message. */
	static String waitAlert(String start) throws InterruptedException {
		// On timeout the latest message, possibly empty, is still returned, and the caller's
		// assert then fails.
		AppTestSupport.waitFor(10000, () -> alertMessage().startsWith(start));
		return alertMessage();
	}

	/** The labels the current draw tool paints on the map. */
	static List<String> toolLabels(MapActivity map) {
		// The tool is drawn onto a Canvas whose drawText only records the text, so nothing is
		// rendered and the labels come back in the order the tool draws them.
		List<String> texts = new ArrayList<>();
		((MapView) map.findViewById(R.id.mapView)).getDrawTool().draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean waitToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a matching toast that was followed by another one
		// does not count.
		return AppTestSupport.waitFor(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void restoreStatics() {
		// These statics outlive the activity: FacilityResult keeps the facilities found by a
		// search, and detailPage is a static flag on the plugin.
		MapActivity.FacilityResult.clear();
		MapControlPlugin.StartupInfo.detailPage = false;
	}

	@Test
	public void pointAndAreaSelectOpenFacilityPanel() throws Exception {
		MapActivity map = openMapFromWeb("show", "[953901165,1952032081,5]");
		MapView view = map.findViewById(R.id.mapView);
		// Point search mode: the next tap selects the facilities near it.
		map.findViewById(R.id.btn_search_point).performClick();
		// A tap 50 m off on both axes lies away from the pipes, so the no-facility toast shows and
		// the panel stays hidden.
		MapTestSupport.tap(view, CX + 50000, CY - 50000);
		assertTrue(waitToast("검색된 시설물이 없습니다."));
		assertFalse(shown(map, R.id.facility_frame));

		// On the centre the five meeting pipes are found, and the panel opens on the first of
		// them, showing "1/5".
		MapTestSupport.tap(view, CX, CY);
		assertTrue(waitToast("시설물 5건이 검색되었습니다"));
		assertTrue(shown(map, R.id.facility_frame));
		assertEquals("1/5", text(map, R.id.txtFacCount));
		assertTrue(AppTestSupport.screenTexts(map).containsAll(List.of("관리번호", "M-2002", "관경(mm)")));
		// Next and previous step through the found list; the second entry is pipe M-2003.
		map.findViewById(R.id.next_obj).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("2/5", text(map, R.id.txtFacCount));
		assertTrue(AppTestSupport.screenTexts(map).contains("M-2003"));
		map.findViewById(R.id.prev_obj).performClick();
		assertEquals("1/5", text(map, R.id.txtFacCount));
		map.findViewById(R.id.btn_attr_close).performClick();
		assertFalse(shown(map, R.id.facility_frame));

		assertTrue(AppTestSupport.waitFor(10000, () -> !GssLayer.isTasking)); // a map reply drops the GIS requests queued before it
		// a triangle round the centre: 5 pipes, test station 7001, excavation 8001; the road, building and parcel in it are no select tables
		map.findViewById(R.id.btn_search_area).performClick();
		// Three taps set the triangle's corners, and the double tap on the last corner ends the
		// area and starts the search.
		MapTestSupport.tap(view, CX - 52000, CY + 52000);
		MapTestSupport.tap(view, CX + 52000, CY + 52000);
		MapTestSupport.tap(view, CX, CY - 52000);
		MapTestSupport.doubleTap(view, CX, CY - 52000);
		// Seven is five pipes, the test station and the excavation; the road, building and parcel
		// are not counted.
		assertTrue(waitToast("시설물 7건이 검색되었습니다"));
		assertEquals("1/7", text(map, R.id.txtFacCount));
	}

	@Test
	public void detailAndScadaReturnToWebPages() throws Exception {
		// The detail URL carries the table, the crs, the key field with its value and the display
		// name; for this valve the expected URL also repeats its gear type twice.
		MapActivity map = moveTo("gd_valve", "VB1001", "kne_mis_key");
		map.findViewById(R.id.btn_attr_detail).performClick();
		assertEquals("http://127.0.0.1:8082/si/siInfo.do?gis_table=gd_valve&crs=UTM-K_mm&kne_mis_key=VB1001&ZEQUI_NM=M01-VB-1001"
				+ "&kne_gear_type=20&kne_gear_type=20", backToWeb(map));

		map = moveTo("gd_main", "M-2003", "kne_c_bunho"); // pipe 2003 has no kne_mis_key: hint="rwo" sends its rwo key
		map.findViewById(R.id.btn_attr_detail).performClick();
		assertEquals("http://127.0.0.1:8082/si/siInfo.do?gis_table=gd_main&crs=UTM-K_mm&kne_mis_key=2003&ZEQUI_NM=M-2003", backToWeb(map));

		// An excavation record opens a different page, whose query carries the manage id and two
		// further fields of that record.
		map = moveTo("kgt_excavation_loc", "EX-2024-002", "kgf_manage_id");
		map.findViewById(R.id.btn_attr_detail).performClick();
		assertEquals("http://127.0.0.1:8082/etc/gis_claim_edit.do?t_id=claim&GISNO=EX-2024-002&CHECKNUM=C002&MAINNUM=M002", backToWeb(map));

		map = moveTo("gd_regulating_station", "RS3001", "kne_mis_key");
		assertEquals("30", Global.getFacilityInfo("gd_regulating_station").parseCode("type", "전용정압기")); // the third type's code
		// The SCADA button is visible for this station, and its click returns a URL carrying the
		// station's SCADA id.
		assertTrue(shown(map, R.id.btnScada));
		map.findViewById(R.id.btnScada).performClick();
		assertEquals("http://127.0.0.1:8082/scada/scada.do?crs=UTM-K_mm&kne_scada_id=RS-001", backToWeb(map));
	}

	@Test
	public void detailRefusedOutsideWebOrWithoutFacilityInfo() throws Exception {
		// A MapActivity built directly, not through the plugin, has no web page behind it, so both
		// the detail and the SCADA click answer with the same login alert.
		AppTestSupport.pointAppAtServers();
		MapActivity local = Robolectric.buildActivity(MapActivity.class).setup().get();
		local.findViewById(R.id.btn_attr_detail).performClick();
		assertEquals("업무메뉴를 통해 로그인 후 사용하십시요", alertMessage());
		local.findViewById(R.id.btnScada).performClick();
		assertEquals("업무메뉴를 통해 로그인 후 사용하십시요", alertMessage());

		// This table can be searched and shown, but detail is refused by table name, and the map
		// stays open instead of finishing.
		MapActivity map = moveTo("kne_special3", "S3-9001", "kne_mis_key");
		map.findViewById(R.id.btn_attr_detail).performClick();
		assertEquals("테이블 kne_special3은(는) 상세보기를 지원하지 않습니다", alertMessage());
		assertFalse(map.isFinishing());
	}

	@Test
	public void findRoadOpensNaverNavigationOrMarket() throws Exception {
		// Once the navigation app's package is installed, find-road starts it with an nmap: URI;
		// after the package is removed, the same click opens the market page for it instead.
		MapActivity map = moveTo("gd_valve", "VB1001", "kne_mis_key");
		PackageInfo naver = new PackageInfo();
		naver.packageName = "com.nhn.android.nmap";
		shadowOf(map.getPackageManager()).installPackage(naver);
		map.findViewById(R.id.btn_attr_road).performClick();
		// getNextStartedActivity consumes the recorded start, so the second click's check sees
		// only the activity started by that click.
		Uri uri = shadowOf(map).getNextStartedActivity().getData();
		assertEquals("nmap", uri.getScheme());
		assertEquals(37.5663, Double.parseDouble(uri.getQueryParameter("dlat")), 0.001); // valve 1001, west of Seoul City Hall
		assertEquals(126.9768, Double.parseDouble(uri.getQueryParameter("dlng")), 0.001);
		assertEquals("길찾기", uri.getQueryParameter("dname")); // Robolectric's Geocoder finds no address: the app's fallback name
		shadowOf(map.getPackageManager()).removePackage("com.nhn.android.nmap");
		map.findViewById(R.id.btn_attr_road).performClick();
		assertEquals("market://details?id=com.nhn.android.nmap", shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	public void measureDistanceAndAreaOfTappedPoints() throws Exception {
		MapActivity map = openMapFromWeb("show", "[953901165,1952032081,5]");
		MapView view = map.findViewById(R.id.mapView);
		// Distance mode: three taps 100 m apart, first east and then north, give three labels,
		// with a total of 200 m.
		map.findViewById(R.id.btn_measure_distance).performClick();
		MapTestSupport.tap(view, CX, CY);
		MapTestSupport.tap(view, CX + 100000, CY);
		MapTestSupport.tap(view, CX + 100000, CY + 100000);
		assertEquals(List.of("시작점", "100 m", "총거리:200 m"), toolLabels(map));
		pinch(view); // a pinch is no tap: it adds no point
		assertEquals(List.of("시작점", "100 m", "총거리:200 m"), toolLabels(map));
		// Back removes the last point rather than leaving the map: the total goes and the first
		// segment's label remains.
		map.onBackPressed();
		assertEquals(List.of("시작점", "100 m"), toolLabels(map));

		// Area mode: a right triangle with legs of 100 m has an area of 100 × 100 / 2 = 5000 m²,
		// which is checked to within 15 m² because the points pass through screen taps.
		map.findViewById(R.id.btn_measure_area).performClick();
		MapTestSupport.tap(view, CX, CY);
		MapTestSupport.tap(view, CX + 100000, CY);
		MapTestSupport.tap(view, CX, CY + 100000);
		String area = toolLabels(map).get(0);
		assertTrue(area, area.matches("총면적 : \\d+m²"));
		// Every non-digit is stripped, the superscript ² included, so a label reading "… 5000m²"
		// yields 5000.
		assertEquals(5000, Integer.parseInt(area.replaceAll("\\D", "")), 15);
		// After this back press no labels are left at all.
		map.onBackPressed();
		assertEquals(List.of(), toolLabels(map));
	}

	@Test
	public void moveFacilityShowsAndZoomsToFoundFacilities() throws Exception {
		// Two keys, comma-separated in one argument, find both valves.
		MapActivity map = moveTo("gd_valve", "VB1001,VB1002", "kne_mis_key");
		assertEquals("시설물 2건이 검색되었습니다", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", text(map, R.id.txtFacCount));
		assertEquals(5000, ((MapView) map.findViewById(R.id.mapView)).getCurrentScale()); // the first scale the 240 m bounds fit
		// The second moveTo opens a new page and a new map; the earlier ones are left as they are.
		MapView view = moveTo("gd_valve", "VB1001,VB1003", "kne_mis_key").findViewById(R.id.mapView);
		// centred on the found valves' bounds; a map reply asked for before they were found moves it back until the map's next reply
		assertTrue(AppTestSupport.waitFor(10000, () -> Math.abs(view.getCenter().x - 953851165) < 1000));
		// A tolerance of 1000 mm is 1 m.
		assertEquals(1952082081, view.getCenter().y, 1000);
	}

	@Test
	public void moveFacilityFaults() throws Exception {
		// An unknown table is answered with a toast.
		openMapFromWeb("moveFacility", "[\"gd_unknown\",\"1\",\"kne_mis_key\"]");
		assertTrue(waitToast("지정한 테이블은 검색을 지원하지 않습니다"));
		// A known table with an unknown key gives an alert whose message ends with that key.
		openMapFromWeb("moveFacility", "[\"gd_valve\",\"VB9999\",\"kne_mis_key\"]");
		assertTrue(waitAlert("위치 정보가 존재하지 않습니다.").endsWith("관련번호 : VB9999"));
	}
}
