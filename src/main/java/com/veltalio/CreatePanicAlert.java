/*
 * Sets up the panic alert: the user adds contacts through an external picker, may type a message,
 * and confirms. Each picked contact gets a photo looked up by phone number and is added to myList,
 * which the list view shows. Confirming with an empty list only opens an informational dialog.
 * Otherwise the names, numbers and message are saved as one alarm record, the "panic" setting is
 * written as "1", and the screen closes. An ad view from AdLoader is placed according to the
 * position it reports.
 */
package com.veltalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normeren.android.contactpicker.ContactsPickerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CreatePanicAlert extends Activity

{

	/**
	 * Request code for the contact picker; onActivityResult matches it to tell picker results from
	 * others.
	 */
	private static final int GET_PHONE_NUMBER = 3007;

	/**
	 * Grows by one entry for each successful pick and is never cleared, so picking the same
	 * contact twice adds it twice.
	 */
	private List<Contact> myList = new ArrayList<Contact>();
	private ContactListAdapter ad;
	private ListView listViewContact;
	private TextView textPanic;
    private Context ctx;

	private View adView;
	private RelativeLayout layAd;
	private AdLoader aLoader;
    private int _pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.panic_setup);

        ctx = this;

		textPanic = (TextView) findViewById(R.id.textPanic);
		Button buttonAdd = (Button) findViewById(R.id.addContact);

		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker is expected to return "phone_number" and "contact_name" extras, which
				// onActivityResult reads.
				Intent contactPickerIntent = new Intent(ctx,
						ContactsPickerActivity.class);
				startActivityForResult(contactPickerIntent, GET_PHONE_NUMBER);

			}

		});

        Button buttonOK = (Button) findViewById(R.id.bconfirm);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String texto = "";
                if (myList.size() < 1) {
                   openDialog(getString(R.string.confirm_list));
                } else {
                    String contactNames = "";
                    String numberList ="";
                    // Two contacts Ana/555 and Ben/777 give names "Ana,Ben," and numbers
                    // "555;777;", each entry followed by its separator.
                    for (int i = 0; i < myList.size(); i++) {
                        Contact c = myList.get(i);
                        contactNames += c.getName() + ",";
                        numberList += c.getNumber() + ";";
                    }
                    // An empty message box falls back to the default panic text.
                    if (textPanic.getText().toString().equals(""))
                        texto = getString(R.string.default_panic);
                    else
                        texto = textPanic.getText().toString();

                   write_db(contactNames,numberList,texto);

                }
            }


        });

        aLoader = new AdLoader(this);

        layAd = (RelativeLayout) findViewById(R.id.layAdmob);
        this.loadAd();

	}

    /**
     * A position below 3 adds the ad view to the layout. Position 3 adds no view and only sets the
     * layout's height to 48dp; any other value changes nothing. Any exception is reported with a
     * ".MainLoadAd" tag.
     */
    protected void loadAd() {
        try {

            layAd = (RelativeLayout) findViewById(R.id.layAdmob);
            adView = aLoader.getAdView(false);
            _pos = aLoader.getPos();

            if (_pos < 3) {
                layAd.addView(adView);
            } else if (_pos == 3) {
                // 48dp becomes pixels through display density: at density 2.0 this is 96 pixels.
                int actionBarHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 48,
                        this.getResources().getDisplayMetrics());

                layAd.getLayoutParams().height = actionBarHeight;

            }
        } catch (Exception e) {
            ErrorReporter er = ErrorReporter.getInstance();
            er.sendToServer(e, Utils.APP_CODE + ".MainLoadAd");
        }
    }

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		switch (reqCode) {
		case GET_PHONE_NUMBER:

			// Any result other than RESULT_CANCELED is taken as a successful pick, and its extras
			// are read.
			if (resultCode != RESULT_CANCELED) {

				String phoneNumber = (String) data.getExtras().get(
						"phone_number");
				String contactName = (String) data.getExtras().get(
						"contact_name");
				Bitmap my_btmp = getContactPhoto(phoneNumber);

				// getContactPhoto already falls back to the default image, but decodeStream can
				// return null for a photo stream it cannot decode.
				if (my_btmp == null) {
					my_btmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.usuario);
				}

				Contact c = new Contact();
				// Commas are removed because the confirm button joins names with commas.
				c.setName(contactName.replace(",", ""));
				c.setNumber(phoneNumber);
				c.setProfile_picture(my_btmp);

				myList.add(c);
				// A new adapter over the same list is built and set on each pick, which refreshes
				// the list view.
				ad = new ContactListAdapter(ctx,
						R.layout.contact_selected_row_item, myList);

				listViewContact = (ListView) findViewById(R.id.contact_list);
				listViewContact.setAdapter(ad);
			}

		}

	}

	/**
	 * Looks the number up through PhoneLookup, takes the first matching contact's _ID, and opens
	 * that contact's photo stream. If no contact matches or no photo stream is returned, it uses
	 * the bundled usuario image.
	 */
	private Bitmap getContactPhoto(String phoneNumber) {
		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = this.getContentResolver();
		Cursor contact = cr.query(phoneUri,
				new String[] { ContactsContract.Contacts._ID }, null, null,
				null);

		Bitmap bitmap;

		if (contact.moveToFirst()) {
			long userId = contact
					.getLong(contact
							.getColumnIndex(ContactsContract.Contacts._ID));
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);
				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
					// A failure while closing the stream is ignored; the bitmap has already been
					// decoded.
					try {
						input.close();
					} catch (IOException e) {
					}
				} else
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.usuario);
			} else
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.usuario);
		} else
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.usuario);
		contact.close();

		return bitmap;

	}

	/**
	 * Bottom-docked, undimmed notice dialog whose single button is relabelled Close and only
	 * dismisses it.
	 */
	private void openDialog(String msg) {

		final Dialog dialog = new Dialog(CreatePanicAlert.this,
				R.style.Comingup_dialogs);
		dialog.setTitle(getString(R.string.confirm_title));
		dialog.setContentView(R.layout.dialoglayout);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		TextView txttext;
		txttext = (TextView) dialog.getWindow().findViewById(R.id.text);
		txttext.setText(msg);

		Button b = (Button) dialog.getWindow().findViewById(R.id.byes);
		b.setText(getString(R.string.close));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                dialog.dismiss();

			}
		});

		dialog.show();

	}

    void write_db(String names, String numbers, String text) {

        // Each save opens its own helper, which is closed once both writes are done.
        MySQLiteHelper db = new MySQLiteHelper(this);

        // Guarda alerta
        db.updatePanicAlarma(new Alarm("PANIC ALERT", names, numbers,
                "", "", text, 0, "0", "PANIC"));

        // Actiba atributo panic
        SettingValue sv = new SettingValue();
        sv.setName("panic");
        sv.setValue("1");

        db.updateSetting(sv);

        // Cierra la base
        db.close();

        // Closing the screen once the data is saved returns the user to the previous activity.
        finish();
    }


}
