/*
 * Builds each row of an order-history list from a BillEntry, inflating a new row on every call
 * instead of reusing convertView. getView has the entry load its details, items, summary, times,
 * address and contacts. It then fills the header fields, adds up to two item lines built in code,
 * and styles an action button by status code. That same status code, read again at click time,
 * decides what the button opens: a map screen, an info dialog, a rating page or a menu page. The
 * phone button opens the dialer, and the view-bill button shows a receipt dialog.
 */
package com.pribevan.loyalty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.profiler.LocationTracker;
import com.pribevan.MainActivity.resturant_view;
import com.pribevan.custom.dialogbox.ReceiptDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.version.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;

public class BillAdapter extends ArrayAdapter<BillEntry> {

    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    List<BillEntry> orders;
    Context context;
    int itemLayoutId;
    /**
     * Both stay null until a tracker reports a location, after which each getView may overwrite
     * them. Only the menu URL uses them, where a null would be concatenated as the text "null".
     */
    String latitude, longitude;

    public BillAdapter(Context context, int layoutResourceId, List<BillEntry> objects) {
        super(context, layoutResourceId, objects);

        this.context = context;
        this.itemLayoutId = layoutResourceId;
        this.orders = objects;
    }

    /**
     * Always two decimals with '.' as separator and no grouping, whatever the default locale. For
     * example, 7.5 gives "7.50" and 1234.5 gives "1234.50".
     */
    public static String formatPrice(double amount) {

        final DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
        // The locale's own symbols may use a comma, so the separator is forced to keep prices
        // uniform.
        decimalSymbols.setDecimalSeparator('.');
        final DecimalFormat formatter = new DecimalFormat("0.00", decimalSymbols);
        return formatter.format(amount);
    }


    /**
     * Changes the fields only when the tracker has a location; otherwise the values from an
     * earlier row are kept.
     */
    private void loadLocation() {

        LocationTracker locationTracker = new LocationTracker(context);
        if (locationTracker.hasLocation()) {
            latitude = String.valueOf(locationTracker.getLatitude());
            longitude = String.valueOf(locationTracker.getLongitude());
            System.out.println("latiigs " + latitude + ":" + longitude);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Runs for every row bound, so a new tracker is created per row.
        loadLocation();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The row is always inflated fresh with no parent, so item lines added below never pile up
        // on a recycled view.
        View v = inflater.inflate(itemLayoutId, null, false);

        TextView billHeader = v.findViewById(R.id.billHead);
        TextView billStatus = v.findViewById(R.id.status);
        TextView billDate = v.findViewById(R.id.billdate);
        TextView billno = v.findViewById(R.id.orderno);
        TextView billBtn = v.findViewById(R.id.billBtn);
        Button reorderBtn = v.findViewById(R.id.reorder);
        Button viewBill = v.findViewById(R.id.viewBill);
        TextView billAmount = v.findViewById(R.id.billtot);
        LinearLayout layoutItems = v.findViewById(R.id.itemLayout);
        ImageButton callBusiness = v.findViewById(R.id.callBusiness);
        String currency1;

        BillEntry entry = orders.get(position);

        // The entry's load methods are invoked here, ahead of the getters that read its fields.
        entry.loadDetails();
        final String bName = entry.getBusinessName();
        entry.loadItems();
        entry.loadSummary();

        String[] item = entry.getItemNames();

        String[] qty = entry.getItemQuantities();
        String[] amt = entry.getItemPrices();

        String billAmt = entry.getNumber();
        String ucid = entry.getComUcid();
        String status = entry.getStatus();
        String paidStatus = entry.getPaidStatus();

        String billno1 = entry.getOrderNo();
        String billdate = entry.getDate();
        String billtime = entry.loadTimes();
        String address = entry.loadAddress();
        String BstatusCode = entry.getStatusCode();
        String currency = entry.getCurrency();
        String contact = entry.loadContacts();
        // Dial code and number are joined with no separator.
        final String phone = entry.getPhoneCode() + entry.getPhone();


        // Only these four spellings map to the euro sign. Any other currency string falls through
        // to the pound sign, and a null currency would throw here.
        if (currency.equalsIgnoreCase("EUR-Euro") || currency.equalsIgnoreCase("EUR - Euro") ||
                currency.equalsIgnoreCase("Euro") || currency.equalsIgnoreCase("&Euro;")) {

            currency1 = "€";
        } else {
            currency1 = "£";

        }

        System.out.println("arr: " + Arrays.toString(item));
        float scaleFactor = 5;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenWidth = (int) (dm.widthPixels - scaleFactor * 12) / 3;



        // At most two item lines are shown; a count of 5 becomes 2. The name, quantity and price
        // arrays must each hold at least that many entries, or indexing below throws.
        int length = entry.getItemCount();
        if(length > 2){
            length = 2;
        }

        System.out.println("Print the details" + item.length + ":" + qty.length + ":" + amt.length + ": order" + billno1);

        for (int i = 0; i < length; i++) {

            // One RelativeLayout per item, with the description pinned left and the line total
            // pinned right.
            RelativeLayout mainLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams mainparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            mainLayout.setLayoutParams(mainparams);

            RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            textparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextView valueTV = new TextView(context);
            valueTV.setLayoutParams(textparams);
            Typeface myCustomFont = ResourcesCompat.getFont(context, R.font.linotte_regular);
            valueTV.setTypeface(myCustomFont);
            // With qty "2", item "Tea", price "1.50" and euro, foodString is "2x Tea (€1.50)".
            String finalString = currency1 + amt[i];
            String foodString = qty[i] + "x " + item[i] + " (" + finalString + ")";
            StringBuilder sb = new StringBuilder(foodString);
            // wrap the line at the first space found every 30 characters
            int space = 30;
            int i1 = 0;
            int tempSpace = 0;
            // Each search starts 30 characters past the previous break, so a space is replaced
            // only at index 30 or later. In a 45-character text with spaces at 28, 33 and 40, only
            // 33 becomes a newline; the next search starts at 63 and finds nothing. A text with no
            // space after index 30 stays on one line.
            while ((i1 = sb.indexOf(" ", tempSpace + space)) != -1) {

                sb.replace(i1, i1 + 1, "\n");
                tempSpace = i1;
            }

            valueTV.setText(sb);
            // Colour is given as a packed ARGB int; the total text below uses the same value.
            valueTV.setTextColor(-10461088);
            valueTV.setPadding(15, 5, 0, 5);

            mainLayout.addView(valueTV);

            RelativeLayout.LayoutParams textAmt = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            textAmt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // Line total is quantity times unit price, so "2" and "1.50" give 3.0, shown as
            // "3.00". The quantity must parse as an integer; a value like "2.0" throws
            // NumberFormatException.
            double tamount = Integer.parseInt(qty[i]) * Double.parseDouble(amt[i]);
            String tt = formatPrice(tamount);

            TextView valueamt = new TextView(context);
            valueamt.setLayoutParams(textAmt);
            valueamt.setPadding(10, 5, 15, 5);
            System.out.println("tot amount for item " + tt);
            String qa = currency1 + tt;
            valueamt.setText(qa);
            valueamt.setTypeface(myCustomFont);
            valueamt.setTextColor(-10461088);
            valueamt.setGravity(Gravity.END);
            mainLayout.addView(valueamt);

            layoutItems.addView(mainLayout);
        }


        billHeader.setText(bName);
        billStatus.setText(status);
        billDate.setText(billdate);
        billno.setText(context.getResources().getString(R.string.orderno) + " : " + billno1);
        billBtn.setText(paidStatus);
        // The order total is shown as the entry stores it, not passed through formatPrice.
        billAmount.setText(currency1 + entry.getAmount());
        // Status codes 1 to 5 each get their own label and colour. Code 3 and the final reorder
        // case disable the phone button and grey its icon. Code 2 leaves the phone button's
        // enabled state as the layout sets it.
        if (entry.getStatusCode().equalsIgnoreCase("1")) {
            reorderBtn.setText(context.getString(R.string.prepare));
            reorderBtn.setBackgroundColor(Color.parseColor("#f4d736"));
            callBusiness.setEnabled(true);

        }
        else {
            if (entry.getStatusCode().equalsIgnoreCase("2")) {
                reorderBtn.setText(context.getString(R.string.track));
                reorderBtn.setBackgroundColor(Color.parseColor("#02b8ff"));
            }
            else {
                if (entry.getStatusCode().equalsIgnoreCase("3")) {
                    reorderBtn.setText(context.getString(R.string.review));
                    reorderBtn.setBackgroundColor(Color.parseColor("#fc9e03"));
                    callBusiness.setEnabled(false);
                    callBusiness.setImageResource(R.drawable.telephone_grey);
                }
                else {
                    if (entry.getStatusCode().equalsIgnoreCase("4")) {
                        reorderBtn.setText(context.getString(R.string.request));
                        reorderBtn.setBackgroundColor(Color.parseColor("#fc9e03"));
                        callBusiness.setEnabled(true);
                    }
                    else {
                        if (entry.getStatusCode().equalsIgnoreCase("5")) {
                            reorderBtn.setText(context.getString(R.string.redyTocol));
                            reorderBtn.setBackgroundColor(Color.parseColor("#02b8ff"));
                            callBusiness.setEnabled(true);
                        }
                        else {
                            // For unknown codes, the paid status is compared against the localized
                            // Pending string, so it matches only when the stored text is in the
                            // app's current language.
                            if(entry.getPaidStatus().equalsIgnoreCase(context.getString(R.string.Pending))){
                                reorderBtn.setText(context.getString(R.string.Pending));
                                reorderBtn.setBackgroundColor(Color.parseColor("#f4d736"));
                                callBusiness.setEnabled(true);
                            }
                            else {reorderBtn.setText(context.getString(R.string.reorder));
                            reorderBtn.setBackgroundColor(Color.rgb(19,205,89));
                            callBusiness.setEnabled(false);
                            callBusiness.setImageResource(R.drawable.telephone_grey);
                        }}
                    }
                }
            }
        }

        // ACTION_DIAL only fills the dialer with the number; the user still places the call.
        callBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Tsting the phone call"+phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        });

        reorderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent;

                // The status code is checked again at click time, using the same codes as the
                // styling above.
                if (entry.getStatusCode().equalsIgnoreCase("2")) {
                    // Tracking opens the map screen with the bill id under the "qrCode" key and
                    // the shared language value.
                    intent = new Intent(context, map_view.class);
                    intent.putExtra("qrCode", entry.getBillId());
                    intent.putExtra("lang", bill_history.language);
                }
                else if (entry.getStatusCode().equalsIgnoreCase("1") || entry.getStatusCode().equalsIgnoreCase("4") || entry.getStatusCode().equalsIgnoreCase("5")) {

                    // Codes 4 and 5 show the entry's own status text; code 1 replaces it with the
                    // preparing string.
                    String billAlert = entry.getStatus();

                    if (entry.getStatusCode().equalsIgnoreCase("1")) {
                        billAlert = context.getResources().getString(R.string.preparing);
                    }
                    String title = context.getResources().getString(R.string.pup_header2_var);

                    Dialog dialog = new ScrollableInfoDialog(context, null, title, billAlert, "Preparing");
                    // The animation is set on the window attributes before show so the dialog
                    // opens with it.
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.Animations_PopUpMenu_Center;
                    dialog.show();
                    dialog.setCancelable(true);
                    // Returns here because no intent is built for this branch; reaching
                    // startActivity below would use an unassigned variable.
                    return;
                }
                else if (entry.getStatusCode().equalsIgnoreCase("3")) {
                    // Code 3 opens the rating page in the web view activity. perUcid comes from
                    // getNumber, and id is the bill id.
                    intent = new Intent(context, resturant_view.class);

                    System.out.println("https://orders.example/Menu/rating.php?comUcid=" + entry.getComUcid() + "&perUcid=" + entry.getNumber() + "&id=" + entry.getBillId() +
                            "&lang=" + bill_history.language);
                    intent.putExtra("url", (app.profiler.MainActivity.host("https://orders.example") + "/Menu/rating.php?comUcid=" + entry.getComUcid() + ""
                            + "&perUcid=" + entry.getNumber() + "&id=" + entry.getBillId() + "&lang=" + bill_history.language));
                }
                else {

                    // Every other code opens the menu page with the location read in loadLocation.
                    // Here id is the order number, not the bill id.
                    intent = new Intent(context, resturant_view.class);
                    intent.putExtra("url", (app.profiler.MainActivity.host("https://orders.example") + "/Menu/menu_new_design.php?lat=" + latitude + "&lng=" + longitude + "&comUcid=" + entry.getComUcid() + ""
                            + "&perUcid=" + entry.getNumber() + "&id=" + entry.getOrderNo() + "&lang=" + bill_history.language));
                }
                context.startActivity(intent);
            }

        });

        viewBill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The receipt is built from the entry at click time, so the load methods run again
                // for each tap.
                Dialog dialog = new ReceiptDialog(context, entry.getBusinessName(), entry.loadSummary(),
                        entry.getDate(), entry.loadTimes(), entry.loadDetails(),
                        entry.loadItems(), entry.loadAddress(), entry.getOrderNo(),
                        entry.getPaidStatus(), entry.getTime(), entry.getBusinessAddress(),
                        entry.getNotes(), entry.getAmount(), entry.getUcid(),
                        entry.getUcidName(), entry.getBusinessType(), entry.getPaidAmount(),
                        entry.getDiscount(), entry.getCurrency(), entry.loadContacts(),
                        entry.getItem(), entry.getItemAmount());

                    WindowManager.LayoutParams wmlp1 = dialog.getWindow().getAttributes();
                    wmlp1.windowAnimations = R.style.Animations_PopUpMenu_Center;
                    dialog.show();
                    dialog.setCancelable(true);



            }
        });

        // Always a newly inflated view; convertView is never returned.
        return v;
    }
}
