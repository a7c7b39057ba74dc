/*
 * Opens SignActivity through the Business plugin's sign call and checks both ways it can end. A
 * horizontal stroke through the middle followed by OK must answer the page with JSON whose image
 * field is a Base64 JPEG at the requested size. Back must set RESULT_CANCELED and answer the page
 * with the cancel error. Native graphics mode lets the JPEG be decoded and its pixels read.
 */
package com.dornetix.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignActivityTest {

	/** A stroke across the signature and OK answer the page with the JPEG at the asked size. */
	@Test
	public void pageSignDrawsAndAnswersJpeg() throws Exception {
		Page page = new Page();
		SignActivity sign = (SignActivity) page.open("Business", "sign", "[300,150]");
		SignView view = sign.findViewById(R.id.signView);
		float y = view.getHeight() / 2f;
		// A down event near the left edge and a single move near the right edge draw one line
		// across the vertical middle of the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() - 5, y, 0));
		sign.findViewById(R.id.btnAuthClose).performClick();

		assertTrue(sign.isFinishing());
		// back hands the finished screen's result to the page, and the answer is [success,
		// message].
		JSONArray answer = page.back(sign);
		assertTrue(answer.getBoolean(0));
		byte[] jpeg = Base64.decode(new JSONObject(answer.getString(1)).getString("image"), Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(300, image.getWidth());
		assertEquals(150, image.getHeight());
		// Scaled to 300 by 150, the middle row is y 75, so (150, 75) lies on the stroke and is
		// dark, while (150, 20) lies above it and stays light; the wide red thresholds allow for
		// JPEG compression.
		assertTrue(Color.red(image.getPixel(150, 75)) < 100 && Color.red(image.getPixel(150, 20)) > 200);
	}

	/** Back cancels: the page's callback gets the error, no image. */
	@Test
	public void backCancelsThePageCall() throws Exception {
		Page page = new Page();
		SignActivity sign = (SignActivity) page.open("Business", "sign", "[100,100]");
		sign.onBackPressed();
		// onBackPressed alone sets the cancelled result and finishes, and page.back then passes it
		// on to the page.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
		assertTrue(sign.isFinishing());
		JSONArray answer = page.back(sign);
		assertFalse(answer.getBoolean(0));
		assertEquals("작업이 취소되었습니다", answer.getString(1));
	}
}
