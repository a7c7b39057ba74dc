// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.PluginResult: a status, a JSON-encoded
// message and the keep-callback flag, turned into the page's cordova.callbackFromNative call.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    /** The codes are Cordova 2.x's status numbers, which cordova.js compares. */
    public enum Status {
        NO_RESULT(0), OK(1), ERROR(9);

        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = null;
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean b) {
        keepCallback = b;
    }

    boolean getKeepCallback() {
        return keepCallback;
    }

    String toCallbackString(String callbackId) {
        boolean success = status == Status.OK || status == Status.NO_RESULT;
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status.code
                + ",[" + (message == null ? "" : message) + "]," + keepCallback + ");";
    }
}
