package com.veltalio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

/**
 * Fires a panic alert after three screen-on events in a row, each within 3 s of the one before.
 * The state is static, so it lasts only as long as the process.
 */
public class MyBroadcast extends BroadcastReceiver{
	private static int	cant=0;
	private static Date lastvalue=null;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Alarm alarm;
		
		if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			
			Calendar c = Calendar.getInstance(); 
			
			// On the very first event the gap is 0, so that event already counts as one of the
			// three.
			if (lastvalue==null) lastvalue=c.getTime();
			
			//obtiene el intervalo en segundos
			Long dif=time_in_between(lastvalue,c.getTime())/1000;
			lastvalue=c.getTime();
			
			//si hay dif es porq la ultima vez tb se encendio, por lo q hay q lanzar la alerta
			if (dif<=3){
				cant++;
				if (cant>=3){
					//crear una alarma
					alarm = new Alarm();
					Panic_Alert.DisparoAlert(context, alarm);
					cant=0;
				}
				
			}else cant=0;
			
		}
		
	}

	private long time_in_between(Date start, Date end) {
	    Calendar c = Calendar.getInstance();
	    c.setTimeInMillis(end.getTime() - start.getTime());
	    return c.getTimeInMillis();
	}
	


}
