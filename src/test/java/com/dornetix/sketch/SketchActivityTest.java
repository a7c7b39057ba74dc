/*
 * Follows one sketch session from start to finish. MapActivity's sketch button saves the map as a
 * PNG and starts SketchActivity on it. The test then draws with the pen, text and eraser, undoes
 * and redoes, saves, loads and rotates the device. The drawing surface is the second child of
 * layout_sketch, and red() counts strongly red pixels in a box of either a saved bitmap or a fresh
 * rendering of that view, which is how each step is measured. MediaProvider is registered under
 * the media authority so the scan after saving can be observed.
 */
package com.dornetix.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.Gravity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActivityTest {
	private SketchActivity sketch;
	private View view;

	/**
	 * Every event uses time 0 and no meta state, so only the action and the position vary.
	 */
	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * One down event, then moves every step pixels from x0 while x stays at or below x1, then an
	 * up event at x1; for example, x0 100, x1 300 and step 10 give 21 moves.
	 */
	private void stroke(float x0, float x1, float y, float step) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y);
		for (float x = x0; x <= x1; x += step) touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x1, y);
	}

	/** Red pixels in a box of the bitmap, or of one frame of the sketch view when b is null. */
	private int red(Bitmap b, int left, int top, int right, int bottom) {
		// When b is null, the view is drawn into a new ARGB_8888 bitmap of its own size, so the
		// count reflects what the view shows at that moment.
		if (b == null) view.draw(new Canvas(b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// The box is half-open, with right and bottom excluded, so (w/2, h/2, w/2+1, h/2+1) tests
		// exactly one pixel.
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 60) n++;
		return n;
	}

	/**
	 * Runs the work queued by the click, then returns the latest alert dialog, which is the one
	 * the click opened when the button opens a dialog.
	 */
	private AlertDialog click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	/**
	 * The resource id that the button's background was created from, used to see which tool is
	 * drawn as selected.
	 */
	private int icon(int id) {
		return shadowOf(sketch.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The bitmap shown as the sketch background.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) sketch.findViewById(R.id.image_view_snapshot)).getDrawable()).getBitmap();
	}

	/** The map's sketch button saves the map and opens the sketch on it: pen, colour, width, text, eraser, undo/redo, save, load. */
	@Test
	public void mapSketchButtonOpensSketchThatDrawsSavesAndLoads() throws Exception {
		AppTestSupport.pointAppAtServers();
		// The map is started the way the web plugin starts it, with RequestCode WEB and acquire
		// type 0.
		Intent show = new Intent(MapApplication.getAppContext(), MapActivity.class).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("RequestCode", "WEB").putExtra("AcquireType", 0);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, show).setup().get();
		click(map, R.id.btnSketch);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), next.getComponent().getClassName());
		// The map picture's path comes in the filePath extra, its folder must be the sketch data
		// directory, and its width equals the map view's.
		File mapPng = new File(next.getStringExtra("filePath"));
		assertEquals(new File(Const.SKETCH_DATA_DIR), mapPng.getParentFile());
		byte[] png = Files.readAllBytes(mapPng.toPath());
		assertEquals(map.findViewById(R.id.mapView).getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		ActivityController<SketchActivity> sketchScreen = AppTestSupport.launch(next);
		sketch = sketchScreen.get();
		// The attribute dialog is shown only to check that its window stays centred, then
		// dismissed.
		SketchAttrDialog attr = new SketchAttrDialog(sketch);
		attr.show();
		assertEquals(Gravity.CENTER, attr.getWindow().getAttributes().gravity); // still a centred popup
		attr.dismiss();
		Bitmap mapShot = shown();
		assertEquals(map.findViewById(R.id.mapView).getHeight(), mapShot.getHeight());
		// Read after setup, so the view has been laid out and its width and height are real.
		view = ((RelativeLayout) sketch.findViewById(R.id.layout_sketch)).getChildAt(1);
		int w = view.getWidth(), h = view.getHeight();
		// The pen tool is the one selected when the screen opens.
		assertEquals(R.drawable.sketch_icon_01_on, icon(R.id.btn_sketch_pen_width));

		// colour: AmbilWarna at full saturation and brightness (hue 0: red); width: the pen button again
		AlertDialog picker = click(sketch, R.id.btn_sketch_pen_color);
		// The touch lies past the right and top edges of the box, which selects its top-right
		// corner.
		touch(picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), MotionEvent.ACTION_DOWN, 10000, -10);
		press(picker);
		AlertDialog width = click(sketch, R.id.btn_sketch_pen_width);
		((SeekBar) width.findViewById(R.id.seekbar_attr_size)).setProgress(15);
		press(width);
		stroke(w / 4f, w * 3 / 4f, h / 2f, 10);
		// A one-pixel-wide column 20 px tall across the line holds 15 red pixels, give or take 1,
		// so the width setting reaches the drawn line.
		assertEquals(15, red(null, w / 2, h / 2 - 10, w / 2 + 1, h / 2 + 10), 1);
		stroke(w / 4f, w * 3 / 4f, h / 4f, 3); // a slow drag: 3 px a move
		// Even with small steps between moves, the line must reach the middle column.
		assertTrue(red(null, w / 2, h / 4 - 10, w / 2 + 1, h / 4 + 10) > 0);

		// text: a tap places the field, the done key puts the text there
		click(sketch, R.id.btn_sketch_text);
		assertEquals(R.drawable.sketch_icon_02_on, icon(R.id.btn_sketch_text));
		assertEquals(R.drawable.sketch_icon_01, icon(R.id.btn_sketch_pen_width));
		// A tap at (20, 30) places the text field with a left margin of 20, and idling one second
		// lets delayed work run before the field is read.
		touch(view, MotionEvent.ACTION_DOWN, 20, 30);
		touch(view, MotionEvent.ACTION_UP, 20, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditText field = sketch.findViewById(R.id.edit_sketch_text);
		assertEquals(20, ((RelativeLayout.LayoutParams) field.getLayoutParams()).leftMargin);
		field.setText("가스관");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, field.getVisibility());
		// The box from (15, 25) to (120, 70) covers where the text was drawn in the pen colour.
		assertTrue(red(null, 15, 25, 120, 70) > 0);

		// eraser across the stroke, undo, redo
		click(sketch, R.id.btn_sketch_eraser);
		assertEquals(R.drawable.sketch_icon_03_on, icon(R.id.btn_sketch_eraser));
		// A 40 px eraser stroke centred on w/2 across the first line.
		stroke(w / 2f - 20, w / 2f + 20, h / 2f, 10);
		// The erased pixel is no longer red; undo brings it back and redo removes it again.
		assertEquals(0, red(null, w / 2, h / 2, w / 2 + 1, h / 2 + 1));
		click(sketch, R.id.btn_sketch_undo);
		assertEquals(1, red(null, w / 2, h / 2, w / 2 + 1, h / 2 + 1));
		click(sketch, R.id.btn_sketch_redo);
		assertEquals(0, red(null, w / 2, h / 2, w / 2 + 1, h / 2 + 1));
		stroke(w / 2f + 40, w / 2f + 80, h / 2f, 10); // undo and redo leave the eraser on
		// Undo and redo leave the eraser selected, so this stroke adds no red.
		assertEquals(0, red(null, w / 2 + 60, h / 2, w / 2 + 61, h / 2 + 1));

		// a text reaching into the left band beside the fitted map, undone: the band keeps none of it
		int band = (w - mapShot.getWidth() * h / mapShot.getHeight()) / 2;
		click(sketch, R.id.btn_sketch_text);
		// A tap at x 5 near the bottom makes the text run into the left band.
		touch(view, MotionEvent.ACTION_DOWN, 5, h - 60);
		touch(view, MotionEvent.ACTION_UP, 5, h - 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		field.setText("밸브");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(red(null, 0, h - 60, band, h) > 0);
		click(sketch, R.id.btn_sketch_undo);
		// After undo the band has no red at all, so undo also clears drawing that lies outside the
		// fitted map.
		assertEquals(0, red(null, 0, h - 60, band, h));

		// save: the name defaults to the date; a PNG in the sketch folder, scanned into the media store
		AlertDialog save = click(sketch, R.id.btn_sketch_save);
		// The save dialog fills in a default name, which is read back here.
		String name = ((EditText) save.findViewById(R.id.edit_filename)).getText().toString();
		// The default name parses with the pattern yyyyMMdd HHmmss and lies within a minute of
		// now.
		assertTrue(Math.abs(System.currentTimeMillis() - new SimpleDateFormat("yyyyMMdd HHmmss").parse(name).getTime()) < 60000);
		// Registered before saving so that the scan request made after the save reaches
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		press(save);
		File saved = new File(DirUtil.createDirOnSdCard(Const.SKETCH_DATA_DIR), name + ".png");
		png = Files.readAllBytes(saved.toPath());
		Bitmap savedImage = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved PNG is as wide as the view and keeps the first pen line near its left end,
		// away from the erased middle.
		assertTrue(savedImage.getWidth() == w && red(savedImage, w / 4 + 5, h / 2, w / 4 + 15, h / 2 + 1) > 0);
		assertEquals(mapShot.getPixel(mapShot.getWidth() / 2, mapShot.getHeight() / 2), savedImage.getPixel(w / 2, h / 2)); // erased: the fitted map, not black
		assertEquals(0, red(savedImage, 0, h - 60, band, h));
		assertNotEquals(mapShot.getPixel(2, h - 5), savedImage.getPixel(2, h - 5)); // the band: not the unscaled map
		// The scan request is polled for up to 5000 ms.
		assertTrue(AppTestSupport.waitFor(5000, () -> MediaProvider.scanned.contains(saved.getAbsolutePath())));
		// a save that cannot write (a folder holds the name) tells no success
		assertTrue(new File(saved.getParentFile(), "도면.png").mkdir());
		save = click(sketch, R.id.btn_sketch_save);
		((EditText) save.findViewById(R.id.edit_filename)).setText("도면");
		press(save);
		// Only the absence of the success message is checked.
		assertFalse(ShadowToast.getTextOfLatestToast().contains("저장 되었습니다"));

		// load: the picked image becomes the background (Robolectric's MediaStore decodes it to its own stand-in bitmap)
		click(sketch, R.id.btn_sketch_load);
		Intent pick = shadowOf(sketch).getNextStartedActivityForResult().intent;
		// load picks from the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(sketch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
		// The shown background is as wide as the bitmap MediaStore returns for the same URI.
		assertEquals(MediaStore.Images.Media.getBitmap(sketch.getContentResolver(), Uri.fromFile(saved)).getWidth(), shown().getWidth());

		// turning the device keeps the screen (its source file is gone)
		Configuration turned = new Configuration(sketch.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		sketchScreen.configurationChange(turned);
		// assertSame shows the activity handled the orientation change without being recreated.
		assertSame(sketch, sketchScreen.get());
	}

	/** The system media provider's one call the media scanner makes: records each file asked to be scanned. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can read what the provider instance recorded; a copy-on-write list
		 * can be read while entries are being added.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only scan_file calls are recorded, and every call answers a content URI numbered by
			// the count so far, so the first scan gets .../media/1.
			if ("scan_file".equals(method)) scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return out;
		}

		/**
		 * onCreate reports success, and the other operations do nothing, since this test only uses
		 * call.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
