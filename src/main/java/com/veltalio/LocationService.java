package com.veltalio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.List;

/**
 * Service that listens to GPS fixes, checks the active alarms on every better fix and keeps a
 * rolling meters-per-minute estimate from a 30 second timer. It stops itself once no alarm is
 * active.
 */
public class LocationService extends Service 
{
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int MUESTRAS = 6;
	
	public LocationManager locationManager;
	public Location previousBestLocation = null;
	public MyLocationListener listener;
		
	Intent intent;
	private final static int MY_NOTIFICATION_ID=9991;
	private final static int MY_SENDMESSAGE_ID=9992;
	private static double latitud, 
						  longitud,
						  latitudo, 
						  longitudo,
						  avgMetersxMin ;
	private static CountDownTimer countDownTimer;
	private static int indexMuestra,muestrasTomadas = 0;
	
	/**
	 * Ring buffer of the last MUESTRAS speed samples in meters per minute. indexMuestra points at
	 * the slot written next.
	 */
	private static double[] metersXMin = new double[MUESTRAS]; 

	int counter = 0;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance=this;
	}

	/**
	 * Set in onCreate and cleared in onDestroy. isRunning and the timer restart in
	 * calculoDesplazamiento depend on that.
	 */
	private static LocationService instance = null;

	public static boolean isRunning()
	{
	    return instance != null;
	}	
	
	@Override
	public IBinder onBind(Intent intent) 
	{

		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		
		// Zero coordinates mean "no position yet". The timer skips its sample until a fix arrives,
		// then takes that fix as the new baseline.
		latitudo=0;
		latitud=0;
		longitudo=0;
		avgMetersxMin=0;
		indexMuestra=0;
		muestrasTomadas=0;
		
		for (int i=0; i<MUESTRAS; i++){
			// A tiny nonzero seed. Rounded, it adds nothing: six slots of 0.00001 over a divisor
			// of 101 round to 0.
			metersXMin[i]=0.00001;
		}
				
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		listener = new MyLocationListener();
		String locationProvider;

		locationProvider = LocationManager.GPS_PROVIDER;

		// El método requestLocationUpdates requiere el tiempo mínimo desde la última actualización
		// y la distancia mínima en metros para realizar una nueva actualización.
		locationManager.requestLocationUpdates(locationProvider, 1000*4, 20, listener);	
	
		lanzarNotificacion(getString(R.string.status_alerts), MY_NOTIFICATION_ID);
		
		//inicia el temporizador para calcular el desplazamiento por minuto
		calculoDesplazamiento();
				
	}

	 
	@Override
	public void onDestroy() 
	{
		// Cancelling the timer and clearing instance both keep onFinish from re-arming it after
		// the service is gone.
		countDownTimer.cancel();
		LocationService.CancelNotification(instance, MY_NOTIFICATION_ID);
		locationManager.removeUpdates(listener);
		instance=null;
		super.onDestroy();
	}

	 
	
	/**
	 * Fixes more than two minutes newer always win, and those more than two minutes older always
	 * lose. Otherwise a more accurate fix wins. So does a newer one that is not less accurate, or
	 * a newer one from the same provider that is at most 200 m less accurate.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		boolean isBetter=false;
	    if (currentBestLocation == null) 
	        // A new location is always better than no location
	        return true;

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer)
	        return true;
	        
	    // If the new location is more than two minutes older, it must be worse		
	    else if (isSignificantlyOlder) 
	        return false;
	    
	       
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());
	
	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate)
	        isBetter=true;
	    else if (isNewer && !isLessAccurate)
	        isBetter=true;
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
	        isBetter=true;
	    
	    return isBetter;
	}
	
	/**
	 * Null-safe comparison: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	public class MyLocationListener implements LocationListener 
	{ 
		//evento generado al cambiar nuestra localizacion
		public void onLocationChanged(Location loc)
		{
			// Only accepted fixes update the shared coordinates and trigger the alarm checks.
			if (isBetterLocation(loc, previousBestLocation)){
				
				previousBestLocation=loc;
				double lat = loc.getLatitude();      //latitud
				double lng = loc.getLongitude();     //longitud
				
				latitud=lat;
				longitud=lng;
				
				doActions(lat,lng);
				
				
			}
			
		}

		public void onProviderDisabled(String provider) 
		{
			
			Toast.makeText( getApplicationContext(), getString(R.string.GPS_off), 
					Toast.LENGTH_SHORT ).show();				
		}

		public void onProviderEnabled(String provider) 
		{
			
			Toast.makeText( getApplicationContext(), getString(R.string.GPS_on),
					Toast.LENGTH_SHORT).show();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) 
		{ 
		}
	}
	

	public static void CancelNotification(Context ctx, int notifyId) 
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	/**
	 * Ongoing status notification; tapping it opens Main_Sms_Activity.
	 */
	void lanzarNotificacion( String texto, int id )
	{

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.culogo)
		        .setContentTitle("ComingUp!")
		        .setOngoing(true)
		        .setContentText(texto);
		
		Intent notificationIntent = new Intent (this, Main_Sms_Activity.class); 

		//Para que no se cree una nueva actividad al demorarse mas de la cuenta
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pi = PendingIntent.getActivity(this, 0,
		notificationIntent, 0);

		mBuilder.setContentIntent(pi);
		
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(id, mBuilder.build());

	
	}
	
	private void vibrate(int time){
		 
		 Vibrator v = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
		 v.vibrate(time);
	}
	
	/**
	 * Alarm notification for alerts addressed to the user. The device vibrates 600 ms directly
	 * when the "vibrate" setting is "1", and the alarm ringtone is set as the sound.
	 */
	void lanzarNotificacionAlert( String texto, int id )
	{
		
		NotificationCompat.Builder mBuilder;
		MySQLiteHelper db = new MySQLiteHelper(this);
		
		
		
		if ( db.get_setting_value("vibrate").equals("1")){
			vibrate(600);
			mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.culogo)
		        .setContentTitle("ComingUp!")
		        .setDefaults(Notification.DEFAULT_SOUND)
		        .setDefaults(Notification.DEFAULT_VIBRATE)
		        .setDefaults(Notification.DEFAULT_LIGHTS)
		        .setContentText(texto);
			
		}else{
			
			mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.culogo)
	        .setContentTitle("ComingUp!")
	        .setDefaults(Notification.DEFAULT_SOUND)
	        .setDefaults(Notification.DEFAULT_LIGHTS)
	        .setContentText(texto);
		}
		
		db.close();
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);                
		mBuilder.setSound(alarmSound);
		
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(id, mBuilder.build());

	
	}
	
	
	/**
	 * Notification that SMS were sent. It has no sound and vibrates only when the "vibrate"
	 * setting is "1".
	 */
	void lanzarNotificacionSms( String texto, int id )
	{
		
		NotificationCompat.Builder mBuilder;
		MySQLiteHelper db = new MySQLiteHelper(this);
		
		
		
		if ( db.get_setting_value("vibrate").equals("1")){
			vibrate(600);
			mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.culogo)
		        .setContentTitle("ComingUp!")
		        .setDefaults(Notification.DEFAULT_VIBRATE)
		        .setDefaults(Notification.DEFAULT_LIGHTS)
		        .setContentText(texto);
			
		}else{
			
			mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.culogo)
	        .setContentTitle("ComingUp!")
	        .setDefaults(Notification.DEFAULT_LIGHTS)
	        .setContentText(texto);
		}
		
		db.close();
		
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(id, mBuilder.build());

	
	}
	
	/**
	 * Runs only while no alarm is in progress. Each active alarm that is not PANIC and for which
	 * checkAlarm returns 1 is marked "2" while it is handled. With no active alarms the service
	 * removes its notification and stops itself.
	 */
	private void doActions(Double la,Double lo){
		
		
		MySQLiteHelper db=new MySQLiteHelper(instance);
				
		int inprogress=db.get_cant_in_progress_alarms();
		if (inprogress==0){
			
			int cant=db.get_cant_actives_alarms();
			if (cant>0){
				                
				List<Alarm> list = db.get_actives_alarms();
				for (int i=0; i<list.size(); i++){
					
					Tracker_Distant_Support td=new Tracker_Distant_Support(la,lo);
					
					Alarm alarma = list.get(i); 
					if ( !alarma.getType().equals("PANIC") && td.checkAlarm(alarma)==1) {
						alarma.setStatus("2"); //enviando
						db.updateAlarma(alarma);
						
						// An alarm addressed only to the user is reset to "0" and shown locally
						// instead of sent.
						if (alarma.getNames().equals(getString(R.string.action_me)+",") ){
							alarma.setStatus("0");
							db.updateAlarma(alarma);
							//texto	
							lanzarNotificacionAlert(alarma.getMessage(), MY_SENDMESSAGE_ID);
							
						}else{
							// Contact numbers are stored separated by ';'.
							String [] contactNumber= alarma.getSms().split(";");
							SmsAlert.sendSms(instance, alarma, contactNumber, contactNumber.length-1, la, lo, avgMetersxMin );
							
							
							lanzarNotificacionSms( getString(R.string.smssendto) + " " + alarma.getNames(), MY_SENDMESSAGE_ID);
							
						}
						
					}
				}
				
				}else{
					CancelNotification(instance,MY_NOTIFICATION_ID);
					this.stopSelf();
					
				}
			
			
		}
		
		// Reached on every path, including after stopSelf.
		db.close();
	}

    /**
     * One-shot 30 s timer that re-arms itself from onFinish while the service instance exists.
     * onTick is unused.
     */
    private void calculoDesplazamiento(){
    	
    	
    	countDownTimer = new CountDownTimer(30000,1000)
    	{
    		
    		public void onFinish() {
    			
    			if (latitud==0 || longitud==0){
    				
    			
    			}else{
    			
	    			// The first fix only becomes the baseline; no sample is taken yet.
	    			if (latitudo==0 && longitudo==0){
	    				latitudo=latitud;
	    				longitudo=longitud;
	    				
	    			}else{
	    				
	    				Tracker_Distant_Support td=new Tracker_Distant_Support(latitudo,longitudo);
	    				double meters=td.get_distance_in_meters(latitud,longitud);
	    				
	    				//actualizar el promedio de desplazamiento por minuto
	    				if (meters<0) meters=0;
	    				
	    				muestrasTomadas++;
	    				// Caps at MUESTRAS, so the divisor settles at 6 + 100 = 106.
	    				if (muestrasTomadas>MUESTRAS) muestrasTomadas=MUESTRAS;
	    				
	    				latitudo=latitud;
	    				longitudo=longitud;
	    				
	    				//realizar el promedio con los ultimos MUESTRAS metros estimados
	    				//al ultimo de ellos el más reciente se le da una ponderación de 100%
	    				//los otros promedian uno
	    				//{1*MUESTRAS_ANTERIORES + meters*100}/(100+MUESTRAS_ANTERIORES) 
	    				
	    				metersXMin[indexMuestra]=Math.round(meters)*2;
	    				
	    				//realiza el calculo del desplazamiento por minuto
	    				int ponderado=100;
	    				Double tmpAVG=0.0;
	    				
	    				for (int j=0; j<MUESTRAS; j++){
	    					tmpAVG+=metersXMin[j];
	    				}
	    				
	    				// The newest sample is already in the sum once, so adding it 100 more
	    				// times weights it 101. Example with one sample of 90: (90 + 9000) / 101 =
	    				// 90. With six samples of 90: (540 + 9000) / 106 = 90.
	    				tmpAVG+=metersXMin[indexMuestra]*ponderado;
	    				
	    				avgMetersxMin=Math.round(tmpAVG / (muestrasTomadas + ponderado));
	    				
	    				// Wrap the ring index back to 0 after the last slot.
	    				indexMuestra++;
	    				if (indexMuestra>MUESTRAS-1) indexMuestra=0;	    				
	    			}
    			}
    		    						
				//vuelve a reiniciar el temporizador
				if (LocationService.instance!=null)
					calculoDesplazamiento();
    			
    		} 

    		@Override
            public void onTick(long millisUntilFinished) {
                
            }
			
    	}.start();
    	  	
    }
    
    

}
