/*
 * Tests the location alert service and the helpers around it. Alarms are written straight into the
 * database, the service is started through a Robolectric controller, and fixes are pushed directly
 * into its listener. The fields db, service and time are shared by the helpers: setUp clears the
 * captured SMS list so each test sees only its own texts, and tearDown destroys any service a test
 * started. The remaining tests call the distance check, the SMS builder and the location
 * comparison directly, without the service.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Vibrator;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationAlarmTest {

	MySQLiteHelper db;
	ServiceController<LocationService> service;
	/**
	 * Seconds counter for fix timestamps: each fix gets a later time, because a fix equal in time,
	 * provider and accuracy to the last one is not treated as better.
	 */
	long time;

	@Before
	public void setUp() {
		TestSupport.offline();
		db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		TestSupport.Sms.sent.clear();
	}

	@After
	public void tearDown() {
		// Only tests that called start() have a service to destroy.
		if (service != null) service.destroy();
	}

	void alarm(String names, String sms, String place, int radius, String type) {
		// Stores the alarm as active (status "1"); names end in commas and numbers in semicolons.
		db.addAlarm(new Alarm("T", names, sms, "Somewhere", place, "Hi", radius, "1", type));
	}

	void set(String name, String value) {
		SettingValue sv = new SettingValue();
		sv.setName(name);
		sv.setValue(value);
		db.updateSetting(sv);
	}

	LocationService start() {
		// create() then startCommand() runs onCreate and onStartCommand, with start id 1, as a
		// real start would.
		service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		return service.get();
	}

	void fix(LocationService s, double lat, double lng) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Pre-increment makes the first fix 1000 ms, the next 2000 ms, and so on.
		l.setTime(++time * 1000);
		// Goes straight to the service's listener field, so no location provider is involved.
		s.listener.onLocationChanged(l);
	}

	String notification(LocationService s, int id) {
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null once the notification with that id has been cancelled, so tests can check
		// that it is gone.
		return shadowOf(nm).getNotification(id) == null ? null
				: shadowOf(shadowOf(nm).getNotification(id)).getContentText().toString();
	}

	@Test
	public void fixInsideRadiusTextsEachContactThenServiceStops() {
		alarm("A,B,", "111;222;", "10.0,20.0", 100, "IN");
		LocationService s = start();
		// Id 9991 holds the running-service notice; 9992 holds the notice for a fired alarm.
		assertEquals("Alerts are active", notification(s, 9991));
		s.listener.onProviderDisabled("gps");
		assertEquals("GPS is off", ShadowToast.getTextOfLatestToast());
		s.listener.onProviderEnabled("gps");
		assertEquals("GPS is on", ShadowToast.getTextOfLatestToast());

		// 0.002 degrees north is about 221 m, outside the 100 m radius, so nothing is sent and the
		// alarm stays active.
		fix(s, 10.002, 20.0);
		assertTrue(TestSupport.Sms.sent.isEmpty());
		assertEquals("1", db.getAlarm(1).getStatus());

		// 0.0005 degrees is about 55 m, inside. The numbers are texted in reverse list order (222
		// before 111), each text gets the fix's coordinates, and the alarm becomes inactive.
		fix(s, 10.0005, 20.0);
		assertEquals(Arrays.asList("222:Hi (10.0005,20.0)", "111:Hi (10.0005,20.0)"), TestSupport.Sms.sent);
		assertEquals("0", db.getAlarm(1).getStatus());
		assertEquals("SMS sent to A,B,", notification(s, 9992));
		// Firing alone does not stop the service; it stops at the next fix, when no alarm is
		// active any more.
		assertFalse(shadowOf(s).isStoppedBySelf());

		fix(s, 10.0005, 20.0);
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertNull(notification(s, 9991));
	}

	@Test
	public void alarmForMeNotifiesWithoutSmsAndVibratesOnlyWhenSet() {
		// Using the localized "me" label as the name list makes this a self-alert: the message
		// shows as a notification and no SMS is sent.
		String me = RuntimeEnvironment.getApplication().getString(R.string.action_me) + ",";
		alarm(me, "", "10.0,20.0", 50, "OUT");
		LocationService s = start();
		Vibrator v = (Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE);
		// About 111 m from the point is beyond the 50 m radius, so the OUT alarm fires on this
		// first fix.
		fix(s, 10.001, 20.0);
		assertEquals("Hi", notification(s, 9992));
		assertEquals("0", db.getAlarm(1).getStatus());
		assertEquals(0, shadowOf(v).getMilliseconds());

		set("vibrate", "1");
		alarm(me, "", "10.0,20.0", 50, "OUT");
		fix(s, 10.001, 20.0);
		assertEquals("0", db.getAlarm(2).getStatus());
		assertEquals(600, shadowOf(v).getMilliseconds());
		assertTrue(TestSupport.Sms.sent.isEmpty());
	}

	Alarm at(String place, int radius, String type) {
		return new Alarm("T", "A,", "111;", "", place, "Hi", radius, "1", type);
	}

	@Test
	public void checkAlarmInIsInclusiveOutIsBeyond() {
		Tracker_Distant_Support td = new Tracker_Distant_Support(0, 0);
		// With a zero radius and zero distance, IN matches, so the IN boundary is inclusive and
		// OUT needs a distance strictly greater than the radius.
		assertEquals(1, td.checkAlarm(at("0,0", 0, "IN")));
		assertEquals(0, td.checkAlarm(at("0,0", 0, "OUT")));
		// 0.001 degrees north of the origin is about 110.6 m (east would be 111.3 m)
		assertEquals(1, td.checkAlarm(at("0.001,0", 111, "IN")));
		// About 110.6 m is inside a 111 m radius but outside a 110 m one.
		assertEquals(0, td.checkAlarm(at("0.001,0", 111, "OUT")));
		assertEquals(0, td.checkAlarm(at("0.001,0", 110, "IN")));
		assertEquals(1, td.checkAlarm(at("0.001,0", 110, "OUT")));
	}

	@Test
	public void smsTextCarriesPositionAndSpeedOnlyWithExtraInfo() {
		Context c = RuntimeEnvironment.getApplication();
		String[] to = {"111"};
		// The last three arguments are latitude, longitude and a speed in m/min: 89.6 rounds to
		// "90 m/min", a speed of 0 leaves the speed out, and extrainfo "0" also drops the
		// position.
		SmsAlert.sendSms(c, at("1,2", 5, "IN"), to, 0, 1.5, 2.5, 89.6);
		SmsAlert.sendSms(c, at("1,2", 5, "IN"), to, 0, 1.5, 2.5, 0);
		set("extrainfo", "0");
		SmsAlert.sendSms(c, at("1,2", 5, "IN"), to, 0, 1.5, 2.5, 89.6);
		assertEquals(Arrays.asList("111:Hi (1.5,2.5) 90 m/min", "111:Hi (1.5,2.5)", "111:Hi"), TestSupport.Sms.sent);
	}

	Location loc(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void isBetterLocationBranches() {
		LocationService s = new LocationService();
		long t = 1000000;
		Location best = loc("gps", t, 50);
		// With no current best, any location counts as better.
		assertTrue(s.isBetterLocation(best, null));
		// Newer by more than 120000 ms wins whatever its accuracy; exactly 120000 ms newer falls
		// through to the other rules and loses here.
		assertTrue(s.isBetterLocation(loc("net", t + 120001, 900), best));
		assertFalse(s.isBetterLocation(loc("net", t + 120000, 900), best));
		// Older by more than two minutes loses even with 1 m accuracy.
		assertFalse(s.isBetterLocation(loc("gps", t - 120001, 1), best));
		// Better accuracy (10 m against 50 m) wins even when 1 s older and from another provider.
		assertTrue(s.isBetterLocation(loc("net", t - 1000, 10), best));
		assertTrue(s.isBetterLocation(loc("net", t + 1, 50), best));
		// Newer from the same provider is accepted while its accuracy is at most 200 m worse (250
		// against 50); 251 m is rejected.
		assertTrue(s.isBetterLocation(loc("gps", t + 1, 250), best));
		assertFalse(s.isBetterLocation(loc("gps", t + 1, 251), best));
		// Newer but 10 m less accurate from a different provider is rejected.
		assertFalse(s.isBetterLocation(loc("net", t + 1, 60), best));
		assertFalse(s.isBetterLocation(loc("gps", t, 50), best));
	}

	@Test
	public void speedEstimateStartsAtTheSecondTimerAndGoesIntoSms() {
		// Alarm A sits exactly on the second fix (1 m radius); alarm B sits on the third (5 m
		// radius).
		alarm("A,", "111;", "10.00004,20.0", 1, "IN");
		alarm("B,", "222;", "10.0002,20.0", 5, "IN");
		LocationService s = start();
		fix(s, 10.0, 20.0);
		// Moves the main looper 30 s ahead so the service's timer runs between the fixes.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		fix(s, 10.00004, 20.0);
		// At the first timer step there is no speed yet, so A's text has only the position.
		assertEquals(Arrays.asList("111:Hi (10.00004,20.0)"), TestSupport.Sms.sent);
		// 4.4 m in 30 s: 8 m/min
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		fix(s, 10.0002, 20.0);
		// The second timer step gives a speed from the two fixes, and B's text carries it.
		assertEquals("222:Hi (10.0002,20.0) 8 m/min", TestSupport.Sms.sent.get(1));
	}
}
