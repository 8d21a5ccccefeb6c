/*
 * Supplies the app's own promotion ads, which are downloaded from a server and cached in
 * MyPreferences. getHouseAd asks for a new copy once the cache is older than HOUSE_MINS, with this
 * object as the callback. run then stores the reply only if it contains "|". selectTypeAd splits
 * the cached text into ads, keeps those whose prerequisites are met, and picks one by type
 * priority and percent weighting. sendNotification posts the chosen ad as a notification and
 * applies a 10-notification cap that resets after four days. Country, version and device id come
 * from the shared ErrorReporter instance.
 */
package com.veltalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltalio.helpers.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HouseLoader implements MyRunnable{

	private Context ctx;
	public static final int UPDATE_CHECK_INTERVAL = 1440;
	/**
	 * Interval restored when the notification cap resets. setNextNotif stops growing the stored
	 * interval once it reaches MAX_NOTIF_INT.
	 */
	private static final int DEF_NOTIF_INT = 360;
	private static final int MAX_NOTIF_INT = 1920;
	//4 days
	private static final long P4DAYS = 345600000;
	/**
	 * Age in minutes of the cached ad text after which getHouseAd requests a new copy.
	 */
	private static int HOUSE_MINS = 30;
	ErrorReporter er;

	//Constantes de tipos
	public static final int TYPE_BANNER=1;
	/**
	 * The type values also index the distribution array as type-1, so they must stay within 1 to
	 * 4.
	 */
	public static final int TYPE_DIALOG=2;
	public static final int TYPE_NOTIF=3;
	public static final int TYPE_UPDATE=4;

	public static String HOUSE_URL = "https://config.example/appsconfig/newad.php";
	public static String DEFAULT_HOUSE_PKG = "com.veltalio";
	public static final int NOTIF_ID = 1250;

	public HouseLoader(Context _ctx){
		this.ctx=_ctx;
		er = ErrorReporter.getInstance();
	}  


	/**
	 * Device info is refreshed first so the country and version are current. An empty SIM country
	 * is sent as "xx", and the id is sent only when known. The reply arrives asynchronously
	 * through myrun.run.
	 */
	public void loadHouseAd(MyRunnable myrun, int type){

		er.RecoltInformations(ctx);
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		String s= er.tCountry.equals("")?"xx":er.tCountry;
		nvps.add(new BasicNameValuePair("type",type+""));
		nvps.add(new BasicNameValuePair("ctry",s));
		nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		nvps.add(new BasicNameValuePair("app",Utils.APP_CODE));
		nvps.add(new BasicNameValuePair("v",er.VersionName));
		if(er.androidId!=null){
			nvps.add(new BasicNameValuePair("id",er.androidId));
		}
		Utils u=new Utils();
		u.new GetFromServer(nvps, myrun).execute(HOUSE_URL);

	}

	/**
	 * Minutes since the last stored reply; for example, 45 minutes gives 45.0 > 30 and triggers a
	 * request. That request is asynchronous, so this call still chooses from the previously cached
	 * text.
	 */
	public MyAd getHouseAd(){
		MyAd ad=null;
		try {
			float mins = (System.currentTimeMillis()-MyPreferences.getHouseTime(ctx)) / 60000.0F;

			if(mins>HOUSE_MINS){
				loadHouseAd(this,TYPE_BANNER);
			}
			String houseStr =MyPreferences.getHouseStr(ctx);

			if(!houseStr.equals("") && houseStr.contains("|")){
				ad = selectTypeAd(houseStr);

				if(ad==null){
					ad = getDefaultAd();
				}
			}else{
				//VER que hacer acá en caso de que la web caiga o
				//los paquetes no sean válidos
				//Seleccionar uno default ya probado del sistema
				//Coming up por ejemplo tal vez...
				ad = getDefaultAd();
			}
		} catch(Exception e){
			er.sendToServer(e,Utils.APP_CODE+".getHouseAd");
			ad=getDefaultAd();
		}
		return ad;
	}

	/**
	 * Returns null, so each fallback path in getHouseAd yields null.
	 */
	private MyAd getDefaultAd(){
		return null;

	}

	public MyAd selectTypeAd(String houseStr) {

		if(houseStr!=null){
			String ads[]=houseStr.split("--");
			HashMap <Integer,ArrayList<MyAd>> adMap= new HashMap <Integer,ArrayList<MyAd>>();
			// Sum of the percent values of the kept ads for each type, indexed by type-1, and used
			// as the weighting total in selectAd.
			int distribution[] = {0,0,0,0};

			for(String line:ads){
				MyAd aTmp = new MyAd();
				// Entries that setInfo rejects are ignored.
				if(aTmp.setInfo(line)){
					/*
					 * Validar primero si cumple con los requerimentos del añuncio
					 * Si no cumples no se seguiría ejecutando y videre con el siguiente anuncio
					 * Además el tipo update siempre se va a mostrar el default
					 */
					boolean hasPreReq=false;
					// An empty required package means there is no prerequisite.
					if(Utils.doesPackageExist(ctx, aTmp.getReqPkg()) ||aTmp.getReqPkg().equals("")){
						hasPreReq=true;
					}

					boolean isInstalled = Utils.doesPackageExist(ctx, aTmp.getPackage());
					int type = aTmp.getType();

					// Skips an ad when its prerequisite app is missing or its own package is
					// already installed. Update entries are kept regardless.
					if((!hasPreReq || isInstalled) && type!=TYPE_UPDATE){
						continue;
					}

					if(!adMap.containsKey(type)){
						adMap.put(type, new ArrayList<MyAd>());
					}
					adMap.get(type).add(aTmp);
					distribution[type-1]+=aTmp.getPercent();
				}
			}

			/*
			 * If doesn't have any ADS then return null
			 * throw to calling item to return something else.
			 */
			if(adMap.size()>0){
				// The first dialog ad's percent also serves as the minimum minutes since the last
				// dialog. For example, with 60 and a dialog shown 45 minutes ago, no dialog is
				// chosen and banners are tried next.
				if(adMap.containsKey(TYPE_DIALOG)){
					ArrayList<MyAd> dialogAds =adMap.get(TYPE_DIALOG);
					MyAd first = dialogAds.get(0);
					int time = first.getPercent();
					float mins = (System.currentTimeMillis()-MyPreferences.getDialogTime(ctx)) / 60000.0F;

					if(mins > time){
						return(selectAd(dialogAds,distribution[TYPE_DIALOG-1]));
					}
				}					
				// The fallback order is dialog, then banner, then notification, then update.
				if(adMap.containsKey(TYPE_BANNER)){
					return(selectAd(adMap.get(TYPE_BANNER),distribution[0]));
				}
				if(adMap.containsKey(TYPE_NOTIF)){
					return(selectAd(adMap.get(TYPE_NOTIF),distribution[2]));
				}
				if(adMap.containsKey(TYPE_UPDATE)){
					return(selectAd(adMap.get(TYPE_UPDATE),distribution[3]));
				}
			}
		}

		return null;

	}

	/**
	 * For example, with 10 sent and the last one 5 days ago, the count resets to 0 and the
	 * interval to 360. Update notices bypass the cap, leave the count unchanged and record the
	 * update-check time.
	 */
	public void sendNotification(String houseStr, boolean isUpdate) {
		int cantNotif = MyPreferences.getCantNotif(ctx);
		long lastNotif = MyPreferences.getLastNotif(ctx);

		//revisamos si desde la ultima notificación pasaron 4 o más días
		if(cantNotif>=10 && (System.currentTimeMillis()-lastNotif)>P4DAYS){
			//Reseteamos la cantidad de Notificaciones
			MyPreferences.setCantNotif(ctx,0);				
			//Reseteamos el intervalo de notificaciones
			MyPreferences.setIntervalNotif(ctx, DEF_NOTIF_INT);
			cantNotif=0;
		}

		if(cantNotif<10 || isUpdate){
			MyAd mAd=selectTypeAd(houseStr);
			if(mAd!=null){
				createNotification(mAd);
				cantNotif++;
				if(!isUpdate){
					MyPreferences.setCantNotif(ctx,cantNotif);
					MyPreferences.setLastNotif(ctx, System.currentTimeMillis());				
					setNextNotif(mAd.getPercent());
				}else{
					//Seteamos el tiempo del último check
					MyPreferences.setUpdateChecked(ctx, System.currentTimeMillis());
				}
			}
		}

	}

	public void createNotification(MyAd mAd){
		NotificationManager nm =(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i=new Intent(ctx,TraceNotif.class);

		i.putExtra("pkg", mAd.getPackage());

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int icon= getIconFromPkg(mAd.getPackage());

		// Request code 0 with FLAG_UPDATE_CURRENT makes each new package extra replace the one in
		// the pending intent. The fixed NOTIF_ID replaces any earlier notification.
		PendingIntent contentIntent =PendingIntent.getActivity(ctx,0,i,PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notif=new Notification(icon,mAd.getText(),System.currentTimeMillis());
		notif.flags |= Notification.FLAG_AUTO_CANCEL;		
		notif.setLatestEventInfo(ctx, mAd.getTitle(), mAd.getDes(), contentIntent);       
		nm.notify(NOTIF_ID, notif);
	}

	private int getIconFromPkg(String pkg){
		int iconId=0;

		if(pkg.equals("com.whatsapplock")){
			iconId=R.drawable.culogo;
		}else if(pkg.equals("com.facebooklock")){
			iconId=R.drawable.culogo;
		}else{
			iconId=R.drawable.culogo;
		}

		return iconId;
	}

	/**
	 * For example, 1900 plus a percent of 60 stores 1960. A later call sees 1960 ≥ 1920 and
	 * changes nothing.
	 */
	private void setNextNotif(int space) {
		int interval =MyPreferences.getIntervalNotif(ctx);
		if(interval<MAX_NOTIF_INT){
			interval+=space;
			MyPreferences.setIntervalNotif(ctx, interval);
		}
	}

	/*
	 * Selecciona un tipo de anuncio del arrayList
	 * de acuerdo a un total,este total sirve para hacer
	 * la sumatoria del campo percent de la Clase MyAd
	 * para poder seleccionar un random en base a la distribución
	 * que se necesite
	 */
	private MyAd selectAd(ArrayList<MyAd> ads, int total) {
		// A zero total would make nextInt throw, so it returns null. With percents 20, 30 and 50
		// (total 100), a dice roll of 35 passes curr 20 and stops at curr 50, returning the second
		// ad.
		if (total <= 0) {
			return null;
		}
		Random rGenerator = new Random();// Random number generator			  
		int dice=rGenerator.nextInt(total);
		int curr=0;

		for(MyAd ad:ads){						
			curr+=ad.getPercent();
			if (dice < curr) {
				return ad;
			}	
		}
		return null;
	}


	/**
	 * Replies without "|" are ignored, so the previous cache and its timestamp stay in place.
	 */
	public void run(String str) {
		
		if(str!=null){
			if(str.contains("|")){
				MyPreferences.setHouseTime(ctx, System.currentTimeMillis());
				MyPreferences.setHouseStr(ctx,str);
			}
		}

	}	

	/**
	 * Buttons are added only for non-null listeners. The image is fetched into the view through
	 * the supplied ImageLoader.
	 */
	public static Dialog getAdDialog(Activity context,ImageLoader loader,String title,String des, String imgurl
			,DialogInterface.OnClickListener okBtn,DialogInterface.OnClickListener cancelBtn) {							

		View view=LayoutInflater.from(context).inflate(R.layout.fbprodialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);	    		
		builder.setCancelable(true);
		if (okBtn!=null) {
			builder.setPositiveButton(R.string.yes, okBtn);
		}
		if (cancelBtn!=null) {
			builder.setNegativeButton(R.string.no, cancelBtn);
		}

		TextView txtTitle=(TextView)view.findViewById(R.id.txtProTitle);
		TextView txtDes=(TextView)view.findViewById(R.id.txtProDes);
		ImageView img=(ImageView)view.findViewById(R.id.imgPro);

		txtTitle.setText(title);
		txtDes.setText(des);
		loader.DisplayImage(imgurl, img,true);
		builder.setView(view);

		return builder.create();
	}
}
