package com.dornetix.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.GSS.GssLayer;
import com.tordabex.map.view.MapView;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** What the map tests share: the page's plugin calls through the Cordova bridge, the map's surface, taps on the map. */
final class MapTestSupport {
	static CordovaWebView webView(View v) {
		if (v instanceof CordovaWebView) return (CordovaWebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CordovaWebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	/** The page's cordova.exec(service, action, args) as Cordova 2.x sends it: a gap: prompt. */
	static void exec(WebActivity web, String service, String action, String args) {
		CordovaWebView view = webView(web.getWindow().getDecorView());
		shadowOf(view).getWebChromeClient().onJsPrompt(view, "", args,
				"gap:[\"" + service + "\",\"" + action + "\",\"" + service + "1\",true]", new JsPromptResult(r -> { }));
	}

	/** The last callback the page got: [ok, message]. */
	static JSONArray lastCallback(WebActivity web) throws Exception {
		String js = shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
		if (js == null || !js.startsWith("javascript:cordova.callbackFromNative(")) return null;
		boolean ok = js.contains("\",true,");
		JSONArray message = new JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1));
		return new JSONArray().put(ok).put(message.opt(0));
	}

	/** The map as the system shows it: its surface gets its size, then the GIS options and map reply are awaited. */
	static MapView showMap(MapActivity map) throws Exception {
		MapView view = (MapView) map.findViewById(R.id.mapView);
		view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());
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
