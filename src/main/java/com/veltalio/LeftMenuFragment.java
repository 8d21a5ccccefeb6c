/*
 * Shows the slide-out menu. Its labels come from menu_option, or from menu_option2 when the stored
 * "panic" setting is "1". Tapping the first row toggles the panic alert: it opens CreatePanicAlert
 * if no panic alarm exists, otherwise it deletes the PANIC alarm, stores "0" and refreshes the
 * host's alarms. Either way the host is then told through Callbacks. The other rows open Setting
 * and TutorialPager. The host must be a Main_Sms_Activity that implements Callbacks.
 */
package com.veltalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LeftMenuFragment extends Fragment {
	
	ListView lst;
	TextView txtUser;
	private Callbacks mCallbacks;
	private Main_Sms_Activity mainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// A host that is not a Main_Sms_Activity causes a ClassCastException here.
		mainActivity =(Main_Sms_Activity) getActivity();
		View v= inflater.inflate(R.layout.left_menu, null);
		String [] menu = getResources().getStringArray(R.array.menu_option);
		
		if(new MySQLiteHelper(mainActivity).get_setting_value("panic").equals("1")){
			 //0 => alerta panico inactiva
			//1 => alerta panico activa
			menu = getResources().getStringArray(R.array.menu_option2);
		}
		
		ArrayAdapter<String> menuAdapter =
	             new ArrayAdapter<String>(getActivity(),R.layout.leftmenu_row_item,R.id.row_title,menu);
		lst=(ListView)v.findViewById(R.id.lstMenu);
		txtUser=(TextView) v.findViewById(R.id.txtMenuUserName);
		txtUser.setText(getString(R.string.menu));
		
		lst.setAdapter(menuAdapter);
		lst.setOnItemClickListener(listItemClick);
        return v;
        
	}
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener(){
		
		public void onItemClick(AdapterView<?> lv, View v, int position, long id) 
	    {
			// Positions follow the order of the string array, so both menu arrays must keep the
			// panic, settings and tutorial rows in that order.
			switch (position) {
			
			case 0:
				
				MySQLiteHelper db =new MySQLiteHelper(mainActivity);
				if(db.check_exist_Panic()<1){
					Intent create = new Intent(mainActivity, CreatePanicAlert.class);
					create.setAction(Intent.ACTION_VIEW);					
					startActivity(create);
				}else{
					// Removes alarms by type and resets the setting. The labels are chosen only in
					// onCreateView, so the visible text stays unchanged until the view is rebuilt.
					Alarm toRemoveAlarm=new Alarm();
					toRemoveAlarm.setType("PANIC");
					db.deletePanicAlarma(toRemoveAlarm);					
					SettingValue sv = new SettingValue();
					sv.setName("panic");
			   		sv.setValue("0");
			   		db.updateSetting(sv);
			   		
					mainActivity.refreshAlarms(); 
				}
				db.close();
				// Runs in both branches, including right after CreatePanicAlert is launched and
				// before it returns.
				mCallbacks.onButtonClicked();
				break;
				
			case 1:
				Intent setting = new Intent(mainActivity,Setting.class);
				setting.setAction(Intent.ACTION_VIEW);
				startActivity(setting);
				break;
				
			case 2:
				Intent tutorial = new Intent(mainActivity,TutorialPager.class);
				tutorial.setAction(Intent.ACTION_VIEW);
				startActivity(tutorial);
				break;

			default:
				break;
			}
	    }
		
	};
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
	
	/**
	 * The provider name prefixes both the title and the message. The positive button opens the
	 * system Wi-Fi settings.
	 */
	public void showSettingsAlert(String provider) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
		alertDialog.setTitle(provider + " " + getString(R.string.setting_wifi));
 
		alertDialog.setMessage(provider + " " + getString(R.string.wifi_text));
 
		alertDialog.setPositiveButton(getString(R.string.setting),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						mainActivity.startActivity(intent);
					}
				});

		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}
	
	/**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * panic alert menu option has been handled.
     */
    public interface Callbacks {
		
		/**
         * Callback for when the panic alert menu option has been handled.
         */
		    public void onButtonClicked();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement Callbacks, otherwise attaching throws a ClassCastException.
		mCallbacks =(Callbacks)activity;
	}

}
