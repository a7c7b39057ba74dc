package com.dornetix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.plugin.Page;
import com.tordabex.GSS.parser.PurgeParser;
import com.tordabex.map.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Purge analysis: the pipe area drawn on the map, the rod diameter and correction factor, GIS purgeAnalysis, the result rows. */
@RunWith(RobolectricTestRunner.class)
public class PurgeActivityTest {
	static final double CX = 953901165, CY = 1952032081;

	/** Draws a triangle (metres from the map centre) with the purge tool from the extension menu; returns the purge screen it opens. */
	static PurgeActivity drawPurgeArea(double[] metres) throws Exception {
		MapActivity map = (MapActivity) new Page().open("MapControl", "show", "[953901165,1952032081,5]");
		MapView view = MapTestSupport.showMap(map);
		map.findViewById(R.id.btn_extension_menu).performClick();
		map.findViewById(R.id.btnPurge).performClick();
		assertEquals("배관 영역을 작도하십시요", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < metres.length; i += 2) MapTestSupport.tap(view, CX + metres[i] * 1000, CY + metres[i + 1] * 1000);
		MapTestSupport.doubleTap(view, CX, CY);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(PurgeActivity.class.getName(), next.getComponent().getClassName());
		return (PurgeActivity) AppTestSupport.launch(next).get();
	}

	static String alertAfterExecute(PurgeActivity purge, String diameter, String compensate) throws Exception {
		((EditText) purge.findViewById(R.id.purge_diameter)).setText(diameter);
		((EditText) purge.findViewById(R.id.compensate)).setText(compensate);
		purge.findViewById(R.id.btnExecute).performClick();
		return MapTestSupport.alertMessage();
	}

	/** An area over 40 m of pipe 2002 (200 mm): the GIS answer fills title/content 1..9. */
	@Test
	public void areaOverPipeGivesPurgeRows() throws Exception {
		PurgeActivity purge = drawPurgeArea(new double[] { -80, -15, -20, -15, -50, 30 });
		assertEquals("30.0", ((EditText) purge.findViewById(R.id.purge_diameter)).getText().toString());
		assertEquals("0.5", ((EditText) purge.findViewById(R.id.compensate)).getText().toString());
		purge.findViewById(R.id.btnExecute).performClick();
		TextView title1 = (TextView) purge.findViewById(purge.getResources().getIdentifier("title1", "id", purge.getPackageName()));
		assertTrue(AppTestSupport.waitFor(10000, () -> title1.getText().length() > 0));
		List<String> rows = new ArrayList<>();
		for (int i = 1; i <= 9; i++) {
			TextView title = (TextView) purge.findViewById(purge.getResources().getIdentifier("title" + i, "id", purge.getPackageName()));
			EditText content = (EditText) purge.findViewById(purge.getResources().getIdentifier("content" + i, "id", purge.getPackageName()));
			rows.add(title.getText() + "=" + content.getText());
		}
		assertEquals(List.of("배관수=1", "배관연장(m)=40.0", "최대관경(mm)=200", "배관체적(m3)=1.257", "퍼지봉지름(mm)=30.0",
				"보정계수=0.50", "퍼지유량(m3/분)=0.848", "퍼지량(m3)=0.628", "퍼지시간(분)=0.7"), rows);
	}

	/** Zero or less is refused before any request; an area without pipes gets the GIS error with its trace. */
	@Test
	public void badInputsAndAreaWithoutPipes() throws Exception {
		PurgeActivity purge = drawPurgeArea(new double[] { 30, 30, 70, 30, 50, 70 });
		assertEquals("퍼지봉 지름을 올바르게 입력 해 주십시요", alertAfterExecute(purge, "0", "0.5"));
		assertEquals("보정계수를 올바르게 입력 해 주십시요", alertAfterExecute(purge, "30", "-1"));
		assertTrue(alertAfterExecute(purge, "30.0", "0.5").startsWith("영역 안에 배관이 없습니다\r\nservice=rwo_update method=purgeAnalysis"));
	}

	/** A result row whose last values are empty keeps one value per header. */
	@Test
	public void rowEndingWithEmptyValues() throws Exception {
		PurgeParser parser = new PurgeParser();
		parser.parse("<return><service_response><result>true</result><header>a,b,c</header><data>1,,</data></service_response></return>".getBytes("UTF-8"));
		assertEquals(3, parser.list.size());
		assertEquals("", parser.list.get(2).value);
	}
}
