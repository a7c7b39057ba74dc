package com.dornetix.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.tordabex.Util.MapApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.GisServer;
import stubs.server.PortalServer;
import stubs.server.TmapServer;

/** Shared by the tests and the start: the stand-in servers (started once per JVM) and the app pointed at them. */
public final class AppTestSupport {
	public static GisServer gis;
	public static PortalServer portal;
	public static TmapServer tmap;
	public static final String WEB_URL = "http://127.0.0.1:8082";
	private static java.nio.file.Path storage;

	/** Starts the stand-in servers once, points the app's preferences at them and re-reads the config. */
	public static synchronized void pointAppAtServers() throws Exception {
		if (gis == null) {
			gis = GisServer.start(0);
			portal = PortalServer.start(0);
			tmap = TmapServer.start(0, 0);
			storage = java.nio.file.Files.createTempDirectory("storage");
		}
		// one external storage for the JVM, its public folders inside it as on a device (FileProvider, Const cache the paths)
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		Application app = (Application) MapApplication.getAppContext();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("WEB_SERVER_URL", WEB_URL)
				.putString("GSS_SERVER_URL", gis.url())
				.putString("AUTH_SERVER_URL", portal.url())
				.putString("APP_KEY", "KNEMOBILE")
				.putString("NAVER_MAP_URL", gis.naverUrl())
				.commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
		Global.refresh();
	}

	/** Runs what is queued on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to ms) for background work such as HTTP tasks, running the main looper meanwhile, until done() holds. */
	public static boolean waitFor(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		idle();
		return done.getAsBoolean();
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The texts a person sees on the activity's screen, in view order. */
	public static List<String> screenTexts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
