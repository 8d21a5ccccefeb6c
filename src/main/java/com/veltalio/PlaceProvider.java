/*
 * Answers read-only queries by geocoding the first selection argument and copying the addresses
 * into an in-memory MatrixCursor, so nothing is stored. The URI only decides how many results are
 * asked for: five for search, one for details. Insert, update and delete change nothing. A
 * fallback row keeps the cursor of every matched query non-empty, so callers can read the first
 * row without checking the count.
 */
package com.veltalio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Places for the map screen, found by android.location.Geocoder. Rows hold name, latitude and
 * longitude as strings. SEARCH_URI gives the places found for selectionArgs[0]; DETAILS_URI gives
 * one place for that key. No key, or nothing found, gives the single row ("", "0", "0").
 */
public class PlaceProvider extends ContentProvider {
	public static final String AUTHORITY = "com.veltalio.PlaceProvider";
	public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
	public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");
	private static final int SEARCH = 1;
	private static final int DETAILS = 2;
	private static final int MAX_RESULTS = 5;
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mUriMatcher.addURI(AUTHORITY, "search", SEARCH);
		mUriMatcher.addURI(AUTHORITY, "details", DETAILS);
	}

	private Geocoder geocoder;

	@Override
	public boolean onCreate() {
		geocoder = new Geocoder(getContext(), Locale.getDefault());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = mUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) return null;
		MatrixCursor c = new MatrixCursor(new String[] { "name", "latitude", "longitude" });
		// Only the first argument is read; a null array gives the fallback row.
		String key = selectionArgs == null ? null : selectionArgs[0];
		if (key != null && !key.equals("")) {
			try {
				List<Address> found = geocoder.getFromLocationName(key,
						match == SEARCH ? MAX_RESULTS : 1);
				for (Address a : found) {
					// Addresses without a first line take the search key as their name: key
					// "Plaza" with no line gives "Plaza|3.0|4.0".
					String name = a.getAddressLine(0) != null ? a.getAddressLine(0) : key;
					c.addRow(new String[] { name, String.valueOf(a.getLatitude()),
							String.valueOf(a.getLongitude()) });
				}
			} catch (IOException e) {
				// A geocoder failure, such as no network, is logged and then handled like an empty
				// result.
				e.printStackTrace();
			}
		}
		if (c.getCount() == 0) c.addRow(new String[] { "", "0", "0" });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
