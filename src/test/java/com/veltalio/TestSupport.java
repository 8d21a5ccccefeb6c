package com.veltalio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.RemoteViews;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSmsManager;

/** Shared test helpers: a config server on 127.0.0.1 and a device contacts provider. */
public class TestSupport {

	/** Points every config-server URL of the app at this machine, where nothing answers. */
	public static void offline() {
		pointAt("http://127.0.0.1:9/");
	}

	static void pointAt(String url) {
		// The fields are static, so this redirect stays until pointAt runs again.
		AdLoader.AD_CONFIG_URL = url;
		Utils.ACTION_URL = url;
		HouseLoader.HOUSE_URL = url;
		ErrorReporter.getInstance().url = url;
	}

	/** A local server that records each posted form (decoded) and answers with reply. */
	public static class LocalServer implements AutoCloseable {
		/**
		 * With no executor set, handlers run on the server's own thread, so posts are added off
		 * the test thread; the list is built for that.
		 */
		public final List<String> bodies = new CopyOnWriteArrayList<String>();
		public volatile String reply = "";
		private final HttpServer server;
		public final String url;

		public LocalServer() throws Exception {
			// Port 0 lets the system pick a free port, and a backlog of 0 takes the system
			// default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// The "/" context matches every request path.
			server.createContext("/", exchange -> {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				// The whole body is decoded at once, so "a=1&b=x%20y" is stored as "a=1&b=x y".
				bodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
				// reply is read on each request, so a test can change it between posts.
				byte[] out = reply.getBytes("UTF-8");
				// An empty reply gives length 0, which HttpServer treats as a chunked body;
				// closing the stream with nothing written sends it empty.
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			});
			server.start();
			// The port is known only after binding, so url is built last.
			url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}

		/** Waits up to 5 s for at least n posts. */
		public void await(int n) throws InterruptedException {
			// 100 tries of 50 ms give the 5 s. It returns quietly on timeout, so the caller must
			// check bodies.size() itself.
			for (int i = 0; i < 100 && bodies.size() < n; i++) Thread.sleep(50);
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}

	/** Keeps every SMS sent as "number:text"; Robolectric's own shadow keeps only the last. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		/**
		 * Static and shared by every instance; nothing here clears it between tests.
		 */
		public static final List<String> sent = new CopyOnWriteArrayList<String>();

		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			// The service centre and both intents are ignored, so no PendingIntent ever fires.
			sent.add(to + ":" + text);
		}
	}

	/** Hands a widget update by provider to each of its widgets, as the system does. */
	@Implements(AppWidgetManager.class)
	public static class Widgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// If no widget is bound to the provider, the id array is empty and nothing is updated.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Installs a contacts provider holding rows of {id, name, number}. */
	public static void contacts(String[]... rows) {
		Contacts.rows = rows;
		// Registering under the contacts authority sends ContentResolver queries on
		// ContactsContract URIs to this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	public static class Contacts extends ContentProvider {
		/**
		 * Each row is {id, name, number}, and the id must parse as a long.
		 */
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			// Gives one row of id and name for every entry.
			if (path.equals("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				for (String[] r : rows) c.addRow(new Object[] { Long.valueOf(r[0]), r[1] });
				return c;
			}
			// The selection string is ignored. A row matches only if its id equals args[0].
			// Example: rows {"1","Ann","555"} with args {"1"} give (1, 1, "555", 2, null).
			if (path.startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "contact_id", "data1", "data2", "data3" });
				for (String[] r : rows)
					if (r[0].equals(args[0])) c.addRow(new Object[] { Long.valueOf(r[0]), Long.valueOf(r[0]), r[2], 2, null });
				return c;
			}
			// The number must equal the last path segment exactly, so "555" matches only "555".
			if (path.startsWith("/phone_lookup/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id" });
				for (String[] r : rows)
					if (r[2].equals(uri.getLastPathSegment())) c.addRow(new Object[] { Long.valueOf(r[0]) });
				return c;
			}
			// Any other path gets a null cursor.
			return null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
