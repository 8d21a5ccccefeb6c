/*
 * Chooses a banner ad view from an ad config cached in MyPreferences, and asks a server for a new
 * config once the cached one is older than AD_MINS minutes. getAdView sends that request with
 * itself as the callback, and run() stores the reply with a fresh timestamp. The config has one
 * line per ad, each "percentage|network|code|position". A random roll picks the first line whose
 * percentage reaches it, and that line's position is kept for getPos. Any failure, no match or
 * null view ends in a Mobfox view built from Utils.AD_CODE.
 */
package com.veltalio;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.adsdk.sdk.banner.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdLoader implements MyRunnable {
	/**
	 * Age limit in minutes of the cached config; an older config starts a new server request.
	 */
	private static int AD_MINS = 15;
	static String AD_CONFIG_URL = "https://config.example/appsconfig/adconfig.php";
	public static String AD_DEFAULT = "100|mobfox|YOUR_MOBFOX_PUBLISHER_ID|-1";
	private int _pos;
	Activity ctx;
	ErrorReporter er;
	private String pkgName;
	
	public AdLoader(Activity context) {
		ctx = context;
		er = ErrorReporter.getInstance();
		pkgName = ctx.getPackageName();
		
	}
	
	public int getPos()
	{
		return _pos;
	}
	
	public View getAdView(boolean walled) {
		View adView = null;
		
		// Milliseconds are divided by 60000 to get minutes, so 1,200,000 ms gives 20, which is
		// above 15 and starts a refresh.
		float mins = (float)(System.currentTimeMillis() - MyPreferences.getAdTime(ctx)) / 60000;
		if( mins > AD_MINS) {
			er.RecoltInformations(ctx);
			List<NameValuePair> nvps = new ArrayList <NameValuePair>();
			// An empty country is sent as "xx" so the request always has a value.
			String country = er.tCountry.equals("") ? "xx" : er.tCountry;
			nvps.add(new BasicNameValuePair("country", country));
			nvps.add(new BasicNameValuePair("app", Utils.APP_CODE));
			nvps.add(new BasicNameValuePair("pkg", pkgName));
			Utils u = new Utils();
	        u.new GetFromServer(nvps, this).execute(AD_CONFIG_URL);
		}
        String adStr = MyPreferences.getAdPref(ctx);
        // A cached value that is empty or has no pipe cannot be parsed, so the built-in default
        // line is used.
        if( adStr.equals("") || !adStr.contains("|")) {
        	adStr = AD_DEFAULT;
        }
        String network = "";
        String code = "";
        
        //split ad record lines
        String[] lines = adStr.split("\n");
        String[] parts;
        int percentage;
        
        System.gc();
        
        try {
        	// The roll is in [0,100).
        	double dice = Math.random() * 100;
        	for( String line : lines) {
        		parts = line.split("\\|");
        		// A line with fewer than four fields or a non-number throws, and the catch below
        		// handles it.
        		percentage = Integer.parseInt(parts[0]);
        		// Lines are checked in order, so the percentages act as running thresholds. With
        		// "30|inmobi|..." followed by "100|mobfox|...", rolls up to 30 pick inmobi and the
        		// rest pick mobfox. If no line matches, network stays "" and the last else is
        		// used.
        		if( dice <= percentage) {
        			network = parts[1];
        			code = parts[2];
        			_pos = Integer.parseInt(parts[3]);
        			break;
        		}
        	}
        	
        	if( network.equals("inmobi"))
        		adView = getInMobiAdView(code);
        	else if( network.equals("airpush"))
        		adView = getAirPushAdView("");
        	else if( network.equals("mobfox"))
        		adView = getMobfoxAdView(code);
        	else if( network.equals("mediation") || network.equals("admob"))
        		adView = getGoogleAdView(code);
        	else
        		adView = getMobfoxAdView(Utils.AD_CODE);
        		
        } catch(Exception ex) {
        	er.sendToServer(ex,Utils.APP_CODE+".getAdView");
        }
        
        // Covers errors from the block above and networks whose getter returns null.
        if( adView == null)
        	adView = getMobfoxAdView(Utils.AD_CODE);
        
		return adView;
	}
	
	public View getGoogleAdView(String code) {
		View adView = null;
		
		return adView;
	}
	
	public View getInMobiAdView(String code) {
		View adView = null;
		
		return adView;
	}
	
	public View getMobfoxAdView(String code) {
		AdView adView = null;
		try {
			adView = new AdView(ctx, "http://my.mobfox.com/request.php", code, true, true);
			adView.setAdspaceHeight(50);
			
		} catch( Exception ex) {
        	er.sendToServer(ex,Utils.APP_CODE+".getMobfoxView");
        	adView = null;
		}

		return adView;
	}
	
	public View getAirPushAdView(String code) {
		View adView = null;
        
		return adView;
	}

	//callback when return AD web service
	@Override
	public void run(String returnStr) {
		Log.i("AD", "return:" + returnStr);
		if( returnStr != null) {
			String lines[] = returnStr.split("\n");
			if( lines.length > 0) {
				String [] parts = lines[0].split("\\|");
				// A reply is kept only when its first line has exactly four fields. Otherwise the
				// old config and old timestamp stay, so the next getAdView asks again.
				if( parts.length == 4) {
					MyPreferences.setAdTime(ctx, System.currentTimeMillis());
					MyPreferences.setAdPref(ctx, returnStr);
				}
			}
		}
	}
}
