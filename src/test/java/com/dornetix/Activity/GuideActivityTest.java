/*
 * Opens the guide report through a Page bridge call carrying XML field data and two signature
 * images, then accepts it. The test checks the shown texts, the answer returned to the page and
 * the saved JPEG against the laid-out report view. Native graphics mode lets the view be drawn,
 * which the size and pixel-count checks rely on.
 */
package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.Util.DirUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideActivityTest {

	/** The page's guide call fills the report and its signatures; accept answers the saved JPEG and its base64. */
	@Test
	public void pageGuideFillsReportAndAnswersJpeg() throws Exception {
		Page page = new Page();
		String data = "<DATA><GD_PL>현장 안내</GD_PL><STAAD>서울시 중구 1</STAAD><LOCNM>배관 교체</LOCNM><GDDATE>2024-01-05</GDDATE>"
				+ "<GD_MANNM>김안내</GD_MANNM><COMNM>가스공사</COMNM><RV_MAN>홍길동</RV_MAN></DATA>";
		// One blue PNG serves as both signatures, so both signature areas draw the colour counted
		// at the end.
		String sign = AgreementActivityTest.solidPng(Color.BLUE);
		JSONObject param = new JSONObject().put("data", data).put("sign", new JSONObject().put("guidSign", sign).put("recvSign", sign));
		// The bridge argument is a JSON array holding the parameter object as a string.
		GuideActivity guide = (GuideActivity) page.open("Business", "guide", new JSONArray().put(param.toString()).toString());
		assertTrue(AppTestSupport.screenTexts(guide).containsAll(Arrays.asList("현장 안내", "서울시 중구 1", "배관 교체", "2024-01-05", "김안내", "가스공사", "홍길동")));
		// With VISIBLE 0, INVISIBLE 4 and GONE 8, the OR equals 4 when neither view is GONE and at
		// least one is INVISIBLE.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_gas_sign_ni).getVisibility() | guide.findViewById(R.id.tv_client_name_ni).getVisibility());

		guide.findViewById(R.id.btnAuthClose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		// The page receives a success flag, then the result JSON as a string.
		JSONArray answer = page.back(guide);
		assertTrue(answer.getBoolean(0));
		JSONObject result = new JSONObject(answer.getString(1));
		assertEquals(1, result.getInt("imageCount"));
		File file = new File(new URI(result.getJSONArray("files").getString(0)));
		// The saved file's parent's parent is the guide directory.
		assertEquals(new File(DirUtil.createDirOnSdCard(Const.GUIDE_DATA_DIR)).getPath(), file.getParentFile().getParent());
		assertTrue(file.getName().endsWith("guide_1.jpg"));
		View report = guide.findViewById(R.id.ll_guide);
		byte[] saved = Files.readAllBytes(file.toPath());
		// Matching the report's width shows the whole view was captured.
		assertEquals(report.getWidth(), BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
		byte[] jpeg = Base64.decode(result.getJSONArray("images").getString(0), Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(report.getHeight(), image.getHeight());
		// One 150x75 signature gives 11,250 pixels, so more than 15,000 needs both.
		assertTrue(AgreementActivityTest.count(image, true, 0, 0, image.getWidth(), image.getHeight()) > 15000); // both signatures (150x75 each)
	}
}
