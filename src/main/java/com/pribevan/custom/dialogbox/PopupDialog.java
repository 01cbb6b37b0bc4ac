/*
 * Builds a title-less list dialog whose rows depend on a type string given to the constructor:
 * contact actions for a phone number, save, open, redeem or close actions for promotions, receipts
 * and vouchers, or choices for app settings and language. The constructor picks the row labels,
 * pairs each with an icon and installs one item-click listener that branches first on the clicked
 * position and then on the same type. Settings choices write one column of the row with id 1 in
 * pribevan_settings through LoyaltyDatabase. Language choices also report the device id and
 * language code to a web endpoint on a background task when a network is connected. Save actions
 * fetch or take an image, write it as a timestamped file and ask the media scanner to index it,
 * and each click ends by dismissing the dialog.
 */
package com.pribevan.custom.dialogbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.loyalty.Redeem_screen;
import com.pribevan.loyalty.loyalty_list_detail_screen;
import com.pribevan.profiler.personal.FontListAdapter;
import com.pribevan.settings.LanguageListAdapter;
import com.pribevan.version.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import java.net.HttpURLConnection;

/**
 * A dialog driven entirely by its ListView; the position of the tapped row and the type passed in
 * at construction together decide the action, so row order in each branch of the constructor must
 * match the cases in the click listener.
 */
public class PopupDialog extends Dialog implements
		android.view.View.OnClickListener {
	Resources resources;
	ListView listView;
	Context context;
	RelativeLayout headerLayout;
	Typeface fontLight, fontMedium, fontRegular;
	/**
	 * Icons are indexed by row position: row i of any list gets icons[i], so no list built here
	 * may have more than the five decoded entries or the loop would run past the array.
	 */
	public Bitmap[] icons;
	/**
	 * Target of the "cal" rows: row 0 opens an sms: URI, row 1 views a tel: URI and row 2 dials
	 * it.
	 */
	public String phoneNumber;
	/**
	 * Today's date as dd/MM/yyyy, captured when the dialog is built and written as last_update
	 * only when the "Manual" update row is chosen.
	 */
	public String date;
	/**
	 * A promoLink equal to "NO", in any letter case, means there is no link, which drops the
	 * open-in-web row and shifts the close row up to position 1.
	 */
	String imageUrl, promoLink;
	/**
	 * A voucher image already in memory; when present, the voucher save writes it directly instead
	 * of downloading imageUrl.
	 */
	Bitmap bitmap;
	// Picasso holds targets weakly, so pending save targets are kept here until they complete.
	private static final ArrayList<Target> pendingTargets = new ArrayList<Target>();

	/* Language */
	public String language = "";
	Locale locale = null;

	/**
	 * The type string selects both the rows shown and the action of each row; type "lang" also
	 * restarts at first_screen after the choice, and the promotion, receipt and voucher rows that
	 * finish a screen cast context to Activity, so it must be one for them.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public PopupDialog(final Context context, String phNo, final String type,
			String promoLink, String impurl, Bitmap bitmap) {
		super(context);
		this.context = context;
		resources = context.getResources();
		// The no-title feature has to be requested before setContentView, since Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
		// around the popup.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.custom_poup_screen);
		// All five icons are decoded from raw resources on every construction; their order fixes
		// which icon each row position shows.
		Bitmap bluetoothIcon = BitmapFactory.decodeStream(context
				.getResources().openRawResource(R.drawable.bluetooth));
		Bitmap ucidIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.ucid));
		Bitmap qrIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.qr_code));
		Bitmap Logoff = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.email));
		Bitmap cancelIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.phonebook));
		icons = new Bitmap[] { bluetoothIcon, ucidIcon, qrIcon, Logoff,
				cancelIcon };
		TextView titleTv = (TextView) findViewById(R.id.textView1);
		TextView cancelTextView = (TextView) findViewById(R.id.cancel_button);
		listView = (ListView) findViewById(R.id.listview4);
		headerLayout = (RelativeLayout) findViewById(R.id.headerBgss);

		phoneNumber = phNo;
		imageUrl = impurl;
		this.promoLink = promoLink;
		this.bitmap = bitmap;
		System.out.println("Image path x :" + imageUrl + this.bitmap);
		/* Fonts */
		fontLight = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Light.ttf");
		fontMedium = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Medium.ttf");
		fontRegular = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Regular.ttf");
		titleTv.setTypeface(fontMedium);
		cancelTextView.setTypeface(fontRegular);

		titleTv.setText(context.getString(R.string.popup_select));
		BaseAdapter adapter;

		ArrayList<HashMap<String, Object>> contentlist = new ArrayList<HashMap<String, Object>>();
		// The pattern gives day, month and four-digit year, so the fifth of March is formatted as
		// "05/03/" followed by the year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		date = sdf.format(new Date()).toString();
		// Contact mode: three rows whose positions map to sms, call and video in the labels,
		// matching cases 0, 1 and 2 of the listener.
		if (type.equals("cal")) {
			String[] fields = new String[] {
					this.context.getString(R.string.call_sms_var),
					this.context.getString(R.string.call_var),
					this.context.getString(R.string.call_video_var) };
			for (int i = 0; i < 3; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(fields[i], icons[i]);
				contentlist.add(map);
			}
			listView.setSelected(false);
			adapter = new FontListAdapter(context, fields, contentlist);
		} else if (type.equals("promo")) {
			// With a link, rows are save, open in web, close (positions 0, 1, 2); without one,
			// save and close (positions 0, 1), and case 1 then finishes the Activity instead of
			// opening a URL.
			if (!this.promoLink.equalsIgnoreCase("NO")) {
				String[] fields = new String[] {
						this.context.getString(R.string.save),
						this.context.getString(R.string.open_in_web),
						this.context.getString(R.string.button_close_var) };
				for (int i = 0; i < 3; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(fields[i], icons[i]);
					contentlist.add(map);
				}
				listView.setSelected(false);
				adapter = new FontListAdapter(context, fields, contentlist);
			} else {
				String[] fields = new String[] {
						this.context.getString(R.string.save),
						this.context.getString(R.string.button_close_var) };
				for (int i = 0; i < 2; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(fields[i], icons[i]);
					contentlist.add(map);
				}
				listView.setSelected(false);
				adapter = new FontListAdapter(context, fields, contentlist);
			}

		} else if (type.equals("receipt_view")) {
			String[] fields = new String[] {
					this.context.getString(R.string.save),
					this.context.getString(R.string.button_close_var) };
			for (int i = 0; i < 2; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(fields[i], icons[i]);
				contentlist.add(map);
			}
			listView.setSelected(false);
			adapter = new FontListAdapter(context, fields, contentlist);
		} else if (type.equals("promo_voc")) {
			String[] fields = new String[] {
					this.context.getString(R.string.save),
					this.context.getString(R.string.redeem_voucher_txt),
					this.context.getString(R.string.button_close_var) };
			for (int i = 0; i < 3; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(fields[i], icons[i]);
				contentlist.add(map);
			}
			listView.setSelected(false);
			adapter = new FontListAdapter(context, fields, contentlist);
		} else {
			// The settings types handled in the click listener show, in the chosen language, the
			// values their rows store (fields) and tick the stored one;
			// every other type shows the three language rows. The mode is set on a static field of
			// the adapter, so it stays set for later adapters.
			LanguageListAdapter.mode = type;
			// The fields are the exact strings stored in pribevan_settings and matched by the
			// adapter; any type not listed here, including "lang", falls through to the three
			// language names.
			String[] fields = type.equals("update") ? new String[] { "Manual", "Automatic" }
					: type.equals("default_page") ? new String[] { "Main", "Business" }
					: type.equals("phone_update1") ? new String[] { "Yes", "No" }
					: type.equals("update_sche") ? new String[] { "Every day", "Every Week", "Every Month" }
					: type.equals("view") ? new String[] { "Online", "Offline" }
					: new String[] { "English", "Deutsch", "Español" };
			// The labels are the translated texts shown to the user; for phone_update1, view and
			// the language list no translation is looked up, so the labels are the stored values
			// themselves.
			String[] labels = type.equals("update") ? new String[] { context.getString(R.string.manual_txt),
					context.getString(R.string.home_update_automatic) }
					: type.equals("default_page") ? new String[] { context.getString(R.string.home_start_main),
					context.getString(R.string.home_start_business) }
					: type.equals("update_sche") ? new String[] { context.getString(R.string.home_every_day),
					context.getString(R.string.home_every_week), context.getString(R.string.home_every_month) }
					: fields;
			// One map per row keyed by the stored value, so fields and labels must have the same
			// length and order for a label to sit next to its own value.
			for (int i = 0; i < fields.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(fields[i], icons[i]);
				contentlist.add(map);
			}
			listView.setSelected(false);
			adapter = new LanguageListAdapter(context, labels, fields, contentlist);
		}

		// The adapter is set before the listener, and both are fixed for the life of the dialog;
		// the type captured by the listener never changes.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent;
				// The switch is on the row position (arg2); each case then re-tests the type, so
				// the same position means different things in different modes.
				switch (arg2) {
				case 0:
					if (!type.equals("cal")) {
						if (type.equals("update")) {
							// All settings rows update the single row with id 1 of
							// pribevan_settings. The open() and close() calls must pair around each
							// update.
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							// Only the Manual choice stamps last_update with the date captured at
							// construction; choosing Automatic leaves last_update unchanged.
							values.put("update_type", "Manual");
							values.put("last_update",date );
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("default_page")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("default_page", "Main");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("phone_update1")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("import_contacts", "Yes");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("update_sche")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("update_frequency", "Every day");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("view")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("view_online_status", "Online");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equalsIgnoreCase("promo")
								|| type.equalsIgnoreCase("receipt_view")) {
							// Promotions and receipts are always downloaded from imageUrl, even
							// when a bitmap was passed in.
							System.out.println("~receipt url is. " + imageUrl);
							if (type.equalsIgnoreCase("promo")) {
								Toast.makeText(context,
										"Downloading promotion...",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context,
										"Downloading receipt...",
										Toast.LENGTH_LONG).show();
							}
							// The target runs on the main thread once Picasso delivers the image;
							// both the failure and success paths remove it from pendingTargets so
							// the static list does not keep it after the load ends.
							Target target = new Target() {
								@Override
								public void onBitmapFailed(
										Drawable errorDrawable) {
									pendingTargets.remove(this);
								}

								@Override
								public void onPrepareLoad(
										Drawable placeHolderDrawable) {
								}

								@Override
								public void onBitmapLoaded(
										Bitmap loadedBitmap,
										Picasso.LoadedFrom from) {
									pendingTargets.remove(this);
									File mediaStorage;
									// Files go to a Download folder under the public Pictures
									// directory when external storage is mounted, and to the app's
									// cache directory otherwise.
									if (Environment
											.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED))
										mediaStorage = new File(
												Environment
														.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
														+ "/Download");
									else {
										mediaStorage = PopupDialog.this.context
												.getCacheDir();
									}
									// mkdirs creates any missing parent folders; its result is not
									// checked, so a failed creation only shows up as the write
									// failure handled below.
									if (!mediaStorage.exists()) {
										mediaStorage.mkdirs();
									}
									// The name has one-second resolution: a save at 14:05:09 ends
									// in "_14_05_09.jpg", and a second save within the same second
									// opens the same file and replaces it.
									String f_name = new SimpleDateFormat(
											"yyyyMMdd_HH_mm_ss")
											.format(new Date()) + ".jpg";
									File file = new File(mediaStorage,
											f_name);
									// A write failure is reported to the user, and the media scan
									// below is then skipped.
									try {
										FileOutputStream fos = new FileOutputStream(
												file);
										loadedBitmap.compress(
												Bitmap.CompressFormat.JPEG,
												100, fos);
										fos.flush();
										fos.close();
									} catch (Exception ex) {
										Toast.makeText(PopupDialog.this.context,
												"Could not save image",
												Toast.LENGTH_LONG).show();
										return;
									}
									// The file is indexed twice, once through a scanner connection
									// whose callback only logs the path and URI, and once through
									// the scan broadcast in notifyMediaScanner.
									MediaScannerConnection.scanFile(
											PopupDialog.this.context,
											new String[] { file.toString() },
											null,
											new OnScanCompletedListener() {
												public void onScanCompleted(
														String path, Uri uri) {
													Log.i("ExternalStorage",
															"Scanned " + path
																	+ ":");
													Log.i("ExternalStorage",
															"-> uri=" + uri);
												}
											});
									notifyMediaScanner(
											PopupDialog.this.context,
											Uri.fromFile(file));
								}
							};
							// The target is stored before the load starts so that Picasso's weak
							// reference cannot let it be collected before a callback arrives.
							pendingTargets.add(target);
							Picasso.with(PopupDialog.this.context)
									.load(imageUrl).into(target);
						} else if (type.equals("promo_voc")) {
							Toast.makeText(context, "Downloading voucher...",
									Toast.LENGTH_LONG).show();
							// A supplied bitmap is saved synchronously on the click; otherwise the
							// image is downloaded from imageUrl first.
							if (PopupDialog.this.bitmap != null
									|| imageUrl.trim().equalsIgnoreCase("")) {
								saveBitmap(PopupDialog.this.bitmap);
							} else {
								Target target = new Target() {
									@Override
									public void onBitmapFailed(
											Drawable errorDrawable) {
										pendingTargets.remove(this);
									}

									@Override
									public void onPrepareLoad(
											Drawable placeHolderDrawable) {
									}

									@Override
									public void onBitmapLoaded(
											Bitmap loadedBitmap,
											Picasso.LoadedFrom from) {
										pendingTargets.remove(this);
										File mediaStorage;
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED))
											mediaStorage = new File(
													Environment
															.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
															+ "/Download");
										else {
											mediaStorage = PopupDialog.this.context
													.getCacheDir();
										}
										if (!mediaStorage.exists()) {
											mediaStorage.mkdirs();
										}
										String f_name = new SimpleDateFormat(
												"yyyyMMdd_HH_mm_ss")
												.format(new Date()) + ".jpg";
										File file = new File(mediaStorage,
												f_name);
										try {
											FileOutputStream fos = new FileOutputStream(
													file);
											loadedBitmap.compress(
													Bitmap.CompressFormat.JPEG,
													100, fos);
											fos.flush();
											fos.close();
											// After writing the file, the voucher path also
											// inserts a copy into the MediaStore images table
											// under the file's name; any exception here shows the
											// failure toast and skips scanning.
											MediaStore.Images.Media
													.insertImage(
															PopupDialog.this.context
																	.getContentResolver(),
															file.getAbsolutePath(),
															file.getName(),
															file.getName());
										} catch (Exception ex) {
											Toast.makeText(PopupDialog.this.context,
													"Could not save voucher",
													Toast.LENGTH_LONG).show();
											return;
										}
										MediaScannerConnection.scanFile(
												PopupDialog.this.context,
												new String[] { file
														.toString() },
												null,
												new OnScanCompletedListener() {
													public void onScanCompleted(
															String path,
															Uri uri) {
														Log.i("ExternalStorage",
																"Scanned "
																		+ path
																		+ ":");
														Log.i("ExternalStorage",
																"-> uri="
																		+ uri);
													}
												});
									}
								};
								pendingTargets.add(target);
								Picasso.with(PopupDialog.this.context)
										.load(imageUrl).into(target);
							}
						} else {
							// Position 0 of the language list is English; the stored value and
							// code must change together because the request reports the code, not
							// the stored name.
							language = "en";
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("language", "English");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
							// Without an active connected network the choice is only stored
							// locally and the server is not told.
							if (isNetworkAvailable()) {
								new LanguageUpdateTask().execute("");
							}
						}
					} else {
						// The sms: scheme with the number as its body lets a messaging app open a
						// conversation addressed to that number.
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.fromParts("sms", phoneNumber, null));
						context.startActivity(intent);
					}
					break;

				case 1:
					if (!type.equals("cal")) {

						if (type.equals("update")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("update_type", "Automatic");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("default_page")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("default_page", "Business");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("phone_update1")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("import_contacts", "No");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("update_sche")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("update_frequency", "Every Week");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("view")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("view_online_status", "Offline");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("promo")) {
							// Same test as the constructor: when promoLink is "NO" this position
							// shows the close row, so the screen is finished instead.
							if (!PopupDialog.this.promoLink.equalsIgnoreCase("NO")) {
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(PopupDialog.this.promoLink));
								context.startActivity(intent);
							} else {
								((Activity) context).finish();
							}
						} else if (type.equalsIgnoreCase("receipt_view")) {
							// My_Wallet reads this static tab index when it opens, so it must be
							// set before startActivity.
							My_Wallet.selectedTab = 0;
							intent = new Intent(context, My_Wallet.class);
							context.startActivity(intent);
							((Activity) context).finish();
						} else if (type.equals("promo_voc")) {
							// The voucher details come from static fields of
							// loyalty_list_detail_screen, so they hold whatever that screen stored
							// last.
							Intent in = new Intent(context,
									Redeem_screen.class);
							in.putExtra("view", "qr_slide");
							in.putExtra("ucid",
									loyalty_list_detail_screen.voucherCode);
							in.putExtra("ucid1",
									loyalty_list_detail_screen.voucherCode);
							in.putExtra("expire_dt",
									loyalty_list_detail_screen.expireDate);
							in.putExtra("bus_name",
									loyalty_list_detail_screen.businessName);
							in.putExtra("coupon_type",
									loyalty_list_detail_screen.rewardType);
							in.putExtra("expire_days", "");
							in.putExtra("type_flag",
									loyalty_list_detail_screen.typeFlag);
							in.putExtra("template_id",
									loyalty_list_detail_screen.templateId);
							in.putExtra("template_message",
									loyalty_list_detail_screen.templateMessage);
							in.putExtra("rec_id",
									loyalty_list_detail_screen.recId);
							in.putExtra("bus_ucid",
									loyalty_list_detail_screen.businessUcid);

							in.putExtra("UCID", "DEMOUSER12");
							in.putExtra("ENCODE_FORMAT", "");
							// A second putExtra with an existing key replaces the earlier value,
							// so bus_name keeps the business name and bus_ucid is sent as an empty
							// string.
							in.putExtra("bus_name", loyalty_list_detail_screen.businessName);
							in.putExtra("bus_ucid", "");
							in.putExtra("DATA", "");
							in.putExtra("TEXT_TYPE", "");
							in.putExtra("ENCODE_SHOW_CONTENTS", true);
							in.putExtra("from", "loyalty_detaild_screen");
							in.putExtra("pageFrom", "LOYALTY");
							context.startActivity(in);
							((Activity) context).finish();
						} else {
							language = "de";
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("language", "Deutsch");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
							if (isNetworkAvailable()) {
								new LanguageUpdateTask().execute("");
							}
						}
					}

					else {
						// ACTION_VIEW on a tel: URI hands the number to the phone app, while case
						// 2 uses ACTION_DIAL for the same URI.
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						context.startActivity(intent);
					}
					break;
				case 2:
					if (!type.equals("cal")) {
						if (type.equals("update_sche")) {
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("update_frequency", "Every Month");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
						} else if (type.equals("promo")) {
							((Activity) context).finish();
						} else if (type.equals("promo_voc")) {
							// Tab 2 of My_Wallet is opened for the voucher close row, and the host
							// screen is finished.
							My_Wallet.selectedTab = 2;
							intent = new Intent(context, My_Wallet.class);
							context.startActivity(intent);
							((Activity) context).finish();
						} else {
							// Position 2 with any type not matched above is Spanish; the stored
							// value keeps the accented spelling used in the constructor's fields.
							language = "es";
							LoyaltyDatabase ldb = LoyaltyDatabase
									.getInstance(context);
							ldb.openDatabase();
							ContentValues values = new ContentValues();
							values.put("language", "Español");
							ldb.updateRows(
									"pribevan_settings",
									values,
									"id=?",
									new String[] { "1" });
							ldb.close();
							if (isNetworkAvailable()) {
								new LanguageUpdateTask().execute("");
							}
						}

					}

					else {
						intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phoneNumber));
						context.startActivity(intent);
					}
					break;
				}

				// For the language dialog the host is replaced by first_screen after the choice,
				// whichever of the three rows was tapped.
				if (type.equals("lang")) {
					Intent firstScreen=new Intent(context, first_screen.class);
					context.startActivity(firstScreen);
					((Activity) context).finish();
				}
				// Every row ends by closing the dialog, after any Activity it started or finished.
				dismiss();
			}

		});

		// Any touch on the header closes the dialog; returning false leaves the event unconsumed
		// for other handlers.
		headerLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
	}

	/**
	 * Saves the given bitmap using the same folder choice and timestamp name as the download
	 * targets, then triggers both media scans; the result is always the empty string.
	 */
	private String saveBitmap(Bitmap bitmap2) {
		String f_name = "";
		File mediaStorage;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			mediaStorage = new File(Environment.getExternalStoragePublicDirectory
					(Environment.DIRECTORY_PICTURES)
					+ "/Download");
		else {
			mediaStorage = context.getCacheDir();
		}
		if (!mediaStorage.exists()) {
			mediaStorage.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss")
				.format(new Date());
		f_name = timeStamp + ".jpg";
		File file = new File(mediaStorage, f_name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The bitmap is encoded as PNG at quality 100 into a file whose name ends in .jpg.
			bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the stream is closed again if it was opened, ignoring a second error; the
			// scan below still runs for the path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		MediaScannerConnection.scanFile(context, new String[] { file
				.toString() }, null, new OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.i("ExternalStorage", "Scanned " + path + ":");
				Log.i("ExternalStorage", "-> uri=" + uri);
			}
		});
		notifyMediaScanner(context, Uri.fromFile(file));
		return "";
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Reports the chosen language to the server without using the answer: doInBackground opens the
	 * URL, reads nothing and always returns "Executed".
	 */
	private class LanguageUpdateTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				System.out
						.println("~~~ final langauge upd url."
								+ MainActivity.fallbackUrl
								+ "/WSV5/deviceLang.php?deviceID="
								+ getDeviceId() + "&lang=" + language);
				// The request combines MainActivity.fallbackUrl, the deviceLang.php path, the
				// device id and the language code, e.g. code "de" after the Deutsch row.
				URL oracle = new URL(MainActivity.fallbackUrl
						+ "/WSV5/deviceLang.php?DEVICEID=" + getDeviceId()
						+ "&lang=" + language);
				HttpURLConnection yc = (HttpURLConnection) oracle
						.openConnection();

				// Opening and closing the input stream is what sends the GET request; disconnect
				// in finally releases the connection even if reading fails.
				try {
					yc.getInputStream().close();
				} finally {
					yc.disconnect();
				}

			} catch (IOException e) {
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network means false.
	 */
	public boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo != null) { // connected to the internet

			return activeNetworkInfo.isConnected();
		}

		return false;

	}

	/**
	 * Broadcasts a scan request for the file URI so the gallery can list the new image.
	 */
	private static void notifyMediaScanner(Context context, Uri imageUri) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(imageUri);
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Uses the Secure ANDROID_ID; when it is null or empty a new random UUID is created, so the
	 * value then differs on each call.
	 */
	public String getDeviceId() {
		String android_id = Settings.Secure.getString(context
				.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (android_id == null || android_id.equalsIgnoreCase("")) {
			android_id = UUID.randomUUID().toString();
		}
		return android_id;
	}

}
