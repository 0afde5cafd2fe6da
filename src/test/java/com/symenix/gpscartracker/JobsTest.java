/*
 * Robolectric tests that drive the app through PhoneRun's shared static phone: setUp starts a new
 * TrackingServer before each test and tearDown stops it and the last tracking Timer. Each test
 * acts through taps, dialog buttons, boot broadcasts and switching GPS or network, then checks
 * screen text, the loginPrefs SharedPreferences, rows queued in tracker_table and what the server
 * recorded. Waiting goes through waitFor, which advances real time and the main looper together,
 * so a short server interval gives several ticks within each timeout.
 */
package com.symenix.gpscartracker;

import static com.symenix.gpscartracker.PhoneRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of ../shared/JOBS.md, through the app as the manifest joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * A datagram for the position set by at(): IMEI, latitude, longitude, altitude, then a
	 * yyyy-MM-dd HH:mm:ss timestamp; dots are escaped so they match literally, and each number
	 * must print exactly as Double.toString gives it, e.g. -0.12776.
	 */
	static final String POSITION = IMEI + ",51\\.50735,-0\\.12776,35\\.4,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Before
	public void setUp() throws Exception {
		// The server expects DataControler's own built-in account, so sign-in succeeds; interval
		// "1" and the message come back in its reply.
		phone(DataControler.web_service_username, DataControler.web_service_password, "1", "Drive safely");
	}

	@After
	public void tearDown() throws Exception {
		// Cancels the Timer before closing the sockets so no tick from this test reaches the next
		// test's server.
		shutdown();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
	}

	static String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	static long rows() {
		// A new helper opens the same tracker.db the app writes, so this counts the rows still
		// queued.
		return DatabaseUtils.queryNumEntries(new DataBaseHelper(app()).getReadableDatabase(), "tracker_table");
	}

	static MainActivity signIn() throws Exception {
		launch();
		// MainActivity appears only after the sign-in reply; up to 5 seconds are allowed.
		assertTrue(waitFor(5, () -> current instanceof MainActivity));
		return (MainActivity) current;
	}

	@Test
	public void job1_signInOpensMainWithServerSettings() throws Exception {
		signIn();
		// Each value comes from the server's JSON reply; Port must equal the server's own UDP
		// port.
		assertEquals("127.0.0.1", DataControler.site_ip);
		assertEquals("1", DataControler.Interval);
		assertEquals("Drive safely", DataControler.txtMessage);
		assertEquals(IMEI, server.imeis.get(0));
		assertEquals(String.valueOf(server.udpPort()), DataControler.port_number);
	}

	@Test
	public void job1_failedSignInSaysSoAndOkCloses() throws Exception {
		// The setUp server is replaced by one expecting a different password, so the app's
		// built-in credentials get 403.
		shutdown();
		phone("admin", "another password", "1", "Drive safely");
		launch();
		assertTrue(waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(current instanceof MainActivity);
		ok();
		assertTrue(current.isFinishing());
	}

	@Test
	public void job2_noConnectionDialogClosesApp() throws Exception {
		network(false);
		launch();
		// The condition never holds, so this always waits the full 3.5 seconds before the dialog
		// is read.
		waitFor(3.5, () -> false);
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ok();
		assertTrue(current.isFinishing());
		// No sign-in request reached the server.
		assertTrue(server.imeis.isEmpty());
	}

	@Test
	public void jobs3_4_10_mainScreenToggleAndConnectionCheck() throws Exception {
		MainActivity main = signIn();
		assertEquals("Drive safely", text(R.id.text_message));
		assertEquals(IMEI, text(R.id.edit_unice_id));
		assertEquals(IMEI, prefs().getString("IMEI_Number", null));
		// Each toggle writes YES or NO to PhoneStart, which job9 reads at boot.
		tap("toggleButton1");
		assertEquals("YES", prefs().getString("PhoneStart", null));
		tap("toggleButton1");
		assertEquals("NO", prefs().getString("PhoneStart", null));
		assertEquals("Yes", main.checkInter());
		network(false);
		// checkInter reads the connection live, so switching the network off changes its answer at
		// once.
		assertEquals("No", main.checkInter());
	}

	@Test
	public void job5_startAndStopTracking() throws Exception {
		signIn();
		// Offline, ticks can only queue rows, yet the button text, preference and toast change at
		// once.
		network(false);
		tap("send_data");
		assertEquals("Stop Tracking", text(R.id.send_data));
		assertEquals("Start", prefs().getString("TrackingCheck", null));
		assertEquals("Sending Data on Server!", ShadowToast.getTextOfLatestToast());
		tap("send_data");
		assertEquals("Start Tracking", text(R.id.send_data));
		assertEquals("Stop", prefs().getString("TrackingCheck", null));
		// Tracking is started a third time, then the screen is destroyed; after 0.3 seconds to
		// settle, the row count must not grow for 2.5 seconds.
		tap("send_data");
		screen.pause().stop().destroy();
		waitFor(0.3, () -> false);
		long rows = rows();
		assertFalse("a closed screen records no more", waitFor(2.5, () -> rows() > rows));
	}

	@Test
	public void job6_locationOffAsksForSettings() throws Exception {
		signIn();
		gps(false);
		tap("send_data");
		assertEquals("Start Tracking", text(R.id.send_data));
		assertEquals("Location Services Not Active", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ok();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void jobs7_8_recordOnlyFixesThenForward() throws Exception {
		// Neither provider has a fix, so ticks find no position and write nothing.
		at(null, null, null);
		signIn();
		tap("send_data");
		waitFor(1.5, () -> false);
		assertEquals("no fix, no row", 0, rows());
		at(51.50735, -0.12776, 35.4);
		assertTrue(waitFor(6, () -> server.datagrams.size() >= 3));
		assertTrue(server.datagrams.get(0), server.datagrams.get(0).matches(POSITION));
		// Forwarding empties the table and sets CheckDataOnDataBase to No.
		assertEquals(0, rows());
		assertEquals("No", prefs().getString("CheckDataOnDataBase", null));
		// Altitude 0.0 is still a fix and is sent as ",0.0,".
		at(51.50735, -0.12776, 0.0);
		assertTrue("a fix without altitude", waitFor(4, () -> server.datagrams.stream().anyMatch(d -> d.contains(",0.0,"))));
	}

	@Test
	public void job8_rowsWaitForConnection() throws Exception {
		signIn();
		network(false);
		tap("send_data");
		// Four offline ticks become four rows and nothing is sent.
		assertTrue(waitFor(6, () -> rows() >= 4));
		assertTrue(server.datagrams.isEmpty());
		network(true);
		// Reconnecting forwards every queued row.
		assertTrue(waitFor(3, () -> server.datagrams.size() >= 4));
		assertEquals(0, rows());
	}

	@Test
	public void job9_bootStartsTrackingUnlessSwitchedOff() throws Exception {
		// With PhoneStart NO a boot opens no screen; with YES it opens the launch screen with the
		// extra PhoneStart=Yes, which reaches MainActivity already tracking.
		prefs().edit().putString("PhoneStart", "NO").commit();
		boot();
		assertNull(current);
		prefs().edit().putString("PhoneStart", "YES").commit();
		boot();
		assertEquals("Yes", current.getIntent().getStringExtra("PhoneStart"));
		assertTrue(waitFor(5, () -> current instanceof MainActivity));
		assertEquals("Stop Tracking", text(R.id.send_data));
		// The home intent belongs to another package, so follow left it queued for this check.
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
