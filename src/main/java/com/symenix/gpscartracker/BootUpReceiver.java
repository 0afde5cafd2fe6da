/*
 * Reacts to a broadcast by reading the PhoneStart flag from the loginPrefs store and, unless the
 * flag is exactly "NO", opening SplashScreenActivity. MainActivity's toggle writes that flag, so
 * turning the toggle off stops this launch.
 */
package com.symenix.gpscartracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {
	public static SharedPreferences loginPreferences;
	public static SharedPreferences.Editor loginPrefsEditor;
	String phoneStart;
	@Override
	public void onReceive(Context context, Intent intent) {
		loginPreferences = context.getSharedPreferences("loginPrefs",
				Context.MODE_PRIVATE);
		// A missing key yields "", which is not "NO", so the splash opens until the toggle has
		// been switched off once.
		phoneStart = loginPreferences.getString("PhoneStart", "");    
		System.out.println("phoneStart is>>>>>"+phoneStart);
		if(phoneStart.equals("NO"))
		{
			System.out.println("application not open");
		}
		else								
		{
			// Launch the splash screen unless auto-start was turned off
			 Intent i = new Intent(context, SplashScreenActivity.class);
			 i.putExtra("PhoneStart", "Yes");
			 // Needed because the Context given to a receiver is not an Activity, and starting an
			 // activity from outside one requires FLAG_ACTIVITY_NEW_TASK.
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(i); 
		}		
	}
}
