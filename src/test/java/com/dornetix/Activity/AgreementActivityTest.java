/*
 * Robolectric tests of AgreementActivity opened through a Page plugin call. The first test feeds
 * XML data and two solid blue signature PNGs and checks the gallery's page count. It then presses
 * close and reads the JSON answer: files saved under the agreement data folder, and base64 JPEGs
 * whose pixels are sampled in boxes to find text and signatures. The second test passes a param
 * without data and expects a toast, a cancelled result and a false answer.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.Gallery;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.Util.DirUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgreementActivityTest {

	/**
	 * Builds a 40x20 PNG of a single colour and returns it base64-encoded, the form the sign
	 * fields take.
	 */
	static String solidPng(int color) {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Pixels in a box that are dark (ink) or, with blue set, blue (signature). */
	static int count(Bitmap page, boolean blue, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++) {
				int p = page.getPixel(x, y);
				// Blue mode counts strong blue with little red; otherwise any pixel with red under
				// 128 counts as ink, so blue strokes count as ink too.
				if (blue ? Color.blue(p) > 200 && Color.red(p) < 60 : Color.red(p) < 128) n++;
			}
		return n;
	}

	/** The page's agreement call fills the form pages from its data and signatures; accept answers the JPEGs. */
	@Test
	public void pageAgreementFillsFormsAndAnswersImages() throws Exception {
		Page page = new Page();
		// The two ET_PILIST items yield the two pages that the gallery shows.
		String data = "<DATA><ET_PILIST><ITEM><NAME>홍길동</NAME><DATE>20240105</DATE></ITEM><ITEM><NAME>김철수</NAME></ITEM></ET_PILIST>"
				+ "<ET_VBLIST><ITEM><ADDR>서울시 중구 세종대로 1</ADDR></ITEM></ET_VBLIST></DATA>";
		JSONObject param = new JSONObject().put("image", new JSONObject().put("method", "data").put("quality", 90)).put("data", data)
				.put("sign", new JSONObject().put("kiySign", solidPng(Color.BLUE)).put("depSign", solidPng(Color.BLUE)));
		// Page.open takes the plugin, the action and a JSON array whose first element is the param
		// as a string.
		AgreementActivity agreement = (AgreementActivity) page.open("Business", "agreement", new JSONArray().put(param.toString()).toString());
		// Runs pending main-looper tasks so the gallery is filled before it is read.
		AppTestSupport.idle();
		assertEquals(2, ((Gallery) agreement.findViewById(R.id.gallery)).getCount());
		assertEquals("(1/2)", ((TextView) agreement.findViewById(R.id.txtIndex)).getText().toString());

		agreement.findViewById(R.id.btnAuthClose).performClick();
		JSONArray answer = page.back(agreement);
		assertTrue(answer.getBoolean(0));
		JSONObject result = new JSONObject(answer.getString(1));
		assertEquals(2, result.getInt("imageCount"));
		Bitmap[] pages = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			File file = new File(new URI(result.getJSONArray("files").getString(i)));
			// Each file sits in a subfolder of the agreement data folder, which is found as the
			// parent of a dummy child; so the file's grandparent equals that folder.
			assertEquals(new File(DirUtil.createDirOnSdCard(Const.AGREE_DATA_DIR), "x").getParent(), file.getParentFile().getParent());
			assertTrue(file.getName().endsWith("agree_" + (i + 1) + ".jpg"));
			byte[] jpeg = Files.readAllBytes(file.toPath());
			// 420 is the form's width of 600 times 0.7.
			assertEquals(420, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
			jpeg = Base64.decode(result.getJSONArray("images").getString(i), Base64.DEFAULT);
			pages[i] = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		}
		// items (x,y,w,h on the 600x400 form) scaled by 0.7: title centred, names left, date right, address, signatures
		assertTrue(count(pages[0], false, 140, 7, 280, 35) > 0 && count(pages[0], false, 0, 7, 60, 35) == 0);
		// Names are left-aligned: there is ink in the left boxes of both the first and the second
		// name rows.
		assertTrue(count(pages[0], false, 14, 56, 60, 77) > 0 && count(pages[0], false, 14, 84, 60, 105) > 0);
		// The date is right-aligned: ink in the box at the right edge (360 to 406) and none in the
		// middle box (212 to 250) of the same row.
		assertTrue(count(pages[0], false, 360, 56, 406, 77) > 0 && count(pages[0], false, 212, 56, 250, 77) == 0);
		assertTrue(count(pages[1], false, 14, 56, 406, 77) > 0);
		// Each 20x20 box is 400 pixels, so 400 means the signature fills the whole box with blue.
		assertTrue(count(pages[0], true, 60, 230, 80, 250) == 400 && count(pages[1], true, 340, 230, 360, 250) == 400);
	}

	/** A param without data: toast, cancelled, and the page's callback gets the error. */
	@Test
	public void paramWithoutDataCancels() throws Exception {
		Page page = new Page();
		// The param is lenient JSON text with only an image method and no data field.
		AgreementActivity agreement = (AgreementActivity) page.open("Business", "agreement", "[\"{image:{method:'file'}}\"]");
		assertTrue(agreement.isFinishing());
		assertEquals("작성할 데이터가 없습니다", ShadowToast.getTextOfLatestToast());
		// shadowOf exposes the result code the activity set before finishing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement).getResultCode());
		// page.back returns the answer array; a false first element passes the error back to the
		// caller.
		assertFalse(page.back(agreement).getBoolean(0));
	}
}
