package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.profiler.OrderCountFetcher;

import com.pribevan.QRScanner.CaptureActivity;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.FeedbackDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.custom.dialogbox.SignInDialog;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.settings.impressum_screen;
import com.pribevan.version.R;

/**
 * The home screen, where every "back to main" leads: one entry per screen or dialog that starts
 * here. It also shows a pushed message it is opened with, starts the automatic sync when a splash
 * opens it and update_type is Automatic, and goes on with an install left by
 * flash_screen.installProfilerFromEmail or a referrer that ReferrerReceiver stored before it.
 * While shown, it shows a message pushed in the foreground ("pushNotification") the same way, and
 * the signed-in user's order count on the wallet entry.
 */
public class first_screen extends Activity implements View.OnClickListener {

	/** UCID that ActionDialog "qrcode_store_first"/"qrcode_store_profiler" saves for a later install. */
	public static String upcCode;

	/** The name BusinessProfileSync reports to; the same calls as TaskCallback. */
	public interface TaskCallback extends com.pribevan.MainActivity.TaskCallback {
	}

	private static final int[] ENTRIES = {R.id.entry_business, R.id.entry_wallet, R.id.entry_add_card,
			R.id.entry_help, R.id.entry_sign_up, R.id.entry_sign_in, R.id.entry_sign_out, R.id.entry_language,
			R.id.entry_feedback, R.id.entry_about, R.id.entry_impressum, R.id.entry_qr_slider,
			R.id.entry_update, R.id.entry_update_frequency, R.id.entry_default_page};

	/** The wallet entry's label, shown with the order count that OrderCountFetcher stores. */
	private CharSequence walletLabel;

	/** "pushCount" (OrderCountFetcher) shows the new order count, "pushNotification" the pushed message. */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("pushCount".equals(intent.getAction()))
				showOrderCount();
			else
				handleExtras(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the stored language, which PopupDialog "lang" changes before it restarts this screen,
		// set before the entries are inflated, from the database that loadOwnProfile prepares
		ProfileChecker.loadOwnProfile(this);
		LocaleSwitcher.setAppLocale(getResources(), null, this);
		setContentView(R.layout.first_screen);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		walletLabel = ((TextView) findViewById(R.id.entry_wallet)).getText();
		handleExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleExtras(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Signed in means an own personal profile is stored: then sign-out is offered instead.
		// ProfileChecker only sets its statics when it finds the profile: start from signed out.
		ProfileChecker.hasProfile = false;
		CustomizeDialog.dialogMode = 0;
		ProfileChecker.loadOwnProfile(this);
		boolean signedIn = ProfileChecker.hasProfile;
		findViewById(R.id.entry_sign_up).setVisibility(signedIn ? View.GONE : View.VISIBLE);
		findViewById(R.id.entry_sign_in).setVisibility(signedIn ? View.GONE : View.VISIBLE);
		findViewById(R.id.entry_sign_out).setVisibility(signedIn ? View.VISIBLE : View.GONE);
		showOrderCount();
		IntentFilter pushes = new IntentFilter("pushCount");
		pushes.addAction("pushNotification");
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, pushes);
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (signedIn && network != null && network.isConnected()) {
			// OrderCountFetcher calls the server on the calling thread
			new Thread() {
				@Override
				public void run() {
					OrderCountFetcher.fetchOrderCount(first_screen.this);
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
	}

	private void showOrderCount() {
		String count = getSharedPreferences("UserDetails", MODE_PRIVATE).getString("order_count", "");
		((TextView) findViewById(R.id.entry_wallet)).setText(count.isEmpty() ? walletLabel : walletLabel + " (" + count + ")");
	}

	/** EncodeActivity's "view"="qr_slide" (userid, exp_pos) needs nothing more: this home has no card slider to focus. */
	private void handleExtras(Intent intent) {
		if ("flash_screen".equals(intent.getStringExtra("auto_up_doo_frpg"))
				&& "Automatic".equalsIgnoreCase(flash_screen.updateType)) {
			startService(new Intent(this, MySimpleService.class));
		}
		String message = intent.getStringExtra("message");
		if (message != null && !message.isEmpty()) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("NotificationID", 0));
			String title = getString("BUSINESS_INFO".equals(intent.getStringExtra("NotificationPREFIX"))
					? R.string.bus_pribevan : R.string.pup_header2_var);
			new MessageDialog(this, null, title, message, "info_notifi").show();
		}
		String referrer = getSharedPreferences("referrer", 0).getString("referrer", flash_screen.install_Data);
		if (referrer != null) {
			getSharedPreferences("referrer", 0).edit().remove("referrer").commit();
			flash_screen.readInstallData(referrer);
			flash_screen.install_Data = null;
			Intent install = new Intent(this, flash_screen_myprofiler.class);
			install.putExtra("ucid", flash_screen.ucid);
			install.putExtra("password", flash_screen.password);
			startActivity(install);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.entry_business) {
			startActivity(new Intent(this, commercial_list_screen.class));
		} else if (id == R.id.entry_wallet) {
			startActivity(new Intent(this, My_Wallet.class));
		} else if (id == R.id.entry_add_card) {
			new ProfileChoiceDialog(this, 1, ProfileChecker.hasProfile, 0).show();
		} else if (id == R.id.entry_help) {
			startActivity(new Intent(this, help_videos.class));
		} else if (id == R.id.entry_sign_up) {
			startActivity(new Intent(this, register_screen_new.class));
		} else if (id == R.id.entry_sign_in) {
			startActivity(new Intent(this, SignInDialog.class));
		} else if (id == R.id.entry_sign_out) {
			new ActionDialog(this, null, getString(R.string.signout), getString(R.string.pupup_rem_conn_thisdev_msg),
					"personal_remove_delete", null).show();
		} else if (id == R.id.entry_language) {
			new PopupDialog(this, null, "lang", null, null, null).show();
		} else if (id == R.id.entry_update) {
			new PopupDialog(this, null, "update", null, null, null).show();
		} else if (id == R.id.entry_update_frequency) {
			new PopupDialog(this, null, "update_sche", null, null, null).show();
		} else if (id == R.id.entry_default_page) {
			new PopupDialog(this, null, "default_page", null, null, null).show();
		} else if (id == R.id.entry_feedback) {
			new FeedbackDialog(this, null, "", "", "settings_screen").show();
		} else if (id == R.id.entry_about) {
			startActivity(new Intent(this, About.class));
		} else if (id == R.id.entry_impressum) {
			startActivity(new Intent(this, impressum_screen.class));
		} else if (id == R.id.entry_qr_slider) {
			startActivity(new Intent(this, qr_slider.class));
		}
	}

	/** The camera permission that ProfileChoiceDialog asked for (request 100) opens the QR scanner. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent scan = new Intent(this, CaptureActivity.class);
			scan.putExtra("from", "i_icon");
			startActivity(scan);
			finish();
		}
	}
}
