// Stand-in for Baidu's location SDK (not served by any registry): one fix from Android's
// LocationManager, in the device's own coordinates.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
