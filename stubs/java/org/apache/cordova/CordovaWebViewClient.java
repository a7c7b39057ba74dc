// Stand-in for Apache Cordova 2.x's org.apache.cordova.CordovaWebViewClient: reports page start and
// finish to the host activity's onMessage.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the host activity hears of the page start here; Cordova 2.x also tells its plugins.
        cordova.onMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        cordova.onMessage("onPageFinished", url);
    }
}
