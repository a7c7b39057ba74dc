package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.GSS.GssConfig;
import com.tordabex.GSS.GssCoordTransform;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.tool.DrawTool;
import com.tordabex.map.view.MapLayer;
import com.tordabex.map.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	static Intent local() {
		return new Intent().setClassName("com.dornetix.KNEMobileTest", MapActivity.class.getName());
	}

	/** Starts the map as the app does, hands it its surface as the system would and waits for the first map. */
	static ActivityController<MapActivity> open(Intent intent) throws Exception {
		ActivityController<MapActivity> c = AppTestSupport.launch(intent);
		MapView view = c.get().findViewById(R.id.mapView);
		MapTestSupport.surface(view);
		assertTrue(AppTestSupport.waitFor(10000, () -> tiles("kne_base", view.getCurrentScale()) > 0));
		return c;
	}

	/** Tiles of a layer and scale kept by GssCacheProvider (the cache path is the tile URL's path). */
	static int tiles(String layer, int scale) {
		String[] files = new File(Const.TILE_CACHE_DATA_DIR + "/gss/tile/" + layer + "/" + scale).list();
		int n = 0;
		if (files != null) for (String col : files) n += new File(Const.TILE_CACHE_DATA_DIR + "/gss/tile/" + layer + "/" + scale, col).list().length;
		return n;
	}

	static MapView mapView(MapActivity map) {
		return map.findViewById(R.id.mapView);
	}

	static int centrePixel(MapView view) {
		return view.getBitmap().getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xFFFFFF;
	}

	/** Waits until the map's middle pixel shows the colour (each channel within 8). */
	static boolean shows(MapView view, int colour) throws InterruptedException {
		return AppTestSupport.waitFor(10000, () -> {
			int pixel = centrePixel(view);
			for (int shift = 0; shift < 24; shift += 8)
				if (Math.abs(((colour >> shift) & 0xFF) - ((pixel >> shift) & 0xFF)) > 8) return false;
			return true;
		});
	}

	/** Base tile F2EFE9 under the facility overlay 1E64C8 at alpha 0x60; the Naver image 5B8C5A alone and under it. */
	static final int TERRAIN_AND_FACILITIES = 0xA2BBDC, NAVER = 0x5B8C5A, NAVER_AND_FACILITIES = 0x447D83;

	/** A file in the tile cache that only a cache clear removes (the clear runs "rm -r" without waiting). */
	static File marker() throws Exception {
		File marker = new File(Const.TILE_CACHE_DATA_DIR, "marker");
		marker.getParentFile().mkdirs();
		assertTrue(marker.createNewFile());
		return marker;
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** 1. Local start: options, layers, layout, tiles cached and drawn, scale texts; centre and level kept over a stop. */
	@Test
	public void localStartDrawsTheMapAndKeepsCentreAndLevel() throws Exception {
		AppTestSupport.pointAppAtServers();
		ActivityController<MapActivity> c = open(local());
		MapActivity map = c.get();
		MapView view = mapView(map);
		MapLayer gss = view.getTopLevelLayer().getLayer(Const.GSSLayer);
		for (String layer : new String[] { "kne_base", "kne_fac", "kne_excavation", "kne_pipe_thickness" })
			assertNotNull(layer, gss.getLayer(layer));
		assertFalse(gss.getLayer("kne_excavation").visible());
		assertTrue(shows(view, TERRAIN_AND_FACILITIES));
		assertTrue(tiles("kne_fac", 10000) > 0);
		assertTrue(AppTestSupport.screenTexts(map).contains("1:10,000"));
		assertTrue(AppTestSupport.screenTexts(map).contains("265 m"));
		assertEquals("UTM-K_mm", GssConfig.getInstance().mCRS);

		GeoPoint moved = new GeoPoint(953801165, 1952132081);
		view.setCenter(moved);
		view.setCurrentLevel(2);
		c.pause().stop().destroy();
		MapView again = mapView((MapActivity) AppTestSupport.launch(local()).get());
		assertEquals(moved.x, again.getCenter().x, 100);
		assertEquals(moved.y, again.getCenter().y, 100);
		assertEquals(2, again.getCurrentLevel());
	}

	/** 1. From the web: MapControl.show(x, y, level) through the bridge opens the map there, at that level. */
	@Test
	public void webShowOpensTheMapAtThePointAndLevel() throws Exception {
		Page page = new Page().call("MapControl", "show", "[953801165,1952132081,3]");
		MapView view = mapView(open(shadowOf(page.activity).getNextStartedActivity()).get());
		assertEquals(2, view.getCurrentLevel());
		assertEquals(953801165, view.getCenter().x, 100);
		assertEquals(1952132081, view.getCenter().y, 100);
		assertTrue(tiles("kne_base", 2500) > 0);
	}

	/** 2. The level dialog, a pan and a pinch each end in a new level or centre and a new map. */
	@Test
	public void levelDialogPanAndPinchRequestNewMaps() throws Exception {
		AppTestSupport.pointAppAtServers();
		MapActivity map = open(local()).get();
		MapView view = mapView(map);
		map.findViewById(R.id.btn_level_select).performClick();
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level : 2 (1,000)", levels.getListView().getAdapter().getItem(1));
		shadowOf(levels).clickOnItem(1);
		assertEquals(1, view.getCurrentLevel());
		assertTrue(AppTestSupport.waitFor(10000, () -> tiles("kne_base", 1000) > 0));
		assertTrue(AppTestSupport.screenTexts(map).contains("1:1,000"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a pan within 1 s of the last pinch (time 0 at first) is ignored; the test clock starts near 0
		float x = view.getCenter().x, perPixel = view.getMapProjection().getBound().getWidth() / view.getWidth();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 200, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 310 - 30 * i, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals(x + 300 * perPixel, view.getCenter().x, 2 * perPixel);
		// the stand-in's tiles are 256 px: the column at the new right edge was never in view before
		long column = (long) Math.floor((view.getCenter().x + (view.getWidth() / 2 - 1) * perPixel) / (256 * perPixel));
		assertTrue(AppTestSupport.waitFor(10000, () -> new File(Const.TILE_CACHE_DATA_DIR + "/gss/tile/kne_base/1000/" + column).exists()));

		Field lastZoom = DrawTool.class.getDeclaredField("lastZoom"); // the pinch's time, shared by all tools
		lastZoom.setAccessible(true);
		long saved = lastZoom.getLong(null);
		try {
			pinch(view, 60, 155);
			assertEquals(0, view.getCurrentLevel());
			assertTrue(AppTestSupport.waitFor(10000, () -> tiles("kne_base", 500) > 0));
		} finally {
			lastZoom.setLong(null, saved);
		}
	}

	/** Two fingers on the diagonal through the view's middle, moving from d to d2 px off it. */
	static void pinch(View view, int d, int d2) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		long t = SystemClock.uptimeMillis();
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		for (int i = 0; i <= 20; i++) {
			int off = d + (d2 - d) * i / 20;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = cx - off; at[0].y = cy - off; at[1].x = cx + off; at[1].y = cy + off;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			if (i == 20)
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** 3. Layer setting: Naver satellite + facilities, then terrain + facilities (button and menu 4). */
	@Test
	public void layerSettingSwitchesNaverAndTerrain() throws Exception {
		AppTestSupport.pointAppAtServers();
		MapActivity map = open(local()).get();
		MapView view = mapView(map);
		MapLayer naver = view.getTopLevelLayer().getLayer(Const.NaverLayer), base = view.getTopLevelLayer().getLayer("kne_base");
		assertFalse(naver.visible());
		map.findViewById(R.id.btn_map_select).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(naver.visible());
		assertFalse(base.visible());
		assertTrue(shows(view, NAVER_AND_FACILITIES));
		naver.removeCache();
		view.render(); // the Naver images asked again; dropped while they load, they still take the loading dialog down
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		naver.removeCache();
		assertTrue(AppTestSupport.waitFor(5000, () -> !loading.isShowing()));

		shadowOf(map).clickMenuItem(4);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		assertFalse(naver.visible());
		assertTrue(base.visible());
		assertTrue(shows(view, TERRAIN_AND_FACILITIES));
	}

	/** 4. Excavation and pipe-thickness toggles: ON/OFF sets the flag, the layer and the button. */
	@Test
	public void excavationAndPipeThicknessToggles() throws Exception {
		AppTestSupport.pointAppAtServers();
		MapActivity map = open(local()).get();
		MapLayer gss = mapView(map).getTopLevelLayer().getLayer(Const.GSSLayer);
		GssConfig config = GssConfig.getInstance();
		try {
			View excavation = map.findViewById(R.id.btn_excavation_toggle), pipe = map.findViewById(R.id.btn_pipe_thickness_toggle);
			excavation.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(config.mExcavationCheck);
			assertEquals(R.drawable.tool_icon_07_on, background(excavation));
			assertTrue(gss.getLayer("kne_excavation").visible());
			assertTrue(AppTestSupport.waitFor(10000, () -> tiles("kne_excavation", 10000) > 0));

			pipe.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(config.mPipe_thicknessCheck);
			assertEquals(R.drawable.tool_icon_08_on, background(pipe));
			assertTrue(gss.getLayer("kne_pipe_thickness").visible());
			assertTrue(AppTestSupport.waitFor(10000, () -> tiles("kne_pipe_thickness", 10000) > 0));

			excavation.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertFalse(config.mExcavationCheck);
			assertEquals(R.drawable.tool_icon_07, background(excavation));
			assertFalse(gss.getLayer("kne_excavation").visible());
			assertTrue(gss.getLayer("kne_pipe_thickness").visible());
		} finally {
			config.mExcavationCheck = config.mPipe_thicknessCheck = false;
		}
	}

	/** 5. Options menu: cache delete, default centre, quit; the cache is cleared once a day on resume. */
	@Test
	public void optionsMenuAndDailyCacheClear() throws Exception {
		AppTestSupport.pointAppAtServers();
		ActivityController<MapActivity> c = open(local());
		MapActivity map = c.get();
		MapView view = mapView(map);
		File marker = marker();
		shadowOf(map).clickMenuItem(1);
		assertEquals("캐쉬가 삭제되었습니다", ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.waitFor(5000, () -> !marker.exists()));

		view.setCenter(new GeoPoint(953801165, 1952132081));
		shadowOf(map).clickMenuItem(2);
		assertEquals(953901165, view.getCenter().x, 100);
		assertEquals(1952032081, view.getCenter().y, 100);

		File daily = marker();
		c.pause().resume();
		assertTrue(daily.exists()); // same day: kept
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(map).edit().putString("MapCacheDate", "2000-01-01").commit();
		c.pause().resume();
		assertTrue(ShadowToast.showedToast("캐쉬 자동삭제"));
		assertTrue(AppTestSupport.waitFor(5000, () -> !daily.exists()));

		shadowOf(map).clickMenuItem(0);
		assertTrue(map.isFinishing());
	}

	/** 6. My location: updates start, a fix moves the centre to its projected point; with no provider the settings alert shows. */
	@Test
	public void myLocationFollowsFixesAndAsksForSettings() throws Exception {
		AppTestSupport.pointAppAtServers();
		MapActivity map = open(local()).get();
		MapView view = mapView(map);
		View gps = map.findViewById(R.id.btn_current_location);
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		gps.performClick();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(map));
		assertEquals(R.drawable.icon_17_on, background(gps));
		assertEquals(View.VISIBLE, map.findViewById(R.id.gps_center).getVisibility());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(127.5);
		fix.setLatitude(38.0); // the UTM-K origin: 1000 km east, 2000 km north
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
		AppTestSupport.idle();
		assertEquals(1e9f, view.getCenter().x, 1000);
		assertEquals(2e9f, view.getCenter().y, 1000);

		gps.performClick();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(map));
		assertEquals(R.drawable.icon_17, background(gps));

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("위치정보 수신 설정", shadowOf(settings).getTitle());
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertEquals(R.drawable.icon_17, background(gps));

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // GPS alone, a fix once had: off and on again still listens
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		gps.performClick();
		gps.performClick();
		gps.performClick();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(map));
	}

	/** Fault: a street address without a lot number is looked up; not found (Robolectric's Geocoder answers nothing), the map opens at its default place. */
	@Test
	public void streetAddressAloneOpensTheMapAtItsDefaultPlace() throws Exception {
		AppTestSupport.pointAppAtServers();
		MapActivity map = (MapActivity) AppTestSupport.launch(local().putExtra("street", "세종대로 110")).get();
		assertTrue(ShadowToast.showedToast("위치조회가 되지 않아 기본위치로 이동합니다"));
		assertNotNull(mapView(map).getTopLevelLayer().getLayer("GSS"));
	}

	/** 7. GssCoordTransform: WGS84 points come back as the stand-in's UTM-K mm; with the server down it fails. */
	@Test
	public void coordTransformAnswersAndFails() throws Exception {
		AppTestSupport.pointAppAtServers();
		AtomicReference<Object> got = new AtomicReference<>();
		GssCoordTransform.GssCoordTransformListener listener = new GssCoordTransform.GssCoordTransformListener() {
			public void success(GeoPoint[] points) { got.set(points); }
			public void fail() { got.set("fail"); }
		};
		new GssCoordTransform(listener).execute(new GeoPoint(127.5f, 38f), new GeoPoint(126.978f, 37.5665f));
		assertTrue(AppTestSupport.waitFor(10000, () -> got.get() != null));
		GeoPoint[] points = (GeoPoint[]) got.get();
		assertEquals(2, points.length);
		assertEquals(1e9f, points[0].x, 100);
		assertEquals(2e9f, points[0].y, 100);
		assertEquals(953901165, points[1].x, 1000);
		assertEquals(1952032081, points[1].y, 1000);

		got.set(null);
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(com.tordabex.Util.MapApplication.getAppContext()).edit()
				.putString("GSS_SERVER_URL", "http://127.0.0.1:1/gss?").commit();
		Global.refresh();
		try {
			new GssCoordTransform(listener).execute(new GeoPoint(127.5f, 38f));
			assertTrue(AppTestSupport.waitFor(10000, () -> got.get() != null));
			assertEquals("fail", got.get());
		} finally {
			AppTestSupport.pointAppAtServers();
		}
	}

	/** Fault: with the GIS server down there is no terrain layer; the setting says so and still switches to Naver alone. */
	@Test
	public void layerSettingWithoutGssOffersNaverOnly() throws Exception {
		AppTestSupport.pointAppAtServers();
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(com.tordabex.Util.MapApplication.getAppContext()).edit()
				.putString("GSS_SERVER_URL", "http://127.0.0.1:1/gss?").commit();
		Global.refresh();
		try {
			MapActivity map = (MapActivity) AppTestSupport.launch(local()).get();
			MapView view = mapView(map);
			MapTestSupport.surface(view);
			map.findViewById(R.id.btn_map_select).performClick();
			boolean told = false;
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				told |= d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("GSS 기본도가 없습니다");
			assertTrue(told);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(0);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(view.getTopLevelLayer().getLayer(Const.NaverLayer).visible());
			assertTrue(shows(view, NAVER));
		} finally {
			AppTestSupport.pointAppAtServers();
		}
	}
}
