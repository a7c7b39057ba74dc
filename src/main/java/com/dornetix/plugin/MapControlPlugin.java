/*
 * Bridges calls from the web page to the native map screen. execute sends each action to a method
 * that builds an Intent for MapActivity, packs the arguments as extras under shared key constants,
 * and starts it for a result. The request code is the acquisition type. onActivityResult then
 * answers the stored callback or moves the web view to a detail, SCADA or menu page, chosen by the
 * returned CallType and the request code. Only the callback from the latest execute call is kept,
 * so a new call made before the map returns replaces the earlier callback.
 */
package com.dornetix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dornetix.Activity.Const;
import com.dornetix.Activity.Global;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.Utility;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class MapControlPlugin extends CordovaPlugin {
	public static final String LogTag = MapControlPlugin.class.getName();
	/**
	 * Callback of the latest execute call; onActivityResult answers this one, whichever call
	 * started the map.
	 */
	CallbackContext mCallbackContext;
	/**
	 * Acquisition types double as request codes for startActivityForResult, so onActivityResult
	 * can tell from requestCode which request returned; the geometry methods accept only 1 to 3.
	 */
	public static final int AcquireNone = 0;
	public static final int AcquirePoint = 1;
	public static final int AcquireChain = 2;
	public static final int AcquireArea = 3;
	public static final int AcquireMoveFacility = 4;

	public static final String Code_Web = "WEB";

	/**
	 * Extra keys shared with MapActivity; Acquire_Result is the key read back from a returned
	 * result.
	 */
	public static final String Request_Code = "RequestCode";
	public static final String Acquire_Type = "AcquireType";
	public static final String Acquire_Result = "AcquireResult";

	
	public MapControlPlugin() {
		super();
		LOG.d("MapControlPlugin", "New Instance ------------->");
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so that the later onActivityResult can reply to this call.
		mCallbackContext = callbackContext;
				
		if (action.equals("show")) {
			showMapView(
					Utility.getLong(args, 0),
					Utility.getLong(args, 1), 
					Utility.getInt(args, 2)
			);
		} else if (action.equals("acquireGeometry")) {
			
			// Argument order is type, data, x, y, level, reqFacility, tables, all; a missing all
			// at index 7 becomes false.
			acquireGeometry(
					MathUtil.atoi(Utility.getInt(args, 0))/*type*/,
					Utility.getString(args, 1),
					Utility.getLong(args, 2),
					Utility.getLong(args, 3),
					Utility.getInt(args, 4),
					Utility.getBoolean(args, 5),
					Utility.getJSONArray(args, 6),
					(Utility.getBoolean(args, 7) == null) ? false : Utility.getBoolean(args, 7)
			);
		} else if (action.equals("moveFacility")) {
			Log.e("SONG" , "@@ 02");
			String table = Utility.getString(args, 0);
			String key = Utility.getString(args, 1);
			String field = Utility.getString(args, 2);
			Log.e("SONG", "table = " + table);
			Log.e("SONG", "key = " + key);
			Log.e("SONG", "field = " + field);
			moveFacility(table, key, field);
		} else if(action.equals("outagevalve")){
			
			// Same layout as acquireGeometry plus the outage flag at index 8, which is passed on
			// as it is, with no false default.
			outagevalveGeometry(
					MathUtil.atoi(Utility.getInt(args, 0))/*type*/,
					Utility.getString(args, 1),
					Utility.getLong(args, 2),
					Utility.getLong(args, 3),
					Utility.getInt(args, 4),
					Utility.getBoolean(args, 5),
					Utility.getJSONArray(args, 6),
					(Utility.getBoolean(args, 7) == null) ? false : Utility.getBoolean(args, 7),
							Utility.getBoolean(args, 8)
			);
		}
		// Returns true for every action, so an unknown action is accepted, does nothing, and its
		// callback is never answered.
		return true;
	}

	/**
	 * Opens the map in move mode with request code 4, which is outside the 1 to 3 acquisition
	 * range, so its result goes to the back-or-menu branch of onActivityResult and returns no
	 * data.
	 */
	private void moveFacility(String table, String key, String field) {
		Log.e("SONG" , "@@ 03");
		
		Context context = cordova.getActivity().getApplicationContext();

		try {
			// The map class is looked up by name; a failed lookup or start is only logged, and the
			// callback gets no answer.
			Class map = Class.forName("com.dornetix.Activity.MapActivity");
			Intent intent = new Intent(context, map);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Request_Code, Code_Web);
			intent.putExtra(Acquire_Type, AcquireMoveFacility);

			// send facility name to MapActivity
			intent.putExtra("table", table);
			intent.putExtra("key", key);
			intent.putExtra("field", field);

			LOG.i("Move facility", "table = " + table + ", " + key + ", " + field);
			cordova.startActivityForResult(this, intent, AcquireMoveFacility);

		} catch (Exception e) {
			LOG.e(LogTag, "moveFacility", e);
		}
	}

	/**
	 * Opens the map for viewing with request code 0; coordinates and level are optional and left
	 * out of the intent when null.
	 */
	private void showMapView(Long x, Long y, Integer level) {
		try {
			Context context = cordova.getActivity().getApplicationContext();

			Class map = Class.forName("com.dornetix.Activity.MapActivity");
			Intent intent = new Intent(context, map);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Request_Code, Code_Web);
			intent.putExtra(Acquire_Type, AcquireNone);
			if (x != null)
				intent.putExtra("x", MathUtil.atol(x));
			if (y != null)
				intent.putExtra("y", MathUtil.atol(y));

			// Level is lowered by one before it is passed, e.g. a web level 3 becomes extra level
			// 2.
			if (level != null)
				intent.putExtra("level", MathUtil.atoi(level)-1);
			
			cordova.startActivityForResult(this, intent, AcquireNone);

		} catch (Exception e) {
			LOG.e(LogTag,"showMapView", e);
		}
	}

	private void acquireGeometry(int type, String data, 
			Long x, Long y, Integer level, 
			Boolean reqFacility, JSONArray tables, Boolean all
			) {
		// The type is checked before anything else: only point (1), chain (2) or area (3) pass,
		// e.g. type 4 gets an immediate error callback and no map opens.
		if (!(AcquirePoint <= type && type <= AcquireArea)) {
			mCallbackContext.error("acquireGeometry : invalid type");
			return;
		}

		Context context = cordova.getActivity().getApplicationContext();

		try {
			Class map = Class.forName("com.dornetix.Activity.MapActivity");
			Intent intent = new Intent(context, map);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Request_Code, Code_Web);
			intent.putExtra(Acquire_Type, type);

			if (data != null)
				intent.putExtra("data", data);

			if (x != null)
				intent.putExtra("x", MathUtil.atol(x));
			if (y != null)
				intent.putExtra("y", MathUtil.atol(y));
			if (level != null)
				intent.putExtra("level", MathUtil.atoi(level)-1);
			
			// Facility search extras are sent only when reqFacility is true; tables go as the JSON
			// array's string form, and all is sent with them.
			if (reqFacility != null && reqFacility == true) {
				intent.putExtra("reqFacility", reqFacility);

				if (tables != null)
					intent.putExtra("tables", tables.toString());
				intent.putExtra("all", all);
			}
			// The type doubles as the request code, which routes the result to the success or
			// error branch of onActivityResult.
			cordova.startActivityForResult(this, intent, type);
		} catch (Exception e) {
			LOG.e(LogTag,"acquireGeometry", e);
		}
	}
	
	/**
	 * Builds the same intent as acquireGeometry, with the outage flag always added as an extra.
	 */
	private void outagevalveGeometry(int type, String data, 
			Long x, Long y, Integer level, 
			Boolean reqFacility, JSONArray tables, Boolean all,
			Boolean outage
			) {
		if (!(AcquirePoint <= type && type <= AcquireArea)) {
			mCallbackContext.error("outagevalveGeometry : invalid type");
			return;
		}

		Context context = cordova.getActivity().getApplicationContext();

		try {
			Class map = Class.forName("com.dornetix.Activity.MapActivity");
			Intent intent = new Intent(context, map);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Request_Code, Code_Web);
			intent.putExtra(Acquire_Type, type);
			
			if (data != null)
				intent.putExtra("data", data);

			if (x != null)
				intent.putExtra("x", MathUtil.atol(x));
			if (y != null)
				intent.putExtra("y", MathUtil.atol(y));
			if (level != null)
				intent.putExtra("level", MathUtil.atoi(level)-1);
			
			if (reqFacility != null && reqFacility == true) {
				intent.putExtra("reqFacility", reqFacility);

				if (tables != null)
					intent.putExtra("tables", tables.toString());
				intent.putExtra("all", all);
			}
			intent.putExtra("outage", outage);
			cordova.startActivityForResult(this, intent, type);
		} catch (Exception e) {
			LOG.e(LogTag,"outagevalveGeometry", e);
		}
	}
	
	/**
	 * Static flags shared across the app; fromMap is true only for a non-null, non-empty action,
	 * and clear resets only the action, leaving detailPage as it is.
	 */
	public static final class StartupInfo {
		public static String action = null;// SiDetail에서 실행할때 Request Code
		public static boolean detailPage = false;// 하이브리드UI에서

		public static boolean fromMap() {
			return action != null && action.length() != 0;
		}

		public static void clear() {
			action = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		try {
			// Scada
			int callType = (intent != null) ? intent.getIntExtra("CallType", Const.CT_ETC) : Const.CT_ETC;
			LOG.d("Scada", callType + "");
			// A CallType other than CT_ETC means the map asked to open a detail or SCADA page;
			// this takes priority over the request code and leaves the callback unanswered.
			if (callType != Const.CT_ETC)// 지도에서 그시설물 디테일 페이지(callType)로 돌아간다.
			{
				movePage(callType, intent);
				return;
			}

			// Only acquisition requests answer with data; results for show (0) and move (4) fall
			// through to the navigation branches.
			if (requestCode == AcquirePoint || requestCode == AcquireChain
					|| requestCode == AcquireArea) {

				// A cancelled result or one without an intent answers the acquisition callback
				// with an error.
				if (resultCode == Activity.RESULT_OK && intent != null) {
					Bundle extras = intent.getExtras();
					if (extras == null) {
						throw new Exception("데이터가 없음");
					}
					// The acquired geometry is returned as the string stored under Acquire_Result,
					// which is null if the map set none.
					String data = extras.getString(Acquire_Result);
					mCallbackContext.success(data);
				} else {
					mCallbackContext.error("작업이 취소되었습니다");
				}
			}

			else if(webView.canGoBack()){
				// If the web view has history the callback simply succeeds; otherwise the app
				// loads the menu page.
				mCallbackContext.success();
			}
			else
			{
				moveMenuPage();
			}
			
		} catch (Exception e) {
			// Any failure, including a result with no extras, is reported to the stored callback
			// with the exception message.
			LOG.e(LogTag, "onActivityResult", e);
			mCallbackContext.error(e.getMessage());
		}

	}

	/**
	 * A detail page appends Parameter to the SiInfo base URL, or uses the url extra when Parameter
	 * is empty; SCADA appends Parameter to the SCADA base URL. Any other call type returns without
	 * navigating.
	 */
	public void movePage(int callType, Intent intent) {
		String newUrl;
		switch (callType) {
		case Const.CT_Detail: {
			String Parameter = intent.getStringExtra("Parameter");
			if (Parameter.length() == 0)
				newUrl = intent.getStringExtra("url");
			else
				newUrl = String.format("%s%s", Global.getSiInfoUrl(), Parameter);
		}
			break;
		case Const.CT_Scada: {
			String Parameter = intent.getStringExtra("Parameter");
			newUrl = String.format("%s%s", Global.getScadaUrl(), Parameter);
		}
			break;
		default:
			return;
		}

		// Marks that the web view now shows a detail page; moveMenuPage sets it back to false.
		StartupInfo.detailPage = true;
		((CordovaActivity) cordova.getActivity()).loadUrl(newUrl);

	}

	public void moveMenuPage() {

		StartupInfo.detailPage = false;
		((CordovaActivity) cordova.getActivity()).loadUrl(Global.getMenuUrl());
	}
}
