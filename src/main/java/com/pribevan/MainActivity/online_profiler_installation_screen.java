/*
 * Takes a profile code typed or pasted into a text field and checks that it is eight word
 * characters after any profile-link prefix and any "P-" marker are removed. If the code is already
 * active in the local Commercial table, it opens that profile. Otherwise, when the device was
 * online at startup, it installs the profile through a ProfilerInstallTask. submitUcid fills the
 * static ucid, userId, isPrefixed and profiler* fields, and ProfilerInstaller.startInstall passes
 * them to the task. The task reports back through handleAction, which reads ProfilerInstallTask's
 * static result fields to choose a detail screen or an error dialog.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerInstallTask3;
import app.profiler.ProfilerSyncTask;
import app.profiler.RewardQuery;
import app.profiler.SyncCallback;

import com.pribevan.QRScanner.CaptureActivity;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.loyalty.Map_Voucher;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements SyncCallback so ProfilerInstaller can hand a finished or cancelled task to
 * handleAction; the other three callbacks do nothing here.
 */
public class online_profiler_installation_screen extends Activity implements SyncCallback

{
	/**
	 * Holds the ucid column of every OWN_PERSONAL row in the personal table, read once in
	 * onCreate.
	 */
	ArrayList<String> personalUcids;
	/**
	 * Holds the normalised code from the latest submit; it is reset to a single space once an
	 * install starts, and resolveTable reads it directly.
	 */
	public static String ucid;
	/**
	 * Holds the code handed to the install task; startInstall puts "P-" back in front of it when
	 * isPrefixed is set.
	 */
	public static String userId;
	boolean pending = false;
	/**
	 * Set on every submit from whether the raw input began with "P-".
	 */
	boolean isPrefixed;
	private ProgressDialog progressDialog;
	public static String profilerTable;
	public static String profilerSuffix;
	public static String profilerType;
	/**
	 * Holds the first column of each row from the last checkProfilerExists query; it is empty when
	 * that query returned no rows.
	 */
	public static String[] profilerIds;
	public static boolean profilerExists;
	public static boolean hasOwnPersonal;
	public EditText userName;
	/**
	 * Holds the first non-word character that hasInvalidChars found, with a space shown as
	 * 'Space'.
	 */
	public static String invalidChar;
	private ProfilerInstaller installTask;
	String deviceId = "";
	Locale locale=null;
	NetworkInfo networkInfo;
	LinearLayout closeButton;
	public Intent captureIntent;
	public String fromActivity;
    /**
     * Sampled once in onCreate, so a change in connection after the screen opens does not affect
     * submitUcid.
     */
    public  static boolean isOnline;
    static Context appContext;
    /**
     * These keep "0" when LocationTracker has no fix at submit time.
     */
    String latitude="0",longitude="0";
    Resources resources;
    String notes="";
	public static Typeface mediumFont, lightFont, regularFont, boldFont;

	// Dismisses the install progress dialog when a message arrives
	private Handler dismissHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialog.dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedState) 
	{
		super.onCreate(savedState);
		setContentView(R.layout.online_profiler_installation_screen);

		// Static helpers such as checkProfilerExists reach the database and resources through this
		// activity reference.
		appContext = this;

		mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Medium.ttf");
		lightFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto_Light.ttf");
		boldFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto_Bold.ttf");
		regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto_Regular.ttf");

		// An absent "from" extra becomes "" so the equalsIgnoreCase checks in onKeyDown can run on
		// it.
		fromActivity = getIntent().getStringExtra("from");
		if (fromActivity == null)
			fromActivity = "";

		RelativeLayout menuList = (RelativeLayout) findViewById(R.id.menulist);
		// The menu button opens the options menu on Jelly Bean and later; on older releases it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			menuList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		} else
			menuList.setVisibility(View.GONE);

		personalUcids = RewardQuery.queryRows(appContext, "SELECT ucid from personal where profiler_type='OWN_PERSONAL'");
		// True only when exactly one OWN_PERSONAL row exists; zero rows or two or more rows give
		// false.
		hasOwnPersonal = personalUcids.size() == 1;


		System.out.println("jordan t activity_val(online_profiler_installation):" + fromActivity);
		resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		String langLabel;
		// Deutsch maps to German and Español to "aa" or "es" depending on the stored personal sex;
		// any other label falls back to English.
		langLabel = MainActivity.loadLanguage();
		Configuration conf = new Configuration();
		if (langLabel.equalsIgnoreCase("Deutsch")) 
		{
			Locale. setDefault(Locale.GERMAN);
			conf.locale = Locale.GERMAN;
		}
		else if (langLabel.equalsIgnoreCase("Español"))
		{
			String sex = new MainActivity().loadPersonalSex();
			if (sex.equalsIgnoreCase("Female"))
				locale = new Locale("aa");
			else
				locale = new Locale("es");
			
			Locale.setDefault(locale);
			conf.locale = locale;
		}
		else 
		{
			Locale. setDefault(Locale.ENGLISH);
			conf.locale=Locale.ENGLISH;
		}
		// The configuration is applied before the labels below are set, so each getString call
		// returns text in the chosen locale.
		getBaseContext().getResources().updateConfiguration(conf,getBaseContext().getResources().getDisplayMetrics());
		resources.updateConfiguration(conf, dm);

		TextView dialogTitle = (TextView) findViewById(R.id.profiler_txt);
		TextView dialogTitle2 = (TextView) findViewById(R.id.ucid_tv);
		closeButton = (LinearLayout) findViewById(R.id.close_but);
		TextView camera = (TextView) findViewById(R.id.buttextcal);
		
		dialogTitle.setText(resources.getString(R.string.get_var));
		dialogTitle2.setText(resources.getString(R.string.enter_manual_ucid_label));
		camera.setText(resources.getString(R.string.get_var));

		dialogTitle.setTypeface(boldFont);
		dialogTitle2.setTypeface(regularFont);
		camera.setTypeface(regularFont);
		
		
		
		// The background turns light grey on press and blue on release. Returning false leaves the
		// event to the view's normal click handling.
		closeButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						
						closeButton.setBackgroundColor(Color.parseColor("#f1f1f1"));
						break;

					case MotionEvent.ACTION_UP:
						
						closeButton.setBackgroundColor(Color.parseColor("#02b8ff"));
						break;
				}
				
				return false;
			}
		});
		
		
		
		
		// This replaces the bold typeface that was set on the title a few lines above.
		dialogTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf"));

		userName = (EditText) findViewById(R.id.ed_ucid);

		// Both setFilters calls replace the whole filter array, so after the second call the field
		// has no filters at all, including no upper-casing.
		userName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		// No length cap is set here; submitUcid strips a link or prefix and then checks for 8 characters.
		userName.setFilters(new InputFilter[0]);

		
		
		// getActiveNetworkInfo can return null when no network exists, and that case counts as
		// offline.
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
			isOnline = networkInfo.isConnected();
		else
			isOnline = false;

		

		userName.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of Enter submits. Returning false lets the key event continue
				// to the field as well.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					// Perform action on Enter key press
					submitUcid();
				}
				return false;
			} 
		});
	}

	public void onRunButtonClick(View v) 
	{
		submitUcid();
	}

	private void submitUcid() 
	{
		// Location and the device's own code are refreshed on each submit, before the input is
		// parsed.
		LocationTracker gpsTracker = new LocationTracker(appContext); // gps tracker
		if (gpsTracker.hasLocation()) 
		{
			latitude = String.valueOf(gpsTracker.getLatitude());
			longitude = String.valueOf(gpsTracker.getLongitude());
			System.out.println("latiigs "+latitude + ":" + longitude);
		}
		deviceId = MainActivity.loadOwnUcid();

		// Spaces are removed anywhere in the input, and a leading profile-link prefix is cut off,
		// so a pasted link leaves only the code.
		ucid = userName.getText().toString().replace(" ", "");
		if (ucid.startsWith("https://cards.example/profile/"))
		{
			ucid = ucid.replace("https://cards.example/profile/", "");
			ucid = ucid.toString().trim();
		}

		// The prefix is removed for validation; ProfilerInstaller.startInstall adds it back to
		// userId when isPrefixed is set, which follows each submitted code.
		isPrefixed = ucid.startsWith("P-");
		if (isPrefixed)
		{
			ucid = ucid.replace("P-", "");
		}
		// Example: "P-ab12 cd34" becomes "P-ab12cd34", then sets isPrefixed and becomes
		// "ab12cd34", then "AB12CD34", which passes the 8-character check.
		ucid = ucid.toUpperCase();

		Dialog d;

		// An empty input, an input of any length other than 8, and an input with a bad character
		// each end in an error dialog shown at the end of the method.
		if (ucid.trim().length() == 0)
		{
			String title = appContext.getResources().getString(R.string.msg_proces_problem);
			String msg = appContext.getResources().getString(R.string.install_own_cor_emp);
			
			d = new MessageDialog(appContext, null, title, msg, "error");
		}

		else if (ucid.trim().length() == 8) 
		{
			// \W does not match the underscore, so "_" is rejected by its own check in the next
			// branch.
			if (hasInvalidChars(ucid)) 
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = appContext.getResources().getString(R.string.invalid_char_valid);
				
				d = new MessageDialog(appContext, null, title, msg, "error");
			}

			else if (ucid.contains("_")) 
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = appContext.getResources().getString(R.string.invalid_char_valid);
				
				d = new MessageDialog(appContext, null, title, msg, "error");
			}

			else 
			{
				// These statics are read later by ProfilerInstaller.startInstall. Because the code
				// has 8 characters at this point, resolveTable always returns "Commercial" here.
				profilerType = "Other";
				profilerTable = resolveTable(ucid);
				userId = ucid;
				profilerSuffix = "";

				// Only ACTIVE rows are read, so a stored profile that is not active falls through
				// to a fresh install.
				if (checkProfilerExists("SELECT ucid,profiler_status,profiler_type from " + profilerTable + " where profiler_status='ACTIVE'", userId)) 
				{
					Intent i = new Intent(appContext, commercial_list_detail_screen.class);
					i.putExtra("userid", userId);
					i.putExtra("view", "commercial");
					i.putExtra("foc_pos1", "0");
					startActivity(i);
					finish();
					return;
				}

				else 
				{
					if (isOnline)
					{
						installTask = new ProfilerInstaller(this, this);
						// When a task was kept across a configuration change, attachTask points it
						// back at the new installer.
						installTask.attachTask(getLastNonConfigurationInstance());
						try
						{
							installTask.startInstall(new ProfilerInstallTask(appContext));
							// The field is cleared right after the task is started, while the
							// result still arrives later through handleAction.
							ucid=" ";
							userName.setText("");
							return;
						}
						catch (Exception e) 
						{
							System.out.println("Exception in calling of install profiler task" + e);
							return;
						}
					}

					else 
					{
						String sms=appContext.getResources().getString(R.string.msg_save_ucid);
						String title= appContext.getResources().getString(R.string.msg_proces_problem);
						String content= appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+sms;

						// When offline, the dialog explains there is no connection and offers the
						// "qrcode_store" action instead of installing.
						d = new ActionDialog(appContext, null, title, content ,"qrcode_store",null);
					}
				}
			}
		}
		else
		{
			String title = appContext.getResources().getString(R.string.msg_proces_problem);
			String msg = appContext.getResources().getString(R.string.invalid_char_valid);
			
			d = new MessageDialog(appContext, null, title, msg, "error");
		}
		
		// Only the error and offline branches reach this line, because the open-profile and
		// install branches return earlier.
		d.show();
		d.setCancelable(true);
		
	}

	/**
	 * Prepares and opens the shared LoyaltyDatabase, runs the query, and copies each row's first
	 * column into profilerIds. It returns true if any of those values equals compareTo exactly. A
	 * row that throws is logged and skipped, and the other rows are still checked. Example: rows
	 * "AB12CD34" and "ZZ99ZZ99" with compareTo "AB12CD34" give true.
	 */
	private static boolean checkProfilerExists(String query, String compareTo) 
	{
		profilerExists = false;
		
		LoyaltyDatabase db = LoyaltyDatabase.getInstance(appContext);
		
		try 
		{
			db.prepareDatabase();
		} 
		catch (IOException e) 
		{
			System.out.println("Error in creating the database: " + e);
		}
		db.openDatabase();
		
		ArrayList<ArrayList<String>> rows = db.query(query, null);
		profilerIds = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) 
		{
			ArrayList<String> row = rows.get(i);
			try
			{
				profilerIds[i] = row.get(0);
				
				if (profilerIds[i].equals(compareTo))
				{
					profilerExists = true;
					System.out.println("the profiler id is exits : " + profilerExists);
				}
			}

			catch (Exception e) 
			{
				System.out.println("error " + e);
			}
		}
		db.close();
		return profilerExists;
	}

	/**
	 * Returns "Commercial" when the static ucid starts with "P-" or tag has 8 characters;
	 * otherwise it returns null.
	 */
	public static String resolveTable(String tag)
	{

		if ((ucid.startsWith("P-")) || (tag.length() == 8))
		{
			return "Commercial";
		}

		else
			return null;
	}

	/**
	 * Returns true at the first character outside letters, digits and underscore, and records that
	 * character in invalidChar; null or empty input returns false.
	 */
	private boolean hasInvalidChars(String str) 
	{
		String regExp = "[\\W]";
		if (str != null && !str.equals("")) 
		{
			Pattern pattern = Pattern.compile(regExp);
			Matcher matcher = pattern.matcher(str);

			if (str.length() > 0 && matcher.find()) 
			{
				System.out.println("have special character");
				
				invalidChar = matcher.group();
				if (invalidChar.equals(" "))
				{
					invalidChar = "'Space'";
				}
				System.out.println(matcher.start());
				System.out.println(matcher.group());
				return true;

			}
		}
		return false;
	}

	/**
	 * Declares a progress and cancel contract. ProfilerInstaller implements the package-level
	 * InstallListener named by its full name, not this nested type.
	 */
	public interface InstallListener 
	{
		void updateProgress(String message);

		void onTaskCancelled();
	}

	/**
	 * Drives one install. It owns the progress dialog while the task runs, passes itself to the
	 * task as the progress listener, and forwards cancellation to the SyncCallback.
	 */
	public final class ProfilerInstaller implements com.pribevan.MainActivity.InstallListener, DialogInterface.OnCancelListener, Map_Voucher.ProgressListener 
	{

		private final SyncCallback listener;
		private ProfilerInstallTask task;
		
		public ProfilerInstaller(Context context, SyncCallback listener) 
		{
			this.listener = listener;
			// Creating the installer already shows the progress dialog, before any task is
			// attached or started.
			progressDialog = ProgressDialog.show(online_profiler_installation_screen.this, "",	"Installing Your Profiler");
			progressDialog.setContentView(R.layout.progress_dialog1);
			
			TextView mtitle = (TextView) progressDialog.findViewById(R.id.tex_title);
			TextView mbody = (TextView) progressDialog.findViewById(R.id.text_body);
			mtitle.setTypeface(mediumFont);
			mbody.setTypeface(lightFont);
			
			// The dialog cannot be cancelled by the user, so onCancel runs only if the dialog is
			// cancelled from code.
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(this);
		}

		@Override
		public void onTaskCancelled() 
		{
			listener.handleAction(task);
			task = null;
		}

		@Override
		public void updateProgress(String message) 
		{
			// A progress update brings the dialog back if it was hidden, then replaces its
			// message.
			if (!progressDialog.isShowing())
				progressDialog.show();
			progressDialog.setMessage(message);
		}

		/**
		 * Accepts only a retained ProfilerInstallTask. It re-registers this installer as the
		 * task's listener and passes null for every install argument.
		 */
		public void attachTask(Object instance) 
		{
			if (instance instanceof ProfilerInstallTask) 
			{
				task = (ProfilerInstallTask) instance;
				task.startInstall(this, null, null, null, null,null, null, null, null, null,null);
				
			}
		}

		/**
		 * Passing all nulls unhooks the task from this installer before the task is returned for
		 * retention.
		 */
		public Object detachTask() 
		{
			if (task != null)
				task.startInstall(null, null, null, null, null, null,null, null, null, null, null);
				
			return task;
		}

		/**
		 * Reads the state that submitUcid left in the static fields, along with the "regId"
		 * preference, which defaults to "". It hands all of these to the task and starts it.
		 */
		public void startInstall(ProfilerInstallTask newTask) 
		{
			task = newTask;
			// Example: ucid "AB12CD34" with isPrefixed set is sent as userId "P-AB12CD34".
			if (isPrefixed)  //In case of prefixed ucid eg: P-XXXX
				userId = "P-" + userId;
			SharedPreferences userDetails = getSharedPreferences("UserDetails", MODE_PRIVATE);
			String regId = userDetails.getString("regId", "");
			System.out.println("the values for installing  are: "+ profilerType + "  " + profilerTable + "  " + userId + " " + profilerSuffix+ " "+deviceId);
			task.startInstall(this, profilerType, profilerTable, userId,
					profilerSuffix, null, deviceId,latitude,longitude,regId,appContext);
			
			task.execute();
		}

		@Override
		public void onCancel(DialogInterface dialog) 
		{
			// Cancels the task with interrupt allowed, then lets handleAction dismiss the dialog.
			// handleAction shows nothing for a cancelled task.
			task.cancel(true);
			listener.handleAction(task);
			task = null;
		}
	}

	@Override
	public void handleAction(ProfilerInstallTask task) 
	{
		// The progress dialog is dismissed for both cancelled and finished tasks; a cancelled task
		// ends here with no dialog.
		progressDialog.dismiss();
		if (!task.isCancelled())
		{
			try
			{
				Boolean result;
				// get waits for the task's result, and any failure is only printed. The decision
				// below rests on ProfilerInstallTask.resultMessage, not on this value.
				result = task.get();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				System.out.println("status from xml parser:"+ProfilerInstallTask.resultMessage);
				System.out.println("personal ucid for install:"+ProfilerInstallTask.personalUcid);
				System.out.println("commercial ucid for install:"+ProfilerInstallTask.commercialUcid);
			}
			catch(Exception e)
			{
				System.out.println("Exception while getting parser status:"+e);
				
			}
			
			Dialog d;
			
			String personalInstalled="personal profiler installed successfully";
			String commercialExtist="commercial profiler already exist";
			String commercialInstalled="commercial profiler installed successfully";
			
			// A sound plays only for the two "installed successfully" messages. An
			// IllegalStateException from the player is printed and the flow continues.
			if(ProfilerInstallTask.resultMessage.equalsIgnoreCase(personalInstalled)||ProfilerInstallTask.resultMessage.equalsIgnoreCase(commercialInstalled))
			{
				try
				{
					System.out.println("jordan t~player executed1");
					MediaPlayer mp= MediaPlayer.create(appContext,R.raw.android_pro);
					mp.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
					mp.start();
				}
				
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
			// When the task set a commercial code, only "installed" or "already exist" opens its
			// detail screen; any other message returns without a dialog.
			if (ProfilerInstallTask.commercialUcid != null)
			{
				Intent i;
				if (ProfilerInstallTask.resultMessage.equalsIgnoreCase(commercialInstalled))
				{
					i = new Intent(appContext, commercial_list_detail_screen.class);
				}
				
				else if (ProfilerInstallTask.resultMessage.equalsIgnoreCase(commercialExtist))
					i = new Intent(appContext, commercial_list_detail_screen.class);
				else
					return;
				i.putExtra("userid", ProfilerInstallTask.commercialUcid);
				i.putExtra("view", "commercial");
				i.putExtra("foc_pos1", "0");
				
				startActivity(i);
				finish();
				// The static code is cleared after use, so a later result without a commercial
				// code is not taken for this one.
				ProfilerInstallTask.commercialUcid = null;
				return;
			}
			
			// Example: "error#Code not found" shows "Code not found", the text between the first
			// and second '#'.
			if(ProfilerInstallTask.resultMessage.startsWith("error#"))
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = ProfilerInstallTask.resultMessage.split("#")[1];
				d = new MessageDialog(appContext, null, title, msg,"error");
			}
			
			else if(ProfilerInstallTask.resultMessage.startsWith("error1#"))
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = appContext.getResources().getString(R.string.unkown);
				
				d = new MessageDialog(appContext, null, title, msg,"error");
			}
			
			else if(ProfilerInstallTask.resultMessage.startsWith("unknown exception"))
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = appContext.getResources().getString(R.string.unkown);
				
				d = new MessageDialog(appContext, null, title, msg, "error");
			}
			
			else
			{
				String title = appContext.getResources().getString(R.string.msg_proces_problem);
				String msg = appContext.getResources().getString(R.string.unkown);
				
				d = new MessageDialog(appContext, null, title, msg, "error");
			}
			
			d.show();
			d.setCancelable(true);
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The item id 2 added here is the only id that onOptionsItemSelected handles.
		menu.add(0, 2, 0,
				appContext.getResources().getString(R.string.cont_menu_main_var))
				.setIcon(R.drawable.home_menu);
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent;
			// Arriving from one of these five sources returns to CaptureActivity with the same
			// "from"; any other source goes to first_screen. Returning true consumes the back key.
			if (fromActivity.equalsIgnoreCase("i_icon")	|| fromActivity.equalsIgnoreCase("i_wel")
					|| fromActivity.equalsIgnoreCase("i_eik_per")
					|| fromActivity.equalsIgnoreCase("i_eik_cor")
					|| fromActivity.equalsIgnoreCase("i_eik_bus")) 
			{
				captureIntent = new Intent(this, CaptureActivity.class);
				captureIntent.putExtra("from", fromActivity);
				intent = captureIntent;
			} else 
				intent = new Intent(appContext, first_screen.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();

		// Id 2 opens first_screen and finishes this screen; other ids go only to the superclass.
		switch (item_id) {
		case 2:
			startActivity(new Intent(getApplicationContext(),
					first_screen.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{

		// Returns the detached task, or null when no install was started, so a configuration
		// change keeps a running install.
		return installTask != null ? installTask.detachTask() : null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A child result of 1 is passed up to this screen's caller, and then this screen closes.
		if (resultCode == 1) 
		{
			setResult(1);

			System.out.println("finish executed in online class");
			finish();

		}
	}


	/**
	 * These three SyncCallback methods do nothing on this screen.
	 */
	@Override
	public void handleMessage2(ProfilerInstallTask2 response) 
	{

	}

	@Override
	public void handleResponse(ProfilerSyncTask response) 
	{

	}

	@Override
	public void handleProfile(ProfilerInstallTask3 response) 
	{

	}
	
	@Override
	 public void onPause() {
	  super.onPause();

	 } 
}
