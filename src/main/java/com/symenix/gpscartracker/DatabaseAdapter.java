/*
 * Wraps a local SQLite table, tracker_table, that queues tracker messages. InsertData appends one
 * row per message. sendStoredData walks every row and, while the device is online, sends each
 * message as a UDP datagram to DataControler.site_ip and port_number on a thread of its own, then
 * deletes that row. MainActivity calls createDatabase and open before either method. After a pass
 * over a non-empty table, sendStoredData clears the CheckDataOnDataBase flag in MainActivity's
 * shared preferences.
 */
package com.symenix.gpscartracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DatabaseAdapter {
	protected static final String TAG = "DataAdapter";
	private final Context mContext;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	public SharedPreferences loginPreferences;
	public SharedPreferences.Editor loginPrefsEditor;
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;

	public DatabaseAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	public DatabaseAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			// Any IOException from the helper is rethrown as an unchecked Error, so the failure
			// reaches the caller instead of a half-ready adapter being returned.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public DatabaseAdapter open() throws SQLException {
		// Does no work; it only allows chained calls.
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	@SuppressLint("NewApi")
	public Cursor sendStoredData() {
		String sql = "SELECT *" + "from tracker_table";
		Cursor c = null;
		 
		mDbHelper.openDataBase();

		mDbHelper.close();
		mDb = mDbHelper.getReadableDatabase();
		c = mDb.rawQuery(sql, null);			
		if (c != null) {
			System.out.print("ALL DATA  HERE == " + c.toString());
			new threadDataSender(mContext);
			if (c.moveToFirst()) {
				do {
					cd = new ConnectionDetector(mContext);					
					// Connectivity is checked again for each row, so rows read while offline stay
					// in the table for a later pass.
					isInternetPresent = cd.isConnectingToInternet();

					String key_String = c.getString(c.getColumnIndex("massage_string"));
					int id = c.getInt(c.getColumnIndex("id"));
					DataControler.Message = key_String;	

					if (isInternetPresent) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try  {
									String SERVERIP = DataControler.site_ip;
									// The port is parsed inside the thread, so a null or
									// non-numeric port throws here and the outer handler catches
									// it, and no datagram goes out.
									int SERVERPORT = Integer.parseInt(DataControler.port_number);
									String MESSAGEFORSEND = key_String;
									try {
										InetAddress serverAddr = InetAddress.getByName(SERVERIP);
										DatagramSocket socket = new DatagramSocket();
										// An empty message produces no datagram, but the socket is
										// still closed.
										if (!MESSAGEFORSEND.isEmpty()) {
											byte[] buf = MESSAGEFORSEND.getBytes();
											DatagramPacket packet = new DatagramPacket(buf,buf.length, serverAddr, SERVERPORT);
											socket.send(packet);
											System.out.println("data server pr chala gaya");
										}
										socket.close();
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("Got error");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						thread.start();
						String deletQ="DELETE FROM tracker_table WHERE id="+ id;
						mDb.execSQL(deletQ);
						System.out.println("testfhfg");	

					}
					System.out.println("F_name is>>>" + key_String);
				} while (c.moveToNext());
				// Requires MainActivity.loginPreferences to have been assigned in
				// MainActivity.onCreate. This line runs only when the cursor had at least one row.
				MainActivity.loginPrefsEditor = MainActivity.loginPreferences.edit();
				MainActivity.loginPrefsEditor.putString("CheckDataOnDataBase", "No");
				MainActivity.loginPrefsEditor.commit();
				System.out.println("its done");
			}
			c.close();
		}
		mDb.close();
		return c;
	}

	public void FavUpdateData() {

	}

	public void InsertData(String data) {
		mDbHelper.openDataBase();
		mDbHelper.close();
		mDb = mDbHelper.getReadableDatabase();

		String Insrt="INSERT INTO tracker_table (massage_string) VALUES (?)";
		// The message is bound as a parameter, so commas or quotes in it are stored as plain text.
		mDb.execSQL(Insrt, new Object[] { data });
		mDb.close();
	}

}
