/*
 * Collects static helpers that the screens call directly, plus an inner AsyncTask that posts form
 * data off the main thread. sendAction puts the app code, the action number and an optional
 * package into pairs and runs GetFromServer with no callback, so the reply is dropped. openStore
 * and rate_app start a market: details view for a package name.
 */
package com.veltalio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shared helpers: the app and ad codes, posts to the config server, files, packages and the store.
 */
public class Utils {
	public static final String APP_CODE = "veltalio";
	public static final String AD_CODE = "YOUR_MOBFOX_PUBLISHER_ID";
	public static String ACTION_URL = "https://config.example/appsconfig/action.php";

	/**
	 * Posts the pairs form-encoded to the URL it is executed with and hands the reply body, or null
	 * on any failure, to the callback when one is given.
	 */
	public class GetFromServer extends AsyncTask<String, Void, String> {
		private List<NameValuePair> nvps;
		private MyRunnable callback;

		public GetFromServer(List<NameValuePair> nvps, MyRunnable callback) {
			this.nvps = nvps;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : nvps) {
					// Pairs are joined as name=value with '&', both parts URL-encoded in UTF-8,
					// and a null value is sent as empty: (app, veltalio) and (action, 2) give
					// "app=veltalio&action=2".
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				// Only urls[0] is used; setDoOutput below turns the request into a POST.
				HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
				// For an HTTP error status getInputStream throws, so the catch turns it into null.
				InputStream in = con.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
				in.close();
				return body.toString("UTF-8");
			} catch (Exception e) {
				// Timeouts, network failures and encoding failures all reach the callback as null.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread, so the callback may update views.
			if (callback != null) callback.run(result);
		}
	}

	public static void writeStringToFile(File file, String str, boolean append) throws java.io.IOException {
		// With append false the file is replaced; with true the text goes at its end.
		FileWriter writer = new FileWriter(file, append);
		writer.write(str);
		writer.close();
	}

	public static boolean doesPackageExist(Context ctx, String pkg) {
		try {
			// Only whether the lookup throws matters; flag 0 asks for no extra details.
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reports an action (1: first start, 2: house ad notification tapped) to the config server.
	 */
	public static void sendAction(Context ctx, int action, String pkg) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app", APP_CODE));
		nvps.add(new BasicNameValuePair("action", String.valueOf(action)));
		if (pkg != null) nvps.add(new BasicNameValuePair("pkg", pkg));
		// GetFromServer is an inner class, so it needs a Utils instance to be created.
		new Utils().new GetFromServer(nvps, null).execute(ACTION_URL);
	}

	public static void rate_app(Context ctx) {
		openStore(ctx, ctx.getPackageName());
	}

	/** Opens the store page of the package. */
	public static void openStore(Context ctx, String pkg) {
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// NEW_TASK lets a context that is not an activity start the store screen.
		store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(store);
	}
}
