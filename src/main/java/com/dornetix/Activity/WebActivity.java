/*
 * Hosts the app's Cordova web interface: onCreate builds a customised web view, then loads the
 * login page, and onMessage follows page loads to show a spinner, record the URL in currentUrl and
 * send users with a stored name straight to the menu page. The back key is handled twice, once by
 * the activity and once by the web view subclass, with the same rules: holding it opens app
 * settings, and releasing it returns from a map detail page or asks before closing on root pages.
 * The options menu switches test or real mode, opens settings or the map, clears caches or quits.
 * Shared state lives in static fields, Global and the plugins' static members.
 */
package com.dornetix.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dornetix.KNEMobileTest.R;
import com.dornetix.control.AsyncTaskFileDelete;
import com.dornetix.plugin.MapControlPlugin;
import com.dornetix.plugin.SessionCookiePlugin;
import com.tordabex.GSS.GssCacheProvider;
import com.tordabex.Util.MapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.api.LOG;
import org.json.JSONObject;

public class WebActivity extends DroidGap {
	public static final String LogTag = WebActivity.class.getName();
	public String beChangeAppMode = "";
	/**
	 * Set by each constructor call, so it points at the most recently created WebActivity;
	 * screenshot reads the window through it.
	 */
	public static WebActivity instance;
	public WebActivity(){
		instance =  this;
	}

	/**
	 * Updated on every page start and read by both back-key handlers to tell whether the page is
	 * the menu or login root.
	 */
	public static String currentUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("SONG", "WebActivity onCreate()");
		Global.initialize();
		Global.currentActivity = this;
		initWebView();
		initUrl();

		Toast.makeText(this, "테스트버전입니다", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Holds the label of the mode a switch would move to: real when debug is on, test
		// otherwise. onCreateOptionsMenu uses it for the mode-switch item.
		beChangeAppMode = getString(Global.getDebug() == true ? R.string.real_version : R.string.test_version);
	}
	
	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageStarted".equals(id)) {
			if(!isFinishing()){
				spinnerStart("", getString(R.string.wait_msg));
			}
			
			currentUrl = (String) data;

			// Reaching the site root or the login page runs a file-delete task on the thread pool.
			// If the session still holds a non-empty I_USERNM value, the user is sent on to the
			// menu page.
			if (data.equals(Global.getWebUrl() + "/") || data.equals(Global.getLoginUrl())) {
				new AsyncTaskFileDelete(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

				if (SessionCookiePlugin.get("I_USERNM") != null
						&& SessionCookiePlugin.get("I_USERNM") instanceof String
						&& ((String)SessionCookiePlugin.get("I_USERNM")).length() > 0) {
					this.loadUrl(Global.getMenuUrl());
				}
			}

		} else if ("onPageFinished".equals(id)) {
			spinnerStop();

			if (Global.isFirstStart) {
				Global.isFirstStart = false;
			}
		}
		return super.onMessage(id, data);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult gives null for results that are not from a barcode scan, and those
		// are passed on to Cordova in the else branch.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if(scanResult != null) {
			if (scanResult.getContents() != null && Global.mQr_fn_name.length() >= 1) {
				// pass the scanned text as an escaped JS string literal
				appView.loadUrl("javascript:"+Global.mQr_fn_name+"(" + JSONObject.quote(scanResult.getContents()) + ");");
				// Clearing the callback name means one scan calls it at most once. A later scan
				// with no new name set is ignored.
				Global.mQr_fn_name = "";
			}
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void initUrl() {
		try {			
			String url = Global.getLoginUrl();
			System.out.println("webActiviy ==== url : " + Global.getLoginUrl());
			// Stores the launching intent's "Action" extra for the map plugin, or null when the
			// intent has none.
			MapControlPlugin.StartupInfo.action = getIntent()
					.getStringExtra("Action");
			
			super.loadUrl(url);

		} catch (Exception e) {
			LOG.e(LogTag, e.getMessage());
		}
	}

	/**
	 * Does nothing when isConfirm is false. Otherwise "yes" sets result code 1111 and finishes,
	 * and "no" just closes the dialog.
	 */
	private void promptClose(boolean isConfirm) {
		if (isConfirm) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage("프로그램을 종료할까요?")
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(1111);
									finish();
								}
							}).setNegativeButton("아니요", null).show();
		}
	}
	
	 /**
	  * Tracks a held back key. The first KEYCODE_BACK down sets it. A second down before the key
	  * is released (a repeat from holding) clears it and opens settings. onKeyUp always clears it.
	  */
	 boolean isBackKeyLongClick = false;
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.e("SONG", "KEYCODE_BACK : A");
				
				if (isBackKeyLongClick) {
					isBackKeyLongClick = false;
					Log.e("SONG", "KEY BACK = false");
					

					Log.e("SONG", "openOptionsMenu()");
					moveAppSetting();
				} else {

					isBackKeyLongClick = true;
				}

				return true;
			}
		
			return super.onKeyDown(keyCode, event);
		}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("SONG", "onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("SONG", "KEYCODE_BACK : B");
			isBackKeyLongClick = false;
			
			System.out.println("detailPage : "+MapControlPlugin.StartupInfo.detailPage);
			// When a detail page was opened from the map, back shows the map again through
			// JavaScript, sets the recover flag for MapActivity and steps the web history back,
			// instead of leaving the page.
			if (MapControlPlugin.StartupInfo.detailPage) {
				MapApplication.toast("지도 화면으로 이동");
				sendJavascript(String.format("MapControl.show();"));
				MapControlPlugin.StartupInfo.detailPage = false;
				MapActivity.FacilityResult.recover = true;
				LOG.d("CSI", "WebActivity onKeyDown");
				appView.backHistory();
				return true;
			} else if (!appView.canGoBack()) {
				Log.e("SONG", "KEY BACK 1");
				promptClose(true);
				return true;
			} else if (currentUrl.equals(Global.getMenuUrl()) || currentUrl.equals(Global.getMenuUrl() + "?")) {
				Log.e("SONG", "KEY BACK 2");
				promptClose(true);
				return true;
			} else if (currentUrl.equals(Global.getLoginUrl()) || currentUrl.equals(Global.getLoginUrl() + "?")) {
				Log.e("SONG", "KEY BACK 3");
				promptClose(true);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initWebView() {
		Log.e("SONG", "WebActivity initWebView");
		// Overrides the key handlers because the web view receives key events while it has focus.
		// Its own isBackKeyLongClick shadows the activity's flag, so each handler tracks presses
		// separately.
		final CordovaWebView webView = new CordovaWebView(this){
			boolean isBackKeyLongClick = false;
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("SONG", "KEYCODE_BACK : C");
					if (isBackKeyLongClick) {
						isBackKeyLongClick = false;
						Log.e("SONG", "KEY BACK = false");

						Log.e("SONG", "openOptionsMenu()");
						moveAppSetting();
					} else {
						Log.e("SONG", "KEY BACK = true");
						isBackKeyLongClick = true;
					}

					return true;
				}

				return super.onKeyDown(keyCode, event);
			}
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				Log.e("SONG", "onKeyUp");
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.e("SONG", "KEYCODE_BACK : D");
					Log.e("SONG", "KEY BACK = false");
					isBackKeyLongClick = false;

					System.out.println("detailPage : "+MapControlPlugin.StartupInfo.detailPage);
					if (MapControlPlugin.StartupInfo.detailPage) {
						MapApplication.toast("지도 화면으로 이동");
						sendJavascript(String.format("MapControl.show();"));
						MapControlPlugin.StartupInfo.detailPage = false;
						MapActivity.FacilityResult.recover = true;
						LOG.d("CSI", "WebActivity onKeyDown");
						appView.backHistory();
						return true;
					} else if (!appView.canGoBack()) {

						Log.e("SONG", "KEY BACK 1");
						promptClose(true);
						return true;

					}

					Log.e("SONG", "currentUrl = " + currentUrl);
					if (currentUrl.equals(Global.getMenuUrl()) || currentUrl.equals(Global.getMenuUrl() + "?")) {

						Log.e("SONG", "KEY BACK 2");
						promptClose(true);
						return true;

					} else if (currentUrl.equals(Global.getLoginUrl()) || currentUrl.equals(Global.getLoginUrl() + "?")) {
						Log.e("SONG", "KEY BACK 3");
						promptClose(true);
						return true;

					}
				}
					return super.onKeyUp(keyCode, event);
			}
		};
		init(webView, new IceCreamCordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
		// The load timeout is in milliseconds, so pages get 60 seconds.
		this.setIntegerProperty("loadUrlTimeoutValue", 60000);
		this.appView.getSettings().setDomStorageEnabled(true);
		this.appView.getSettings().setAllowContentAccess(true);
		this.appView.getSettings().setAllowFileAccess(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			CordovaWebView.setWebContentsDebuggingEnabled(true);
		}
		// Each launch starts with an empty web cache and no history, so canGoBack is false on the
		// first page.
		this.appView.clearCache(true);
		this.appView.clearHistory();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The mode item's text starts with beChangeAppMode, so it names the target mode.
		menu.add(0, Const.MENU_TEST_CHANGE, 0, beChangeAppMode + "모드전환");
		menu.add(0, Const.MENU_APP_SETTING, 0, "설정변경");
		menu.add(0, Const.MENU_TMAP, 0, "TMAP");
		menu.add(0, Const.MENU_DELETE_CACHE, 0, "캐쉬데이터 삭제");
		menu.add(0, Const.MENU_EXIT, 0, "종료");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {


		switch (item.getItemId()) {
		case Const.MENU_EXIT :
			quit();
			break;
		case Const.MENU_DELETE_CACHE :
			deleteCache();
			break;
		case Const.MENU_TEST_CHANGE :
			// Flips between test and real mode, then restarts at the device-check screen so the
			// new mode takes effect.
			Global.appTypeChange(!Global.getDebug());
			MapApplication.toast(beChangeAppMode + getString(R.string.change_mode_msg));
			moveDeviceCheck();
			break;
		case Const.MENU_APP_SETTING :
			moveAppSetting();
			break;
		case Const.MENU_TMAP :
			startActivity(new Intent(this, TMapActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void moveAppSetting() {
		Intent intent = new Intent (this, AppSettingActivity.class);
		startActivity(intent);
		// Finishing removes this activity from the back stack, and onDestroy then clears the
		// session values.
		finish();
	}

	private void moveDeviceCheck() {
		Intent intent = new Intent (this, DeviceCheckActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void deleteCache() {
		try{
			// The map sets the tile cache folder when it opens; it may not have opened yet.
			GssCacheProvider.setBaseDir(Const.TILE_CACHE_DATA_DIR);
			// Clears the map tile cache first, then the web view cache and history. Any exception
			// stops the remaining steps and its message is shown as a toast.
			GssCacheProvider.clearCache();
			this.appView.clearCache(true);
			this.appView.clearHistory();

			MapApplication.toast("모든 캐쉬를 삭제했습니다");
		}catch(Exception e){
			MapApplication.toast(e.getMessage());
		}
	}
	
	private void quit() {
		MapApplication.toast("프로그램 종료");
		finish();
	}

	public void onDestroy() {
		// Session values are removed before the Cordova teardown, so a new WebActivity starts
		// without the stored user name.
		SessionCookiePlugin.removeAll();
		super.onDestroy();
	}

	public void screenshot() {
		// create bitmap screen capture
		View v1 = instance.getWindow().getDecorView();
		v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = v1.getDrawingCache();

		// save to png
		try {
			// Always writes screenshot.png at the root of external storage. FileOutputStream
			// truncates an existing file, so each capture replaces the previous one.
			File file = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
			file.createNewFile();
			OutputStream fOut = new FileOutputStream(file);
			// Quality 100 is ignored for PNG because the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// release the drawing cache
		v1.setDrawingCacheEnabled(false);
	}
}
