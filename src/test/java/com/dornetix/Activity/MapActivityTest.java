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
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssConfig;
import com.tordabex.GSS.GssCoordTransform;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.view.MapLayer;
import com.tordabex.map.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
		((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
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

	static void near(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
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
		assertTrue(AppTestSupport.waitFor(5000, () -> tiles("kne_fac", 10000) > 0));
		assertFalse(gss.getLayer("kne_excavation").visible());
		near(0xA2BBDC, centrePixel(view)); // base tile under the facility overlay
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
}
