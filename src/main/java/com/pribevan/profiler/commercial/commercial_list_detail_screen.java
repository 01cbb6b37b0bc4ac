/*
 * Shows one business profile from the local commercial table as an expandable list of sections.
 * The user can swipe to the previous or next active business and can reach calls, mail, maps,
 * links, sharing and menu actions. onCreate reads the target ucid from the intent and loads the
 * sorted active businesses and this business's row; fillSections then splits the row's
 * '~/'-separated columns into per-section heading and value lists and records each section that
 * has data in sectionKeys. buildGroupData and buildChildData turn those lists into adapter maps
 * and fill the detailHeadings, detailValues and detailTags tables, indexed by group and child,
 * that the child-click listener uses to pick an action. Several values reach other screens through
 * static fields, this class's own and those of the map and dialog classes, which are set just
 * before the target screen or dialog starts.
 */
package com.pribevan.profiler.commercial;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import app.profiler.AesCipher;
import app.profiler.MainActivity;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.CustomizeDialog;
import com.pribevan.MainActivity.ImageLoader;
import com.pribevan.MainActivity.MemoryCache;
import com.pribevan.MainActivity.detail_screen_webpage;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.resturant_view;
import com.pribevan.QRScanner.EncodeActivity;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.loyalty.vouchersSingleBus;
import com.pribevan.profiler.personal.ListPopupDialog;
import com.pribevan.profiler.personal.Map_baranches;
import com.pribevan.profiler.personal.Map_draw_route;
import com.pribevan.profiler.personal.Mapnew_mainActivity;
import com.pribevan.profiler.personal.youtubeplayers;
import com.pribevan.version.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Business Profile Detail View */

public class commercial_list_detail_screen extends ExpandableListActivity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * These static fields are shared by every instance of this screen. Each onCreate overwrites
     * them, and other screens may read them after this one finishes, except logoProgress, which
     * is cleared when the screen that set it is destroyed.
     */
    public static Bitmap logoBitmap;
    public static String websiteUrl;
    public static String businessType;
    public static String businessDesc;
    public static String viewSource;
    public static ProgressBar logoProgress;
    static ArrayList<String> pendingSectionTitles = new ArrayList<String>();
    /**
     * Reset to empty in onCreate and then filled from the 'ucid' extra, or from 'userid' when
     * 'ucid' is absent. Every database query, share link and outgoing intent on this screen uses
     * it.
     */
    public static String businessUcid = "";
    /**
     * Holds the decoded display name from column 9. loadLogo empties it for one special
     * bundled-logo ucid, and the address click replaces an empty value with a placeholder before
     * the map screen reads it.
     */
    public static String businessName = "";

    /**
     * detailHeadings, detailValues and detailTags are parallel tables indexed [group][child],
     * filled by buildChildData. The heading picks the click action, the value is the raw data
     * acted on (number, address or link), and the tag holds a social network name or the
     * other-info key. They are created with room for 10 groups of 58 rows each.
     */
    String[][] detailHeadings;
    String[][] detailValues;
    String[][] detailTags;

    String userCountry;
    boolean menuFallback;
    /**
     * Parsed from column 50 in onCreate. Only the value 1 adds the place-order item, menu id 6, to
     * the options menu.
     */
    int placeOrderFlag = 0;
    String encodedAddress;
    String emailKey;
    String wifiLabel;
    /**
     * Reused for every outgoing navigation: swipes, the back key, both map screens, social links,
     * the YouTube player and the feedback menu item.
     */
    public Intent navIntent;
    String foodLabel;
    String swimmingPoolLabel;
    public Intent launchIntent;
    String addressKey;
    String personalName;
    boolean skypeInstalled;
    /**
     * ucids of all ACTIVE businesses, ordered by business name without regard to case, from
     * loadBusinessIds. The swipe gestures step through this array using selectedIndex, so its
     * order is the swipe order.
     */
    String[] businessUcids;
    String barLabel;
    String bedPreferenceLabel;
    String bicyclesLabel;
    boolean isNullFieldIs;
    int nullFieldCount;
    String breakfastLabel;
    /**
     * Set when column 2 equals PRIVATE in any case. It makes the recommend menu item show an
     * information dialog instead of the recommend dialog.
     */
    boolean isPrivateProfile;
    String businessCentreLabel;
    String carRentalLabel;
    String atmLabel;
    String creditCardLabel;
    String branchLabel;
    String currencyLabel;
    String smokingAreaLabel;
    String branchAddressLabel;
    String dryerLabel;
    String electricityLabel;
    String videosLabel;
    String elevatorLabel;
    String familyFriendlyLabel;
    String gymLabel;
    String healthClubLabel;
    String heatingLabel;
    String historicalTradingLabel;
    String homeDeliveryLabel;
    String infoCentreLabel;
    String laundryLabel;
    String mailLabel;
    String medicalLabel;
    String multilingualLabel;
    String noPetLabel;
    String noSmokingLabel;
    String parkingLabel;
    String petAllowedLabel;
    String petrolLabel;
    String postOfficeLabel;
    String prayerRoomLabel;
    String restaurantLabel;
    String safetyBoxLabel;
    String shoppingLabel;
    String smokingLabel;
    String taxiLabel;
    String televisionLabel;
    String transportLabel;
    String washingMachineLabel;
    String babysittingLabel;
    String airConditionLabel;
    String reception24Label;
    String securityLabel;
    String repName;
    String jobTitle;
    String addressText;
    String ownerName;
    String displayName;
    /**
     * A weighted score from 0 to 100 computed in onCreate from which profile columns are filled.
     * The sixteen weights there add up to exactly 100.
     */
    int profileCompletion;
    LayoutInflater inflater;
    String[] featureKeyArray;
    String[] featureValueArray;
    /**
     * Split from column 33; its length sets imageview_countRec, the number of facility icon slots
     * that getChildView fills.
     */
    String[] customTagArray;
    String[] branchCodes;
    String[] blogUrls;

    MemoryCache memoryCache = new MemoryCache();

    Bitmap logoBitmapRaw;
    /**
     * Bottom bar of the screen. Its final touch listener, set near the end of onCreate, opens the
     * share screen when the finger lifts.
     */
    RelativeLayout bottomSwipeLayout;
    String sportsLabel;
    /**
     * Group index of the last clicked child, written by the child-click listener before it
     * dispatches.
     */
    int selectedGroup;
    boolean isOwnPersonal;
    Typeface boldTypeface;
    /**
     * Number of '~/'-separated entries in column 33. getChildView shows one row of five icon slots
     * for each started group of five entries, up to twelve rows.
     */
    int imageview_countRec = 0;
    String roomServiceLabel;
    String vipLabel;
    String openAllYearLabel;
    String faxLabel;
    String shuttleLabel;
    String multiLanguageLabel;
    /**
     * COUNT(*) of loyalty_program rows for this business, from loadBusinessIds. When it is at
     * least 1 the menu shows a vouchers item with the count in brackets.
     */
    int voucherCount = 0;
    Bitmap defaultLogoBitmap;
    String showersLabel;
    /**
     * Taken from the 'foc_pos1' extra and passed on unchanged as 'foc_pos1' in every outgoing
     * navigation intent, the back key included.
     */
    String focusPosition = "0";
    String baggageLabel;
    String wcLabel;
    /**
     * Index of the currently open group, kept by the group-expand listener. The share touch
     * listener sends it as exp_pos and the recommend menu item stores it in
     * CustomizeDialog.expPos.
     */
    public int expandedGroup;
    /**
     * Heading text of the child being bound. An empty heading is what selects the facilities
     * icon-grid layout in getChildView.
     */
    String childText;
    TextView userNameView;

    /**
     * Delegates to BitmapHelper.decodeRawResource with this activity's resources; used for the
     * bundled default logo and the special built-in logo.
     */
    private Bitmap decodeRawBitmap(int resId) {
        return BitmapHelper.decodeRawResource(getResources(), resId);
    }

    /**
     * Shows the business logo. Column 6 holds either an image file extension or 'NO'/empty. With
     * an extension, ImageLoader fetches the remote image into logoImage while logoProgress is
     * shown; otherwise a bundled bitmap is rounded and set directly. It needs logoImage,
     * logoProgress, userNameView and textColor from onCreate, so it runs after they are set. Any
     * exception is swallowed, leaving the rounded default logo that onCreate already placed.
     */
    public void loadLogo() {
        try {
            // Column 6 is the logo extension and column 0 the ucid, which also serves as the
            // remote file name.
            String get_logo = rowData.get(6).trim();
            String ucidlogo = rowData.get(0).trim();
            if (!rowData.get(6).trim().equalsIgnoreCase("NO") && !rowData.get(6).trim().equalsIgnoreCase("")) {

                commercial_list_detail_screen.logoProgress.setVisibility(View.VISIBLE);
                // Example: ucid 'AB12' and extension 'jpg' give
                // '/business/my_profiler/upload/AB12.jpg?<millis>' after the base URL. The
                // millisecond timestamp makes every request URL different, so a cached copy of an
                // older logo is not reused.
                String urldisplay = MainActivity.baseUrl + "/business/my_profiler/upload/" + ucidlogo + "." + get_logo + "?" + new Date().getTime();
                ImageLoader imgLoader = new ImageLoader(context);
                imgLoader.displayImage(urldisplay, commercial_list_detail_screen.logoProgress, logoImage);

            } else {
                // This ucid gets its own bundled logo and an empty businessName, so the name text
                // beside the logo stays unset for it.
                if (ucidlogo.equalsIgnoreCase("PRIBEVAN12")) {
                    logoBitmap = decodeRawBitmap(R.drawable.pribevan12);
                    businessName = "";
                } else {
                    logoBitmap = decodeRawBitmap(R.drawable.default_logo);
                    // For any other business without a remote logo, a non-empty name is shown next
                    // to the default logo in textColor, which onCreate sets to black before
                    // calling this.
                    if (!businessName.trim().equals("")) {
                        userNameView.setText(businessName);
                        userNameView.setTextColor(Color.parseColor(textColor));
                    }
                }

                // The bundled logo goes through the same BitmapHelper.getRoundedBitmap step as the default
                // logo in onCreate.
                Bitmap bitmapProcess = BitmapHelper.getRoundedBitmap(logoBitmap);
                logoImage.setImageBitmap(bitmapProcess);
                logoImage.setScaleType(ImageView.ScaleType.FIT_XY);

            }
        } catch (Exception e) {
        }
    }

    String textColor;
    String recommendLabel;
    Typeface regularTypeface;

    /**
     * Turns a free-text address into 'lat-/lng' using the platform Geocoder, asking for up to 5
     * matches but using only the first. Example: a match at 51.5 and -0.12 returns '51.5-/-0.12';
     * the '-/' separator keeps a negative coordinate's minus sign apart from the separator.
     * Returns null when nothing matches, and also null when the lookup throws IOException, because
     * retLati is still null at that point.
     */
    public String geocodeAddress(String addressLocd) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        String retLati = null;
        try {
            address = coder.getFromLocationName(addressLocd, 5);

            if (address == null || address.isEmpty()) {
                return null;
            }

            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            retLati = (String.valueOf(location.getLatitude()));
            String retLongi = (String.valueOf(location.getLongitude()));
            String LatiLong = retLati + "-/" + retLongi;
            return LatiLong;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retLati;
    }

    /**
     * True only when there is an active network and it reports connected; no active network counts
     * as offline. Every network-backed click and menu action checks this first and shows the same
     * error dialog when it is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * Probes PackageManager for the package; NameNotFoundException means it is absent, and any
     * other outcome counts as installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Copies the device position from LocationTracker into latitude and longitude as strings.
     * Without a location they keep their previous value, null on first use, and the place-order
     * URL then carries the text 'null'.
     */
    private void loadLatLong() {
        LocationTracker locationTracker = new LocationTracker(this);

        if (locationTracker.hasLocation()) {

            latitude = String.valueOf(locationTracker.getLatitude());
            longitude = String.valueOf(locationTracker.getLongitude());
            System.out.println("latiigs " + latitude + ":" + longitude);

        }
    }

    ImageView logoImage;
    String[] customTagLabels;
    String[] customTagValues;
    Context context;
    String shareUrl;
    String contactPersonKey;
    String telephoneKey;
    boolean shareFlag;
    String websiteKey;
    String otherInfoKey;
    String tradingHoursKey;
    String businessSectionKey;
    String facilitiesKey;
    String shortNameAlt;
    String repNameKey;
    String jobTitleKey;
    String websiteLabel;
    String blogKey;
    String tradingHoursLabel;
    String accessibleLabel;
    //---declare and initialize the arraylist variables--------
    ArrayList<String> sectionKeys = new ArrayList<String>();
    ArrayList<String> detailSubHeadings = new ArrayList<String>();
    ArrayList<String> detailValueList = new ArrayList<String>();

    ArrayList<String> telephoneSubHeadings = new ArrayList<String>();
    ArrayList<String> telephoneValues = new ArrayList<String>();
    //----------------------------------------------------------------
    ArrayList<String> emailSubHeadings = new ArrayList<String>();
    ArrayList<String> emailValues = new ArrayList<String>();
    //-----------------------------------------------------------------
    ArrayList<String> addressSubHeadings = new ArrayList<String>();
    ArrayList<String> addressValues = new ArrayList<String>();
    //-----------------------------------------------------------------
    ArrayList<String> socialSubHeadings = new ArrayList<String>();
    ArrayList<String> socialValues = new ArrayList<String>();
    //-----------------------------------------------------------------
    ArrayList<String> pendingSubHeadings = new ArrayList<String>();
    ArrayList<String> pendingValues = new ArrayList<String>();
    //------------------------------------------------------------------
    ArrayList<String> featureKeys = new ArrayList<String>();
    ArrayList<String> featureValues = new ArrayList<String>();
    //------------------------------------------------------------------
    ArrayList<String> customSubHeadings = new ArrayList<String>();
    ArrayList<String> customValues = new ArrayList<String>();
    //------------------------------------------------------------------
    ArrayList<String> hoursSubHeadings = new ArrayList<String>();
    ArrayList<String> hoursValues = new ArrayList<String>();
    //------------------------------------------------------------------
    ArrayList<String> pendingKeys = new ArrayList<String>();
    ArrayList<String> pendingTagKeys = new ArrayList<String>();
    //-------------------------------------------------------------------
    ArrayList<String> contactSubHeadings = new ArrayList<String>();
    ArrayList<String> contactValues = new ArrayList<String>();
    ArrayList<String> recommendSubHeadings = new ArrayList<String>();
    ArrayList<String> recommendValues = new ArrayList<String>();

    String backgroundColor;

    String latitude;
    String longitude;
    String latitudeText = "0.0";
    String longitudeText = "0.0";

    String[] phoneTypes;

    String[] emailTypes;
    FileInputStream is = null;

    String[] recommendRows;
    /**
     * Position of this business inside businessUcids, found by the search in onCreate; it stays 0
     * when the ucid is not found.
     */
    int selectedIndex;

    String[] emailAddresses;

    String[] phoneValues;

    String lastUpdated = "";

    int startIndex = 1;
    int zeroIndex = 0;

    String[] websiteNames;

    int sectionCount = 0;
    int sectionTotal = 0;

    /**
     * Text of the form 'lat-/lng'. onCreate takes it from the part of column 17 after '~#/', or
     * '0.0-/0.0' when there is none, and an address tap replaces it with a fresh geocoder result.
     */
    String mapLatLng = "";
    String mapLatLngValue = "";

    /**
     * One row of the commercial table as strings, indexed by column position as used here: 0 ucid,
     * 1 profile kind, 2 security, 6 logo, 9 name, 11 to 26 contact data, 33 and 34 facilities, 41
     * branches, 42 recommendations, 50 order flag. onCreate reads up to index 50, so the row needs
     * at least 51 columns.
     */
    ArrayList<String> rowData;
    /**
     * Heading, value and tag of the clicked child, set by the child-click listener. getChildView
     * also writes selectedTitle while binding rows, so its value is only meaningful right after
     * the listener sets it.
     */
    String selectedTitle;
    String selectedValue;
    String selectedExtra;

    private GestureDetector gestureDetector;
    /**
     * Fling limits in pixels and pixels per second: a horizontal move counts as a swipe only when
     * it is longer than 120 and at most 600 pixels and its horizontal speed exceeds 120.
     */
    private int minFlingDistance = 120;
    private int maxFlingDistance = 600;
    private int minFlingVelocity = 120;


    /**
     * Builds the adapter's child data: one list of row maps per entry of sectionKeys, in the same
     * order, so group i shows section i. Each section also fills row j of the three detail tables
     * at index sectionCount, which grows by one per matched section and so equals the group index.
     * sectionCount is a field not reset here, so this runs once per instance, after fillSections.
     * Row maps carry 'img_val' (icon), 'sub_heading' and 'sub_value', read back in getChildView.
     */
    private List<ArrayList<HashMap<String, Object>>> buildChildData() {

        // Fixed size: at most 10 groups and 58 rows per group. A section with more rows throws
        // ArrayIndexOutOfBoundsException when its row is written.
        detailHeadings = new String[10][58];
        detailValues = new String[10][58];
        detailTags = new String[10][58];
        ArrayList<ArrayList<HashMap<String, Object>>> childData = new ArrayList<ArrayList<HashMap<String, Object>>>();
        sectionTotal = sectionKeys.size();
        ArrayList<HashMap<String, Object>> childDataItem;
        ArrayList<HashMap<String, Object>> childDataItem1;

        for (int i = 0; i < sectionTotal; i++) {

            childDataItem = new ArrayList<HashMap<String, Object>>();
            childDataItem1 = new ArrayList<HashMap<String, Object>>();

            // Each key is compared with every section name; only the branch whose name equals the
            // key adds rows and advances sectionCount.
            if (sectionKeys.get(i).equalsIgnoreCase(businessSectionKey)) {
                System.out.println("Contact person having value");
                for (int j = 0; j < detailValueList.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", detailSubHeadings.get(j));
                    curChildMap.put("sub_value", detailValueList.get(j));
                    childDataItem.add(curChildMap);
                    // The literal heading 'Business Details' matches no branch of the child-click
                    // listener, so tapping these rows does nothing; the same holds for 'Contact
                    // person' below.
                    detailHeadings[sectionCount][j] = "Business Details";
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = detailValueList.get(j);
                }
                sectionCount++;
            }

            if (sectionKeys.get(i).equalsIgnoreCase(contactPersonKey)) {
                System.out.println("Contact person having value");
                for (int j = 0; j < contactValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", contactSubHeadings.get(j));
                    curChildMap.put("sub_value", contactValues.get(j));
                    childDataItem.add(curChildMap);
                    detailHeadings[sectionCount][j] = "Contact person";
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = contactValues.get(j);
                }
                sectionCount++;
            }


            if (sectionKeys.get(i).equalsIgnoreCase(telephoneKey)) {
                System.out.println("telephone having value");

                for (int j = 0; j < telephoneValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", telephoneSubHeadings.get(j));
                    curChildMap.put("sub_value", telephoneValues.get(j));
                    childDataItem.add(curChildMap);
                    // 'Telephone' is the heading the click listener tests to open the call popup
                    // with the raw number kept in detailValues.
                    detailHeadings[sectionCount][j] = "Telephone";
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = telephoneValues.get(j);
                }
                sectionCount++;
            }


            if (sectionKeys.get(i).equalsIgnoreCase(emailKey)) {
                childDataItem.clear();
                System.out.println("Email having value");
                for (int j = 0; j < emailValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", emailSubHeadings.get(j));
                    curChildMap.put("sub_value", emailValues.get(j));
                    childDataItem.add(curChildMap);
                    // 'Email' makes a tap open a send chooser addressed to this value.
                    detailHeadings[sectionCount][j] = "Email";
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = emailValues.get(j);
                }
                sectionCount++;
            }


            if (sectionKeys.get(i).equalsIgnoreCase(tradingHoursKey)) {
                childDataItem.clear();
                System.out.println("TRADING HOURS having value");
                for (int j = 0; j < hoursValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", hoursSubHeadings.get(j));
                    curChildMap.put("sub_value", hoursValues.get(j));
                    childDataItem.add(curChildMap);
                    detailHeadings[sectionCount][j] = "Opening Hours";
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = hoursValues.get(j);

                }
                sectionCount++;
            }


            if (sectionKeys.get(i).equalsIgnoreCase(addressKey)) {
                childDataItem.clear();
                System.out.println("address having value");
                for (int j = 0; j < addressValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", addressSubHeadings.get(j));
                    curChildMap.put("sub_value", addressValues.get(j));
                    childDataItem.add(curChildMap);
                    // Headings come from addressSubHeadings, so the first row is addressKey, which
                    // opens the geocoded map, and an optional second row is branchAddressLabel,
                    // which opens the branch map.
                    detailHeadings[sectionCount][j] = addressSubHeadings.get(j);
                    detailTags[sectionCount][j] = "";
                    detailValues[sectionCount][j] = addressValues.get(j);
                }
                sectionCount++;
            }

            if (sectionKeys.get(i).equalsIgnoreCase(websiteKey)) {
                childDataItem.clear();
                System.out.println("Website having value");
                // A name longer than 30 characters is cut to its first 30 plus '..', so a
                // 35-character name becomes 32 characters. shortName and shortNameAlt are built
                // the same way and fill the %s in the captions below.
                shortName = businessName;
                if (shortName.length() > 30)
                    shortName = businessName.substring(0, 30) + "..";
                shortNameAlt = businessName;
                if (shortNameAlt.length() > 30)
                    shortNameAlt = businessName.substring(0, 30) + "..";
                for (int j = 0; j < socialValues.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    // A known network name picks its icon and, for most, a caption formatted with
                    // the business name in place of the raw link; messenger names keep the raw
                    // handle as the shown value. The raw link still goes into detailValues, so a
                    // tap acts on the link and not on the caption.
                    if (socialSubHeadings.get(j).equalsIgnoreCase("Skype")) {

                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.skype_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Aim")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.aim_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Windows Live Messenger")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.windows_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Yahoo! Messenger")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.yahoo_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Google Talk")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.google_talk_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Facebook")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_facebook_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortNameAlt));

                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Tuenti")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_tuenti_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortName));

                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Wordpress")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_wordpress_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.seeWordpress), shortName));

                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Youtube")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_youtube_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.watchOnYoutube), shortName));

                    }


                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Google+")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_google_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortName));

                    }


                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Twitter")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_twitter_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", "Follow " + shortName + " on Twitter");
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.followOnDigg), shortName));
                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Netvibes")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_netvibes_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.viewNetvibes), shortName));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Xing")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_xing_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortName));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Delicious")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_delicious_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.viewMsn), shortName));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("My Space")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_space_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.addMyspace), shortName));
                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("LinkedIn")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_linked_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortName));
                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Digg")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_digg_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.followOnDigg), shortName));

                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Bebo")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_bebo_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.conLinkedin), shortName));
                    }
                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Flickr")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_flicker_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.viewPhotosFlicker), shortName));
                    }


                    else if (socialSubHeadings.get(j).equalsIgnoreCase("MSN")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_msn_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.viewProfilerMsn), shortName));
                    }

                    else if (socialSubHeadings.get(j).equalsIgnoreCase("Blogger")) {
                        curChildMap.put("img_val", getResources().getDrawable(R.drawable.social_blogger_icon));
                        curChildMap.put("sub_heading", socialSubHeadings.get(j));
                        curChildMap.put("sub_value", String.format(context.getResources().getString(R.string.viewBlogger), shortName));
                    }
                    else {
                        curChildMap.put("sub_heading", socialSubHeadings.get(j).replace("~##~", ""));
                        curChildMap.put("sub_value", socialValues.get(j));
                    }
                    childDataItem.add(curChildMap);
                    detailHeadings[sectionCount][j] = "Social";
                    // detailTags keeps the unmodified name. The click listener tests this tag for
                    // 'skype' before it tests the 'Social' heading, so those rows start a call
                    // instead of opening a web page.
                    detailTags[sectionCount][j] = (socialSubHeadings.get(j));
                    detailValues[sectionCount][j] = (socialValues.get(j));

                }
                sectionCount++;
            }
            if (sectionKeys.get(i).equalsIgnoreCase(facilitiesKey)) {
                System.out.println("~alex~n1(n1):" + sectionKeys.get(i));
                // all feature icons of the section go into one child map
                HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                for (int j = 0; j < featureKeys.size(); j++) {
                    String name = featureKeys.get(j).toLowerCase();
                    if (name.equalsIgnoreCase("bar"))
                    {name = "bar1";}
                    if (name.equalsIgnoreCase("taxi"))
                    {name = "taxi1";}
                    if (name.equalsIgnoreCase("24_hours_reception"))
                    {name = "hours_reception";}
                    // The icon is looked up by name: the key is lower-cased and three names are
                    // remapped, for example 'Bar' becomes 'bar1' and '24_hours_reception' becomes
                    // 'hours_reception'. getIdentifier returns 0 for a name without a drawable,
                    // and getDrawable(0) then throws Resources.NotFoundException, so every key in
                    // column 33 needs a matching drawable.
                    int resourceIdSearch = getResources().getIdentifier(resourcePackage + ":drawable/" + name, null, null);
                    System.out.println("~alex~n1(n1):" + resourceIdSearch);

                    // Clearing and re-adding the one shared map on each pass leaves exactly one
                    // child in this section, holding icons under img_val_fs0, img_val_fs1 and so
                    // on with no 'sub_heading'. That missing heading is what makes getChildView
                    // draw the icon grid for it.
                    childDataItem.clear();

                    System.out.println("~alex~title_len0:" + sectionCount + resourceIdSearch);
                    curChildMap.put("img_val_fs" + j, getResources().getDrawable(resourceIdSearch));

                    childDataItem.add(curChildMap);
                    // Rows here hold the facility key and its localized label. Individual
                    // facilities are reached through the icon click listeners in getChildView,
                    // which read featureValues directly.
                    detailHeadings[sectionCount][j] = (featureKeys.get(j));
                    detailTags[sectionCount][j] = ("");
                    detailValues[sectionCount][j] = (featureValues.get(j));
                }
                sectionCount++;
            }
            if (sectionKeys.get(i).equalsIgnoreCase(otherInfoKey)) {
                childDataItem.clear();
                for (int j = 0; j < customSubHeadings.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    curChildMap.put("img_val", getResources().getDrawable(
                            R.drawable.dot_img));
                    curChildMap.put("sub_heading", customSubHeadings.get(j));
                    curChildMap.put("sub_value", customValues.get(j));

                    childDataItem.add(curChildMap);
                    detailHeadings[sectionCount][j] = customSubHeadings.get(j);
                    // Tagging every row with otherInfoKey is what makes getChildView turn on link
                    // detection for these values.
                    detailTags[sectionCount][j] = otherInfoKey;
                    detailValues[sectionCount][j] = customValues.get(j);
                }

                sectionCount++;
            }
            if (sectionKeys.get(i).equalsIgnoreCase(recommendLabel)) {
                System.out.println("~~ title.get(i)." + sectionKeys.get(i));
                childDataItem.clear();

                for (int j = 0; j < recommendSubHeadings.size(); j++) {
                    HashMap<String, Object> curChildMap = new HashMap<String, Object>();
                    // The icon comes from case-sensitive substring tests on the category value,
                    // and the first match wins. For example 'hotel bar' contains 'bar' and gets
                    // the bar icon, because that test comes before the hotel test; a value
                    // matching no test gets the default icon.
                    String recommendValue_cat = recommendValues.get(j).toString();
                    if (recommendValue_cat.contains("bank") || recommendValue_cat.contains("insurance")
                            || recommendValue_cat.contains("deposit") || recommendValue_cat.contains("fund"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.bank_rec));

                    }

                    else if (recommendValue_cat.contains("restaurant") || recommendValue_cat.contains("cantina") ||
                            recommendValue_cat.contains("bistro") || recommendValue_cat.contains("cafe")
                            || recommendValue_cat.contains("canteen"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.restaurent_rec));

                    }
                    else if (recommendValue_cat.contains("advertisement") || recommendValue_cat.contains("advertising")
                            || recommendValue_cat.contains("marketing"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.advertise_rec));

                    }
                    else if (recommendValue_cat.contains("airport") || recommendValue_cat.contains("flight") ||
                            recommendValue_cat.contains("airline"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.airline_rec));

                    }

                    else if (recommendValue_cat.contains("bar") || recommendValue_cat.contains("pub ") ||
                            recommendValue_cat.contains("tavern"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.bar_rec));
                    }
                    else if (recommendValue_cat.contains("library") || recommendValue_cat.contains("bookshop") ||
                            recommendValue_cat.contains("study"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.book_store_rec));
                    }
                    else if (recommendValue_cat.contains("bus") || recommendValue_cat.contains("coach"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.bus_rec));
                    }
                    else if (recommendValue_cat.contains("car") || recommendValue_cat.contains("auto") ||
                            recommendValue_cat.contains("automobile") || recommendValue_cat.contains("car-rental")
                            || recommendValue_cat.contains("car-wash") || recommendValue_cat.contains("motocar"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.car_rec));
                    }

                    else if (recommendValue_cat.contains("IT") || recommendValue_cat.contains("it") ||
                            recommendValue_cat.contains("computer") || recommendValue_cat.contains("software")
                            || recommendValue_cat.contains("hardware") || recommendValue_cat.contains("computing"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.computer_rec));
                    }
                    else if (recommendValue_cat.contains("electronic") || recommendValue_cat.contains("electrical")
                            || recommendValue_cat.contains("processor"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.electronic_rec));
                    }
                    else if (recommendValue_cat.contains("government") || recommendValue_cat.contains("institution"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.government_rec));
                    }

                    else if (recommendValue_cat.contains("hairdressing") || recommendValue_cat.contains("barber") ||
                            recommendValue_cat.contains("hairstylist"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.hair_dressing_rec));
                    }
                    else if (recommendValue_cat.contains("health") || recommendValue_cat.contains("fitness"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.health_rec));
                    }
                    else if (recommendValue_cat.contains("home") || recommendValue_cat.contains("house") ||
                            recommendValue_cat.contains("household"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.home_rec));
                    }
                    else if (recommendValue_cat.contains("hospital") || recommendValue_cat.contains("clinic") ||
                            recommendValue_cat.contains("nursing") || recommendValue_cat.contains("pharmacy")
                            || recommendValue_cat.contains("chemist"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.hospital_rec));
                    }
                    else if (recommendValue_cat.contains("hotel") || recommendValue_cat.contains("hostel") ||
                            recommendValue_cat.contains("inn") || recommendValue_cat.contains("motel")
                            || recommendValue_cat.contains("resort"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.hotel_rec));
                    }
                    else if (recommendValue_cat.contains("industry") || recommendValue_cat.contains("industrial") ||
                            recommendValue_cat.contains("factory") || recommendValue_cat.contains("manufacturing"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.industrial_rec));
                    }

                    else if (recommendValue_cat.contains("motor") || recommendValue_cat.contains("engine") ||
                            recommendValue_cat.contains("mechanical") || recommendValue_cat.contains("machine"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.motor_rec));
                    }
                    else if (recommendValue_cat.contains("school") || recommendValue_cat.contains("college") ||
                            recommendValue_cat.contains("university") || recommendValue_cat.contains("academy")
                            || recommendValue_cat.contains("training") || recommendValue_cat.contains("faculty"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.school_rec));
                    }
                    else if (recommendValue_cat.contains("shop") || recommendValue_cat.contains("market") ||
                            recommendValue_cat.contains("supermarket") || recommendValue_cat.contains("store"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.shop_rec));
                    }
                    else if (recommendValue_cat.contains("taxi") || recommendValue_cat.contains("cab") ||
                            recommendValue_cat.contains("minicab") || recommendValue_cat.contains("taxicab"))
                    {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.taxi_rec));
                    }

                    else {
                        curChildMap.put("img_val", getResources().getDrawable(
                                R.drawable.default_icon_com_rec));
                    }
                    curChildMap.put("sub_heading", recommendSubHeadings.get(j));
                    curChildMap.put("sub_value", recommendValues.get(j));
                    childDataItem.add(curChildMap);
                    System.out.println("~~ error row print." + detailHeadings[sectionCount][j] + ", " + recommendLabel);
                    // The heading recommendLabel makes a tap open the branch map with the whole of
                    // column 42, not with this single row.
                    detailHeadings[sectionCount][j] = (recommendLabel);
                    detailTags[sectionCount][j] = ("");
                    detailValues[sectionCount][j] = (recommendValues.get(j));
                }
                sectionCount++;
            }
            // Added once per section even when it holds no rows, so the child lists stay
            // index-aligned with the group list.
            childData.add(childDataItem);
        }
        return childData;
    }

    /**
     * One map per section key under 'titleName', which the adapter shows in R.id.childname of the
     * group row. The order matches buildChildData, so group i and child list i describe the same
     * section.
     */
    private List<HashMap<String, String>> buildGroupData() {

        ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < sectionKeys.size(); i++) {

            HashMap<String, String> curGroupMap = new HashMap<String, String>();
            curGroupMap.put("titleName", sectionKeys.get(i));

            groupData.add(curGroupMap);
        }

        return groupData;
    }

    String shortName;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        float horzDisplacement = Math.abs(e1.getX() - e2.getX());

        if (horzDisplacement > maxFlingDistance)
            return false;
        else if (Math.abs(velocityX) > minFlingVelocity && horzDisplacement > minFlingDistance) {
            int enterAnim, exitAnim;
            // The finger moved from right to left.
            if (e1.getX() > e2.getX()) {

                System.out.println("check the pos:" + businessUcids.length + ":" + selectedIndex);
                // Already at the last business; there is no wrap-around to the first.
                if (businessUcids.length == selectedIndex + 1)
                    return false;
                selectedIndex = selectedIndex + 1;
                System.out.println("ucid print the older now2 " + selectedIndex);
                navIntent = new Intent(context,
                        commercial_list_detail_screen.class);
                navIntent.putExtra("userid",
                        businessUcids[selectedIndex]);
                navIntent.putExtra("foc_pos1",
                        focusPosition);
                navIntent.putExtra("view",
                        "commercial");
                navIntent.putExtra("exp_pos", "0");
                startActivity(navIntent);
                // The current instance finishes, so swipes replace the screen instead of stacking
                // copies. overridePendingTransition is called right after startActivity and finish
                // so the slide animation applies to this switch.
                finish();
                enterAnim = R.anim.slide_in_left;
                exitAnim = R.anim.slide_out_left;
                overridePendingTransition(enterAnim, exitAnim);

            } else {

                System.out.println("check the pos back:" + selectedIndex);
                // Already at the first business; there is no wrap-around to the last.
                if (selectedIndex == 0)
                    return false;
                selectedIndex = selectedIndex - 1;
                System.out.println("ucid print the older now 3" + selectedIndex);
                navIntent = new Intent(context,
                        commercial_list_detail_screen.class);
                navIntent.putExtra("userid",
                        businessUcids[selectedIndex]);
                navIntent.putExtra("foc_pos1",
                        focusPosition);
                navIntent.putExtra("view",
                        "commercial");
                navIntent.putExtra("exp_pos", "0");
                startActivity(navIntent);
                finish();
                enterAnim = R.anim.slide_in_right;
                exitAnim = R.anim.slide_out_right;
                overridePendingTransition(enterAnim, exitAnim);


            }

        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navIntent = new Intent(context, commercial_list_screen.class);
            navIntent.putExtra("foc_pos1", focusPosition);
            startActivity(navIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (logoProgress != null && logoProgress.getContext() == this) {
            logoProgress = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_list_detail_screen);
        /** business profile details screen**/
        context = this;
        gestureDetector = new GestureDetector(this);
        RelativeLayout menulist = (RelativeLayout) findViewById(R.id.menulist);

        // These localized strings double as section keys: fillSections adds them to sectionKeys,
        // where they become the group titles, and buildChildData and the click listener compare
        // against them. Changing one of these resources therefore changes both the shown title and
        // the matching.
        contactPersonKey = context.getResources().getString(R.string.cor_det_scr_cont_var);
        telephoneKey = context.getResources().getString(R.string.per_det_scr_teli_var);
        emailKey = context.getResources().getString(R.string.reg_email_label);
        addressKey = context.getResources().getString(R.string.contact_add);
        websiteKey = context.getResources().getString(R.string.contact_net);
        tradingHoursKey = context.getResources().getString(R.string.bus_det_scr_trad_var);
        businessSectionKey = context.getResources().getString(R.string.bus_det_sec);
        facilitiesKey = context.getResources().getString(R.string.bus_det_scr_faci_var);
        otherInfoKey = context.getResources().getString(R.string.otherinfo_oi);
        repNameKey = context.getResources().getString(R.string.cordet_rep_sub_val);
        jobTitleKey = context.getResources().getString(R.string.modify6_job_var);
        websiteLabel = context.getResources().getString(R.string.modify3_web_var);
        blogKey = context.getResources().getString(R.string.modify3_blog_var);
        tradingHoursLabel = context.getResources().getString(R.string.bus_det_scr_trad_var);
        // Localized labels for facilities; fillSections maps each English name in column 34 to one
        // of them.
        accessibleLabel = context.getResources().getString(R.string.fs_acc_dis);
        airConditionLabel = context.getResources().getString(R.string.fs_air_con);
        multiLanguageLabel = context.getResources().getString(R.string.fs_avai_diff_lan);
        babysittingLabel = context.getResources().getString(R.string.fs_baby_ser);
        baggageLabel = context.getResources().getString(R.string.fs_baggage_ser);
        barLabel = context.getResources().getString(R.string.fs_bar);
        bedPreferenceLabel = context.getResources().getString(R.string.fs_bed_per);
        bicyclesLabel = context.getResources().getString(R.string.fs_bicycle_allo);
        breakfastLabel = context.getResources().getString(R.string.fs_bf);
        businessCentreLabel = context.getResources().getString(R.string.fs_bus_center);
        carRentalLabel = context.getResources().getString(R.string.fs_car_rent);
        atmLabel = context.getResources().getString(R.string.fs_atm);
        creditCardLabel = context.getResources().getString(R.string.fs_cr_card_accept);
        currencyLabel = context.getResources().getString(R.string.fs_mony_xchange);
        smokingAreaLabel = context.getResources().getString(R.string.fs_smok_area);
        dryerLabel = context.getResources().getString(R.string.fs_dryer);
        electricityLabel = context.getResources().getString(R.string.fs_elect);
        elevatorLabel = context.getResources().getString(R.string.fs_elevator);
        familyFriendlyLabel = context.getResources().getString(R.string.fs_family_fr);
        faxLabel = context.getResources().getString(R.string.fs_fax);
        foodLabel = context.getResources().getString(R.string.fs_food);
        gymLabel = context.getResources().getString(R.string.fs_gym);
        healthClubLabel = context.getResources().getString(R.string.fs_health);
        heatingLabel = context.getResources().getString(R.string.fs_club);
        historicalTradingLabel = context.getResources().getString(R.string.fs_history_sites);
        homeDeliveryLabel = context.getResources().getString(R.string.fs_home_delivery);
        infoCentreLabel = context.getResources().getString(R.string.fs_info_center);
        laundryLabel = context.getResources().getString(R.string.fs_laundry_ser);
        mailLabel = context.getResources().getString(R.string.fs_mail_ser);
        medicalLabel = context.getResources().getString(R.string.fs_medical_ser);
        multilingualLabel = context.getResources().getString(R.string.fs_multi_staff);
        noPetLabel = context.getResources().getString(R.string.fs_net_notallow);
        noSmokingLabel = context.getResources().getString(R.string.fs_no_smoke);
        openAllYearLabel = context.getResources().getString(R.string.fs_all_day_open);
        parkingLabel = context.getResources().getString(R.string.fs_parking);
        petAllowedLabel = context.getResources().getString(R.string.fs_pet_allowed);
        petrolLabel = context.getResources().getString(R.string.fs_petrol_stat);
        postOfficeLabel = context.getResources().getString(R.string.fs_post_off);
        prayerRoomLabel = context.getResources().getString(R.string.fs_prayer_room);
        restaurantLabel = context.getResources().getString(R.string.fs_restaurant);
        roomServiceLabel = context.getResources().getString(R.string.fs_room_ser);
        safetyBoxLabel = context.getResources().getString(R.string.fs_safety_dep_box);
        shoppingLabel = context.getResources().getString(R.string.fs_shopping_ner);
        showersLabel = context.getResources().getString(R.string.fs_showers);
        shuttleLabel = context.getResources().getString(R.string.fs_shuttel_ser);
        smokingLabel = context.getResources().getString(R.string.fs_smoking);
        sportsLabel = context.getResources().getString(R.string.fs_sports);
        swimmingPoolLabel = context.getResources().getString(R.string.fs_swimming_pool);
        taxiLabel = context.getResources().getString(R.string.fs_taxi);
        televisionLabel = context.getResources().getString(R.string.fs_television);
        transportLabel = context.getResources().getString(R.string.fs_transport_connec);
        vipLabel = context.getResources().getString(R.string.fs_vip_ser);
        washingMachineLabel = context.getResources().getString(R.string.fs_washing_machine);
        wcLabel = context.getResources().getString(R.string.fs_wc);
        wifiLabel = context.getResources().getString(R.string.fs_wifi);
        reception24Label = context.getResources().getString(R.string.fs_24_hour_rece);
        branchLabel = context.getResources().getString(R.string.otherbranch);
        recommendLabel = context.getResources().getString(R.string.werecommend);
        branchAddressLabel = context.getResources().getString(R.string.branchadd);

        videosLabel = context.getResources().getString(R.string.videos);
        // Package prefix that getIdentifier uses to find facility drawables and the grid image ids
        // by name.
        resourcePackage = MainActivity.versionKey;

        bottomSwipeLayout = (RelativeLayout) findViewById(R.id.bottom_swipe);
        // This listener is replaced later in onCreate by the share listener, which is the one that
        // stays in effect.
        bottomSwipeLayout.setOnTouchListener(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // retrieve the values send from the previous activity
        launchIntent = getIntent();
        boldTypeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "fonts/Roboto_Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "fonts/Roboto_Regular.ttf");
        launchIntent.getExtras();
        // exp_pos names the group to open first; when it is absent, group 0 opens. A non-numeric
        // value makes parseInt throw.
        String focusPosition1 = launchIntent.getStringExtra("exp_pos");
        if (focusPosition1 != null) {
            expandedGroup = initialGroup = Integer.parseInt(focusPosition1);
        }
        businessUcid = "";
        viewSource = launchIntent.getStringExtra("view");
        // The 'ucid' extra takes precedence over 'userid' when both are present.
        if (launchIntent.getStringExtra("ucid") != null) businessUcid = launchIntent.getStringExtra("ucid");
        else businessUcid = launchIntent.getStringExtra("userid");
        focusPosition = launchIntent.getStringExtra("foc_pos1");
        System.out.println("~alexmorgan intent_value error:" + businessUcid);
        System.out.println("~alexmorgan sam~foc_pos(commercial_list_detail_screen):" + focusPosition);
        // businessUcids must be filled before the loop below looks for the current ucid. If the
        // ucid is not among the active businesses, selectedIndex stays 0 and swiping starts
        // from the first business.
        loadBusinessIds();
        loadLatLong();
        userCountry = MainActivity.loadOwnUcid();
        // Linear search for the current business; a ucid listed twice would leave selectedIndex at
        // its last match.
        for (int j = 0; j < businessUcids.length; j++) {

            System.out.println("ucid print " + j + ":" + businessUcids[j]);

            if (businessUcid != null) {
                if (businessUcid.equalsIgnoreCase(businessUcids[j])) {
                    selectedIndex = j;
                    System.out.println("ucid print the older now" + businessUcids[j]);
                    System.out.println("ucid print the older now1 " + selectedIndex);
                }
            }
        }
        // The on-screen menu button opens the options menu only on Jelly Bean and later; on older
        // versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            menulist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOptionsMenu();
                }
            });
        }
        else
        {
            menulist.setVisibility(View.GONE);
        }
        System.out.println("the intent value " + businessUcid);
        // sqlEscapeString quotes the ucid, so a null ucid becomes the quoted text 'null'.
        // queryRows returns the last matching row, or an empty list, in which case the rowData.get
        // calls below throw.
        rowData = queryRows("SELECT * from commercial where ucid=" + DatabaseUtils.sqlEscapeString(String.valueOf(businessUcid)));
        System.out.println("~~ alex 29th oct. - " + rowData.size());
        try {
            // Column 17 is the address, with optional coordinates after '~#/'.
            mapLatLngValue = rowData.get(17);
        }
        catch (Exception ex) {ex.printStackTrace();}
        // The entry count of column 33, empty entries included, becomes the number of grid slots
        // that getChildView fills.
        if (rowData.get(33) != null) {
            customTagArray = rowData.get(33).trim().split("~/");
            imageview_countRec = customTagArray.length;}
        // Column 50 must be empty or an integer; parseInt throws on any other text.
        if (!(rowData.get(50).trim() == null) && !(rowData.get(50).trim().trim().equalsIgnoreCase(""))) {
            placeOrderFlag = Integer.parseInt(rowData.get(50).trim());
        } else {
            placeOrderFlag = 0;
        }
        // Example: '1 Main St~/Town~#/51.5-/-0.12' gives mapLatLng '51.5-/-0.12'.
        if (mapLatLngValue.contains("~#/")) {
            mapLatLng = mapLatLngValue.split("~#/")[1];
        } else {
            mapLatLng = "0.0-/0.0";
        }
        // Column 3; the all-zero timestamp is replaced by a readable message.
        lastUpdated = rowData.get(3).trim();

        if (lastUpdated.equalsIgnoreCase("0000-00-00 00:00:00"))
            lastUpdated = "No update has been performed";

        displayName = rowData.get(9).trim();
        // The order of these replacements matters. "&amp;" is turned back first, so
        // "Tom&amp;#039;s" becomes "Tom&#039;s" and then "Tom's". The bare "amp;" removal handles
        // doubly escaped text: "A &amp;amp; B" becomes "A &amp; B" and then "A & B".
        displayName = displayName.replaceAll("&amp;", "&");
        displayName = displayName.replaceAll("&quot;", "\"");
        displayName = displayName.replaceAll("amp;", "");
        displayName = displayName.replaceAll("&#039;", "\'");
        businessName = displayName;

        // Both loops read columns 0 to 40 and require the row to have at least 41 columns.
        for (int i = 0; i < 41; i++) {
            System.out.println("the value is : " + i + " : " + rowData.get(i).trim());
            if (rowData.get(i).trim() == null)
            {
                System.out.println("the value is : " + i + " : " + rowData.get(i).trim());
                rowData.set(i, "");
            }
        }


        // The checks on columns 1 and 2 do not depend on i, so repeating them gives the same
        // result as one pass. nullFieldCount is reset at the top of each pass, so it ends at 1
        // once any of columns 0 to 40 was blank and at 0 otherwise; isNullFieldIs is never set
        // back to false.
        for (int i = 0; i < 41; i++) {
            System.out.println("the value is : " + i + " : " + rowData.get(i).trim());
            nullFieldCount = 0;
            if (rowData.get(i).trim().equalsIgnoreCase("")) {
                isNullFieldIs = true;

            }
            if (isNullFieldIs)
            {
                nullFieldCount++;
            }
            System.out.println("Is null field is there" + isNullFieldIs);
            System.out.println("the value of count is : " + nullFieldCount);
            // 'OWN_PERSONAL' sets isOwnPersonal and stores the ucid in ownerName; 'PERSONAL'
            // clears the flag and stores it in personalName.
            if (rowData.get(1).trim()
                    .equalsIgnoreCase("OWN_PERSONAL")) {
                isOwnPersonal = true;
                ownerName = rowData.get(0).trim();
            }
            if (rowData.get(1).trim().equalsIgnoreCase("PERSONAL")) {
                isOwnPersonal = false;
                personalName = rowData.get(0).trim();
            }
            if (rowData.get(2).trim().equalsIgnoreCase("PRIVATE")) {
                isPrivateProfile = true;
            }
        }

        backgroundColor = rowData.get(8).trim();
        // An empty colour falls back to light grey '#C6C6C6'; a malformed value makes
        // Color.parseColor throw IllegalArgumentException.
        if (backgroundColor.equals("")) {
            backgroundColor = "#C6C6C6";
        }

        textColor = "#000000";

        /** Set the Background Color by its color code saved */
        RelativeLayout setBackgroundColor = (RelativeLayout) findViewById(R.id.top_personal_layout);
        setBackgroundColor.setBackgroundColor(Color.parseColor(backgroundColor));

        // Columns 10 and 40 are kept in static fields and also become the type and description
        // rows of the business details section in fillSections.
        businessType = rowData.get(10).trim();
        businessDesc = rowData.get(40).trim();


        // Any value other than PUBLIC, in any case, gets the private label.
        securityLabel = rowData.get(2).toUpperCase();
        if (securityLabel.equalsIgnoreCase("PUBLIC")) {
            System.out.println("profile security de pub: " + securityLabel);

            securityLabel = context.getResources().getString(R.string.per_pub).toUpperCase();
        } else {

            securityLabel = context.getResources().getString(R.string.per_pri).toUpperCase();
            System.out.println("profile security de pri: " + securityLabel);
        }

        // Example: name, logo and phone filled give 15 + 15 + 5 = 35. A column 6 value of 'NO' is
        // non-empty and still earns the 15 logo points.
        profileCompletion = 0;

        if (!businessName.trim().equals(""))
        {  profileCompletion = profileCompletion + 15;  // business name
            System.out.println("alex-Business name:" + profileCompletion);		}
        if (!rowData.get(10).trim().equals(""))
        {  profileCompletion = profileCompletion + 5;  // business type
            System.out.println("alex-Business type:" + profileCompletion);		}
        if (!rowData.get(11).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // rep name
            System.out.println("alex-rep name:" + profileCompletion);		}
        if (!rowData.get(12).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // job title
            System.out.println("alex-job title:" + profileCompletion);		}
        if (!rowData.get(13).trim().equals("") && !rowData.get(14).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // phone
            System.out.println("alex-phone :" + profileCompletion);		}
        if (!rowData.get(15).trim().equals("") && !rowData.get(16).trim().equals(""))
        {  profileCompletion = profileCompletion + 5;  // email
            System.out.println("alex-email:" + profileCompletion);		}
        if (!rowData.get(17).trim().equals(""))
        {  profileCompletion = profileCompletion + 5;  //address
            System.out.println("alex-address:" + profileCompletion);		}

        if (!rowData.get(24).trim().equals(""))
        {  profileCompletion = profileCompletion + 10;//trading hours
            System.out.println("alex-trading hours:" + profileCompletion);		}
        if (!rowData.get(19).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // website
            System.out.println("alex-website:" + profileCompletion);		}
        if (!rowData.get(23).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // im
            System.out.println("alex-im:" + profileCompletion);		}
        if (!rowData.get(18).trim().equals(""))
        {  profileCompletion = profileCompletion + 2; // blog
            System.out.println("alex-blog:" + profileCompletion);		}
        if (!rowData.get(20).trim().equals("") && !rowData.get(21).trim().equals(""))
        {  profileCompletion = profileCompletion + 3; // social net
            System.out.println("alex-social:" + profileCompletion);		}
        if (!rowData.get(25).trim().equals("") && !rowData.get(26).trim().equals(""))
        {  profileCompletion = profileCompletion + 5; // custom tag
            System.out.println("alex-custom tag:" + profileCompletion);		}
        if (!rowData.get(6).trim().equals(""))
        {  profileCompletion = profileCompletion + 15;  // business logo
            System.out.println("alex-Logo:" + profileCompletion);		}

        if (!rowData.get(8).trim().equals(""))
        {  profileCompletion = profileCompletion + 5;   // business bg color
            System.out.println("alex-Bg color:" + profileCompletion);		}
        if (!rowData.get(7).trim().equals(""))
        {  profileCompletion = profileCompletion + 5;  // business text color
            System.out.println("alex-text color:" + profileCompletion);		}



        System.out.println("alex-Profiler Complition Results:" + profileCompletion + "%");

        // The rounded default logo is shown at once; loadLogo later replaces it with the remote or
        // bundled logo.
        logoBitmapRaw = decodeRawBitmap(R.drawable.default_logo);
        defaultLogoBitmap = BitmapHelper.getRoundedBitmap(logoBitmapRaw);

        // Stores this instance's bar in the static field; onDestroy clears it only while it still
        // belongs to this instance.
        logoProgress = (ProgressBar) findViewById(R.id.t_progress);
        logoImage = (ImageView) findViewById(R.id.business_logo);
        logoImage.setImageBitmap(defaultLogoBitmap);
        userNameView = (TextView) findViewById(R.id.user_tv);
        userNameView.setTypeface(boldTypeface);



        // Fills sectionKeys and the per-section lists that the adapter builders below turn into
        // groups and rows.
        fillSections();


        loadLogo();


        // Create an expandable list adapter to interact with the list view

        ExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(

                this, // Context for the activity

                buildGroupData(),// Data source for the Parent List

                R.layout.business_group_row,// Layout for the Parent List

                new String[] { "titleName" },

                new int[] { R.id.childname }, // IDs for the textview on
                // the Parent View

                buildChildData(),// Data source for the Child List

                0, // Layout for the Child List

                null, new int[] {}) {

            // Binds one child row of business_child_row. The adapter was given empty from/to
            // arrays, so super binds nothing and every field is set here from the row map. The row
            // has two layouts: widget2s shows icon, heading and value for ordinary rows, and
            // widget3 shows the facilities icon grid when the heading is empty. Both visibilities
            // are set on each bind because the list reuses row views across groups.
            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

                View textLayoutChild = super.getChildView(
                        groupPosition, childPosition, isLastChild,
                        convertView, parent);

                super.getChildView(groupPosition,
                        childPosition, isLastChild, convertView, parent);

                // selectedTitle takes this row's tag, which below decides whether links in the
                // value become clickable.
                selectedTitle = detailTags[groupPosition][childPosition];

                ((ImageView) textLayoutChild.findViewById(R.id.child_img))
                        .setImageDrawable((Drawable) ((Map<?, ?>) getChild(
                                groupPosition, childPosition))
                                .get("img_val"));

                ((TextView) textLayoutChild.findViewById(R.id.childname))
                        .setText((String) ((Map<?, ?>) getChild(groupPosition,
                                childPosition)).get("sub_heading"));

                ((TextView) textLayoutChild.findViewById(R.id.childname))
                        .setTypeface(boldTypeface);


                LinearLayout lold = (LinearLayout) textLayoutChild
                        .findViewById(R.id.widget2s);
                LinearLayout lnew = (LinearLayout) textLayoutChild.findViewById(R.id.widget3);

                LinearLayout l3 = (LinearLayout) textLayoutChild.findViewById(R.id.layout31);
                LinearLayout l4 = (LinearLayout) textLayoutChild.findViewById(R.id.layout32);
                LinearLayout l5 = (LinearLayout) textLayoutChild.findViewById(R.id.layout33);
                LinearLayout l6 = (LinearLayout) textLayoutChild.findViewById(R.id.layout34);
                LinearLayout l7 = (LinearLayout) textLayoutChild.findViewById(R.id.layout35);
                LinearLayout l8 = (LinearLayout) textLayoutChild.findViewById(R.id.layout36);
                LinearLayout l9 = (LinearLayout) textLayoutChild.findViewById(R.id.layout37);

                LinearLayout l10 = (LinearLayout) textLayoutChild.findViewById(R.id.layout38);
                LinearLayout l11 = (LinearLayout) textLayoutChild.findViewById(R.id.layout39);
                LinearLayout l12 = (LinearLayout) textLayoutChild.findViewById(R.id.layout40);
                LinearLayout l13 = (LinearLayout) textLayoutChild.findViewById(R.id.layout41);
                LinearLayout l14 = (LinearLayout) textLayoutChild.findViewById(R.id.layout42);


                // Fixed minimum size and vertical padding for the grid container.
                textLayoutChild.findViewById(R.id.widget3).setMinimumWidth(100);
                textLayoutChild.findViewById(R.id.widget3).setMinimumHeight(36);
                textLayoutChild.findViewById(R.id.widget3).setPadding(0, 5, 0, 5);



                TextView tv = (TextView) textLayoutChild.findViewById(R.id.childname);
                tv.setTypeface(regularTypeface);
                childText = tv.getText().toString();
                System.out.println("sdfdsf" + selectedTitle);
                // Only rows tagged otherInfoKey get automatic linking with a clickable movement
                // method; the mask takes effect when the value text is set later in this method.
                // All other values are shown as plain text with no link detection.
                if (!selectedTitle.equalsIgnoreCase(otherInfoKey)) {
                    ((TextView) textLayoutChild
                            .findViewById(R.id.rgb)).setAutoLinkMask(0);

                    ((TextView) textLayoutChild
                            .findViewById(R.id.rgb))
                            .setTypeface(boldTypeface);
                }
                else {
                    ((TextView) textLayoutChild
                            .findViewById(R.id.rgb)).setAutoLinkMask(Linkify.ALL);

                    ((TextView) textLayoutChild
                            .findViewById(R.id.rgb))
                            .setMovementMethod(LinkMovementMethod
                                    .getInstance());

                    ((TextView) textLayoutChild
                            .findViewById(R.id.rgb))
                            .setTypeface(boldTypeface);
                    SpannableString ss11 = new SpannableString(childText);
                    Linkify.addLinks(ss11, Linkify.WEB_URLS);

                }
                // a child without heading is the facilities row, shown as a grid of icons
                if (childText.equalsIgnoreCase("")) {

                    lold.setVisibility(View.GONE);
                    lnew.setVisibility(View.VISIBLE);
                    // Each icon row holds five slots. The row for slots 5k to 5k+4 turns visible
                    // once the count reaches 5k+1. Example: 12 facilities show l3, l4 and l5,
                    // since 1, 6 and 11 are all at most 12. The twelve rows give room for 60
                    // icons.
                    if (imageview_countRec >= 1)
                    { l3.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 6)
                    { l4.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 11)
                    { l5.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 16)
                    { l6.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 21)
                    { l7.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 26)
                    { l8.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 31)
                    { l9.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 36)
                    { l10.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 41)
                    { l11.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 46)
                    { l12.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 51)
                    { l13.setVisibility(View.VISIBLE);}
                    if (imageview_countRec >= 56)
                    { l14.setVisibility(View.VISIBLE);}


                    for (int i = 0; i < imageview_countRec; i++) {


                        // Slot ids are found by name: child_img30, child_img31 and so on; for i =
                        // 12 the name is child_img312. A missing id yields 0, findViewById returns
                        // null, and the resulting exception is caught and logged, leaving that
                        // slot empty.
                        String getfsIdName = "child_img3" + i;
                        int childimgIdCategSearch = getResources().getIdentifier(getfsIdName, "id", resourcePackage);

                        try {


                            ((ImageView) textLayoutChild.findViewById(childimgIdCategSearch))
                                    .setImageDrawable((Drawable) ((Map<?, ?>) getChild(
                                            groupPosition, childPosition))
                                            .get("img_val_fs" + i));
                            // Copied into a final local so the click listener can capture the
                            // index; each icon then shows the label of its own facility.
                            final int z = i;
                            (textLayoutChild.findViewById(childimgIdCategSearch))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showFeatureInfo(z, v);
                                        }
                                    });
                        } catch (Exception e) {
                            System.out.println("~alex error:" + e);
                            e.printStackTrace();
                        }
                    }

                } else {

                    // Ordinary row: icon, heading and value come from the row map. No map holds
                    // 'img_val1', so the divider image at R.id.line is set to null.
                    lold.setVisibility(View.VISIBLE);
                    lnew.setVisibility(View.GONE);

                    ((ImageView) textLayoutChild.findViewById(R.id.child_img))
                            .setImageDrawable((Drawable) ((Map<?, ?>) getChild(
                                    groupPosition, childPosition))
                                    .get("img_val"));

                    ((TextView) textLayoutChild.findViewById(R.id.childname))
                            .setText((String) ((Map<?, ?>) getChild(
                                    groupPosition, childPosition))
                                    .get("sub_heading"));

                    ((TextView) textLayoutChild.findViewById(R.id.rgb))
                            .setText((String) ((Map<?, ?>) getChild(
                                    groupPosition, childPosition))
                                    .get("sub_value"));

                    ((TextView) textLayoutChild.findViewById(R.id.rgb))
                            .setTypeface(regularTypeface);

                    ((ImageView) textLayoutChild.findViewById(R.id.line))
                            .setImageDrawable((Drawable) ((Map<?, ?>) getChild(
                                    groupPosition, childPosition))
                                    .get("img_val1"));
                }
                return textLayoutChild;

            }

            @Override
            public View newChildView(boolean isLastChild, ViewGroup parent) {
                // Supplies the real child layout, since the adapter was given 0 as the child
                // layout id. The view is inflated without attaching it to a parent, so the list
                // can add it itself.
                return inflater.inflate(R.layout.business_child_row, null, false);
            }

        };


        setListAdapter(mAdapter);
        ExpandableListView list = (ExpandableListView) findViewById(android.R.id.list);
        // expandGroup is skipped for an empty list; otherwise group initialGroup, taken from
        // exp_pos, opens.
        if (list.getCount() == 0) {
            System.out.println("total ev " + list.getCount());
        }
        else {
            list.expandGroup(initialGroup);

        }
        System.out.println("~alex exp fos val:" + initialGroup);

        registerForContextMenu(getExpandableListView());
        // Each touch is fed both to the list, so it still scrolls and clicks, and to the gesture
        // detector, so swipes change business. Returning true stops the list's own handling from
        // running a second time.
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {

                list.onTouchEvent(me);

                gestureDetector.onTouchEvent(me);

                return true;

            }

        });
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps only one group open: the newly expanded index is stored and every other
                // group is collapsed.
                expandedGroup = groupPosition;
                int count = sectionKeys.size();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        list.collapseGroup(i);
                        System.out.println("chris groupPosition" + groupPosition);

                    }


                }
            }
        });

        System.out.println("Child count: " + list.getChildCount());
        // This listener replaces the activity, which ExpandableListActivity registers as the
        // list's child-click listener, so list clicks reach this code and not the onChildClick
        // override further down.
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long l) {

                System.out.println("the value of selected heading is: " + detailHeadings[groupPosition][childPosition]);
                System.out.println("the value of selected value is: " + detailValues[groupPosition][childPosition]);
                selectedGroup = groupPosition;
                selectedTitle = detailHeadings[groupPosition][childPosition];
                selectedValue = detailValues[groupPosition][childPosition];
                selectedExtra = detailTags[groupPosition][childPosition];
                System.out.println("~ title text." + selectedTitle);
                if (selectedTitle.equalsIgnoreCase("Telephone")) {

                    String callNumber = selectedValue;

                    // Opens the app's call popup with the raw number taken from detailValues.
                    Dialog dialog = new PopupDialog(context, callNumber, "cal", null, null, null);
                    dialog.show();
                    dialog.setCancelable(true);

                } else if (selectedTitle.equalsIgnoreCase("Email")) {

                    try {
                        String to = selectedValue;
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // Fills in recipient and body text and lets the user pick a mail app
                        // through the chooser; any failure is printed and ignored.
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                                to });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "Type your text here..");

                        context.startActivity(Intent.createChooser(emailIntent,
                                "Send mail..."));

                    }
                    catch (Exception ex) {System.out.println(ex);}
                }

                else if (selectedTitle.equalsIgnoreCase(addressKey)) {

                    System.out.println("~~ nov 23rd check alex. " + groupPosition + ", " + selectedValue);
                    if (!isNetworkAvailable()) {

                        String errorTitle = context.getResources().getString(
                                R.string.msg_proces_problem);
                        String error = context.getResources().getString(
                                R.string.body_connecting_msg)
                                + "\n"
                                + context.getResources().getString(
                                R.string.body_connecting_msgs);
                        Dialog dialog4 = new MessageDialog(
                                context, null, errorTitle,
                                error, "error");

                        dialog4.show();
                        dialog4.setCancelable(true);
                    } else {
                        try {
                            // The address is URL-encoded for the log line below. If encoding fails,
                            // encodedAddress keeps its previous value.
                            encodedAddress = URLEncoder.encode(selectedValue, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }



                        // The stored coordinates are cleared and replaced by a fresh geocoder
                        // lookup of the tapped address, which is null when nothing matches.
                        mapLatLng = "";
                        latitudeText = "";
                        longitudeText = "";
                        System.out.println("address here" + encodedAddress);

                        if (businessName.equalsIgnoreCase("")) {
                            businessName = "Example Business";
                        }
                        mapLatLng = geocodeAddress(selectedValue);

                        System.out.println("~~ alex test two location sample area. " + selectedValue + ", " + mapLatLng + ", " + groupPosition);
                        // The map screen reads its marker title, snippet and label from static
                        // fields, so they are set before it starts; column 4 supplies the label,
                        // and the route screen's origin gets the address.
                        Mapnew_mainActivity.markerTitle = businessName;
                        Map_draw_route.originInfo = Mapnew_mainActivity.markerSnippet = selectedValue;
                        Mapnew_mainActivity.markerLabel = rowData.get(4).trim();
                        navIntent = new Intent(context,
                                Mapnew_mainActivity.class);
                        navIntent.putExtra("view", viewSource);
                        navIntent.putExtra("userid", businessUcid);

                        navIntent.putExtra("lat_longi", mapLatLng);
                        navIntent.putExtra("foc_pos1", focusPosition);
                        String exp_pos = Integer.toString(groupPosition);
                        navIntent.putExtra("exp_pos", exp_pos);

                        startActivity(navIntent);
                        finish();
                    }
                }
                else if (selectedTitle.startsWith(branchAddressLabel)) {
                    if (!isNetworkAvailable()) {

                        String errorTitle = context.getResources().getString(
                                R.string.msg_proces_problem);
                        String error = context.getResources().getString(
                                R.string.body_connecting_msg)
                                + "\n"
                                + context.getResources().getString(
                                R.string.body_connecting_msgs);
                        Dialog dialog4 = new MessageDialog(
                                context, null, errorTitle,
                                error, "error");

                        dialog4.show();
                        dialog4.setCancelable(true);
                    } else {

                        // Branch taps pass column 41, the branch data of this business, as
                        // lat_longi to the branches map.
                        System.out.println("~ alex check sep 18th. " + businessUcid + " | " + rowData.get(41));
                        navIntent = new Intent(context,
                                Map_baranches.class);
                        navIntent.putExtra("view", viewSource);
                        navIntent.putExtra("userid", businessUcid);

                        navIntent.putExtra("lat_longi", rowData.get(41));
                        navIntent.putExtra("foc_pos1", focusPosition);
                        String exp_pos = Integer.toString(groupPosition);
                        navIntent.putExtra("exp_pos", exp_pos);

                        startActivity(navIntent);
                        finish();
                    }
                }

                else if (selectedExtra != null && selectedExtra.equalsIgnoreCase("skype")) {
                    // The call URI starts only when the Skype package is installed; otherwise the
                    // tap is only logged.
                    skypeInstalled = isAppInstalled("com.skype.raider");
                    if (skypeInstalled) {
                        System.out.println("Skype is already installed on your phone: " + selectedTitle + ", " + selectedValue);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("skype:" + selectedValue + "?call"));
                        startActivity(intent);}
                    else
                    {
                        System.out.println("Skype is not installed on your phone");
                    }
                }

                else if (selectedTitle.equalsIgnoreCase("Social")) {


                    System.out.println("~alex~list_head value:" + selectedExtra);
                    System.out.println("~alex~list_val_title value:" + selectedTitle);
                    System.out.println("~alex~list_val value:" + selectedValue);

                    if (!isNetworkAvailable()) {

                        String errorTitle = context.getResources().getString(R.string.msg_proces_problem);
                        String error = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                        Dialog dialog4 = new MessageDialog(context, null, errorTitle, error, "error");
                        dialog4.show();
                        dialog4.setCancelable(true);
                    } else {

                        String newString = selectedValue.trim();
                        System.out.println("total length of string: " + newString + " len: " + newString.length());
                        if (newString.length() >= 4) {
                            if (newString.substring(0, 4).equalsIgnoreCase("http")) {
                                websiteUrl = newString;
                            } else if (newString.substring(0, 3).equalsIgnoreCase("www")) {
                                websiteUrl = "https://" + newString;
                            } else {
                                websiteUrl = "https://" + newString;
                            }
                            // Only values with the exact YouTube watch prefix, scheme and www
                            // included, go to the in-app player; everything else opens in the web
                            // page screen with websiteUrl.
                            if (newString
                                    .startsWith("https://www.youtube.com/watch?v=")) {

                                if (!isNetworkAvailable()) {
                                    String errorTitle = context
                                            .getResources()
                                            .getString(
                                                    R.string.msg_proces_problem);
                                    String error = context.getResources()
                                            .getString(
                                                    R.string.body_connecting_msg)
                                            + "\n"
                                            + context.getResources()
                                            .getString(
                                                    R.string.body_connecting_msgs);
                                    Dialog dialog4 = new MessageDialog(
                                            context, null, errorTitle,
                                            error, "error");

                                    dialog4.show();
                                    dialog4.setCancelable(true);
                                    return false;
                                }
                                // extractYoutubeId returns the 11-character id or an empty string;
                                // replacing 'v=' leaves such an id unchanged.
                                String V_id = extractYoutubeId(selectedValue);
                                navIntent = new Intent(
                                        context,
                                        youtubeplayers.class);
                                String youtubeid = V_id.replace("v=", "");
                                System.out.println("youtube id " + youtubeid);
                                navIntent.putExtra("V", youtubeid);
                            } else {

                                navIntent = new Intent(context,
                                        detail_screen_webpage.class);
                                navIntent.putExtra("page", websiteUrl);
                            }

                            // Unlike the map branches, this branch keeps the current screen open
                            // beneath the player or web page.
                            startActivity(navIntent);
                        }
                    }
                }
                else if (selectedTitle.equalsIgnoreCase(recommendLabel)) {
                    System.out.println("testing df");
                    if (!isNetworkAvailable()) {

                        String errorTitle = context.getResources()
                                .getString(R.string.msg_proces_problem);
                        String error = context.getResources().getString(
                                R.string.body_connecting_msg)
                                + "\n"
                                + context.getResources().getString(
                                R.string.body_connecting_msgs);
                        Dialog dialog4 = new MessageDialog(
                                context, null, errorTitle, error,
                                "error");

                        dialog4.show();
                        dialog4.setCancelable(true);
                    } else {

                        // Recommendation taps do not use the tapped row; the whole of column 42
                        // goes as lat_longi to the branches map.
                        System.out.println("~ alex check sep 18th1. " + businessUcid + " , " + rowData.get(42));
                        navIntent = new Intent(context,
                                Map_baranches.class);
                        navIntent.putExtra("view", viewSource);
                        navIntent.putExtra("userid", businessUcid);

                        navIntent.putExtra("lat_longi", rowData.get(42));
                        navIntent.putExtra("foc_pos1", focusPosition);
                        String exp_pos = Integer.toString(groupPosition);
                        navIntent.putExtra("exp_pos", exp_pos);

                        startActivity(navIntent);
                        finish();
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }



        });
        /* PUT TO SHARE */

        bottomSwipeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The share screen opens only when the finger lifts, while every touch event on
                // the bar is consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {


                    Intent shareIntent = new Intent(context,
                            EncodeActivity.class);


                    System.out.println("~~~~ outttt." + isOwnPersonal + ", " + userCountry);
                    // userCountry holds the value from MainActivity.loadOwnUcid(). When it is
                    // 'NPTU' the card link carries the plain ucid; otherwise 'ucid#userCountry' is
                    // encrypted with an AesCipher created with 'BUS', and '#BUS' is appended. If
                    // encryption throws, shareUrl keeps its previous value, null on the first
                    // share.
                    if (userCountry.equalsIgnoreCase("NPTU")) {

                        shareUrl = "https://app.example/card/" + businessUcid;

                    } else {

                        try {
                            AesCipher aes = new AesCipher("BUS");
                            String user = businessUcid + "#" + userCountry;
                            String encrypted = aes.encrypt(user);
                            shareUrl = "https://app.example/businessshare/" + encrypted + "#BUS";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // EncodeActivity receives the link under DATA with the ZXing encode action,
                    // plus the open group as exp_pos; this screen then slides up and finishes.
                    String exp_pos = Integer.toString(expandedGroup);
                    shareIntent.putExtra("view", "commercial");
                    shareIntent.putExtra("UCID", businessUcid);

                    shareIntent.putExtra("ENCODE_FORMAT",
                            "ENCODE_FORMAT");
                    shareIntent.putExtra("DATA", shareUrl);

                    shareIntent.putExtra("TEXT_TYPE",
                            "TEXT_TYPE");

                    shareIntent.putExtra("swape", "");
                    shareIntent.putExtra("exp_pos", exp_pos);

                    System.out
                            .println("~alex~m:pos3: " + exp_pos);
                    shareIntent.putExtra(
                            "ENCODE_SHOW_CONTENTS",
                            true);
                    shareIntent.setAction("com.google.zxing.client.android.ENCODE");

                    startActivity(shareIntent);
                    overridePendingTransition(R.anim.slide_in_up,
                            R.anim.slide_out_up);
                    finish();
                }
                return true;
            }
        });


    }

    String mapLatLngDummy;

    String resourcePackage;

    /**
     * Group to open on start, from exp_pos; 0 when the extra is missing.
     */
    private int initialGroup = 0;


    /**
     * Shows the localized label of facility position in a QuickAction popup anchored at the tapped
     * icon, as one checked ListItem. It indexes featureValues with the icon's slot number, so it
     * relies on featureValues lining up with the icons; an index past the end throws
     * IndexOutOfBoundsException.
     */
    public void showFeatureInfo(int position, View v) {

        System.out.println("~p1 val:" + position);
        featureKeys.get(position).replaceAll("_", " ");

        String msgString = featureValues.get(position);
        QuickAction qaction = new QuickAction(this, 1);
        ListItem search = new ListItem(1, msgString);
        search.setChecked(true);
        qaction.addActionItem(search);
        qaction.show(v);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        System.out.println("Inside onChildClick at groupPosition = " + groupPosition +
                " Child clicked at position " + childPosition);

        return true;
    }


    /**
     * Pulls the video id out of a YouTube link with one case-insensitive regex. Group 7 is the
     * text after one of 'youtu.be/', 'v/', '/u/w/', 'embed/' or 'watch?', with an optional '?',
     * 'v' and '=' skipped, ending at '#', '&' or '?'. For '...watch?v=ABCDEFGHIJK&t=5' group 7 is
     * 'ABCDEFGHIJK'. Null, blank or non-http input, no match, or an id of any other length gives
     * an empty string.
     */
    public static String extractYoutubeId(String utubeUrl) {//---utubeUrl is youtube video url----

        if (utubeUrl != null && utubeUrl.trim().length() > 0 && utubeUrl.startsWith("http")) {

            String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";//---its pattern of youtube url----
            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);//---regular expression---
            Matcher matcher = compiledPattern.matcher(utubeUrl);//---matcher match it by regular expression

            if (matcher.matches()) {
                String groupStr = matcher.group(7);
                if (groupStr != null && groupStr.length() == 11)
                    return groupStr;
            }
        }

        return "";
    }


    /**
     * Runs a query through the LoyaltyDatabase instance and returns the last row of the result, or
     * an empty list when there are no rows. prepareDatabase and openDatabase run first; an
     * IOException from them is only printed and the query still runs. The database is closed
     * before returning.
     */
    private ArrayList<String> queryRows(String query) {
        ArrayList<String> row = new ArrayList<String>();
        System.out.println("commercial database");
        LoyaltyDatabase loyalty_Db = LoyaltyDatabase.getInstance(this);
        try {
            loyalty_Db.prepareDatabase();
            loyalty_Db.openDatabase();
            System.out.println("database created:");
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        ArrayList<ArrayList<String>> rset = loyalty_Db.query(query, null);
        for (int i = 0; i < rset.size(); i++) {
            row = rset.get(i);
            System.out.println(row.size());
        }
        System.out.println("~~ alex 29th oct... " + rset.size() + " - " + row.size());
        loyalty_Db.close();
        return row;
    }


    /**
     * Loads two things in one database session: voucherCount, the number of loyalty_program rows
     * for businessUcid, and businessUcids, every ACTIVE commercial ucid ordered by business_name
     * without regard to case. context and businessUcid must be set first. Only
     * NumberFormatException is caught here.
     */
    public void loadBusinessIds() {
        System.out.println("personal and corporate database");

        /*---Open database---*/

        LoyaltyDatabase loyalty_Db = LoyaltyDatabase.getInstance(context);
        try {
            loyalty_Db.openDatabase();
            ArrayList<ArrayList<String>> rset;
            String workQuery = "SELECT COUNT(*) from loyalty_program where bus_ucid=" + DatabaseUtils.sqlEscapeString(String.valueOf(businessUcid)) + ";";
            rset = loyalty_Db.query(workQuery, null);
            // COUNT(*) yields exactly one row, whose first column holds the count as text.
            ArrayList<String> row = rset.get(0);
            String count = row.get(0);
            voucherCount = Integer.parseInt(count);
            System.out.println("~~ record count." + workQuery + ", " + voucherCount);

            String informationQuery = "SELECT ucid,profiler_status,business_name from commercial where profiler_status='ACTIVE' ORDER BY business_name COLLATE NOCASE ASC";//ASC for lowwest to highest
            rset = loyalty_Db.query(informationQuery, null);

            System.out.println("size is: " + rset.size());
            // Array order here is the swipe order used by onFling.
            businessUcids = new String[rset.size()];
            for (int i = 0; i < rset.size(); i++) {

                row = rset.get(i);
                businessUcids[i] = row.get(0);

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits the row's multi-value columns into per-section heading and value lists and appends a
     * section key for each section with data, in this fixed order: business details, contact
     * person, telephone, email, address, website and social, trading hours, facilities, other
     * info, recommendations. That order is the group order on screen. Entries are separated by
     * '~/', a type column and a value column pair by index, and String.split drops trailing empty
     * entries, so 'a~/b~/' gives two.
     */
    private void fillSections() {

        // businessName
        if (businessName.trim().equals("") && rowData.get(10).trim().equals("")) {
            System.out.println("no data");

        } else {
            // Added when the name or the type in column 10 is non-empty; each non-empty name, type
            // or description becomes a row with a localized heading.
            sectionKeys.add(businessSectionKey);

            System.out.println("length of phone value:"
                    + businessName);
            if (!businessName.equals("")) {
                detailSubHeadings.add(context.getResources().getString(
                        R.string.bus_name));
                detailValueList.add(businessName);                }
            if (!businessType.equals("")) {
                detailSubHeadings.add(context.getResources().getString(
                        R.string.bus_type));
                detailValueList.add(businessType);                }
            if (!businessDesc.equals("")) {
                detailSubHeadings.add(context.getResources().getString(
                        R.string.bus_desc));
                detailValueList.add(businessDesc);}


        }
        // Respective persons name-
        if (rowData.get(11).trim().equals("")
                && rowData.get(12).trim().equals("")) {

            System.out.println("no data");

        } else {

            // Added when column 11 or 12 is non-empty; each non-empty one becomes a row headed by
            // repNameKey or jobTitleKey.
            sectionKeys.add(contactPersonKey);

            repName = rowData.get(11).trim();

            jobTitle = rowData.get(12).trim();
            System.out.println("length of phone value:" + repName);
            if (!repName.equals("")) {

                contactSubHeadings.add(repNameKey);
                contactValues.add(repName);
            }
            if (!jobTitle.equals("")) {

                contactSubHeadings.add(jobTitleKey);
                contactValues.add(jobTitle);
            }

        }



        // Phone
        if (!rowData.get(13).trim().equals("")
                && !rowData.get(14).trim().equals("")) {

            // Added only if both column 13 and column 14 are non-empty. Types and numbers pair by
            // index: 'Main~/Fax' with '0123~/0456' gives two rows labelled Main and Fax.
            // phoneTypes needs at least as many entries as phoneValues; an empty number is skipped
            // and an unknown type is shown as written.
            sectionKeys.add(telephoneKey);
            phoneTypes = rowData.get(13).trim().split("~/");
            phoneValues = rowData.get(14).trim().split("~/");
            System.out.println("length of phone value:" + phoneValues.length);

            if (!rowData.get(13).trim().equals("")) {

                for (int i = 0; i < phoneValues.length; i++) {

                    if (!phoneValues[i].equals("")) {

                        if (phoneTypes[i].equalsIgnoreCase("Main")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_main));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i].equalsIgnoreCase("Mobile")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.cordet_mob_sub_val));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i].equalsIgnoreCase("Marketing")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_mark));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i].equalsIgnoreCase("Sales")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_sales));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i].equalsIgnoreCase("Support")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_support));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i]
                                .equalsIgnoreCase("Switchboard")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_swbord));
                            telephoneValues.add(phoneValues[i]);
                        } else if (phoneTypes[i].equalsIgnoreCase("Fax")) {
                            telephoneSubHeadings.add(context.getResources()
                                    .getString(R.string.ph_ty_fax));
                            telephoneValues.add(phoneValues[i]);
                        } else {
                            telephoneSubHeadings.add(phoneTypes[i]);
                            telephoneValues.add(phoneValues[i]);
                        }

                    }

                }

            }

        }

        // Email
        if (rowData.get(15).trim().equals("")
                && rowData.get(16).trim().equals("")) {

            System.out.println("no data");

        } else {

            // Added when column 15 or 16 is non-empty, but rows come only from column 16, so a
            // types-only value gives an email group with no children. Types pair with addresses by
            // index as for phones.
            sectionKeys.add(emailKey);

            emailTypes = rowData.get(15).trim().split("~/");
            emailAddresses = rowData.get(16).trim().split("~/");
            System.out.println("length of email value:" + emailAddresses.length);

            if (!rowData.get(16).trim().equals("")) {

                for (int i = 0; i < emailAddresses.length; i++) {

                    if (!emailAddresses[i].equals("")) {

                        if (emailTypes[i].equalsIgnoreCase("Main")) {
                            emailSubHeadings.add(context.getResources()
                                    .getString(R.string.default_scr_ph_var));
                            emailValues.add(emailAddresses[i]);
                        } else if (emailTypes[i].equalsIgnoreCase("Marketing")) {
                            emailSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_mark));
                            emailValues.add(emailAddresses[i]);
                        } else if (emailTypes[i].equalsIgnoreCase("Sales")) {
                            emailSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_sales));
                            emailValues.add(emailAddresses[i]);
                        } else if (emailTypes[i].equalsIgnoreCase("Support")) {
                            emailSubHeadings.add(context.getResources()
                                    .getString(R.string.bus_mail_support));
                            emailValues.add(emailAddresses[i]);
                        } else {
                            emailSubHeadings.add(emailTypes[i]);
                            emailValues.add(emailAddresses[i]);
                        }

                    }
                }
            }


        }

        // Address
        if (!rowData.get(17).trim().equals("")
                || !rowData.get(41).trim().equals("") && rowData.get(41) != null) {
            // Added when column 17 or column 41 is non-empty. The first row is the main address,
            // headed addressKey: coordinates after '~#/' are dropped and the non-blank '~/' parts
            // are joined by newlines, so '12 High St~/~/Springfield~#/1.0-/2.0' shows '12 High St'
            // and 'Springfield' on two lines. With only column 41 set, that first row has an empty
            // value.
            sectionKeys.add(addressKey);
            addressSubHeadings.add(addressKey);
            addressText = "";
            String rawAddress = rowData.get(17);
            if (rawAddress.contains("~#/"))
            {
                rawAddress = rowData.get(17).split("~#/")[0];
            }
            else {
                rawAddress = rowData.get(17);
            }
            String addressArray[] = rawAddress.split("~/");
            for (int i = 0; i < addressArray.length; i++)
            {
                if (!addressArray[i].trim().equalsIgnoreCase(""))
                {
                    if (addressText.trim().equalsIgnoreCase(""))
                    {
                        addressText = addressArray[i];
                    }
                    else {
                        addressText = addressText + "\n" + addressArray[i];
                    }
                }
            }
            addressValues.add(addressText);

            // With branch data, a second row headed branchAddressLabel reads branchLabel followed
            // by the business name; tapping it opens the branch map.
            if (!rowData.get(41).trim().equals("") && rowData.get(41) != null) {
                addressSubHeadings.add(branchAddressLabel);
                addressValues.add(branchLabel + " " + displayName);

            } else {
                System.out.println("no data");

            }
        } else {
            System.out.println("no data");

        }

        // Website
        if (rowData.get(18).trim().equals("")
                && rowData.get(19).trim().equals("")
                && rowData.get(20).trim().equals("")
                && rowData.get(21).trim().equals("")
                && rowData.get(22).trim().equals("")
                && rowData.get(39).trim().equals("")

                ) {

            System.out.println("no data");

        } else {

            // Added if any of columns 18 to 22 or column 39 is non-empty. Rows are appended as
            // website links, messenger handles, blogs and then social networks, and buildChildData
            // picks each row's icon and caption from its heading.
            sectionKeys.add(websiteKey);

            if (!rowData.get(19).trim().equals("")) {
                // Column 19 supplies website values and column 39 their headings by index. A
                // website whose heading is empty is skipped, and the '~##~' suffix marks these
                // headings for buildChildData. branchCodes needs at least as many entries as
                // websiteNames.
                websiteNames = rowData.get(19).trim().split("~/");
                branchCodes = rowData.get(39).trim().split("~/");
                for (int i = 0; i < websiteNames.length; i++) {
                    System.out.println("length of phone value: fds" + i);

                    if (!branchCodes[i].equals(""))
                    { System.out.println("length of phone value: df"
                            + branchCodes[i] + ":" + websiteNames[i]);
                        socialSubHeadings.add((branchCodes[i] + "~##~"));

                        socialValues.add(websiteNames[i]);
                    }

                }

            }

            if (!rowData.get(22).trim().equals("")) {
                // Messenger names from column 22 pair with handles in column 23 by index, so
                // column 23 needs at least as many entries.
                String[] imNames = rowData.get(22).trim().split("~/");
                String[] imValues = rowData.get(23).trim().split("~/");

                for (int i = 0; i < imNames.length; i++) {

                    socialSubHeadings.add(imNames[i]);
                    socialValues.add(imValues[i]);

                }
            }

            blogUrls = rowData.get(18).trim().split("~/");
            System.out.println("length of phone value:" + blogUrls.length);
            if (!rowData.get(18).trim().equals("")) {

                // Blog headings are numbered only when the column holds more than one entry: two
                // blogs become '<blogKey> 1' and '<blogKey> 2', a single one just '<blogKey>'. The
                // number is the position in the column, so a skipped empty entry leaves a gap in
                // the numbering.
                for (int i = 0; i < blogUrls.length; i++) {

                    if (!(blogUrls[i].equals(""))) {
                        int oi = i + 1;
                        if (blogUrls.length == 1) {
                            socialSubHeadings.add(blogKey);
                        } else {
                            socialSubHeadings.add(blogKey + " " + oi);
                        }
                        socialValues.add(blogUrls[i]);
                    }
                }

            }
            if (!rowData.get(20).trim().equals("")) {

                // Network names in column 20 pair with links in column 21; the loop runs over the
                // links, so column 20 needs at least as many entries.
                String[] socialNames = rowData.get(20).trim().split("~/");
                String[] socialLinks = rowData.get(21).trim().split("~/");
                for (int i = 0; i < socialLinks.length; i++) {
                    socialSubHeadings.add(socialNames[i]);
                    socialValues.add(socialLinks[i]);
                }
            }
        }

        // Trading hours
        if (rowData.get(24).trim().equals("")) {
            System.out.println("no data");

        } else {

            // Trading hours stay a single row with '~/' turned into line breaks: 'Mon 9-5~/Tue
            // 9-5' shows on two lines.
            sectionKeys.add(tradingHoursKey);
            hoursSubHeadings.add(tradingHoursLabel);
            hoursValues.add(rowData.get(24).replace("~/", "\n"));

        }



        // feature services
        if (rowData.get(33).trim().equals("")) {
            System.out.println("no data");

        } else {

            // Column 33 holds facility keys, which also name the icon drawables, and column 34 the
            // matching English names, which are swapped for localized labels. A name matching none
            // of the cases below adds no label, so featureValues lines up with featureKeys only
            // while every name is known.
            sectionKeys.add(facilitiesKey);

            featureKeyArray = rowData.get(33).trim().split("~/");
            featureValueArray = rowData.get(34).trim().split("~/");
            System.out.println("length of custom tag value:"
                    + featureKeyArray.length);

            if (!rowData.get(33).trim().equals("")) {

                for (int i = 0; i < featureKeyArray.length; i++) {

                    if (!featureKeyArray[i].equals("")) {
                        System.out.println("~F & S:" + featureKeyArray[i] + "-" + featureValueArray[i]);

                        featureKeys.add(featureKeyArray[i]);

                        if (featureValueArray[i].equalsIgnoreCase("Access for Disabled")) {
                            featureValues.add(accessibleLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Air condition")) {
                            featureValues.add(airConditionLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Available in Different Languages")) {
                            featureValues.add(multiLanguageLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Babysitting Service")) {
                            featureValues.add(babysittingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Baggage Holding Service")) {
                            featureValues.add(baggageLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Bar")) {
                            featureValues.add(barLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Bed Preference")) {
                            featureValues.add(bedPreferenceLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Bicycles allowed")) {
                            featureValues.add(bicyclesLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Breakfast")) {
                            featureValues.add(breakfastLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Business Centre")) {
                            featureValues.add(businessCentreLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Car Rental")) {
                            featureValues.add(carRentalLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Cash Machine")) {
                            featureValues.add(atmLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Credit Cards Accepted")) {
                            featureValues.add(creditCardLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Currency Exchange")) {
                            featureValues.add(currencyLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Designated Smoking Area")) {
                            featureValues.add(smokingAreaLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Dryer")) {
                            featureValues.add(dryerLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Electricity")) {
                            featureValues.add(electricityLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Elevator")) {
                            featureValues.add(elevatorLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Family Friendly")) {
                            featureValues.add(familyFriendlyLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Fax")) {
                            featureValues.add(faxLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Food")) {
                            featureValues.add(foodLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Gym")) {
                            featureValues.add(gymLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Health Club")) {
                            featureValues.add(healthClubLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Heating")) {
                            featureValues.add(heatingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Historical Sites")) {
                            featureValues.add(historicalTradingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Home Delivery")) {
                            featureValues.add(homeDeliveryLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Information Centre")) {
                            featureValues.add(infoCentreLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Laundry Service")) {
                            featureValues.add(laundryLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Mail Services")) {
                            featureValues.add(mailLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Medical Service")) {
                            featureValues.add(medicalLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Multilingual Staff")) {
                            featureValues.add(multilingualLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("No Pet Allowed")) {
                            featureValues.add(noPetLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("No smoking")) {
                            featureValues.add(noSmokingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Open All Year Around")) {
                            featureValues.add(openAllYearLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Parking")) {
                            featureValues.add(parkingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Pet Allowed")) {
                            featureValues.add(petAllowedLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Petrol Station")) {
                            featureValues.add(petrolLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Post Office")) {
                            featureValues.add(postOfficeLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Prayer Room")) {
                            featureValues.add(prayerRoomLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Restaurant")) {
                            featureValues.add(restaurantLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Room Service")) {
                            featureValues.add(roomServiceLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Safety Deposit Box")) {
                            featureValues.add(safetyBoxLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Shopping Centre Near By")) {
                            featureValues.add(shoppingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Showers")) {
                            featureValues.add(showersLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Shuttel Service")) {
                            featureValues.add(shuttleLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Smoking")) {
                            featureValues.add(smokingLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Sports")) {
                            featureValues.add(sportsLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Swimming Pool")) {
                            featureValues.add(swimmingPoolLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Taxi")) {
                            featureValues.add(taxiLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Television")) {
                            featureValues.add(televisionLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Transport Connections")) {
                            featureValues.add(transportLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("VIP Service")) {
                            featureValues.add(vipLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Washing Machine")) {
                            featureValues.add(washingMachineLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("WC")) {
                            featureValues.add(wcLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("Wifi")) {
                            featureValues.add(wifiLabel);
                        } else if (featureValueArray[i].equalsIgnoreCase("24 Hours Reception")) {
                            featureValues.add(reception24Label);
                        }
                    }


                }

            }

        }




        // Custom Tag label
        if (rowData.get(25).trim().equals("")
                && rowData.get(26).trim().equals("")) {

            System.out.println("no data");

        } else {


            // Columns 25 and 26 are paired labels and values. A value containing '~####/' is shown
            // by its part after the marker, and so is its label: 'p~####/Label' and 'p~####/Value'
            // give 'Label' and 'Value'. Such a label needs the marker too, or customTag[1] throws.
            String customLabelText = rowData.get(25).trim();
            String customValueText = rowData.get(26).trim();

            sectionKeys.add(otherInfoKey);

            customTagLabels = customLabelText.split("~/");
            customTagValues = customValueText.split("~/");
            System.out.println("length of custom tag value:"
                    + customTagValues.length);

            if (!customLabelText.equals("")) {

                for (int i = 0; i < customTagValues.length; i++) {

                    if (!customTagValues[i].equals("")) {

                        if (customTagValues[i].contains("~####/"))
                        {
                            String[] customTag = customTagLabels[i].split("~####/");
                            String[] customVal = customTagValues[i].split("~####/");
                            customSubHeadings.add(customTag[1]);
                            customValues.add(customVal[1]);
                        }
                        else
                        {
                            customSubHeadings.add(customTagLabels[i]);
                            customValues.add(customTagValues[i]);
                        }

                    }
                }
            }

        }


        // Column 42 holds recommendation rows separated by '~~/', each with fields separated by
        // '~/'; field 1 is the shown name and field 2 the category that picks the icon. Example:
        // 'x~/Corner Cafe~/cafe' gives heading 'Corner Cafe' and value 'cafe', which gets the
        // restaurant icon. Each row needs at least three fields.
        if (rowData.get(42).trim().equals("") || rowData.get(42) == null) {
            System.out.println("no data");

        } else {


            String recommendValue = rowData.get(42).trim();

            sectionKeys.add(recommendLabel);
            recommendRows = recommendValue.split("~~/");
            System.out.println("length of custom tag value:" + recommendValue);

            for (int i = 0; i < recommendRows.length; i++)
            {
                String[] field_val = recommendRows[i].split("~/");
                recommendSubHeadings.add(field_val[1]);
                recommendValues.add(field_val[2]);
            }

        }

    }

    /**
     * Method which receives menu clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the six menu ids added in onCreateOptionsMenu. Ids 1 to 3 build an intent that
        // is started after the switch, and this screen then finishes. Ids 4 to 6 show a dialog or
        // open a screen and return true directly, keeping this screen open; other ids go to the
        // superclass.
        Intent intent;
        switch (item.getItemId()) {
            case 1:
                // The wallet's static selected tab is set before the vouchers screen for this
                // business opens; CLEAR_TOP removes activities above an existing instance of it.
                My_Wallet.selectedTab = 2;
                intent = new Intent(context, vouchersSingleBus.class);
                intent.putExtra("ucid", businessUcid);
                intent.putExtra("pageFrom", "businessDetaildScreen");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 2:
                navIntent = new Intent(context, ratingBusiness.class);
                navIntent.putExtra("foc_pos1", focusPosition);
                navIntent.putExtra("businessname", displayName);
                navIntent.putExtra("userid", businessUcid);
                navIntent.putExtra("view", "commercial");
                intent = navIntent;
                break;

            case 3:
                System.out.println("Main menu is pressed");
                intent = new Intent(context, first_screen.class);
                break;
            case 4:
                // Private profiles cannot be recommended: an information dialog naming the
                // business is shown instead. The two checks are exclusive, so exactly one runs.
                if (isPrivateProfile) {
                    String errorTitle = context.getResources().getString(
                            R.string.msg_proces_problem);
                    String error = String.format(context.getResources().getString(
                            R.string.pupup_share_pribevan_msg), displayName);
                    Dialog alertNoPrivateProfileShare = new MessageDialog(context,
                            null, errorTitle, error,
                            "info");
                    alertNoPrivateProfileShare.show();
                    alertNoPrivateProfileShare.setCancelable(true);
                }
                if (!isPrivateProfile) {

                    // CustomizeDialog reads its group, ucid and name from static fields, so they
                    // are set before it is built.
                    CustomizeDialog.expPos = Integer.toString(expandedGroup);
                    System.out.println("send is pressed");
                    CustomizeDialog.ucid = rowData.get(0).trim();
                    CustomizeDialog.profilerType = businessName.trim();
                    new CustomizeDialog(context, 1, shareFlag, 7).show();
                }
                return true;
            case 5: {
                String errorTitle = displayName;

                String msg = String.format(context.getResources().getString(R.string.remove_pribevan_conform), displayName);

                // The id to delete is handed over through a static field before the ActionDialog
                // with the 'commercial_delete' action is shown.
                ListPopupDialog.pendingDeleteId = rowData.get(0).trim();

                Dialog dialog2 = new ActionDialog(context, null,
                        errorTitle, msg, "commercial_delete", null);
                dialog2.show();
                dialog2.setCancelable(true);

                return true;
            }
            case 6:

                String ucid_set1 = MainActivity.loadOwnUcid();
                String lanCode = MainActivity.loadLanguage();

                // Placing an order needs a signed-in user: an own ucid that is null, blank, 'NPTU'
                // or not exactly 9 characters long brings up the sign-in dialog instead.
                if (ucid_set1 == null || ucid_set1.equalsIgnoreCase("NPTU") || ucid_set1.trim().equalsIgnoreCase("") || ucid_set1.length() != 9) {

                    String errorTitle1 = context.getResources().getString(
                            R.string.msg_proces_problem);
                    String error = context.getResources().getString(
                            R.string.sign_in_first);
                    Dialog alertNoPrivateProfileShare = new MessageDialog(context,
                            null, errorTitle1, error,
                            "sign_in_first");
                    alertNoPrivateProfileShare.show();
                    alertNoPrivateProfileShare.setCancelable(true);
                }
                else if (!(isNetworkAvailable())) {
                    String errorTitle2 = context.getResources().getString(R.string.msg_proces_problem);
                    String error = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                    Dialog dialog = new MessageDialog(context, null, errorTitle2, error, "error");
                    dialog.show();
                    dialog.setCancelable(true);
                } else {

                    // The business id is businessUcid, the business shown on this screen.
                    String url = app.profiler.MainActivity.host("https://app.example") + "/Menu/menu_new_design.php?lat=" + latitude + "&lng=" + longitude + "&comUcid=" + businessUcid + "&perUcid=" + ucid_set1 + "&lang=" + lanCode;
                    System.out.println("testing chris :" + url);
                    // The order page opens in resturant_view with the device position, both ucids
                    // and the language code as query parameters; latitude and longitude appear as
                    // 'null' when no location was found.
                    Intent resview = new Intent(context, resturant_view.class);
                    resview.putExtra("url", url);
                    context.startActivity(resview);

                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only by ids 1 to 3, which set intent in the switch.
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        System.out.println("~~ ALEX activity_val: " + viewSource + ", " + placeOrderFlag + ", " + voucherCount);


        try {
            super.onCreateOptionsMenu(menu);

            if (voucherCount >= 1) {
                menu.add(0, 1, 0, context.getResources().getString(R.string.vouchers_txt) + " (" + voucherCount + ") ").setIcon(R.drawable.voucher_menu);
            }
            menu.add(0, 2, 0, context.getResources().getString(R.string.pup_feddback_msg)).setIcon(R.drawable.feedback_menu);
            menu.add(0, 4, 0, context.getResources().getString(R.string.recommend)).setIcon(R.drawable.recommend_menu);
            if (placeOrderFlag == 1) {
                menu.add(0, 6, 0, context.getResources().getString(R.string.place_order)).setIcon(R.drawable.placeorder_menu);
            }
            menu.add(0, 5, 0, context.getResources().getString(R.string.pribevan_remove)).setIcon(R.drawable.delete_menu);
            menu.add(0, 3, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.home_menu);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return menuFallback;
        }
    }

}
