/*
 * Registers the device by sending the "phoneNumber" intent extra and a typed auth number to
 * BizMOBPortal.deviceRegistWithProgress. In the callback, a header whose "result" is true toasts
 * and finishes with RESULT_OK, while false toasts the header's "error_text" and keeps the screen
 * open. Closing by button or back key asks for confirmation first and finishes with result code
 * 1111. Either way, the entered authID goes back in the result intent. The options menu can switch
 * the app between test and real mode, restarting at DeviceCheckActivity, or open
 * AppSettingActivity.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvetia.portal.BizMOBPortal;
import com.galvetia.portal.util.CompleteListener;
import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.MapApplication;

import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistDeviceActivity extends Activity {
	private static final String LogTag = RegistDeviceActivity.class.getName();

	/**
	 * Label of the mode the app would switch to: the real-version string when debug is on, the
	 * test-version string otherwise. It prefixes the mode-change toast.
	 */
	public String beChangeAppMode = "";

	private EditText mAuthID;
	private String phoneNumber;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DEVTAG", "RegistDeviceActivity onCreate()");
		setContentView(R.layout.activity_regist_device);

		mActivity = this;

		Global.currentActivity = this;
		beChangeAppMode = getString(Global.getDebug() ? R.string.real_version : R.string.test_version);
		this.initControls();
		this.initialize();
	}

	private void initControls() {
		int[] ids = { R.id.btnExecute, R.id.btnAuthClose };
		for (int i = 0; i < ids.length; i++) {
			View btn = findViewById(ids[i]);
			btn.setOnClickListener(onButtonCommand);
		}
	}

	View.OnClickListener onButtonCommand = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnAuthClose:
					promptClose();
					break;
				case R.id.btnExecute:
					executeRegistDevice();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				MapApplication.toast(e.getMessage());
			}
		}
	};

	void initialize() {
		mAuthID = (EditText) findViewById(R.id.authID);

		Bundle extras = this.getIntent().getExtras();
		// Read once here and reused for every registration attempt.
		phoneNumber = extras.getString("phoneNumber");
	}

	void progress() {
	}

	private void closeActivity(int result) {
		Intent intent = new Intent();
		// The typed auth ID goes back to the caller whatever the result code.
		intent.putExtra("authID", mAuthID.getText().toString());
		setResult(result, intent);

		this.finish();
	}

	@Override
	public void onBackPressed() {
		promptClose();
	}

	private void promptClose() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("프로그램을 종료할까요?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 1111 marks a user close. Success uses RESULT_OK.
						closeActivity(1111);
					}
				}).setNegativeButton("아니요", null).show();

	}

	public void executeRegistDevice() {
		try {
			// Only an empty field is rejected; the text is sent as typed, without trimming.
			if (mAuthID.getText().length() == 0) {
				AlertUtil.showWithTitle(this, "확인", "인증번호를 입력하세요.");
				return;
			}
			executeAuthHelper(mAuthID.getText().toString());
		} catch (Exception e) {
			MapApplication.toast(e.getMessage());
		}
	}

	private void executeAuthHelper(String vAuthID) throws Exception {
		Log.e("DEVTAG", "인증번호 등록 요청");
		try {
			// UI work in the callback is posted with runOnUiThread, so it runs on the main thread
			// whichever thread delivers the response.
			BizMOBPortal.deviceRegistWithProgress(mActivity, phoneNumber, mAuthID.getText().toString(), new CompleteListener() {

				@Override
				public void resultCallback(JSONObject response) {
					try {

						LOG.d(LogTag, "url : " + Global.getVersionUrl());
						LOG.d(LogTag, "phoneNumber : " + phoneNumber);
						LOG.d(LogTag, "response text : " + response.toString());

						// A response without a header does nothing: no toast is shown and the
						// screen stays open.
						if (response.has("header")) {
							// Declared final so the Runnables below can read it.
							final JSONObject header = response.getJSONObject("header");
							// A missing "result" throws a JSONException, which is printed and
							// toasted below.
							if (header.getBoolean("result")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(mActivity, "등록성공", Toast.LENGTH_LONG).show();
										closeActivity(RESULT_OK);
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										String errorStr;
										try {
											// A missing error_text only prints a stack trace, and
											// the user sees no message.
											errorStr = header.getString("error_text");
											Toast.makeText(mActivity, errorStr, Toast.LENGTH_LONG).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					} catch (final JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MapApplication.toast(e.getMessage());
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case Const.MENU_APP_SETTING: // 설정
			moveAppSetting();
			break;
		case Const.MENU_TEST_CHANGE: {
			// Flips the debug flag, toasts the new mode, then restarts at DeviceCheckActivity and
			// finishes this screen.
			Global.appTypeChange(!Global.getDebug());
			MapApplication.toast(beChangeAppMode + getString(R.string.change_mode_msg));
			moveDeviceCheck();
		}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void moveAppSetting() {
		// This screen finishes after starting settings, so returning from settings does not come
		// back here.
		Intent intent = new Intent(this, AppSettingActivity.class);
		startActivity(intent);
		this.finish();
	}

	private void moveDeviceCheck() {
		Intent intent = new Intent(this, DeviceCheckActivity.class);
		startActivity(intent);
		this.finish();
	}
}
