/*
 * Collects a name and phone number for sign-up and hands them to VerifyPhoneActivity. onCreate
 * fills the country spinner from the CountryCodes array, preselects the SIM's country through
 * detectCountryCode, makes a language-dependent part of the agreement text a link to the terms
 * screen, and wires the clear and submit buttons. Submitting checks the name, then the phone
 * number, then the agreement box, and finally network connectivity, showing a MessageDialog at the
 * first failure. The static fields userName, gender and isNetworkConnected are written by the
 * submit handler and are readable from other classes.
 */
package com.pribevan.MainActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.profiler.MainActivity;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.myprofiler.terms_condition;
import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.Objects;

public class register_screen_new extends Activity
{
    /**
     * Set to this activity at the start of onCreate and used by every anonymous listener below, so
     * it must be assigned before any of them run.
     */
    Context context;
    NetworkInfo networkInfo;
    public EditText firstNameEdit;
    private EditText phoneNumberEdit;
    Spinner countrySpinner;
    public TextView regDescriptionText, agreeReadText, okButtonText;
    /**
     * Static, so the last submitted values outlive this activity instance; userName and gender are
     * reassigned on each submit click.
     */
    public static String userName, email, gender;
    public ImageView closeButton;
    CheckBox agreeCheckBox;
    /**
     * Holds the spinner's displayed text for the chosen row, including its leading plus sign, e.g.
     * "+49", not the bare dialing code.
     */
    String countryCode;
    public static boolean isNetworkConnected;
    /**
     * Language code that picks the agreement-link offsets and is passed on as the "lang" extra; it
     * stays "en" if MainActivity.detectLanguageCode throws.
     */
    String country = "en";
    int spinnerIndex = 0;

    /**
     * Selects the spinner row that matches the SIM country and returns that row's dialing code. It
     * returns a single space when no phone permission is granted, no TelephonyManager exists, or
     * no entry matches. Each CountryCodes entry is split on commas: field 0 is the dialing code
     * and field 1 is the ISO code. For an entry "49,DE" and a SIM ISO of "de", the upper-cased
     * "DE" matches and row i is selected. It calls countrySpinner.setSelection, so the spinner
     * must already have its adapter.
     */
    private String detectCountryCode()
    {
        System.out.println("Country find code ");
        TelephonyManager manager = (TelephonyManager) context.
                getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int readSmsPerCode = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        String ConCode = " ";
        // Any one of the phone permissions is enough to read the SIM country
        if (readSmsPerCode == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            if (manager != null)
            {

                String countryID = manager.getSimCountryIso().toUpperCase();
                System.out.println("Country find code2 ");
                Log.v("TAG", "CountryID" + countryID);
                String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
                for (int i = 0; i < rl.length; i++)
                {
                    String[] g = rl[i].split(",");
                    if (g[1].trim().equalsIgnoreCase(countryID.trim()))
                    {
                        ConCode = g[0];
                        // Row i in the spinner matches entry i because onCreate builds the adapter
                        // list from the same array in the same order.
                        countrySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        System.out.println("Country find code 3" + ConCode);
        return ConCode;
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_layout);
        context = this;
        try {
            country = MainActivity.detectLanguageCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        phoneNumberEdit = (EditText) findViewById(R.id.phoneNo_ed);
        regDescriptionText = (TextView) findViewById(R.id.reg_des_text);
        firstNameEdit = (EditText) findViewById(R.id.first_name_ed);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree);
        agreeReadText = (TextView) findViewById(R.id.agree_read);
        okButtonText = (TextView) findViewById(R.id.buttextok);
        closeButton = (ImageView) findViewById(R.id.closebutton);
        LinearLayout button2 = (LinearLayout) findViewById(R.id.button2);
        LinearLayout install_but = (LinearLayout) findViewById(R.id.install_but);
        // Each entry becomes "+" followed by its first comma field, so the spinner rows line up
        // index for index with the array that detectCountryCode searches.
        String[] rl = getResources().getStringArray(R.array.CountryCodes);
        ArrayList<String> rll = new ArrayList<String>();
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            rll.add("+" + g[0]);
        }
        countrySpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(register_screen_new.this, R.layout.spinner_item, rll);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        // Must run after setAdapter, since it selects a row by index; only the selection is kept,
        // not the returned code.
        detectCountryCode();


        // Link handler for the terms text. It opens terms_condition only when the active network
        // is connected. With an active but unconnected network, or with none at all, it shows an
        // error MessageDialog whose second line differs between those two cases.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Dialog dialog;
                NetworkInfo activeNetwork = cn.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        Intent intent = new Intent(context, terms_condition.class);
                        context.startActivity(intent);
                        return;
                    }
                    String msg1 = context.getResources().getString(R.string.msg_proces_problem);
                    String msg2 = context.getResources().getString(R.string.unkown) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                    dialog = new MessageDialog(context, null, msg1, msg2, "error");
                } else {
                    String msg1 = context.getResources().getString(R.string.msg_proces_problem);
                    String msg2 = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                    dialog = new MessageDialog(context, null, msg1, msg2, "error");
                }
                dialog.show();
                dialog.setCancelable(true);
            }

        };
        // The bold label is substituted into the reg_des format string, and Html.fromHtml turns
        // the b tags into bold styling.
        String at = "<b>" + context.getResources().getString(R.string.free_var) + "</b>";
        String reg_des = context.getResources().getString(R.string.reg_des);
        String s1 = String.format(reg_des, at);
        regDescriptionText.setText(Html.fromHtml(s1));
        // The fixed ranges below require the reg_agree translation to be at least 29 characters
        // long for "es" and at least 38 for other languages, or setSpan throws
        // IndexOutOfBoundsException; for "de" the link runs from offset 11 to the end.
        SpannableString content = new SpannableString(context.getString(R.string.reg_agree));
        // The position of the terms link inside the agreement text depends on the language
        if (country.equalsIgnoreCase("de")) {
            content.setSpan(new UnderlineSpan(), 11, content.length(), 0);
            content.setSpan(clickableSpan, 11, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (country.equalsIgnoreCase("es")) {
            content.setSpan(new UnderlineSpan(), 11, 29, 0);
            content.setSpan(clickableSpan, 11, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            content.setSpan(new UnderlineSpan(), 20, 38, 0);
            content.setSpan(clickableSpan, 20, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreeReadText.setText(content);
        // LinkMovementMethod is what lets taps on the ClickableSpan reach its onClick; without it
        // the text is only underlined.
        agreeReadText.setMovementMethod(LinkMovementMethod.getInstance());

        // Clear button: empties both fields and unticks the agreement box, leaving the spinner
        // selection as it is.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameEdit.setText("");
                phoneNumberEdit.setText("");
                agreeCheckBox.setChecked(false);
            }
        });

        install_but.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v)
            {
                String mobileNumer = phoneNumberEdit.getText().toString().trim();
                countryCode = countrySpinner.getSelectedItem().toString();

                System.out.println("");
                System.out.println("full mobile number with code " + mobileNumer);
                userName = firstNameEdit.getText().toString().trim();
                gender = "Male";
                System.out.println("~~ alex test gender values: " + userName + " mail: " + email + " gender: " + gender + "mobile :" + mobileNumer + " Lang :" + country);
                // The checks run in order and stop at the first failure: empty name, then empty
                // phone, then an unticked box. A field that fails is cleared and focused; trimming
                // means input of only spaces counts as empty.
                if (userName.length() == 0) {
                    String msg1 = context.getString(R.string.msg_proces_problem);
                    String msg2 = context.getApplicationContext().getString(R.string.enter_name);
                    firstNameEdit.setText("");
                    Dialog dialog = new MessageDialog(context, null, msg1, msg2, "error");
                    dialog.show();
                    dialog.setCancelable(true);
                    firstNameEdit.requestFocus();
                } else if (mobileNumer.length() == 0) {
                    String msg1 = context.getApplicationContext().getString(R.string.msg_proces_problem);
                    String msg2 = context.getApplicationContext().getString(R.string.enter_emailval);
                    phoneNumberEdit.setText("");
                    Dialog dialog = new MessageDialog(context, null, msg1, msg2, "error");
                    dialog.show();
                    dialog.setCancelable(true);
                    phoneNumberEdit.requestFocus();
                } else if (agreeCheckBox.isChecked()) {
                    System.out.println("action checked");
                    ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // requireNonNull throws NullPointerException if no ConnectivityManager is
                    // available; a null active network simply counts as disconnected.
                    networkInfo = Objects.requireNonNull(cn).getActiveNetworkInfo();
                    isNetworkConnected = (networkInfo != null) && networkInfo.isConnected();
                    if (isNetworkConnected) {
                        // The extras carry the trimmed name, the trimmed phone number without its
                        // dialing code, the spinner text such as "+49", and the language code.
                        Intent veriFy_intent = new Intent(register_screen_new.this, VerifyPhoneActivity.class);
                        veriFy_intent.putExtra("fname", userName);
                        veriFy_intent.putExtra("mobile", mobileNumer);
                        veriFy_intent.putExtra("conCode", countryCode);
                        veriFy_intent.putExtra("lang", country);
                        startActivity(veriFy_intent);
                    } else {
                        String msg1 = context.getResources().getString(R.string.msg_proces_problem);
                        String msg2 = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getApplicationContext().getString(R.string.body_connecting_msgs);
                        Dialog dialog = new MessageDialog(context, null, msg1, msg2, "error");
                        dialog.show();
                        dialog.setCancelable(true);
                    }
                } else {
                    // With the box unticked no dialog is shown; the submit button's background
                    // colour changes instead.
                    install_but.setBackgroundColor(Color.parseColor("#02b8ff"));
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens first_screen and finishes this screen so it is not left on the back stack;
        // returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent it = new Intent(this, first_screen.class);
            startActivity(it);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 100 is handled, and only that case calls through to the superclass;
        // other codes fall out of the switch.
        switch (requestCode) {
            case 100:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    int secondResult = grantResults[1];
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
