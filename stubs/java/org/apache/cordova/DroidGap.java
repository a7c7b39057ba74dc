// Stand-in for Apache Cordova 2.x's org.apache.cordova.DroidGap: the old name of CordovaActivity.
package org.apache.cordova;

public class DroidGap extends CordovaActivity {
}
