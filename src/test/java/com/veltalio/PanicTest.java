/*
 * Tests the panic alert: setting it up from the main menu through CreatePanicAlert and the contact
 * picker, removing it again, and firing it by quick screen-on broadcasts or from the home-screen
 * widget. setUp clears the captured SMS list and seeds two contacts, so picker positions 0 and 1
 * are A (111) and B (222). storePanic writes a ready panic alarm straight to the database for the
 * firing tests. both holds the two texts expected when it fires, sent in reverse list order and
 * carrying 0.0,0.0 as position.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.normeren.android.contactpicker.ContactsPickerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PanicTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created when the field is set, before setUp runs; the tests share this helper.
	 */
	MySQLiteHelper db = new MySQLiteHelper(app);
	List<String> sms = TestSupport.Sms.sent;
	List<String> both = Arrays.asList("222:Help (0.0,0.0)", "111:Help (0.0,0.0)");

	@Before
	public void setUp() {
		TestSupport.offline();
		sms.clear();
		TestSupport.contacts(new String[] { "1", "A", "111" }, new String[] { "2", "B", "222" });
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void pick(ListView l, int position) {
		// Passes the adapter's own id, so click handlers that look at the id get the matching row.
		l.performItemClick(null, position, l.getItemIdAtPosition(position));
	}

	/** Adds the contact at position through the contact picker, as the add button does. */
	void add(CreatePanicAlert panic, int position) {
		// The picker is built from the intent the add button started, and its result is handed
		// back to the panic screen with receiveResult.
		panic.findViewById(R.id.addContact).performClick();
		Intent i = shadowOf(panic).getNextStartedActivity();
		ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, i)
				.setup().get();
		// The first click picks the contact at the given position; the second clicks position 0 of
		// the list as it stands after that.
		pick(picker.getListView(), position);
		pick(picker.getListView(), 0);
		shadowOf(panic).receiveResult(i, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	void storePanic() {
		// Stored inactive with no place and a zero radius, under type PANIC.
		db.updatePanicAlarma(new Alarm("PANIC ALERT", "A,B,", "111;222;", "", "", "Help", 0, "0",
				"PANIC"));
	}

	String menuItem(Activity main) {
		return (String) ((ListView) main.findViewById(R.id.lstMenu)).getItemAtPosition(0);
	}

	@Test
	public void setUpAndDeleteFromMenu() {
		ActivityController<Main_Sms_Activity> c = Robolectric.buildActivity(Main_Sms_Activity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		Main_Sms_Activity main = c.get();
		idle();
		// Before a panic alarm exists, the first menu entry comes from menu_option; once one is
		// stored it comes from menu_option2.
		assertEquals(app.getResources().getStringArray(R.array.menu_option)[0], menuItem(main));
		pick((ListView) main.findViewById(R.id.lstMenu), 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CreatePanicAlert.class.getName(), i.getComponent().getClassName());
		CreatePanicAlert panic = Robolectric.buildActivity(CreatePanicAlert.class, i).setup().get();
		add(panic, 0);
		add(panic, 1);
		panic.findViewById(R.id.bconfirm).performClick();
		assertTrue(panic.isFinishing());
		Alarm a = db.getPanicAlarm();
		assertEquals("A,B,", a.getNames());
		assertEquals("111;222;", a.getSms());
		assertEquals(app.getString(R.string.default_panic), a.getMessage());
		// Confirming also stores the panic setting as "1".
		assertEquals("1", db.get_setting_value("panic"));

		// Pause and resume rebuild the menu, so the new first entry shows.
		c.pause().resume();
		idle();
		assertEquals(app.getResources().getStringArray(R.array.menu_option2)[0], menuItem(main));
		pick((ListView) main.findViewById(R.id.lstMenu), 0);
		idle();
		// Choosing that entry deletes the panic alarm at once and starts no screen.
		assertEquals(0, db.check_exist_Panic());
		assertEquals("0", db.get_setting_value("panic"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(app.getResources().getStringArray(R.array.menu_option)[0], menuItem(main));
	}

	@Test
	public void emptyListAndRemoval() {
		CreatePanicAlert panic = Robolectric.buildActivity(CreatePanicAlert.class).setup().get();
		// Confirming with no contacts shows the confirm_list notice and keeps the screen open,
		// with nothing stored.
		panic.findViewById(R.id.bconfirm).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getString(R.string.confirm_list),
				((TextView) notice.findViewById(R.id.text)).getText().toString());
		assertFalse(panic.isFinishing());
		assertEquals(0, db.check_exist_Panic());

		add(panic, 0);
		add(panic, 1);
		ListView list = panic.findViewById(R.id.contact_list);
		// A row is built through the adapter to reach its delete button, which removes contact A.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bdelete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		((TextView) panic.findViewById(R.id.textPanic)).setText("Help");
		panic.findViewById(R.id.bconfirm).performClick();
		Alarm a = db.getPanicAlarm();
		assertEquals("B,", a.getNames());
		assertEquals("222;", a.getSms());
		assertEquals("Help", a.getMessage());
	}

	void screenOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
	}

	@Test
	public void threeScreenOnsFire() throws InterruptedException {
		storePanic();
		// The counter is static: fire once to start from zero whatever ran before.
		for (int i = 0; i < 4 && sms.isEmpty(); i++)
			screenOn();
		assertEquals(both, sms);
		sms.clear();
		// Two more screen-ons send nothing; the third one sends both texts.
		screenOn();
		screenOn();
		assertTrue(sms.isEmpty());
		screenOn();
		assertEquals(both, sms);
		// A third screen-on more than 3 s after the one before starts the count over.
		sms.clear();
		screenOn();
		screenOn();
		// 4100 ms leaves a margin over the 3 s window.
		Thread.sleep(4100);
		screenOn();
		// This run leaves the static count at one, which is why the start of the test first fires
		// until texts appear.
		assertTrue(sms.isEmpty());
	}

	void send(Intent i) {
		app.sendBroadcast(i);
		idle();
	}

	void tap() {
		// Naming the class makes the broadcast reach Widget_Provider.
		send(new Intent(Widget_Provider.CLICK_ACTION).setClass(app, Widget_Provider.class));
	}

	@Test
	public void widget() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Registers a widget instance, so its views can be rebuilt and clicked later.
		int widgetId = shadowOf(widgets).createWidget(Widget_Provider.class, R.layout.appwidget_layout);
		// With no panic alarm stored, a tap opens CreatePanicAlert.
		tap();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CreatePanicAlert.class.getName(), open.getComponent().getClassName());

		storePanic();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		// With a panic alarm stored, a tap starts blinking: a repeating alarm every 500 ms.
		tap();
		// The blinking flag is static: a run left over from elsewhere is stopped by that tap.
		if (alarms.getScheduledAlarms().isEmpty()) tap();
		ShadowAlarmManager.ScheduledAlarm blink = alarms.peekNextScheduledAlarm();
		assertEquals(500, blink.getIntervalMs());
		// The tick is the intent saved in the alarm's PendingIntent, with action MY_WIDGET_UPDATE.
		Intent tick = shadowOf(blink.operation).getSavedIntent();
		assertEquals(Widget_Provider.MY_WIDGET_UPDATE, tick.getAction());
		// A tick replaces the widget's views; once the home screen rebuilds them, a click still
		// stops the blinking.
		send(new Intent(tick).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		// The click on the rebuilt view cancels the alarm and starts no activity.
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.my_widget).performClick();
		idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());

		tap();
		// A new tap schedules exactly one alarm again.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Only ticks with the alarm manager's extras count.
		send(tick);
		// The tick without extras is ignored; ten counted ticks, about 5 s at 500 ms, send
		// nothing.
		for (int i = 0; i < 10; i++) send(new Intent(tick).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		assertTrue(sms.isEmpty());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The eleventh counted tick sends both texts and cancels the alarm.
		send(new Intent(tick).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		assertEquals(both, sms);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
