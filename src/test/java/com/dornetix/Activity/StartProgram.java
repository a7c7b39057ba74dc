package com.dornetix.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.map.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;

/**
 * The program's start (not a test; run by ./start): the stand-in servers, the app pointed at them,
 * the launcher behind its root check (see README), then the screen that shows: its texts printed and
 * a PNG of it saved in target/screen.png. -Dstart.activity=CLASS -Dstart.extras=k=v,k=v opens another
 * screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		AppTestSupport.pointAppAtServers();
		System.out.println("GIS " + AppTestSupport.gis.url() + "  portal " + AppTestSupport.portal.url());
		String name = System.getProperty("start.activity", "");
		Activity shown;
		if (name.isEmpty()) {
			DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
			launcher.onCheckComplete();
			Intent next = null;
			AppTestSupport.waitFor(10000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
			next = shadowOf(launcher).getNextStartedActivity();
			shown = next == null ? launcher : AppTestSupport.launch(next).get();
		} else {
			Intent intent = new Intent().setClassName("com.dornetix.KNEMobileTest", name.contains(".") ? name : "com.dornetix.Activity." + name);
			for (String kv : System.getProperty("start.extras", "").split(",")) {
				if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			shown = AppTestSupport.launch(intent).get();
		}
		showSurfaces(shown.getWindow().getDecorView());
		AppTestSupport.waitFor(5000, () -> false);
		System.out.println("Screen: " + shown.getClass().getName());
		for (String text : AppTestSupport.screenTexts(shown)) System.out.println("  " + text);
		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// A SurfaceView's content lies under the window: the window's background, each map's picture
		// at its place, then the window without its background (the controls over the map).
		Canvas canvas = new Canvas(bitmap);
		Drawable background = root.getBackground();
		if (background != null) background.draw(canvas);
		drawMaps(root, canvas);
		root.setBackground(null);
		root.draw(canvas);
		root.setBackground(background);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void drawMaps(View v, Canvas canvas) {
		if (v instanceof MapView && v.getWidth() > 0 && v.getHeight() > 0) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			canvas.drawBitmap(((MapView) v).getBitmap(), at[0], at[1], null);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) drawMaps(((ViewGroup) v).getChildAt(i), canvas);
	}

	/** Gives each SurfaceView (the map) its surface, as the system does when the window shows. */
	private static void showSurfaces(View v) {
		if (v instanceof SurfaceView)
			((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, v.getWidth(), v.getHeight());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) showSurfaces(((ViewGroup) v).getChildAt(i));
	}
}
