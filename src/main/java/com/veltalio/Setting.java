package com.veltalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Settings screen: vibrate, lock with password and extra info in the SMS, each stored as "1" or
 * "0". Locking stores the typed password; unlocking needs that password again.
 */
public class Setting extends Activity {

	private EditText tPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		tPassword = (EditText) findViewById(R.id.tPassword);
		bind(R.id.cbVibrate, "vibrate");
		bind(R.id.cbExtrainfo, "extrainfo");

		final CheckBox cbLocked = (CheckBox) findViewById(R.id.cbLocked);
		cbLocked.setChecked(get("locked").equals("1"));
		cbLocked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = tPassword.getText().toString();
				if (cbLocked.isChecked()) {
					save("password", typed);
					save("locked", "1");
				} else if (typed.equals(get("password"))) {
					save("locked", "0");
				} else {
					cbLocked.setChecked(true);
					Toast.makeText(Setting.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the setting on the check box and saves each change of it.
	 */
	private void bind(int id, final String name) {
		final CheckBox cb = (CheckBox) findViewById(id);
		cb.setChecked(get(name).equals("1"));
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(name, cb.isChecked() ? "1" : "0");
			}
		});
	}

	private String get(String name) {
		MySQLiteHelper db = new MySQLiteHelper(this);
		String value = db.get_setting_value(name);
		db.close();
		return value;
	}

	private void save(String name, String value) {
		SettingValue sv = new SettingValue();
		sv.setName(name);
		sv.setValue(value);
		new MySQLiteHelper(this).updateSetting(sv);
	}
}
