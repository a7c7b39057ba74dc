// Stand-in for Apache Cordova 2.x's org.apache.cordova.CordovaWebView: the WebView that shows the
// pages, owns the plugin manager and runs JS sent from native code.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebView extends WebView {
    final PluginManager pluginManager;

    public CordovaWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        pluginManager = new PluginManager(this, (CordovaInterface) context);
    }

    /** Goes back one page when there is history; returns whether it did. */
    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Runs the JS in the current page, on the UI thread. */
    public void sendJavascript(final String statement) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl("javascript:" + statement);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadUrl("javascript:" + statement);
            }
        });
    }
}
