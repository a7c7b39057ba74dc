// Stand-in for Apache Cordova 2.x's org.apache.cordova.CordovaChromeClient: the page-to-native
// bridge. A 2.x page calls prompt(argsJson, "gap:" + JSON.stringify([service, action, callbackId,
// async])); the call goes to the plugin manager and the prompt is confirmed.
package org.apache.cordova;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (defaultValue != null && defaultValue.startsWith("gap:")) {
            try {
                JSONArray call = new JSONArray(defaultValue.substring(4));
                appView.pluginManager.exec(call.getString(0), call.getString(1), call.getString(2), message == null ? "[]" : message);
            } catch (JSONException e) {
                LOG.e("CordovaChromeClient", "bad bridge call " + defaultValue, e);
            }
            result.confirm("");
            return true;
        }
        if (defaultValue != null && defaultValue.startsWith("gap")) {
            // the other 2.x bridge prompts (bridge mode, poll, init): nothing queued here
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
