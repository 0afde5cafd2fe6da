/*
 * Chooses one location provider at construction, GPS if enabled, else network, else none, then
 * reads that provider's last known fix and asks for one fresh update. The getters only read the
 * fix captured at construction, so a newer position needs a new GPSTracker. Without an enabled
 * provider canGetLocation stays false and every getter returns 0.0.
 */
package com.symenix.gpscartracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** The phone's latest position from the GPS provider, else the network provider; 0.0 without a fix. */
public class GPSTracker {
	private Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider != null) {
			// Set when a provider is enabled, not when a fix exists.
			canGetLocation = true;
			// Can be null with a provider enabled, for example before any fix; canGetLocation
			// stays true and the getters return 0.0.
			location = locationManager.getLastKnownLocation(provider);
			// one update keeps the next reading fresh; the listener is dropped once it has fired
			locationManager.requestSingleUpdate(provider, new LocationListener() {
				// The fresh fix is not stored here; only later constructions read it through
				// getLastKnownLocation.
				public void onLocationChanged(Location l) {}
				public void onStatusChanged(String p, int status, Bundle extras) {}
				public void onProviderEnabled(String p) {}
				public void onProviderDisabled(String p) {}
			}, null);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}

	public double getAltitude() {
		return location == null ? 0.0 : location.getAltitude();
	}
}
