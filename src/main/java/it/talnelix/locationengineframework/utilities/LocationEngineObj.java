package it.talnelix.locationengineframework.utilities;

import android.location.Location;

/**
 * A location with the error code of the providers that gave it: -1 both on, 1 none, 2 network
 * only, 3 GPS only. The location may be null.
 */
public class LocationEngineObj {

	private Location location;
	private int errorCode;

	public LocationEngineObj(Location location, int errorCode) {
		this.location = location;
		this.errorCode = errorCode;
	}

	public Location getLocation() {
		return location;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
