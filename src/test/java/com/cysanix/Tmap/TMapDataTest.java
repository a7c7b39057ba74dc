/*
 * Robolectric tests that run TMapData's searches, address lookups, route requests, statistics and
 * key checks against a local stub map server. Synchronous calls are checked by their return
 * values; for callback forms, a one-slot queue's add is passed as the listener and then polled.
 * The key-check test changes the static MapUtils mode flags and the default SSL socket factory,
 * and restores both in finally blocks so that other tests see the defaults.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornetix.Activity.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.server.TmapServer;

@RunWith(RobolectricTestRunner.class)
public class TMapDataTest {

	/**
	 * Shared start and end points for the around-point searches and the route requests.
	 */
	private static final TMapPoint CITY_HALL = new TMapPoint(37.5665, 126.978);
	private static final TMapPoint STATION = new TMapPoint(37.5547, 126.9707);
	/**
	 * JUnit makes a new test instance per method, so each test gets its own TMapData.
	 */
	private final TMapData data = new TMapData();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.pointAppAtServers();
		// Every TMapData request here goes to this plain URL; statisticsAndKeyChecks later
		// switches it to the https address.
		TMapData.setBaseUrl(AppTestSupport.tmap.url());
	}

	/**
	 * Waits up to ten seconds for a callback value; a null from poll means nothing arrived, which
	 * fails the test instead of letting it hang.
	 */
	private static <T> T take(BlockingQueue<T> q) throws InterruptedException {
		T v = q.poll(10, TimeUnit.SECONDS);
		if (v == null) throw new AssertionError("no callback");
		return v;
	}

	/**
	 * Reduces POI items to their names in order, so results compare as plain lists.
	 */
	private static List<String> names(List<TMapPOIItem> items) {
		List<String> out = new ArrayList<>();
		for (TMapPOIItem i : items) out.add(i.name);
		return out;
	}

	/** Keyword, title, address and around-point searches and the categories, found and not found. */
	@Test
	public void poiSearchesAndCategories() throws Exception {
		ArrayList<TMapPOIItem> found = data.findAllPOI("주유소");
		assertEquals(Arrays.asList("서소문주유소", "회현주유소"), names(found));
		assertEquals("37.5624", found.get(0).noorLat);
		// A search with no hits gives null, not an empty list.
		assertNull(data.findAllPOI("없는곳"));
		// The second argument caps the count: the two matches become one.
		assertEquals(1, data.findAllPOI("주유소", 1).size());
		assertEquals(Arrays.asList("서울역"), names(data.findTitlePOI("서울역")));
		assertEquals(Arrays.asList("서울역"), names(data.findAddressPOI("봉래동2가")));
		assertNull(data.findAddressPOI("없는동"));

		ArrayList<TMapPOIItem> around = data.findAroundNamePOI(CITY_HALL, "주유소", 1, 5);
		assertEquals(Arrays.asList("서소문주유소", "회현주유소"), names(around));
		// distance arrives as text; parsing it shows that it is numeric and that the first hit is
		// nearest.
		assertTrue(Double.parseDouble(around.get(0).distance) < 1);
		assertNull(data.findAroundNamePOI(CITY_HALL, "기차역", 0, 5));
		assertEquals(Arrays.asList("서소문주유소"), names(data.findAroundKeywordPOI(CITY_HALL, "주유소", 1, 1)));
		BlockingQueue<ArrayList<TMapPOIItem>> aroundKeyword = new ArrayBlockingQueue<>(1);
		// The callback overload delivers the same one-item result asynchronously; take waits for
		// it.
		data.findAroundKeywordPOI(CITY_HALL, "주유소", 1, 1, aroundKeyword::add);
		assertEquals(Arrays.asList("서소문주유소"), names(take(aroundKeyword)));

		// Without a code the full list holds ten categories; with "0102" only its single lower
		// category comes back.
		assertEquals(10, data.getBizCategory().size());
		BlockingQueue<ArrayList<BizCategory>> cats = new ArrayBlockingQueue<>(1);
		data.getBizCategory("0102", cats::add);
		ArrayList<BizCategory> lower = take(cats);
		assertEquals(1, lower.size());
		assertEquals("기차역", lower.get(0).lowerBizName);
	}

	/** GPS to address, reverse geocoding and the reverse label take the nearest entry. */
	@Test
	public void addressesAndLabel() throws Exception {
		assertEquals("서울특별시 중구 봉래동2가 122", data.convertGpsToAddress(37.5548, 126.971));
		TMapAddressInfo info = data.reverseGeocoding(37.5634, 126.9872, "A10");
		assertEquals("명동2가", info.strLegalDong);
		assertEquals("명동길", info.strRoadName);
		assertEquals("A10", info.strAddressType);
		BlockingQueue<TMapLabelInfo> label = new ArrayBlockingQueue<>(1);
		// Static call whose label coordinates come back as text, so latitude is compared as the
		// string "37.5725".
		TMapData.findReverseLabel(new TMapPoint(37.5725, 126.976), 15, label::add);
		TMapLabelInfo l = take(label);
		assertEquals("세종문화회관", l.labelName);
		assertEquals("37.5725", l.labelLat);
	}

	/** Paths come back as polylines from start to end, and as documents, the time-machine path through its waypoint. */
	@Test
	public void pathsAsPolylinesAndDocuments() throws Exception {
		TMapPolyLine line = data.findPathData(CITY_HALL, STATION);
		// The stub route holds only start and end, so the polyline has exactly two points in
		// travel order.
		assertEquals(2, line.mLinePoints.size());
		assertEquals(37.5665, line.mLinePoints.get(0).getLatitude(), 1e-9);
		assertEquals(126.9707, line.mLinePoints.get(1).getLongitude(), 1e-9);
		assertEquals(2, data.findPathDataWithType(TMapData.TMapPathType.PEDESTRIAN_PATH, CITY_HALL, STATION).mLinePoints.size());
		Document doc = data.findPathDataAllType(TMapData.TMapPathType.BICYCLE_PATH, CITY_HALL, STATION);
		// This variant returns the raw reply Document instead of a polyline; its first name
		// element holds the route title.
		assertEquals("출발지 → 도착지", doc.getElementsByTagName("name").item(0).getTextContent());

		HashMap<String, String> params = new HashMap<>();
		params.put("rStName", "시청");
		params.put("rStlat", "37.5665");
		params.put("rStlon", "126.978");
		params.put("rGoName", "서울역");
		params.put("rGolat", "37.5547");
		params.put("rGolon", "126.9707");
		params.put("type", "departure");
		// The waypoint is placed between start and end: the coordinates text lists lon,lat pairs
		// for start, waypoint and end, in that order.
		Document tm = data.findTimeMachineCarPath(params, new Date(), new ArrayList<>(Arrays.asList(new TMapPoint(37.5592, 126.9773))));
		assertEquals("126.978,37.5665 126.9773,37.5592 126.9707,37.5547",
				tm.getElementsByTagName("coordinates").item(0).getTextContent());
	}

	/** Statistics over https are accepted; the api-key and biz-app-id checks report the refusal. */
	@Test
	public void statisticsAndKeyChecks() throws Exception {
		BlockingQueue<String> result = new ArrayBlockingQueue<>(2);
		try {
			// The MapUtils flags are static and shared by every test, so finally resets both even
			// if an assertion fails.
			MapUtils.mIsMapOp = true;
			TMapData.checkApiKey("MOBILE", result::add);
			assertTrue(take(result).startsWith("인증되지 않은 키입니다."));
			MapUtils.mIsMapOp = false;
			MapUtils.mIsMapPickat = true;
			TMapData.checkApiKey("MOBILE", result::add);
			assertTrue(take(result).startsWith("인증되지 않은 키입니다."));
		} finally {
			MapUtils.mIsMapOp = false;
			MapUtils.mIsMapPickat = false;
		}
		// A refused key leaves isVerifyApiKey false.
		assertTrue(!MapUtils.isVerifyApiKey);

		// The https stub uses its own certificate; its client context's socket factory becomes the
		// HttpsURLConnection default, and the previous one is put back afterwards.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(TmapServer.clientContext().getSocketFactory());
		try {
			TMapData.setBaseUrl(AppTestSupport.tmap.httpsUrl());
			// The "poi" call with true is reported as sent; an empty name with false is not.
			assertTrue(TMapData.invokeStatistics("BIZ", "poi", true));
			assertTrue(!TMapData.invokeStatistics("BIZ", "", false));
			TMapData.checkBizAppId("BIZ", result::add);
			assertEquals("BizAppId 인증에 실패 했습니다.", take(result));
			assertTrue(!MapUtils.isVerifyBizappId);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
		}
	}
}
