/*
 * Shows a business's points and redemption history: onCreate reads the business details from the
 * Intent, styles the header and logo, then starts a PointsHistoryTask through the inner
 * HistoryTask, which acts as the task's listener. When the task reports completion, onComplete
 * parses the XML response into RedeemHistoryItem objects, hands them to a PointsListAdapter and
 * writes the covered date range into the subtitle. Parsing goes through the static entry* fields,
 * so each entry's values pass through shared class-level state before reaching a list item. Both
 * the OK button and the back key return to My_Wallet on tab "0" and finish this screen.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.PointsHistoryTask;

import com.pribevan.MainActivity.ImageLoader;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.version.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Redeem_History extends Activity {
    Context context;
    Resources resources;
    TextView titleView, subtitleView, buttonView, userView;
    LinearLayout okButton;
    public ListView historyList;
    private ArrayList<String> pendingItems;
    String businessUcid, businessName, logoExtension, backgroundColor, requestToken, fromDate, toDate;
    ImageView logoView;
    Bitmap logoBitmap = null, defaultBitmap, roundedLogo;
    /**
     * Static, so it is shared by every instance and is the bar that loadLogo passes to the image
     * loader.
     */
    public static ProgressBar progressBar;
    /**
     * Static and shared with every instance; loadLogo reads it and only the PRIBEVAN12 branch
     * clears it.
     */
    public static String logoFlag = "";
    String sessionId = "";
    Typeface typeface;
    HistoryTask historyTask;
    List<RedeemHistoryItem> historyEntries;
    public static ProgressDialog progressDialog;
    /**
     * Static scratch values filled for one entry at a time and then copied into a
     * RedeemHistoryItem; a field that an entry does not overwrite keeps the previous entry's
     * value.
     */
    public static String entryType, entryDate, entryPoints, entryAmount, entryBalance, entryNote, pendingPoints,
            entryTitle, entryDateText, lastRedeemAmount, entryInfo, entryExtra, entryFooter, entryValue;

    /**
     * Setup order matters: views and the typeface are bound first, the default rounded logo is
     * shown before loadLogo may replace it, and the history task starts last, after requestToken
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_history);
        context = this;
        resources = getResources();
        titleView = (TextView) findViewById(R.id.contents_text_view);
        subtitleView = (TextView) findViewById(R.id.contents_text_view2);
        okButton = (LinearLayout) findViewById(R.id.button_ok_var);
        buttonView = (TextView) findViewById(R.id.buttextcal);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
        titleView.setTypeface(typeface);
        subtitleView.setTypeface(typeface);
        buttonView.setTypeface(typeface);
        historyEntries = new ArrayList<RedeemHistoryItem>();
        historyList = (ListView) findViewById(R.id.list_item);
        Intent intent = getIntent();
        businessUcid = intent.getStringExtra("ucid");
        businessName = intent.getStringExtra("bus_name");
        // Removing "amp;" first already turns "&amp;" into "&", so "A &amp; B" becomes "A & B".
        // bus_name must be present or this throws.
        businessName = businessName.replace("amp;", "");
        businessName = businessName.replace("&amp;", "&");
        logoExtension = intent.getStringExtra("logo_extn");
        // bg_color must be present, and Color.parseColor below throws on a string it cannot read,
        // such as one without the leading '#'.
        backgroundColor = intent.getStringExtra("bg_color").toString();
        System.out.println("~ bgcolor histroy sceeen." + backgroundColor);
        sessionId = MainActivity.loadOwnUcid();

        String historyvar = context.getResources().getString(R.string.history_tkn);
        titleView.setText(businessName.toUpperCase() + " - " + historyvar.toUpperCase());
        // Rounded default logo shown at once, so the header is never empty while a remote logo is
        // still loading or if loadLogo fails.
        defaultBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
        roundedLogo = BitmapHelper.getRoundedBitmap(defaultBitmap);
        progressBar = (ProgressBar) findViewById(R.id.t_progress);
        logoView = (ImageView) findViewById(R.id.business_logo);
        userView = (TextView) findViewById(R.id.user_tv);
        RelativeLayout topBgLayout = (RelativeLayout) findViewById(R.id.top_bg_layout);
        topBgLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        logoView.setImageBitmap(roundedLogo);
        loadLogo();
        // This token, not sessionId, is the value passed to the history task in
        // HistoryTask.execute.
        requestToken = MainActivity.loadOwnUcid();
        startHistoryTask();
        okButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed and released states recolour the button; returning false lets the click
                // listener below still receive the tap.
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
                Intent intent = new Intent(Redeem_History.this, My_Wallet.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selectTab", "0");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the OK button, clearing the stack above My_Wallet and opening tab "0",
        // instead of simply finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, My_Wallet.class);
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
     * An extension of "NO" or an empty one means no uploaded logo, so a bundled bitmap is used;
     * otherwise the logo is fetched asynchronously. Any exception, including a missing logo_extn,
     * is swallowed, which leaves the default logo set in onCreate.
     */
    public void loadLogo() {
        try {
            String logoExt = logoExtension.trim();
            if (!(logoExtension.trim().equalsIgnoreCase("NO")) && !(logoExtension.trim().equalsIgnoreCase(""))) {
                progressBar.setVisibility(View.VISIBLE);
                // For example, ucid "B1" with extension "png" gives baseUrl +
                // "/business/my_profiler/upload/B1.png".
                String logoImgUrl = MainActivity.baseUrl + "/business/my_profiler/upload/" + businessUcid + "." + logoExt;
                System.out.println("~~ bus logo url." + logoImgUrl);
                new ImageLoader(context).displayImage(logoImgUrl, progressBar, logoView);
            } else {
                if (businessUcid.equalsIgnoreCase("PRIBEVAN12")) {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pribevan12));
                    logoFlag = "";
                } else {
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
                    // logoFlag is static, so a value left by an earlier instance carries over.
                    // Only the PRIBEVAN12 branch clears it.
                    if (!(logoFlag.trim().equals(""))) {
                        userView.setText(businessName);
                        userView.setTextColor(Color.parseColor("#000000"));
                    }
                }
                Bitmap newLogoBitmap = BitmapHelper.getRoundedBitmap(logoBitmap);
                logoView.setImageBitmap(newLogoBitmap);
                logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
        }
    }

    public interface HistoryTaskListener {
        public void onProgress(String progress);

        public void onComplete();
    }

    /**
     * Listener bridge between this screen and PointsHistoryTask: execute hands it to the task, and
     * the task reports back through onProgress and onComplete.
     */
    public class HistoryTask implements HistoryTaskListener {
        private PointsHistoryTask runningTask;

        public HistoryTask(Context context) {
            // Opens a non-cancellable dialog as soon as the wrapper is built, so the user cannot
            // interact with the screen until onComplete dismisses it.
            progressDialog = ProgressDialog.show(Redeem_History.this.context,
                    Redeem_History.this.resources.getString(R.string.loading_wait_var), Redeem_History.this.resources.getString(R.string.points_txt));
            progressDialog.setContentView(R.layout.progress_dialog5);
            progressDialog.setCancelable(false);
        }

        @Override
        public void onProgress(String progress) {
            // Reshows the dialog if it was closed, then replaces its message with the progress
            // text.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.setMessage(progress);
        }

        @Override
        public void onComplete() {
            System.out.println("~~~history_service.webservice_resp." + PointsHistoryTask.returnValue + " - " + PointsHistoryTask.response);

            // The response is read from static fields of PointsHistoryTask; with no response, the
            // list and subtitle are left untouched and only the dialog is dismissed.
            if (PointsHistoryTask.response != null) {
                pendingItems = new ArrayList<String>();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        // refuse DOCTYPEs so that no external entities get resolved
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException eFeature) {
                        // the platform parser does not offer this feature
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(PointsHistoryTask.response));
                    Document doc = db.parse(is);
                    // The count of ENTRY elements only bounds the loop; each entry node is fetched
                    // by position among the root's children, offset by one.
                    Node rootNode = doc.getFirstChild();
                    Element docEle = doc.getDocumentElement();
                    NodeList entryNodesList = docEle.getElementsByTagName("ENTRY");
                    int entryLength = entryNodesList.getLength();
                    System.out.println("~total length: " + entryLength);
                    for (int l = 0; l < entryLength; l++) {
                        Node entryNode = rootNode.getChildNodes().item(l + 1);
                        // The first child of each entry holds its type, which selects how the
                        // remaining children are read.
                        String type = entryNode.getChildNodes().item(0).getTextContent();
                        System.out.println("~ reed pt task task status." + entryType + ", " + l);
                        if (type.equalsIgnoreCase("REDEEMED_POINTS")) {
                            entryType = entryNode.getChildNodes().item(0).getTextContent();

                            entryTitle = entryNode.getChildNodes().item(1).getTextContent();
                            String redeemDate = entryNode.getChildNodes().item(2).getTextContent();
                            // dash-separated date parts are reversed into dot notation
                            if (redeemDate != null && redeemDate.contains("-")) {
                                // A "yyyy-mm-dd" value becomes "dd.mm.yyyy"; a value with fewer
                                // than three parts throws, which lands in the outer catch and ends
                                // parsing with the entries added so far.
                                String dateParts[] = redeemDate.split("-");
                                entryDateText = dateParts[2] + "." + dateParts[1] + "." + dateParts[0];
                            }
                            lastRedeemAmount = entryNode.getChildNodes().item(3).getTextContent();

                            // The first entry sets fromDate and the last sets toDate; toDate is
                            // also filled from the first entry seen, so with one entry both ends
                            // are that entry's date.
                            if (l == 0) {
                                fromDate = entryDateText;
                            } else if (l == (entryLength - 1)) {
                                toDate = entryDateText;
                            }
                            if (toDate == null) {
                                toDate = entryDateText;
                            }
                            // Fields that a redeemed entry does not supply get the placeholder
                            // "NPTU", and pending points become "0", so no value is carried over
                            // from an earlier POINTS entry.
                            entryNote = "NPTU";
                            entryDate = "NPTU";
                            entryAmount = "NPTU";
                            entryBalance = "NPTU";
                            entryExtra = "NPTU";
                            pendingPoints = "0";
                            entryValue = "NPTU";
                            entryInfo = "NPTU";
                            entryFooter = "NPTU";
                        } else if (type.equalsIgnoreCase("POINTS")) {
                            // A POINTS entry is read by fixed child positions 0 to 11; fewer
                            // children makes item() return null and the read throws into the outer
                            // catch.
                            entryType = entryNode.getChildNodes().item(0).getTextContent();
                            String pointsDate = entryNode.getChildNodes().item(1).getTextContent();
                            if (pointsDate != null && pointsDate.contains("-")) {
                                String dateParts[] = pointsDate.split("-");
                                entryDate = dateParts[2] + "." + dateParts[1] + "." + dateParts[0];
                            }
                            entryPoints = entryNode.getChildNodes().item(2).getTextContent();
                            entryAmount = entryNode.getChildNodes().item(3).getTextContent();
                            entryBalance = entryNode.getChildNodes().item(4).getTextContent();
                            pendingPoints = entryNode.getChildNodes().item(5).getTextContent();
                            System.out.println("~ reed pt pend_point_val." + pendingPoints);
                            entryValue = entryNode.getChildNodes().item(6).getTextContent();
                            entryInfo = entryNode.getChildNodes().item(7).getTextContent();
                            entryNode.getChildNodes().item(8).getTextContent();
                            entryNote = entryNode.getChildNodes().item(9).getTextContent();
                            entryExtra = entryNode.getChildNodes().item(10).getTextContent();
                            entryFooter = entryNode.getChildNodes().item(11).getTextContent();

                            if (l == 0) {
                                fromDate = entryDate;
                            } else if (l == (entryLength - 1)) {
                                toDate = entryDate;
                            }
                            if (toDate == null) {
                                toDate = entryDate;
                            }
                            // Redeem-only fields get the "NPTU" placeholder here, mirroring the
                            // redeemed branch.
                            entryTitle = "NPTU";
                            entryDateText = "NPTU";
                        } else {
                            // Entries of any other type produce no list item.
                            System.out.println("~ reed pt task task status else part.");
                            continue;
                        }
                        historyEntries.add(new RedeemHistoryItem(entryType, entryNote, entryDate, entryAmount,
                                entryBalance, entryTitle, entryDateText, entryExtra, pendingPoints,
                                entryValue, entryInfo, entryFooter));
                    }
                } catch (Exception ePaid) {
                    ePaid.printStackTrace();
                }
                PointsListAdapter plAdapter = new PointsListAdapter(Redeem_History.this.context,
                        R.layout.history_item_listview, historyEntries);
                historyList.setAdapter(plAdapter);
                String fT;
                // For German the "from" word is left out, so the subtitle starts directly with the
                // first date.
                if (MainActivity.detectLanguageCode().equalsIgnoreCase("de")) {
                    fT = "";
                } else {
                    fT = Redeem_History.this.resources.getString(R.string.from_txt) + " ";
                }
                // In English this yields something like "From dd.mm.yyyy to dd.mm.yyyy"; a date
                // that was never set prints as "null".
                subtitleView.setText(fT + fromDate + " " + Redeem_History.this.resources.getString(R.string.to_txt) + " " + toDate);
            }
            // The dialog is dismissed whether or not there was a response; the finished task is
            // then passed on and the reference cleared.
            progressDialog.dismiss();
            System.out.println("status from xml parser:" + PointsHistoryTask.errorMessage);
            onTaskFinished(this.runningTask);
            this.runningTask = null;
        }

        /**
         * Takes the object kept across a configuration change; if it is a PointsHistoryTask, it is
         * stored and configured with nulls. startHistoryTask calls execute straight after, which
         * replaces this reference.
         */
        public void attach(Object task) {
            if (task instanceof PointsHistoryTask) {
                this.runningTask = (PointsHistoryTask) task;
                this.runningTask.configure(null, null, null, null);
            }
        }

        /**
         * Gives the task this listener, the request token, the business ucid and the context
         * before starting it, so callbacks arrive at this wrapper.
         */
        public void execute(PointsHistoryTask pointsHistoryTask) {
            this.runningTask = pointsHistoryTask;
            this.runningTask.configure(this, requestToken, businessUcid, context);
            this.runningTask.execute();
        }
    }

    /**
     * Unless the task was cancelled, get() fetches its Boolean result, and any exception from it
     * is printed; task must not be null.
     */
    public void onTaskFinished(PointsHistoryTask task) {
        System.out.println("status from xml parser:" + PointsHistoryTask.errorMessage);
        if (!task.isCancelled()) {
            try {
                Boolean result = task.get();
                System.out.println("status from xml parser:" + PointsHistoryTask.errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the wrapper, which opens the loading dialog, then attaches any retained task and
     * starts a new PointsHistoryTask.
     */
    public void startHistoryTask() {
        historyTask = new HistoryTask(this);
        historyTask.attach(this.getLastNonConfigurationInstance());
        historyTask.execute(new PointsHistoryTask(this.context));
    }
}
