package com.dornetix.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.security.DebugModeCheckReceiver;
import com.dornetix.security.SecurityCertification;
import com.dornetix.security.SecurityCheckNotification;
import com.galvetia.portal.BizMOBPortal;
import com.galvetia.portal.task.AppDownloadTask;
import com.tordabex.Util.MapApplication;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.PortalServer;

/** The launcher, always begun behind its root check (never resumed; see AppTestSupport). */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckActivityTest {

	@After
	public void restore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(Const.SP_KEY_AUTH_ID).commit();
		AppTestSupport.pointAppAtServers();
	}

	/** Start: the manifest's application, the launcher's shortcut, behind the check the config and, with no AUTH_ID, registration. */
	@Test
	public void startWithoutAuthIdOpensRegistrationWithConfiguredPhoneNumber() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MapApplication);
		AppTestSupport.pointAppAtServers();
		Global.setPhoneNumber("01012345678");	// as gss.xml //config/auth/phoneNumber would give it

		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		assertEquals("launcher", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
		launcher.onCheckComplete();

		assertEquals(AppTestSupport.portal.url(), Global.getVersionUrl());
		assertEquals(AppTestSupport.WEB_URL + "/login.do", Global.getLoginUrl());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(RegistDeviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("01012345678", next.getStringExtra("phoneNumber"));
	}

	/** A permission still missing (here fine location) is asked for before the launcher goes on. */
	@Test
	public void missingPermissionIsAskedBeforeGoingOn() throws Exception {
		AppTestSupport.pointAppAtServers();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		launcher.onCheckComplete();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(launcher).getNextStartedActivity().getAction());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
	}

	/** The root check looks for su and the superuser app at their system paths (the lookup alone: the check itself ends the JVM here). */
	@Test
	public void rootCheckLooksAtSystemPaths() throws Exception {
		Method createFiles = SecurityCertification.class.getDeclaredMethod("createFiles");
		createFiles.setAccessible(true);
		File[] paths = (File[]) createFiles.invoke(new SecurityCertification(Robolectric.buildActivity(DeviceCheckActivity.class).get()));
		assertEquals(new File("/system/bin/su"), paths[0]);
		assertEquals(new File("/data/data/com.noshufou.android.su"), paths[3]);
	}

	/** The USB state receiver is registered at the start; with ADB off it lets the app go on. */
	@Test
	public void usbStateWithAdbOffLetsTheAppGoOn() throws Exception {
		AppTestSupport.pointAppAtServers();
		Application app = RuntimeEnvironment.getApplication();
		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		Intent usb = new Intent("android.hardware.usb.action.USB_STATE");
		assertTrue(shadowOf(app).getReceiversForIntent(usb).contains(DebugModeCheckReceiver.receiver));

		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		app.sendBroadcast(usb);
		AppTestSupport.idle();
		assertFalse(launcher.isFinishing());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** With ADB on, the receiver's warning is posted (channel "0015", id 13) before the app closes; called as the receiver calls it, since its exit would end the test JVM. */
	@Test
	public void adbOnWarningIsPosted() throws Exception {
		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		new SecurityCheckNotification().sendNotification(launcher,
				launcher.getResources().getString(R.string.security_warning), launcher.getResources().getString(R.string.security_debug_mode));
		Notification warning = shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
		assertEquals("0015", warning.getChannelId());
		assertEquals(launcher.getString(R.string.security_warning), warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(launcher.getString(R.string.security_debug_mode), warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** A newer version on the portal downloads with the progress bar and starts the package installer; a failed download says so. */
	@Test
	public void newerVersionDownloadsAndStartsInstallerOrReportsError() throws Exception {
		AppTestSupport.pointAppAtServers();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Const.SP_KEY_AUTH_ID, "1234").commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
		File saved = new File(Const.APP_DATA_ROOT_DIR, "app_1.0.1.apk");
		saved.delete();

		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		launcher.onCheckComplete();
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(launcher).peekNextStartedActivity() != null));
		Intent install = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.dornetix.KNEMobileTest.provider", install.getData().getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/portal/app_1.0.1.apk").toPath()), Files.readAllBytes(saved.toPath()));
		String downloading = app.getString(R.string.apk_download_msg);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& downloading.equals(shadowOf((ProgressDialog) d).getMessage().toString())));
		saved.delete();

		// a portal whose latest file is missing: the download fails with 404
		File data = Files.createTempDirectory("portal").toFile();
		new File(data, "data/portal").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(data, "data/portal/portal.properties"))) {
			out.write("auth_no=1234\napp_major_version=1\napp_minor_version=0\napp_build_version=2\napp_filename=app_1.0.2.apk\n".getBytes());
		}
		String stubsDir = System.getProperty("stubs.dir", "stubs");
		System.setProperty("stubs.dir", data.getPath());
		PortalServer broken = PortalServer.start(0);
		System.setProperty("stubs.dir", stubsDir);
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Const.SP_KEY_AUTH_SERVER_URL, broken.url()).commit();
			Global.refresh();
			DeviceCheckActivity again = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
			again.onCheckComplete();
			assertTrue(AppTestSupport.waitFor(10000, () -> "update error!".equals(ShadowToast.getTextOfLatestToast())));
			assertNull(shadowOf(again).getNextStartedActivity());
			assertFalse(new File(Const.APP_DATA_ROOT_DIR, "app_1.0.2.apk").exists());
		} finally {
			broken.stop();
		}
	}

	/** Update with progress and no newer app: the listener hears ERR001 and the bar closes, on a second screen too, with its own bar; a download request without its target reports failure. */
	@Test
	public void updateWithProgressReportsNoUpdateOnEachScreen() throws Exception {
		AppTestSupport.pointAppAtServers();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		BizMOBPortal.setServerURL(AppTestSupport.portal.url());
		BlockingQueue<JSONObject> results = new ArrayBlockingQueue<>(1);
		for (int i = 0; i < 2; i++) {	// the second screen starts after the first is destroyed
			ActivityController<DeviceCheckActivity> screen = Robolectric.buildActivity(DeviceCheckActivity.class).create();
			BizMOBPortal.updateProcessWithProgress(screen.get(), "KNEMOBILE", false, Const.APP_DATA_ROOT_DIR, results::add);
			JSONObject result = results.poll(10, TimeUnit.SECONDS);
			assertEquals("ERR001", result.getJSONObject("header").getString("error_code"));
			AppTestSupport.idle();
			assertFalse(BizMOBPortal.getProgressBarDialog().isShowing());
			assertSame(screen.get(), ((ContextWrapper) BizMOBPortal.getProgressBarDialog().getContext()).getBaseContext());
			screen.destroy();
		}

		JSONObject failed = (JSONObject) new AppDownloadTask().execute(new JSONObject(), null).get(10, TimeUnit.SECONDS);
		assertFalse(failed.getBoolean("result"));
	}
}
