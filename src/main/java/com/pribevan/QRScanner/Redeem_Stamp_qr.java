/*
 * Shows a QR code for the string "SR:" followed by the UCID extra encrypted with AesCipher keyed
 * by the bus_ucid extra. onCreate builds that value into data, sets the header and wires the close
 * button. onResume then hands the launching intent to QrEncoder, which takes its text from data,
 * and shows the bitmap with rounded corners. On leaving through the close button or the back key,
 * a connected device shows a progress dialog and runs StampSync on a worker thread, and the
 * handler then opens My_Wallet with bus_ucid. Without a connection, My_Wallet opens at once.
 */
package com.pribevan.QRScanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import app.profiler.AesCipher;
import app.profiler.MainActivity;
import app.profiler.StampSync;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.version.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Redeem_Stamp_qr extends Activity 
{
	/**
	 * Rebuilt on every onResume; set to null when encoding fails.
	 */
	private QrEncoder encoder;
	private static final String TAG = Redeem_Stamp_qr.class.getSimpleName();
	String ucid;
	String busName;
	/**
	 * Holds the DATA extra until onCreate replaces it with the encrypted value; QrEncoder reads it
	 * as the text to encode.
	 */
	String data;
	TextView header_text;
	String per_code;
	 String ownUcid="NPTU";
	String bus_ucid;
	String from;
	String expire_dt;
	String coupon_Type;
	String expire_days;
	String origin,busUCID,pageFrom;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	/**
	 * Assigned just before updatePoints starts; the handler dismisses it, so message 1 must only
	 * arrive after it is set.
	 */
	public ProgressDialog pDialog;
	LinearLayout close_but;
	Context context;
	/**
	 * Paints an opaque rounded rectangle the size of the source, then draws the source through it,
	 * so pixels outside the rounded corners end up transparent.
	 */
	private Bitmap roundCorners(Bitmap source, int cornerRadius) {   
	    Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(rounded);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
	    RectF rectF = new RectF(rect);
	    float rx = cornerRadius;
	    float ry =cornerRadius;
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    final int color = 0xff424242;
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, rx, ry, paint);
	    // SRC_IN keeps source pixels only where the rectangle was painted; the paint colour itself
	    // is replaced wherever the source is drawn.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(source, rect, rect, paint);
	    return rounded;
	}
	/**
	 * The dialog carries only the message and has no buttons.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.show();
	}
	
	   /**
	    * Runs the stamp sync off the UI thread and then posts message 1 to the handler, which
	    * closes the dialog and navigates away.
	    */
	   private void updatePoints() 
	   {
	        Thread thread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                	System.out.println("~mpPP points update start.."+ownUcid+", "+busUCID);
	        			StampSync.updateStamps(ownUcid, Redeem_Stamp_qr.this);
	        			
	                } catch (Exception e) {
	                	// A failed sync is only printed; message 1 is still sent, so the dialog
	                	// closes and the wallet opens either way.
	                	e.printStackTrace();
	                }
	                // Need handler for callbacks to the UI thread
	                handler.sendEmptyMessage(1);
	            }
	        };
	        thread.start();
	    }
	
	 /**
	  * Created with no looper argument while the activity is being built, so handleMessage runs on
	  * the UI thread and may touch views and start activities.
	  */
	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == 1) {
	            	if(pDialog.isShowing()) {
		        		pDialog.dismiss();
		        	}
	            	
	    			final Intent pnScr = new Intent(Redeem_Stamp_qr.this, My_Wallet.class);
	    			// Only this connected path passes a ucid extra; the offline paths start
	    			// My_Wallet without one.
	    			pnScr.putExtra("ucid", bus_ucid);
	    			Redeem_Stamp_qr.this.startActivity(pnScr);
	    			Redeem_Stamp_qr.this.finish();
	            }
	            super.handleMessage(msg);
	        }	
	    };

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		context=this;
		setContentView(R.layout.redeem_stamp_encode);
		header_text=(TextView) findViewById(R.id.header_text);
		Intent intent = getIntent();
		  // This value survives only if the encryption below throws.
		  data = intent.getStringExtra("DATA");
		  ucid = intent.getStringExtra("UCID");
		  this.busName =  intent.getStringExtra("bus_name");
		  this.per_code=intent.getStringExtra("per_code");
		  this.bus_ucid=intent.getStringExtra("bus_ucid");
		  this.from=intent.getStringExtra("from");
		 this.expire_dt=intent.getStringExtra("expire_dt");
		  this.coupon_Type=intent.getStringExtra("coupon_type");
		   this.expire_days=intent.getStringExtra("expire_days");
		   this.origin=intent.getStringExtra("from");
		   this.busUCID=intent.getStringExtra("busUCID");
		   this.pageFrom=intent.getStringExtra("pageFrom");
		   System.out.println("~~ucid."+busName+" , "+ucid+", "+bus_ucid);
		   
		   // The order matters: "&amp;" is turned into "&" before the bare "amp;" fragments are
		   // removed. The bus_name extra must be present, or this line throws.
		   this.busName=this.busName.replaceAll("&amp;", "&");
		   this.busName=this.busName.replaceAll("&quot;", "\"");
		   // Example: "Tom &amp;amp; Co" becomes "Tom &amp; Co" after the first replacement and
		   // "Tom & Co" here.
		   this.busName=this.busName.replaceAll("amp;", "");
		   
		   header_text.setText(busName.toUpperCase());
		try {
		// On success data is "SR:" plus the cipher text; if AesCipher throws, data keeps the DATA
		// extra, which may be null.
		data = "SR:"+new AesCipher(bus_ucid).encrypt(ucid);
		} catch (Exception e2) {

			e2.printStackTrace();
		}
		try {

			System.out.println("final." + data);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		close_but=(LinearLayout) findViewById(R.id.close_but);
		// Only swaps the background colour on press and release; returning false leaves the event
		// unconsumed, so the click listener still fires.
		close_but.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					close_but.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;
				case MotionEvent.ACTION_UP:
					close_but.setBackgroundColor(Color.parseColor("#c7c7c7"));
					break;
				}
				return false;
			}
		});
		close_but.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// getActiveNetworkInfo gives null when there is no active network, which is
				// handled like a disconnected one.
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo != null ) {

					if(networkInfo.isConnected()) {

						pDialog = ProgressDialog.show(context, "", context.getString(R.string.points_update));
						pDialog.setContentView(R.layout.progress_stamps_updateall);
						pDialog.setCancelable(false);
						
						// The static tab index on My_Wallet is set in all three branches, before
						// that activity starts.
						My_Wallet.selectedTab = 1;
						
						// The sync uses the own ucid from MainActivity. The field's initial value is
						// only used before this point.
						ownUcid = MainActivity.loadOwnUcid();
						 updatePoints();
						
					}
					else {
						// Offline: no sync and no progress dialog; the wallet opens directly.
						My_Wallet.selectedTab = 1;


						final Intent pnScr_scn = new Intent(Redeem_Stamp_qr.this, My_Wallet.class);
						startActivity(pnScr_scn);
						finish();
					}
				} else {
					My_Wallet.selectedTab = 1;


					final Intent pnScr_scn = new Intent(Redeem_Stamp_qr.this, My_Wallet.class);
					startActivity(pnScr_scn);
					finish();
				}
				
				
			}
		});
		}
	/**
	 * Adds items with ids 1 and 2, which onOptionsItemSelected handles.
	 */
	@Override 
	   public boolean onCreateOptionsMenu(Menu menu) { 
	    	
	    	
	    	super.onCreateOptionsMenu(menu); 
		    		menu.add(Menu.NONE,1,Menu.NONE,context.getResources().getString(R.string.cont_menu_exit_var)).setIcon(R.drawable.exit); 
					menu.add(Menu.NONE,2,Menu.NONE,context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.main_menu); 
					
			return super.onCreateOptionsMenu(menu); 
		  
	     
	}
	
	
	
	
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 	  
			  
		  // Back runs the same logic as the close button, with another progress layout; returning
		  // true stops the default back handling from finishing the activity.
		  if ((keyCode == KeyEvent.KEYCODE_BACK)){

				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo != null ) {

					if(networkInfo.isConnected()) {

						pDialog = ProgressDialog.show(context, "", context.getString(R.string.points_update));
						pDialog.setContentView(R.layout.progress_points_updateall);
						pDialog.setCancelable(false);
						
						My_Wallet.selectedTab = 1;
						
						ownUcid = MainActivity.loadOwnUcid();
						 updatePoints();
						
					}
					else {
						My_Wallet.selectedTab = 1;


						final Intent pnScr_scn = new Intent(Redeem_Stamp_qr.this, My_Wallet.class);
						startActivity(pnScr_scn);
						finish();
					}
				} else {
					My_Wallet.selectedTab = 1;


					final Intent pnScr_scn = new Intent(Redeem_Stamp_qr.this, My_Wallet.class);
					startActivity(pnScr_scn);
					finish();
				}

			 return true;  
			  }

	        // All other keys keep their default behaviour.
	        return super.onKeyDown(keyCode, event);

	        };
	        
	        @Override 
	        public boolean onOptionsItemSelected(MenuItem item) { 
	            switch (item.getItemId()) { 

	            
	            
				// Finishes, then ends the app's own process.
				case 1: 
					System.out.println("exit is pressed");
			
					System.runFinalization();
					finish();   							
					 android.os.Process.killProcess(android.os.Process.myPid());
	
					
					return true; 
				case 2:
					
					// Returns to first_screen and closes this screen.
					Intent startNew=new Intent(context, first_screen.class);
					startActivity(startNew);                  
					finish();				
					return true;

						
					
				
				default:
					return super.onOptionsItemSelected(item); 

					
				} 
			}
	        @Override
			protected void onResume() {
				super.onResume();
				WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// Example: a 720 x 1280 display gives 720, and the step below gives 540 pixels for
				// the square code.
				int smallerDimension = width < height ? width : height;
				
				smallerDimension = smallerDimension * 3 / 4;

				Intent intent = getIntent();
				try {
					// QrEncoder reads this.data, which onCreate sets before onResume first runs.
					encoder = new QrEncoder(this, intent, smallerDimension);
					setTitle(getString(R.string.app_name) + " - " + encoder.getContentType());
					Bitmap bitmap = encoder.encode();
					// Radius 10 is in bitmap pixels.
					bitmap = roundCorners(bitmap, 10);
					ImageView view = (ImageView) findViewById(R.id.image_view);
					view.setImageBitmap(bitmap);
				} catch (WriterException e) {
					Log.e(TAG, "Could not encode barcode", e);
					showErrorDialog("Could not encode a barcode from the data provided.");
					encoder = null;
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Could not encode barcode", e);
					showErrorDialog("Could not encode a barcode from the data provided.");
					encoder = null;
				}
			}
	        /**
	         * Inner class, so its readers can take data from the enclosing activity; the
	         * constructor picks a reader from the intent action and encode turns the chosen
	         * contents into a bitmap.
	         */
	        final class QrEncoder {
	    		private final String TAG = com.pribevan.QRScanner.Redeem_Stamp_qr.QrEncoder.class.getSimpleName();
	    		private final Activity activity;
	    		private String contents;
	    		private String title;
	    		private BarcodeFormat format;
	    		private final int size;
	    		private String contentType;

	    		/**
	    		 * An action that is neither of the two checked below leaves contents, format and
	    		 * contentType unset.
	    		 */
	    		QrEncoder(Activity activity, Intent intent, int smallerDimension) {
	    			this.activity = activity;
	    		
					if (intent == null) {
	    				throw new IllegalArgumentException("No valid data to encode.");
	    			}
	    			String action = intent.getAction();
	    			if (action.equals("com.google.zxing.client.android.ENCODE")) {
	    				if (!readEncodeIntent(intent)) {
	    					throw new IllegalArgumentException("No valid data to encode.");
	    				}
	    			}else if (action.equals("android.intent.action.SEND")) {
	    				if (!readIntent(intent)) {
	    					throw new IllegalArgumentException("No valid data to encode.");
	    				}
	    			}
	    			// Set after reading, since the readers do not use it; encode needs it.
	    			this.size = smallerDimension;
	    		}

	    		/**
	    		 * Picks a format, fills contents, title and contentType, and succeeds only when
	    		 * contents ends up non-empty.
	    		 */
	    		private boolean readEncodeIntent(Intent intent) {
	    			String zxingStr = "ENCODE_FORMAT";
	    			 System.out.println("intent extras:"+zxingStr);
	    			 try {
	    				 // valueOf gets a literal name here, not an extra; a name matching no
	    				 // BarcodeFormat constant throws, and the catch leaves format null, which
	    				 // takes the QR branch.
	    				 format = BarcodeFormat.valueOf(zxingStr);
					} catch (IllegalArgumentException iae) {
						// Ignore it then
						format = null;
					}
	    			
	    			// The QR branch needs a non-empty TEXT_TYPE extra, or it fails before contents
	    			// is set.
	    			if (format == null || BarcodeFormat.QR_CODE.equals(format)) {
	    				String type1=  intent.getStringExtra("TEXT_TYPE");
	    				System.out.println("intent extras are :"+type1);
	    				if (type1 == null || type1.length() == 0) {
	    					System.out.println("intent extras are :"+type1);
	    					return false;
	    				}
	    				format = BarcodeFormat.QR_CODE;

	    				// Contents are filled only when that extra equals "TEXT_TYPE"; any other
	    				// value leaves them null and the method returns false.
	    				readTextType(intent, type1);
	    			} else {
	    				// Any other format encodes the enclosing activity's data directly.
	    				String data = Redeem_Stamp_qr.this.data;
	    				if (data != null && data.length() > 0) {
	    					contents = data;
	    					title = data;
	    					contentType = "Plain text";
	    				}
	    			}

	    			return contents != null && contents.length() > 0;
	    		}

	    		
	    		/**
	    		 * Copies the enclosing data into contents, title and contentType only for the
	    		 * "TEXT_TYPE" type and only when data is non-empty.
	    		 */
	    		private void readTextType(Intent intent,  String type) {
	    			 if (type.equals("TEXT_TYPE")) {
	    				String data = Redeem_Stamp_qr.this.data;
	    				if (data != null && data.length() > 0) {
	    					contents = data;
	    					title = data;
	    					contentType = "Plain text";
	    				}
	    			} 
	    		
	    	 	}
	    		
	    		/**
	    		 * The choice rests only on whether EXTRA_TEXT is present.
	    		 */
	    		private boolean readIntent(Intent intent) {
	    			if (intent.hasExtra(Intent.EXTRA_TEXT)) {
	    				return readTextIntent(intent);
	    			} else {
	    				return readStreamIntent(intent);
	    			}
	    		}

	    		private boolean readTextIntent(Intent intent) {
	    			// The text comes from the "datastring" extra, not from EXTRA_TEXT; it is
	    			// trimmed and a blank result fails.
	    			contents = intent.getStringExtra("datastring");
	    			if (contents == null) {
	    				return false;
	    			} else {
	    				contents = contents.trim();
	    				if (contents.length() == 0) {
	    					return false;
	    				}
	    			}
	    			format = BarcodeFormat.QR_CODE;
	    			// Title falls back from the subject extra to the title extra to the contents.
	    			title = intent.hasExtra("android.intent.extra.SUBJECT") ? intent.getStringExtra("android.intent.extra.SUBJECT") :  (intent.hasExtra("android.intent.extra.TITLE") ? intent.getStringExtra("android.intent.extra.TITLE") : contents);
	    			contentType = "Plain text";

	    			return true;
	    		}

	    		/**
	    		 * Takes contents from "datastring", but succeeds only if the content stream opens,
	    		 * is non-empty and is read in full.
	    		 */
	    		private boolean readStreamIntent(Intent intent) {
	    			format = BarcodeFormat.QR_CODE;
	    			try {
	    				contents = intent.getStringExtra("datastring");
	    				// The URI is parsed from the literal text "contents"; if it cannot be
	    				// opened, openInputStream throws FileNotFoundException, an IOException,
	    				// and the method returns false.
	    				Uri uri = Uri.parse("contents");
	    				InputStream inputStream = activity.getContentResolver().openInputStream(uri);
	    				// available() counts bytes readable without blocking; zero or less fails.
	    				int length = inputStream.available();
	    				if (length <= 0) {
	    					Log.w(TAG, "Content stream is empty");
	    					return false;
	    				}
	    				byte[] vcard = new byte[length];
	    				
	    				// A single read must return every available byte; a short read fails.
	    				int bytesRead = inputStream.read(vcard, 0, length);
	    				if (bytesRead < length) {
	    					Log.w(TAG, "Unable to fully read available bytes from content stream");
	    					return false;
	    				}
	    				String vcardString = new String(vcard, 0, bytesRead, "UTF-8");
	    				Log.d(TAG, "Encoding share intent content:");
	    				Log.d(TAG, vcardString);
	    				Result result = new Result(vcardString, vcard, null, format);
	    				ResultParser.parseResult(result);
	    			} catch (IOException e) {
	    				Log.w(TAG, e);
	    				return false;
	    			} catch (NullPointerException e) {
	    				Log.w(TAG, e);
	    				return false;
	    			}
	    			// Success depends only on the datastring extra being non-empty.
	    			return contents != null && contents.length() > 0;
	    		}

	    		/**
	    		 * Returns "UTF-8" at the first character above 0xFF, otherwise null so the writer
	    		 * uses its default charset; "SR:Ab+/" gives null, while one "€" (U+20AC) gives
	    		 * "UTF-8".
	    		 */
	    		private String encodingFor(CharSequence contents) {
	    			for (int x = 0; x < contents.length(); x++) {
	    				if (contents.charAt(x) > 0xFF) {
	    					return "UTF-8"; 
	    				}
	    			}
	    			return null;
	    		}

	    		/**
	    		 * Encodes contents in format at size by size, with a character-set hint only when
	    		 * encodingFor asks for one.
	    		 */
	    		Bitmap encode() throws WriterException {
	    			String encoding = encodingFor(contents);
	    			Hashtable<EncodeHintType, Object> hints = null;
	    			if (encoding != null) {
	    				hints = new Hashtable<EncodeHintType, Object>(2);
	    				hints.put(EncodeHintType.CHARACTER_SET, encoding);
	    			}

	    			MultiFormatWriter writer = new MultiFormatWriter();
	    			BitMatrix result;
	    			// Width and height are taken from the matrix instead of size, because the
	    			// writer decides the matrix dimensions.
	    			result = writer.encode(contents, format, size, size, hints);
	    			int width = result.getWidth();
	    			int height = result.getHeight();
	    			int[] pixels = new int[width * height];
	    			for (int y = 0; y < height; y++) {
	    				int offset = y * width;
	    				for (int x = 0; x < width; x++) {
	    					// opaque black for set modules, transparent otherwise
	    					pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0;
	    				}
	    			}

	    			// ARGB_8888 keeps the transparent background that roundCorners relies on.
	    			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    			return bitmap;
	    		}

	    		/**
	    		 * "Plain text" after a successful text read, otherwise null, which the title then
	    		 * shows as the text "null".
	    		 */
	    		public String getContentType() {
	    			return contentType;
	    		}


	    }   
	
	
	}
