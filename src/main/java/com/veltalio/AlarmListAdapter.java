/*
 * Builds one list row per Alarm and links its controls to the database and to LocationService.
 * Each row is styled by type, with "IN" in green, "OUT" in red and anything else treated as panic.
 * Long texts are shortened, and the toggle shows whether the status is "1". Flipping the toggle
 * saves the new status and then starts or stops LocationService, based on how many alarms the
 * database counts as active. The context, the service intent and the lock flag are static, so
 * every instance uses the values set by the most recently built adapter. The "locked" setting,
 * read again on each getView, disables the toggle and blocks deletion.
 */
package com.veltalio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends ArrayAdapter<Alarm>{
	private int resource;
	private LayoutInflater inflater;
	private final ArrayList<Alarm> activeAlarms;
	/**
	 * Static, so it is replaced each time an adapter is constructed.
	 */
	private static Context context;
	private final static int SHOW_DETAILS = 1;
	/**
	 * Set from the "locked" setting on every getView. The delete listener reads it at click time,
	 * so it reflects the row built last.
	 */
	private static boolean uiLocked;
	private static Intent intent;
	
	public AlarmListAdapter(Context context, int resource, List<Alarm> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		AlarmListAdapter.context = context;
		activeAlarms = new ArrayList<Alarm>();
		intent = new Intent(AlarmListAdapter.context, LocationService.class);
		
		//Start with UI enabled
		uiLocked = false;
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is not reused.
		RelativeLayout view = (RelativeLayout)inflater.inflate(resource, null);
		
		RelativeLayout principallayout = (RelativeLayout) view.findViewById(R.id.contenedorPrincipal);
		TextView txttitle = (TextView) view.findViewById(R.id.AlarmTitle);
		TextView txtname = (TextView) view.findViewById(R.id.AlarmName);
		TextView txtmessage = (TextView) view.findViewById(R.id.AlarmMessage);
		TextView txtlocation = (TextView) view.findViewById(R.id.AlarmLocation);
		final ToggleButton tglAlarm = (ToggleButton) view.findViewById(R.id.toggleAlarm);
		Button bdelete  = (Button) view.findViewById(R.id.bdel);
		
		final  Alarm alarma = getItem(position);
		
		if(alarma.getType().equals("IN"))
		{
			txttitle.setTextColor(getContext().getResources().getColor(R.color.green));
			principallayout.setBackgroundResource(R.drawable.inarrow);
		}
		else
			if(alarma.getType().equals("OUT"))
			{
				txttitle.setTextColor(getContext().getResources().getColor(R.color.red));
				principallayout.setBackgroundResource(R.drawable.outarrow);
			}
			else //IS PANIC
			{
				principallayout.setBackgroundResource(R.drawable.panicarrow);
				txttitle.setTextColor(getContext().getResources().getColor(R.color.black));
				bdelete.setVisibility(View.INVISIBLE);
			}
		
		//Check if UI is locked
		MySQLiteHelper db = new MySQLiteHelper(context);
		if(db.get_setting_value("locked").equals("1"))
		{
			uiLocked = true;
			tglAlarm.setEnabled(false);
		}
		else
		{
			uiLocked = false;
			tglAlarm.setEnabled(true);
		}
			
		//Check if alarma number is ME
		if(alarma.getNames().equals(context.getString(R.string.action_me)+","))//Is ME
			tglAlarm.setBackgroundResource(R.drawable.selector_alarm);
		
		// Checked after the "me" case, so a panic alarm always gets the panic selector.
		if(alarma.getType().equals("PANIC"))//IS PANIC
			tglAlarm.setBackgroundResource(R.drawable.selector_panic);
		
		String contactos = alarma.getNames();
		String mensaje = alarma.getMessage();
		String ubicacion = alarma.getTlocation();
		String titulo = alarma.getTitle();
		
		// Titles and names over 20 characters are cut to 20 plus "...". A 25-character title, for
		// example, shows 20 characters then "...". Message and location use "..".
		if(alarma.getTitle().length()>20)
			titulo = alarma.getTitle().substring(0, 20)+"...";
		
		if(alarma.getNames().length()>20)
			contactos = alarma.getNames().substring(0, 20)+"...";
		
		if(alarma.getMessage().length()>20)
			mensaje = alarma.getMessage().substring(0, 20)+"..";
		
		if(alarma.getTlocation().length()>20)
			ubicacion = alarma.getTlocation().substring(0, 20)+"..";
			
		txttitle.setText(titulo);
		txtname.setText(context.getString(R.string.to_)+contactos);
		txtmessage.setText(context.getString(R.string.message_)+mensaje);
		
		// Panic rows leave the location text as the layout sets it.
		if(!alarma.getType().equals("PANIC"))
			txtlocation.setText(context.getString(R.string.location_)+ubicacion);
		
		if(alarma.getStatus().equals("1"))
			tglAlarm.setChecked(true);
		else
			tglAlarm.setChecked(false);
			
		//Listener for alarm description OnClick to show Details
		txtmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDialog(getItem(position),SHOW_DETAILS);
				
			}
		});
		
		//Listener for the delete button
		bdelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!uiLocked)
					openDialogDelete(getItem(position));
			}
		});
		
		//Listener for the status button
		tglAlarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySQLiteHelper db = new MySQLiteHelper(context);
				final Alarm alarma = getItem(position);
				// Panic alarms keep their status. The service check below still runs for them.
				if(!alarma.getType().equals("PANIC"))
				{
					if(tglAlarm.isChecked())
					{
						
						alarma.setStatus("1");
						activeAlarms.add(alarma);
						db.updateAlarma(alarma);

					}
					else
					{
						activeAlarms.remove(getItem(position));
						alarma.setStatus("0");
						activeAlarms.remove(alarma);
						db.updateAlarma(alarma);
					}
				}
				db.close();
			// The count is read after the update, so it includes the change just made.
			if (check_activos() > 0)
				startservice();
			else
				stopservice();	
			}
		});
		db.close();
		return view;
	}
	
	private int check_activos()
	{	
		MySQLiteHelper db = new MySQLiteHelper(context);
		int cant = db.get_cant_actives_alarms();
		db.close();
		return(cant);
	}

	public void startservice()
	{
		 // Checked first so the service is not started twice.
		 if (!LocationService.isRunning())
			 context.startService(AlarmListAdapter.intent);
	}
	
	public void stopservice()
	{
		if(LocationService.isRunning())
			context.stopService(AlarmListAdapter.intent);
	}
	
	private void openDialog(final Alarm alarma,int bigButton)
	{
		final Dialog dialog = new Dialog(context,R.style.Comingup_details);
		dialog.setTitle(context.getString(R.string.alert_details));
		dialog.setContentView(R.layout.dialoglayoutdetails);
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// put it at the bottom without dimming the background
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// Clears the dim flag, so the list stays visible behind the bottom dialog.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		
		//Get Texts
		TextView titulo = (TextView) dialog.getWindow().findViewById(R.id.titulo);
		TextView contactos = (TextView) dialog.getWindow().findViewById(R.id.contactos);
		TextView mensaje = (TextView) dialog.getWindow().findViewById(R.id.mensaje);
		TextView locacion = (TextView) dialog.getWindow().findViewById(R.id.locacion);
		TextView detalles = (TextView) dialog.getWindow().findViewById(R.id.detalles);
		
		//Fill Info
		titulo.setText(context.getString(R.string.title_)+alarma.getTitle());
		String sContacts;
		// A name list with no comma is shown as "name:numbers" with the last character dropped.
		if(!alarma.getNames().contains(","))
		{
			sContacts = context.getString(R.string.to_)+alarma.getNames()+":"+alarma.getSms();
			sContacts = sContacts.substring(0,sContacts.length()-1);
		}
		else
		{
			//Split the contact names
			String aNames[] = alarma.getNames().split(",");
			
			//Split the contact phone numbers
			String aNumer[] = alarma.getSms().split(";");
						
			sContacts = context.getString(R.string.to_)+"\n";
			for(int i=0;i<aNames.length;i++)
				sContacts += aNames[i] + "("+ aNumer[i]+"),\n";
			
			// Removes the final ",\n". With names "Ann,Bob," and numbers "111;222;", the text
			// becomes "To:\nAnn(111),\nBob(222)".
			sContacts = sContacts.substring(0,sContacts.length()-2);
		}
		
		contactos.setText(sContacts);
		
		mensaje.setText(context.getString(R.string.message_)+alarma.getMessage());
		if(!alarma.getType().equals("PANIC"))
		{
			locacion.setText(context.getString(R.string.location_)+alarma.getTlocation());
			detalles.setText(context.getString(R.string.distance_)+alarma.getDistance()+context.getString(R.string.meters_));
		}
		
		Button b = (Button) dialog.getWindow().findViewById(R.id.byes);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
			
		});
		
		dialog.show();
	}
	
	private void openDialogDelete(final Alarm alarma)
	{
		final Dialog dialog = new Dialog(context,R.style.Comingup_dialogs);
		dialog.setTitle(context.getString(R.string.delete_alert));
		dialog.setContentView(R.layout.dialoglayoutconfirm);
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// put it at the bottom without dimming the background
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		
		
		Button b = (Button) dialog.getWindow().findViewById(R.id.byes);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySQLiteHelper db = new MySQLiteHelper(context);
				// The alarm is removed from the adapter first, so the list updates, and then its
				// row is deleted from the database.
				remove(alarma);
				db.deleteAlarm(alarma);
				db.close();
				dialog.dismiss();
			}
			
		});
		
		Button bd = (Button) dialog.getWindow().findViewById(R.id.bcancel);
		bd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	
		dialog.show();
	}
}
