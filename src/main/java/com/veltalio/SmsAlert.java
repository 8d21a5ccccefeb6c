package com.veltalio;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends an alarm's message by SMS to its contacts.
 */
public class SmsAlert {

	/**
	 * Sends to numbers[index], then to each lower index down to 0; after the last number the
	 * alarm's status goes back to "0". With the "extrainfo" setting at "1" the text carries the
	 * position and, when known, the meters per minute.
	 */
	public static void sendSms(Context ctx, Alarm alarma, String[] numbers, int index, double lat,
			double lng, double metersPerMinute) {
		MySQLiteHelper db = new MySQLiteHelper(ctx);
		String text = alarma.getMessage();
		if (db.get_setting_value("extrainfo").equals("1")) {
			text += " (" + lat + "," + lng + ")";
			if (metersPerMinute > 0) text += " " + Math.round(metersPerMinute) + " m/min";
		}
		SmsManager.getDefault().sendTextMessage(numbers[index], null, text, null, null);
		if (index > 0) {
			sendSms(ctx, alarma, numbers, index - 1, lat, lng, metersPerMinute);
		} else {
			alarma.setStatus("0");
			db.updateAlarma(alarma);
		}
		db.close();
	}
}
