package com.dornetix.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dornetix.Activity.AppTestSupport;
import com.dornetix.Activity.Const;
import com.dornetix.Activity.MapActivity;
import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.MapApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActivityTest {

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void stroke(View v, float x0, float x1, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y);
		for (float x = x0; x <= x1; x += 10) touch(v, MotionEvent.ACTION_MOVE, x, y);
		touch(v, MotionEvent.ACTION_UP, x1, y);
	}

	/** What the sketch view shows now (one frame). */
	private static Bitmap frame(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static boolean isRed(int pixel) {
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	private static int drawable(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTestSupport.idle();
	}

	/** The map's sketch button saves the map and opens the sketch on it: pen, colour, width, text, eraser, undo/redo, save, load. */
	@Test
	public void mapSketchButtonOpensSketchThatDrawsSavesAndLoads() throws Exception {
		AppTestSupport.pointAppAtServers();
		Intent show = new Intent(MapApplication.getAppContext(), MapActivity.class).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("RequestCode", "WEB").putExtra("AcquireType", 0);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, show).setup().get();
		click(map, R.id.btnSketch);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), next.getComponent().getClassName());
		File mapPng = new File(next.getStringExtra("filePath"));
		assertEquals(new File(Const.SKETCH_DATA_DIR), mapPng.getParentFile());
		byte[] png = Files.readAllBytes(mapPng.toPath());
		Bitmap mapShot = BitmapFactory.decodeByteArray(png, 0, png.length);
		View mapView = map.findViewById(R.id.mapView);
		assertEquals(mapView.getWidth(), mapShot.getWidth());
		assertEquals(mapView.getHeight(), mapShot.getHeight());

		SketchActivity sketch = (SketchActivity) AppTestSupport.launch(next).get();
		assertFalse(mapPng.exists());
		Bitmap background = ((BitmapDrawable) ((ImageView) sketch.findViewById(R.id.image_view_snapshot)).getDrawable()).getBitmap();
		assertEquals(mapShot.getWidth(), background.getWidth());
		SketchActivity.SketchView view = (SketchActivity.SketchView) ((RelativeLayout) sketch.findViewById(R.id.layout_sketch)).getChildAt(1);
		View pen = sketch.findViewById(R.id.btn_sketch_pen_width), text = sketch.findViewById(R.id.btn_sketch_text),
				eraser = sketch.findViewById(R.id.btn_sketch_eraser);
		assertEquals(R.drawable.sketch_icon_01_on, drawable(pen));

		// colour: AmbilWarna, pick full saturation and brightness (hue 0: red)
		click(sketch, R.id.btn_sketch_pen_color);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		touch(picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), MotionEvent.ACTION_DOWN, 10000, -10);
		press(picker);

		// pen width: the pen button again opens the preview and seek bar
		click(sketch, R.id.btn_sketch_pen_width);
		AlertDialog widthDialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) widthDialog.findViewById(R.id.seekbar_attr_size)).setProgress(15);
		press(widthDialog);
		assertEquals(15, view.getPenSize());

		int w = view.getWidth(), h = view.getHeight();
		stroke(view, w / 4f, w * 3 / 4f, h / 2f);
		assertTrue(isRed(frame(view).getPixel(w / 2, h / 2 + 6)));

		// text mode: a tap places the field, the done key puts the text there
		click(sketch, R.id.btn_sketch_text);
		assertEquals(R.drawable.sketch_icon_02_on, drawable(text));
		assertEquals(R.drawable.sketch_icon_01, drawable(pen));
		touch(view, MotionEvent.ACTION_DOWN, 20, 30);
		touch(view, MotionEvent.ACTION_UP, 20, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditText field = sketch.findViewById(R.id.edit_sketch_text);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(20, ((RelativeLayout.LayoutParams) field.getLayoutParams()).leftMargin);
		field.setText("가스관");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, field.getVisibility());
		assertTrue(redPixels(frame(view), 15, 25, 120, 70) > 0);

		// eraser over the middle of the stroke, then undo and redo it
		click(sketch, R.id.btn_sketch_eraser);
		assertEquals(R.drawable.sketch_icon_03_on, drawable(eraser));
		stroke(view, w / 2f - 20, w / 2f + 20, h / 2f + 3);
		assertFalse(isRed(frame(view).getPixel(w / 2, h / 2 + 3)));
		click(sketch, R.id.btn_sketch_undo);
		assertTrue(isRed(frame(view).getPixel(w / 2, h / 2 + 3)));
		click(sketch, R.id.btn_sketch_redo);
		assertFalse(isRed(frame(view).getPixel(w / 2, h / 2 + 3)));

		// save: the file name defaults to the date; a PNG in the sketch folder
		click(sketch, R.id.btn_sketch_save);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		String name = ((EditText) save.findViewById(R.id.edit_filename)).getText().toString();
		long named = new SimpleDateFormat("yyyyMMdd HHmmss").parse(name).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - named) < 60000);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		press(save);
		File saved = new File(DirUtil.createDirOnSdCard(Const.SKETCH_DATA_DIR), name + ".png");
		png = Files.readAllBytes(saved.toPath());
		Bitmap savedImage = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(w, savedImage.getWidth());
		assertTrue(isRed(savedImage.getPixel(w / 4 + 10, h / 2 + 6)));
		// erased: the map shows again, not black
		assertEquals(background.getPixel(w / 2, h / 2 + 3), savedImage.getPixel(w / 2, h / 2 + 3));

		assertTrue(AppTestSupport.waitFor(5000, () -> MediaProvider.scanned.contains(saved.getAbsolutePath())));

		// load: the picker's image becomes the background
		click(sketch, R.id.btn_sketch_load);
		Intent pick = shadowOf(sketch).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(sketch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
		Bitmap loaded = ((BitmapDrawable) ((ImageView) sketch.findViewById(R.id.image_view_snapshot)).getDrawable()).getBitmap();
		assertTrue(loaded != background);
		// (Robolectric's MediaStore hands back its own stand-in bitmap for the picked uri)
		Bitmap picked = MediaStore.Images.Media.getBitmap(sketch.getContentResolver(), Uri.fromFile(saved));
		assertEquals(picked.getWidth(), loaded.getWidth());
		assertEquals(picked.getHeight(), loaded.getHeight());
	}

	/** The system media provider's one call the media scanner makes here: records each file asked to be scanned. */
	public static class MediaProvider extends ContentProvider {
		static final List<String> scanned = new CopyOnWriteArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if ("scan_file".equals(method)) scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static int redPixels(Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (isRed(b.getPixel(x, y))) n++;
		return n;
	}
}
