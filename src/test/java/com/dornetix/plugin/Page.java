package com.dornetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.dornetix.Activity.AppTestSupport;
import com.dornetix.Activity.Global;
import com.dornetix.Activity.WebActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** A page in the web container: calls the plugins through the Cordova bridge as cordova.js does and reads the answers. */
final class Page {
	static final String CALLBACK = "javascript:cordova.callbackFromNative(";
	final WebActivity activity;
	final CordovaWebView view;
	String callbackId;
	private int calls;

	Page() throws Exception {
		AppTestSupport.pointAppAtServers();
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		view = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** service.action(args...) from the page: prompt(argsJson, "gap:[service, action, callbackId, true]"). */
	Page call(String service, String action, String argsJson) {
		callbackId = service + (++calls);
		String gap = "gap:" + new JSONArray().put(service).put(action).put(callbackId).put(true);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, Global.getMenuUrl(), argsJson, gap, new JsPromptResult(r -> { }));
		AppTestSupport.idle();
		return this;
	}

	/** Whether the last call has been answered. */
	boolean answered() {
		String js = shadowOf(view).getLastLoadedUrl();
		return js != null && js.startsWith(CALLBACK + "\"" + callbackId + "\"");
	}

	/** The last call's answer with the status (OK 1, ERROR 9); its message. */
	Object answer(int status) throws Exception {
		assertTrue(shadowOf(view).getLastLoadedUrl(), answered());
		String js = shadowOf(view).getLastLoadedUrl();
		JSONArray args = new JSONArray("[" + js.substring(CALLBACK.length(), js.length() - 2) + "]");
		assertEquals(js, status, args.getInt(2));
		return args.getJSONArray(3).opt(0);
	}

	/** The answer of a call the plugin answers at once. */
	Object ok(String service, String action, String argsJson) throws Exception {
		return call(service, action, argsJson).answer(1);
	}

	Object error(String service, String action, String argsJson) throws Exception {
		return call(service, action, argsJson).answer(9);
	}
}
