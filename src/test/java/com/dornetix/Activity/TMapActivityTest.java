/*
 * Drives the web screen's TMAP menu through Robolectric and checks the map screen it starts. The
 * started intent targets TMapActivity, and the keys set up by AppTestSupport.pointAppAtServers
 * reach both Global and the static fields of MapUtils. The first child of the content view is a
 * TMapView, and the overlay button writes a PNG to external storage that matches the map view's
 * size. Native graphics mode gives the saved picture real pixels that BitmapFactory can decode.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.Tmap.MapUtils;
import com.cysanix.Tmap.TMapView;
import com.dornetix.KNEMobileTest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TMapActivityTest {

	/** The web screen's TMAP menu opens the TMap screen with the configured keys; its button saves the map picture. */
	@Test
	public void menuOpensTMapWithKeysAndOverlaySavesScreenshot() throws Exception {
		// This has to run before the activity is built, because the keys asserted below come from
		// the setup it makes.
		AppTestSupport.pointAppAtServers();
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		shadowOf(web).clickMenuItem(Const.MENU_TMAP);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(TMapActivity.class.getName(), next.getComponent().getClassName());

		TMapActivity tmap = (TMapActivity) AppTestSupport.launch(next).get();
		assertEquals("TMAP-APP-KEY", Global.getTmapAppKey());
		assertEquals(Global.getTmapAppKey(), MapUtils.mApiKey);
		assertEquals("TMAP-BIZ-APP-KEY", MapUtils.mBizAppId);
		View map = ((ViewGroup) tmap.findViewById(R.id.contentView)).getChildAt(0);
		assertTrue(map instanceof TMapView);

		File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
		// Deleting first means the read below can only succeed if the click wrote a new file; the
		// delete at the end leaves storage as it was.
		shot.delete();
		tmap.findViewById(R.id.btnOverlay).performClick();
		// Lets the work queued by the click finish before the file is read.
		AppTestSupport.idle();
		byte[] png = Files.readAllBytes(shot.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertNotNull(saved);
		assertEquals(map.getWidth(), saved.getWidth());
		assertEquals(map.getHeight(), saved.getHeight());
		shot.delete();
	}
}
