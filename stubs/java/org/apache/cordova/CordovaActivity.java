// Stand-in for Apache Cordova 2.x's org.apache.cordova.CordovaActivity: the host activity of the
// CordovaWebView. It loads pages, shows the page-load spinner, forwards the lifecycle to the
// created plugins and routes an activity result once to the plugin that asked for it.
package org.apache.cordova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class CordovaActivity extends Activity implements CordovaInterface {
    protected CordovaWebView appView;
    private CordovaPlugin activityResultCallback;
    private ProgressDialog spinnerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The default web view and clients, for subclasses that do not call init(view, client, chrome). */
    public void init() {
        CordovaWebView webView = new CordovaWebView(this);
        init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
    }

    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        appView = webView;
        appView.setWebViewClient(webViewClient);
        appView.setWebChromeClient(webChromeClient);
        setContentView(appView);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    /** Kept in the intent extras, where 2.x kept its settings. */
    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    public void spinnerStart(String title, String message) {
        spinnerStop();
        spinnerDialog = ProgressDialog.show(this, title, message, true, true);
    }

    public void spinnerStop() {
        if (spinnerDialog != null && spinnerDialog.isShowing()) {
            spinnerDialog.dismiss();
        }
        spinnerDialog = null;
    }

    public void sendJavascript(String statement) {
        if (appView != null) {
            appView.sendJavascript(statement);
        }
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    /** The result goes to the waiting plugin once; a repeated call finds none. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Back goes back in the web view's history when there is one. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.backHistory()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.pluginManager.onPause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.pluginManager.onResume(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.pluginManager.onNewIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        spinnerStop();
        if (appView != null) {
            appView.pluginManager.onDestroy();
        }
        super.onDestroy();
    }
}
