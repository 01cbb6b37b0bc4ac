package com.pribevan.MainActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that can travel in an Intent extra (flash_screen_update puts it into the alarm
 * intent) and hands each result it receives to the listener set on it.
 */
public class CallbackReceiver extends ResultReceiver {

	public interface ResultCallback {
		void onResult(int resultCode, Bundle resultData);
	}

	private ResultCallback listener;

	public CallbackReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}
}
