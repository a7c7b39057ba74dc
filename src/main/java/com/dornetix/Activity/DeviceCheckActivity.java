/*
 * Gates app startup. Each onResume runs SecurityCertification, and its completion callback calls
 * init(). init() requests any missing runtime permissions and stops, or else loads Global
 * settings. It then sends an unregistered device to RegistDeviceActivity, or asks BizMOBPortal on
 * a worker thread whether an update exists. With an update it downloads the APK and opens the
 * installer; otherwise it opens WebActivity. onActivityResult stores the returned auth id and
 * closes the app or this activity depending on how a child ended. The progress dialog field is
 * shared between the UI thread and the worker threads.
 */
package com.dornetix.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galvetia.portal.BizMOBPortal;
import com.galvetia.portal.util.CompleteListener;
import com.dornetix.KNEMobileTest.R;
import com.dornetix.security.DebugModeCheckReceiver;
import com.dornetix.security.SecurityCertification;
import com.splunk.mint.Mint;
import com.tordabex.receiver.PackageReceiver;

import java.io.File;
import java.util.List;

import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCheckActivity extends Activity implements SecurityCertification.OnCheckCompleteListener{
	private final static String LogTag = DeviceCheckActivity.class.getName();
	private Activity mActivity;

	/**
	 * "-1" means no device registration. It is also the default when the preference is absent.
	 */
	String authID = "-1";

	String mPhoneNumber = null;

	/**
	 * Highest download percent seen so far. updateCheck resets it to 0 before each download.
	 */
	int currentPercent = 0;


	public ContentResolver mContentResolver;
	public SharedPreferences pref = null;

	/**
	 * When true, init() skips settings, registration and the update check and goes straight to
	 * WebActivity.
	 */
	private boolean isDebug =  false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mActivity = this;


		Log.e("DEVTAG", "DeviceCheckActivity onCreate()111111111111");

		Global.currentActivity = this;

		// Registered on the application context, so the receiver's lifetime follows the
		// application rather than this activity.
		getApplicationContext().registerReceiver(DebugModeCheckReceiver.receiver, new IntentFilter("android.hardware.usb.action.USB_STATE"));

		PackageReceiver.addShortcut(mActivity);

		Mint.setApplicationEnvironment("Staging");

		Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");

	}

	private void startSecurityCheck(){

		/* 설정이 끝나면 보안 프로세스 체크 진행 */

		SecurityCertification securitycheck = new SecurityCertification(this);
		// The listener is set before SecurityCheck() so that completion reaches onCheckComplete
		// and then init().
		securitycheck.setOnCheckCompleteListener(this);
		securitycheck.SecurityCheck();


	}

	private void setSoftwareUpdate(){

		Runtime.getRuntime();
		if (Build.VERSION.SDK_INT >= 21)Log.e("DEVTAG","setSoftwareUpdate");
		else{
			Log.e("DEVTAG","setSoftwareUpdate");
		}

	}



	private void init(){


		/* android 6.0 뒤로는 필수 권한에 대한 권한 동의가 다이얼로그로 사용자가 직접 허락해야 한다. */

		/* 권한 승인 체크 */

		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)!= PackageManager.PERMISSION_GRANTED)
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {

			// Any one missing permission triggers the request and ends this pass.
			// READ_PHONE_NUMBERS is tested only from API 26, where it was introduced.
			checkPermissions();
			return;//사용자가 승인을 시도할수 있기 위해 확인 버튼을 눌러줘야 한다.
		}



		if(isDebug == true){

			final Intent intent = new Intent(mActivity, WebActivity.class);
			startActivityForResult(intent, 1111);
			finish();

		}else{
			// Runs before the Global getters below read phone number, debug flag and URLs.
			Global.initialize();
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			mContentResolver = getContentResolver();

			// The phone number is fetched only once and kept across later passes through init().
			if (mPhoneNumber == null)
				mPhoneNumber = Global.getPhoneNumber();

			authID = pref.getString(Const.SP_KEY_AUTH_ID, authID);

			BizMOBPortal.isDebug = Global.getDebug();
			BizMOBPortal.setServerURL(Global.getVersionUrl());

			// An unregistered device goes to registration with request code 1, and the returned id
			// is saved in onActivityResult. The following resume reruns the security check and
			// init(), which then reads the saved id and proceeds to check().
			if (authID.equals("-1")) {
				Intent intent = new Intent(this, RegistDeviceActivity.class);
				intent.putExtra("phoneNumber", mPhoneNumber);
				startActivityForResult(intent, 1);
			} else {
				check();
			}
		}

	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.e("DEVTAG","DeviceCheckActivity onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("DEVTAG","DeviceCheckActivity onResume()");
		startSecurityCheck();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// There are three outcomes: RESULT_OK, result code 1111 from a child, and anything else.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				// An id of "-1" or an empty id is not stored, so the next init() sends the device
				// back to registration.
				authID = data.getExtras().getString("authID");

				if(!authID.equals("-1") && authID.length() > 0){
					SharedPreferences.Editor spe = pref.edit();
					spe.putString(Const.SP_KEY_AUTH_ID, authID);
					spe.commit();
				}
				else if(requestCode == 2) {
					LOG.d(LogTag, "설치완료 : " + resultCode);

					// 업데이트 설치 완료 후 처리 필요시 여기에
					if( resultCode != RESULT_OK){
						finish();
						System.exit(0);
					}
				}
			}else {

				// RESULT_OK with any request code other than 1 reopens WebActivity through move().
				move();
			}
		}else if(resultCode == 1111){//자식 액티비티가 죽을 때 어플을 종료시킨다.
			// A child returning 1111 ends every activity in this task and then the process.
			finishAffinity();
			System.exit(0);
		}else{//자식 액티비티가 종료되면 다시 자신도 정리 하여야 한다.
			// From API 21, getRunningTasks returns only the caller's own tasks. This activity
			// finishes when a task is rooted at DeviceCheckActivity and holds more than one
			// activity; for example, a task with 2 activities finishes it, while a task holding
			// only this activity does not.
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

			for (int i = 0; i < recentTasks.size(); i++)
			{
				// 태스크 정보를 가져와서 맨앞 태스크의 패키지명 과 런처액티비티명을 가져옵니다....
				ActivityManager.RunningTaskInfo info = recentTasks.get(i);
				if(info.baseActivity.getClassName().equals(DeviceCheckActivity.class.getName()) == true &&
						info.numActivities > 1){
					com.tordabex.Util.LOG.d(LogTag, "taskInfo.baseActivity : " + info.baseActivity.getClassName() );
					finish();
				}

			}
		}
	}



	/*
	 * 6.0 이상부터는 권한에 대한 requesting이 달라 졌다.
	 * 반드시 필요한 권한 (네트워크 연결, 주소록 읽기 등 보안 프로세스에 필요한 permission은 인스톨 타임)
	 * 등은 이전처럼 매니페스트에 설정한다.
	 * 6.0 부터 새롭게 도입된 runtime permission은 명시적으로 액세스 받아야 한다.(타이밍은 특정 기능이 들어 가는 부분에서 유저가 동의를 하게 한다.)
	 * 그러나 runtime permission을 받는 부분에서 권한을 설정/추가 해줘야 한다.
	 * */
	private PermissionListener permissionListener = new PermissionListener() {
		// Grants do not continue the flow from here. Instead, the next onResume reruns the
		// security check, and init() then finds the permissions granted.
		@Override
		public void onPermissionGranted() {

		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {

			// Denial only shows a toast. init() checks again on the next pass and requests again.
			Toast.makeText(DeviceCheckActivity.this, getString(R.string.toast_permission_reject), Toast.LENGTH_SHORT).show();

		}
	};

	public void checkPermissions() {


		Log.e("DEVTAG","checkPermissions()");

		// Below API 23, permissions are granted at install time, so no request is made.
		if (Build.VERSION.SDK_INT >= 23) {
			// 23보다 버전이 높는지 확인한 후 runtime 퍼미션 필요 : Write_External_Storage
			TedPermission.with(this)
					.setPermissionListener(permissionListener)
					.setRationaleMessage(getString(R.string.toast_permission_msg))
					.setDeniedMessage(getString(R.string.toast_permission_setting))
					.setPermissions(android.Manifest.permission.READ_SMS,
							android.Manifest.permission.READ_EXTERNAL_STORAGE,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							android.Manifest.permission.CAMERA,
							android.Manifest.permission.ACCESS_COARSE_LOCATION,
							android.Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_PHONE_NUMBERS,
							Manifest.permission.READ_PHONE_STATE
					)
					.check();

		}
	}







	/**
	 * The update query is network work, so it runs on a worker thread. Only header.result true,
	 * body.app_result true and a non-empty app_filename lead to updateCheck(). A false result or
	 * false app_result opens WebActivity. For example,
	 * {"header":{"result":true},"body":{"app_result":false}} calls move(). A response without a
	 * header, or with app_result true and no filename, leads to neither.
	 */
	private void check() {
		try {
			Global.isCheckApp = true;
			showProgress();

			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject o = BizMOBPortal.updateCheck(mActivity, Global.getAppKey(), Global.getDebug());
					try {
						dismissProgress();

						if (o.has("header")) {
							JSONObject header = o.getJSONObject("header");

							boolean result = false;
							JSONObject body = new JSONObject();

							if (header.has("result"))
								result = header.getBoolean("result");

							if (o.has("body"))
								body = o.getJSONObject("body");

							if (result) {

								boolean appResult = false;
								if (body.has("app_result"))
									appResult = body.getBoolean("app_result");

								if (appResult) {
									String fileName = "";
									if (body.has("app_filename"))
										fileName = body.getString("app_filename");

									if(!fileName.equals("")) {
										updateCheck();
									}
								}else{
									move();
								}
							} else {
								move();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCheck(){
		showProgressBar();
		Log.e("DEVTAG","updateCheck");
		try {
			currentPercent = 0;
			// updateProcess blocks the worker thread until the download ends and reports progress
			// through the callback meanwhile.
			new Thread(new Runnable() {
				@Override
				public void run() {


					final JSONObject o = BizMOBPortal.updateProcess(mActivity, Global.getAppKey(), Global.getDebug(), Const.APP_DATA_ROOT_DIR, new CompleteListener() {
						@Override
						public void resultCallback(JSONObject jsonObject) {
							if (jsonObject.has("percent")) {
								try {
									int percent = jsonObject.getInt("percent");

									// Only increases move the bar. Reports of 10, 30 and then 25
									// show 10 and then 30, and 25 is ignored.
									if (percent > currentPercent) {
										currentPercent = percent;
										setProgressValue(percent);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

					dismissProgress();

					try {

						if(o.getBoolean("result")){

							String filePath = o.getString("file_path");

							Uri apkPath;

							// From API 23 the APK is shared as a content URI. The authority
							// packageName + ".provider" must match a FileProvider declared in the
							// manifest, or getUriForFile throws.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

								apkPath = FileProvider.getUriForFile(DeviceCheckActivity.this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
							} else {
								apkPath = Uri.fromFile(new File(filePath));
							}

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
							// The read grant lets the package installer open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

							startActivity(intent);

						}else {
							// This code runs on the worker thread, so the toast is posted to the
							// UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									try {
										Toast.makeText(mActivity, "update error!", Toast.LENGTH_LONG).show();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


	private void showProgress() {
		if ( !mActivity.isFinishing()) {

				// Creation is posted to the main looper, so progress changes only when that
				// message runs, not when this method returns.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {

						progress = new ProgressDialog(mActivity);
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.setMessage(getString(R.string.device_check_id_msg));
						progress.show();
					}
				}, 0);

			}
	}

	private void showProgressBar() {

		if ( !mActivity.isFinishing()) {

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {

						progress = new ProgressDialog(DeviceCheckActivity.this);

						String download_msg = getString(R.string.apk_download_msg);
						progress.setTitle(R.string.alert_title_guide);
						progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progress.setMax(0);
						progress.setMessage(download_msg);
						progress.setCancelable(false);
						progress.show();
					}
				}, 0);
			}
	}

	/**
	 * Both show methods reassign this field, so setProgressValue and dismissProgress act on
	 * whichever dialog was created last.
	 */
	private ProgressDialog progress;

	/**
	 * The update is dropped when the activity is finishing or no dialog is showing.
	 */
	private void setProgressValue(int value) {
		if (!mActivity.isFinishing()) {
			if (progress != null) {
				if (progress.isShowing()) {
					progress.setProgress(value);
				}
			}
		}
	}

	private void dismissProgress() {
		if (!mActivity.isFinishing()) {
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
	}

	private void move(){
		final Intent intent = new Intent(mActivity, WebActivity.class);
		// Request code 1111 routes WebActivity's result through onActivityResult, where a result
		// code of 1111 exits the app.
		startActivityForResult(intent, 1111);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckComplete() {

		// onResume starts a security check every time, so init() runs after each completion,
		// including on returns from child activities.
		init();
	}
}
