/*
 * Lets the user edit the web, GSS and auth server URLs and the app key, starting from Global's
 * current values. On execute, it checks that no field is empty, writes all four to the default
 * shared preferences, calls Global.refresh() and hands off to DeviceCheckActivity. Close opens
 * WebActivity without saving. Both paths finish this activity.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.MapApplication;

public class AppSettingActivity extends Activity {
	public final static String LogTag = AppSettingActivity.class.getName();
	
	private Context mContext;
	private EditText webServerURL;
	private EditText gssServerURL;
	private EditText authServerURL;
	private EditText appKey;

	private ProgressDialog mProgress;

	/**
	 * One listener serves both buttons and dispatches on the view id. Any exception from either
	 * action is shown as a toast instead of propagating.
	 */
	View.OnClickListener onButtonCommand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
			try{
				switch (v.getId()) {
					case R.id.btnSettingExecute:
						executeAppSetting();
						break;
					case R.id.btnSettingClose:
						cancel();
						break;
				}
			}catch(Exception ex){
				MapApplication.toast(ex.getMessage());
			}

        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		mContext = this;
        Global.currentActivity  = this;
		initControls();
		initialize();
	}
	
	
	private void initControls() {
		int buttons[] = {
            R.id.btnSettingExecute,
            R.id.btnSettingClose,
		};

        // Each id must exist in activity_app_setting, or findViewById returns null and
        // setOnClickListener throws.
        for(int i = 0; i < buttons.length; i++)
			findViewById(buttons[i]).setOnClickListener(onButtonCommand);
    }
	

	void initialize(){

		webServerURL = (EditText)findViewById(R.id.webServerURL);
		gssServerURL = (EditText)findViewById(R.id.gssServerURL);
		authServerURL = (EditText)findViewById(R.id.authServerURL);
		appKey = (EditText)findViewById(R.id.appKey);

		webServerURL.setText(Global.getWebUrl());
		gssServerURL.setText(Global.getGssUrl());
		// The auth field is filled from Global.getVersionUrl(), the same value DeviceCheckActivity
		// passes to BizMOBPortal.setServerURL.
		authServerURL.setText(Global.getVersionUrl());
		appKey.setText(Global.getAppKey());
	}
	
	void progress() {
		mProgress.setCancelable(false);
        mProgress.setTitle("분석");
        mProgress.setMessage("분석 중입니다. 잠시만 기다려 주십시오.");
        mProgress.show();
	}

	public void executeAppSetting(){

		try{

			// Fields are checked in screen order, and only the first empty one raises an alert;
			// nothing is saved then. Whitespace-only text has a nonzero length and passes.
			if(webServerURL.getText().length() == 0){

				AlertUtil.showWithTitle(this, "확인", "웹서버 URL을 입력하세요");
				return;

			}else if(gssServerURL.getText().length() == 0){

				AlertUtil.showWithTitle(this, "확인", "GSS서버 URL을 입력하세요");
				return;

			}else if(authServerURL.getText().length() == 0) {

				AlertUtil.showWithTitle(this, "확인", "인증서버 URL을 입력하세요");
				return;

			}else if(appKey.getText().length() == 0) {

				AlertUtil.showWithTitle(this, "확인", "인증키를 입력하세요.");
				return;
			}

			final SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(MapApplication.getAppContext()).edit();
			spe.putString(Const.SP_KEY_WEB_SERVER_URL, webServerURL.getText().toString());
			spe.putString(Const.SP_KEY_GSS_SERVER_URL, gssServerURL.getText().toString());
			spe.putString(Const.SP_KEY_AUTH_SERVER_URL, authServerURL.getText().toString());
			spe.putString(Const.SP_KEY_APP_KEY, appKey.getText().toString());
			// commit() writes synchronously, so the values are stored before Global.refresh() runs
			// and before DeviceCheckActivity starts.
			spe.commit();

			Global.refresh();
			apply();

		} catch(Exception e) {
			MapApplication.toast(e.getMessage());
		}
	}
	
	/**
	 * Finishing after the start keeps Back from returning to this screen, so the new settings go
	 * straight through the device check.
	 */
	private void apply(){
		Intent intent = new Intent(mContext, DeviceCheckActivity.class);
		mContext.startActivity(intent);
		finish();
	}

	/**
	 * Edits are discarded, since nothing is written to preferences on this path.
	 */
	private void cancel() {
		Intent intent = new Intent(mContext, WebActivity.class);
		mContext.startActivity(intent);
		finish();

	}

}
