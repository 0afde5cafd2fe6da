/*
 * Hosts the app in Robolectric as one static phone shared with JobsTest. phone() starts a
 * TrackingServer and sets the IMEI, both switches and a position; launch, boot, tap and ok act as
 * user or system; waitFor advances real and looper time together, and follow opens each activity
 * the app starts in its own package. current and screen hold the last opened activity, which tap
 * and the tests read. run() replays steps from system properties and prints the screen after each;
 * every phone() needs a later shutdown() so the Timer and sockets stop.
 */
package com.symenix.gpscartracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tracking.TrackingServer;

/**
 * The start (not a test): Robolectric hosts the app as a phone would, against the stand-in tracking
 * servers of stubs/, and takes the user's steps from -Dsteps, printing the screen after each. The
 * tests share its phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
	/**
	 * Given to the TelephonyManager shadow; tests compare sign-in records, screen text and
	 * datagrams against it.
	 */
	static final String IMEI = "356938035643809";
	static TrackingServer server;
	static Activity current;
	static ActivityController<? extends Activity> screen;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in, points the app at it, and sets the phone: IMEI, GPS and network on, a position. */
	static void phone(String user, String password, String interval, String message) throws Exception {
		// Port 0 for both lets the OS pick free ports; url() and udpPort() report the real ones.
		server = new TrackingServer(0, 0, user, password, interval, message);
		// Set before any launch so the sign-in request goes to this server.
		DataControler.WebServiceUrl = server.url();
		// Cleared so a boot that opens nothing leaves current null, as job9 checks.
		current = null;
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		gps(true);
		network(true);
		at(51.50735, -0.12776, 35.4);
	}

	/** Stops the stand-in and the tracking Timer of the last screen. */
	static void shutdown() throws Exception {
		if (current instanceof MainActivity) {
			// myTimer is private, so reflection reaches it; only the last screen's Timer is
			// cancelled here.
			Field timer = MainActivity.class.getDeclaredField("myTimer");
			timer.setAccessible(true);
			// Null when tracking was never started on that screen.
			if (timer.get(current) != null) ((Timer) timer.get(current)).cancel();
		}
		server.close();
	}

	static void gps(boolean on) {
		shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	static void network(boolean on) {
		// A null active network is offline, which ConnectionDetector reads as not connected; on
		// means a connected Wi-Fi network.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!on ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/** The last known position of both providers; null for none. */
	static void at(Double lat, Double lng, Double alt) {
		// Both providers get the same fix, so GPSTracker reads it whichever provider it picks.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = null;
			if (lat != null) {
				location = new Location(provider);
				location.setLatitude(lat);
				location.setLongitude(lng);
				location.setAltitude(alt);
				location.setTime(System.currentTimeMillis());
			}
			// A null location clears the fix, so getLastKnownLocation returns null.
			shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(provider, location);
		}
	}

	static void launch() throws Exception {
		// Opens the launcher activity the manifest names, as a tap on the app icon would.
		open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	static void boot() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A zero-second wait skips the loop, then idles the main looper once and follows any
		// activity started; tap and ok do the same.
		waitFor(0, () -> true);
	}

	static void tap(String id) throws Exception {
		// The id is a resource name, e.g. "send_data" resolves to R.id.send_data.
		current.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName())).performClick();
		waitFor(0, () -> true);
	}

	static void ok() throws Exception {
		// Throws if no dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(0, () -> true);
	}

	/** Lets up to the given seconds pass, in real time and on the main looper's clock, until done. */
	static boolean waitFor(double seconds, BooleanSupplier done) throws Exception {
		// E.g. 3.5 seconds gives up to 35 rounds of 100 ms, ending early once done holds; the
		// sleep lets Timer and socket threads run, and idleFor makes posted main-thread work due.
		for (int tenth = 0; tenth < seconds * 10 && !done.getAsBoolean(); tenth++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
		// Runs work already due, so even a zero-second wait processes the main thread once.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
		return done.getAsBoolean();
	}

	/** Does what Android would with the activities the app started: its own are shown, others printed. */
	static void follow() throws Exception {
		Intent next;
		// Peeks first so an implicit intent or one for another package is not consumed; it stops
		// the loop and stays queued for the tests or show().
		while ((next = shadowOf(app()).peekNextStartedActivity()) != null
				&& next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
			open(shadowOf(app()).getNextStartedActivity());
		}
	}

	private static void open(Intent intent) throws Exception {
		// setup() runs create, start, resume and visible; the previous screen is not destroyed.
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
		current = screen.get();
	}

	private static void show() {
		Intent other;
		// Drains the remaining started intents, so each is printed once.
		while ((other = shadowOf(app()).getNextStartedActivity()) != null) {
			System.out.println("  in front now: " + other.getAction() + " " + other.getCategories());
		}
		if (current != null) {
			System.out.println("  app screen: " + current.getClass().getSimpleName() + (current.isFinishing() ? " (closed)" : ""));
			print(current.findViewById(android.R.id.content));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			// Views without an id are labelled "text".
			String id = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
			System.out.println("    " + id + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			// Walks view groups recursively; views neither text nor group print nothing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	@Test
	public void run() throws Exception {
		// Defaults are DataControler's built-in account, interval "5" and the same message as the
		// tests.
		phone(System.getProperty("user", DataControler.web_service_username),
				System.getProperty("password", DataControler.web_service_password),
				System.getProperty("interval", "5"), System.getProperty("message", "Drive safely"));
		System.out.println("phone IMEI " + IMEI + "; web service " + DataControler.WebServiceUrl);
		// Steps are separated by whitespace, e.g. -Dsteps="launch wait:5 tap:send_data
		// at:51.5,-0.1,30".
		for (String step : System.getProperty("steps", "launch wait:5").trim().split("\\s+")) {
			System.out.println("> " + step);
			// E.g. "tap:send_data" gives tap and send_data; "at:51.5,-0.1,30" gives at and a comma
			// list split again below.
			String[] arg = (step + ":").split(":");
			switch (arg[0]) {
				case "launch": launch(); break;
				case "boot": boot(); break;
				case "wait": waitFor(Double.parseDouble(arg[1]), () -> false); break;
				case "tap": tap(arg[1]); break;
				case "ok": ok(); break;
				// Any argument other than "on" switches it off.
				case "gps": gps(arg[1].equals("on")); break;
				case "network": network(arg[1].equals("on")); break;
				case "at":
					String[] p = arg[1].split(",");
					at(Double.valueOf(p[0]), Double.valueOf(p[1]), Double.valueOf(p[2]));
					break;
				default: throw new IllegalArgumentException("unknown step " + step);
			}
			show();
		}
		shutdown();
	}
}
