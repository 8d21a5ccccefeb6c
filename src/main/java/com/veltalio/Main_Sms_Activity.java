/*
 * Shows the stored alarms in a list and hosts a sliding left menu fragment, an ad banner and a
 * prompt asking the user to rate the app. onCreate loads every alarm once. It then sets up the
 * action bar and sliding menu and calls executePendingAction to attach the menu fragment and the
 * ad. On first run it sends a one-time action, then advances the rating countdown. Each onResume
 * re-reads the alarms and calls the adapter's startservice or stopservice depending on whether any
 * alarm is active. It also replaces the menu fragment with a new one. The static ctx field holds
 * the most recently created instance and is used by getAppContext and by dialog callbacks.
 */
package com.veltalio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

public class Main_Sms_Activity extends SlidingFragmentActivity 
implements LeftMenuFragment.Callbacks  
{

	/**
	 * Static, so it keeps pointing at the last activity created, even after that activity is
	 * destroyed. Both getAppContext and the Wi-Fi settings button read it.
	 */
	private static Context ctx;
	private AlarmListAdapter alarmListAdapter;
	private ListView listViewAlarm;
	private View adView;
	private AdLoader aLoader;
    /**
     * Position code from AdLoader, which decides in loadAd whether the banner is added or the ad
     * layout is only resized.
     */
    private int _pos;
    private FragmentManager fragmentManager;
    
	
	protected LeftMenuFragment mFrag;
	
	
    private RelativeLayout layAd;
    /**
     * Kept so executePendingAction, which runs later, can tell a first creation (null) from a
     * recreation.
     */
    private Bundle mSavedInstanceState;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_main__sms_);
		
        
		// Assigns the static field through the instance, so every later static access sees this
		// activity.
		this.ctx=this;
		mSavedInstanceState = savedInstanceState;
		// The database is closed before the adapter is built, so the adapter works only on the
		// list read here.
		MySQLiteHelper db=new MySQLiteHelper(this);
		List<Alarm> list = db.getAllAlarms();
		db.close();
		alarmListAdapter = new AlarmListAdapter(this.ctx,R.layout.alarm_row_item, list);

		listViewAlarm = (ListView) findViewById(R.id.alarm_list);
		// The empty view is shown instead of the list whenever the adapter holds zero alarms.
		listViewAlarm.setEmptyView( findViewById( R.id.empty ) );
		listViewAlarm.setAdapter(alarmListAdapter);

		SlidingMenu sm = getSlidingMenu();
        setBehindContentView(R.layout.menu_frame);
        
        getSupportActionBar().setTitle("");
        
        getSupportActionBar().setIcon(R.drawable.btn_actionbar_menu_normal);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
		
		
	    sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        
        
        // Must run after setContentView and after mSavedInstanceState is stored, because it looks
        // up the menu frame and the ad layout and branches on the saved state.
        executePendingAction();
        
        // One-time first-run step: the flag is set right after sendAction, so later launches skip
        // it.
        if ( !MyPreferences.getDownloaded(this)){
        	Utils.sendAction(this, 1, null);
        	MyPreferences.setDownloaded(this, true);
        }
        
        //verificar si es mostrado la ventana de puntuar
        db_rate(-1);
        
        
		
	}
	
	/** VALORACION */
	
	private void db_rate(int valor){
		// Setting 6 is a countdown of launches before the rate prompt. Each onCreate adds -1, and
		// the prompt shows once the value is at or below 0. Accepting adds 50, so after a 0 the
		// prompt returns 50 launches later; dismissing adds 5. A value below 0, left by prompts
		// closed with back, counts as 0. The value must parse as an integer.
		MySQLiteHelper db=new MySQLiteHelper(this);
		SettingValue sv_rate = db.getSetting(MySQLiteHelper.DB_KEYID_RATE_APP);
		
		// Worked trace with a call value of -1: stored 3 becomes 2 and no prompt appears, while
		// stored 1 becomes 0 and the prompt appears.
		sv_rate.setValue(String.valueOf(Math.max(Integer.parseInt(sv_rate.getValue()), 0)+valor));
		db.updateSetting(sv_rate);
		
		
		db.close();
		
		Log.i("RATES",sv_rate.getValue());
		// Reads back the value just written, so the check always sees the updated countdown.
		if ( Integer.parseInt(sv_rate.getValue())<=0){
			showRateAlert();
		}
		
	}
	
    private void showRateAlert(){
    	final Dialog dialog = new Dialog(this, 
    			 					R.style.Comingup_rateus);
		dialog.setTitle(getString(R.string.rates_title));
    	dialog.setContentView(R.layout.dialoglrateus);
    	dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	
    	//center the dialog on screen without dimming the background
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams wlp = window.getAttributes();

    	wlp.gravity = Gravity.CENTER;
    	wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	window.setAttributes(wlp);
    	    	    	    	
    	TextView titulo = (TextView)dialog.getWindow().findViewById(R.id.title);
    	titulo.setText(getString(R.string.rates_descript));
    	    	    	
    	Button by = (Button)dialog.getWindow().findViewById(R.id.byes);
    	by.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepting from any stored value at or below 0 leaves max(v,0)+50 = 50, so this
				// call never reopens the prompt.
				Utils.rate_app(ctx);
				
				//more 50 alarms
				db_rate(50);
				
				dialog.dismiss();
				
			}
		});
    	
    	Button bn = (Button)dialog.getWindow().findViewById(R.id.bcancel);
    	// Dismissing likewise leaves max(v,0)+5 = 5, so the prompt returns five launches later.
    	bn.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				//more 5 alarms
				db_rate(5);
				
		 		dialog.cancel();
				
			}
		});
    	
    	dialog.show();
    }
	
	/** FIN VALORACION **/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		// The home icon opens or closes the sliding menu, and the create item starts a new alert.
		switch(item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		case R.id.action_create:
			createAlert();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	// create alert
	
	private void createAlert(){				
		// Creating an alert needs a network connection. When offline, the user gets a dialog that
		// leads to the Wi-Fi settings.
		if(!isOnline())
		{
			showSettingsAlert(getString(R.string.network));
		}
		
		else
		{									
			Intent mapSearch = new Intent(this,CreateAlertActivity.class);
			mapSearch.setAction(Intent.ACTION_VIEW);
			startActivity(mapSearch);
		}
	}
	
	public static Context getAppContext() {
        return ctx;
    }
    
    /**
     * Relies on aLoader, which executePendingAction creates just before the call. Any exception
     * here is caught and reported to the error server rather than crashing onCreate.
     */
    protected void loadAd(){
    	try{
	        // get your layout
	        layAd = (RelativeLayout) findViewById(R.id.layAdmob); 
	
	        // instantiate and add AdMob banner view
	        adView = aLoader.getAdView(false);
	        _pos=aLoader.getPos();
	       
	        
	        // A position below 3 adds the banner view. Position 3 only sets the ad layout height
	        // to 48dp converted to pixels, for example 96px at density 2.0. Any other value leaves
	        // the layout untouched.
	        if (_pos<3){
	        	layAd.addView(adView);
	        }else{
	        	if (_pos==3){
	        		
	        		int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
	        		layAd.getLayoutParams().height = layoutHeight;
	        	
	        	}
	        }
        
    	}catch(Exception e){
    		// Error info
     		ErrorReporter er=ErrorReporter.getInstance();
            er.sendToServer(e,Utils.APP_CODE+".MainLoadAd");
    	}
        
    	    	
    }
	
	/**
	 * Re-queries all alarms and swaps them into the adapter. It then uses the active count and the
	 * "locked" setting to choose the service call and the lock icon's visibility. One helper
	 * serves all three reads and is closed at the end.
	 */
	public void refreshAlarms(){

		MySQLiteHelper db=new MySQLiteHelper(this);
		ImageView locked = (ImageView) findViewById(R.id.locked);
		
		List<Alarm> newItems = db.getAllAlarms();
		// Clearing before addAll keeps deleted alarms from lingering. notifyDataSetChanged then
		// redraws the list.
		alarmListAdapter.clear();
		alarmListAdapter.addAll(newItems);
		alarmListAdapter.notifyDataSetChanged();
		
		if (db.get_cant_actives_alarms()>0) alarmListAdapter.startservice();
		else alarmListAdapter.stopservice();
		
		if ( db.get_setting_value("locked").equals("1")){
			locked.setVisibility(View.VISIBLE);
		
		}else{
			
			locked.setVisibility(View.GONE);
		}
		
		db.close();
	}
	
	
	/**
	 * Uses fragmentManager, which is set only in executePendingAction, so it must not be called
	 * before onCreate has run. After the replace it slides the menu closed to show the new
	 * content.
	 */
	public void switchContent(Fragment fragment, boolean addToBackStack) {
	    FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment);
	    if(addToBackStack) ft.addToBackStack(null);
	    ft.commit();
	    getSlidingMenu().showContent();
	}
	
	public void executePendingAction(){
		
		fragmentManager = getSupportFragmentManager();

	    fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
	        @Override
	        public void onBackStackChanged() {
	        }
	    });

	    // A fresh start builds a new menu fragment. After recreation, the fragment the system
	    // restored into the menu frame is reused.
	    if(mSavedInstanceState == null) 
	    {
	        // create the menu fragment
	        mFrag =  new LeftMenuFragment();
	        fragmentManager.beginTransaction().replace(R.id.menu_frame, mFrag).commit();
	    }
	    else 
	    {
	        // reuse the menu fragment already attached
	    	mFrag = (LeftMenuFragment) fragmentManager.findFragmentById(R.id.menu_frame);
	    }
	    
	    
	    aLoader = new AdLoader(this);
        layAd = (RelativeLayout) findViewById(R.id.layAdmob);
        loadAd();

	   	    

	}
	
	/**
	 * A connection that is still connecting counts as online. A null active network counts as
	 * offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	 }
    
    @Override
    public void onResume(){

    	// Alarms and the menu are refreshed before the superclass resume runs.
    	this.refreshAlarms();
    	this.refresh_menu();

    	
   		super.onResume();
    }
    
    

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		
		super.onDestroy();
	}
    
	
	/**
	 * The given text, here the network label, prefixes both the title and the message.
	 */
	public void showSettingsAlert(String provider){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 
         // Setting Dialog Title
         alertDialog.setTitle(provider + " " + getString(R.string.setting_wifi));
 
         // Setting Dialog Message
         alertDialog.setMessage(provider + " " + getString(R.string.wifi_text));
 
         // On pressing Settings button
         alertDialog.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog,int which) {
             	Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                 // Starts the settings screen through the static context, which is the last
                 // created instance.
                 ctx.startActivity(intent);
             }
         });
 
         // on pressing cancel button
         alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             dialog.cancel();
             }
         });
 
         // Showing Alert Message
         alertDialog.show();
		
	}
	
	
	 /**
	  * Replaces the menu with a new fragment on every resume, so mFrag always refers to the newest
	  * one.
	  */
	 private void refresh_menu(){
		 mFrag= new LeftMenuFragment();
		 getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
	
	 }

	@Override
	public void onButtonClicked() {
	
		// Same rebuild as refresh_menu, triggered through the fragment's callback.
		mFrag= new LeftMenuFragment();
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.menu_frame, mFrag)
			.commit();
		
		
	}
	
	
}
