package com.pribevan.QRScanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import app.profiler.AesCipher;
import app.profiler.CreateStampTask;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import app.profiler.PointsReader;
import app.profiler.SwapEikardsCall;

import com.pribevan.MainActivity.TaskCallback;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import java.util.ArrayList;

/**
 * The QR scanner. The camera is a device, so this screen takes the decoded text it is handed:
 * the extra "SCAN_RESULT" when it starts, or handleDecode(text) while it is open. A card code is
 * installed as if typed on the code-entry screen that this one extends (so its field also offers
 * manual entry): "https://cards.example/profile/UCID", "P-UCID" or a bare UCID as they are, and
 * the business share links "https://app.example/card/UCID" and
 * "https://app.example/businessshare/AES("BUS", UCID#sharer)#BUS" by their business UCID.
 * The signed-in user's codes from others:
 * - a swap code "AES("SWAP", UCID#name)#SWAP", also behind "https://qrshare.example/cards/" (as
 *   EncodeActivity shows it): asks whether to share the own business cards with that user, then
 *   sends SwapEikards;
 * - a receipt code "VC:BUSINESS_UCID#DATE#TIME#RECEIPT_NUMBER#AMOUNT#POINTS#VERIFICATION_CODE":
 *   collects its points (PointsReader); they show in the wallet after the next points update;
 * - a business's stamp code "SR:BUSINESS_UCID": collects a stamp there (CreateStampTask).
 * Back leaves to the screen named by the "from" extra.
 */
public class CaptureActivity extends online_profiler_installation_screen implements TaskCallback {

	/** Whether the task that runs is CreateStampTask (else PointsReader), and its progress. */
	private boolean stampTask;
	private ProgressDialog taskProgress;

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
		if (code.startsWith("VC:") && code.split("#", -1).length >= 7) {
			String[] f = code.substring(3).split("#", -1);
			PointsReader reader = new PointsReader(this);
			stampTask = false;
			PointsReader.lastResult = null;
			reader.prepare(this, MainActivity.loadOwnUcid(), f[0], f[1], f[2], f[3], f[4], f[5], f[6], this);
			reader.execute();
			return;
		} else if (code.startsWith("SR:")) {
			CreateStampTask stamp = new CreateStampTask(this);
			stampTask = true;
			stamp.configure(this, MainActivity.loadOwnUcid(), code.substring(3), this);
			stamp.execute();
			return;
		} else if (code.contains("#SWAP")) {
			try {
				String[] user = new AesCipher("SWAP").decrypt(code.replace("https://qrshare.example/cards/", "").split("#")[0]).split("#");
				new ActionDialog(this, null, getString(R.string.pupup_share_pribevan_msg),
						getString(R.string.swap_cards_question, user[1]), "SWAPEIKARD#", swapHandler(user[0])).show();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (code.startsWith("https://app.example/card/")) {
			code = code.substring("https://app.example/card/".length());
		} else if (code.contains("businessshare/") && code.contains("#BUS")) {
			try {
				code = new AesCipher("BUS").decrypt(code.split("businessshare/")[1].split("#")[0]).split("#")[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		userName.setText(code);
		onRunButtonClick(userName);
	}

	/**
	 * Answers the "SWAPEIKARD#" question: OK (what 0) shares the own business cards (arg2 1) with
	 * the scanned user through SwapEikardsCall, which must run off the main thread; Cancel does nothing.
	 */
	private Handler swapHandler(final String target) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0)
					return;
				final String own = ActionDialog.ownUcid, sharePersonal = String.valueOf(msg.arg1);
				final String shareCorporate = msg.arg2 == 1 ? businessCards() : "";
				final LocationTracker location = new LocationTracker(CaptureActivity.this);
				new Thread() {
					@Override
					public void run() {
						SwapEikardsCall.status = null;
						SwapEikardsCall.submit(own, own, target, "", sharePersonal, shareCorporate, String.valueOf(location.getLatitude()),
								String.valueOf(location.getLongitude()), CaptureActivity.this);
						runOnUiThread(new Runnable() {
							public void run() {
								showResult(R.string.pupup_share_pribevan_msg, SwapEikardsCall.status, R.string.swap_cards_done);
							}
						});
					}
				}.start();
			}
		};
	}

	/** The installed business cards, "#" between their UCIDs. */
	private String businessCards() {
		LoyaltyDatabase db = LoyaltyDatabase.getInstance(this);
		db.openDatabase();
		StringBuilder cards = new StringBuilder();
		for (ArrayList<String> row : db.query("SELECT ucid FROM commercial WHERE profiler_type='BUSINESS' AND profiler_status='ACTIVE'", null))
			cards.append(cards.length() > 0 ? "#" : "").append(row.get(0));
		db.close();
		return cards.toString();
	}

	/** A task's result: the done text when its status is OK, else the status, if it got one. */
	private void showResult(int title, String status, int done) {
		new MessageDialog(this, null, getString(title), "OK".equalsIgnoreCase(status) ? getString(done)
				: status == null ? getString(R.string.unkown) : status, "error").show();
	}

	@Override
	public void onProgress(String text) {
		if (taskProgress == null)
			taskProgress = ProgressDialog.show(this, "", text);
		taskProgress.setMessage(text);
	}

	@Override
	public void onComplete() {
		taskProgress.dismiss();
		taskProgress = null;
		if (stampTask)
			showResult(R.string.stamps_txt, CreateStampTask.stampStatus, R.string.stamp_collected);
		else
			showResult(R.string.scan_bill_qr, PointsReader.lastResult, R.string.points_collected);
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
