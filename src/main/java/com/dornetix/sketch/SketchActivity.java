/*
 * Shows a background image decoded from the file path passed in the intent and lays a drawing view
 * over it, where the user draws pen strokes, erases or places text, then saves the combined
 * picture as a PNG. The activity owns the buttons, dialogs and the hidden text field, and passes
 * mode, colour and size changes to the inner view. The inner view keeps every object in a
 * SketchManager and repaints them all on each frame. To place text, a single tap in text mode
 * reaches onEditTextPositionConfirmed, and the editor action handler then turns the typed text
 * into an object at the field's margins. The mBackground field is shared: the inner view reads it
 * when drawing and saving, and a picked gallery image replaces it.
 */
package com.dornetix.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetix.Activity.Const;
import com.dornetix.Activity.Global;
import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.DateUtil;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.ImageUtil;

import java.io.File;

import org.apache.cordova.api.LOG;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * Hosts the toolbar and dialogs, and keeps the shared paint colour and background bitmap that the
 * inner SketchView reads.
 */
public class SketchActivity extends Activity {
	private static final String TAG = "SketchActivity";
	/**
	 * The three mode values are shared by the activity, SketchView.drawingMode and the attribute
	 * preview; setButtonBackground highlights a button only for these values.
	 */
	public static final int MODE_PEN = 0;
	public static final int MODE_TEXT = 1;
	public static final int MODE_ERASER = 2;

	/** 그림을 그리는 곳*/
	private SketchView mSketchView;
	/** 그림을 그릴 Background */
	private ImageView mImageViewBg;
	/**
	 * Read by SketchView in onDraw, save and backgroundRect, so it must hold a bitmap before the
	 * drawing view is first laid out or drawn.
	 */
	private Bitmap mBackground;
	/** 펜은 검은색으로 시작 */
	private int paintColor = Color.BLACK;
	/** 색상을 선택하기 위한 다이얼로그 */
	private AmbilWarnaDialog colorPickerDialog;
	private Button btnPen, btnText, btnEraser;
	private EditText editText;
	private Context mContext;
	private SeekBar mSeekBar;
	private SketchAttrPreview mAttrPreview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sketch);
		Global.currentActivity = this;
		mContext = this;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The width check below and every frame dereference this bitmap, so the extra must name a
		// file that decodes to an image.
		mBackground = BitmapFactory.decodeFile(extras.getString("filePath"));
		mImageViewBg = (ImageView)findViewById(R.id.image_view_snapshot);
		mImageViewBg.setImageBitmap(mBackground);

		initControls();
		// 전체 레이아웃
		RelativeLayout rlContent = (RelativeLayout)findViewById(R.id.layout_sketch);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSketchView = new SketchView(this, paintColor);
		// Index 1 puts the drawing view right after the layout's first child, so it is drawn over
		// that child and under any children that come after it.
		rlContent.addView(mSketchView, 1, params);
		// This must run after mSketchView exists, because it calls into it. The pen button starts
		// highlighted.
		setDrawingMode(MODE_PEN);
		// 회전여부 결정
		if (mBackground.getWidth() < mBackground.getHeight()) {
			int orientation = Resources.getSystem().getConfiguration().orientation;
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			}
		}
		
		try {
			// The source file is removed once its bitmap is in memory; a failure here is only
			// logged, so the screen still opens.
			File orgFile = new File(extras.getString("filePath"));
			orgFile.delete();
		} catch (Exception e) {
			LOG.e(TAG, e.toString());
		}
	}
	
	/**
	 * Builds a settings dialog with a live preview and a seek bar; the view changes only when the
	 * user presses OK.
	 */
	private void showAttrSettingPreview(int mode) {
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_sketch_attr, (ViewGroup)findViewById(R.id.layout_attr_set_root));
		
		mAttrPreview = (SketchAttrPreview)dialogView.findViewById(R.id.sketch_attr_preview);
		mSeekBar = (SeekBar)dialogView.findViewById(R.id.seekbar_attr_size);
		
		if(mode == MODE_PEN) {
			mAttrPreview.setMode(MODE_PEN);
			mAttrPreview.setPenSize(mSketchView.getPenSize());
			// For the pen, the progress is the stroke width itself, from 0 to 20.
			mSeekBar.setMax(20);
			mSeekBar.setProgress(mSketchView.getPenSize());
		} else {
			mAttrPreview.setMode(MODE_TEXT);
			mAttrPreview.setTextSize(mSketchView.getTextSize());
			// Text progress is the size minus 10, because setTextSize adds 10 back; a size of 24
			// shows as progress 14, and OK passes 14, which becomes 24 again, so sizes run from 10
			// to 40.
			mSeekBar.setMax(30);
			mSeekBar.setProgress(mSketchView.getTextSize()-10);
		}
		// The preview's own listener updates the sample while the bar moves; nothing is applied to
		// the drawing view until OK.
		mSeekBar.setOnSeekBarChangeListener(mAttrPreview.getSeekbarListener());
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("설정");
		builder.setView(dialogView);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The mode stored in the preview decides which setter runs, so the same OK handler
				// serves both dialogs.
				if(mAttrPreview.getMode() == MODE_PEN) {
					mSketchView.setPenSize(mSeekBar.getProgress());
				} else {
					mSketchView.setTextSize(mSeekBar.getProgress());
				}
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Pen and text buttons act twice: the first press selects the mode, and a press while already
	 * in that mode opens its size dialog.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The eraser flag follows the current mode, so undo, redo and the other buttons keep
			// erasing in eraser mode; setDrawingMode sets it for a new mode.
			mSketchView.setEnableEraser(mSketchView.getDrawingMode() == MODE_ERASER);
			switch (v.getId()) {
			case R.id.btnAuthClose://close btn
				finish();
				return;
			case R.id.btn_sketch_pen_width:
				if(getDrawingMode() == SketchActivity.MODE_PEN){
					showAttrSettingPreview(SketchActivity.MODE_PEN);
				} else {
					setDrawingMode(SketchActivity.MODE_PEN);
				}
				break;
			case R.id.btn_sketch_text:
				if(getDrawingMode() == SketchActivity.MODE_TEXT){
					showAttrSettingPreview(SketchActivity.MODE_TEXT);
				} else {
					setDrawingMode(SketchActivity.MODE_TEXT);
				}
				break;
			case R.id.btn_sketch_eraser:
				setDrawingMode(SketchActivity.MODE_ERASER);
				break;
			case R.id.btn_sketch_pen_color:
				showColorPicker();
				break;
			case R.id.btn_sketch_undo:
				undo();
				break;
			case R.id.btn_sketch_redo:
				redo();
				break;
			case R.id.btn_sketch_save:
				save();
				break;
			case R.id.btn_sketch_load:
				load();
				break;
			}
		}
	};

	private void initControls() {
		findViewById(R.id.btn_sketch_pen_width).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_text).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_eraser).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_pen_color).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_undo).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_redo).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_save).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_sketch_load).setOnClickListener(btnClickListener);
		findViewById(R.id.btnAuthClose).setOnClickListener(btnClickListener);
		btnPen = (Button)findViewById(R.id.btn_sketch_pen_width);
		btnText = (Button)findViewById(R.id.btn_sketch_text);
		btnEraser = (Button)findViewById(R.id.btn_sketch_eraser);
		
		editText = (EditText)findViewById(R.id.edit_sketch_text);
		editText.setVisibility(View.GONE);
		// Any editor action commits the text at the field's margins, which were set from the tap
		// position; empty text only hides the field again.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// SoftKeyEnter처리
				String text = editText.getText().toString();
				if (text.length() > 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
					mSketchView.addTextObject(text, params.leftMargin, params.topMargin);
				}
				editText.setText("");
				editText.setVisibility(View.GONE);
				mSketchView.invalidate();
				// Returning false leaves the event unconsumed, so the framework's default handling
				// for the action still runs.
				return false;
			}
		});
	}
	
	private void showColorPicker() {
		// The picker is built once with the colour current at that moment, and later presses show
		// the same dialog again.
		if (colorPickerDialog != null) {
			colorPickerDialog.show();
			return;
		}
		colorPickerDialog = new AmbilWarnaDialog(SketchActivity.this, paintColor, new OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// Kept in the activity field so a new SketchView or dialog starts from the chosen
				// colour; setColor writes the same field.
				paintColor = color;
				mSketchView.setColor(color);
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		});
		colorPickerDialog.show();
	}
	
	/**
	 * Sets the eraser flag, the view's mode and the highlighted button together, so these three
	 * always agree after a mode change.
	 */
	private void setDrawingMode(int drawingMode) {
		mSketchView.setEnableEraser(drawingMode == MODE_ERASER?true:false);
		mSketchView.setDrawingMode(drawingMode);
		setButtonBackground(drawingMode);
	}

	private void setButtonBackground(int drawingMode) {
		// 배경화면 미리 지정
		btnPen.setBackgroundResource(R.drawable.sketch_icon_01);
		btnText.setBackgroundResource(R.drawable.sketch_icon_02);
		btnEraser.setBackgroundResource(R.drawable.sketch_icon_03);

		switch(drawingMode) {
		case SketchActivity.MODE_PEN:
			btnPen.setBackgroundResource(R.drawable.sketch_icon_01_on);
			break;
		case SketchActivity.MODE_TEXT:
			btnText.setBackgroundResource(R.drawable.sketch_icon_02_on);
			break;
		case SketchActivity.MODE_ERASER:
			btnEraser.setBackgroundResource(R.drawable.sketch_icon_03_on);
			break;
		}
	}

	private int getDrawingMode() {
		return mSketchView.getDrawingMode();
	}


	/**
	 * ReDo
	 */
	private void redo() {
		mSketchView.redo();
	}

	/**
	 * UnDo
	 */
	private void undo() {
		mSketchView.undo();
	}

	/**
	 * Sketch를 저장하기 위한 함수
	 */
	private void save() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_custom_dialog, (ViewGroup)findViewById(R.id.layout_input_filename));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("파일이름을 입력하십시요");
		builder.setView(dialogView);
		final EditText filename = (EditText)dialogView.findViewById(R.id.edit_filename);
		filename.setText(DateUtil.getDateString());

		builder.setPositiveButton("저장", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (TextUtils.isEmpty(filename.getText())) {
					Toast.makeText(mContext, "파일이름이 입력되지 않았습니다", Toast.LENGTH_SHORT).show();
					return;
				}
				// The file goes into the sketch directory on external storage with ".png" added; a
				// name of "memo" gives "<dir>/memo.png".
				String fn = String.format("%s/%s.png",DirUtil.createDirOnSdCard(Const.SKETCH_DATA_DIR), filename.getText().toString());
				if (mSketchView.save(fn)) {
					// scanFilename must be set before connect, because onMediaScannerConnected
					// reads it when the connection opens.
					scanFilename = fn;
					msc.connect();
				} else {
					Toast.makeText(mContext, "파일을 저장하지 못했습니다", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the text shown to the user is shortened: a path under the public Downloads
				// folder starts with "../Download" instead, while the saved file keeps its full
				// path.
				fn = fn.replace(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "../Download");
				Toast toast = Toast.makeText(mContext, fn + "\n 파일이 저장 되었습니다", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0,0);

				ViewGroup toastLayout = (ViewGroup)toast.getView();
				// A text toast has no view when the target SDK is 30 or later (the manifest's), so its text keeps the system size there.
				if (toastLayout != null)
					((TextView)toastLayout.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				toast.show();
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 
	 * 미디어 스캐너 컨넥션
	 */
	private String scanFilename;
	/**
	 * Each save runs one cycle: connect, then the scan of scanFilename starts once connected, then
	 * disconnect when the scan completes, so the gallery can list the new PNG.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();
		}

		@Override
		public void onMediaScannerConnected() {
			msc.scanFile(scanFilename, null);
		}
	};
	private MediaScannerConnection msc = new MediaScannerConnection(this, scanClient);
	/**
	 * The request code for the gallery pick, matched again in onActivityResult.
	 */
	int REQ_CODE_PICK_PICTURE = 0;
	/**
	 * Sketch를 갤러리에서 불러오기 위한 함수
	 */
	protected void load() {
		Log.e("external", "02");
		// Asks an installed gallery app to pick one image from external media; the answer arrives
		// in onActivityResult.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("vnd.android.cursor.dir/image");
		i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQ_CODE_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled; a cancelled pick leaves the background and the
		// drawing as they were.
		if (requestCode == REQ_CODE_PICK_PICTURE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				try {
					// Uri에서 이미지를 얻어온다. 이때 아래와 같이 Media 클래스의 getBitmap 메소드를 이용하면 비트맵 이미지를 바로 얻어올수 있다
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (bitmap == null) {
						Toast.makeText(mContext, "이미지가 유효하지 않습니다", Toast.LENGTH_LONG).show();
					} else {
						// Loading a new background clears all strokes and text.
						mSketchView.clear();
						// 이미지를 표시할 ImageView에 Bitmap 객체를 적용시킨다
						mBackground = bitmap;
						// Both the image view and SketchView.onDraw now use the new bitmap;
						// invalidate repaints the fitted copy in the drawing view.
						mImageViewBg.setImageBitmap(bitmap);
						mSketchView.invalidate();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "이미지가 유효하지 않습니다", Toast.LENGTH_LONG).show();
				}
			}
		}
		// The super call runs for every result, not only for this request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 실제로 Sketch를 그리는 곳
	 */
	public class SketchView extends View {
		/**
		 * Offscreen buffer with the view's size, created in onSizeChanged; it stays null until the
		 * first layout, so clear and save need the view to be laid out.
		 */
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Paint mBitmapPaint;
		private Paint mPaint;
		private GestureDetector sketchDetector;
		/**
		 * The stroke in progress; it is null between strokes, and addPoint creates it on the first
		 * point of a touch.
		 */
		private SketchObject sketchObj;
		private SketchManager sketchManager;
		/**
		 * The last point added to the current stroke, which touch_move measures against.
		 */
		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 4;
		/**
		 * Follows the paint's text size after setTextSize; getTextSize reads the paint, not this
		 * field.
		 */
		private int mTextSize = 24;
		/**
		 * In text mode every touch goes to the gesture detector instead of the stroke logic.
		 */
		private int drawingMode = MODE_PEN;
		/**
		 * Read only when a new stroke begins, so switching modes mid-stroke does not change that
		 * stroke.
		 */
		private boolean bEraser = false;

		public SketchView(Context c, int paintColor) {
			super(c);
			mContext = c;

			sketchManager = new SketchManager();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			// The colour comes from the activity's field; at the only call shown the constructor
			// argument holds the same value.
			mPaint.setColor(SketchActivity.this.paintColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(7);
			mPaint.setTextSize(24);
			sketchDetector = new GestureDetector(mContext, new SketchGestureDetector());

		}
		
		public Bitmap getWhiteBackgroundBitmap(){
		    Bitmap b = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.RGB_565);
		    Canvas c = new Canvas(b);
		    c.drawColor(Color.WHITE);
		    return b;
		}


		/**
		 * Paints the buffer white and empties the object list; the next onDraw clears the buffer
		 * again, so afterwards only the background remains visible.
		 */
		public void clear() {
			mCanvas.drawColor(Color.WHITE);
			sketchManager.clear();
		}

		public boolean save(String fileName) {
			// The output has the view's size, not the background's, with the background fitted as
			// onDraw shows it. RGB_565 has no alpha, so the result is opaque.
			Bitmap newBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(newBitmap);
			// backgroundRect uses the view's current size, which matches the buffer's size after
			// onSizeChanged, so the background lands where the screen shows it.
			canvas.drawBitmap(mBackground, null, backgroundRect(), mPaint);
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			// The temporary bitmap is recycled whether the save succeeded or not; the caller gets
			// only the success flag.
			boolean success = ImageUtil.saveImage(fileName, newBitmap, Bitmap.CompressFormat.PNG);
			newBitmap.recycle();
			return success;
		}

		public void setEnableEraser(boolean bEraser) {
			this.bEraser = bEraser;
		}
		
		public boolean isEraser() {
			return mPaint.getXfermode() != null;
		}

		public int getDrawingMode() {
			return drawingMode;
		}

		/**
		 * Text becomes an object in the same manager as strokes, so undo and redo handle it the
		 * same way.
		 */
		public void addTextObject(String text, int x, int y) {
			SketchObject obj = new SketchObject();
			obj.setPaint(mPaint);
			obj.setText(text, x, y, mPaint.getTextSize());
			sketchManager.addObject(obj);
		}

		public void undo() {
			sketchManager.undo();
			invalidate();
		}

		public void redo() {
			sketchManager.redo();
			invalidate();
		}

		public void setDrawingMode(int drawingMode) {
			this.drawingMode = drawingMode;
		}

		/**
		 * Writes the activity's paintColor as well as the paint, keeping the two in step.
		 */
		public void setColor(int color) {
			paintColor = color;
			mPaint.setColor(paintColor);
		}

		public void setPenSize(int penSize) {
			mPaint.setStrokeWidth(penSize);
			invalidate();
		}
		
		public int getPenSize() {
			return (int)mPaint.getStrokeWidth();
		}

		/**
		 * The offset of 10 pairs with the minus 10 in showAttrSettingPreview; setTextSize(14)
		 * gives a paint size of 24.
		 */
		public void setTextSize(int textSize) {
			mTextSize = textSize + 10;
			mPaint.setTextSize(mTextSize);
		}
		
		public int getTextSize() {
			return (int)mPaint.getTextSize();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// Any size change creates a new, empty buffer. onDraw then paints the background and
			// all objects into it again. It keeps alpha, so eraser strokes (CLEAR) leave it transparent
			// over the snapshot view and the saved background, instead of black.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			RectF rectangle = backgroundRect();

			// The buffer is cleared, then the background is drawn and then all objects, on every
			// frame, so undo and redo only need to invalidate.
			mBitmap.eraseColor(Color.TRANSPARENT);
			mCanvas.drawBitmap(mBackground, null, rectangle, mPaint);
			sketchManager.draw(mCanvas);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}

		/**
		 * Fits the background inside the view with its aspect ratio kept and centres it; a
		 * 1000x2000 image in a 500x800 view gives scale max(2, 2.5) = 2.5, a 400x800 rectangle,
		 * left 50 and top 0.
		 */
		private RectF backgroundRect() {
			float bbw = mBackground.getWidth();
			float bbh = mBackground.getHeight();
			float vw = this.getWidth();
			float vh = this.getHeight();
			// Taking the larger ratio makes the tighter dimension fill the view exactly; a
			// background smaller than the view is scaled up.
			float scale = Math.max(bbw / vw, bbh / vh);
			float tw = bbw / scale;
			float th = bbh / scale;
			
			RectF rectangle = new RectF();
			rectangle.left = (vw - tw) / 2;
			rectangle.top = (vh - th) / 2;
			rectangle.right = rectangle.left + tw;
			rectangle.bottom = rectangle.top + th;
			return rectangle;
		}

		/**
		 * Only the first point of a stroke creates and registers an object, so the stroke is in
		 * the manager and drawn while it is still growing.
		 */
		private void addPoint(float x, float y) {
			if (sketchObj == null) { // 기존에 만들어졌던 Object가 없다면
				if (bEraser) {
					// The CLEAR mode is set only around setPaint, so that call sees the eraser
					// mode and the shared paint is free of it again for later objects.
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}
				sketchObj = new SketchObject();
				sketchObj.setPaint(mPaint);
				sketchManager.addObject(sketchObj);
				mPaint.setXfermode(null);
			}
			sketchObj.addPoint(x, y);
		}

		private void addEndPoint() {
			// The stroke ends at the last added point.
			sketchObj.addEndPoint(mX, mY);
			clearCurrentObject();
		}
		private void clearCurrentObject() {
			sketchObj = null;
		}

		public void touch_start(float x, float y) {
			mX = x;
			mY = y;
			addPoint(x, y);
			invalidate();
		}

		private void touch_move(float x, float y) {
			LOG.d("sketch", "move : " + x + ", " + y);
			// mX and mY are the last added point, so the 4 px tolerance is measured from it and
			// steady moves of 3 px each add a point every second move.
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mX = x;
				mY = y;
				addPoint(x, y);
				invalidate();
			}
		}

		private void touch_up() {
			addEndPoint();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			// Text mode consumes every event and draws nothing; only the detector's confirmed
			// single tap has an effect.
			if (drawingMode == MODE_TEXT) {
				sketchDetector.onTouchEvent(event);
				return true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				break;
			}
			// Returning true for DOWN keeps MOVE and UP events coming to this view, which the
			// stroke needs.
			return true;
		}
	}

	/**
	 * Works as a two-step toggle: a tap while the field is shown only hides the keyboard and
	 * points the user to the Done key, while a tap with the field hidden opens it at the tap
	 * position.
	 */
	public void onEditTextPositionConfirmed(int leftMargin, int topMargin) {
		if (editText.getVisibility() == View.VISIBLE) {
			hideSoftKeyboard();
			Toast.makeText(mContext, "입력을 완료하시려면 키보드의 완료버튼을 클릭하여 주십시오", Toast.LENGTH_LONG).show();
			return;
		}

		if(editText.getVisibility() == View.GONE || editText.getVisibility() == View.INVISIBLE) {
			editText.setTextSize(mSketchView.getTextSize());
			editText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
			// The margins are written into the field's own layout params, which the editor action
			// handler reads later as the text's position.
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			editText.requestFocus();
			showSoftKeyboard();
		}
	}

	/**
	 * Only a confirmed single tap does anything; the other callbacks keep the default behaviour,
	 * except that onScroll reports the scroll as handled.
	 */
	public class SketchGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			super.onScroll(e1, e2, distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			super.onSingleTapConfirmed(ev);
			LOG.d("sketch", "tap : " + ev.getX() + ", " + ev.getY());
			onEditTextPositionConfirmed((int)ev.getX(), (int)ev.getY());
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT request in showSoftKeyboard, so it hides a
		// keyboard that was opened that way.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
