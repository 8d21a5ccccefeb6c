/*
 * Exercises the alert-creation flow under Robolectric: the map screen, its confirm dialog,
 * SelectContact, the contact picker and AlertFinalDetails, ending with the stored Alarm row.
 * Before each test, setUp calls TestSupport.offline and seeds one contact, Ann with number 111.
 * The Places shadow replaces Geocoder's name lookup, so PlaceProvider and the search screen get a
 * fixed address list. Helpers start the map and wait for its first marker, follow the next started
 * activity with its intent, click list rows and read back the single stored alarm.
 */
package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.normeren.android.contactpicker.ContactsPickerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateAlertTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.offline();
		TestSupport.contacts(new String[] { "1", "Ann", "111" });
	}

	/** Starts the map screen with the intent and waits for its loader to put a marker. */
	CreateAlertActivity map(Intent intent) throws Exception {
		CreateAlertActivity a = Robolectric.buildActivity(CreateAlertActivity.class,
				intent.setClass(app, CreateAlertActivity.class)).setup().get();
		// Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so the loader's
		// result is delivered; it returns even with no marker and leaves the check to the caller.
		for (int i = 0; i < 100 && a.mGoogleMap.getMarkers().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		// This pops the oldest started intent, so each call consumes one start.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The next screen is built from the intent the previous one sent, so its extras carry
		// over.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	void pick(ListView l, int position) {
		// A null view is enough: the list still reports the click with the adapter's row id, which
		// the picker uses as the contact id.
		l.performItemClick(null, position, l.getItemIdAtPosition(position));
	}

	Alarm stored() {
		List<Alarm> all = new MySQLiteHelper(app).getAllAlarms();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void createAlert() throws Exception {
		CreateAlertActivity map = map(new Intent(Intent.ACTION_VIEW));
		assertEquals(1, map.mGoogleMap.getMarkers().size());
		// A tap at (40.5, -3.25) must move the single marker rather than add one, and its position
		// becomes the stored location below.
		map.mGoogleMap.getOnMapClickListener().onMapClick(new LatLng(40.5, -3.25));
		Marker m = map.mGoogleMap.getMarkers().get(0);
		assertEquals(1, map.mGoogleMap.getMarkers().size());
		map.mGoogleMap.getOnMarkerClickListener().onMarkerClick(m);
		// Confirming in the marker's dialog finishes the map and starts SelectContact.
		ShadowDialog.getLatestDialog().findViewById(R.id.byes).performClick();
		assertTrue(map.isFinishing());

		SelectContact select = next(map, SelectContact.class);
		select.findViewById(R.id.addContact).performClick();
		Intent pickIntent = shadowOf(select).getNextStartedActivity();
		ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class,
				pickIntent).setup().get();
		// The first click picks Ann, the only seeded contact; the second picks row 0 of her number
		// list, which the first click put in place.
		pick(picker.getListView(), 0);
		pick(picker.getListView(), 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Separately built activities are not linked, so the picker's result is handed to
		// SelectContact by hand.
		shadowOf(select).receiveResult(pickIntent, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
		select.findViewById(R.id.bconfirm).performClick();

		AlertFinalDetails details = next(select, AlertFinalDetails.class);
		((TextView) details.findViewById(R.id.tTitle)).setText("Home");
		((TextView) details.findViewById(R.id.tMessage)).setText("Arrived");
		details.findViewById(R.id.bOut).performClick();
		((SeekBar) details.findViewById(R.id.radiusBar)).setProgress(4);
		// Progress 4 stores 500 meters; with 0 giving 100 and 9 giving 1000 in finalDetailsRules,
		// these three points fit (progress + 1) * 100.
		details.findViewById(R.id.bCreate).performClick();
		assertTrue(details.isFinishing());

		Alarm a = stored();
		assertEquals("Home", a.getTitle());
		assertEquals("Arrived", a.getMessage());
		assertEquals("Ann,", a.getNames());
		assertEquals("111;", a.getSms());
		// A map tap names the place with the "selected" string rather than an address.
		assertEquals(app.getString(R.string.selected), a.getTlocation());
		assertEquals("40.5,-3.25", a.getLocation());
		assertEquals(500, a.getDistance());
		assertEquals("0", a.getStatus());
		assertEquals("OUT", a.getType());
	}

	Address address(String line, double lat, double lng) {
		Address a = new Address(Locale.US);
		// A null line leaves the first address line unset, which tests the provider's fallback to
		// the key.
		if (line != null) a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	String rows(PlaceProvider p, android.net.Uri uri, String[] args) {
		Cursor c = p.query(uri, null, null, args, null);
		String s = "";
		while (c.moveToNext()) s += c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + ";";
		return s;
	}

	/** Robolectric's Geocoder does not answer getFromLocationName: this one gives places. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * The list is static, so it persists across tests; each test that uses it clears it first.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// The result is capped at max like a real lookup, so a details query, which asks for
			// one, sees only the first address.
			return found.subList(0, Math.min(max, found.size()));
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void placeRows() throws Exception {
		// Setup runs the provider's onCreate, so its geocoder is built under the shadow.
		PlaceProvider p = Robolectric.setupContentProvider(PlaceProvider.class,
				PlaceProvider.AUTHORITY);
		String none = "|0|0;";
		Places.found.clear();
		assertEquals(none, rows(p, PlaceProvider.SEARCH_URI, new String[] { "Nowhere" }));
		Places.found.add(address("Plaza 1", 1.5, 2.5));
		Places.found.add(address(null, 3.0, 4.0));
		// The second address has no line, so its name is the key "Plaza".
		assertEquals("Plaza 1|1.5|2.5;Plaza|3.0|4.0;",
				rows(p, PlaceProvider.SEARCH_URI, new String[] { "Plaza" }));
		assertEquals("Plaza 1|1.5|2.5;", rows(p, PlaceProvider.DETAILS_URI, new String[] { "Plaza" }));
		// Null and empty keys give the fallback row without a lookup, even though addresses are
		// waiting.
		assertEquals(none, rows(p, PlaceProvider.DETAILS_URI, new String[] { null }));
		assertEquals(none, rows(p, PlaceProvider.DETAILS_URI, new String[] { "" }));

		// The search screen shows every row and ends on the last one.
		CreateAlertActivity map = map(new Intent(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "Plaza"));
		assertEquals(2, map.mGoogleMap.getMarkers().size());
		assertEquals("Plaza 1", map.mGoogleMap.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(3, 4), map.mGoogleMap.getCameraPosition());
	}

	@Test
	@Config(shadows = Places.class)
	public void confirmTappedSearchResult() throws Exception {
		Places.found.clear();
		Places.found.add(address("Bilbao", 43.25, -2.5));
		Places.found.add(address("New York", 40.75, -73.5));
		CreateAlertActivity map = map(new Intent(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "Park"));
		// Taps the first result, Bilbao, not the last one the camera moved to.
		map.mGoogleMap.getOnMarkerClickListener().onMarkerClick(map.mGoogleMap.getMarkers().get(0));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Bilbao", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
		confirm.findViewById(R.id.byes).performClick();
		Intent i = shadowOf(map).getNextStartedActivity();
		// The next started intent carries the tapped marker's name and "lat,lng", not those of the
		// last result.
		assertEquals("Bilbao", i.getStringExtra("tlocation"));
		assertEquals("43.25,-2.5", i.getStringExtra("location"));
	}

	@Test
	public void noPositionUsesNetworkLocation() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLatitude(10.5);
		net.setLongitude(20.25);
		// Only a network fix at (10.5, 20.25) is set up, and the map's first marker and camera
		// must land there.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		CreateAlertActivity map = map(new Intent(Intent.ACTION_VIEW));
		Marker m = map.mGoogleMap.getMarkers().get(0);
		assertEquals(new LatLng(10.5, 20.25), m.getPosition());
		assertEquals(m.getPosition(), map.mGoogleMap.getCameraPosition());
		// Even a position from the location service is titled with the "selected" string.
		assertEquals(app.getString(R.string.selected), m.getTitle());
	}

	@Test
	public void finalDetailsRules() {
		AlertFinalDetails d = Robolectric.buildActivity(AlertFinalDetails.class,
				new Intent(app, AlertFinalDetails.class).putExtra("tlocation", "T")
						.putExtra("location", "1.0,2.0").putExtra("names", "Ann,")
						.putExtra("numbers", "111;")).setup().get();
		ToggleButton in = d.findViewById(R.id.bIn), out = d.findViewById(R.id.bOut);
		// In and Out act as a radio pair: the checked one is disabled so it cannot be unchecked,
		// and the other is enabled again.
		out.performClick();
		assertTrue(out.isChecked() && !out.isEnabled());
		assertFalse(in.isChecked() || !in.isEnabled());
		in.performClick();
		assertTrue(in.isChecked() && !in.isEnabled());
		assertFalse(out.isChecked() || !out.isEnabled());
		SeekBar bar = d.findViewById(R.id.radiusBar);
		TextView meters = d.findViewById(R.id.METERtextViewProgressID);
		bar.setProgress(9);
		assertEquals("1000m", meters.getText().toString());
		bar.setProgress(0);
		assertEquals("100m", meters.getText().toString());
		// Title and message are left empty, so the stored alarm takes the default strings, the
		// 100-meter radius and IN, the type chosen last.
		d.findViewById(R.id.bCreate).performClick();

		Alarm a = stored();
		assertEquals(app.getString(R.string.default_title), a.getTitle());
		assertEquals(app.getString(R.string.default_message), a.getMessage());
		assertEquals(100, a.getDistance());
		assertEquals("IN", a.getType());
	}

	@Test
	public void meAndEmptyList() {
		SelectContact select = Robolectric.buildActivity(SelectContact.class,
				new Intent(app, SelectContact.class).putExtra("tlocation", "T")
						.putExtra("location", "1.0,2.0")).setup().get();
		// With no contact in the list, confirm shows the confirm_list notice and neither starts a
		// screen nor finishes.
		select.findViewById(R.id.bconfirm).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getString(R.string.confirm_list),
				((TextView) notice.findViewById(R.id.text)).getText().toString());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertFalse(select.isFinishing());

		// Me bypasses the list: names is the "me" text plus ",", numbers is empty, and the place
		// extras pass through unchanged.
		select.findViewById(R.id.bMe).performClick();
		Intent i = shadowOf(select).getNextStartedActivity();
		assertEquals(AlertFinalDetails.class.getName(), i.getComponent().getClassName());
		assertEquals(app.getString(R.string.action_me) + ",", i.getStringExtra("names"));
		assertEquals("", i.getStringExtra("numbers"));
		assertEquals("T", i.getStringExtra("tlocation"));
		assertEquals("1.0,2.0", i.getStringExtra("location"));
	}
}
