/*
 * Shows one business's stored points summary: onCreate reads the business details from the Intent,
 * styles the header, loads the logo and then reads four values for that business from the local
 * commercial table. The values fill infoItems, which a RedeemInfoAdapter displays in the list.
 * loadPointsFromDatabase must run before the adapter is built, because it creates the list the
 * adapter receives. The OK button and the back key both return to My_Wallet on tab "0" and finish
 * this screen.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LoyaltyDatabase;

import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.version.R;

import java.util.ArrayList;

public class Redeem_Info extends Activity {
    Context context;
    Resources resources;
    TextView titleView, buttonView, userView;
    LinearLayout okButton;
    String businessUcid, businessName, logoExtension, backgroundColor;
    Bitmap logoBitmap = null, defaultLogo, roundedLogo;
    private ListView infoList;
    private ArrayList<String> infoItems;
    private ArrayAdapter<String> infoAdapter;
    Typeface boldTypeface, regularTypeface;
    ImageView logoView;
    public static ProgressBar logoProgress;
    /**
     * Static and shared across instances; only the PRIBEVAN12 branch of loadLogo resets it.
     */
    public static String logoFlag = "";

    /**
     * Reads the business's row and appends its four columns in query order: date stamp, temporary
     * points, available points, minimum redeem. If there is no row, get(0) throws, the error is
     * printed and infoItems stays empty. The database is closed after the try either way.
     */
    private void loadPointsFromDatabase() {
        String dateT;
        ArrayList<String> datael = null;
        infoItems = new ArrayList<String>();
        System.out.println("database Access1");
        LoyaltyDatabase DB = LoyaltyDatabase.getInstance(context);
        try {
            DB.openDatabase();
            // first row of the result
            datael = DB.query("SELECT date_stamp, pos_temp_points, pos_available_points, pos_minimum_redeem from commercial where ucid=" + DatabaseUtils.sqlEscapeString(businessUcid), null).get(0);
            dateT = datael.get(0);
            infoItems.add(dateT);
            dateT = datael.get(1);
            infoItems.add(dateT);
            dateT = datael.get(2);
            infoItems.add(dateT);
            dateT = datael.get(3);
            infoItems.add(dateT);
        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }
        DB.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_info);
        context = this;
        resources = getResources();
        infoList = (ListView) findViewById(R.id.list_item);
        titleView = (TextView) findViewById(R.id.contents_text_view);
        buttonView = (TextView) findViewById(R.id.buttextcal);
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
        titleView.setTypeface(boldTypeface);
        buttonView.setTypeface(regularTypeface);
        Intent intent = getIntent();
        businessUcid = intent.getStringExtra("ucid");
        businessName = intent.getStringExtra("bus_name");
        // As in Redeem_History, "A &amp; B" becomes "A & B". bus_name must be present or this
        // throws.
        businessName = businessName.replace("amp;", "");
        businessName = businessName.replace("&amp;", "&");
        logoExtension = intent.getStringExtra("logo_extn");
        backgroundColor = intent.getStringExtra("bg_color").toString();
        System.out.println("~ bgcolor info sceeen." + backgroundColor);
        // The title is the points word, then the "from" word, then the business name, all
        // upper-cased, for example "POINTS FROM SHOP".
        String infoTkn = context.getResources().getString(R.string.points_txt).toUpperCase();
        String infopt = context.getResources().getString(R.string.from_txt).toUpperCase();
        infoTkn = infoTkn + " " + infopt;
        titleView.setText(infoTkn + " " + businessName.toUpperCase());
        defaultLogo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
        roundedLogo = BitmapHelper.getRoundedBitmap(defaultLogo);
        logoProgress = (ProgressBar) findViewById(R.id.t_progress);
        logoView = (ImageView) findViewById(R.id.business_logo);
        userView = (TextView) findViewById(R.id.user_tv);
        RelativeLayout topBgLayout = (RelativeLayout) findViewById(R.id.top_bg_layout);
        // bg_color must be present and in a form Color.parseColor accepts, or onCreate throws
        // here.
        topBgLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        logoView.setImageBitmap(roundedLogo);
        // The logo is loaded and the database read before the adapter is built, since the adapter
        // needs the infoItems list created by loadPointsFromDatabase.
        loadLogo();
        loadPointsFromDatabase();
        infoAdapter = new RedeemInfoAdapter(this, R.layout.info_item_listview, infoItems);
        infoList.setAdapter(infoAdapter);
        okButton = (LinearLayout) findViewById(R.id.button_ok_var);
        // Recolours the button on press and release; returning false leaves the tap to the click
        // listener.
        okButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        okButton.setBackgroundColor(Color.parseColor("#99e2ff"));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        okButton.setBackgroundColor(Color.parseColor("#02b8ff"));
                        break;
                    }
                }
                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Redeem_Info.this, My_Wallet.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selectTab", "0");
                startActivity(intent);
                finish();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like the OK button, returning to My_Wallet tab "0" with the stack above it
        // cleared.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, My_Wallet.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selectTab", "0");
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Same logic as in Redeem_History: "NO" or an empty extension selects a bundled bitmap, and
     * anything else starts an asynchronous download shown with logoProgress.
     */
    public void loadLogo() {
        try {
            String logoExt = logoExtension.trim();
            if (!(logoExtension.trim().equalsIgnoreCase("NO")) && !(logoExtension.trim().equalsIgnoreCase(""))) {
                // .Progress bar will be visible.
                logoProgress.setVisibility(View.VISIBLE);
                // For example, ucid "B1" with extension "jpg" gives baseUrl +
                // "/business/my_profiler/upload/B1.jpg".
                String logoImgUrl = MainActivity.baseUrl + "/business/my_profiler/upload/" + businessUcid + "." + logoExt;
                System.out.println("~~ bus logo url." + logoImgUrl);
                new com.pribevan.MainActivity.ImageLoader(context).displayImage(logoImgUrl, logoProgress, logoView);
            } else {
                if (businessUcid.equalsIgnoreCase("PRIBEVAN12")) {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pribevan12));
                    logoFlag = "";
                } else {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
                    // logoFlag is static, so a value from an earlier instance carries over. Only
                    // the PRIBEVAN12 branch clears it.
                    if (!(logoFlag.trim().equals(""))) {
                        userView.setText(businessName);
                        userView.setTextColor(Color.parseColor("#000000"));
                    }
                }
                Bitmap newLogoBitmap = BitmapHelper.getRoundedBitmap(logoBitmap);

                logoView.setImageBitmap(newLogoBitmap);
                logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception cel) {
            ;
        }
    }
}
