/*
 * Shows a coupon as a CODE_128 barcode built from the "DATA" extra, rotated to portrait, with the
 * "per_code" extra as text, and decides where the user goes when they leave. The close button and
 * the back key use the same three-way routing. If "pageFrom" names a business screen, the voucher
 * list opens. If "from" is the loyalty detail screen, wallet tab 2 opens. Otherwise wallet tab 0
 * opens, and when a network is connected, updatePoints first runs PointsUpdater2 on a background
 * thread. It then messages updateHandler, which dismisses the progress dialog and opens the
 * wallet.
 */
package com.pribevan.QRScanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.PointsUpdater2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.loyalty.vouchersSingleBus;
import com.pribevan.version.R;

public class Redeem_coupon_Bar extends Activity {

	Context context;

	/**
	 * Created only on the online leave path and dismissed later in updateHandler, so the same
	 * field links the two.
	 */
	public ProgressDialog progressDialog = null;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	/**
	 * Holds "NPTU" until a leave path replaces it with MainActivity.loadOwnUcid() just before
	 * updatePoints, which passes it as the first argument.
	 */
	String nptuCode = "NPTU";

	private static final String tag = Redeem_coupon_Bar.class.getSimpleName();
	ImageView barcodeImageView;
	TextView contentsTextView;
	/**
	 * busUcid comes from "bus_ucid" and is forwarded to the next screen. busUcidAlt comes from
	 * "busUCID" and goes only to the points update.
	 */
	String data, ucid, busName, expireDate, busUcid, expireDays;
	LinearLayout closeButton;
	/**
	 * fromScreen and sourceScreen are both read from the same "from" extra. Routing consults only
	 * sourceScreen.
	 */
	String fromScreen, couponType, perCode, sourceScreen;
	String busUcidAlt, pageFrom;
	BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		context = this;
		// Initializing views
		setContentView(R.layout.redeem_bar_code);
		contentsTextView = (TextView) findViewById(R.id.contents_text_view);
		barcodeImageView = (ImageView) findViewById(R.id.image_view);

		// getting values from passed intent
		Intent i = getIntent();
		// The barcode content encoded in onResume. perCode, not this value, is what the text view
		// shows.
		data = i.getStringExtra("DATA");
		ucid = i.getStringExtra("UCID");
		busName = i.getStringExtra("bus_name");
		perCode = i.getStringExtra("per_code");
		busUcid = i.getStringExtra("bus_ucid");
		fromScreen = i.getStringExtra("from");
		expireDate = i.getStringExtra("expire_dt");
		couponType = i.getStringExtra("coupon_type");
		expireDays = i.getStringExtra("expire_days");
		sourceScreen = i.getStringExtra("from");
		busUcidAlt = i.getStringExtra("busUCID");
		pageFrom = i.getStringExtra("pageFrom");

		System.out.println("ucid." + ucid + "flag valyer");
		// Replace some display items
		busName = busName.replaceAll("&amp;", "&");
		busName = busName.replaceAll("&quot;", "\"");
		// The order matters: "&amp;" becomes "&" first, and any "amp;" left over is then dropped.
		// For example "&amp;amp;" becomes "&amp;" and then "&".
		busName = busName.replaceAll("amp;", "");

		// Shows the coupon code as readable text under the barcode.
		contentsTextView.setText(perCode);

		// Display items
		try {
			System.out.println("final." + data);
			System.out.println("~ ucid val is." + ucid);
		} catch (Exception ex) {
			// some problem with data
			ex.printStackTrace();
		}

		closeButton = (LinearLayout) findViewById(R.id.close_but);

		// Only changes the background colour on press and release. Returning false leaves the
		// event unconsumed, so the click listener below still fires.
		closeButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					closeButton.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;

				case MotionEvent.ACTION_UP:
					closeButton.setBackgroundColor(Color.parseColor("#c7c7c7"));
					break;
				}
				return false;
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = null;
				System.out.println("~~ Receve values." + busUcid + ", " + pageFrom);

				// pageFrom is tested before sourceScreen, so a business-screen pageFrom wins even
				// when "from" is the loyalty detail screen.
				if (pageFrom.equalsIgnoreCase("businessListScreen") || pageFrom.equalsIgnoreCase("businessDetaildScreen")) {
					intent = new Intent(context, vouchersSingleBus.class);
					intent.putExtra("ucid", busUcid);
					intent.putExtra("pageFrom", pageFrom);

				} else if (sourceScreen.equalsIgnoreCase("loyalty_detaild_screen")) {
					// My_Wallet.selectedTab is a static field, set before launch so the wallet
					// opens on that tab.
					My_Wallet.selectedTab = 2;
					intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);
					intent.putExtra("ucid", busUcid);

				} else {

					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					networkInfo = connectivityManager.getActiveNetworkInfo();
					// With no active network, getActiveNetworkInfo gives null, and the wallet
					// opens at once without updating points.
					if (networkInfo != null) {
						if (networkInfo.isConnected()) {

							progressDialog = ProgressDialog.show(context, "", context.getString(R.string.points_update));
							progressDialog.setContentView(R.layout.progress_points_updateall);
							// A non-cancelable dialog keeps the user on this screen until
							// updateHandler dismisses it.
							progressDialog.setCancelable(false);

							My_Wallet.selectedTab = 0;
							nptuCode = MainActivity.loadOwnUcid();
							updatePoints();
							// Returning here skips startActivity and finish. updateHandler does
							// both once the update thread reports back.
							return;
						} else {
							My_Wallet.selectedTab = 0;
							intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);

						}
					} else {
						My_Wallet.selectedTab = 0;
						intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);

					}
				}

				startActivity(intent);
				finish();

			}
		});

	}

	// Available Menu Options when pressing menu button
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 1 and 2 must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, context.getResources().getString(R.string.cont_menu_exit_var)).setIcon(R.drawable.exit);
		menu.add(0, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.main_menu);
		return super.onCreateOptionsMenu(menu);

	}

	// Override onKeyDown so we handle the back button click
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeats the close button's routing so the back key and the close button lead to the same
		// place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = null;

			if (pageFrom.equalsIgnoreCase("businessListScreen") || pageFrom.equalsIgnoreCase("businessDetaildScreen")) {
				intent = new Intent(context, vouchersSingleBus.class);
				intent.putExtra("ucid", busUcid);
				intent.putExtra("pageFrom", pageFrom);

			} else if (sourceScreen.equalsIgnoreCase("loyalty_detaild_screen")) {
				My_Wallet.selectedTab = 2;
				intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);
				intent.putExtra("ucid", busUcid);

			} else {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isConnected()) {

						progressDialog = ProgressDialog.show(context, "", context.getString(R.string.points_update));
						progressDialog.setContentView(R.layout.progress_points_updateall);
						progressDialog.setCancelable(false);

						My_Wallet.selectedTab = 0;
						nptuCode = MainActivity.loadOwnUcid();
						updatePoints();
						// Consumes the key without finishing. The activity stays open behind the
						// dialog until updateHandler finishes it.
						return true;
					} else {
						My_Wallet.selectedTab = 0;
						intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);

					}
				} else {
					My_Wallet.selectedTab = 0;
					intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);

				}
			}
			startActivity(intent);
			finish();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	// Taking appropriate action based on which Option was selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			System.out.println("exit is pressed");
			// Exit finishes the activity and then kills the whole process, not just this screen.
			System.runFinalization();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;

		case 2:
			// Jumps to first_screen and drops this screen from the back stack.
			Intent it = new Intent(context, first_screen.class);
			startActivity(it);
			finish();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// We don't want this to be larger than the device, so we define the smallerDimension as that of the width or
		// height
		int smallerDimension = (width < height) ? width : height;
		System.out.println("~~~~smallerDimension before." + smallerDimension);
		// For example, a 1080 by 1920 display gives 1080, and then 1080 * 3 / 4 = 810.
		smallerDimension = smallerDimension * 3 / 4;
		System.out.println("~~~~smallerDimension after." + smallerDimension);

		Intent intent = getIntent();
		try {
			// Encoding happens in onResume, so the barcode is rebuilt every time the screen comes
			// back to the foreground.
			MultiFormatWriter encoder = new MultiFormatWriter();

			// This is the actual encoding part, as a barcode of fixed size (CODE_128 here, QR_CODE in Redeem_coupon_qr)
			BitMatrix bitMatrix = encoder.encode(data, barcodeFormat, 2000, 1000);

			// this constructs the bitmap
			Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);

			// and this fills it from the encoded matrix
			for (int x = 0; x < 2000; x++) {
				// 2000 by 1000 gives two million setPixel calls on the main thread for each
				// resume.
				for (int y = 0; y < 1000; y++) {
					// Unset modules are transparent rather than white, so the view's background
					// shows through the gaps.
					bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT);
				}
			}

			Matrix matrix = new Matrix();
			// Rotating 270 degrees turns the 2000-wide, 1000-high strip into a 1000 by 2000
			// portrait image.
			matrix.postRotate(270);
			Bitmap rotate_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// and this sets it in the view
			barcodeImageView.setImageBitmap(rotate_bitmap);
		} catch (WriterException iae) {
			// if the bitmap can't be displayed, warn the user
			Log.e(tag, "Could not encode barcode", iae);
			showMessage("Could not encode a barcode from the data provided.");
		} catch (IllegalArgumentException iae) {
			// if the bitmap can't be displayed, warn the user
			Log.e(tag, "Could not encode barcode", iae);
			// ZXing reports some bad inputs with IllegalArgumentException instead of
			// WriterException, so both show the same message.
			showMessage("Could not encode a barcode from the data provided.");
		}

	}

	/**
	 * Displays a message for the user.
	 * 
	 * @param str_message
	 *            the message to display
	 */
	private void showMessage(String str_message) {
		// The builder adds no buttons, so the dialog carries only the message text.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str_message);
		builder.show();
	}

	// Opens the wallet once the points update has finished
	private Handler updateHandler = new Handler() {

		// The handler is created as a field while the activity is built on the main thread, so
		// this runs on the UI thread and may touch the dialog and start activities.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			case 1:
				System.out.println("~mp points update done..");
				// Checked first, so the dismiss happens only while the dialog is still showing.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Intent intent;
				intent = new Intent(Redeem_coupon_Bar.this, My_Wallet.class);
				// Passes busUcid, not busUcidAlt, to the wallet.
				intent.putExtra("ucid", busUcid);
				startActivity(intent);
				finish();

				break;

			}

			super.handleMessage(msg);
		}
	};

	/** Updates the points in a background thread, then notifies the handler **/
	private void updatePoints() {

		Thread updateThread = new Thread() {
			public void run() {

				// Any exception from the update is caught and printed, so the message below is
				// always sent and the wallet opens even if the update failed.
				try {
					System.out.println("~mpPP points update start.." + nptuCode + ", " + busUcidAlt);
					PointsUpdater2.updatePoints(nptuCode, busUcidAlt, Redeem_coupon_Bar.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// What value 1 is the only case updateHandler acts on.
				updateHandler.sendEmptyMessage(1);

			}
		};
		updateThread.start();

	}

}
