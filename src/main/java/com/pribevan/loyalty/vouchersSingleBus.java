/*
 * Lists the unexpired loyalty rewards of one business, passed in the intent as "ucid", from the
 * local loyalty database, and lets the user open or remove each one. Rows go from loadVouchers
 * into public static parallel arrays indexed by list position, which the swipe callbacks also
 * read. A swipe opens a confirm dialog, whose handler message starts loadVoucherDetails and then
 * RemoveLoyaltyTask through ParserTaskHandler. On a non-error result onParserResult deletes the
 * reward locally and rebuilds the list. An empty list or the back key leaves for the screen named
 * by the "pageFrom" extra.
 */
package com.pribevan.loyalty;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import app.profiler.RemoveLoyaltyTask;
import app.profiler.RewardQuery;
import app.profiler.SyncCallback;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.profiler.personal.ListPopupDialog;
import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class vouchersSingleBus extends ListActivity implements View.OnClickListener {
	private static Context context;

	/**
	 * Parallel arrays: index i of each belongs to list row i. loadVouchers rebuilds them on every
	 * reload, and being static they are shared by every instance of this screen.
	 */
	public static String[] ids, busUcids, rewardDescriptions, viewedStatuses, businessNames, businessTypes, blankLabels, blankValues, blankDetails, rewardStarts, rewardIds;
	/**
	 * networkState is 1 when a connected network was found in onCreate and 2 otherwise.
	 * listPosition is only read, as the initial list selection, so it stays 0 unless other code
	 * sets it.
	 */
	public static int listPosition, networkState, pinnedHeaderBackgroundColor, pinnedHeaderTextColor, screenHeight, screenWidth;
	public static String selectedPosition = "0";
	public String[] displayNames, startDates, expireDates, extraValues;
	/**
	 * selectedRewardId is set on swipe and then replaced by the reward id carried in the dialog's
	 * handler message before removal runs.
	 */
	public static String ownUcid, selectedRewardId;
	ArrayList<String> currentRow;
	NetworkInfo networkInfo;
	public static boolean isOnline;
	LoyaltyListAdapter adapter;
	ListView listView;
	String category = "commercial";
	String showList = "yes";
	int mode = 0;

	TextView noPribevanText;
	String query;
	String programId = "", programBusUcid = "", programStart = "", programExpire = "", programType = "", programDescription = "";

	private File tempImageDir;

	public ProgressDialog progressDialog;
	ParserTaskHandler taskHandler;

	ArrayList<String> programRow;
	ImageView mapLink;

	String busUcid;
	String pageFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when this screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vouchers_layout_single_bus);
		context = this;
		
		Intent i = getIntent();
		busUcid = i.getStringExtra("ucid");
		// pageFrom is later compared with equalsIgnoreCase, so callers must supply this extra or
		// those comparisons throw.
		pageFrom = i.getStringExtra("pageFrom");
		System.out.println("~~ Receve values."+busUcid+", "+pageFrom);
		
		noPribevanText = (TextView) findViewById(R.id.noeikardtext2);
		mapLink = (ImageView)findViewById(R.id.map_link);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// setupList must run first, since showVouchers sets the adapter on listView and may
		// already leave the screen when there are no rewards.
		setupList();
		showVouchers("business");

		// ownUcid is only needed later, when a removal task is configured.
		ownUcid = MainActivity.loadOwnUcid();
		pinnedHeaderBackgroundColor = getResources().getColor(R.color.pinned_header_background);
		pinnedHeaderTextColor = getResources().getColor(R.color.pinned_header_text);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			isOnline = true;
			networkState = 1;
		} else {
			isOnline = false;
			networkState = 2;
		}
		// Uses a TempImages folder on external storage when it is mounted, else the app cache
		// directory, and empties it at each start.
		tempImageDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? new File(
				Environment.getExternalStorageDirectory(), "TempImages") : context.getCacheDir();
		clearTempImages();

		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSelection(listPosition);

		// The swipe listener, and with it every swipe, tap and long-press callback in sc, is only
		// attached on API 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			SwipeListener touchListener = new SwipeListener(listView, sc, this);
			touchListener.swipeMode = SwipeListener.defaultMode;
			listView.setOnTouchListener(touchListener);
		}
	}

	private void loadVouchers(String type) {
		        System.out.println("commercial database");
				LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(this);
				dbh.openDatabase();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDate = df.format(new Date());
				// Only type "business" builds a query. Both the business id and the current time
				// are escaped as SQL string literals. Because the time format runs from year down
				// to second, comparing reward_expire as text against it matches comparing the
				// times, so expired rewards are left out.
				if (type.equalsIgnoreCase("business")) {
					query = "SELECT DISTINCT(p.id), p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type,p.reward_id from loyalty_program p, commercial a where p.bus_ucid =" + DatabaseUtils.sqlEscapeString(String.valueOf(busUcid)) + " AND a.ucid = p.bus_ucid AND p.reward_expire >=" + DatabaseUtils.sqlEscapeString(currentDate) + " ORDER BY a.business_name COLLATE nocase;";
				}
				System.out.println("query val." + query);
				ArrayList result = dbh.query(query, null);
				System.out.println("total size is commercial: " + result.size());
				int RowCount = result.size();
				// Old arrays are dropped and new ones sized to the row count, so an empty result
				// gives zero-length arrays and no rows.
				ids = busUcids = null;
				displayNames = startDates = expireDates = null;
				rewardDescriptions = viewedStatuses = businessNames = null;
				businessTypes = blankLabels = blankValues = null;
				extraValues = blankDetails = rewardStarts = rewardIds = null;
				ids = new String[result.size()];
				busUcids = new String[result.size()];
				displayNames = new String[result.size()];
				startDates = new String[result.size()];
				expireDates = new String[result.size()];
				rewardDescriptions = new String[result.size()];
				viewedStatuses = new String[result.size()];
				businessNames = new String[result.size()];
				businessTypes = new String[result.size()];
				blankLabels = new String[result.size()];
				blankValues = new String[result.size()];
				extraValues = new String[result.size()];
				blankDetails = new String[result.size()];
				rewardStarts = new String[result.size()];
				rewardIds = new String[result.size()];
				for (int count = 0; count < result.size(); count++) {
					// Row columns, in query order: 0 id, 1 bus_ucid, 2 reward_start, 3
					// reward_expire, 4 reward_type, 5 reward_des, 6 viewed_status, 7
					// business_name, 8 business_type, 9 reward_id.
					ArrayList<String> tmpResult = currentRow = (ArrayList<String>) result.get(count);
					System.out.println(tmpResult.size());
					try {
						ids[count] = tmpResult.get(0);
						busUcids[count] = tmpResult.get(1);
						// Only &#039; is decoded here, and displayNames is used for the row title.
						// businessNames keeps the raw column 7 text.
						displayNames[count] = tmpResult.get(7).replaceAll("&#039;", "'");
						startDates[count] = tmpResult.get(2);
						// reward_start is shown as dd/MM/yyyy
						String con_date[] = startDates[count].split(" ");
						String valid_date[] = con_date[0].split("-");
						startDates[count] = valid_date[2] + "/" + valid_date[1] + "/" + valid_date[0];
						// rewardStarts keeps the untouched reward_start text, while startDates
						// holds the reformatted one.
						rewardStarts[count] = tmpResult.get(2);
						expireDates[count] = tmpResult.get(3);
						rewardDescriptions[count] = tmpResult.get(5);
						viewedStatuses[count] = tmpResult.get(6);
						businessNames[count] = tmpResult.get(7);
						businessTypes[count] = tmpResult.get(8);
						
						rewardIds[count] = tmpResult.get(9);
					} catch (Exception ex) {
						System.out.println("error " + ex);
					}
				}
				dbh.close();
	}

	/**
	 * Builds one map per row, holding the decoded name mapped to the same shared corporate bitmap.
	 * These maps go to LoyaltyListAdapter together with the arrays.
	 */
	private void showVouchers(String type) {
		loadVouchers(type);
		ArrayList<Map<String, Bitmap>> mlist = new ArrayList<Map<String, Bitmap>> ();
		Bitmap bitmap = BitmapHelper.decodeRawResource(getResources(), R.drawable.corporate);
		if (showList.equalsIgnoreCase("yes")) {
			for (int count = 0; count < busUcids.length; count++) {
				System.out.println("getting value: count: " + count);
				Map<String, Bitmap> entry = new HashMap<String, Bitmap> ();
				// Order matters. "&amp;amp;" first becomes "&amp;", and removing the leftover
				// "amp;" then leaves "&". The same decoding is repeated in onDelete for the dialog
				// title.
				String rep_name = displayNames[count].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;", "");
				entry.put(rep_name, bitmap);
				mlist.add(entry);
			}
			System.out.println("mlist size: " + mlist.size());
			// With no unexpired rewards the screen leaves at once, going to the screen given by
			// pageFrom. This also happens after the last reward is removed, because onParserResult
			// calls back into this method.
			if (mlist.size() == 0) {
				if(pageFrom.equalsIgnoreCase("businessListScreen")){
					Intent intent = new Intent(vouchersSingleBus.context,commercial_list_screen.class);
					startActivity(intent);
				}else if(pageFrom.equalsIgnoreCase("businessDetaildScreen")){
					Intent i = new Intent(context,commercial_list_detail_screen.class);
					i.putExtra("ucid", busUcid);
					startActivity(i);
					finish();
				}else{
					Intent intent = new Intent(vouchersSingleBus.context,first_screen.class);
					startActivity(intent);
				}
				finish();
				return;
			}
			System.out.println("the size of rep_name: " + displayNames.length);
			System.out.println("the size of title: " + startDates.length);

			System.out.println("~~~~~outtt."+displayNames[0]+", "+startDates[0]+", "+mlist+", "+expireDates[0]+", "+viewedStatuses[0]+", "+businessNames[0]+", "+businessTypes[0]+", "+blankLabels[0]+", "+blankValues[0]+", "+busUcids[0]+", "+blankDetails[0]+", "+rewardStarts[0]);
			adapter = new LoyaltyListAdapter(context, displayNames, startDates, mlist, expireDates, viewedStatuses, businessNames, businessTypes, blankLabels, blankValues, rewardIds, rewardDescriptions, rewardStarts, busUcids);
			listView.setAdapter(adapter);
		}
	}

	private void setupList() {
		listView = (ListView) findViewById(android.R.id.list);
		listView.setDividerHeight(0);
		if (showList.equalsIgnoreCase("yes")) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	SwipeListener.SwipeCallback sc = new SwipeListener.SwipeCallback() {
		@Override
		public void onSwipe(int position) {
			// Both this activity and ListPopupDialog.pendingDeleteId record the swiped reward id
			// before the confirm dialog opens.
			selectedRewardId = rewardIds[position];
			ListPopupDialog.pendingDeleteId = rewardIds[position];
			String title = displayNames[position].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;", "");
			String message = String.format(
					context.getResources().getString(R.string.remove_loyalty_conform), title);

			// The dialog is tagged "loyalty_delete" and reports back through messageHandler.
			// Nothing is removed here.
			Dialog alert = new ActionDialog(context, null, title, message, "loyalty_delete",messageHandler);
			alert.show();
			alert.setCancelable(true);
		}

		@Override
		public void onLongPress(int position) {
			System.out.println("Long press");
		}

		@Override
		public void onItemClick(int position) {
			try {
				// The tapped position is stored as a decimal string, for example position 3
				// becomes "3".
				vouchersSingleBus.selectedPosition = new Integer(position).toString();
				
				System.out.println("onlinc errorrrr." + rewardIds[position]);
				// Opens the reward detail screen with the reward id passed as "ucid", plus the
				// business id and pageFrom, then closes this screen.
				Intent intent = new Intent(vouchersSingleBus.this, loyalty_list_detail_screen.class);
				intent.putExtra("ucid", rewardIds[position]);
				intent.putExtra("bus_ucid", busUcid);
				intent.putExtra("pageFrom", pageFrom);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("onlinc errorrrr." + e);
			}
		}
	};

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("come here in");
			// Only message code 1, whose obj is the reward id, starts removal. Other codes go
			// straight to the base Handler.
			if (msg.what == 1) {
				System.out.println("come here in");
				selectedRewardId = msg.obj.toString();
				loadVoucherDetails();
			}
			super.handleMessage(msg);
		}
	};
	
	  @Override
	  public void onClick(View v) {
		  
	  }

	/**
	 * Reads the chosen reward's stored row, keeps trimmed copies of the values at positions 1 to
	 * 5, and then starts the remote removal task.
	 */
	private void loadVoucherDetails() {

		String sql = "SELECT DISTINCT(id),* from loyalty_program where reward_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedRewardId));
		programRow = RewardQuery.queryRows(context, sql);

		programId = programRow.get(1);
		programBusUcid = programRow.get(2);
		programStart = programRow.get(3);
		programExpire = programRow.get(4);
		programType = programRow.get(5);
		programId = programId.trim();
		programBusUcid = programBusUcid.trim();
		programStart = programStart.trim();
		programExpire = programExpire.trim();
		programType = programType.trim();

		System.out.println("~~prem count check voc img."+programRow.size());
		System.out.println("Task called...");

		// Creating the handler shows the progress dialog at once. start reattaches a task kept
		// from an earlier configuration if there is one, then runTask launches a new task.
		taskHandler = new ParserTaskHandler(this, null);
		taskHandler.start(getLastNonConfigurationInstance());
		RemoveLoyaltyTask task = new RemoveLoyaltyTask(context);
		taskHandler.runTask(task);
	}

	/**
	 * Links RemoveLoyaltyTask to this activity: it shows and updates the progress dialog and
	 * passes the finished task to onParserResult.
	 */
	public class ParserTaskHandler implements com.pribevan.loyalty.RedeemCallback {

		private final SyncCallback callback;
		private RemoveLoyaltyTask task;

		public ParserTaskHandler(Context context, SyncCallback callback) {
			this.callback = callback;
			progressDialog = ProgressDialog.show(vouchersSingleBus.context,
					vouchersSingleBus.context.getResources().getString(R.string.loading_wait_var),
					vouchersSingleBus.context.getResources().getString(R.string.msg_obtaining));
			progressDialog.setContentView(R.layout.progressbar_screen);
			// Not cancelable, so the dialog stays until onResult dismisses it.
			progressDialog.setCancelable(false);
		}

		@Override
		public void onResult() {
			progressDialog.dismiss();
			System.out.println("status from xml parser:" + RemoveLoyaltyTask.result);
			onParserResult(task);
			// Drops the reference once its result has been handled.
			task = null;

		}

		@Override
		public void onProgress(String value) {
			// Shows the dialog again if it was closed, so progress text is always visible.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(value);
		}

		public void start(Object retained) {
			// A retained removal task is reconfigured with no listener and no ids, so it no longer
			// reports to this handler.
			if (retained instanceof RemoveLoyaltyTask) {
				task = (RemoveLoyaltyTask) retained;
				task.configure(null, null, null, vouchersSingleBus.context);
			}

		}

		public void runTask(RemoveLoyaltyTask task) {
			this.task = task;
			// Gives the task this handler as listener, plus the user's own id and the reward to
			// remove, before executing it.
			task.configure(this, ownUcid, selectedRewardId, vouchersSingleBus.context);
			task.execute();
		}
	}

	public void clearTempImages() {
		// listFiles returns null when the directory is missing, and then nothing is done. Only
		// entries directly inside are deleted, and a non-empty subfolder stays.
		File[] files = tempImageDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	/**
	 * Does nothing for a cancelled task. The value from get() is not used for the decision, which
	 * is made from the static RemoveLoyaltyTask.result text instead.
	 */
	public void onParserResult(RemoveLoyaltyTask task) {
		System.out.println("status from xml parser:" + RemoveLoyaltyTask.result);
		if (!task.isCancelled()) {
			try {
				Boolean status = task.get();
				System.out.println("status from xml parser:" + RemoveLoyaltyTask.result);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A result starting with "error#" is shown in full in an error dialog and the
				// local rows are kept. Any other result counts as success.
				if (RemoveLoyaltyTask.result.startsWith("error#")) {
					String title = context.getResources().getString(
							R.string.msg_proces_problem);
					String message = RemoveLoyaltyTask.result;
					Dialog alert = new MessageDialog(context, null, title,
							message, "error");
					alert.show();
					alert.setCancelable(true);
				} else {
					LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
					dbh.openDatabase();
					// Removes every local row for this reward id and then reloads the list, which
					// may close the screen if none are left.
					dbh.deleteRows("loyalty_program", "reward_id = ?", new String[] { "" + selectedRewardId });
					dbh.close();
					showVouchers("business");
				}
			} catch (Exception e) {
				System.out.println("Exception while getting parser status:" + e);

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same pageFrom routing as the empty-list case and consumes the key. Every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if(pageFrom.equalsIgnoreCase("businessListScreen")){
				intent = new Intent(vouchersSingleBus.context,commercial_list_screen.class);
				startActivity(intent);
			}else if(pageFrom.equalsIgnoreCase("businessDetaildScreen")){
				Intent i = new Intent(context,commercial_list_detail_screen.class);
				i.putExtra("ucid", busUcid);
				startActivity(i);
				finish();
			}else{
				intent = new Intent(vouchersSingleBus.context,first_screen.class);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
