/*
 * Runs a home-screen widget that, on tap, either opens CreatePanicAlert or starts a blinking
 * countdown that fires a panic alert. A tap arrives as a CLICK_ACTION broadcast. If
 * check_exist_Panic reports saved entries, the tap starts or cancels a repeating AlarmManager
 * broadcast of MY_WIDGET_UPDATE every 500 ms. Each tick swaps the logo image and bumps contador,
 * and past max_count it calls Panic_Alert.DisparoAlert and cancels the alarm. The tick state lives
 * in static fields, so it is shared by every broadcast this process handles.
 */
package com.veltalio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class Widget_Provider extends AppWidgetProvider {
	/**
	 * This action names both the alarm broadcast and the onReceive branch that handles it;
	 * starting and cancelling each rebuild an equal Intent from it, so AlarmManager treats them as
	 * one alarm.
	 */
	public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE";
	public static String CLICK_ACTION  = "click_action";
	/**
	 * imgFlag picks the next logo image, alarmFlag records whether the tick is running, and
	 * contador counts ticks since the last start.
	 */
	private static Boolean imgFlag = false;
	private static Boolean alarmFlag = false;
	private static int max_count = 10;
	private static int contador= 0;
	
	int mAppWidgetId = 0;

	
   @Override
   public void onReceive(Context context, Intent intent) {
      // super.onReceive still routes the standard widget broadcasts such as APPWIDGET_UPDATE to
      // onUpdate; the two custom actions are checked after it.
      super.onReceive(context, intent);  
      if (intent.getAction().equals(MY_WIDGET_UPDATE)) {
    	  Log.e("Widget", "onReceive.UPDATE");
    	  final Bundle extras = intent.getExtras();
		  // The refresh runs only when the broadcast carries extras; the tick Intent built below
		  // sets none itself.
		  if (extras != null) {
	         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	           refreshWidgetContent(context,appWidgetManager);
		  }
      }else if (intent.getAction().equals(CLICK_ACTION)) {
    	  Log.e("Widget", "onReceive.CLICK");
    	  
    	  //Comprobar si hay alertas guardadas
    	  MySQLiteHelper db = new MySQLiteHelper(context);
    	  int existen_alertas = db.check_exist_Panic();
    	  // A positive count makes a tap toggle the tick; zero opens the creation screen instead.
    	  if (existen_alertas>0)
    	  {
    		  Intent intento = new Intent(MY_WIDGET_UPDATE);
              PendingIntent operation = PendingIntent.getBroadcast(context, 0, intento, 0); 
              AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
    		  // The first tap resets contador and starts ticks at once, then every 500 ms; a
    		  // second tap before the alert cancels them, and contador is reset on the next start.
    		  if (alarmFlag == false) {
    			  contador = 0;
     	         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 500, operation);
         	      alarmFlag = true;
     	      }else{
    	         alarmManager.cancel(operation);
    	         alarmFlag = false;
     	      }
    	  }
    	  else{
    		  //Crear panico
    		  Log.e("Widget", "NO EXISTEN ALERTAS");
    		  Intent myIntent = new Intent(context, CreatePanicAlert.class);
    		  // NEW_TASK is required because a receiver's Context is not an Activity.
    		  myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		  context.startActivity(myIntent);
    	  }
      }
   }
	
	
	@Override
	public void onUpdate(Context context,
						 AppWidgetManager appWidgetManager, 
						 int[] appWidgetIds) {
	    try {
	    	updateWidgetContent(context,appWidgetManager);
	    	Log.e("Widget", "Active");
	    } catch (Exception e) {
	    	Log.e("Widget", "Failed", e);
	    }
	}
	
	public static void updateWidgetContent(Context context, AppWidgetManager appWidgetManager) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		setClickAction(context, remoteView);
		
		// Updating by ComponentName replaces the views of every instance of this widget, so
		// appWidgetIds is not consulted.
		ComponentName myWidget = new ComponentName(context, Widget_Provider.class);
		appWidgetManager.updateAppWidget(myWidget, remoteView);
	}
	
	/**
	 * Every update replaces the widget's views whole, so each one must carry the click intent.
	 */
	private static void setClickAction(Context context, RemoteViews remoteView) {
		Intent active = new Intent(context, Widget_Provider.class);
		active.setAction(CLICK_ACTION);
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
	    remoteView.setOnClickPendingIntent(R.id.my_widget, actionPendingIntent);
	}
	
	private static void refreshWidgetContent(Context context, AppWidgetManager appWidgetManager) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		// The logo alternates on each tick, widgeton first after a fresh process, then widgetoff.
		if (imgFlag == false) {
			remoteView.setImageViewResource(R.id.logo, R.drawable.widgeton);
			imgFlag = true;
	     }else{
	         remoteView.setImageViewResource(R.id.logo, R.drawable.widgetoff);
	         imgFlag = false;
	     }	
		
		//contar los refrescos y después de max_count disparar el pánico
		contador = contador +1;
		// Ticks come at 0, 500, 1000 ms and so on, so with max_count 10 the 11th tick, about 5 s
		// after the tap, fires the alert.
		if (contador > max_count){
			//DISPARAR ALERTA
			Alarm alarm = new Alarm();
			Panic_Alert.DisparoAlert(context, alarm);
			contador = 0;
			//PARAR
			Intent intento = new Intent(MY_WIDGET_UPDATE);
            // The same action and request code 0 give a PendingIntent matching the one passed to
            // setRepeating, so cancel stops that alarm.
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, intento, 0); 
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
  		    alarmManager.cancel(operation);
  		    alarmFlag = false;
			
		}
		
		setClickAction(context, remoteView);
		
		ComponentName myWidget = new ComponentName(context, Widget_Provider.class);
		appWidgetManager.updateAppWidget(myWidget, remoteView);
	}


	
}
