/*
 * Drives the tracking screen. It copies the server settings from DataControler into the loginPrefs
 * store and flips the TrackingCheck and PhoneStart flags from its two buttons. While tracking, it
 * runs a java.util.Timer whose ticks hop to the UI thread. Each tick reads a position, builds a
 * comma-separated message and queues it through DatabaseAdapter. After at least three ticks, and
 * only when online, it has DatabaseAdapter send the queue. The static preferences are shared with
 * DatabaseAdapter, so onCreate must run before any send.
 */
package com.symenix.gpscartracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	ToggleButton togal_button;
	public static SharedPreferences loginPreferences;
	public static SharedPreferences.Editor loginPrefsEditor;
	String test;
	Button send;
	private Timer myTimer;
	private String stringLatitude, stringLongitude,  stringAltitude;
	double lat;
	double lng;
	double alti;
	private int intervalIs;

	protected LocationManager locationManager;
	boolean isGPSEnabled = false;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Counts ticks since the last send. It keeps climbing while offline, so the first online tick
	 * after three or more ticks triggers a send.
	 */
	int ticksSinceSend=0;

	AlertDialogs objAlert = new AlertDialogs();
	GPSTracker gpsTracker;
	gps_AlertDialog GPS_Alert_Dialog = new gps_AlertDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_main);
		TextView text_message = (TextView) findViewById(R.id.text_message);
		TextView edituniqe = (TextView) findViewById(R.id.edit_unice_id);
		edituniqe.setText(DataControler.Unique_Id);
		send = (Button) findViewById(R.id.send_data);
		text_message.setText(DataControler.txtMessage);
		togal_button = (ToggleButton) findViewById(R.id.toggleButton1);  

		loginPreferences = getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		loginPrefsEditor.putString("User_Id", test);
		// Values filled by SplashLoginWeb are copied into preferences so they outlive the
		// process-wide statics.
		loginPrefsEditor.putString("PORT_NUMBER", DataControler.port_number);
		loginPrefsEditor.putString("SITE_IP", DataControler.site_ip);
		loginPrefsEditor.putString("IMEI_Number", DataControler.Unique_Id);
		loginPrefsEditor.commit();
		test = loginPreferences.getString("User_Id", "");
		
		String checkonoff = loginPreferences.getString("TrackingCheck", "");		
		System.out.println("Open class value>>>"+DataControler.OpenClass);
		// DataControler.OpenClass must be non-null here because equals is called on it. Either
		// OpenClass being "Yes" or a stored "Start" resumes tracking at once.
		if(DataControler.OpenClass.equals("Yes")||checkonoff.equals("Start")){
			send.setText("Stop Tracking");
			send.setBackgroundResource(R.drawable.green_button);
			SendLetLong();
			}				
		if(DataControler.OpenClass.equals("Yes")){
			// With OpenClass "Yes", the home screen is brought up and tracking continues with this
			// activity in the background.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i); 
		}
		if(loginPreferences.getString("PhoneStart","").equals("YES"))
		{
			togal_button.setBackgroundResource(R.drawable.edittext_corner);
			// Set before the listener below is attached, so restoring the checked state does not
			// rewrite the flag.
			togal_button.setChecked(true);
		}
		togal_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The toggle is enabled
					togal_button.setBackgroundResource(R.drawable.edittext_corner);
					loginPreferences = getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
					loginPrefsEditor = loginPreferences.edit();
					// BootUpReceiver skips its launch only for "NO"; both this "YES" and an absent
					// key let it launch.
					loginPrefsEditor.putString("PhoneStart", "YES");
					loginPrefsEditor.commit();
					System.out.println(loginPreferences.getString("PhoneStart", ""));  

				} else {
					// The toggle is disabled
					togal_button.setBackgroundResource(R.drawable.button_corner);
					loginPreferences = getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
					loginPrefsEditor = loginPreferences.edit();
					loginPrefsEditor.putString("PhoneStart", "NO");
					loginPrefsEditor.commit();
					System.out.println(loginPreferences.getString("PhoneStart", ""));
				}
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				loginPreferences = getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
				String checkonoff = loginPreferences.getString("TrackingCheck", "");

				
			    // TrackingCheck cycles "Stop" to "Start", "Start" to "Stop", and "" (never set) to
			    // "Start"; any other value is left as it is. SendLetLong then reads the new value
			    // to start or cancel the timer.
			    if(checkonoff.equals("Stop")){		    	
			    	loginPrefsEditor=loginPreferences.edit();			    	
			    	loginPrefsEditor.putString("TrackingCheck", "Start");
					loginPrefsEditor.commit();
			    	send.setText("Stop Tracking");
					send.setBackgroundResource(R.drawable.green_button);
			    }
				else if(checkonoff.equals("Start")){
			    	loginPrefsEditor=loginPreferences.edit();			    	
			    	loginPrefsEditor.putString("TrackingCheck", "Stop");
					loginPrefsEditor.commit();
			    	send.setText("Start Tracking");
					send.setBackgroundResource(R.drawable.orange_button);
			    }
				else if(checkonoff.equals("")){
			    	loginPrefsEditor=loginPreferences.edit();			    	
			    	loginPrefsEditor.putString("TrackingCheck", "Start");
					loginPrefsEditor.commit();
			    	send.setText("Stop Tracking");
					send.setBackgroundResource(R.drawable.green_button);
			    }				
				SendLetLong();
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (myTimer != null) {
			// Stops the ticks so they no longer post work for a destroyed activity.
			myTimer.cancel();
		}
		super.onDestroy();
	}

	public void SendLetLong() {
		cd = new ConnectionDetector(MainActivity.this);
		isInternetPresent = cd.isConnectingToInternet();

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		String checkonoff = loginPreferences.getString("TrackingCheck", "");
			

		// Without the GPS provider, tracking is forced back to the stopped state, so onCreate will
		// not resume it from the stored flag.
		if (!isGPSEnabled) {
			send.setText("Start Tracking"); 
			send.setBackgroundResource(R.drawable.orange_button);
			loginPrefsEditor = loginPreferences.edit();			  
		    loginPrefsEditor.putString("TrackingCheck", "Stop");
		    loginPrefsEditor.commit();			 
			LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE); 
			boolean gps_enabled = false;
			boolean network_enabled = false;

			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 

			if(gps_enabled && network_enabled){
				return;
			}else{ 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Location Services Not Active");
				builder.setMessage("Please enable Location Services and GPS");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//Show location settings when the user acknowledges the alert dialog
						Intent  intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}});
				Dialog alertDialog = builder.create();
				// Only dismissal by an outside touch is blocked; the OK button opens the system
				// location settings.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}

		} else {
			// A stored "Stop" cancels the running timer; any other value starts a new one.
			if(checkonoff.equals("Stop")){				
				if (myTimer != null) {
					myTimer.cancel();
				}
			}else{
			Toast.makeText(MainActivity.this,"Sending Data on Server!", Toast.LENGTH_SHORT).show();
			myTimer = new Timer();
			// The first tick fires at once, then one every Interval seconds; Interval "30" gives a
			// 30000 ms period. Timer.schedule rejects a period of zero or less, so Interval must
			// parse to a positive whole number before tracking starts.
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					System.out.println("Execution");
					TimerMethod();

				}
			}, 0,Integer.parseInt(DataControler.Interval) * 1000);
			}			
		}
	}

	private void TimerMethod() {
		// The Timer runs on its own thread, and runOnUiThread moves each tick onto the main
		// thread, where the location, database and preference work happens.
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			new threadDataSender(MainActivity.this);
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp uses GMT with the pattern yyyy-MM-dd HH:mm:ss, whatever the device
			// time zone is.
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			String DateTime = dateFormatGmt.format(new Date());

			gpsTracker = new GPSTracker(MainActivity.this);
			if (gpsTracker.canGetLocation()) {

				Criteria criteria = new Criteria();
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				try {
					// The last known fix from the best provider, enabled or not, is kept as a
					// fallback. Any exception, such as from a null location, is ignored, so lat,
					// lng and alti keep the previous tick's values.
					String provider = locationManager.getBestProvider(criteria,false);
					Location location = locationManager
							.getLastKnownLocation(provider);
					lat = location.getLatitude();
					lng = location.getLongitude();
					alti = location.getAltitude();

				} catch (Exception e) {

				}

				stringLatitude = String.valueOf(gpsTracker.getLatitude());
				stringLongitude = String.valueOf(gpsTracker.getLongitude());
				stringAltitude = String.valueOf(gpsTracker.getAltitude());

				// GPSTracker's reading is used first. If either coordinate prints as "0.0", the
				// fallback fix is tried, and if that is also zero the tick ends without queuing
				// anything.
				if ((stringLatitude.equalsIgnoreCase("0.0"))
						|| (stringLongitude.equalsIgnoreCase("0.0"))) {
					stringLatitude = String.valueOf(lat);
					stringLongitude = String.valueOf(lng);
					stringAltitude = String.valueOf(alti);

					if ((stringLatitude.equalsIgnoreCase("0.0"))
							|| (stringLongitude.equalsIgnoreCase("0.0"))) {
						return;
					} else {
						// Each value is cut to its first eight characters, not rounded: 28.6139391
						// becomes 28.61393 and -122.4194155 becomes -122.419, so negative values
						// keep one decimal fewer.
						if (stringLatitude.length() > 8) {
							stringLatitude = stringLatitude.substring(0, 8);
						}
						if (stringLongitude.length() > 8) {
							stringLongitude = stringLongitude.substring(0, 8);
						}
						if (stringAltitude.length() > 8) {
							stringAltitude = stringAltitude.substring(0, 8);
						}
					}
				} else {
					if (stringLatitude.length() > 8) {
						stringLatitude = stringLatitude.substring(0, 8);
					}
					if (stringLongitude.length() > 8) {
						stringLongitude = stringLongitude.substring(0, 8);
					}
					if (stringAltitude.length() > 8) {
						stringAltitude = stringAltitude.substring(0, 8);
					}
				}
				// The message format is Unique_Id,latitude,longitude,altitude,timestamp, which is
				// the row text that DatabaseAdapter later sends as one datagram.
				String trackerMessage = DataControler.Unique_Id + ","
						+ stringLatitude + "," + stringLongitude + ","
						+ stringAltitude + "," + DateTime;
				System.out.println("trackerMessage is>>>" + trackerMessage);

				
					DatabaseAdapter mDbHelper = new DatabaseAdapter(MainActivity.this);
					// Every tick queues its message before any send, so positions taken while
					// offline are stored and go out in a later pass.
					mDbHelper.createDatabase();
					mDbHelper.open();									
					mDbHelper.InsertData(trackerMessage);
					
					loginPrefsEditor = loginPreferences.edit();			  
				    loginPrefsEditor.putString("CheckDataOnDataBase", "Yes");
				    loginPrefsEditor.commit();
					cd = new ConnectionDetector(MainActivity.this);					
					isInternetPresent = cd.isConnectingToInternet();					
					ticksSinceSend++;					
					
					// A send needs at least three ticks since the last one and a live connection;
					// with Interval 10, that is at most one send pass every 30 seconds.
					if(ticksSinceSend>=3 && isInternetPresent)
					{
						loginPrefsEditor = loginPreferences.edit();
						test = loginPreferences.getString("CheckDataOnDataBase", "");	
						// The counter resets only when a send ran. sendStoredData then sets
						// CheckDataOnDataBase back to "No" if the table had rows.
						if(test.equals("Yes"))
						{
							mDbHelper.createDatabase();
							mDbHelper.open();
							mDbHelper.sendStoredData();
							ticksSinceSend=0;
						}						
					}					
			}
		}
	};

	/**
	 * Returns "Yes" or "No" for the current connection and stores the same result in
	 * isInternetPresent.
	 */
	public String checkInter() {

		String InternetPresent;
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			InternetPresent = "Yes";
		} else {
			InternetPresent = "No";
		}
		return InternetPresent;
	}
}
