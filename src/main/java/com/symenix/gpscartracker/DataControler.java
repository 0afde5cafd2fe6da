/*
 * Holds process-wide static settings shared across screens. SplashLoginWeb fills the server
 * address, port, interval and message from the login answer, MainActivity reads them to build
 * tracker messages, and DatabaseAdapter reads them to send stored rows.
 */
package com.symenix.gpscartracker;

public class DataControler {
	private static DataControler datacontrol;

	public static String OpenClass;
	public static String Unique_Id;
	/**
	 * Seconds between location ticks. MainActivity multiplies this value by 1000 for its timer
	 * period.
	 */
	public static String Interval ="0";
	public static String txtMessage;

	public static String web_service_username="admin";
	public static String web_service_password="YOUR_WEB_SERVICE_PASSWORD";

	public static String site_ip;
	public static String port_number;
	public static String Message;
	public static boolean CounterModifyPolyGone = false;

	public static String AUTH="authentication";

	public static String WebServiceUrl = "http://tracking.example/service/index.php/xmlrpc_server/";

	public static String[] latLongStorage={"","","",""};

	private static DataControler getvalue()
	{
		if(datacontrol == null)
			datacontrol = new DataControler();
		return datacontrol;
	}
}
