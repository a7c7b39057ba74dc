package com.dornetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.dornetix.Activity.AppTestSupport;
import com.dornetix.Activity.Global;
import com.dornetix.Activity.WebActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** A page in the web container: calls the plugins through the Cordova bridge as cordova.js does and reads the answers. */
public final class Page {
	static final String CALLBACK = "javascript:cordova.callbackFromNative(";
	public final WebActivity activity;
	public final CordovaWebView view;
	String callbackId;
	private int calls;

	public Page() throws Exception {
		AppTestSupport.pointAppAtServers();
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		view = webView(activity);
	}

	/** The web screen's Cordova web view. */
	public static CordovaWebView webView(WebActivity web) {
		return (CordovaWebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** service.action(args...) from the page: prompt(argsJson, "gap:[service, action, callbackId, true]"). */
	public Page call(String service, String action, String argsJson) {
		callbackId = service + (++calls);
		String gap = "gap:" + new JSONArray().put(service).put(action).put(callbackId).put(true);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, Global.getMenuUrl(), argsJson, gap, new JsPromptResult(r -> { }));
		AppTestSupport.idle();
		return this;
	}

	/** Calls service.action(args) and starts the screen the plugin asked for with a result (taken off both started lists). */
	public Activity open(String service, String action, String argsJson) throws Exception {
		call(service, action, argsJson);
		shadowOf(activity).getNextStartedActivity();
		return AppTestSupport.launch(shadowOf(activity).getNextStartedActivityForResult().intent).get();
	}

	/** Hands the finished screen's result back to the page and returns the page's answer, as callback() gives it. */
	public JSONArray back(Activity screen) throws Exception {
		shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		AppTestSupport.idle();
		return callback();
	}

	/** Whether the last call has been answered. */
	public boolean answered() {
		String js = shadowOf(view).getLastLoadedUrl();
		return js != null && js.startsWith(CALLBACK + "\"" + callbackId + "\"");
	}

	/** The last call's answer with the status (OK 1, ERROR 9); its message. */
	public Object answer(int status) throws Exception {
		assertTrue(shadowOf(view).getLastLoadedUrl(), answered());
		JSONArray args = callbackArguments();
		assertEquals(shadowOf(view).getLastLoadedUrl(), status, args.getInt(2));
		return args.getJSONArray(3).opt(0);
	}

	/** The last callback the page got, to any call: [success, message] from callbackFromNative(id, success, status, [message], keep); null if none. */
	public JSONArray callback() throws Exception {
		String js = shadowOf(view).getLastLoadedUrl();
		if (js == null || !js.startsWith(CALLBACK)) return null;
		JSONArray args = callbackArguments();
		return new JSONArray().put(args.getBoolean(1)).put(args.getJSONArray(3).opt(0));
	}

	private JSONArray callbackArguments() throws Exception {
		String js = shadowOf(view).getLastLoadedUrl();
		return new JSONArray("[" + js.substring(CALLBACK.length(), js.length() - 2) + "]");
	}

	/** The answer of a call the plugin answers at once. */
	public Object ok(String service, String action, String argsJson) throws Exception {
		return call(service, action, argsJson).answer(1);
	}

	public Object error(String service, String action, String argsJson) throws Exception {
		return call(service, action, argsJson).answer(9);
	}
}
