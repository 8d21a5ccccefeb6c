package com.veltalio;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a house ad notification: reports the tap, opens the ad's store page and finishes.
 */
public class TraceNotif extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pkg = getIntent().getStringExtra("pkg");
		Utils.sendAction(this, 2, pkg);
		Utils.openStore(this, pkg);
		finish();
	}
}
