/*
 * Shows a work report filled from the "param" intent extra and returns a snapshot of it to the
 * caller. onCreate binds the views first and then fills them. The "data" member is XML: the text
 * of seven known tags goes into seven TextViews. An optional "sign" object holds base64 images for
 * the two signature ImageViews. When the close button is pressed, acceptData draws the ll_guide
 * layout to a bitmap and saves it as a JPEG under a dated directory. It also base64-encodes the
 * image and returns both in a JSON "result" extra with RESULT_OK, while Back returns
 * RESULT_CANCELED.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.DirUtil;
import com.tordabex.Util.MapApplication;
import com.tordabex.Util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//작업완료(전산) 보고서, 전자서명
public class GuideActivity extends Activity {
	
	Context mContext;
	
	/**
	 * Value 0 makes acceptData embed the base64 JPEG in the "images" array; any other value puts a
	 * null entry there instead.
	 */
	int mImageMethod = 0; // API 이미지 전송방식
	/**
	 * JPEG quality (0-100) passed to Bitmap.compress for both the saved file and the base64 copy;
	 * lower values give smaller output.
	 */
	int mImageQuality = 30;  //이미지 퀄리티
	
	
	
	/**
	 * The _ni views are "no image" placeholders that prepareImages hides once the matching
	 * signature bitmap has been set.
	 */
	TextView tv_guide_response,  tv_guide_location, tv_guide_construction, tv_guide_date 
	, tv_gas_sign, tv_gas_call, tv_client, tv_client_name, tv_client_call_1, tv_client_call_2, tv_gas_sign_ni, tv_client_name_ni;
	ImageView iv_gas_sign, iv_client_sign;
	LinearLayout ll_guide;
	Button btnAuthClose;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Records this screen in the shared Global.currentActivity field.
		Global.currentActivity = this;
		
		mContext = this;
		// initControls must run before prepareImages, because parsing writes straight into these
		// view fields and would hit null references otherwise.
		initControls();
		prepareImages();
	}
	
	
	private void initControls() {
		ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
		tv_guide_response = (TextView)findViewById(R.id.tv_guide_response);
		tv_guide_location = (TextView)findViewById(R.id.tv_guide_location);
		tv_guide_construction = (TextView)findViewById(R.id.tv_guide_construction);
		tv_guide_date = (TextView)findViewById(R.id.tv_guide_date);
		tv_gas_sign = (TextView)findViewById(R.id.tv_gas_sign);
		tv_gas_call = (TextView)findViewById(R.id.tv_gas_call);
		
		tv_client = (TextView)findViewById(R.id.tv_client);
		tv_client_name = (TextView)findViewById(R.id.tv_client_name);
		tv_client_call_1 = (TextView)findViewById(R.id.tv_client_call_1);
		tv_client_call_2 = (TextView)findViewById(R.id.tv_client_call_2);
		
		//no image
		tv_gas_sign_ni = (TextView)findViewById(R.id.tv_gas_sign_ni);
		tv_client_name_ni = (TextView)findViewById(R.id.tv_client_name_ni);
		
		iv_gas_sign = (ImageView)findViewById(R.id.iv_gas_sign);
		iv_client_sign = (ImageView)findViewById(R.id.iv_client_sign);
		
		btnAuthClose = (Button)findViewById(R.id.btnAuthClose);
		btnAuthClose.setOnClickListener(buttonHandler);
		
		
	}
	
	
	//기본적으로 외부에서 너감이 원칙
	private void prepareImages() {
		InputStream is = null;
		Reader rd = null;
		try {
			//매개변수가 있다면
			String strParam = getIntent().getStringExtra("param");
			
			// Malformed param text makes this constructor throw; the outer catch turns that into a
			// toast and a cancelled result.
			JSONObject jsonParam = new JSONObject(strParam);
			
			boolean isData = jsonParam.has("data");
			// Without "data" there is nothing to show, so the exception leads to RESULT_CANCELED
			// and the screen closes.
			if(!isData)
				throw new Exception("작성할 데이터가 없습니다");
			
			 
			String strData = jsonParam.get("data").toString();
			
			StringReader sr = null;
			String txt = "";
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
			
				sr = new StringReader(strData);
				xpp.setInput(sr);
				int eventType = xpp.getEventType();
				// Records which mapped element was opened last; 0 means none, so text outside
				// those seven tags is not shown.
				int prevTag = 0;
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			    	switch(eventType){
				    	case XmlPullParser.START_DOCUMENT:
				    		break;
				        case XmlPullParser.START_TAG:
				        	
				        	// Each known tag picks one view: GD_PL, STAAD, LOCNM, GDDATE,
				        	// GD_MANNM, COMNM and RV_MAN map to 1 through 7. For example,
				        	// <LOCNM>abc</LOCNM> sets prevTag to 3, and the following TEXT event
				        	// writes "abc" into tv_guide_construction.
				        	if(xpp.getName().equals("GD_PL")){
				        		prevTag = 1;
				        	}
				        	if(xpp.getName().equals("STAAD")){
				        		prevTag = 2;
				        	}
				        	if(xpp.getName().equals("LOCNM")){
				        		prevTag = 3;
				        	}
				        	if(xpp.getName().equals("GDDATE")){
				        		prevTag = 4;
				        	}
				        	if(xpp.getName().equals("GD_MANNM")){
				        		prevTag = 5;
				        	}
				        	
				        	if(xpp.getName().equals("COMNM")){
				        		prevTag = 6;
				        	}
				        	
				        	if(xpp.getName().equals("RV_MAN")){
				        		prevTag = 7;
				        	}
				        	
				        	break;
				        case XmlPullParser.TEXT:
				        	txt += xpp.getText() + "\n";
				        	// Only the first TEXT event after a mapped start tag is written to a
				        	// view.
				        	switch(prevTag){
				        		case 1:
				        			tv_guide_response.setText(xpp.getText());
				        			break;
				        		case 2:
				        			tv_guide_location.setText(xpp.getText());
				        			break;
				        		case 3:
				        			tv_guide_construction.setText(xpp.getText());
				        			break;
				        		case 4:
				        			tv_guide_date.setText(xpp.getText());
				        			break;
				        		case 5:
				        			tv_gas_sign.setText(xpp.getText());
				        			break;
				        		case 6:
				        			tv_client.setText(xpp.getText());
				        			break;
				        		case 7:
				        			tv_client_name.setText(xpp.getText());
				        			break;
				        	
				        	}
				        	// Resetting here keeps whitespace text between later elements from
				        	// overwriting the value just set.
				        	prevTag = 0;
				        	break;
				        case XmlPullParser.END_TAG:
				        	break;
			    	}
			         eventType = xpp.next();
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
			
			boolean isSign = jsonParam.has("sign");
			if(isSign){
				// The "sign" member must be a JSON object; otherwise this cast throws and the
				// outer catch cancels the screen.
				JSONObject signProperty = (JSONObject)jsonParam.get("sign");
				Log.e("SONG", "sign property = " + signProperty.toString());
				
				
				boolean guidSign = signProperty.has("guidSign");
				
				if(guidSign){
					String guidSignBase64 = signProperty.get("guidSign").toString();
					 
					// Invalid base64 throws IllegalArgumentException, which reaches the outer
					// catch. decodeByteArray returns null for bytes that are not a decodable
					// image.
					byte[] decodeBASE64 = Base64.decode(guidSignBase64, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodeBASE64, 0, decodeBASE64.length);
					
					iv_gas_sign.setImageBitmap(bitmap);
					// INVISIBLE hides the placeholder text but keeps its layout space, so the
					// signature area does not shift.
					tv_gas_sign_ni.setVisibility(View.INVISIBLE);
				}
				
				boolean recvSign = signProperty.has("recvSign");
				
				if(recvSign){
					String recvSignBase64 = signProperty.get("recvSign").toString(); 
					
					byte[] decodeBASE64 = Base64.decode(recvSignBase64, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodeBASE64, 0, decodeBASE64.length);
					
					iv_client_sign.setImageBitmap(bitmap);
					tv_client_name_ni.setVisibility(View.INVISIBLE);
				}
			}
			
			
			
			
		} catch(Exception e) {
			
			// The toast shows the exception message before the screen closes with RESULT_CANCELED.
			MapApplication.toast(e.getMessage());
			setResult(RESULT_CANCELED);
			finish();
		}finally {
			StreamUtil.closeStream(is);
			StreamUtil.closeStream(rd);
		}
		
	}
	
	View.OnClickListener buttonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the close button is wired to this handler; it sends the report back instead of
			// just closing.
			if(id == R.id.btnAuthClose){
				acceptData();
			}
		}
	}; 
	
		
	
	/**
	 * Builds {"imageCount":1,"images":[base64],"files":[fileUri]} from a snapshot of ll_guide,
	 * saves the JPEG, and returns the JSON in the "result" extra. Any failure leaves the screen
	 * open with an alert and sets no result.
	 */
	public void acceptData() {
		
		
		try {
	        
	        JSONObject jsonResult = new JSONObject();

	        // Fixed at 1 because exactly one snapshot, guide_1, is produced.
	        jsonResult.put("imageCount", 1);
	        
	        //2가지방식으로 전송
	        JSONArray jsonImages = new JSONArray();
	        jsonResult.put("images", jsonImages);

	        //작업결과 파일 전송방식을 활용하기.
	        JSONArray jsonFiles = new JSONArray();
	        jsonResult.put("files", jsonFiles);
	        
	        
	        //루트디렉토리/날짜/결과물
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd/HH_mm_ss_");
	        
	        //저장 root dir 확보
	        String rootDir = DirUtil.createDirOnSdCard(Const.GUIDE_DATA_DIR);
	        
	        
	        
	        FileOutputStream fos = null;
	        
	        //이미지파일 전송
	            	ll_guide.buildDrawingCache();
	            	// buildDrawingCache must be called first so that getDrawingCache returns the
	            	// layout as currently drawn.
	            	Bitmap bitmap = ll_guide.getDrawingCache();
					
	                // Joins rootDir, "/", the formatted date/time and guide_1.jpg, giving
	                // rootDir/<date>/<time>_guide_1.jpg.
	                String filePath = String.format("%sguide_%d.jpg"
	                		, rootDir + "/" + sdf.format(new Date()), 1);
	                
	                // Cuts at the last slash to get the date directory; mkdirs creates it and any
	                // missing parents before the stream opens.
	                String dirPath = filePath.substring(0, filePath.lastIndexOf('/'));
	        		File dirs = new File(dirPath);
	        		
	        		if(! dirs.exists())
	        			dirs.mkdirs();

	        		
	        		File file = new File(filePath);
	                try {
	                    fos = new FileOutputStream(filePath);
	                    
	                    
	                    // A false return from compress becomes an exception, so no file URI is
	                    // recorded and no result is sent.
	                    if(!bitmap.compress(Bitmap.CompressFormat.JPEG, mImageQuality, fos)) {
	                    	throw new Exception("파일을 생성하는데 실패했습니다");
	                    }
	                    
	                    LOG.i("GuideActivity", file.toURI().toString());
	                    	// The file's URI goes into the "files" array so the caller can pick up
	                    	// the saved JPEG.
	                    	jsonFiles.put(file.toURI());
	                    
	                    
	                } finally {
	                    // Closes the stream whether or not compression succeeded.
	                    StreamUtil.closeStream(fos);
	                }
	        
	        
			//이미지를 파라미터 방식으로 base64로 전송하는 방식
			if(mImageMethod == 0) {
				// The same bitmap is compressed again in memory. Base64.DEFAULT wraps the encoded
				// text with line breaks.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if(! bitmap.compress(Bitmap.CompressFormat.JPEG, mImageQuality, os))
					throw new Exception("이미지 변환에 실패");
				
				byte[] imageBytes = Base64.encode(os.toByteArray(), Base64.DEFAULT);
				jsonImages.put(new String(imageBytes));
			}else
				jsonImages.put(null);

			String resultString = jsonResult.toString();
			LOG.i("GuideActivity", "Data Size = " + resultString.length());
			
			
			Bundle bundle = new Bundle();
			
			
			// The caller reads the whole JSON string from the "result" key.
			bundle.putString("result", resultString);  
			//작업결과값을 전송
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
	    	finish();
	    		
		} catch(Exception e) {
			// No setResult call happens here, so the user can retry the button or press Back to
			// cancel.
			MapApplication.toast(e.getMessage());
			AlertUtil.showWithTitle(this, "오류", "이미지 변환에 실패했습니다");
		}
	}
	

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED, so the caller can tell it apart from a sent report.
		setResult(RESULT_CANCELED);
		finish();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
}
