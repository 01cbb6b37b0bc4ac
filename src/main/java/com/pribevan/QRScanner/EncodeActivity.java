/*
 * Renders a string from the launching intent as a QR code bitmap and shows a readable form of it
 * under a business-name header. onCreate copies the intent extras into fields (data, view, UCID,
 * exp_pos) and looks up the business name. onResume then builds a QrEncoder, which picks its
 * contents by intent action, and shows the rounded-corner bitmap plus text, decrypting shared
 * values that carry a #SWAP or #BUS marker. The view extra decides where the close button, the
 * back key and a touch on the top area lead. In qr_slide mode a horizontal fling restarts this
 * activity with the same extras. onCreate must run before onResume, because the encoder reads the
 * data field that onCreate fills.
 */
package com.pribevan.QRScanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.AesCipher;
import app.profiler.RewardQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.result.ResultParser;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * Shows the data passed in the intent as a QR code, together with its
 * readable contents.
 */
public final class EncodeActivity extends Activity
		implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String TAG = EncodeActivity.class.getSimpleName();

	private GestureDetector gestureDetector;
	/**
	 * Fling limits in pixels and pixels per second. A fling counts only when its horizontal travel
	 * is above minFlingDistance and at most maxFlingDistance, and its horizontal speed is above
	 * minFlingVelocity.
	 */
	private int minFlingDistance = 120;
	private int maxFlingDistance = 600;
	private int minFlingVelocity = 120;
	private int scanCount = 2;
	/**
	 * Forwarded unchanged as the "swape" extra when the activity relaunches itself on a fling.
	 */
	String swapValue = "";
	/**
	 * Stays empty unless the intent carries swipe_ucid. Flings are ignored while it is empty.
	 */
	String swipeUcid = "";

	private QrEncoder qrEncoder;
	String data;

	Typeface boldTypeface, regularTypeface;
	TextView contentsTextView;
	TextView headerTextView;
	LinearLayout closeButton;

	/**
	 * Screen position passed back to the calling screen, so that screen can restore where it was;
	 * defaults to "0".
	 */
	String expPos = "0";
	String view;
	Context context;
	RelativeLayout topLayout;
	String ucid;
	String businessName;
	/**
	 * Copy of the DATA extra, re-sent as DATA when a fling relaunches this activity.
	 */
	String encodeData="";
	/**
	 * Copies the bitmap with its corners cut to a radius of pixels. An opaque rounded rectangle is
	 * drawn first; the SRC_IN mode then keeps source pixels only where that shape already has
	 * alpha. With pixels = 10, each corner loses a quarter circle of radius 10 and those pixels
	 * stay transparent.
	 */
	private Bitmap roundCorners(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so that everything outside the rounded shape
		// stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		gestureDetector = new GestureDetector(this);
		businessName="QR Code";

		setContentView(R.layout.encode);

		RelativeLayout threeDotMenu = (RelativeLayout) findViewById(R.id.menulist);

		// Tapping this view opens the options menu, which is only wired on Jelly Bean and later.
		// On older versions the view is hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			threeDotMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		} else {
			threeDotMenu.setVisibility(View.GONE);
		}

		boldTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Bold.ttf");

		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Regular.ttf");

		Intent intent = getIntent();
		// DATA holds the text to encode. It is kept both in data, which QrEncoder reads, and in
		// encodeData, which is used for relaunches.
		data=intent.getStringExtra("DATA").toString();
		encodeData = data;
		System.out.println("~~ data check by jdoe aug29th. " + data + "|||");
		expPos = intent.getStringExtra("exp_pos");
		view = intent.getStringExtra("view");
		ucid = intent.getStringExtra("UCID");
		if (intent.getStringExtra("swipe_ucid") != null)
		{
			swipeUcid = intent.getStringExtra("swipe_ucid");
		}
		if (ucid != null && !ucid.trim().equals(""))
		{
			// Single quotes in the ucid are doubled so the value stays inside the SQL string
			// literal.
			String bizName = "SELECT business_name from commercial where ucid='" + ucid.replace("'", "''") + "'";
			List<String> business_names_array = RewardQuery.queryRows(context, bizName);
			// The first returned row becomes the header title. Without a ucid the title stays "QR
			// Code".
			businessName = business_names_array.get(0);
		}
		// Turns the HTML entities for ampersand, apostrophe and double quote back into plain
		// characters before the name is shown.
		businessName = businessName.replaceAll("&amp;", "&");
		businessName = businessName.replaceAll("&#039;", "'");
		businessName = businessName.replaceAll("&quot;", "\"");

		String action = intent.getAction();
		// The header, the contents view and the top-area touch handler are only set up for the
		// ENCODE and SEND actions, the same two actions QrEncoder knows how to read.
		if (action.equals("com.google.zxing.client.android.ENCODE") || action.equals("android.intent.action.SEND")) {
			topLayout=(RelativeLayout) findViewById(R.id.topbg);
			topLayout.setOnTouchListener(this);
			contentsTextView = (TextView) findViewById(R.id.contents_text_view);
			contentsTextView.setTypeface(regularTypeface);

			headerTextView = (TextView) findViewById(R.id.header_text);
			headerTextView.setTypeface(boldTypeface);

			headerTextView.setText(businessName);
		}
		closeButton = (LinearLayout) findViewById(R.id.close_but);

		closeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						closeButton.setBackgroundColor(Color.parseColor("#f1f1f1"));
						break;
					case MotionEvent.ACTION_UP:
						closeButton.setBackgroundColor(Color.parseColor("#c7c7c7"));
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after the press colours change.
				return false;
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNextScreen();
			}
		});

	}
	/**
	 * Leaves the screen according to view. "commercial" goes to the detail screen with ucid and
	 * exp_pos. "qr_slide" goes to the main screen, passing the ucid as userid.
	 * "commercial_list_screen" goes to the list screen. For any other value nothing starts and the
	 * activity stays open.
	 */
	public void openNextScreen(){
        System.out.println("~jdoe call Encodeactivity :"+expPos+", "+view);
		Intent intent = null;
		if(view.equalsIgnoreCase("commercial")){
			intent = new Intent(context,commercial_list_detail_screen.class);
			intent.putExtra("view", view);
			intent.putExtra("ucid", ucid);
			intent.putExtra("exp_pos", expPos);
			System.out.println("~jdoe group exp_pos1 Encodeactivity :"+expPos);
			startActivity(intent);
			finish();
		}else if(view.equalsIgnoreCase("qr_slide")){
			intent = new Intent(context,first_screen.class);
			intent.putExtra("view", view);
			intent.putExtra("userid", ucid);
			intent.putExtra("exp_pos", expPos);
			System.out.println("~jdoe group exp_pos1 Encodeactivity :"+expPos);
			startActivity(intent);
			finish();
		}

		if(view.equalsIgnoreCase("commercial_list_screen")){
			startActivity(new Intent(context,commercial_list_screen.class));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Adds a single item with group 1 and id 2; onOptionsItemSelected matches on that id.
		MenuItem menuItem = menu.add(1,
                2, 0, context.getResources().getString(
						R.string.cont_menu_main_var)
				);
		menuItem.setIcon(R.drawable.home_menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			System.out.println("Main menu is pressed");
			// Returns to the main screen and closes this one.
			startActivity(new Intent(context, first_screen.class));
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is fully consumed here and routed through openNextScreen, so the default
			// finish-on-back never runs.
			openNextScreen();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This assumes that the current orientation is correct.
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The QR is drawn at three quarters of the shorter screen side. For example, 1080 x 1920
		// gives 1080 * 3 / 4 = 810 pixels square.
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 3 / 4;

		// Extract the actual data to encode.
		Intent intent = getIntent();
		try {
			System.out.println("data to encode:" + intent.getStringExtra("DATA"));
			// Throws IllegalArgumentException when no contents can be found, which lands in the
			// catch below.
			qrEncoder = new QrEncoder(this, intent, smallerDimension);
			setTitle(getString(R.string.app_name) + " - " + qrEncoder.getTypeLabel());
			Bitmap bitmap = qrEncoder.renderBitmap();

			bitmap = roundCorners(bitmap,10);
			ImageView view = (ImageView) findViewById(R.id.image_view);
			view.setImageBitmap(bitmap);
			TextView contents = (TextView) findViewById(R.id.contents_text_view);
			// The text shown comes from the data field, not from the encoder's contents. Only the
			// display text is transformed here; the QR itself always encodes the contents chosen
			// by QrEncoder.
			String askvalue = data;

			System.out.println("encrty end to show 1"+askvalue);
			// A fixed card-share URL prefix is stripped so that only the token after it remains
			// for the checks below.
			if (askvalue.startsWith("https://qrshare.example/cards/")) {
				askvalue = askvalue.replace("https://qrshare.example/cards/", "").toString().trim();
			}
			System.out.println("encrty end to show 2"+askvalue+"|");
			// Shared values carry an encrypted part; show its decrypted text instead.
			if (askvalue.contains("#SWAP")) {
				// The part before the first '#' is decrypted with the "SWAP" cipher, and the
				// second '#'-separated field of the result is shown. For example, "TOKEN#SWAP"
				// decrypts "TOKEN", and if that yields "a#Name#b", "Name" is displayed. If
				// decryption fails, the stack trace is printed and the text view keeps its
				// previous text.
				String swap[] = askvalue.split("#");
				try {
					AesCipher ae = new AesCipher("SWAP");
					String dec = ae.decrypt(swap[0]);
					String decString[] = dec.split("#");
					System.out.println("encrty end to show 3");
					contents.setText(decString[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (askvalue.contains("#BUS")) {
				// Checked only when #SWAP is absent. The token is the text after "businessshare/"
				// in the part before the first '#'. It is decrypted with the "BUS" cipher, and the
				// first '#'-field of the result is shown.
				String busSplit[] = askvalue.split("#");
				String swap[] = busSplit[0].split("businessshare/");
				String encrypted = swap[1];
				try {
					AesCipher ae = new AesCipher("BUS");
					String dec = ae.decrypt(encrypted);
					String decString[] = dec.split("#");
					System.out.println("encrty end to show 4");
					contents.setText(decString[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				System.out.println("~~ aug29th jdoe test. "+askvalue);
				contents.setText(askvalue);
			}

		} catch (WriterException | IllegalArgumentException e) {
			Log.e(TAG, "Could not encode barcode", e);
			showErrorDialog("Could not encode a barcode from the data provided.");
			// Clearing the encoder and returning leaves the image and contents as they were, with
			// only the error dialog shown.
			qrEncoder = null;
			return;
		}
	}

	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.show();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true reports the down event as handled, the start of the gesture stream that
		// onFling reads.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float deltaX = Math.abs(e1.getX() - e2.getX());
		float flingVelocity;

		// Long swipes beyond maxFlingDistance are dropped first. With the defaults, a swipe of 300
		// px at 500 px/s passes every check, while one of 700 px never triggers.
		if (deltaX > maxFlingDistance) {
			return false;
		}

		flingVelocity = Math.abs(velocityX);
		if (view.equalsIgnoreCase("qr_slide")) {
			if (!ucid.equalsIgnoreCase("") && !swipeUcid.equalsIgnoreCase("")) {
				if (flingVelocity > minFlingVelocity && deltaX > minFlingDistance) {
					relaunchEncoder();
					// The swipe direction only chooses the transition animation: right-to-left
					// slides out to the left, otherwise to the right. The relaunched screen is the
					// same either way.
					if (e1.getX() > e2.getX()) {
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					} else {
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Starts a fresh EncodeActivity with the ENCODE action and the same ucid, swipe ucid and data,
	 * then finishes this one. The TEXT_TYPE extra equals "TEXT_TYPE", so the new encoder reads its
	 * contents through readTextType.
	 */
	private void relaunchEncoder() {
		Intent intent = new Intent(context, EncodeActivity.class);
		intent.putExtra("view", "qr_slide");
		intent.putExtra("UCID", ucid);
		intent.putExtra("swipe_ucid", swipeUcid);
		intent.putExtra("swape", swapValue);
		intent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");
		intent.putExtra("DATA", this.encodeData);
		intent.putExtra("TEXT_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_SHOW_CONTENTS", true);
		intent.setAction("com.google.zxing.client.android.ENCODE");
		startActivity(intent);
		finish();
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any press on the top area leaves the screen at once: the detail screen for "commercial",
		// and the main screen otherwise, with view, userid and exp_pos added in qr_slide mode.
		// Returning true consumes every event on that view.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			Intent intent=null;
			if(view.equalsIgnoreCase("commercial")){
				intent = new Intent(context,commercial_list_detail_screen.class);
				intent.putExtra("view", view);
				intent.putExtra("ucid", ucid);
				intent.putExtra("exp_pos", expPos);
			}else if(!view.equalsIgnoreCase("qr_slide")){
				intent = new Intent(context,first_screen.class);
			}else if(view.equalsIgnoreCase("qr_slide")){
				intent = new Intent(context,first_screen.class);
				intent.putExtra("view", view);
				intent.putExtra("userid", ucid);
				intent.putExtra("exp_pos", expPos);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			finish();
			break;
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity itself are fed to the gesture detector, which calls back
		// into onDown, onFling and the other listener methods above.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Encapsulates the "encoding" process behind generating a barcode.
	 */
	final class QrEncoder {
		private final String TAG = QrEncoder.class.getSimpleName();

		private final Activity activity;
		private final int dimension;
		private BarcodeFormat format;
		private String contents;
		private String title;
		private String typeLabel;

		/**
		 * @return A human-readable label to describe the type of contents
		 *         represented by the barcode.
		 */
		public String getTypeLabel() {
			return typeLabel;
		}

		/**
		 * Chooses the reader by action: ENCODE reads through readEncodeFormat, SEND through
		 * extractFromIntent. For any other action nothing is read, so contents stays null. A null
		 * intent or a failed read throws IllegalArgumentException. The dimension is set only after
		 * reading succeeds.
		 */
		QrEncoder(Activity activity, Intent intent, int smallerDimension) {

			this.activity = activity;
			if (intent == null) {
				throw new IllegalArgumentException("No valid data to encode.");
			}
			String action = intent.getAction();
			if (action.equals("com.google.zxing.client.android.ENCODE")) {
				if (!readEncodeFormat(intent)) {
					throw new IllegalArgumentException("No valid data to encode.");
				}
			} else if (action.equals("android.intent.action.SEND")) {
				if (!extractFromIntent(intent)) {
					throw new IllegalArgumentException("No valid data to encode.");
				}
			}
			this.dimension = smallerDimension;
		}

		/**
		 * Given an Intent, tries to extract data from it to encode.
		 *
		 * @param intent
		 *            Intent from which extract data
		 * @return boolean Returns true if data extracted succeeded.
		 */
		private boolean extractFromIntent(Intent intent) {
			// The presence of EXTRA_TEXT only picks the branch; readTextExtra itself takes its
			// text from the "datastring" extra.
			if (intent.hasExtra(Intent.EXTRA_TEXT)) {
				return readTextExtra(intent);
			} else {
				return readStreamContent(intent);
			}
		}

		/**
		 * Reads the shared content stream and hands it to the result parser.
		 *
		 * @param intent
		 *            Intent from which to read data
		 * @return boolean Returns true if data extracted succeeded.
		 */
		private boolean readStreamContent(Intent intent) {

			format = BarcodeFormat.QR_CODE;
			boolean showvalue = false;
			try {

				// The encoded contents come from "datastring". The stream is read and parsed, but
				// the result returned depends only on whether that extra is non-empty.
				contents = intent.getStringExtra("datastring");
				Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				InputStream inputStream = activity.getContentResolver().openInputStream(streamUri);

				Result qrCodeStream;

				// available() sets the buffer size, and the read must fill it completely. An empty
				// or short read returns false.
				int streamSize = inputStream.available();
				if (streamSize <= 0) {
					Log.w(TAG, "Content stream is empty");
					return false;
				}

				byte[] streamBytes = new byte[streamSize];
				int streamBytesRead = inputStream.read(streamBytes, 0, streamSize);
				if (streamBytesRead < streamSize) {
					Log.w(TAG, "Unable to fully read available bytes from content stream");
					return false;
				}

				String streamText = new String(streamBytes, 0, streamBytesRead, "UTF-8");
				Log.d(TAG, "Encoding share intent content:");
				Log.d(TAG, streamText);
				qrCodeStream = new Result(streamText, streamBytes, null, format);
				ResultParser.parseResult(qrCodeStream);
				if (contents == null || contents.length() <= 0) {
					showvalue = false;
				} else {
					showvalue = true;
				}

			} catch (IOException e) {
				Log.w(TAG, e);
				return false;
			} catch (NullPointerException e) {
				Log.w(TAG, e);
				return false;
			}
			return showvalue;
		}

		/**
		 * Reads text data.
		 *
		 * @param intent
		 *            Intent from which to read text data
		 * @return boolean Returns true if text data extracted succeeded.
		 */
		private boolean readTextExtra(Intent intent) {
			// Blank or missing text fails the read. Otherwise the title falls back from subject,
			// to title, to the contents themselves.
			contents = intent.getStringExtra("datastring");
			if (contents == null) {
				return false;
			}
			contents = contents.trim();
			if (contents.length() == 0) {
				return false;
			}
			format = BarcodeFormat.QR_CODE;

			if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
				title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			} else if (intent.hasExtra(Intent.EXTRA_TITLE))
				title = intent.getStringExtra(Intent.EXTRA_TITLE);
			else {
				title = contents;
			}
			typeLabel = "Plain text";
			return true;
		}

		/**
		 * Reads data by barcode format.
		 *
		 * @param intent
		 *            Intent from which to read data
		 * @return boolean Returns true if text data extracted succeeded.
		 */
		@SuppressWarnings("deprecation")
		private boolean readEncodeFormat(Intent intent) {
			System.out.println("intent extras:" + "ENCODE_FORMAT");
			try {
				// The format is looked up from this fixed name. If valueOf rejects it, format
				// becomes null, which takes the same branch as QR_CODE below.
				String formatString = "ENCODE_FORMAT";
				format = BarcodeFormat.valueOf(formatString);
			} catch (IllegalArgumentException iae) {
				// Ignore it then
				format = null;
			}
			boolean hasContents = false;
			if (format == null || BarcodeFormat.QR_CODE.equals(format)) {
				String type = intent.getStringExtra("TEXT_TYPE");
				System.out.println("intent extras are :" + type);
				// A missing or empty TEXT_TYPE extra fails the read before any contents are set.
				if (type == null || type.length() == 0) {
					System.out.println("intent extras are :" + type);
					return false;
				} else {
					format = BarcodeFormat.QR_CODE;
					readTextType(intent, type);

				}
			} else {

				System.out.println("intent extra values:" + data);
				if (data == null || data.length() <= 0) {
					hasContents = false;
				} else {
					contents = data;
					title = contents;
					typeLabel = "Plain text";
					hasContents = true;
				}

			}

			// The result is decided only by whether contents ended up non-empty. This overrides
			// the value set in the branches above, so a TEXT_TYPE other than "TEXT_TYPE" leaves
			// contents null and returns false.
			if (contents == null || contents.length() <= 0) {
				hasContents = false;
			} else {
				hasContents = true;
			}
			return hasContents;
		}

		/**
		 * Uses the activity's data as the barcode contents when the type is
		 * TEXT_TYPE.
		 *
		 * @param intent
		 *            Intent from which to read the intent type
		 * @param type
		 *            String type of intent.
		 */
		private void readTextType(Intent intent, String type) {
			// Copies the activity's data field, so the text comes from the DATA extra read in
			// onCreate. For any other type name, nothing is set.
			if (type.equals("TEXT_TYPE")) {
				System.out.println("intent extras:" + data);
				if (data != null && data.length() > 0) {
					contents = data;
					title = contents;
					typeLabel = "Plain text";
				}
			}
		}

		/**
		 * Returns "UTF-8" if the text has characters outside ISO-8859-1.
		 *
		 * @param data
		 * @return "UTF-8" when needed, else null.
		 */
		private String needsUtf8(CharSequence data) {
			// Any char above 255 lies outside ISO-8859-1. For example, "café" returns null, while
			// a string containing "€" (U+20AC) returns "UTF-8".
			for (int x = 0; x < data.length(); x++) {
				if (data.charAt(x) > 255) {
					return "UTF-8";
				}
			}
			return null;
		}

		/**
		 * @return Bitmap containing Barcode image.
		 * @throws WriterException if the contents cannot be encoded
		 */
		Bitmap renderBitmap() throws WriterException {
			String c = contents;
			// Hints stay null for Latin-1 text, so the writer's default character set applies. A
			// UTF-8 hint is added only when needsUtf8 asks for it.
			Hashtable<EncodeHintType, Object> hints = null;

			String encoding = needsUtf8(c);
			if (encoding != null) {
				hints = new Hashtable<EncodeHintType, Object>(2);
				hints.put(EncodeHintType.CHARACTER_SET, encoding);
			}

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix result = writer.encode(c, format, dimension, dimension, hints);
			int width = result.getWidth();
			int height = result.getHeight();
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					// Each set module becomes an opaque black pixel and every other one becomes
					// fully transparent, stored row by row. At width 810, the pixel (3, 2) lands
					// at index 2 * 810 + 3 = 1623.
					pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0;
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
	}
}
