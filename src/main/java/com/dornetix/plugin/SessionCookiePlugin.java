/*
 * Keeps named values in a process-wide static map. Native code reads and writes it through the
 * static get, set, remove and removeAll methods, and the web page does so through execute. execute
 * maps each action to a private wrapper that calls the static method and answers the callback.
 * removeAll also resets the LOGIN flag, and the lifecycle overrides only log.
 */
package com.dornetix.plugin;

import android.content.Intent;

import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionCookiePlugin extends CordovaPlugin {

	public SessionCookiePlugin() {
		super();
		LOG.d("SessionCookie", "New Instance ------------->");
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Arguments are the name at index 0 and, for set, the value at index 1, stored as whatever
		// type the JSON array holds.
		if (action.equals("get")) {
			get(args.getString(0), callbackContext);
		} else if (action.equals("set")) {
			set(args.getString(0), args.get(1), callbackContext);
		} else if (action.equals("remove")) {
			remove(args.getString(0), callbackContext);
		} else if (action.equals("removeAll")) {
			removeAll(callbackContext);
		}
		return true;
	}

	@Override
	public void onPause(boolean multitasking) {
		LOG.d("SessionCookie", "OnPause " + multitasking);
		
	}
	
	@Override
	public void onResume(boolean multitasking) {
		LOG.d("SessionCookie", "onResume " + multitasking);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		LOG.d("SessionCookie", "onNewIntent " + intent.toString());
	}
	
	@Override
	public void onDestroy() {
		LOG.d("SessionCookie", "onDestroy ");
	}
	
	static public boolean LOGIN = false;
	
	/**
	 * Static, so entries are shared by every plugin instance and outlive any single one.
	 */
	static HashMap<String, Object> map = new HashMap<String, Object>();
	

	static public Object get(String name) {
		// A missing name yields a new empty JSONArray instead of null, so the web side receives an
		// empty array.
		if (!map.containsKey(name))
			return new JSONArray();
		return (map.get(name));
	}

	static public void set(String name, Object value) {
		map.put(name, value);

	}

	static public void remove(String name) {
		map.remove(name);
	}

	static public void removeAll() {
		map.clear();
		LOGIN = false;
	}

	private void get(String name, CallbackContext callbackContext) {
		Object obj = get(name);
		// Only String, JSONArray and JSONObject values can be sent back; a stored number or
		// boolean, for instance, gets an error callback.
		if (obj instanceof String) {
			callbackContext.success((String) obj);
		} else if (obj instanceof JSONArray) {
			callbackContext.success((JSONArray) obj);
		} else if (obj instanceof JSONObject) {
			callbackContext.success((JSONObject) obj);
		} else {
			callbackContext.error("알수없는 타입입니다");
		}
	}

	private void set(String name, Object obj, CallbackContext callbackContext) {
		set(name, obj);
		callbackContext.success();
	}

	private void remove(String name, CallbackContext callbackContext) {
		remove(name);
		callbackContext.success();
	}

	private void removeAll(CallbackContext callbackContext) {
		removeAll();
		callbackContext.success();
	}

}
