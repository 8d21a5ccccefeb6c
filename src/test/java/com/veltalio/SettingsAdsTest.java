/*
 * Tests the settings screen, the tutorial pager, house ad selection and notifications, the
 * ad-network loader and the error reporter. menu() opens the main screen and taps a side-menu
 * entry to get the intent the settings and tutorial screens are started with. ad() builds one
 * house-ad record, and records are joined with "--" into a feed string. HouseLoader and AdLoader
 * keep their timers, counters and feeds in MyPreferences, so the tests set those values before
 * each call. Network requests go to TestSupport.LocalServer.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adsdk.sdk.banner.AdView;
import com.veltalio.helpers.ImageLoader;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {

	private Context c;

	@Before
	public void setUp() {
		TestSupport.offline();
		c = RuntimeEnvironment.getApplication();
	}

	/** Opens the main screen, taps the left menu item and returns the Intent it started. */
	private Intent menu(int item) {
		Main_Sms_Activity m = Robolectric.buildActivity(Main_Sms_Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) m.findViewById(R.id.lstMenu);
		// The position is also passed as the id.
		l.performItemClick(l, item, item);
		return shadowOf(m).getNextStartedActivity();
	}

	private String setting(String name) {
		// Reads through a new helper each time, so the value comes from the database.
		return new MySQLiteHelper(c).get_setting_value(name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String ad(int type, String pkg, String req, int percent) {
		// Builds nine '|'-separated fields: type, five placeholders, package, prerequisite package
		// and a last number. The tests use that number as a weight, or as the interval in minutes
		// for a dialog ad.
		return type + "|en|img|text|title|des|" + pkg + "|" + req + "|" + percent;
	}

	@Test
	public void settingsLockAndSwitch() {
		Setting s = Robolectric.buildActivity(Setting.class, menu(1)).setup().get();
		EditText password = (EditText) s.findViewById(R.id.tPassword);
		CheckBox lock = (CheckBox) s.findViewById(R.id.cbLocked);
		password.setText("abc");
		// With the lock off, a click stores the typed password and locks.
		lock.performClick();
		assertEquals("abc", setting("password"));
		assertEquals("1", setting("locked"));

		password.setText("xyz");
		// A different password is refused: the box stays checked, the stored lock stays "1" and a
		// toast says so.
		lock.performClick();
		assertTrue(lock.isChecked());
		assertEquals("1", setting("locked"));
		assertEquals(s.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());

		password.setText("abc");
		// The stored password unlocks.
		lock.performClick();
		assertFalse(lock.isChecked());
		assertEquals("0", setting("locked"));

		s.findViewById(R.id.cbVibrate).performClick();
		assertEquals("1", setting("vibrate"));
		// A new instance reads the vibrate setting back into its checkbox.
		s = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(((CheckBox) s.findViewById(R.id.cbVibrate)).isChecked());
	}

	@Test
	public void tutorialPages() {
		Activity t = Robolectric.buildActivity(TutorialPager.class, menu(2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
		String[] titles = t.getResources().getStringArray(R.array.tutorial_titles);
		assertEquals(titles.length, pager.getAdapter().getCount());
		// instantiateItem returns the page's Fragment, whose view exists after setup and the
		// looper drain.
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		assertEquals(titles[0], text(page, R.id.tvIndex));
		// Page numbers show 1-based between dashes.
		assertEquals("-1-", text(page, R.id.tvpage));
		assertNotNull(((ImageView) page.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void houseAdSelection() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.inst";
		// The package manager now reports com.inst as installed.
		shadowOf(c.getPackageManager()).installPackage(installed);
		HouseLoader h = new HouseLoader(c);
		long now = System.currentTimeMillis();

		// a dialog ad waits its interval (minutes) since the last dialog, else the banner comes first
		String all = ad(3, "n", "", 5) + "--" + ad(2, "d", "", 60) + "--" + ad(1, "b", "", 5);
		MyPreferences.setDialogTime(c, now);
		// The last dialog was just now, inside the 60-minute interval, so banner b wins; 61
		// minutes back lets dialog d through.
		assertEquals("b", h.selectTypeAd(all).getPackage());
		MyPreferences.setDialogTime(c, now - 61 * 60000L);
		assertEquals("d", h.selectTypeAd(all).getPackage());
		// With a type 4 and a type 3 record, the test expects the type 3 one, n.
		assertEquals("n", h.selectTypeAd(ad(4, "u", "", 5) + "--" + ad(3, "n", "", 5)).getPackage());

		// installed packages and missing prerequisites are skipped, updates always kept
		assertEquals("b", h.selectTypeAd(ad(1, "com.inst", "", 90) + "--" + ad(1, "b", "com.inst", 10)).getPackage());
		assertEquals("com.inst", h.selectTypeAd(ad(1, "b", "com.missing", 5) + "--" + ad(3, "com.inst", "", 5)
				+ "--" + ad(4, "com.inst", "com.missing", 5)).getPackage());
		// The only full record is installed and the other has three fields, so nothing is
		// selected.
		assertNull(h.selectTypeAd(ad(1, "com.inst", "", 5) + "--1|en|img"));

		// weights: 1 against 3, so about 50 of 200
		int first = 0;
		for (int i = 0; i < 200; i++)
			if (h.selectTypeAd(ad(1, "a", "", 1) + "--" + ad(1, "b", "", 3)).getPackage().equals("a")) first++;
		// Weight 1 against 3 gives a about 50 times in 200; the range 21 to 79 allows for random
		// spread.
		assertTrue(first > 20 && first < 80);

		assertTrue(new MyAd().setInfo(ad(1, "a", "", 5)));
		// setInfo takes exactly nine fields: ten, eight or null are rejected.
		assertFalse(new MyAd().setInfo(ad(1, "a", "", 5) + "|x"));
		assertFalse(new MyAd().setInfo("1|en|img|text|title|des|a|5"));
		assertFalse(new MyAd().setInfo(null));

		// A feed without valid records stores an empty string; a valid feed is stored as given,
		// with a fresh time.
		h.run("no fields");
		assertEquals("", MyPreferences.getHouseStr(c));
		h.run(all);
		assertEquals(all, MyPreferences.getHouseStr(c));
		assertTrue(MyPreferences.getHouseTime(c) >= now);
	}

	@Test
	public void houseNotificationAndTap() throws Exception {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		HouseLoader h = new HouseLoader(c);
		String str = ad(3, "com.x", "", 5);
		MyPreferences.setCantNotif(c, 9);
		h.sendNotification(str, false);
		// The notification count goes from 9 to 10 when one is shown.
		assertEquals(10, MyPreferences.getCantNotif(c));
		Notification n = shadowOf(nm).getNotification(HouseLoader.NOTIF_ID);
		assertNotNull(n);

		nm.cancelAll();
		MyPreferences.setLastNotif(c, System.currentTimeMillis() - 3 * 86400000L);
		h.sendNotification(str, false);
		// The last notice was 3 days ago, so none is shown; 4 days and a minute ago lets one
		// through and resets the count to 1.
		assertEquals(0, shadowOf(nm).size());
		MyPreferences.setLastNotif(c, System.currentTimeMillis() - 4 * 86400000L - 60000);
		h.sendNotification(str, false);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, MyPreferences.getCantNotif(c));

		try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
			Utils.ACTION_URL = server.url;
			// Tapping the first notice opens TraceNotif. It reports action 2 with the package,
			// opens that package's market page and finishes.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			Activity t = Robolectric.buildActivity(TraceNotif.class, tap).create().get();
			server.await(1);
			assertTrue(server.bodies.get(0).contains("action=2"));
			assertTrue(server.bodies.get(0).contains("pkg=com.x"));
			Intent store = shadowOf(t).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.x", store.getDataString());
			assertTrue(t.isFinishing());
		}
	}

	@Test
	public void houseAdDialog() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// No server answers at that image address, so only the title and text views are checked.
		Dialog d = HouseLoader.getAdDialog(a, new ImageLoader(a, 1), "Title", "Text", "http://127.0.0.1:9/a.png", null, null);
		d.show();
		assertEquals("Title", text(d.getWindow().getDecorView(), R.id.txtProTitle));
		assertEquals("Text", text(d.getWindow().getDecorView(), R.id.txtProDes));
	}

	@Test
	public void adLoaderDiceAndConfig() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AdLoader loader = new AdLoader(a);
		MyPreferences.setAdTime(a, System.currentTimeMillis());
		// Each line has a percentage, a network name, a value and a position. With 50 and 100,
		// thirty draws are expected to give both positions 1 and 2.
		MyPreferences.setAdPref(a, "50|mobfox|a|1\n100|airpush|b|2");
		Set<Integer> pos = new HashSet<Integer>();
		for (int i = 0; i < 30; i++) {
			assertTrue(loader.getAdView(false) instanceof AdView);
			pos.add(loader.getPos());
		}
		assertEquals(2, pos.size());
		// A 0 on the first line leaves only the inmobi line, at position 3.
		MyPreferences.setAdPref(a, "0|mobfox|a|1\n100|inmobi|b|3");
		assertTrue(loader.getAdView(false) instanceof AdView);
		assertEquals(3, loader.getPos());

		MyPreferences.setAdTime(a, 0);
		// The test expects neither the three-field line nor a null response to update the stored
		// time.
		loader.run("100|mobfox|a\n100|x|y|z");
		loader.run(null);
		assertEquals(0, MyPreferences.getAdTime(a));
		// A valid response is stored as given, and the time is set.
		loader.run("100|mobfox|a|0\nmore");
		assertEquals("100|mobfox|a|0\nmore", MyPreferences.getAdPref(a));
		assertTrue(MyPreferences.getAdTime(a) > 0);
	}

	@Test
	public void errorReportReachesServer() throws Exception {
		try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
			ErrorReporter er = ErrorReporter.getInstance();
			// The reporter is a shared instance; its url is pointed at the local server here.
			er.url = server.url;
			// another report may have been sent less than 10 s ago
			for (int i = 0; i < 30 && server.bodies.isEmpty(); i++) {
				// Retries every 500 ms, for up to 15 s, until a body arrives.
				er.sendToServer(new IllegalStateException("boom"), "veltalio.test");
				Thread.sleep(500);
			}
			String body = server.bodies.get(0);
			assertTrue(body.contains("method=veltalio.test"));
			assertTrue(body.contains("======= \njava.lang.IllegalStateException: boom"));
			// The body carries the stack trace, so this test method's name appears in it.
			assertTrue(body.contains("SettingsAdsTest.errorReportReachesServer"));
		}
	}
}
