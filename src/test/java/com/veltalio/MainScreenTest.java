/*
 * Drives the main alarm-list activity after alarms and settings have been written straight through
 * MySQLiteHelper. launch() builds the activity with a launcher intent, runs it through setup and
 * drains the main looper, so the list rows exist before row() reads them. Tests cover shortened
 * row text and the details dialog, toggling alarms together with the location service's start and
 * stop, locking and deleting, the side menu, the network check before creating an alert, the rate
 * prompt counter and the install report sent on first start.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.offline();
	}

	ActivityController<Main_Sms_Activity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, Main_Sms_Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible, as a
		// real launch does.
		ActivityController<Main_Sms_Activity> c = Robolectric.buildActivity(Main_Sms_Activity.class, main).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Main_Sms_Activity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.alarm_list);
		// getChildAt counts the rows on screen, so a position matches the adapter only while the
		// list is at its top.
		return list.getChildAt(pos);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	void store(String title, String names, String sms, String message, String status, String type) {
		MySQLiteHelper db = new MySQLiteHelper(app);
		// A long address checks that the row text is cut short; the place "1,2" and the 100 m
		// radius are fixed.
		db.addAlarm(new Alarm(title, names, sms, "Main Street 1234567890", "1,2", message, 100, status, type));
		db.close();
	}

	void setLocked(String v) {
		SettingValue sv = new SettingValue();
		sv.setName("locked");
		sv.setValue(v);
		new MySQLiteHelper(app).updateSetting(sv);
	}

	@Test
	public void listShowsCutRowsAndMessageOpensDetails() {
		store("Home arrival alert title", "Ann,Bob,", "111;222;", "Hi", "0", "IN");
		Main_Sms_Activity a = launch().get();
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		View r = row(a, 0);
		// Titles keep 20 characters plus "...": "Home arrival alert t" is 20 characters. The
		// location keeps 20 characters plus "..": "Main Street 12345678".
		assertEquals("Home arrival alert t...", text(r, R.id.AlarmTitle));
		assertEquals("To: Ann,Bob,", text(r, R.id.AlarmName));
		assertEquals("Location: Main Street 12345678..", text(r, R.id.AlarmLocation));
		r.findViewById(R.id.AlarmMessage).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The details dialog pairs each name with the number at the same place in the list, one
		// per line.
		assertEquals("To: \nAnn(111),\nBob(222)", ((TextView) d.findViewById(R.id.contactos)).getText().toString());
		assertEquals("Distance: 100 meters", ((TextView) d.findViewById(R.id.detalles)).getText().toString());
	}

	@Test
	public void toggleActivatesAndServiceRunsWhileAnyIsActive() {
		store("A", "Ann,", "111;", "Hi", "0", "OUT");
		store("B", "Ann,", "111;", "Hi", "0", "OUT");
		Main_Sms_Activity a = launch().get();
		MySQLiteHelper db = new MySQLiteHelper(app);
		// Turning on an inactive alarm stores status "1" and asks for LocationService to start.
		row(a, 0).findViewById(R.id.toggleAlarm).performClick();
		assertEquals("1", db.getAlarm(1).getStatus());
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The shadow only records the start request, so a real instance is created here and
		// destroyed in finally, whatever the asserts do.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		try {
			row(a, 1).findViewById(R.id.toggleAlarm).performClick();
			row(a, 0).findViewById(R.id.toggleAlarm).performClick();
			assertEquals("0", db.getAlarm(1).getStatus());
			assertEquals("1", db.getAlarm(2).getStatus());
			// Alarm 2 is still active, so turning alarm 1 off requests no stop; turning off the
			// last active alarm does.
			assertNull(shadowOf(app).getNextStoppedService());
			row(a, 1).findViewById(R.id.toggleAlarm).performClick();
			assertEquals("0", db.getAlarm(2).getStatus());
			assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void deleteAsksUnlessLockedAndPanicRowHasNone() {
		store("Panic", "Ann,", "111;", "Help", "0", "PANIC");
		store("A", "Ann,", "111;", "Hi", "0", "IN");
		// The lock is stored before launch, so the screen opens locked.
		setLocked("1");
		ActivityController<Main_Sms_Activity> c = launch();
		Main_Sms_Activity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.locked).getVisibility());
		// Row 0 is the panic alarm (it was stored first); its delete button is INVISIBLE, so it
		// keeps its space in the row.
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.bdel).getVisibility());
		assertFalse(row(a, 1).findViewById(R.id.toggleAlarm).isEnabled());
		// While locked, the toggle is disabled and delete opens no dialog.
		row(a, 1).findViewById(R.id.bdel).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		setLocked("0");
		// Pause and resume reread the lock setting: the banner hides and delete works again.
		c.pause().resume();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.locked).getVisibility());
		row(a, 1).findViewById(R.id.bdel).performClick();
		// Confirming deletes alarm A and leaves only the PANIC alarm.
		ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
		MySQLiteHelper db = new MySQLiteHelper(app);
		assertEquals(1, db.getAllAlarms().size());
		assertEquals("PANIC", db.getAllAlarms().get(0).getType());
		// The list redraw after the delete is posted, so the looper is drained before counting
		// rows.
		idle();
		assertEquals(1, ((ListView) a.findViewById(R.id.alarm_list)).getChildCount());
	}

	@Test
	public void homeTogglesMenuWhoseItemsOpenSettingsAndTutorial() {
		Main_Sms_Activity a = launch().get();
		View menu = a.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		// The home item shows and hides the menu frame.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		ListView items = (ListView) a.findViewById(R.id.lstMenu);
		// Menu positions 1 and 2 start Setting and TutorialPager.
		items.performItemClick(null, 1, 1);
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		items.performItemClick(null, 2, 2);
		assertEquals(TutorialPager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertFalse(menu.isShown());
	}

	@Test
	public void createOpensMapOnlineElseWifiSettingsDialog() {
		Main_Sms_Activity a = launch().get();
		shadowOf(a).clickMenuItem(R.id.action_create);
		assertEquals(CreateAlertActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With no active network, create shows a dialog instead of starting CreateAlertActivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(a).clickMenuItem(R.id.action_create);
		assertNull(shadowOf(a).getNextStartedActivity());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button's activity start is posted, so the looper is drained before it is
		// read.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void ratePromptAfterFiveStartsYesOpensStoreNoWaitsFive() {
		MySQLiteHelper db = new MySQLiteHelper(app);
		// Four launches show no prompt; the fifth shows it while the stored rate value reads "0".
		for (int i = 0; i < 4; i++) launch();
		assertNull(ShadowDialog.getLatestDialog());
		Main_Sms_Activity a = launch().get();
		assertEquals("0", db.getSetting(MySQLiteHelper.DB_KEYID_RATE_APP).getValue());
		ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// Yes opens the market page for this package and stores "50".
		assertEquals("50", db.getSetting(MySQLiteHelper.DB_KEYID_RATE_APP).getValue());
		SettingValue sv = db.getSetting(MySQLiteHelper.DB_KEYID_RATE_APP);
		// Setting the value to "1" makes the very next launch prompt again.
		sv.setValue("1");
		db.updateSetting(sv);
		launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.bcancel).performClick();
		// No stores "5", which, as the test name states, waits five more starts.
		assertEquals("5", db.getSetting(MySQLiteHelper.DB_KEYID_RATE_APP).getValue());
	}

	@Test
	public void firstStartReportsInstallOnce() throws Exception {
		try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
			// The report address is a static field, pointed here at the local server.
			Utils.ACTION_URL = server.url;
			launch();
			server.await(1);
			assertEquals(1, server.bodies.size());
			assertTrue(server.bodies.get(0), server.bodies.get(0).contains("action=1"));
			// After the first report the downloaded flag is set, so the second launch adds no
			// install report. The second body comes only from the explicit sendAction call with
			// action 2.
			assertTrue(MyPreferences.getDownloaded(app));
			launch();
			Utils.sendAction(app, 2, null);
			server.await(2);
			assertEquals(2, server.bodies.size());
			assertTrue(server.bodies.get(1), server.bodies.get(1).contains("action=2"));
		}
	}
}
