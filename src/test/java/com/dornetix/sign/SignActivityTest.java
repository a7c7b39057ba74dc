package com.dornetix.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;

import com.dornetix.Activity.AppTestSupport;
import com.dornetix.Activity.PageBridge;
import com.dornetix.Activity.WebActivity;
import com.dornetix.KNEMobileTest.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignActivityTest {

	private static SignActivity open(WebActivity web, Intent started) {
		assertEquals(SignActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SignActivity.class, started).setup().get();
	}

	/** The page's sign call opens the signature screen at the asked size; a stroke and OK answer the page with the JPEG. */
	@Test
	public void pageSignDrawsAndAnswersJpeg() throws Exception {
		AppTestSupport.pointAppAtServers();
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		PageBridge.call(web, "Business", "sign", new JSONArray().put(300).put(150));
		Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
		SignActivity sign = open(web, started);

		SignView view = sign.findViewById(R.id.signView);
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() - 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, view.getWidth() - 5, y, 0));
		sign.findViewById(R.id.btnAuthClose).performClick();

		ShadowActivity result = shadowOf(sign);
		assertTrue(sign.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		shadowOf(web).receiveResult(started, result.getResultCode(), result.getResultIntent());
		JSONArray answer = PageBridge.answer(web);
		assertTrue(answer.getBoolean(0));
		byte[] jpeg = Base64.decode(new JSONObject(answer.getString(1)).getString("image"), Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(300, image.getWidth());
		assertEquals(150, image.getHeight());
		assertTrue(Color.red(image.getPixel(150, 75)) < 100);
		assertTrue(Color.red(image.getPixel(150, 20)) > 200);
	}

	/** Back on the signature screen cancels: the page's callback gets the error, no image. */
	@Test
	public void backCancelsThePageCall() throws Exception {
		AppTestSupport.pointAppAtServers();
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		PageBridge.call(web, "Business", "sign", new JSONArray().put(100).put(100));
		Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
		SignActivity sign = open(web, started);
		sign.onBackPressed();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
		shadowOf(web).receiveResult(started, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		JSONArray answer = PageBridge.answer(web);
		assertFalse(answer.getBoolean(0));
		assertEquals("작업이 취소되었습니다", answer.getString(1));
	}
}
