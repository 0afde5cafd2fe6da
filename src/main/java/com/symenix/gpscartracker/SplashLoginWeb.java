/*
 * Logs the device in by posting the web service credentials and DataControler.Unique_Id as a form
 * to the mobileTracker endpoint on a background thread. Back on the main thread, it reads the
 * server's answer into DataControler and opens MainActivity, or shows a failure dialog. The
 * context passed in is kept in a static field and cast to Activity, and to SplashScreenActivity on
 * failure, so it must be that screen.
 */
package com.symenix.gpscartracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashLoginWeb extends AsyncTask<Object, String, Void> {

	public static Context cxt;
	private String responseText="";
	private String error = null;
	/**
	 * Built from DataControler.WebServiceUrl when the task is constructed, so a later change to
	 * that field does not affect a task already created.
	 */
	private String registrationUrl = DataControler.WebServiceUrl+"mobileTracker";

	public SplashLoginWeb(Context cont) {
		cxt = cont;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Void result) {
			try {
				// The expected answer is a JSON array whose first element holds a mobileTracker
				// object with string fields IP, Port, Interval and Message. An empty responseText,
				// left by a failed request, makes this constructor throw, which leads to the
				// dialog.
				JSONArray array = new JSONArray(responseText);
				JSONObject obj = array.getJSONObject(0);
				JSONObject mobileTracker = obj.getJSONObject("mobileTracker");
				DataControler.site_ip = mobileTracker.getString("IP");
				DataControler.port_number = mobileTracker.getString("Port");
				DataControler.Interval = mobileTracker.getString("Interval");
				DataControler.txtMessage = mobileTracker.getString("Message");
				
				cxt.startActivity(new Intent(cxt,MainActivity.class));
				((Activity) cxt).finish();
			}catch (Exception e) {
				e.printStackTrace();
				// a splash already left with Back gets no dialog
				if (!((Activity) cxt).isFinishing()) {
					((SplashScreenActivity) cxt).showAlertDialog(cxt, "Login Failed",
							error != null ? error : "Unexpected answer from the server.", false);
				}
			}
	}

	@Override
	
	public Void doInBackground(Object... args) {
		// Create a new HttpClient and Post Header

		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();

			HttpPost httppost = new HttpPost(registrationUrl);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();            
            nameValuePairs.add(new BasicNameValuePair("web_service_username",DataControler.web_service_username));
            nameValuePairs.add(new BasicNameValuePair("web_service_password",DataControler.web_service_password));
            nameValuePairs.add(new BasicNameValuePair("IMEI_Number",DataControler.Unique_Id));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            httppost.setEntity(entity); 
            // BasicResponseHandler returns the body as text and throws HttpResponseException, an
            // IOException, for a status of 300 or more, so its message reaches the dialog through
            // error.
            responseText = httpclient.execute(httppost, res);
			System.out.println("responseText"+ responseText);						
			
		} catch (UnsupportedEncodingException e) {
			// Caught ahead of IOException, its superclass, so an encoding failure leaves error
			// null and produces the generic dialog text.
			e.printStackTrace();
		} catch (IOException e) {
			error = e.getMessage();
			System.out.println("Errror is :"+error);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the answer, or its absence, is handled on the main thread, as AsyncTask would
		((Activity) cxt).runOnUiThread(new Runnable() {
			public void run() {
				onPostExecute(null);
			}
		});

		return null;
	}
}
