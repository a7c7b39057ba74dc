/*
 * Stand-in for the TMap SDK GPS manager: only the callback interface its callers implement.
 */
package com.cysanix.Tmap;

import android.location.Location;

public class TMapGpsManager {

	public interface onLocationChangedCallback {
		void onLocationChange(Location location);
	}
}
