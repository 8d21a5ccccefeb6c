package com.veltalio;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * One-shot position lookups: the last known location of an enabled provider.
 */
public class AppLocationService implements LocationListener {
	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
	private static final float MIN_DISTANCE_FOR_UPDATE = 10;
	private LocationManager locationManager;

	public AppLocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Asks the provider for updates and returns its last known location, or null when the provider
	 * is disabled or has none.
	 */
	public Location getLocation(String provider) {
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE,
					MIN_DISTANCE_FOR_UPDATE, this);
			return locationManager.getLastKnownLocation(provider);
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
