package com.veltalio;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Fires the stored panic alert: its message goes by SMS to each of its numbers with the position.
 */
public class Panic_Alert {

	/**
	 * Does nothing when no panic alert is stored. The position is GPS's, else the network's, else
	 * 0,0.
	 */
	public static void DisparoAlert(Context context, Alarm alarm) {
		MySQLiteHelper db = new MySQLiteHelper(context);
		if (db.check_exist_Panic() > 0) {
			alarm = db.getPanicAlarm();
			AppLocationService appLocationService = new AppLocationService(context);
			Location location = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
			double lat = location == null ? 0 : location.getLatitude();
			double lng = location == null ? 0 : location.getLongitude();
			String[] numbers = alarm.getSms().split(";");
			SmsAlert.sendSms(context, alarm, numbers, numbers.length - 1, lat, lng, 0);
		}
		db.close();
	}
}
