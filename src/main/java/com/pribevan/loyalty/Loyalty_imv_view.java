/*
 * Shows a loyalty coupon image in a zoomable PhotoView and lets the user open it in a popup. When
 * the type_flag extra is CUSTOM, Picasso loads a ready-made image from a URL held by
 * loyalty_list_detail_screen. For any other type_flag, an AsyncTask downloads a template JPEG
 * named by templateId and draws the template message onto a copy of it. Each template id sets its
 * own text color, wrap width and position. The rendered bitmap is stored in promoBitmap, which the
 * worker thread writes and the UI thread reads in onPostExecute and in the image click handler;
 * onPreExecute creates the progress dialog that onPostExecute dismisses. Pressing back starts the
 * detail screen again with ucid, bus_ucid and pageFrom, then finishes this activity.
 */
package com.pribevan.loyalty;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.pribevan.Photoview.OnMatrixChangeListener;
import com.pribevan.Photoview.OnPhotoTapListener;
import com.pribevan.Photoview.OnSingleFlingListener;
import com.pribevan.Photoview.PhotoView;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.version.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The instance fields are filled once in onCreate and read later by the click handler, the
 * back-key handler and the inner download task.
 */
public class Loyalty_imv_view extends Activity {

	public Intent intent;
	/**
	 * Copied from the launching intent's string extras in onCreate. busUcidValue and busUcid are
	 * both read from the same bus_ucid extra. On back-press only ucid, busUcid and pageFrom are
	 * passed on.
	 */
	String ucid,ucid1,expireDt,busName,busUcidValue,dataExtra,typeFlag,templateId,templateMessage,
		recId, couponType, busUcid, pageFrom;
	/**
	 * Parsed as a decimal long from the expire_days extra; for example, "30" becomes 30.
	 */
	long expireDays;
	/**
	 * Created in TemplateDownloadTask.onPreExecute and dismissed in its onPostExecute, so it stays
	 * null on the CUSTOM path, where that task is not started.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set to this activity in onCreate before anything reads it. The permission check, Picasso,
	 * the popup and the download task all need it.
	 */
	Context context;
	/**
	 * progressBar and pribevanFont are static, so they hold the values set by the most recently
	 * created instance.
	 */
	public static ProgressBar progressBar;
	public static Typeface pribevanFont;
	RelativeLayout rootLayout;
	private PhotoView photoView;
	TextView subHeaderText;
    /**
     * Empty until TemplateDownloadTask sets it on its background thread, just before the text is
     * drawn.
     */
    String textColor = "";

    /**
     * Loaded from an asset in the download task and passed to drawTextOnBitmap as the paint's
     * typeface.
     */
    Typeface templateFont;
    /**
     * Holds the template with the message drawn on it. The download task's worker thread writes
     * it; on the UI thread, onPostExecute and the click handler read it, and the click handler
     * hands it to the popup. It stays null on the CUSTOM path, and also while the download runs or
     * after it fails.
     */
    Bitmap promoBitmap = null;
    int position = 0;

	/**
	 * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it requests the
	 * permission with request code 0 and returns false at once. The user's answer arrives later in
	 * onRequestPermissionsResult, so the click that triggered the check shows no popup; a later
	 * click, after the grant, does.
	 */
	public boolean checkStoragePermission() {
		int readPermissions = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (readPermissions != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					0);
			return false;
		} else {
			return true;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout must be set before any findViewById call, and context
		// must be assigned before the permission check, Picasso or the download task use it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_webview);
		context=Loyalty_imv_view.this;
		intent = getIntent();
		ucid = intent.getStringExtra("ucid");
		ucid1 = intent.getStringExtra("ucid1");
		expireDt= intent.getStringExtra("expire_dt");
		busName=intent.getStringExtra("bus_name");
		busUcidValue=intent.getStringExtra("bus_ucid");
		dataExtra=intent.getStringExtra("DATA");
		typeFlag=intent.getStringExtra("type_flag");
		templateId=intent.getStringExtra("template_id");
		templateMessage=intent.getStringExtra("template_message");
		recId=intent.getStringExtra("rec_id");
		// Long.parseLong throws NumberFormatException when expire_days is missing or is not a
		// decimal integer, which aborts onCreate, so callers must always supply it.
		expireDays=Long.parseLong(intent.getStringExtra("expire_days"));


		couponType = intent.getStringExtra("coupon_type");

		busUcid=intent.getStringExtra("bus_ucid");
		pageFrom=intent.getStringExtra("pageFrom");

		System.out.println("~~ Receve values."+busUcid+", "+pageFrom);

		progressBar = (ProgressBar) findViewById(R.id.t_progress);
		pribevanFont = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");

		rootLayout = (RelativeLayout) findViewById(R.id.rels);

		subHeaderText = (TextView) findViewById(R.id.sub_header_text);
		// Shows the raw expire_dt text. bringToFront raises the header above its sibling views in
		// the RelativeLayout, so the photo view does not cover it.
		subHeaderText.setText(expireDt);
		subHeaderText.bringToFront();

		photoView = (PhotoView) findViewById(R.id.iv_photo);
		photoView.setOnMatrixChangeListener(new MatrixChangeListener());
		photoView.setOnPhotoTapListener(new PhotoTapListener());
		photoView.setOnSingleFlingListener(new FlingListener());
		// A tap on the image opens the popup only once the storage permission is held; see
		// checkStoragePermission for what happens on the first tap.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkStoragePermission()) {
					PopupDialog alert = new PopupDialog(context,
							null, "promo_voc", null, loyalty_list_detail_screen.couponImageUrl,promoBitmap);
					alert.show();
					alert.setCancelable(true);

				}
			}
		});

		// typeFlag must not be null, or this call throws NullPointerException. The match ignores
		// case, so "custom" also takes the Picasso path.
		if (typeFlag.equalsIgnoreCase("CUSTOM")) {
			progressBar.setVisibility(View.VISIBLE);
			// Picasso loads in the background and calls back on the main thread. Both outcomes
			// hide the progress bar, so it does not stay visible after a failed load.
			Picasso.with(context)
					.load(loyalty_list_detail_screen.couponImageUrl)
					.into(photoView, new Callback() {
						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							progressBar.setVisibility(View.GONE);
						}
					});
		} else {
			System.out.println("~~ temp id."+templateId);
			// Any other type_flag value renders the template instead. execute is called here on
			// the UI thread, so onPreExecute can show the dialog before the download starts.
			new TemplateDownloadTask().execute();
		}

		// Returning false means the root layout consumes no touch, so events keep their normal
		// dispatch.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

    public Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String message, Typeface font, String colorCode, String templateId) {

		// font must not be null, because toString is called on it here for the log line.
		System.out.println("~ premdsfls."+message+", "+font.toString()+", "+colorCode+", "+templateId);

        // density converts dp to pixels. At 3.0, the 16dp padding becomes 48 px and the 18dp text
        // size becomes 54 px.
        float scale = context.getResources().getDisplayMetrics().density;
        // Draws on a mutable copy with the same config, because a Canvas needs a mutable bitmap.
        // The caller's bitmap is left as it was.
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        // new anti-aliased Paint
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font);
        // Starting wrap width for the text. Example: 1080 - 48 = 1032 at density 3.0.
        int w = canvas.getWidth() - (int)(16 * scale); // 16dp padding

		// text color and narrower text width per template
		if (templateId.equalsIgnoreCase("T01")) {
			paint.setColor(Color.parseColor("#341f17"));
			// Quarter cut: 1032 - 1032/4 = 1032 - 258 = 774.
			w -= w/4;
		} else if (templateId.equalsIgnoreCase("T02")) {
			paint.setColor(Color.parseColor("#ab152a"));
			// Half cut: 1032 - 516 = 516. T02 also moves x right in the position chain below.
			w -= w/2;
		} else if (templateId.equalsIgnoreCase("T03")) {
			paint.setColor(Color.parseColor("#6e3c58"));
		} else if (templateId.equalsIgnoreCase("T04")) {
			paint.setColor(Color.parseColor("#e5174d"));
		} else if (templateId.equalsIgnoreCase("T05")) {
			paint.setColor(Color.parseColor("#ffffff"));
			w -= w/4;
		} else if (templateId.equalsIgnoreCase("T06")) {
			paint.setColor(Color.parseColor("#c11656"));
		} else if (templateId.equalsIgnoreCase("T07")) {
			paint.setColor(Color.parseColor("#ffea00"));
		} else if (templateId.equalsIgnoreCase("T08")) {
			paint.setColor(Color.parseColor("#ec284c"));
		} else if (templateId.equalsIgnoreCase("T09")) {
			paint.setColor(Color.parseColor("#db5131"));
		} else if (templateId.equalsIgnoreCase("T10")) {
			paint.setColor(Color.parseColor("#cc2626"));
		} else if (templateId.equalsIgnoreCase("T11")) {
			paint.setColor(Color.parseColor("#ffffff"));
		} else if (templateId.equalsIgnoreCase("T12")) {
			paint.setColor(Color.parseColor("#7e23a4"));
		} else if (templateId.equalsIgnoreCase("T13")) {
			paint.setColor(Color.parseColor("#db166e"));
		} else if (templateId.equalsIgnoreCase("T14")) {
			paint.setColor(Color.parseColor("#ffea3d"));
			// Third cut: 1032 - 1032/3 = 1032 - 344 = 688.
			w -= w/3;
		} else if (templateId.equalsIgnoreCase("T15")) {
			paint.setColor(Color.parseColor("#f8ff2c"));
			w -= w/2;
		} else if (templateId.equalsIgnoreCase("T16")) {
			paint.setColor(Color.parseColor("#ffffff"));
		} else if (templateId.equalsIgnoreCase("T17")) {
			paint.setColor(Color.parseColor("#db5131"));
		} else if (templateId.equalsIgnoreCase("T18")) {
			paint.setColor(Color.parseColor("#b33922"));
		} else if (templateId.equalsIgnoreCase("T19")) {
			paint.setColor(Color.parseColor("#ffffff"));
			w -= w/2;
		} else if (templateId.equalsIgnoreCase("T20")) {
			paint.setColor(Color.parseColor("#dbe12b"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T21")) {
			paint.setColor(Color.parseColor("#ffd02c"));
		}  else if (templateId.equalsIgnoreCase("T22")) {
			paint.setColor(Color.parseColor("#b70000"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T23")) {
			paint.setColor(Color.parseColor("#159b54"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T24")) {
			paint.setColor(Color.parseColor("#600300"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T25")) {
			paint.setColor(Color.parseColor("#bd3b3b"));
		}  else if (templateId.equalsIgnoreCase("T26")) {
			paint.setColor(Color.parseColor("#3b0e1e"));
		}  else if (templateId.equalsIgnoreCase("T27")) {
			paint.setColor(Color.parseColor("#eeb722"));
		}  else if (templateId.equalsIgnoreCase("T28")) {
			paint.setColor(Color.parseColor("#e8fff1"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T29")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T30")) {
			paint.setColor(Color.parseColor("#2a2a2a"));
		}  else if (templateId.equalsIgnoreCase("T31")) {
			paint.setColor(Color.parseColor("#1a2627"));
		}  else if (templateId.equalsIgnoreCase("T32")) {
			paint.setColor(Color.parseColor("#ffffff"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T33")) {
			paint.setColor(Color.parseColor("#d0975c"));
		}  else if (templateId.equalsIgnoreCase("T34")) {
			paint.setColor(Color.parseColor("#fefb01"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T35")) {
			paint.setColor(Color.parseColor("#ffea60"));
		}  else if (templateId.equalsIgnoreCase("T36")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T37")) {
			paint.setColor(Color.parseColor("#212121"));
		}  else if (templateId.equalsIgnoreCase("T38")) {
			paint.setColor(Color.parseColor("#fe6648"));
		}  else if (templateId.equalsIgnoreCase("T39")) {
			paint.setColor(Color.parseColor("#363e45"));
		}  else if (templateId.equalsIgnoreCase("T40")) {
			paint.setColor(Color.parseColor("#19a377"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T41")) {
			paint.setColor(Color.parseColor("#218e57"));
		}  else if (templateId.equalsIgnoreCase("T42")) {
			paint.setColor(Color.parseColor("#c0175a"));
		}  else if (templateId.equalsIgnoreCase("T43")) {
			paint.setColor(Color.parseColor("#1daf7a"));
		}  else if (templateId.equalsIgnoreCase("T44")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T45")) {
			paint.setColor(Color.parseColor("#2f2f2f"));
		}  else if (templateId.equalsIgnoreCase("T46")) {
			paint.setColor(Color.parseColor("#c34422"));
		}  else if (templateId.equalsIgnoreCase("T47")) {
			paint.setColor(Color.parseColor("#b92343"));
		}  else if (templateId.equalsIgnoreCase("T48")) {
			paint.setColor(Color.parseColor("#2c2c2c"));
		}  else if (templateId.equalsIgnoreCase("T49")) {
			paint.setColor(Color.parseColor("#ae3a3d"));
		}  else if (templateId.equalsIgnoreCase("T50")) {
			paint.setColor(Color.parseColor("#e31772"));
		}  else if (templateId.equalsIgnoreCase("T51")) {
			paint.setColor(Color.parseColor("#ff5104"));
		}  else if (templateId.equalsIgnoreCase("T52")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T53")) {
			paint.setColor(Color.parseColor("#a730ce"));
		}  else if (templateId.equalsIgnoreCase("T54")) {
			paint.setColor(Color.parseColor("#c53158"));
		}  else if (templateId.equalsIgnoreCase("T55")) {
			paint.setColor(Color.parseColor("#ffa626"));
		}  else if (templateId.equalsIgnoreCase("T56")) {
			paint.setColor(Color.parseColor("#292929"));
		}  else if (templateId.equalsIgnoreCase("T57")) {
			paint.setColor(Color.parseColor("#37543c"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T58")) {
			paint.setColor(Color.parseColor("#3780c4"));
		}  else if (templateId.equalsIgnoreCase("T59")) {
			paint.setColor(Color.parseColor("#a61e50"));
		}  else if (templateId.equalsIgnoreCase("T60")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T61")) {
			paint.setColor(Color.parseColor("#866544"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T62")) {
			paint.setColor(Color.parseColor("#d25515"));
		}  else if (templateId.equalsIgnoreCase("T63")) {
			paint.setColor(Color.parseColor("#00ff9c"));
		} else if (templateId.equalsIgnoreCase("T64")) {
			paint.setColor(Color.parseColor("#292929"));
		}  else if (templateId.equalsIgnoreCase("T65")) {
			paint.setColor(Color.parseColor("#ffea00"));
		}  else if (templateId.equalsIgnoreCase("T66")) {
			paint.setColor(Color.parseColor("#343434"));
		}  else if (templateId.equalsIgnoreCase("T67")) {
			paint.setColor(Color.parseColor("#cf1d54"));
			w -= w/2;
		}  else if (templateId.equalsIgnoreCase("T68")) {
			paint.setColor(Color.parseColor("#fff000"));
		}  else if (templateId.equalsIgnoreCase("T69")) {
			paint.setColor(Color.parseColor("#b71616"));
		}  else if (templateId.equalsIgnoreCase("T70")) {
			paint.setColor(Color.parseColor("#cd3309"));
		}  else if (templateId.equalsIgnoreCase("T71")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T72")) {
			paint.setColor(Color.parseColor("#c2421b"));
		}  else if (templateId.equalsIgnoreCase("T73")) {
			paint.setColor(Color.parseColor("#fcff00"));
		}  else if (templateId.equalsIgnoreCase("T74")) {
			paint.setColor(Color.parseColor("#2f2f2e"));
		}  else if (templateId.equalsIgnoreCase("T75")) {
			paint.setColor(Color.parseColor("#fff600"));
		}  else if (templateId.equalsIgnoreCase("T76")) {
			paint.setColor(Color.parseColor("#d8ff00"));
		}  else if (templateId.equalsIgnoreCase("T77")) {
			paint.setColor(Color.parseColor("#1c855c"));
		}  else if (templateId.equalsIgnoreCase("T78")) {
			paint.setColor(Color.parseColor("#47ab61"));
		}  else if (templateId.equalsIgnoreCase("T79")) {
			paint.setColor(Color.parseColor("#47ab61"));
		}  else if (templateId.equalsIgnoreCase("T80")) {
			paint.setColor(Color.parseColor("#6c7600"));
		}  else if (templateId.equalsIgnoreCase("T81")) {
			paint.setColor(Color.parseColor("#2f2e2e"));
		}  else if (templateId.equalsIgnoreCase("T82")) {
			paint.setColor(Color.parseColor("#2f2e2e"));
		}  else if (templateId.equalsIgnoreCase("T83")) {
			paint.setColor(Color.parseColor("#113f42"));
		}  else if (templateId.equalsIgnoreCase("T84")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T85")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T86")) {
			paint.setColor(Color.parseColor("#d02a55"));
		}  else if (templateId.equalsIgnoreCase("T87")) {
			paint.setColor(Color.parseColor("#27ffbf"));
		}  else if (templateId.equalsIgnoreCase("T88")) {
			paint.setColor(Color.parseColor("#575e05"));
		}  else if (templateId.equalsIgnoreCase("T89")) {
			paint.setColor(Color.parseColor("#475761"));
		} else if (templateId.equalsIgnoreCase("T90")) {
			paint.setColor(Color.parseColor("#475761"));
		}  else if (templateId.equalsIgnoreCase("T91")) {
			paint.setColor(Color.parseColor("#37a4ae"));
		}  else if (templateId.equalsIgnoreCase("T92")) {
			paint.setColor(Color.parseColor("#ffc443"));
		}  else if (templateId.equalsIgnoreCase("T93")) {
			paint.setColor(Color.parseColor("#870cba"));
		}  else if (templateId.equalsIgnoreCase("T94")) {
			paint.setColor(Color.parseColor("#a5102f"));
		}  else if (templateId.equalsIgnoreCase("T95")) {
			paint.setColor(Color.parseColor("#269b84"));
		}  else if (templateId.equalsIgnoreCase("T96")) {
			paint.setColor(Color.parseColor("#503d1a"));
		}  else if (templateId.equalsIgnoreCase("T97")) {
			paint.setColor(Color.parseColor("#475761"));
		}  else if (templateId.equalsIgnoreCase("T98")) {
			paint.setColor(Color.parseColor("#475761"));
		}  else if (templateId.equalsIgnoreCase("T99")) {
			paint.setColor(Color.parseColor("#37a4ae"));
		}  else if (templateId.equalsIgnoreCase("T100")) {
			paint.setColor(Color.parseColor("#ffc443"));
		}  else if (templateId.equalsIgnoreCase("T101")) {
			paint.setColor(Color.parseColor("#870cba"));
		}  else if (templateId.equalsIgnoreCase("T102")) {
			paint.setColor(Color.parseColor("#a5102f"));
		}  else if (templateId.equalsIgnoreCase("T103")) {
			paint.setColor(Color.parseColor("#269b84"));
		}  else if (templateId.equalsIgnoreCase("T104")) {
			paint.setColor(Color.parseColor("#503d1a"));
		}  else if (templateId.equalsIgnoreCase("T105")) {
			paint.setColor(Color.parseColor("#b0322a"));
		}  else if (templateId.equalsIgnoreCase("T106")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T107")) {
			paint.setColor(Color.parseColor("#385a79"));
		}  else if (templateId.equalsIgnoreCase("T108")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T109")) {
			paint.setColor(Color.parseColor("#42555f"));
		}  else if (templateId.equalsIgnoreCase("T110")) {
			paint.setColor(Color.parseColor("#e12525"));
		}  else if (templateId.equalsIgnoreCase("T111")) {
			paint.setColor(Color.parseColor("#bc1358"));
		}  else if (templateId.equalsIgnoreCase("T112")) {
			paint.setColor(Color.parseColor("#cb2228"));
		}  else if (templateId.equalsIgnoreCase("T113")) {
			paint.setColor(Color.parseColor("#2a2a2a"));
		}  else if (templateId.equalsIgnoreCase("T114")) {
			paint.setColor(Color.parseColor("#db2f35"));
		}  else if (templateId.equalsIgnoreCase("T115")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T116")) {
			paint.setColor(Color.parseColor("#bc2958"));
		}  else if (templateId.equalsIgnoreCase("T117")) {
			paint.setColor(Color.parseColor("#282828"));
		}  else if (templateId.equalsIgnoreCase("T118")) {
			paint.setColor(Color.parseColor("#ffde00"));
		}  else if (templateId.equalsIgnoreCase("T119")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T120")) {
			paint.setColor(Color.parseColor("#d27e1c"));
		}  else if (templateId.equalsIgnoreCase("T121")) {
			paint.setColor(Color.parseColor("#353535"));
		}  else if (templateId.equalsIgnoreCase("T122")) {
			paint.setColor(Color.parseColor("#981940"));
		}  else if (templateId.equalsIgnoreCase("T123")) {
			paint.setColor(Color.parseColor("#981940"));
		}  else if (templateId.equalsIgnoreCase("T124")) {
			paint.setColor(Color.parseColor("#434343"));
		}  else if (templateId.equalsIgnoreCase("T125")) {
			paint.setColor(Color.parseColor("#1c9675"));
		}  else if (templateId.equalsIgnoreCase("T126")) {
			paint.setColor(Color.parseColor("#de2156"));
		}  else if (templateId.equalsIgnoreCase("T127")) {
			paint.setColor(Color.parseColor("#444444"));
		}  else if (templateId.equalsIgnoreCase("T128")) {
			paint.setColor(Color.parseColor("#be6116"));
		}  else if (templateId.equalsIgnoreCase("T129")) {
			paint.setColor(Color.parseColor("#2a2a2a"));
		}  else if (templateId.equalsIgnoreCase("T130")) {
			paint.setColor(Color.parseColor("#375f90"));
		}  else if (templateId.equalsIgnoreCase("T131")) {
			paint.setColor(Color.parseColor("#1b9e62"));
		}  else if (templateId.equalsIgnoreCase("T132")) {
			paint.setColor(Color.parseColor("#d48d1d"));
		}  else if (templateId.equalsIgnoreCase("T133")) {
			paint.setColor(Color.parseColor("#1c9675"));
		}  else if (templateId.equalsIgnoreCase("T134")) {
			paint.setColor(Color.parseColor("#cc2665"));
		}  else if (templateId.equalsIgnoreCase("T135")) {
			paint.setColor(Color.parseColor("#3c4345"));
		}  else if (templateId.equalsIgnoreCase("T136")) {
			paint.setColor(Color.parseColor("#000000"));
		}  else if (templateId.equalsIgnoreCase("T137")) {
			paint.setColor(Color.parseColor("#2f2f2f"));
		}  else if (templateId.equalsIgnoreCase("T138")) {
			paint.setColor(Color.parseColor("#ffea00"));
		}  else if (templateId.equalsIgnoreCase("T139")) {
			paint.setColor(Color.parseColor("#383838"));
		}  else if (templateId.equalsIgnoreCase("T140")) {
			paint.setColor(Color.parseColor("#383838"));
		}  else if (templateId.equalsIgnoreCase("T141")) {
			paint.setColor(Color.parseColor("#c23e3f"));
		}  else if (templateId.equalsIgnoreCase("T142")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}  else if (templateId.equalsIgnoreCase("T143")) {
			paint.setColor(Color.parseColor("#ac602e"));
		} else if (templateId.equalsIgnoreCase("T144")) {
			paint.setColor(Color.parseColor("#ffffff"));
		}


        // text size in pixels
        paint.setTextSize((int) (18 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // lay out the text within the template's text width
        StaticLayout textLayout = new StaticLayout(message, paint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // get height of multiline text
        int textHeight = textLayout.getHeight();
        // get position of text's top left corner
        float x = (bitmap.getWidth() - w)/2;
        // This first value only reaches the log lines below. Every branch of the position chain,
        // including its final else, assigns y again.
        float y = (bitmap.getHeight() - textHeight)/3;

        System.out.println("~~ picture radies."+bitmap.getWidth()+","+w+", "+bitmap.getHeight());
        System.out.println("~~ textWidth, x, y."+w+", "+x+", "+y);

		// text position per template
		if (templateId.equalsIgnoreCase("T01")) {
			x = (bitmap.getWidth() - w)/2;
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T02")) {
			y = (bitmap.getHeight() - textHeight)/7;
			// T02 example: width 1080 and w 516 give x = 282, then 302 after the shift.
			x += 20;
		} else if (templateId.equalsIgnoreCase("T03")) {
			y = (bitmap.getHeight() - textHeight)/4;
		} else if (templateId.equalsIgnoreCase("T04")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T05")) {
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T06")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T07")) {
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T08")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T09")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T10")) {
			y = (bitmap.getHeight() - textHeight)/7;
		} else if (templateId.equalsIgnoreCase("T11")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T12")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T13")) {
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T14")) {
			y = (bitmap.getHeight() - textHeight)/3;
		} else if (templateId.equalsIgnoreCase("T15")) {
			// Centered, then pushed 100 px down: 860 + 100 = 960 with the example sizes.
			y = (bitmap.getHeight() - textHeight)/2 + 100;
		} else if (templateId.equalsIgnoreCase("T16")) {
			y = (bitmap.getHeight() - textHeight)/3  + 40;
		} else if (templateId.equalsIgnoreCase("T17")) {
			y = (bitmap.getHeight() - textHeight)/7;
		} else if (templateId.equalsIgnoreCase("T18")) {
			y = (bitmap.getHeight() - textHeight)/6;
		} else if (templateId.equalsIgnoreCase("T19")) {
			// Bottom-anchored: 1720 - 20 = 1700, leaving 20 px below the text block with the
			// example sizes.
			y = (bitmap.getHeight() - textHeight) - 20;
			x += 20;
		} else if (templateId.equalsIgnoreCase("T20")) {
			y = (bitmap.getHeight() - textHeight)/7;
		} else if (templateId.equalsIgnoreCase("T21")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T22")) {
			y = (bitmap.getHeight() - textHeight)/7;
			// With w halved to 516 at width 1080, x goes from 282 to 232. A large enough shift on
			// a narrow bitmap would make x negative and clip the left edge.
			x -= 50;
		}  else if (templateId.equalsIgnoreCase("T23")) {
			y = (bitmap.getHeight() - textHeight)/7;
			x -= 50;
		}  else if (templateId.equalsIgnoreCase("T24")) {
			y = (bitmap.getHeight() - textHeight)/7;
			x -= 50;
		}  else if (templateId.equalsIgnoreCase("T25")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T26")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T27")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T28")) {
			y = (bitmap.getHeight() - textHeight)/7;
			x -= 50;
		}  else if (templateId.equalsIgnoreCase("T29")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T30")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T31")) {
			y = (bitmap.getHeight() - textHeight)/6;
		}  else if (templateId.equalsIgnoreCase("T32")) {
			y = (bitmap.getHeight() - textHeight)/7;
			x -= 50;
		}  else if (templateId.equalsIgnoreCase("T33")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T34")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T35")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T36")) {
			y = (bitmap.getHeight() - textHeight) - 60;
		}  else if (templateId.equalsIgnoreCase("T37")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T38")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T39")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T40")) {
			y = (bitmap.getHeight() - textHeight)/2;
			// T40 halves w and centers y, then shifts left by 60 px: 282 - 60 = 222 with the
			// example sizes.
			x -= 60;
		}  else if (templateId.equalsIgnoreCase("T41")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T42")) {
			y = (bitmap.getHeight() - textHeight)/2 + 20;
		}  else if (templateId.equalsIgnoreCase("T43")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T44")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T45")) {
			y = (bitmap.getHeight() - textHeight) - 50;
		}  else if (templateId.equalsIgnoreCase("T46")) {
			y = (bitmap.getHeight() - textHeight) - 50;
		}  else if (templateId.equalsIgnoreCase("T47")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T48")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T49")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T50")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T51")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T52")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T53")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T54")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T55")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T56")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T57")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T58")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T59")) {
			y = (bitmap.getHeight() - textHeight)/5;
		}  else if (templateId.equalsIgnoreCase("T60")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T61")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T62")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T63")) {
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T64")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T65")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T66")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T67")) {
			y = (bitmap.getHeight() - textHeight)/5;
			x -= 30;
		}  else if (templateId.equalsIgnoreCase("T68")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T69")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T70")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T71")) {
			y = (bitmap.getHeight() - textHeight) - 60;
		}  else if (templateId.equalsIgnoreCase("T72")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T73")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T74")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T75")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T76")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T77")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T78")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T79")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T80")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T81")) {
			// The largest bottom offsets reach 200 px (T99). If textHeight exceeds the bitmap
			// height minus the offset, y goes negative and the top lines are drawn above the
			// bitmap and clipped.
			y = (bitmap.getHeight() - textHeight) - 120;
		}  else if (templateId.equalsIgnoreCase("T82")) {
			y = (bitmap.getHeight() - textHeight) - 40;
		}  else if (templateId.equalsIgnoreCase("T83")) {
			y = (bitmap.getHeight() - textHeight)/2;
		} else if (templateId.equalsIgnoreCase("T84")) {
			y = (bitmap.getHeight() - textHeight)/4;
		} else if (templateId.equalsIgnoreCase("T85")) {
			y = (bitmap.getHeight() - textHeight) - 40;
		}  else if (templateId.equalsIgnoreCase("T86")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T87")) {
			y = (bitmap.getHeight() - textHeight) - 40;
		}  else if (templateId.equalsIgnoreCase("T88")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T89")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T90")) {
			y = (bitmap.getHeight() - textHeight)/5;
		}  else if (templateId.equalsIgnoreCase("T91")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T92")) {
			y = (bitmap.getHeight() - textHeight) - 100;
		}  else if (templateId.equalsIgnoreCase("T93")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T94")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T95")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T96")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T97")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T98")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T99")) {
			y = (bitmap.getHeight() - textHeight) - 200;
		}  else if (templateId.equalsIgnoreCase("T100")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T101")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T102")) {
			y = (bitmap.getHeight() - textHeight)/5;
		}  else if (templateId.equalsIgnoreCase("T103")) {
			y = (bitmap.getHeight() - textHeight) - 150;
		}  else if (templateId.equalsIgnoreCase("T104")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T105")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T106")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T107")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T108")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T109")) {
			y = (bitmap.getHeight() - textHeight) - 50;
		}  else if (templateId.equalsIgnoreCase("T110")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T111")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T112")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T113")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T114")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T115")) {
			y = (bitmap.getHeight() - textHeight) - 150;
		}  else if (templateId.equalsIgnoreCase("T116")) {
			y = (bitmap.getHeight() - textHeight)/4;
		}  else if (templateId.equalsIgnoreCase("T117")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T118")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T119")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T120")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T121")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T122")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T123")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T124")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T125")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T126")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T127")) {
			y = (bitmap.getHeight() - textHeight)/3;
		}  else if (templateId.equalsIgnoreCase("T128")) {
			y = (bitmap.getHeight() - textHeight)/5;
		}  else if (templateId.equalsIgnoreCase("T129")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T130")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T131")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T132")) {
			y = (bitmap.getHeight() - textHeight)/6;
		}  else if (templateId.equalsIgnoreCase("T133")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T134")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T135")) {
			y = (bitmap.getHeight() - textHeight)/5;
		}  else if (templateId.equalsIgnoreCase("T136")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T137")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T138")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T139")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T140")) {
			y = (bitmap.getHeight() - textHeight)/7;
		}  else if (templateId.equalsIgnoreCase("T141")) {
			y = (bitmap.getHeight() - textHeight)/2;
		}  else if (templateId.equalsIgnoreCase("T142")) {
			y = (bitmap.getHeight() - textHeight)/6;
		}  else if (templateId.equalsIgnoreCase("T143")) {
			y = (bitmap.getHeight() - textHeight)/7;
		} else if (templateId.equalsIgnoreCase("T144")) {
			y = (bitmap.getHeight() - textHeight)/7;
		} else {
			// Ids with no branch here are centered vertically and keep the centered x, together
			// with the full width and default color from the first chain.
			y = (bitmap.getHeight() - textHeight)/2;
		}

		// draw text at the computed position
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();

        // Returns the drawn copy, not the bitmap that was passed in.
        return bitmap;
    }

	/**
	 * Handles only the back key; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Reopens the detail screen with the three extras it reads back. finish then removes
			// this activity, so back navigation does not return here.
			Intent intent1=new Intent(Loyalty_imv_view.this,loyalty_list_detail_screen.class);
			intent1.putExtra("ucid", ucid);
			intent1.putExtra("bus_ucid",busUcid);
			intent1.putExtra("pageFrom",pageFrom);
			startActivity(intent1);
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads the template image and renders the message on it off the UI thread. It reports
	 * "Executed" or "Error" as its result string.
	 */
	private class TemplateDownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Built once, when the task object is created in onCreate, so it uses templateId as read
		 * from the intent. The id is inserted into the path as it is, followed by ".jpg".
		 */
		String url = app.profiler.MainActivity.host("https://templates.example") + "/business/images/posTemplate/" + templateId + ".jpg";

		@Override
		protected String doInBackground(String... f_url) {

			// The typeface and color are set on the worker thread at each run, before
			// drawTextOnBitmap reads them.
			templateFont = Typeface.createFromAsset(context.getAssets(), "fonts/WetinCaroWant.ttf");
			textColor = "#d34040";
			System.out.print("Sam Roe testing" + url);

			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)
						imageUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				Bitmap myBitmap;
				// try-with-resources closes the stream, and finally disconnects even when decoding
				// throws.
				try (InputStream input = conn.getInputStream()) {
					myBitmap = BitmapFactory.decodeStream(input);
				} finally {
					conn.disconnect();
				}
				// decodeStream returns null when the bytes are not a decodable image. An HTTP
				// error status instead makes getInputStream throw IOException, which lands in the
				// catch below.
				if (myBitmap == null)
					return "Error";

				if (promoBitmap != null)
					promoBitmap = null;
				// Drawing also happens on the worker thread, so the UI thread only receives the
				// finished bitmap.
				promoBitmap = drawTextOnBitmap(context, myBitmap, templateMessage, templateFont, textColor, templateId);

				return "Executed";

			} catch (IOException e) {
				e.printStackTrace();
				return "Error";
			}
		}

		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String message) {

			System.out.print("Sam Roe testing" + message);

			// Only the success result replaces the image. On "Error" the photo view keeps whatever
			// the layout gave it.
			if (message == "Executed") {
				if (promoBitmap != null) {
					// onPostExecute runs on the main thread, so the view can be updated here. The
					// dialog created in onPreExecute is dismissed below whatever the result.
					photoView.setImageBitmap(promoBitmap);
				}
			}
			progressDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground starts, so the dialog
			// exists by the time onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			// dialog is not cancelable.
			progressDialog
					.setMessage("Downloading template from Cardvale server. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	/**
	 * Receives the answer to the request that checkStoragePermission makes with code 0, after
	 * passing the arguments to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: {

				// The length check covers an interrupted request, for which the result arrays
				// arrive empty.
				if (grantResults.length > 0 &&

						grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
			}
		}
	}

	/**
	 * Registered on the photo view in onCreate. It receives the displayed image rectangle after
	 * each zoom or pan and ignores it.
	 */
	private class MatrixChangeListener implements OnMatrixChangeListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}


	/**
	 * Returns true for every single fling the photo view reports.
	 */
	private class FlingListener implements OnSingleFlingListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return true;
		}
	}

	/**
	 * Receives each tap's coordinates on the photo and ignores them.
	 */
	private class PhotoTapListener implements OnPhotoTapListener {
		@Override
		public void onPhotoTap(ImageView view, float x, float y) {
		}
	}
}
