/*
 * An IntentService subclass that hands a null name to its parent and whose intent handler only
 * throws AbstractMethodError.
 */
package com.pribevan.myprofiler;

import android.app.IntentService;
import android.content.Intent;

public class ProfilerIntentService extends IntentService {

	public static int serviceCount;

	protected ProfilerIntentService() {
		super(null);

	}

	protected void onHandleIntent(Intent arg0) {
		throw new AbstractMethodError();

	}

}
