/*
 * Shows a splash layout, stores whether the launch intent carried a "PhoneStart" extra in a shared
 * static field, and checks connectivity once during creation. After a fixed delay, the screen
 * takes one of two paths. With a connection, a worker thread writes the device ID to shared static
 * state and then runs the login object's background step. Without one, an alert appears whose OK
 * button closes the screen. The connectivity result is captured in onCreate, so a connection
 * gained during the delay is not seen.
 */
package com.symenix.gpscartracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

public class SplashScreenActivity extends Activity {

    SplashLoginWeb loginDirect;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    int i = 0;

    public SharedPreferences IntroPreference;

    /**
     * Delay in milliseconds before the connectivity branch runs, so 3000 means three seconds after
     * onCreate.
     */
    private int SPLASH_TIME = 3000;

    public SharedPreferences loginPreferences;
    public SharedPreferences.Editor loginPrefsEditor;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        Intent i = getIntent();
        // A missing extra resets the shared value to an empty string, so a value from an earlier
        // launch does not carry over.
        if (i.hasExtra("PhoneStart")) {
            DataControler.OpenClass = i.getExtras().get("PhoneStart").toString();
        }
        else{
            DataControler.OpenClass = "";
        }

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        moveToOtherPlace();
    }
    @SuppressWarnings("deprecation")
    void showAlertDialog(Context context, String title, String message,
                                 Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Icon to Dialog
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            // Pressing OK closes the activity, so the app cannot go on without a connection or a sign-in.
            public void onClick(DialogInterface dialog, int which) {
                finish();
                alertDialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    private void moveToOtherPlace() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This reads the flag set in onCreate rather than checking the connection again.
                if (isInternetPresent) {
                    // The login object is built on the main thread with this activity and is then
                    // used from the worker thread.
                    loginDirect = new SplashLoginWeb(SplashScreenActivity.this);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String IMEI_Number = telManager.getDeviceId();
                            // The device ID is written to the shared field before the login step
                            // starts on this same thread.
                            DataControler.Unique_Id = IMEI_Number;
                            Log.d("your device IMEI number -->", String.valueOf(IMEI_Number));
                            loginDirect.doInBackground();
                        }
                    });
                    thread.start();
                } else {
                    showAlertDialog(SplashScreenActivity.this, "No Internet Connection",
                            "You don't have internet connection.", false);
                }
            }
        }, SPLASH_TIME);
    }
}
