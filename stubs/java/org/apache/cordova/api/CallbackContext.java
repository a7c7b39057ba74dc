// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CallbackContext: answers one page call
// by running its callback JS in the web view. After a result without keepCallback the call is
// finished and later results are dropped, as in 2.x.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                LOG.w("CallbackContext", "Attempted to send a second callback for ID: " + callbackId);
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        // A kept NO_RESULT only keeps the page's callback open: nothing to send.
        if (pluginResult.status == PluginResult.Status.NO_RESULT && pluginResult.getKeepCallback()) {
            return;
        }
        // sendJavascript posts to the UI thread when called from a worker thread.
        webView.sendJavascript(pluginResult.toCallbackString(callbackId));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
