package com.pribevan.QRScanner;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;

import app.profiler.AesCipher;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;

/**
 * The QR scanner. The camera is a device, so this screen takes the decoded text it is handed:
 * the extra "SCAN_RESULT" when it starts, or handleDecode(text) while it is open. A card code is
 * installed as if typed on the code-entry screen that this one extends (so its field also offers
 * manual entry): "https://cards.example/profile/UCID", "P-UCID" or a bare UCID as they are, and
 * the business share links "https://app.example/card/UCID" and
 * "https://app.example/businessshare/AES("BUS", UCID#sharer)#BUS" by their business UCID.
 * Back leaves to the screen named by the "from" extra.
 */
public class CaptureActivity extends online_profiler_installation_screen {

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		String decoded = getIntent().getStringExtra("SCAN_RESULT");
		if (decoded != null)
			handleDecode(decoded);
	}

	/** Routes a decoded QR text. */
	public void handleDecode(String text) {
		String code = text.trim();
		if (code.startsWith("https://app.example/card/")) {
			code = code.substring("https://app.example/card/".length());
		} else if (code.contains("businessshare/") && code.contains("#BUS")) {
			try {
				code = new AesCipher("BUS").decrypt(code.split("businessshare/")[1].split("#")[0]).split("#")[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The field's 8-character filter would cut a prefixed code, so it is lifted while the code is set.
		InputFilter[] filters = userName.getFilters();
		userName.setFilters(new InputFilter[0]);
		userName.setText(code);
		userName.setFilters(filters);
		onRunButtonClick(userName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, "i_eik_bus".equals(fromActivity) ? commercial_list_screen.class : first_screen.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
