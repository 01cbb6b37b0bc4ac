/*
 * Builds a titleless popup that lists actions for one saved business or loyalty entry, and runs
 * the action picked. The constructor chooses the rows from the screen type, the share mode, the
 * order flag and the voucher count. On SDK 11 or lower it also adds rows for the promotion and
 * sale statuses that getOfferStatuses reads from the local commercial table. The click handler
 * maps each row position back to an action, using offerRow, the row count before those status
 * rows, as the boundary. Status rows lead to showPromotionInfo or openSalesView, which mark the
 * business as viewed in the database. openSalesView fetches media details through JsonFetcher,
 * which leaves them in mediaInfo.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.RewardQuery;

import com.pribevan.MainActivity.CustomizeDialog;
import com.pribevan.MainActivity.resturant_view;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.loyalty.vouchersSingleBus;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.profiler.commercial.ratingBusiness;
import com.pribevan.profiler.commercial.sales_view;
import com.pribevan.version.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows 2 and 3 cast the context to Activity in order to finish the host screen, so the popup must
 * be built with an Activity as its context.
 */
public class ListPopupDialog extends Dialog implements View.OnClickListener {

	Context context;
	private Handler handler;
	/**
	 * These fields are static, so each new popup overwrites them. businessName holds the unescaped
	 * name, which the click handler puts into its confirmation texts.
	 */
	public static String screenType, shareMode, businessName;
	ListView listView;
	/**
	 * This field is not assigned in this class. Its current value is passed to CustomizeDialog
	 * when row 1 opens it.
	 */
	public static boolean sharedFlag;
	RelativeLayout headerLayout;
	public Bitmap[] icons;
	/**
	 * True for "loyalty1", for any "BUSINESS" list, and for other lists unless shareMode is
	 * "private". When true, row 1 opens CustomizeDialog instead of the not-shared notice.
	 */
	boolean loyaltyMode = false;
	/**
	 * Set to the entry's ucid just before a delete confirmation is shown. Being static, it
	 * outlives this popup's dismissal.
	 */
	public static String pendingDeleteId;
    /**
     * getOfferStatuses fills these, except mediaInfo, which JsonFetcher fills. promotionMessage is
     * only current after getOfferStatuses has run for this ucid.
     */
    String businessUcid = "",promotionStatus, salesStatus, promotionMessage, mediaInfo;
    /**
     * offerRow is the number of rows before the status rows, so the first promotion or info row
     * sits at index offerRow.
     */
    int voucherCount = 0, offerRow;
    /**
     * latitude and longitude stay null unless loadLocation gets a fix. They go into the menu URL
     * as text.
     */
    String placeOrderFlag, latitude, longitude;
    /**
     * view selects which rows are shown, while businesstype, a separate argument, selects what a
     * click does. ucid becomes businessUcid and is also the id handed to the screens and dialogs
     * opened from here.
     */
    public ListPopupDialog(Context context, String view, String ucid, String businesstype, String displayName, String flag, String placeOrderFlag, Handler handler) {
		super(context);
        this.context = context;
		this.handler = handler;
		// This call must come before setContentView, because Android rejects a window feature
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.custom_poup_screen);

		businessUcid = ucid;
        this.placeOrderFlag = placeOrderFlag;
		Bitmap ucidIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.ucid));
		Bitmap qrCodeIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.qr_code));
		Bitmap emailIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.email));
		Bitmap viewIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.phonebook));

		Bitmap feedbackIcon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.phonebook));
		// Eight slots, the most rows the list has, but slots 5 to 7 are never assigned, so rows past
		// the fifth map their labels to a null icon. Slots 3 and 4 decode the same drawable.
		icons = new Bitmap[8];

		icons[0] = ucidIcon;
		icons[1] = qrCodeIcon;
		icons[2] = emailIcon;
		icons[3] = viewIcon;
		icons[4] = feedbackIcon;

		TextView typeofList = (TextView) findViewById(R.id.textView1);
		listView = (ListView) findViewById(R.id.listview4);
		headerLayout = (RelativeLayout) findViewById(R.id.headerBgss);
		// Runs before the rows are built, so a later click on place order has coordinates if the
		// tracker had them.
		loadLocation();
		screenType = view;
		shareMode = flag;
		businessName = displayName;
		// The order matters. "&amp;" is unescaped first, so a doubly escaped "Fish &amp;amp;
		// Chips" becomes "Fish &amp; Chips". The third pass then drops the leftover "amp;" to give
		// "Fish & Chips".
		businessName = businessName.replaceAll("&amp;", "&");
		businessName = businessName.replaceAll("&quot;", "\"");
		businessName = businessName.replaceAll("amp;", "");
		typeofList.setText(businessName);

		ArrayList<HashMap<String, Object>> itemDetailsrrayList = new ArrayList<HashMap<String, Object>>();

		// The "loyalty1" list has only the delete row, paired with icons[0].
		if (screenType.equals("loyalty1")) {
			String[] color = { context.getResources().getString(R.string.pup_del_msg) };
			loyaltyMode = true;
			HashMap<String, Object> listItem = new HashMap<String, Object>();
			listItem.put(color[0], icons[0]);
			itemDetailsrrayList.add(listItem);
			listView.setSelected(false);
            FontListAdapter font = new FontListAdapter(context, color, itemDetailsrrayList);
			listView.setAdapter(font);

		} else if (screenType.equalsIgnoreCase("BUSINESS")){
            // The count both sizes the list and appears in the vouchers label, for example "(2)".
            voucherCount = MainActivity.countActiveLoyalty(businessUcid);
            System.out.println("~~ voucher count list screen." +this.placeOrderFlag +", " +voucherCount);
            int versionCode = android.os.Build.VERSION.SDK_INT;

            // Start from the 4 base rows, add one for place order when placeOrderFlag is "1", and
            // one for vouchers when voucherCount is at least 1. Flag "1" with 2 vouchers gives 6
            // rows; flag "0" with no vouchers stays at 4.
            int number = 4;
            if(this.placeOrderFlag.equalsIgnoreCase("1") && voucherCount >= 1) {
                number = 6;
            }else if(this.placeOrderFlag.equalsIgnoreCase("1") && voucherCount == 0
                    || this.placeOrderFlag.equalsIgnoreCase("1") == false && voucherCount >= 1){
                number = 5;
            }

            String dataValues[] = null;
            // Saved before any status rows are added, so the click handler can tell the status
            // rows apart from the order and voucher rows.
            offerRow = number;
            // getOfferStatuses returns lowercase words, and equalsIgnoreCase lets "inactive"
            // match. A "viewed" status still adds a row. With offerRow 6 and both statuses not
            // inactive, number becomes 8, the length of icons.
            if (versionCode <= 11) {
                String result = getOfferStatuses(businessUcid);
                System.out.println("gfkifg "+result);
                dataValues = result.split("~/");
                if (dataValues[0].equalsIgnoreCase("Inactive") == false) {
                    number = number + 1;
                }

                if (dataValues[1].equalsIgnoreCase("Inactive") == false) {
                    number = number + 1;
                }
            }

            String[] color = new String[number];
            color[0] = context.getResources().getString(R.string.pup_del_msg);
            color[1] = context.getResources().getString(R.string.recommend);
            color[2] = context.getResources().getString(R.string.pup_view_msg);
            color[3] = context.getResources().getString(R.string.pup_feddback_msg);
            System.out.println("~ place order flag."+ placeOrderFlag);

            // Place order, when present, always comes before vouchers. Vouchers therefore sits at
            // index 5 when both are shown and at index 4 when it is alone.
            if(placeOrderFlag.equalsIgnoreCase("1") && voucherCount >= 1) {
                color[4] = context.getResources().getString(R.string.place_order);
                color[5] = context.getResources().getString(R.string.vouchers_txt)+" ("+voucherCount+") ";
            } else if(placeOrderFlag.equalsIgnoreCase("1") && voucherCount == 0){
                color[4] = context.getResources().getString(R.string.place_order);
            }
            else if(placeOrderFlag.equalsIgnoreCase("0") && voucherCount >= 1){
                color[4] = context.getResources().getString(R.string.vouchers_txt)+" ("+voucherCount+") ";
            }

            if (versionCode <= 11) {

                // On old SDKs the rows counted for the statuses come after the others: promotion
                // when it is active, then the info label when the sale is. With both, promotion is
                // the row before the last.
                if (dataValues[1].equalsIgnoreCase("Inactive")
                        && dataValues[0].equalsIgnoreCase("Inactive")) {

                } else {
                    if ((dataValues[0].equalsIgnoreCase("Inactive") == false)) {
                        color[number - 1] = context.getResources()
                                .getString(R.string.promotion);
                    }
                    if ((dataValues[1].equalsIgnoreCase("Inactive") == false)
                            && (dataValues[0]
                            .equalsIgnoreCase("Inactive") == false)) {
                        color[number - 2] = context.getResources()
                                .getString(R.string.promotion);
                        color[number - 1] = context.getResources().getString(
                                R.string.pup_header2_var);
                    } else if ((dataValues[0].equalsIgnoreCase("Inactive") == false)) {
                        color[number - 1] = context.getResources()
                                .getString(R.string.promotion);
                    } else {
                        color[number - 1] = context.getResources().getString(
                                R.string.pup_header2_var);
                    }

                }

            }

            loyaltyMode = true;

            System.out.println("sdfds"+number);
            // Each row is a single-entry map from its label to the icon at the same index.
            // FontListAdapter receives both the labels and these maps.
            for (int i = 0; i < number; i++) {
                HashMap<String, Object> listItem = new HashMap<String, Object>();
                listItem.put(color[i], icons[i]);
                itemDetailsrrayList.add(listItem);
            }
            listView.setSelected(false);

            FontListAdapter font = new FontListAdapter(context,color, itemDetailsrrayList);
            listView.setAdapter(font);
        }else{
			// Any other screen type gets three rows. A "private" share mode replaces the recommend
			// row with a private-share label and turns loyaltyMode off.
			String[] color = new String[3];
			if (shareMode.equals("private")) {
				color[0] = context.getResources().getString(R.string.pup_del_msg);
				color[1] = context.getResources()
						.getString(R.string.pup_share__pvt_msg);
				color[2] = context.getResources().getString(R.string.pup_view_msg);
				loyaltyMode = false;
			} else {
				color[0] = context.getResources().getString(R.string.pup_del_msg);
				color[1] = context.getResources().getString(R.string.recommend);
				color[2] = context.getResources().getString(R.string.pup_view_msg);
				loyaltyMode = true;
			}

			for (int i = 0; i < 3; i++) {
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put(color[i], icons[i]);
				itemDetailsrrayList.add(listItem);
			}
			listView.setSelected(false);
            FontListAdapter font = new FontListAdapter(context, color, itemDetailsrrayList);
			listView.setAdapter(font);
		}

		// Any touch on the header closes the popup. Returning false leaves the event unconsumed.
		headerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dismiss();
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dialog confirmDialog = null;

				// Actions depend on businesstype, not on screenType. For a type other than
				// "commercial" or "loyalty1", a click only closes the popup.
				if (businesstype.equals("commercial")) {
					if (position == 0) {
						Bitmap iconInfo = BitmapFactory
								.decodeStream(context.getResources()
										.openRawResource(R.drawable.question));
						String title =context.getResources().getString(R.string.remove_var);
						String msg = String.format(context.getResources().getString(R.string.remove_pribevan_conform), businessName);
						// The ucid is stored in the static field before the confirmation opens.
						// This confirmation is tagged "commercial_delete" and gets no handler.
						pendingDeleteId = ucid;
						 confirmDialog = new ActionDialog(context, iconInfo,
								title, msg, "commercial_delete", null);

						confirmDialog.show();
						confirmDialog.setCancelable(true);

					} else  if(position == 1){
						// The static ucid and profilerType of CustomizeDialog are set before it is
						// constructed.
						if (loyaltyMode) {
							CustomizeDialog.ucid = ucid;
							CustomizeDialog.profilerType = businessName;
							confirmDialog = new CustomizeDialog(context, 1,
									sharedFlag, 3);
						} else {
							Bitmap iconInfo = BitmapFactory
									.decodeStream(context.getResources()
											.openRawResource(
													R.drawable.info_popup));
							String title = context.getResources().getString(R.string.pupup_share_pribevan_msg);
							String msg =String.format(context.getResources().getString(R.string.pop_pvt_notshare_msg), businessName);

							confirmDialog = new MessageDialog(context,
									iconInfo, title, msg, "info");
						}

						confirmDialog.show();
						confirmDialog.setCancelable(true);

					} else if (position == 2) {
						// The list screen's static selectedPosition is passed on as foc_pos1, and
						// the host activity is then finished.
						String fromDatabase = commercial_list_screen.selectedPosition;
						Intent intent = new Intent(context,
								commercial_list_detail_screen.class);
						intent.putExtra("ucid", ucid);
						intent.putExtra("view", businesstype);
						intent.putExtra("foc_pos1", fromDatabase);
						intent.putExtra("exp_pos", "0");
						context.startActivity(intent);
						((Activity) context).finish();

					} else if (position == 3) {

						// displayName is passed as given, without the unescaping that was applied
						// to businessName.
						String fromDatabase = commercial_list_screen.selectedPosition;
						Intent intent = new Intent(context,
								ratingBusiness.class);
						intent.putExtra("foc_pos1", fromDatabase);
						intent.putExtra("view", "bus_list");
						intent.putExtra("businessname", displayName);
						intent.putExtra("userid", ucid);
						((Activity) context).startActivityForResult(intent, 1);
						((Activity) context).finish();

					} else if (position == 4 || position >= offerRow) {

                        // Here a position below offerRow can only be row 4. With vouchers, row 4
                        // is the vouchers label when the flag is "0" and place order when it is
                        // "1". So "0" opens the wallet's vouchers screen, and any other flag opens
                        // the menu.
                        if(position < offerRow && voucherCount >= 1){
                            if(placeOrderFlag.equalsIgnoreCase("0")){
                            My_Wallet.selectedTab = 1;
                            Intent intent = new Intent(context, vouchersSingleBus.class);
                            intent.putExtra("ucid", ucid);
                            intent.putExtra("pageFrom", "businessListScreen");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            } else{

                                String userUic = MainActivity.loadOwnUcid();
                                String lang = MainActivity.detectLanguageCode();

                                // The null test comes first, so the string calls after it are
                                // never made on null. An id of "NPTU", a blank id, or one that is
                                // not exactly 9 characters counts as not signed in.
                                if(userUic == null || userUic.equalsIgnoreCase("NPTU") || userUic.trim().equalsIgnoreCase("") || userUic.length() != 9){
                                    String titleMsg = context.getResources().getString(R.string.msg_proces_problem);
                                    String bodyMsg = context.getResources().getString(R.string.sign_in_first);
                                    confirmDialog = new MessageDialog(context, null, titleMsg, bodyMsg, "sign_in_first");
                                    confirmDialog.show();
                                    confirmDialog.setCancelable(true);

                                } else {
                                // The menu URL carries the coordinates, both ucids and the
                                // language code as query parameters, joined as plain text.
                                String url = app.profiler.MainActivity.host("https://menu.example") + "/Menu/menu_new_design.php?lat=" + latitude +"&lng="
                                        +longitude +"&comUcid="+businessUcid +"&perUcid=" +userUic +"&lang=" +lang;
                                System.out.println("testing alex :" + url);
                                Intent intent = new Intent(context, resturant_view.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                                }
                            }

                        }else if(position < offerRow && placeOrderFlag.equalsIgnoreCase("1") ){

                            // Reached with no vouchers, where row 4 is place order. The same
                            // sign-in check and URL build apply as in the branch above.
                            String userUic = MainActivity.loadOwnUcid();
                            String lang = MainActivity.detectLanguageCode();

                            if(userUic == null || userUic.equalsIgnoreCase("NPTU") || userUic.trim().equalsIgnoreCase("") || userUic.length() != 9){
                                String titleMsg = context.getResources().getString(R.string.msg_proces_problem);
                                String bodyMsg = context.getResources().getString(R.string.sign_in_first);
                                confirmDialog = new MessageDialog(context, null, titleMsg, bodyMsg, "sign_in_first");
                                confirmDialog.show();
                                confirmDialog.setCancelable(true);

                            } else{
                                String url = app.profiler.MainActivity.host("https://menu.example") + "/Menu/menu_new_design.php?lat=" + latitude +"&lng="
                                        +longitude +"&comUcid="+businessUcid +"&perUcid=" +userUic +"&lang=" +lang;
                                System.out.println("testing alex 1:" + url);
                                Intent intent = new Intent(context, resturant_view.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        }
                        
                        // On SDK 11 or lower, on a row counted for the statuses, they are read again.
                        // An active promotion opens the sales view from the first of these rows;
                        // failing that, an active sale shows the promotion info.
                        int versionCode = android.os.Build.VERSION.SDK_INT;


                        // When offerRow is 4, row 4 is itself the first status row, so the
                        // branches above skip it and only this block acts.
                        if (versionCode <= 11 && position >= offerRow) {

                            String result = getOfferStatuses(businessUcid);
                            String[] dataValues = result.split("~/");
                            if (dataValues[0].equalsIgnoreCase("Inactive") == false && position == offerRow) {
                                openSalesView();

                            } else if (dataValues[1].equalsIgnoreCase("Inactive") == false) {
                                showPromotionInfo();

                            }
                        }

					}  else if(position == 5){

                        // Only reached when offerRow is 6, because position 5 goes to the branch
                        // above whenever offerRow is 5 or less. Row 5 is then the vouchers label
                        // that follows place order.
                        My_Wallet.selectedTab = 1;
                        Intent intent = new Intent(context, vouchersSingleBus.class);
                        intent.putExtra("ucid", ucid);
                        intent.putExtra("pageFrom", "businessListScreen");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }

				} else {
					 // For the loyalty list only row 0 acts. Unlike the commercial delete, this
					 // confirmation gets the popup's handler and uses businessName as its title.
					 if (businesstype.equals("loyalty1")) {
						if (position == 0) {
							Bitmap iconInfo = BitmapFactory
									.decodeStream(context.getResources()
											.openRawResource(R.drawable.question));
							String title = businessName;
							String msg = String.format(context.getResources().getString(R.string.remove_loyalty_conform), businessName);
							pendingDeleteId = ucid;
                            System.out.println("sdfdsassssssssssssssssssssssss."+ucid);
							confirmDialog = new ActionDialog(context, iconInfo,
									title, msg, "loyalty_delete", handler);
							confirmDialog.show();
							confirmDialog.setCancelable(true);
						}
					}
				}
				// Runs after every click, so the popup closes even when the click opened nothing.
				dismiss();
			}
		});
		

	}

    /**
     * When the tracker has no location, latitude and longitude are left unchanged, which is null
     * on a new popup. Otherwise they are stored as strings.
     */
    private void loadLocation() {

        LocationTracker tracker = new LocationTracker(context);

        // Check if location service is enabled
        if (tracker.hasLocation()) {

            // Get latitude and longitude
			latitude = String.valueOf(tracker.getLatitude());
			longitude = String.valueOf(tracker.getLongitude());
		    System.out.println("latiigs "+latitude +":" +longitude );
        }
    }
    
	/**
	 * Required by View.OnClickListener but left empty. The header and the list use their own
	 * listeners, set in the constructor.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads one commercial row for the ucid and returns "promotion~/sale", each part being
	 * "active", "viewed" or "inactive". The values are taken from the returned list by fixed
	 * index, from 28 to 36, and the ucid is quoted with sqlEscapeString before it goes into the
	 * query.
	 */
	public String getOfferStatuses(String businessUcid) {
		try {
			
			// Preset so that a ParseException still leaves a promotion value to return.
			// salesStatus has no preset and keeps its earlier value, which is null on the first
			// call, so it shows as "null" in the result.
			promotionStatus = "inactive";
			String selectQuery = "SELECT * from commercial where ucid="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(businessUcid));
			
			ArrayList<String> dataList = RewardQuery.queryRows(context, selectQuery);
			// If the returned list has 36 items or fewer, a get here or below throws
			// IndexOutOfBoundsException. Only ParseException is caught.
			String promotionFlag = dataList.get(30);
			System.out.println("business name " + businessUcid);
			if (promotionFlag.equalsIgnoreCase("ACTIVE")) {

				System.out.println("date is not give null value");
				String expiredDate = dataList.get(31);
				String days = dataList.get(32);
				String[] from = expiredDate.split(" ");//get date from the date and time
				System.out.println("date: " + from[0]);//only date without time is stored to from[0]

								// The date part is split on "-" and rebuilt as day-month-year for
								// the dd-MM-yyyy parser. The parsed start is therefore midnight of
								// that day in the default time zone.
								String[] date = from[0].split("-");//stored as yyyy-mm-dd
								int Year = Integer.parseInt(date[0]);
								int Month = Integer.parseInt(date[1]);
								int Day = Integer.parseInt(date[2]);

				System.out.println("Year : " + Year + " Month: " + Month
						+ " Date: " + Day);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd-MM-yyyy");
				Date startDate = simpleDateFormat.parse(Day + "-"
						+ Month + "-" + Year);

				Calendar c = Calendar.getInstance();
				c.setTime(startDate);
				
				int getLength = Integer.parseInt(days);
				System.out.println("sales length: " + getLength);
				
				// Item 32 counts weeks: a value of 3 moves the end date 21 days past the start.
				c.add(Calendar.DAY_OF_YEAR, getLength * 7);

				Date date1 =c.getTime();   //expiry date of the promotion
				
				Date date2 = new Date();
				System.out.println("date1: "+date1);
				System.out.println("date2: "+date2);
				Calendar cl = Calendar.getInstance();
				cl.setTime(date2);

				// diff is only printed. The decision below compares the Date objects directly.
				long milliseconds1 = c.getTimeInMillis();//return expired date in milliseconds
				long milliseconds2 = cl.getTimeInMillis();//return current date in milliseconds 
				long diff = milliseconds1 - milliseconds2;//it find the different between expired date and current date
				
				System.out.println("expire date: "+diff);

				// Inside the promotion window, item 35 decides: "NO" gives "active", and any other
				// value gives "viewed".
				if(date2.before(date1)) // true if date1 is after date2
				{
					
					System.out.println("Dates  is greater");
					String bNSatusValue = dataList.get(35);

					if (bNSatusValue.equalsIgnoreCase("NO")) {
						promotionStatus = "active";
					} else {
						promotionStatus = "viewed";
					}
				} else {
					promotionStatus = "inactive";
				}

			} else {
				promotionStatus = "inactive";
			}

			System.out.println("pormations " + promotionStatus);

			// Item 28 serves twice: it is the promotion message shown by showPromotionInfo, and
			// below it is the test for whether a sale exists.
			String saleDate = dataList.get(29);
			
			promotionMessage = dataList.get(28);

			String[] date = saleDate.split(" ");
			System.out.println("date: " + date[0]);

						String[] dates = date[0].split("-");
						int year = Integer.parseInt(dates[0]);
						int month = Integer.parseInt(dates[1]);
						int date1 = Integer.parseInt(dates[2]);
						System.out.println("Year : " + year + " Month: " + month
								+ " Date: " + date1);
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-MM-yyyy");
			Date startDate = simpleDateFormat.parse(date1 + "-"+month + "-"
					+ year);

			Calendar c = Calendar.getInstance();
			c.setTime(startDate);

			// A sale lasts a fixed 31 days from item 29's date, unlike the promotion's length,
			// which is counted in weeks.
			c.add(Calendar.DAY_OF_YEAR, 31);
			Date expiryDate = c.getTime();

			Date today = new Date();

			if(today.before(expiryDate)) // true if expiryDate is after today
			{

				System.out.println("Date is ok:");

				String iNSatusValue = dataList.get(28);
				// An empty item 28 makes the sale inactive even within the 31 days. Otherwise item
				// 36 decides, where "NO" means "active".
				if (iNSatusValue.equals("")) {
					salesStatus = "inactive";
				} else {
					String fNSatusValue = dataList.get(36);

					if (fNSatusValue.equalsIgnoreCase("NO")) {
						salesStatus = "active";
					} else {
						salesStatus = "viewed";
					}
				}

			} else {
				salesStatus = "inactive";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Joined with "~/". Callers split on it to get the promotion at index 0 and the sale at
		// index 1.
		return promotionStatus + "~/" + salesStatus;
	}

	/**
	 * Returns false when either the connectivity service or the active network info is missing, so
	 * having no network reads as unavailable.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = null;
		if (cm != null) {
			activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				return activeNetwork.isConnected();
			}
		}
		return false;
	}

	/**
	 * Marks this business's info as seen, then shows promotionMessage. The click handler calls
	 * getOfferStatuses just before, so the message matches this ucid. An IOException from
	 * prepareDatabase is only printed, and openDatabase is still called.
	 */
	public void showPromotionInfo() {

		LoyaltyDatabase database = LoyaltyDatabase.getInstance(context);

		try {
			database.prepareDatabase();
		} catch (IOException e) {
			System.out
					.println("Error in creating the database: " + e);
		}

		database.openDatabase();

		ContentValues saleValues = new ContentValues();
		saleValues.put("info_view_status",
				"YES");
		database.updateRows("commercial",
				saleValues, "ucid=?", new String[] { businessUcid
						+ "" });
		database.close();

		System.out.println("Date are ok: ");

		Bitmap iocn = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.info_popup));
		String title = context.getResources().getString(R.string.pup_header2_var);
		String message = promotionMessage;

		Dialog messageDialog = new ScrollableInfoDialog(context, iocn, title, message, "error");
		messageDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;

		messageDialog.show();
		messageDialog.setCancelable(true);

	} 
	/**
	 * Only runs its main path with a network: it marks the sales view as seen, then fetches media
	 * details on the calling thread, which here is the list click. Without a network it shows a
	 * connection error and changes nothing.
	 */
	public void openSalesView(){

		if (isNetworkAvailable()) {

			LoyaltyDatabase database = LoyaltyDatabase.getInstance(context);

			try {
				database.prepareDatabase();
			} catch (IOException e) {
				System.out
						.println("Error in creating the database: "
								+ e);
			}
			database.openDatabase();

			/*
			 * Mark the sales view of this business as seen
			 */
			ContentValues latValues = new ContentValues();
			latValues.put("sales_view_status",
					"YES");
			database.updateRows(
					"commercial",
					latValues, "ucid=?",
					new String[] { businessUcid + "" });
			database.close();

			JsonFetcher jObjects = new JsonFetcher();
			// The returned object is ignored; what matters is the mediaInfo field that the fetch
			// sets. mediaInfo is only written after a successful parse, so after a failed fetch
			// the branch below sees the value left by an earlier call, or null.
			jObjects.fetchJson(MainActivity.baseUrl
							+ "/business/my_profiler/sales_view_android.php?comUcid="
							+ businessUcid);
			
			System.out.println("cardly to show" + businessUcid);

			System.out.println("fgfdjg" + mediaInfo);
			if (mediaInfo != null && !mediaInfo.equalsIgnoreCase("")) {
				// Any media value that does not start with "IMAGE" is treated as a video id and
				// passed whole to youtubeplayers.
				if (mediaInfo.startsWith("IMAGE")) {

					String[] imgURL_Aray = mediaInfo.split("~/");
					String orientaion, webUrl, img;
					orientaion = "";
					img = "";
					webUrl = "";

					// "IMAGE~/P~/a~/b~/c~/d" gives orientation "P", web URL "a~/b" and image
					// "c~/d". With five parts the image is part 4 alone. Any other length leaves
					// all three empty.
					if (imgURL_Aray.length == 6) {

						orientaion = imgURL_Aray[1];
						webUrl = imgURL_Aray[2] + "~/" + imgURL_Aray[3];
						img = imgURL_Aray[4] + "~/" + imgURL_Aray[5];

					} else if (imgURL_Aray.length == 5) {

						orientaion = imgURL_Aray[1];
						img = imgURL_Aray[4];
						webUrl = imgURL_Aray[2] + "~/" + imgURL_Aray[3];

					}
					System.out.println("app tro " + mediaInfo);

					Intent view = new Intent(context, sales_view.class);
					// The orientation always gets a "~/lowMOb" suffix, and vers is always "0" on
					// this path.
					view.putExtra("orient", orientaion + "~/lowMOb");
					view.putExtra("ucid", businessUcid);
					view.putExtra("img", img);
					view.putExtra("vers", "0");
					view.putExtra("weburls", webUrl);
					context.startActivity(view);

				} else {

					Intent intent = new Intent(context,
							youtubeplayers.class);
					System.out.println("youtube id " + mediaInfo);
					intent.putExtra("V", mediaInfo);
					context.startActivity(intent);
				}

			}

		} else {
			Bitmap iocn = BitmapFactory.decodeStream(context.getResources()
					.openRawResource(R.drawable.cross));
			String title = context.getResources().getString(R.string.msg_proces_problem);
			String message = context.getResources().getString(R.string.body_connecting_msg)
					+ "\n"
					+ context.getResources().getString(R.string.body_connecting_msgs);

			Dialog messageDialog = new MessageDialog(context, iocn, title,
					message, "error");
			messageDialog.show();
			messageDialog.setCancelable(true);
		}
	
	}

	/*Get json value from server*/
	public class JsonFetcher {

		/**
		 * Sends a POST with no body, reads the whole reply as UTF-8 lines joined by "\n", and
		 * parses it as JSON. It is a non-static inner class so that it can write the dialog's
		 * mediaInfo. A failed request, a reply that is not JSON, or one with no "Type" key each
		 * return null.
		 */
		public JSONObject fetchJson(String urlPrts) {

			InputStream isRes = null;
			String resjson = "";
			System.out.println("cxvxcvcxv" + urlPrts);
			// Making HTTP request
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// request method is POST

				HttpPost httpPost = new HttpPost(urlPrts);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				isRes = httpEntity.getContent();

				// The 8-character buffer size only changes how the reply is read in chunks, not
				// the text that results.
				BufferedReader reader = new BufferedReader(new InputStreamReader(isRes, "utf-8"), 8);
				StringBuilder sBuilder = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sBuilder.append(line + "\n");
				}
				isRes.close();
				resjson = sBuilder.toString();

				System.out.println("cxvxcvcxv" + resjson);
			} catch (Exception er) {

				// Closes the stream before returning null. The finally block still shuts the
				// client down after this return.
				try { if (isRes != null) isRes.close(); } catch (IOException e) { }
				return null;

			} finally {
				// Runs on both the success and the failure path, releasing the client's
				// connections once the body has been read.
				httpClient.getConnectionManager().shutdown();
			}

			try {

				// parse the response and keep its media type
				JSONObject jObj = new JSONObject(resjson);
				// The cast expects "Type" to hold a JSON string. The value is stored on the
				// enclosing dialog before the object is returned.
				mediaInfo = (String) jObj.get("Type");
				System.out.println("sdfsdfsdf" + mediaInfo);

				return jObj;
			} catch (JSONException er) {

				return null;
			}

		}
	}

}
