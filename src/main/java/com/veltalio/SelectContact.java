package com.veltalio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Chooses who a location alert tells: contacts added as on the panic alert screen, or only "me".
 * Confirming opens AlertFinalDetails with the place and the joined names and numbers.
 */
public class SelectContact extends CreatePanicAlert {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panic message is not asked for here.
		findViewById(R.id.textPanic).setVisibility(View.GONE);
		Button buttonMe = (Button) findViewById(R.id.bMe);
		buttonMe.setVisibility(View.VISIBLE);
		buttonMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write_db(getString(R.string.action_me) + ",", "", null);
			}
		});
	}

	/**
	 * Hands the contacts on to AlertFinalDetails instead of storing a panic alert.
	 */
	@Override
	void write_db(String names, String numbers, String text) {
		Intent details = new Intent(this, AlertFinalDetails.class);
		details.setAction(Intent.ACTION_VIEW);
		details.putExtra("tlocation", getIntent().getStringExtra("tlocation"));
		details.putExtra("location", getIntent().getStringExtra("location"));
		details.putExtra("names", names);
		details.putExtra("numbers", numbers);
		startActivity(details);
		finish();
	}
}
