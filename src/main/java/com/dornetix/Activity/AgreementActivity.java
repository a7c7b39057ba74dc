/*
 * Renders filled-in agreement forms as bitmaps and returns them as JPEG files, with optional
 * base64 text. onCreate reads the JSON intent extra "param" and turns its "data" string into an
 * XML document. It numbers the list rows and appends signature elements. Then, for each img entry
 * in the bundled agreement/agreement.xml layout, it draws text and images onto the matching blank
 * form asset. The scaled results fill mImageList, which backs the Gallery and the page counter.
 * The close button saves every image under a per-day folder and returns a JSON result; back, or
 * any failure while preparing, cancels.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.AssetUtil;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.ImageUtil;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.StreamUtil;
import com.tordabex.Util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AgreementActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	Gallery mGallery;
	Context mContext;
	TextView mIndex;
	/**
	 * Holds the rendered pages in display order. The adapter, the page counter and acceptData all
	 * read it, and onDestroy recycles every entry.
	 */
	ArrayList<Bitmap> mImageList = new ArrayList<Bitmap>();
	//サイン画像ファイルの処理方法
	int mImageMethod;
	//イメージクォリティ
	int mImageQuality;
	
	/**
	 * These defaults apply when the intent JSON has no image block. Method 0 means base64 text is
	 * returned alongside each file, and 30 is the JPEG quality passed to every compress call.
	 */
	public AgreementActivity() {
		//デフォルトはデータ（base64) 処理、クォリティは30%
		this.mImageMethod = 0; 
		this.mImageQuality = 30;
	}
	
	/**
	 * Layout entry for one field of a form: its source name, type, optional format and alignment,
	 * and the target box parsed from the node text as x,y,w,h.
	 */
	private class ItemInfo {
		
		public int x = 0;
		public int y = 0;
		public int w = 0;
		public int h = 0;
		
		public String name;
		public String type;
		public String format;
		public String align;
		
		public ItemInfo(Node node) {
			name = XMLHelper.getAttrValue(node, "name");
			type = XMLHelper.getAttrValue(node, "type");
			format = XMLHelper.getAttrValue(node, "fmt");
			align = XMLHelper.getAttrValue(node, "align");
			
			// Only "center" and "right" are tested in draw, so any other non-empty value draws
			// left-aligned.
			if (align.length() == 0)
				align = "center";
			
			String coor = node.getTextContent();
			String[] sCoors = coor.split(",");
			
			// Without exactly four comma-separated parts the box stays at zero size, so the field
			// is drawn into an empty area instead of throwing.
			if (sCoors.length != 4) {
				LOG.e(LogTag, "좌표 성분 오류 : " + name);
				return;
			}
			
			x = MathUtil.atoi(sCoors[0]);
			y = MathUtil.atoi(sCoors[1]);
			w = MathUtil.atoi(sCoors[2]);
			h = MathUtil.atoi(sCoors[3]);
		}

		public boolean isString() {
			return type.equals("string");
		}
		
		public boolean isImage() {
			return type.equals("image");
		}
		
		/**
		 * Only the "date" type is reformatted: the text is parsed as yyyyMMdd and rewritten with
		 * the fmt pattern. Any parse or pattern error is logged and the raw text is returned
		 * unchanged.
		 */
		public String format(String text) {
			String item = text;
			
			try {
				if (type.equals("date")) {
					SimpleDateFormat dp = new SimpleDateFormat("yyyyMMdd");
					Date d = dp.parse(text);
					item = new SimpleDateFormat(format).format(d);
				}
			} catch (Exception ex) {
				LOG.e(LogTag, ex.getMessage());
			}
			
			return item;
		}
		
		public void draw(Canvas c, TextPaint paint, String text) {
			//텍스트가 표출 영역 너비 안에 들어가도록 글자 크기를 줄여 출력한다
			String item = format(text);
			Rect r = new Rect();
			float fontSize = paint.getTextSize();
			
			// Shrinks one point per pass, changing the shared paint, until the measured width is
			// below w or the size reaches 1. For example, at size 20 with w 100 and a
			// 120-pixel-wide string, it steps down 19, 18 and so on until the text fits.
			while (true) {
				paint.getTextBounds(item, 0, item.length(), r);
				
				if (r.width() < w)
					break;

				fontSize = Math.max(1, fontSize - 1);
				paint.setTextSize(fontSize);

				if (fontSize <= 1)
					break;
			}
			
			//세로 중심축을 기준으로 찻음
			int gx = x;
			// drawText takes a baseline, so the bounds are shifted to centre the glyphs in the
			// box. For y 50 and h 40, with bounds top -15 and bottom 5 (height 20), gy is 50 - 5 +
			// 20 + 10 = 75, placing the ink from 60 to 80 inside 50..90.
			int gy = y - r.bottom + r.height() + (h - r.height())/2; 
			
			if (align.equals("center")) {  //가로 중심축을 기준으로
				// Example: x 10, w 100 and text 60 wide give gx 30, leaving 20 pixels on each
				// side.
				gx = x + (w - r.width())/2;
			} else if (align.equals("right")) {
				// Right alignment puts the end of the text at x + w.
				gx = x + w - r.width();
			}

			c.drawText(item, gx, gy, paint);
		}
		
		/**
		 * Stretches the whole source bitmap into the box, ignoring its aspect ratio.
		 */
		public void draw(Canvas c, TextPaint paint, Bitmap source) {
			c.drawBitmap(source, null, new RectF(x, y, x + w, y + h), paint);
		}
		
	}
	
	//画面ボタンのハンドラー
	View.OnClickListener buttonHandler = new View.OnClickListener() {
		// Only the close button is routed here; it finishes the activity through acceptData.
		public void onClick(View v) {
			if (v.getId() == R.id.btnAuthClose)
				acceptData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Stored in the static Global.currentActivity field before any other setup.
		Global.currentActivity = this;
		mContext = this;
		
		//コンロトルの初期化
		initControls();
		//画像の準備
		prepareImages();
		// Images are prepared before the adapter is attached because getCount reads mImageList
		// directly. If prepareImages failed, finish has already been requested and the gallery
		// shows whatever pages were added.
		mGallery.setOnItemSelectedListener(this);
		mGallery.setAdapter(new BaseAdapter() {

			public int getCount() {
				return mImageList.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Reuses the gallery's old ImageView when one is passed in and rebinds it to the
				// bitmap at this position.
				ImageView i = (ImageView) convertView;
				
				if (i == null) {
					i = new ImageView(mContext);
				}
				
				i.setImageBitmap(mImageList.get(position));
				i.setAdjustViewBounds(true);
				i.setPadding(30, 10, 30, 10);
				i.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				return i;
			}
		});
	}
	
	
	//コントロールを初期化する
	private void initControls() {
		mGallery = (Gallery) findViewById(R.id.gallery);
		mIndex = (TextView) findViewById(R.id.txtIndex);
		
		//ボタンイベントの登録
		findViewById(R.id.btnAuthClose).setOnClickListener(buttonHandler);
	}

	//이미지 준비
	private void prepareImages() {
		JSONObject ji = null;
		InputStream is = null;
		InputStream ds = null;
		
		// Any error in this block is caught at the end, shown as a toast, and the activity
		// finishes with RESULT_CANCELED.
		try { 
			//인텐트로 넘어온 파라미터 얻음
			String params = this.getIntent().getStringExtra("param");
			JSONObject json = new JSONObject(params);
			//추가 키워드 분석
			if (json.has("image")) {
				ji = (JSONObject) json.get("image");
				
				// Any method value other than "data" selects 1, which saves files only and returns
				// null in place of base64 text.
				if (ji.has("method"))
					this.mImageMethod = ji.get("method").toString().equals("data") ? 0 : 1;
				
				if (ji.has("quality"))
					this.mImageQuality = MathUtil.atoi(ji.get("quality"));
			}
			
			//출력할 데이터 확인
			if (!json.has("data"))
				throw new Exception("작성할 데이터가 없습니다");
			
			//출력할 데이터를 XML Document 로 바꾼다
			String data = json.get("data").toString();
			
			//디버그 모드이면 파일로 저장한다
			MapApplication.debugSaveFile("agreement.xml", data.getBytes());
			
			//XML Document 작성
			ds = new ByteArrayInputStream(data.getBytes());
			
			Context ctx = MapApplication.getAppContext();
			
			Document doc = XMLHelper.openDocument(ds);
			
			//출력해야 할 데이터를 전처리
			preProcessData(doc);
			
			//XML 양식 로드
			String fmtFile = "agreement/agreement.xml";
			is = ctx.getAssets().open(fmtFile);
			
			// The layout: each //config/img node names a blank form asset file and lists its
			// items/item fields.
			Document ov = XMLHelper.openDocument(is);
			
			//전자 서명 정보 추가
			if (json.has("sign")) {
				// Signatures are appended under the data root as sign1 and sign2, so layout image
				// fields whose names select those elements can draw them like any other data
				// value.
				JSONObject signInfo = (JSONObject) json.get("sign");
				
				if (signInfo.has("kiySign")) {
					String sign = signInfo.get("kiySign").toString();
					Node psign = doc.createElement("sign1");
					psign.setTextContent(sign);
					doc.getDocumentElement().appendChild(psign);
				}
				
				if (signInfo.has("depSign")) {
					String sign = signInfo.get("depSign").toString();
					Node psign = doc.createElement("sign2");
					psign.setTextContent(sign);
					doc.getDocumentElement().appendChild(psign);
				}
			}
			
			//양식별로 이미지를 생성해 둔다
			NodeList imgs = XMLHelper.selectNodes(ov, "//config/img");
			
			// One bitmap is made per layout img entry, in document order, which is also the
			// gallery and file order.
			for (int n = 0; n < imgs.getLength(); n++) {
				Node img = imgs.item(n);
				String name = XMLHelper.selectSingleNode(img, "file").getTextContent();
				NodeList fields = XMLHelper.selectNodes(img, "items/item");
				
				Bitmap bmp = createBitmap("agreement/" + name, fields, doc);
				mImageList.add(bmp);
			}
		} catch (Exception ex) {
			MapApplication.toast(ex.getMessage());
			setResult(Activity.RESULT_CANCELED);
			finish();
		} finally {
			StreamUtil.closeStream(is);
			StreamUtil.closeStream(ds);
		}
	}
	
	//출력 데이터를 전처리
	private void preProcessData(Document doc) throws Exception {
		//각 항목에 순번(index) 속성 설정
		NodeList items = XMLHelper.selectNodes(doc, "//ET_PILIST/ITEM");
		
		// Gives each ITEM a zero-based index attribute (the third ITEM gets "2"), so layout field
		// paths can pick a row by position. The same is done for ET_VBLIST below.
		for (int n = 0; n < items.getLength(); n++) {
			Element item = (Element) items.item(n);
			item.setAttribute("index", "" + n);
		}
		
		items = XMLHelper.selectNodes(doc, "//ET_VBLIST/ITEM");
		
		for (int n = 0; n < items.getLength(); n++) {
			Element item = (Element) items.item(n);
			item.setAttribute("index", "" + n);
		}
	}
	
	
	//빈 양식에서 출력해야 할 이미지를 만든다
	private Bitmap createBitmap(String file, NodeList items, Document doc) throws JSONException {
		TextPaint paint = new TextPaint();
		paint.setColor(Color.BLACK);
		
		Bitmap maker = AssetUtil.loadBitmap(file,  this);
		// Canvas can only draw onto a mutable bitmap, so the asset is copied into a mutable
		// RGB_565 one and the loaded original is recycled right away.
		Bitmap output = maker.copy(Bitmap.Config.RGB_565, true);
		maker.recycle(); maker = null;
		Canvas canvas = new Canvas(output);
		
		// Each field is handled in its own try. A bad value, such as invalid base64 or an
		// undecodable image, is logged and skipped without losing the rest of the page.
		for (int n = 0; n < items.getLength(); n++) {
			Node item = items.item(n);		
			ItemInfo info = new ItemInfo(item);
			Node nv;
			String value;
			
			try {
				// Image fields take base64 text from the data node selected by the field name;
				// absent or empty nodes draw nothing.
				if (info.isImage()) {
					nv = XMLHelper.selectSingleNode(doc, info.name);

					//로컬 데이터에서 이미지 데이터를 얻고 Bitmap 객체로 전환/출력
					if (nv != null) {
						value = nv.getTextContent();
						
						if (value.length() != 0) {
							byte[] bytes = Base64.decode(value, Base64.DEFAULT);
							Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							info.draw(canvas, paint, bmp);
						}
					}
				} else {
					//문자열 항목은 이름을 그대로, 그 외에는 데이터에서 값을 얻어 문자열로 출력
					if (info.isString()) {
						// String fields draw their name as literal text instead of looking up
						// data.
						value = info.name;
					} else {
						nv = XMLHelper.selectSingleNode(doc, info.name);
						if (nv == null)
							continue;
						
						value = nv.getTextContent();
						
						if (value.length() == 0)
							continue;
					}
					
					// The size is reset for each field because ItemInfo.draw shrinks the shared
					// paint to fit the previous one.
					paint.setTextSize(20);
					info.draw(canvas, paint, value);
				}
			} catch (Exception ex) {
				LOG.e(LogTag, ex.getMessage());
			}
		}
		
		//출력한 결과물을 통일성 있는 크기로 resize
		Bitmap finalOutput = ImageUtil.resizeImage(output, (float) 0.7);
		output.recycle();
		output = null;
		
		return finalOutput;
	}

	/**
	 * Shows the one-based position over the total, e.g. the first of three pages reads (1/3).
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		//선택된 이미지의 번호를 화면에 표시
		mIndex.setText(String.format("(%d/%d)", pos + 1, mImageList.size()));
	}
    
	public void onNothingSelected(AdapterView<?> arg0) { }

	/**
	 * Draws the source through a colour matrix with saturation 0 onto a new RGB_565 bitmap of the
	 * same size. Returns a grey copy and leaves the source untouched.
	 */
	private Bitmap toGrayScaledImage(Bitmap bmpOriginal) {        
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		cm.setSaturation(0);	//채도를 0 으로 하여 흑백 처리

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
    
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		
		return bmpGrayscale;
	}

	//서명을 끝냄
	public void acceptData() {
		// A failure on any page skips setResult and finish, shows a toast and an alert, and leaves
		// files already written on disk.
		try {
			//JSON 형식으로 데이터 만든다
			JSONObject json = new JSONObject();
			json.put("imageCount", mImageList.size());

			JSONArray images = new JSONArray();
			json.put("images", images);
			JSONArray files = new JSONArray();
			json.put("files", files);
			//일 단위로 폴더를 생성
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd/HH_mm_ss_");
			int counter = 1;
					
			// The date pattern contains a slash, so the day part becomes a folder. The time plus
			// trailing underscore becomes the file name prefix, giving names like
			// HH_mm_ss_agree_1.jpg inside the day folder.
			String baseDir = DirUtil.createDirOnSdCard(Const.AGREE_DATA_DIR) + "/" + sdf.format(new Date());
			
			for (Bitmap img : mImageList) {
				String filePath = String.format("%sagree_%d.jpg", baseDir, counter++);
				// Cuts off the file name to get the day folder, which is created on first use.
				String path = filePath.substring(0, filePath.lastIndexOf('/'));
				File subdir = new File(path);
				
				if (!subdir.exists())
					subdir.mkdirs();
				
				File jpg = new File(filePath);
				FileOutputStream fos = null;
				
				try {
					fos = new FileOutputStream(filePath);
					
					// A false return from compress is turned into an exception, so the whole
					// result is abandoned instead of returned with a missing file.
					if (img.compress(Bitmap.CompressFormat.JPEG, mImageQuality, fos))  {
						LOG.i(LogTag, jpg.toURI().toString());
						files.put(jpg.toURI());
					} else {
						throw new Exception("파일을 생성하는데 실패했습니다");
					}
				} finally {
					StreamUtil.closeStream(fos);
				}
				
				//jpg 로 새롭게 이미지를 압축하여 base64로 변환한다
				if (mImageMethod == 0) {
					// The bitmap is compressed a second time into memory at the same quality.
					// Base64.DEFAULT inserts line breaks into the encoded text.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					if (img.compress(Bitmap.CompressFormat.JPEG, mImageQuality, baos)) {
						byte[] bytes = baos.toByteArray();
						byte[] enc = Base64.encode(bytes, Base64.DEFAULT);
						images.put(new String(enc));
					} else {
						throw new Exception("이미지 변환에 실패");
					}
				} else {
					// The null placeholder keeps the images entries aligned by index with files.
					images.put((Object) null);
				}
			}

			String data = json.toString();
			LOG.i(LogTag, "Data Size = " + data.length());

			// The caller reads the JSON text from the "result" extra.
			Bundle bundle = new Bundle();
			bundle.putString("result", data);
			Intent i = new Intent();
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
		} catch (Exception e) {
			MapApplication.toast(e.getMessage());
			AlertUtil.showWithTitle(this, //
					"오류", "이미지 변환에 실패했습니다");
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED with no data and writes no files.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Releases each page's pixels; mImageList must not be used after this.
		for (Bitmap b : mImageList)
			b.recycle();
		mImageList.clear();
		super.onDestroy();
	}

	/**
	 * Full class name, used as the tag for every LOG call in this file, including those in
	 * ItemInfo.
	 */
	final static String LogTag = AgreementActivity.class.getName();
}
