package com.veltalio;

import android.location.Location;

/**
 * Distance checks from the current position.
 */
public class Tracker_Distant_Support {
	private double latitude;
	private double longitude;

	public Tracker_Distant_Support(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	public double get_distance_in_meters(double lat, double lng) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, lat, lng, results);
		return results[0];
	}

	/**
	 * Returns 1 when an "IN" alarm's place ("LAT,LNG") is within its radius in meters (inclusive),
	 * or an "OUT" alarm's place is beyond it; 0 otherwise.
	 */
	public int checkAlarm(Alarm alarma) {
		String[] place = alarma.getLocation().split(",");
		double meters = get_distance_in_meters(Double.parseDouble(place[0]),
				Double.parseDouble(place[1]));
		if (alarma.getType().equals("IN") && meters <= alarma.getDistance()) return 1;
		if (alarma.getType().equals("OUT") && meters > alarma.getDistance()) return 1;
		return 0;
	}
}
