/*
 * Lets the user pick a location on a map, either by tapping it or from search results loaded
 * through a content provider, and then passes the confirmed place on to SelectContact. A search
 * intent (ACTION_SEARCH) or a picked suggestion (ACTION_VIEW) reaches handleIntent from onCreate
 * or onNewIntent and starts CursorLoader 0 or 1. The cursor that comes back is drawn as markers by
 * showLocations. Clicking a marker copies it into the static markerOptions, and the confirm
 * dialog's yes button reads that field to build the intent. Reverse geocoding supplies a readable
 * title wherever a tapped point or an unnamed search row has none.
 */
package com.veltalio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CreateAlertActivity extends FragmentActivity implements
		GoogleMap.OnMapClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		GoogleMap.OnMarkerClickListener

{

	GoogleMap mGoogleMap;
	private Context contexto;
	/**
	 * Holds the last marker built, from either the last tap or the last search row, until a marker
	 * is clicked: then it holds the clicked marker, which the confirm dialog reads.
	 */
	private static MarkerOptions markerOptions;
	/**
	 * Used only in showLocations, to get a network fix when a search row has coordinates of
	 * exactly 0,0.
	 */
	AppLocationService appLocationService;
	private ProgressDialog dialog_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_search);

		appLocationService = new AppLocationService(
				CreateAlertActivity.this);

		this.contexto = this;

		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// Created before handleIntent runs; show_loading displays it and hide_loading in
		// onLoadFinished dismisses it.
		dialog_loading = new ProgressDialog(contexto);

		mGoogleMap = fm.getMap();
		mGoogleMap.setMyLocationEnabled(true);
		// The marker-click listener is not set here: onMapClick and showLocations set it each time
		// they add a marker.
		mGoogleMap.setOnMapClickListener(this);

		getActionBar().setTitle("");
		getActionBar().setIcon(R.drawable.culogo);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);

		// The launching intent goes through the same routing as intents that arrive later through
		// onNewIntent.
		handleIntent(getIntent());

		// The spinner stays up until a loader delivers its cursor to onLoadFinished.
		show_loading();

	}

	void show_loading() {
		dialog_loading.setMessage(getString(R.string.loading));
		dialog_loading.show();
	}

	void hide_loading() {
		dialog_loading.dismiss();
	}

	@Override
	public void onMapClick(LatLng point) {

		// Each tap builds a fresh MarkerOptions, and clear() removes earlier markers, so only the
		// tapped marker is left on the map.
		markerOptions = new MarkerOptions();

        mGoogleMap.clear();
		markerOptions.title(get_location_address(point));

		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.commarker));

		markerOptions.position(point);
		markerOptions.visible(true);
		mGoogleMap.addMarker(markerOptions);
		mGoogleMap.setOnMarkerClickListener(this);

	}

	private void handleIntent(Intent intent) {
		// A typed search carries its text in QUERY; a chosen suggestion carries its key in
		// EXTRA_DATA_KEY, which goes to the details loader.
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
			doSearch(intent.getStringExtra(SearchManager.QUERY));
		} else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			getPlace(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this newest intent rather than the
		// launching one.
		setIntent(intent);
		handleIntent(intent);
	}

	private void doSearch(String query) {
		Bundle data = new Bundle();
		data.putString("query", query);
		// Loader id 0 maps to SEARCH_URI in onCreateLoader; restartLoader drops any earlier result
		// for this id and runs the new query, read back through the "query" key.
		getSupportLoaderManager().restartLoader(0, data, this);
	}

	private void getPlace(String query) {
		Bundle data = new Bundle();
		data.putString("query", query);
		// Loader id 1 maps to DETAILS_URI; otherwise it follows the same path as doSearch.
		getSupportLoaderManager().restartLoader(1, data, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main__sms_, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_search:
			onSearchRequested();
			break;

		}

		// Every item, the search item included, is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cLoader = null;
		// The query travels as the only selection argument, with a null selection string; ids
		// other than 0 and 1 return null.
		if (id == 0)
			cLoader = new CursorLoader(getBaseContext(),
					PlaceProvider.SEARCH_URI, null, null,
					new String[] { args.getString("query") }, null);
		else if (id == 1)
			cLoader = new CursorLoader(getBaseContext(),
					PlaceProvider.DETAILS_URI, null, null,
					new String[] { args.getString("query") }, null);
		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

		hide_loading();
		showLocations(c);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Expects column 0 to be the name and columns 1 and 2 to be latitude and longitude as numeric
	 * strings. parseDouble throws on anything else. The camera moves once per row, so it ends on
	 * the last row.
	 */
	private void showLocations(Cursor c) {
		// Reset to null, so it stays null when the cursor has no rows.
		markerOptions = null;
		LatLng position = null;

        mGoogleMap.clear();

		while (c.moveToNext()) {

			position = new LatLng(Double.parseDouble(c.getString(1)),
					Double.parseDouble(c.getString(2)));

			if (position != null) {

                        // A row at exactly 0,0 is treated as having no coordinates: row ("", "0",
                        // "0") moves the camera to the network fix and puts the marker there; with
                        // no fix, the camera stays put and the marker goes to 0,0.
                        LatLng emptyLoc = new LatLng(0,0);

                        if (!position.equals(emptyLoc)) {
                            // Zoom level 15 is used in both branches.
                            mGoogleMap.animateCamera(CameraUpdateFactory
                                            .newLatLngZoom(position, 15));
                        } else {
                            Location nwLocation = appLocationService
                                    .getLocation(LocationManager.NETWORK_PROVIDER);

                            if (nwLocation != null) {
                                double latitude = nwLocation.getLatitude();
                                double longitude = nwLocation.getLongitude();

                                position = new LatLng(latitude, longitude);

                                mGoogleMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(position, 15));
                            }
                        }

                        markerOptions = new MarkerOptions();
                // An empty name takes its title from the geocoder; any other value, null included,
                // is used as given.
                if ("".equals(c.getString(0)))
					markerOptions.title(get_location_address(position));
				else
					markerOptions.title(c.getString(0));
                markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.commarker));
                markerOptions.position(position);
                markerOptions.visible(true);
                mGoogleMap.addMarker(markerOptions);
                // Set after every marker; each call installs the same listener again.
                mGoogleMap.setOnMarkerClickListener(this);
            }

		}

	}

	/**
	 * Reverse-geocodes one result into "line0, sublocality,locality, country" (no space after the
	 * sublocality comma). With sublocality "Centro" and locality "Town" this gives "line0,
	 * Centro,Town, country". It returns the R.string.selected text when there is no result or an
	 * IOException occurs.
	 */
	private String get_location_address(LatLng coord) {
		double longitude = coord.longitude;
		double latitude = coord.latitude;

		Geocoder geocoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());

		List<Address> listAddresses = null;
		try {
			listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (null != listAddresses && listAddresses.size() > 0) {
				String barrio = "";
				String localidad = "";

				if (listAddresses.get(0).getSubLocality() != null)
					barrio = listAddresses.get(0).getSubLocality() + ",";
				if (listAddresses.get(0).getLocality() != null)
					localidad = listAddresses.get(0).getLocality() + ", ";

				return listAddresses.get(0).getAddressLine(0) + ", " + barrio
						+ localidad + listAddresses.get(0).getCountryName();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contexto.getString(R.string.selected);
	}

	/**
	 * Shows a dialog docked at the bottom of the screen; its yes button hands the clicked marker's
	 * title and coordinates to SelectContact.
	 */
	private void openDialog(String msg) {

		final Dialog dialog = new Dialog(CreateAlertActivity.this,
				R.style.Comingup_dialogs);
		dialog.setTitle(contexto.getString(R.string.confirm_location));
		dialog.setContentView(R.layout.dialoglayout);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// Clearing FLAG_DIM_BEHIND leaves the map behind the dialog undimmed.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		TextView txttext;
		txttext = (TextView) dialog.getWindow().findViewById(R.id.text);
		txttext.setText(msg);

		Button b = (Button) dialog.getWindow().findViewById(R.id.byes);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the clicked marker.
				LatLng latlon = markerOptions.getPosition();
				// Strip LatLng.toString() decoration, leaving "lat,lng"
				String myDest = latlon.toString().replace("lat/lng: (", "")
						.replace(")", "");

				Intent contactselect = new Intent(contexto,
						SelectContact.class);
				contactselect.setAction(Intent.ACTION_VIEW);

				// SelectContact receives the title under "tlocation" and the "lat,lng" string
				// under "location".
				contactselect.putExtra("tlocation", markerOptions.getTitle());
				contactselect.putExtra("location", myDest);

				CreateAlertActivity.this.startActivity(contactselect);

				// finish() removes this screen, so Back from SelectContact does not come back to
				// the map.
				CreateAlertActivity.this.finish();

			}
		});

		dialog.show();

	}
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Overwrites the shared field with the clicked marker's title and position, so the yes
        // button uses this marker and not the last one built.
        markerOptions = new MarkerOptions().title(marker.getTitle()).position(marker.getPosition());
        openDialog(markerOptions.getTitle());
        // Returning false keeps the map's default click handling, which shows the info window and
        // centres the camera on the marker.
        return false;
    }

}
