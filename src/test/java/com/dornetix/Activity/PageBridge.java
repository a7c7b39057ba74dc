package com.dornetix.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;

/** What a web page does with a native plugin: the Cordova 2.x prompt bridge call, and the callback JS that answers it. */
public final class PageBridge {

	public static WebView webView(WebActivity web) {
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls service.action(args) as cordova.exec does from the page. */
	public static void call(WebActivity web, String service, String action, JSONArray args) {
		WebView view = webView(web);
		String bridge = "gap:" + new JSONArray().put(service).put(action).put(service + action).put(true);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), args.toString(), bridge, new JsPromptResult(result -> { }));
	}

	/** Calls Business.action(args) as the page does and starts the screen the plugin asked for. */
	public static Activity open(WebActivity web, String action, Object... args) throws Exception {
		call(web, "Business", action, new JSONArray((Object) args));
		return AppTestSupport.launch(shadowOf(web).getNextStartedActivityForResult().intent).get();
	}

	/** Hands the finished screen's result back to the page and returns the page's answer. */
	public static JSONArray back(WebActivity web, Activity screen) throws Exception {
		shadowOf(web).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return answer(web);
	}

	/** The last callback the page got: [success, message] from cordova.callbackFromNative(id, success, status, [message], keep). */
	public static JSONArray answer(WebActivity web) throws Exception {
		String js = shadowOf(webView(web)).getLastLoadedUrl();
		if (js == null || !js.startsWith("javascript:cordova.callbackFromNative(")) return null;
		boolean success = js.contains("\",true,");
		return new JSONArray().put(success).put(new JSONArray(js.substring(js.indexOf(",[") + 1, js.lastIndexOf("],") + 1)).opt(0));
	}
}
