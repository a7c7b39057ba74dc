// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaInterface: what plugins and the
// web view clients need from the host activity.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    Activity getActivity();

    /** Starts an activity; its result goes to command.onActivityResult once. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Messages from the web view clients ("onPageStarted", "onPageFinished"). */
    Object onMessage(String id, Object data);
}
