package com.symenix.gpscartracker;

import android.content.Context;

/** Created on each tick and each forwarding pass; the sending itself is DatabaseAdapter's. */
public class threadDataSender {
	/**
	 * The context is not kept, so constructing one has no effect here.
	 */
	public threadDataSender(Context context) {
	}
}
