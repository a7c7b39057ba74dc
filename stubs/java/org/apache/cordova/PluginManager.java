// Part of the stand-in for Apache Cordova 2.x (its PluginManager): reads the service -> class map
// from res/xml/config.xml (<feature name><param name="android-package" value/></feature>), creates
// each plugin once and runs the page's calls on it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

class PluginManager {
    private final CordovaWebView app;
    private final CordovaInterface ctx;
    private HashMap<String, String> classes;
    private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    PluginManager(CordovaWebView app, CordovaInterface ctx) {
        this.app = app;
        this.ctx = ctx;
    }

    void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            // Cordova 2.x sends a class-not-found status; here the page gets a plain error
            // carrying this text.
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                // Cordova 2.x sends invalid-action and JSON-exception statuses here and below;
                // this stub sends ordinary errors with text.
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            LOG.e("PluginManager", "exec " + service + "." + action, e);
            callbackContext.error(e.getMessage());
        }
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null) {
            return plugin;
        }
        if (classes == null) {
            classes = loadConfig(ctx.getActivity());
        }
        String className = classes.get(service);
        if (className == null) {
            return null;
        }
        try {
            plugin = (CordovaPlugin) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOG.e("PluginManager", "cannot create " + className, e);
            return null;
        }
        // The fields are set directly and initialize is never called, unlike Cordova 2.x, which
        // calls it once when it creates the plugin.
        plugin.cordova = ctx;
        plugin.webView = app;
        plugins.put(service, plugin);
        return plugin;
    }

    private static HashMap<String, String> loadConfig(Activity activity) {
        HashMap<String, String> map = new HashMap<String, String>();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            LOG.e("PluginManager", "res/xml/config.xml is missing");
            return map;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String feature = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    map.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.e("PluginManager", "config.xml", e);
        } finally {
            xml.close();
        }
        return map;
    }

    synchronized void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    synchronized void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    synchronized void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
