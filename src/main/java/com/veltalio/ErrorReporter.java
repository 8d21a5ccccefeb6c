/*
 * Reports crashes and other caught exceptions to a remote endpoint, and can also save them as
 * local files. Constructing the singleton makes it the process-wide default uncaught-exception
 * handler, and the handler it replaces is kept for delegation. RecoltInformations fills package,
 * build, locale, SIM-country and device-id fields. getReportString folds those fields and the
 * stack traces into one text, which sendToServer posts as name-value pairs. HouseLoader also reads
 * tCountry, VersionName and androidId from the shared instance. A static sending flag ignores new
 * reports for about ten seconds after each send.
 */
package com.veltalio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Taken from Main_Sms_Activity.getAppContext() in the constructor, so that call must already
	 * return a context when the singleton is first created.
	 */
	private Context CurContext;
	private static ErrorReporter S_mInstance = null;
	/**
	 * Shared by every caller of sendToServer. It is set on entry and cleared only by the delayed
	 * background thread, so any report arriving within those ten seconds is dropped.
	 */
	private static boolean sending=false;
	/**
	 * Stays false until the first uncaught exception has been passed to PreviousHandler. Any later
	 * uncaught exception exits the process instead.
	 */
	private static boolean stackSent=false;
	String VersionName;
	String PackageName;
	String FilePath;
	String PhoneModel;
	String AndroidVersion;
	String Board;
	String Brand;
	String Device;
	String Display;
	String FingerPrint;
	String Host;
	String ID;
	String Manufacturer;
	String Model;
	String Product;
	String Tags;
	long Time;
	String Type;
	String User;
	String tCountry;
	String sLocale;
	String androidId;
	Throwable mE;
	Thread mT;
	/**
	 * Static switch, false by default. Only when it is true does sendToServer also write a file
	 * through the writeLocal method of the same name.
	 */
	static boolean writeLocal=false;
	/**
	 * "hh" is the 12-hour clock and there is no AM/PM marker, so 01:05:09 and 13:05:09 both format
	 * as "010509" in file names and log lines.
	 */
	SimpleDateFormat sdf= new SimpleDateFormat("hhmmss");
	String url="https://config.example/appsconfig/error.php";

	/**
	 * Captured in the constructor before this object replaces it, so uncaughtException can still
	 * hand the crash on.
	 */
	private Thread.UncaughtExceptionHandler PreviousHandler;

	/**
	 * Being registered is a side effect of construction, so creating a second instance would chain
	 * one handler behind another. getInstance creates only one.
	 */
	public ErrorReporter() {
		this.CurContext = Main_Sms_Activity.getAppContext();
		PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Free bytes are available blocks times block size, computed in long. For example, 1000 blocks
	 * of 4096 bytes gives 4,096,000.
	 */
	public long getAvailableInternalMemorySize() { 
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		return availableBlocks * blockSize; 
	} 

	public long getTotalInternalMemorySize() { 
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long totalBlocks = stat.getBlockCount(); 
		return totalBlocks * blockSize; 
	}

	/**
	 * On any exception, such as the package lookup failing, the exception is reported with a
	 * method tag. Fields set before the failing step keep their new values, and later ones keep
	 * whatever they held before, possibly null.
	 */
	public void RecoltInformations(Context context) {
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			VersionName = pi.versionName;
			PackageName = pi.packageName;
			PhoneModel = android.os.Build.MODEL;
			AndroidVersion = android.os.Build.VERSION.RELEASE;
			Board = android.os.Build.BOARD;
			Brand = android.os.Build.BRAND;
			Device = android.os.Build.DEVICE;
			Display = android.os.Build.DISPLAY;
			FingerPrint = android.os.Build.FINGERPRINT;
			Host = android.os.Build.HOST;
			ID = android.os.Build.ID;
			Model = android.os.Build.MODEL;
			Product = android.os.Build.PRODUCT;
			Tags = android.os.Build.TAGS;
			Time = android.os.Build.TIME;
			Type = android.os.Build.TYPE;
			User = android.os.Build.USER;

			Locale locale = Locale.getDefault();
			sLocale=locale.toString();
			
			TelephonyManager teleMgr = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE); 
			// "xx" stands for an unknown country when there is no telephony service.
			// getSimCountryIso can still return an empty string, and HouseLoader maps that to "xx"
			// as well.
			if (teleMgr != null) {
				tCountry=teleMgr.getSimCountryIso(); 
			} else {
				tCountry="xx"; 
			}			
		} catch(Exception e){
			sendToServer(e,Utils.APP_CODE+".RecoltInformations");
		}
	}

	/**
	 * Refreshes the fields on every call, so the text reflects the current locale and SIM.
	 * FilePath is not set by this class and appears as null.
	 */
	public String CreateInformationString() {
		RecoltInformations(CurContext);
		String ReturnVal = "";
		ReturnVal += "Version : " + VersionName;
		ReturnVal += "\n";
		ReturnVal += "Package : " + PackageName;
		ReturnVal += "\n";
		ReturnVal += "FilePath : " + FilePath;
		ReturnVal += "\n";
		ReturnVal += "Phone Model :" + PhoneModel;
		ReturnVal += "\n";
		ReturnVal += "Android Version : " + AndroidVersion;
		ReturnVal += "\n";
		ReturnVal += "Board : " + Board;
		ReturnVal += "\n";
		ReturnVal += "Brand : " + Brand;
		ReturnVal += "\n";
		ReturnVal += "Device : " + Device;
		ReturnVal += "\n";
		ReturnVal += "Display : " + Display;
		ReturnVal += "\n";
		ReturnVal += "Finger Print : " + FingerPrint;
		ReturnVal += "\n";
		ReturnVal += "Host : " + Host;
		ReturnVal += "\n";
		ReturnVal += "ID : " + ID;
		ReturnVal += "\n";
		ReturnVal += "Model : " + Model;
		ReturnVal += "\n";
		ReturnVal += "Product : " + Product;
		ReturnVal += "\n";
		ReturnVal += "Tags : " + Tags;
		ReturnVal += "\n";
		ReturnVal += "Time : " + Time;
		ReturnVal += "\n";
		ReturnVal += "Type : " + Type;
		ReturnVal += "\n";
		ReturnVal += "User : " + User;
		ReturnVal += "\n";
		ReturnVal += "Total Internal memory : "+getTotalInternalMemorySize();
		ReturnVal += "\n";
		ReturnVal += "Available Internal memory : "+getAvailableInternalMemorySize();
		ReturnVal += "\n";
		return ReturnVal;
	}

	public String getReportString(Throwable e) {
		String Report = "";
		Date CurDate = new Date();
		Report += "Error Report collected on : " + CurDate.toString();
		Report += "\n";
		Report += "\n";
		Report += "Informations :";
		Report += "\n";
		Report += "==============";
		Report += "\n";
		Report += "\n";
		Report += CreateInformationString();
		Report += "\n\n";
		Report += "Stack : \n";
		Report += "======= \n";

		// One StringWriter/PrintWriter pair is reused for the main trace and then for each cause,
		// so it is closed only after the loop.
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		Report += stacktrace;
		Report += "\n";

		// If the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		Report += "Cause : \n";
		Report += "======= \n";
		Throwable cause = e.getCause();
		while (cause != null) {
			// Each cause is written into an emptied buffer, so only its own trace is appended.
			result.getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			Report += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();
		Report += "****  End of current Report ***";
		return Report;
	}

	/**
	 * Collects device info lazily when it has not been gathered yet. It builds
	 * "{desc}-<APP_CODE>-<country>-<locale>-<hhmmss>" and then substitutes fdes for the {desc}
	 * placeholder.
	 */
	private String getFileName(String fdes){
		if(PhoneModel==null){
			RecoltInformations(CurContext);
		}
		return ("{desc}-"+ Utils.APP_CODE+"-"+tCountry+"-"+sLocale+"-"+sdf.format(new Date())).replace("{desc}", fdes);
	}

	/**
	 * mT and mE are stored so the delegation below uses the same pair. The 4-second sleep lets the
	 * asynchronous request started by sendToServer run before control passes on.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		mT=t;
		mE=e;
		if(e != null){
			try {
				sendToServer(e,null);
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		if(stackSent){
			// Already handled once: force the exit
			System.exit(0);
		}else{
			stackSent=true;
			// Call the original handler
			PreviousHandler.uncaughtException(mT,mE);
		}
	}

	/**
	 * The file goes under the app's external files directory in a "logs" subfolder, which is
	 * created on demand. Write failures are swallowed so error reporting never throws.
	 */
	public void writeLocal(Throwable e,String fdes) {
		File errFile =new File(CurContext.getExternalFilesDir("")+"/logs", getFileName(fdes));

		if(!errFile.getParentFile().exists()) {
			errFile.getParentFile().mkdirs();
		}
		try {
			Utils.writeStringToFile(errFile, Log.getStackTraceString(e),false);
		} catch (Exception e1) {
		}
	}

	/**
	 * Each entry is one line of "hhmmss", a tab, the message and CRLF in log.txt. Errors are
	 * ignored.
	 */
	public void writeToLog(String log) {
		File logDir =CurContext.getExternalFilesDir("");

		if(!logDir.exists()) {
			logDir.mkdirs();
		}
		File logFile=new File(logDir,"log.txt");
		try {
			Utils.writeStringToFile(logFile, sdf.format(new Date())+"\t"+log+"\r\n", true);
		} catch (Exception e1) {
		}
	}



	/**
	 * getReportString runs before the id, android, version and model pairs are added. It calls
	 * RecoltInformations, so those fields are already filled on the very first report.
	 */
	public void sendToServer(Throwable e, String fdes) {
		if(!sending){
			sending=true;

			if(writeLocal){
				//Guardamos el error local
				writeLocal(e,fdes);
			}

			List <NameValuePair> nvps = new ArrayList <NameValuePair>();				
			nvps.add(new BasicNameValuePair("app",Utils.APP_CODE));
			if(fdes!=null){
				nvps.add(new BasicNameValuePair("method",fdes));
			}			
			nvps.add(new BasicNameValuePair("stack",getReportString(e)));
			nvps.add(new BasicNameValuePair("id",androidId));
			nvps.add(new BasicNameValuePair("android",AndroidVersion));
			nvps.add(new BasicNameValuePair("version",VersionName));
			nvps.add(new BasicNameValuePair("model",PhoneModel));
			nvps.add(new BasicNameValuePair("ex",e.toString()));

			Utils u=new Utils();
			// A null callback means the server response is not processed.
			u.new GetFromServer(nvps, null).execute(url);

			// Reopens the sending gate ten seconds after the request starts. If the sleep is
			// interrupted, the flag stays true.
			Thread background = new Thread(new Runnable() {
				public void run() {
					try{
						Thread.sleep(10000);
						sending=false;
					}catch (Exception e){
					}
				}
			});
			background.start();	
		}
	}

	/**
	 * Lazily creates the instance, and creating it installs the crash handler. Calling this early
	 * is what enables crash reporting.
	 */
	public static ErrorReporter getInstance() {
		if (S_mInstance == null) {
			S_mInstance = new ErrorReporter();
		}
		return S_mInstance;
	}
	

}
