package com.veltalio;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers MyBroadcast for screen-ons when the app's process starts: SCREEN_ON reaches only
 * receivers registered at run time.
 */
public class AlarmApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(new MyBroadcast(), new IntentFilter(Intent.ACTION_SCREEN_ON));
	}
}
