/*
 * The last screen for creating an alarm. It takes the location and contact extras, lets the user
 * pick an "IN" or "OUT" trigger and a radius, and saves an inactive Alarm before closing. The two
 * toggles work as a radio pair, and the checked one is disabled so it cannot be unchecked. The
 * radius is set in 100 m steps from 100 to 1000. Values are kept in static fields, so they outlive
 * the activity instance.
 */
package com.veltalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class AlertFinalDetails extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	private TextView titulo;
	private TextView mensaje;
	private static String tnames;
	private static String tnumbers;
	private static String tlocation;
	private static String location;
	private static String status;
	private ToggleButton bOut;
	private ToggleButton bIn;
	private SeekBar mSelector;
	private TextView METERtextProgress;
	private static int metersSelected;
	private Button bCreate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Hide Header
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.final_details_selection);
		
		//Inicilizar Controles
		titulo = (TextView) findViewById(R.id.tTitle);
		mensaje = (TextView) findViewById(R.id.tMessage);
		METERtextProgress = (TextView)findViewById(R.id.METERtextViewProgressID);
		
		bOut = (ToggleButton) findViewById(R.id.bOut);
		bIn =  (ToggleButton) findViewById(R.id.bIn);
		bIn.setEnabled(false);
		
		bCreate = (Button)findViewById(R.id.bCreate);
		
		mSelector = (SeekBar)findViewById(R.id.radiusBar);
		// Progress runs from 0 to 9, which maps through (progress+1)*100 to 100–1000 m.
		mSelector.setMax(9);
		
		// Matches progress 0. The meter label is only written when the bar moves.
		metersSelected = 100;
		status = "IN";
		bIn.setChecked(true);
		bOut.setChecked(false);
		
		//Recibir Valores de Bundle
		Bundle extras = getIntent().getExtras();
        // With no extras, the static fields keep the values from an earlier instance.
        if (extras != null) {
        	tlocation = extras.getString("tlocation");
        	location = extras.getString("location");
        	tnumbers = extras.getString("numbers");
        	tnames = extras.getString("names");
		}
        

        init_control();
	}
	
	
	
	private void init_control()
	{
		mSelector.setOnSeekBarChangeListener(this);
		
		// A SeekBar holds one listener, so this one replaces the activity set just above. The
		// activity's own onProgressChanged is then not called for this bar.
		mSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				METERtextProgress = (TextView)findViewById(R.id.METERtextViewProgressID);
				metersSelected = (progress+1) * 100;  
				METERtextProgress.setText(metersSelected+ "m");
			}
		});
		
		bIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only acts when this click checks the button, so clicking an already checked,
				// still enabled button to uncheck it does nothing.
				if(bIn.isChecked())
				{
					bIn.setEnabled(false);
					bOut.setEnabled(true);
					bOut.setChecked(false);
					status = "IN";	
				}
			}
		});
		
		bOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bOut.isChecked())
				{
					bOut.setEnabled(false);
					bIn.setEnabled(true);
					bIn.setChecked(false);
					status = "OUT";
				}
			}
		});
		
		bCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				write_db();
			}
		});
	}
	
	private void write_db()
	{
		MySQLiteHelper db = new MySQLiteHelper(this);
		String tit;
		// An empty title or message is replaced with the default string resource.
		if(titulo.getText().toString().equals(""))
			tit = getString(R.string.default_title);
		else
			tit = titulo.getText().toString();
		
		String msg;
		if(mensaje.getText().toString().equals(""))
			msg = getString(R.string.default_message);
		else
			msg = mensaje.getText().toString();
	    
		db.addAlarm(new Alarm(
										tit,
										tnames,
										tnumbers,
										tlocation,
										location,
										msg,
										metersSelected,
										"0",
										status));
		db.close();
		// Returns to the previous screen once the row is saved.
		finish();
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			if (seekBar == mSelector) {
				metersSelected = (progress+1) * 100;
			} 
		METERtextProgress.setText(metersSelected+ "m");
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureid, MenuItem item) {
		//Take action when item is selected
		return super.onMenuItemSelected(featureid, item);
	}
}
