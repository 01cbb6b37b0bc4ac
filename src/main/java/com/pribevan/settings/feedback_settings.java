/*
 * Collects a star rating, a like or unlike choice and two comments, and sends them through
 * FeedbackTask2. onCreate reads the personal table through loadProfilers to decide which toggle to
 * show, then wires the buttons. Submit checks the network, a non-zero rating and a chosen
 * recommendation, stamps submitDate, and calls startSubmit. startSubmit hands the fields to
 * FeedbackTask, which shows a progress dialog, configures and runs FeedbackTask2, and on
 * completion passes the task to showResult. Cancel, Back and the home menu item all open
 * first_screen and finish this Activity.
 */
package com.pribevan.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.profiler.FeedbackTask2;
import app.profiler.LoyaltyDatabase;
import app.profiler.SyncCallback;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class feedback_settings extends Activity {

	Context context;

	/**
	 * Taken from the launching Intent's "view" extra. It is appended to the success dialog's tag
	 * in showResult and compared in the cancel and back handlers. Being static, it holds the value
	 * of the most recently created screen.
	 */
	public static String source;
	// UI components
	TextView headingText, headerText, subHeaderText, likeText, likeMostText,
			unlikeMostText;
	Intent intent;
	Button fallbackToggle;
	ToggleButton ownToggle;
	RatingBar ratingBar;
	ImageButton likeButton, unlikeButton;
	EditText likeEdit, unlikeEdit;
	LinearLayout submitLayout, cancelLayout;
	/**
	 * Set by loadProfilers to the ucid of a row typed OWN_PERSONAL and sent as the user id in
	 * startTask. It is static and never cleared, so a value from an earlier instance stays when no
	 * such row exists.
	 */
	public static String ownPersonalId = "";
	/**
	 * Each is 0 or 1. The click handlers set one to 1 only while clearing the other, so at most
	 * one is 1 at a time.
	 */
	int likeState = 0, unlikeState = 0;
	/**
	 * Becomes true in loadProfilers when any personal row has type OWN_PERSONAL, ignoring case.
	 */
	public boolean owned = false;
	public String[] profilerIds, profilerTypes;
	/**
	 * Filled by the submit handler just before startSubmit and read by FeedbackTask.startTask, so
	 * they must be set in that order.
	 */
	String toggleState, likeComment, unlikeComment, submitDate, rating,
			recommend;
	public ProgressDialog progressDialog;
	FeedbackTask feedbackTask;
	Typeface boldFont, regularFont;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_text);
		context = this;
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.menulist);
		// Tapping the menu area opens the options menu only on Jelly Bean or later; on older
		// versions the area is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		} else {
			rl.setVisibility(View.GONE);
		}
		boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Bold.ttf");
		regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Regular.ttf");
		headingText = (TextView) findViewById(R.id.heading_tv);
		headingText.setTypeface(boldFont);
		headerText = (TextView) findViewById(R.id.header_text);
		subHeaderText = (TextView) findViewById(R.id.header_text);
		likeText = (TextView) findViewById(R.id.like_text);
		likeMostText = (TextView) findViewById(R.id.likemost_text);
		unlikeMostText = (TextView) findViewById(R.id.unlikemost_text);
		headerText.setTypeface(regularFont);
		subHeaderText.setTypeface(regularFont);
		likeText.setTypeface(regularFont);
		likeMostText.setTypeface(regularFont);
		unlikeMostText.setTypeface(regularFont);
		intent = getIntent();
		source = intent.getStringExtra("view");

		// Initializing UI components
		ownToggle = (ToggleButton) findViewById(R.id.toggle);
		fallbackToggle = (Button) findViewById(R.id.butggle);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		likeButton = (ImageButton) findViewById(R.id.like_img);
		unlikeButton = (ImageButton) findViewById(R.id.unlike_img);
		likeEdit = (EditText) findViewById(R.id.editlike);
		unlikeEdit = (EditText) findViewById(R.id.editunlike);
		submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
		cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);

		// Hiding and setting button and toggle button
		loadProfilers();
		// owned is known only after loadProfilers has read the personal table, so this check must
		// follow that call.
		if (owned == true) {
			fallbackToggle.setVisibility(View.GONE);
			ownToggle.setVisibility(View.VISIBLE);
			ownToggle.setEnabled(true);
			// Returning false lets the toggle still handle the touch and flip its checked state;
			// the listener only swaps the background.
			ownToggle.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ownToggle
							.setBackgroundResource(R.drawable.btntoggleselector);

					return false;
				}
			});
		} else {
			ownToggle.setVisibility(View.GONE);
			fallbackToggle.setVisibility(View.VISIBLE);
			// The hidden toggle is still read on submit: it stays unchecked, so toggleState is "NO"
			// for users without their own profile.
			ownToggle.setText("NO");
		}
		likeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping like while it is off lights like, greys unlike and clears unlikeState;
				// tapping it again turns like off. Example: like then unlike ends with likeState 0
				// and unlikeState 1.
				if (likeState == 0) {
					likeButton.setBackgroundResource(R.drawable.like);
					unlikeButton.setBackgroundResource(R.drawable.unlikegray);
					unlikeState = 0;
					likeState = 1;
				} else {
					likeButton.setBackgroundResource(R.drawable.likegray);
					likeState = 0;
				}
			}
		});

		unlikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unlikeState == 0) {
					unlikeButton.setBackgroundResource(R.drawable.unlike);
					likeButton.setBackgroundResource(R.drawable.likegray);
					unlikeState = 1;
					likeState = 0;
				} else {
					unlikeButton.setBackgroundResource(R.drawable.unlikegray);
					unlikeState = 0;
				}
			}
		});

		// These touch listeners only recolor the layout for pressed and released feedback.
		// Returning false leaves the tap to the onClick handlers set below.
		submitLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					submitLayout.setBackgroundColor(Color.parseColor("#99e2ff"));
					break;
				case MotionEvent.ACTION_UP:

					submitLayout.setBackgroundColor(Color.parseColor("#02b8ff"));
					break;
				}
				return false;
			}
		});
		cancelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancelLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;

				case MotionEvent.ACTION_UP:
					cancelLayout.setBackgroundColor(Color.parseColor("#c7c7c7"));
					break;
				}
				return false;
			}
		});

		// Performing page level actions on controls
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Dialog msgBox;
				if (isNetworkAvailable()) {
					toggleState = ownToggle.isChecked() ? "YES" : "NO";
					System.out.println("check states" + toggleState);
					// The float rating is truncated, so 3.5 stars becomes "3" and anything under 1
					// becomes 0, which the check below rejects.
					int rateIndex = (int) ratingBar.getRating();
					rating = Integer.toString(rateIndex);
					likeComment = likeEdit.getText().toString();
					unlikeComment = unlikeEdit.getText().toString();
					// recommend is "YES" for like, "NO" for unlike and empty when neither is
					// chosen; the empty value is what blocks submission below.
					if (likeState == 1 || unlikeState == 1) {
						recommend = (likeState == 1) ? "YES" : "NO";
					} else {
						recommend = "";
					}
					// A missing rating is reported before a missing recommendation. Only when both
					// checks pass is the date stamped and the upload started, and that path
					// returns before the dialog code.
					if (rateIndex == 0) {
						msgBox = new MessageDialog(
								context,
								null,
								context.getResources().getString(
										R.string.msg_proces_problem),
								context.getResources().getString(
										R.string.eikardfb_ratealrt), "FeedBack");
					} else if (recommend.equalsIgnoreCase("") == false) {
						// The timestamp uses the device's local time zone, in year-month-day
						// hour:minute:second form.
						final DateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						submitDate = format.format(date).toString();
						startSubmit();
						return;
					} else {
						msgBox = new MessageDialog(
								context,
								null,
								context.getResources().getString(
										R.string.msg_proces_problem),
								context.getResources().getString(
										R.string.eikardfb_recomalrt), "FeedBack");
					}
				} else {
					msgBox = new MessageDialog(
							context,
							null,
							context.getResources().getString(
									R.string.msg_proces_problem),
							context.getResources().getString(
									R.string.body_connecting_msg)
									+ "\n"
									+ context.getResources().getString(
											R.string.body_connecting_msgs),
							"error");
				}

				// msgBox is assigned on every path that reaches here, because a successful submit
				// returns early.
				msgBox.show();
				msgBox.setCancelable(true);
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent refeshscreen;
				if (source.equalsIgnoreCase("settings_screen") == true) {
					refeshscreen = new Intent(context, first_screen.class);
				} else {
					refeshscreen = new Intent(context, first_screen.class);
				}
				startActivity(refeshscreen);
				finish();
			}
		});

	}

	/**
	 * Reads ucid and profiler_type for every personal row into two arrays sized to the row count.
	 * A failed prepareDatabase is only logged, and the table is still opened and queried. A row
	 * whose read throws is logged and skipped, which can leave null entries at that index.
	 */
	public void loadProfilers() {

		System.out.println("personal and corporate database");
		LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);

		try {
			db.prepareDatabase();
			System.out.println("database created:");
		} catch (IOException e1) {
			System.out.println("Error in creating the database: " + e1);
		}
		db.openDatabase();
		ArrayList<ArrayList<String>> users = db.query(
				"SELECT ucid,profiler_type from personal", null);
		System.out.println("size is: " + users.size());
		profilerIds = new String[users.size()];
		profilerTypes = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {

			ArrayList<String> row = users.get(i);

			int noOfColumns = row.size();

			System.out.println(noOfColumns);
			try {
				profilerIds[i] = row.get(0);
				profilerTypes[i] = row.get(1);

				if (profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL") == true) {
					owned = true;
					ownPersonalId = profilerIds[i];
				}

			} catch (Exception e) {
				System.out.println("error " + e);
			}
		}
		db.close();

	}

	/**
	 * Returns false when there is no active network, otherwise whether that network is connected.
	 * The submit handler checks this before any validation.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null)
			return activeNetworkInfo.isConnected();

		else
			return false;
	}

	/**
	 * Runs from FeedbackTask.onComplete and does nothing if the task was cancelled. get() supplies
	 * the task's Boolean, which is not used; any exception it throws is printed. The dialog
	 * depends on the static FeedbackTask2.response: text starting with "error" or equal to
	 * "unknown exception" gives a failure dialog. Any other text gives a success dialog tagged
	 * "pribevanFeedBack#" plus source. A null response makes startsWith throw, and the catch then
	 * shows the generic problem dialog.
	 */
	public void showResult(FeedbackTask2 feedbackTask2) {

		System.out.println("status from xml parser:"
				+ FeedbackTask2.response);
		Dialog msgBox;
		if (!feedbackTask2.isCancelled()) {
			try {
				Boolean result = feedbackTask2.get();
				System.out.println("status from xml parser:"
						+ FeedbackTask2.response);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (FeedbackTask2.response.startsWith("error")
						|| FeedbackTask2.response
								.equalsIgnoreCase("unknown exception")) {

					msgBox = new MessageDialog(context, null,
							"Feedback Failed", FeedbackTask2.response,
							"error");

				} else {

					msgBox = new MessageDialog(
							context,
							null,
							context.getResources().getString(
									R.string.feedback_success_msg),
							FeedbackTask2.response, "pribevanFeedBack#" + source);

				}
				msgBox.show();
				msgBox.setCancelable(true);
			}

			catch (Exception e) {

				msgBox = new MessageDialog(context, null, context
						.getResources().getString(R.string.pup_feddback_msg),
						context.getResources().getString(
								R.string.msg_proces_problem), "error");
				msgBox.show();
				msgBox.setCancelable(true);
			}
		}
	}

	/**
	 * The FeedbackTask constructor shows the progress dialog. attachTask picks up any
	 * FeedbackTask2 that getLastNonConfigurationInstance returns, and startTask then replaces it
	 * with a new task built from the current fields.
	 */
	protected void startSubmit() {
		System.out.println("Task called...");
		feedbackTask = new FeedbackTask(context, null);
		feedbackTask.attachTask(getLastNonConfigurationInstance());
		feedbackTask.startTask(new FeedbackTask2(context));
	}

	/**
	 * FeedbackTask implements these callbacks and passes itself to FeedbackTask2.configure as the
	 * listener.
	 */
	public interface FeedbackListener {
		public void onProgress(String message);

		public void onComplete();
	}

	/**
	 * Links the Activity to one FeedbackTask2. It owns the progress dialog from construction until
	 * onComplete and routes completion to showResult.
	 */
	public class FeedbackTask implements FeedbackListener {
		private final SyncCallback listener;
		private FeedbackTask2 xmlTask;

		public FeedbackTask(Context context, SyncCallback listener) {
			this.listener = listener;
			Context activityContext = feedback_settings.this.context;
			progressDialog = ProgressDialog.show(activityContext,
					activityContext.getResources()
							.getString(R.string.loading_wait_var), activityContext
							.getResources()
							.getString(R.string.msg_obtaining));
			progressDialog.setContentView(R.layout.feedbackbar_screen);

			// The dialog cannot be cancelled, so the user stays on it until onComplete dismisses
			// it.
			progressDialog.setCancelable(false);
		}

		/**
		 * Shows the dialog again if it was dismissed, then updates its message.
		 */
		public void onProgress(String message) {
			// Display the progress message.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(message);
		}

		public void onComplete() {
			progressDialog.dismiss();

			System.out.println("status from xml parser:"
					+ FeedbackTask2.response);

			// showResult needs this task instance, so xmlTask is cleared only after it returns.
			showResult(xmlTask);
			xmlTask = null;
		}

		public void attachTask(Object object) {
			// Anything other than a FeedbackTask2, including null, is ignored.
			if (object instanceof FeedbackTask2) {
				xmlTask = (FeedbackTask2) object;
				// Listen to the task.
				xmlTask.configure(null, null, null, null, null, null, null,
						null, null, null);
			}
		}

		public void startTask(FeedbackTask2 feedbackTask2) {
			// Start a task and listen to it.
			xmlTask = feedbackTask2;
			// The feedback fields are read at call time, so the submit handler must set them
			// before startSubmit.
			xmlTask.configure(this, "PRIBEVAN12",
					ownPersonalId, submitDate, rating, toggleState, recommend,
					likeComment, unlikeComment, context);

			xmlTask.execute(new Void[0]);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item with id 2, which onOptionsItemSelected maps to first_screen.
		super.onCreateOptionsMenu(menu);

		// Add the home menu item
		menu.add(0, 2, 0,
				context.getResources().getString(R.string.cont_menu_main_var))
				.setIcon(R.drawable.home_menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent refeshscreen;
		switch (item.getItemId()) {
		case 2:
			refeshscreen = new Intent(context, first_screen.class);
			startActivity(refeshscreen);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it opens first_screen and finishes this Activity instead of returning
		// to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent refeshscreen;
			if (source.equalsIgnoreCase("settings_screen") == true) {
				refeshscreen = new Intent(context, first_screen.class);
			} else {
				refeshscreen = new Intent(context, first_screen.class);
			}
			startActivity(refeshscreen);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
