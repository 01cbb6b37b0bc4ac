/*
 * Shows one loyalty reward, found by the "ucid" intent extra, and lets the user redeem it, open
 * its coupon image or go back. onCreate reads the extras and calls loadLoyaltyData, which fills
 * the static reward fields from the local loyalty database. It then marks the reward viewed,
 * applies the stored app language, fills the views, works out the days left until expiry and wires
 * the click listeners. A missing id or a zero row count sends the user to first_screen instead.
 * The listeners and loadBusinessLogo read the static fields later, so loading has to finish before
 * any view is filled.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.AesCipher;
import app.profiler.MainActivity;
import app.profiler.AppSettings;
import app.profiler.LoyaltyDatabase;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.myprofiler.ProfilerSession;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.MainActivity.ImageLoader;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class loyalty_list_detail_screen extends Activity {
    public Intent intent;
    TextView couponView, userText;
    Bitmap defaultLogo, processedLogo;
    ImageView businessLogo;
    TextView couponIconView;
    /**
     * These static fields hold the values of the reward now on screen. Being static, they belong
     * to the class and not to one activity instance, so each new load overwrites what the last
     * instance left.
     */
    public static String typeFlag = "", templateId = "", templateMessage = "", recId = "";
    String language;
    Resources resources;
    Locale appLocale = null;
    /**
     * Set from the COUNT(*) column in loadLoyaltyData. It stays or becomes 0 when nothing matches
     * or a row fails to parse, and onCreate then leaves for first_screen.
     */
    public int rowCount = 0;
    public static String voucherCode, logoUrl = "";
    Context context;
    public static ProgressBar progressBar;
    public static String couponImageUrl, expireDate, daysLeftText, imageName;
    public static Bitmap logoBitmap;

    public static String loyaltyId;
    public static String businessUcid;
    public static String rewardStart;
    public static String rewardExpire;
    public static String rewardType;
    public static String rewardDescription;
    public static String viewedStatus;
    public static String couponImage;
    public static String couponCode;
    public static String discountCode;
    public static String businessName;
    public static String businessType;
    public static String textColor;
    public static String bgColor;
    public String rewardId, busUcid, pageFrom;
    String expiryDateUs, todayDate;
    /**
     * Days from today to the expiry date. It keeps its default of 0 when rewardExpire is null, so
     * such a reward shows the zero-days text and can be redeemed.
     */
    long daysDiff;
    LinearLayout okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.loyalty_list_detail_screen);
        context = this;
        resources = this.getResources();
        intent = getIntent();
        new ProfilerSession();
        ProfilerSession.start(context);
        AppSettings.retryCount = 0;
        rewardId = intent.getStringExtra("ucid");
        busUcid = intent.getStringExtra("bus_ucid");
        pageFrom = intent.getStringExtra("pageFrom");
        System.out.println("~~ Receve values0." + rowCount + " , " + rewardId + " , " + busUcid + ", " + pageFrom);

        // Bundle.getInt returns 0 when the "NotificationID" key is absent, so a launch without a
        // notification id reads 0 here and below.
        System.out.println("~~~ id val2." + rewardId + " : " + getIntent().getExtras().getInt("NotificationID"));
        // A null or empty reward id skips the database lookup entirely and goes home.
        if (rewardId == null || rewardId.equalsIgnoreCase("")) {
            startActivity(new Intent(context, first_screen.class));
            finish();
        } else {
            loadLoyaltyData();
            System.out.println("~~ Receve values1." + rowCount + " , " + rewardId + " , " + busUcid + ", " + pageFrom);
            // Only a matching reward row goes on to build the screen. Zero goes to first_screen in
            // the else branch at the end.
            if (rowCount != 0) {
                NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // Removes the notification that opened this screen, using the same id extra
                // printed above.
                manager.cancel(getIntent().getExtras().getInt("NotificationID"));
                // The database row becomes viewed_status YES, while the static viewedStatus keeps
                // the value that was loaded.
                markAsViewed(rewardId);
                couponIconView = (TextView) findViewById(R.id.coupon_icon_view);
                System.out.println("~~type_flag." + typeFlag);
                // Any non-empty flag other than TEXT, compared without case, shows the coupon icon
                // and builds the image URL from loyaltyUploadUrl plus the coupon_image column. An
                // empty flag or TEXT hides the icon.
                if (!typeFlag.trim().equalsIgnoreCase("") && typeFlag != null && !typeFlag.equalsIgnoreCase("TEXT")) {
                    couponIconView.setVisibility(View.VISIBLE);
                    couponImageUrl = MainActivity.loyaltyUploadUrl + couponImage;
                } else {
                    couponIconView.setVisibility(View.GONE);
                }
                // Runs before the getString calls below, so the labels and day-count texts come
                // from the locale chosen from the stored language.
                applyLocale();

                // The bundled default logo, rounded, stays on screen until loadBusinessLogo
                // replaces it or fails.
                defaultLogo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
                processedLogo = BitmapHelper.getRoundedBitmap(defaultLogo);

                progressBar = (ProgressBar) findViewById(R.id.t_progress);

                businessLogo = (ImageView) findViewById(R.id.business_logo);
                businessLogo.setImageBitmap(processedLogo);
                userText = (TextView) findViewById(R.id.user_tv);
                okButton = (LinearLayout) findViewById(R.id.button_ok_var);

                RelativeLayout tp_layout=((RelativeLayout) findViewById(R.id.top_personal_layout));
                // bg_color comes from the business row and must be a string Color.parseColor
                // accepts, such as a #RRGGBB value.
                tp_layout.setBackgroundColor(Color.parseColor(bgColor));


                TextView rewardTypeText = (TextView) findViewById(R.id.reward_type);
                TextView rewardType_value = (TextView) findViewById(R.id.reward_type_val);
                TextView validUntil_value = (TextView) findViewById(R.id.valid_untile_val);
                TextView validUntile = (TextView) findViewById(R.id.valid_untile);
                TextView rewardDescriptionText = (TextView) findViewById(R.id.description);
                couponView = (TextView) findViewById(R.id.coupon_val);

                //*****Date Diffrence********
                Format formatter = new SimpleDateFormat("yyyy/M/dd");
                // Today is formatted as year/month/day, with the month unpadded and the day padded
                // to two digits, then split into those three parts for the Calendar below.
                String s = formatter.format(new Date());
                String[] dueDate = s.split("/");
                todayDate = dueDate[0] + "/" + dueDate[1] + "/" + dueDate[2];
                String dDate = rewardExpire;
                if (dDate != null) {
                    // Only the part before the first space is kept, then split on "-". A date part
                    // Y-M-D gives dd = [Y, M, D], and expiryDateUs shows it as D/M/Y.
                    dDate = dDate.split(" ")[0];
                    String[] dd = dDate.split("-");
                    expiryDateUs = dd[2] + "/" + dd[1] + "/" + dd[0];
                    System.out.println("~~~~~~~~~~us date:" + expiryDateUs);
                    System.out.println("DATE detaild screen." + dueDate[2] + "/" + dueDate[1] + "/" + dueDate[0] + "  " + dd[2] + "/" + dd[1] + "/" + dd[0]);
                    Calendar today = Calendar.getInstance();
                    Calendar endDateCal = Calendar.getInstance();
                    // Calendar months are zero-based, hence the minus 1. set keeps the time of day
                    // these instances were created with, and both were created together, so the
                    // difference is close to whole days.
                    today.set(Integer.parseInt(dueDate[0]), Integer.parseInt(dueDate[1]) - 1, Integer.parseInt(dueDate[2]));
                    endDateCal.set(Integer.parseInt(dd[0]), Integer.parseInt(dd[1]) - 1, Integer.parseInt(dd[2]));
                    long diff = endDateCal.getTimeInMillis() - today.getTimeInMillis();
                    // Whole days, rounded to the nearest day (86,400,000 ms per day) so a
                    // daylight-saving shift in between does not change the count. The expiry day
                    // itself gives 0, and a passed date gives a negative value, which the coupon
                    // click treats as expired.
                    daysDiff = Math.round(diff / (60 * 60 * 24 * 1000.0));
                    System.out.println("Difference in Days : " + daysDiff);
                }
                // A null type becomes "" so that the equalsIgnoreCase calls here and in the coupon
                // click do not fail. Anything other than "Coupon" is labelled as an offer.
                rewardType = rewardType == null ? "" : rewardType;
                rewardType_value.setText(rewardType.equalsIgnoreCase("Coupon") ? context.getResources().getString(R.string.coupon_txt) : context.getResources().getString(R.string.offer_txt));

                // The text is chosen by count: 0 uses day0left, 1 uses day1left, and any other
                // value, negative ones included, uses daysleft. For example, daysDiff 5 formats
                // daysleft with 5.
                daysLeftText = daysDiff == 0
                        ? String.format(context.getResources().getString(R.string.day0left, daysDiff))
                        : daysDiff == 1
                        ? String.format(context.getResources().getString(R.string.day1left, daysDiff))
                        : String.format(context.getResources().getString(R.string.daysleft, daysDiff));

                // For example "D/M/Y (text)". When there is no expiry date only "(text)" remains,
                // with the zero-days text.
                expireDate = (expiryDateUs == null ? "" : expiryDateUs + " ") + "(" + daysLeftText + ")";
                validUntil_value.setText(expireDate);
                // Lets a long description scroll inside its own TextView.
                rewardDescriptionText.setMovementMethod(new ScrollingMovementMethod());
                rewardDescriptionText.setText(rewardDescription);
                // Must come after userText, businessLogo and progressBar are looked up, because
                // loadBusinessLogo writes to all three.
                loadBusinessLogo();
                couponView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A negative day count means the expiry date has passed. The dialog then
                        // names the reward as coupon or offer, and no redeem screen opens.
                        if (daysDiff < 0) {
                            String expeired = rewardType.equalsIgnoreCase("Coupon") ? context.getResources().getString(R.string.coupon_txt) : context.getResources().getString(R.string.offer_txt);
                            String title = context.getResources().getString(R.string.redeem_voucher_txt);
                            String body = String.format(context.getResources().getString(R.string.voucher_expired), expeired);
                            Dialog alertDialog = new MessageDialog(context, null, title, body, "ss");
                            alertDialog.show();
                            alertDialog.setCancelable(true);
                        } else {
                            System.out.println("~~ voc cod check. " + voucherCode);
                            // The redeem screen receives voucherCode under several keys: ucid,
                            // UCID, bus_ucid and DATA. Intent extras keep the last value put for a
                            // key, so bus_name ends up as businessName.
                            Intent intent = new Intent(loyalty_list_detail_screen.this, Redeem_screen.class);
                            intent.putExtra("view", "qr_slide");
                            intent.putExtra("ucid", voucherCode);
                            intent.putExtra("bus_name", "EXAMPLE HOLDINGS LTD");
                            intent.putExtra("UCID", voucherCode);
                            intent.putExtra("ENCODE_FORMAT", "");
                            intent.putExtra("bus_name", businessName);
                            intent.putExtra("bus_ucid", voucherCode);
                            intent.putExtra("DATA", voucherCode);
                            intent.putExtra("TEXT_TYPE", "");
                            intent.putExtra("ENCODE_SHOW_CONTENTS", true);
                            intent.putExtra("from", "loyalty_detaild_screen");
                            intent.putExtra("pageFrom", pageFrom);
                            intent.putExtra("busUCID", busUcid);

                            startActivity(intent);
                            finish();

                        }
                    }
                });
                // Only changes the button colour, one colour on press and another on release.
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                okButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent me) {
                        switch (me.getAction()) {
                            case MotionEvent.ACTION_DOWN: { // pressed
                                okButton.setBackgroundColor(Color.parseColor("#99e2ff"));
                                break;
                            }
                            case MotionEvent.ACTION_UP: { // released
                                okButton.setBackgroundColor(Color.parseColor("#02b8ff"));
                                break;
                            }
                        }
                        return false;
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Users who came from the business list or business detail screen go back
                        // to vouchersSingleBus for busUcid. Any other source, or none, opens
                        // My_Wallet after setting its static selectedTab to 2.
                        if (pageFrom != null) {
                            if (pageFrom.equalsIgnoreCase("businessListScreen") || pageFrom.equalsIgnoreCase("businessDetaildScreen")) {
                                intent = new Intent(context, vouchersSingleBus.class);
                                intent.putExtra("ucid", busUcid);
                                intent.putExtra("pageFrom", pageFrom);
                                startActivity(intent);
                            } else {
                                My_Wallet.selectedTab = 2;
                                startActivity(new Intent(context, My_Wallet.class));
                            }
                        } else {
                            My_Wallet.selectedTab = 2;
                            startActivity(new Intent(context, My_Wallet.class));
                        }
                        finish();
                    }

                });
                couponIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The coupon image screen opens only when a connected network exists.
                        // Otherwise an error dialog is shown and this screen stays.
                        if (isNetworkAvailable()) {
                            Intent intent = new Intent(context, Loyalty_imv_view.class);
                            intent.putExtra("ucid", rewardId);
                            intent.putExtra("ucid1", voucherCode);
                            intent.putExtra("expire_dt", expireDate);
                            intent.putExtra("bus_name", businessName);
                            // The coupon code is passed with a "VC:" prefix. expire_days is put
                            // twice below, and the later value, daysDiff as a string, is the one
                            // that stands.
                            intent.putExtra("DATA", "VC:" + couponCode);
                            intent.putExtra("coupon_type", rewardType);
                            intent.putExtra("from", "loyalty_deteild_screen");
                            intent.putExtra("expire_days", "");
                            intent.putExtra("expire_days", Long.toString(daysDiff));
                            intent.putExtra("type_flag", typeFlag);
                            intent.putExtra("template_id", templateId);
                            intent.putExtra("template_message", templateMessage);
                            intent.putExtra("rec_id", recId);
                            intent.putExtra("bus_ucid", busUcid);
                            intent.putExtra("pageFrom", pageFrom);

                            startActivity(intent);
                            finish();
                        } else {
                            String title = context.getResources().getString(R.string.msg_proces_problem);
                            String body = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                            Dialog alertDialog = new MessageDialog(context, null, title, body, "error");
                            alertDialog.show();
                            alertDialog.setCancelable(true);
                        }

                    }
                });

                // businessUcid is the AesCipher key for couponCode. Any exception from building
                // the cipher or decrypting is printed and ignored, so the screen still shows.
                try {
                    AesCipher cipher = new AesCipher(businessUcid);
                    String pwd = cipher.decrypt(couponCode);
                    System.out.println("~my code~~~~." + couponCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startActivity(new Intent(context, first_screen.class));
                finish();
            }
        }


    }

    /**
     * Joins loyalty_program with commercial on bus_ucid for this reward id, with the id quoted by
     * sqlEscapeString. COUNT(*) with no GROUP BY is an aggregate query, so SQLite returns one row,
     * and column 0 holds the number of matches.
     */
    private void loadLoyaltyData() {
        System.out.println("~~ Receve values2." + rowCount + " , " + rewardId + " , " + busUcid + ", " + pageFrom);
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.openDatabase();
            String query = "SELECT COUNT(*) LoyaltyCount, p.id, p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,p.coupon_image,p.coupon_code,p.discount_code,a.business_name,a.business_type,a.imgname,a.text_color,a.bg_color,p.voucher_code,p.temp_code,p.temp_msg,p.flag,p.reward_id from loyalty_program p, commercial a where a.ucid=p.bus_ucid AND p.reward_id=" + DatabaseUtils.sqlEscapeString(rewardId);
            // Column indexes below follow the SELECT list, from 1 (p.id) to 20 (p.reward_id).
            // Adding or moving a selected column shifts every index after it.
            ArrayList<ArrayList<String>> arrLog1 = db.query(query, null);
            rowCount = Integer.parseInt(arrLog1.get(0).get(0));
            int i = 0;
            while (i < arrLog1.size()) {
                ArrayList<String> item = arrLog1.get(i);
                System.out.println(item.size());
                try {
                    loyaltyId = item.get(1);
                    businessUcid = item.get(2);
                    rewardStart = item.get(3);
                    rewardExpire = item.get(4);
                    rewardType = item.get(5);
                    rewardDescription = item.get(6);
                    viewedStatus = item.get(7);
                    couponImage = item.get(8);
                    couponCode = item.get(9);
                    discountCode = item.get(10);
                    // Turns the HTML numeric entity for an apostrophe back into a plain apostrophe
                    // before the name is shown.
                    businessName = item.get(11).replaceAll("&#039;", "'");
                    businessType = item.get(12);
                    imageName = item.get(13);
                    textColor = item.get(14);
                    bgColor = item.get(15);
                    voucherCode = item.get(16);
                    templateId = item.get(17);
                    templateMessage = item.get(18);
                    // A null flag becomes "" so that onCreate can call trim on it.
                    typeFlag = item.get(19) != null ? item.get(19) : "";
                    recId = item.get(20);
                    System.out.println("~~ Receve values3." + rowCount + " , " + rewardId + " , " + busUcid + ", " + pageFrom);
                    System.out.println("~ bg color." + bgColor);
                } catch (Exception e) {
                    // rowCount 0 makes onCreate open first_screen and finish instead of showing
                    // this row.
                    rowCount = 0;
                    System.out.println("~~ Receve values4." + e);
                }
                ++i;
            }
        } catch (Exception e) {
            System.out.println("~~ Receve values5." + e);
            startActivity(new Intent(context, first_screen.class));
            finish();
        }
        // Runs on both the success and failure paths, since neither catch block returns early.
        db.close();
    }

    /**
     * True only when an active network exists and reports itself connected. No server is
     * contacted.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the first row, first column of pribevan_settings. An empty table throws here, and a
     * failed open is only printed before the query runs.
     */
    public String getDbLanguage() {
        System.out.println("database Access1");
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {

            db.openDatabase();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        String selectQuery = "SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> arrLog = db.query(selectQuery, null);
        language = arrLog.get(0).get(0);
        System.out.println("Current db language is: " + language);
        db.close();
        return language;
    }

    /**
     * Logo choice: PRIBEVAN12 always uses its bundled drawable. An image name of "NO" or blank gives
     * the default logo plus the business name in textColor. Otherwise the logo loads from the
     * upload URL with the progress bar.
     */
    public void loadBusinessLogo() {
        try {
            // The remote logo file name is the business ucid, a dot, then the image name from the
            // commercial row.
            String logoimage = businessUcid + "." + imageName;
            String myUrl = MainActivity.loyaltyUploadUrl + logoimage;
            System.out.println("~ image url0." + myUrl);
            // Any exception in this method, for example a null imageName or businessUcid, lands in
            // the empty catch below. The rounded default logo set in onCreate then stays.
            if (imageName.trim().equalsIgnoreCase("NO") || imageName.trim().equalsIgnoreCase("")) {
                if (businessUcid.equalsIgnoreCase("PRIBEVAN12")) {
                    // For PRIBEVAN12 the name is cleared, and userText is left unset on this path.
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pribevan12));
                    businessName = "";
                } else {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
                    if (!businessName.trim().equals("")) {
                        userText.setText(businessName);
                        userText.setTextColor(Color.parseColor(textColor));
                    }
                }
                Bitmap bitmap = BitmapHelper.getRoundedBitmap(logoBitmap);
                businessLogo.setImageBitmap(bitmap);
                businessLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                if (businessUcid.equalsIgnoreCase("PRIBEVAN12")) {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pribevan12));
                    logoUrl = "";
                    Bitmap bitmap = BitmapHelper.getRoundedBitmap(logoBitmap);
                    businessLogo.setImageBitmap(bitmap);
                    businessLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // This local logoUrl hides the static field, which stays unchanged on this
                    // path. The URL is built from baseUrl and the upload path.
                    String logoUrl = MainActivity.baseUrl + "/business/my_profiler/upload/" + logoimage;

                    System.out.println("~~~~~~~~" + rewardId);
                    // The loader is given the progress bar made visible just above, along with the
                    // target ImageView.
                    new ImageLoader(context).displayImage(logoUrl, progressBar, businessLogo);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Maps the stored language name to a locale. "Deutsch" gives German. "Español" gives the
     * locale "aa" when the stored personal sex is Female, and Spanish otherwise. Any other value
     * gives English. Locale.setDefault changes the default for the whole process, not just this
     * screen.
     */
    public void applyLocale() {
        DisplayMetrics dm = resources.getDisplayMetrics();
        String dblang = getDbLanguage();
        Configuration conf = new Configuration();
        if (dblang.equalsIgnoreCase("Deutsch")) {
            Locale.setDefault(Locale.GERMAN);
            conf.locale = Locale.GERMAN;
        } else if (dblang.equalsIgnoreCase("Español")) {
            MainActivity appConfig = new MainActivity();
            String sex = appConfig.loadPersonalSex();
            appLocale = sex.equalsIgnoreCase("Female") ? new Locale("aa") : new Locale("es");
            Locale.setDefault(appLocale);
            conf.locale = appLocale;
        } else {
            Locale.setDefault(Locale.ENGLISH);
            conf.locale = Locale.ENGLISH;
        }
        // Updating the configuration here means getString calls after this point resolve strings
        // for the chosen locale.
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
        resources.updateConfiguration(conf, dm);
    }
    /**
     * Updates viewed_status with a bound reward_id parameter, opening and closing the database for
     * this one write.
     */
    public void markAsViewed(String rewardId) {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        db.openDatabase();
        ContentValues values = new ContentValues();
        values.put("viewed_status", "YES");
        db.updateRows("loyalty_program", values, "reward_id=?", new String[]{rewardId + ""});
        db.close();
    }
    /**
     * Adds one item with id 2, which onOptionsItemSelected handles by going home.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.home_menu);
        return true;
    }

    /**
     * Back follows the same routing as the OK button. The wallet path also passes foc_pos1 "0" and
     * returns true, which consumes the key. The business path finishes, then still passes the key
     * on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageFrom != null && (pageFrom.equalsIgnoreCase("businessListScreen") || pageFrom.equalsIgnoreCase("businessDetaildScreen"))) {
                intent = new Intent(context, vouchersSingleBus.class);
                intent.putExtra("ucid", busUcid);
                intent.putExtra("pageFrom",pageFrom);
                startActivity(intent);
                finish();
            } else {
                intent = new Intent(context, My_Wallet.class);
                My_Wallet.selectedTab = 2;
                intent.putExtra("foc_pos1", "0");
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true lets the menu be shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Item 2 opens first_screen and closes this screen. Other ids fall through to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                startActivity(new Intent(context, first_screen.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
