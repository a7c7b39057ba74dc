package com.dornetix.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssLayer;
import com.tordabex.map.view.MapView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** What the map tests share: the map's surface, taps on the map, alerts, results handed back. */
final class MapTestSupport {
	/** Gives the map its surface as the system does: its holder's callbacks hear the surface's size. */
	static void surface(MapView view) {
		((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
	}

	/** The map as the system shows it: its surface gets its size, then the GIS options and map reply are awaited. */
	static MapView showMap(MapActivity map) throws Exception {
		MapView view = (MapView) map.findViewById(R.id.mapView);
		surface(view);
		GssLayer gss = (GssLayer) view.getTopLevelLayer().getLayer("GSS");
		if (!AppTestSupport.waitFor(10000, () -> gss.getLayerCount() > 0 && !GssLayer.isTasking))
			throw new AssertionError("no map reply");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the select tool takes taps 2 s after a zoom (from boot here)
		return view;
	}

	/** A finger tap on the world point x,y (UTM-K mm); the tap is confirmed after the double-tap timeout. */
	static void tap(MapView view, double x, double y) {
		touch(view, x, y, MotionEvent.ACTION_DOWN);
		touch(view, x, y, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void doubleTap(MapView view, double x, double y) {
		touch(view, x, y, MotionEvent.ACTION_DOWN);
		touch(view, x, y, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(view, x, y, MotionEvent.ACTION_DOWN);
		touch(view, x, y, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(MapView view, double x, double y, int action) {
		PointF p = view.getMapProjection().w2s((float) x, (float) y);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Waits for an alert (not a progress dialog) and gives its message; the alert is then forgotten. */
	static String alertMessage() throws Exception {
		AppTestSupport.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return alert instanceof ProgressDialog ? null : shadowOf(alert).getMessage().toString();
	}

	/** Hands an activity's result back to the activity that started it for a result. */
	static void returnResult(android.app.Activity caller, Intent started, android.app.Activity callee) {
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		AppTestSupport.idle();
	}
}
