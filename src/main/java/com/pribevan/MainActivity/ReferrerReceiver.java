/*
 * Hands the install-referrer value to flash_screen.installProfilerFromEmail and stores it. The
 * "referrer" extra is URL-decoded as UTF-8. Every path, failures included, calls
 * installProfilerFromEmail and then writes the value it used to the private "referrer" preferences
 * under the key "referrer".
 */
package com.pribevan.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {

	String rawReferrer;
	String decodedReferrer;

	@Override
	public void onReceive(Context context, Intent intent) {

		String referrer_value;

		try{

			// A null action throws here; the catch then passes and stores null.
			if(intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){

				rawReferrer = intent.getStringExtra("referrer");


				if(rawReferrer != null){

					decodedReferrer = URLDecoder.decode(rawReferrer, "UTF-8");
					referrer_value = decodedReferrer;

					// A malformed escape in decode, or an exception from this call, sends control
					// to the catch, which calls it with null.
					flash_screen.installProfilerFromEmail(context,referrer_value);

					// Mode 0 is MODE_PRIVATE; commit() writes synchronously and its result is
					// ignored.
					SharedPreferences referrer_prefres = context.getSharedPreferences("referrer", 0);
					SharedPreferences.Editor referrer_prefresEditor = referrer_prefres.edit();
					referrer_prefresEditor.putString("referrer", referrer_value);
					referrer_prefresEditor.commit();


				}else{

					// With no extra, decodedReferrer is used as it is: null unless an earlier
					// broadcast to this same object set it.
					referrer_value = decodedReferrer;

					flash_screen.installProfilerFromEmail(context,referrer_value);

					SharedPreferences referrer_prefres = context.getSharedPreferences("referrer", 0);
					SharedPreferences.Editor referrer_prefresEditor = referrer_prefres.edit();
					referrer_prefresEditor.putString("referrer", referrer_value);
					referrer_prefresEditor.commit();
				}

			}else{
				// Any other action or a null intent passes this fixed text instead.
				referrer_value = "intent value is nulll";

				flash_screen.installProfilerFromEmail(context,referrer_value);

				SharedPreferences referrer_prefres = context.getSharedPreferences("referrer", 0);
				SharedPreferences.Editor referrer_prefresEditor = referrer_prefres.edit();
				referrer_prefresEditor.putString("referrer", referrer_value);
				referrer_prefresEditor.commit();

			}
		}catch(Exception ex){


			referrer_value = null;

			flash_screen.installProfilerFromEmail(context,referrer_value);


			SharedPreferences referrer_prefres = context.getSharedPreferences("referrer", 0);
			SharedPreferences.Editor referrer_prefresEditor = referrer_prefres.edit();
			referrer_prefresEditor.putString("referrer", referrer_value);
			referrer_prefresEditor.commit();
		}	


	}

}
