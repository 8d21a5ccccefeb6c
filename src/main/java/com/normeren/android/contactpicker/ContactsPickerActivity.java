/*
 * Runs a two-step pick on one list: onCreate binds each contact flagged as having a phone number,
 * sorted by display name. The first click stores that contact's name and rebinds the list to its
 * phone rows, and the second click returns the chosen number and finishes. Whether contactName is
 * null is the only state that tells the two steps apart, so the clicks must come in that order.
 * Both steps go through the OnContactSelectedListener methods, which the activity calls on itself.
 */
package com.normeren.android.contactpicker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists the contacts that have a phone number; picking one lists its numbers, and picking a number
 * returns RESULT_OK with the extras "contact_name" and "phone_number". Back returns
 * RESULT_CANCELED.
 */
public class ContactsPickerActivity extends ListActivity implements OnContactSelectedListener {

	/** Set once a contact is picked; the list then shows that contact's numbers. */
	private String contactName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// The _ID column is required by the cursor adapter and becomes the row id that
		// onListItemClick receives.
		Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				Contacts.HAS_PHONE_NUMBER + " = 1", null, Contacts.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.list_item_contacts, contacts,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.display_name }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is the bound cursor moved to that row, so its columns are those of whichever
		// query is currently shown.
		Cursor row = (Cursor) l.getItemAtPosition(position);
		if (contactName == null) {
			contactName = row.getString(row.getColumnIndex(Contacts.DISPLAY_NAME));
			// Here id is the contact's _ID, which filters the phone rows.
			onContactNameSelected(id);
		} else {
			onContactNumberSelected(contactName, row.getString(row.getColumnIndex(Phone.NUMBER)),
					row.getLong(row.getColumnIndex(Phone.CONTACT_ID)));
		}
	}

	@Override
	public void onContactNameSelected(long contactId) {
		Cursor numbers = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL },
				Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_phone_number,
				numbers, new String[] { Phone.TYPE, Phone.NUMBER },
				new int[] { R.id.label, R.id.phone_number }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int column) {
				// Other views, such as the number, fall back to default text binding; the label
				// view shows the localized name of TYPE, or the LABEL text for a custom type.
				if (view.getId() != R.id.label) return false;
				((TextView) view).setText(Phone.getTypeLabel(getResources(), c.getInt(column),
						c.getString(c.getColumnIndex(Phone.LABEL))));
				return true;
			}
		});
		setListAdapter(adapter);
	}

	@Override
	public void onContactNumberSelected(String contactName, String contactNumber, Long contactId) {
		Intent data = new Intent();
		data.putExtra("contact_name", contactName);
		data.putExtra("phone_number", contactNumber);
		setResult(RESULT_OK, data);
		finish();
	}
}
