// Stand-in for Apache Cordova 2.x's org.apache.cordova.IceCreamCordovaWebViewClient (the client
// 2.x used from Android 4.0 on); here it behaves as CordovaWebViewClient.
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {
    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
