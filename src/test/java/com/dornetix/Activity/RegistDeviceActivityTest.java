/*
 * Drives device registration end to end. The launcher, with no auth ID stored, starts the
 * registration screen, and the number typed there is checked by an asynchronous request. An
 * accepted number finishes that screen with RESULT_OK. Handing that result back to the launcher
 * stores the ID, and its next check goes on to the web screen. A second registration screen then
 * checks the shared progress dialog and the close path.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.galvetia.portal.BizMOBPortal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistDeviceActivityTest {

	/**
	 * Removes the stored auth ID and calls pointAppAtServers again, so a registration made here
	 * does not reach the next test.
	 */
	@After
	public void restore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(Const.SP_KEY_AUTH_ID).commit();
		AppTestSupport.pointAppAtServers();
	}

	/** Registration at the portal: empty, wrong and issued auth numbers; the launcher stores the ID and goes on to the update check; closing ends with 1111. */
	@Test
	public void registersWithIssuedAuthNumberThenLauncherChecksForUpdate() throws Exception {
		AppTestSupport.pointAppAtServers();
		Application app = RuntimeEnvironment.getApplication();
		// Sets the versionName that Robolectric's package manager reports for the app before the
		// launcher is built, so any version the app reads from it is 1.0.1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		DeviceCheckActivity launcher = Robolectric.buildActivity(DeviceCheckActivity.class).create().get();
		// Called directly instead of through the root check; with no auth ID stored, it starts the
		// registration screen taken on the next line.
		launcher.onCheckComplete();
		Intent registIntent = shadowOf(launcher).getNextStartedActivity();
		RegistDeviceActivity regist = (RegistDeviceActivity) AppTestSupport.launch(registIntent).get();
		EditText authID = regist.findViewById(R.id.authID);

		regist.findViewById(R.id.btnExecute).performClick();
		assertEquals("인증번호를 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		authID.setText("0000");
		regist.findViewById(R.id.btnExecute).performClick();
		// The check answers asynchronously, so the toast is polled for up to ten seconds; a
		// rejected number leaves the screen open for another try.
		assertTrue(AppTestSupport.waitFor(10000, () -> "인증번호가 올바르지 않습니다".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(regist.isFinishing());

		authID.setText("5678");
		regist.findViewById(R.id.btnExecute).performClick();
		assertTrue(AppTestSupport.waitFor(10000, regist::isFinishing));
		assertEquals("등록성공", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());

		// Hands the registration result to the launcher as its activity result; the stored ID is
		// read back with -1 as default, so a missing save fails the assertion.
		shadowOf(launcher).receiveResult(registIntent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(app).getString(Const.SP_KEY_AUTH_ID, "-1"));
		launcher.onCheckComplete();	// what its root check calls when it resumes and passes
		// peek leaves the intent queued, so the next line can still take and inspect it.
		assertTrue(AppTestSupport.waitFor(10000, () -> shadowOf(launcher).peekNextStartedActivity() != null));
		assertEquals(WebActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		RegistDeviceActivity closing = (RegistDeviceActivity) AppTestSupport.launch(registIntent).get();
		// a second screen registering shows its own progress dialog, not the first screen's
		((EditText) closing.findViewById(R.id.authID)).setText("0000");
		closing.findViewById(R.id.btnExecute).performClick();
		assertTrue(AppTestSupport.waitFor(10000, () -> "인증번호가 올바르지 않습니다".equals(ShadowToast.getTextOfLatestToast())));
		// The progress dialog comes from a static getter, so its wrapped context is compared by
		// identity with the second screen.
		assertSame(closing, ((ContextWrapper) BizMOBPortal.getProgressDialog().getContext()).getBaseContext());
		closing.findViewById(R.id.btnAuthClose).performClick();
		// Confirms the close prompt; idle then runs the posted work that finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(closing.isFinishing());
		assertEquals(1111, shadowOf(closing).getResultCode());	// not handed to the launcher: it ends the JVM
	}
}
