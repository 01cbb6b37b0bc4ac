/*
 * Runs a phone-number sign-in screen styled as a dialog. The user picks a dial code, enters a
 * number and presses install; the first press asks Firebase PhoneAuthProvider to send an SMS code,
 * and the next press verifies the code typed in. A successful Firebase sign-in calls startInstall,
 * which checks the network and Play services, shows a progress dialog and hands a
 * ProfilerInstallTask3 to InstallController. The task reports back through the SyncCallback method
 * handleProfile, which reads the task's static result fields, registers the device token with the
 * server and then opens first_screen or shows an error. codeRequestState, verificationId and
 * resendTimer carry state between these steps, so a code must be sent before one can be verified.
 */
package com.pribevan.custom.dialogbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerInstallTask3;
import app.profiler.ProfilerSyncTask;
import app.profiler.SyncCallback;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.Map_Voucher;
import com.pribevan.version.R;
import com.pribevan.MainActivity.ReleaseOnCompletion;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java.net.HttpURLConnection;

/**
 * Implements SyncCallback so InstallController can report results here; handleProfile is the only
 * callback with a body, and the other three are empty.
 */
public class SignInDialog extends Activity implements DialogInterface.OnClickListener,  SyncCallback {
    private static final String logTag =   SignInDialog.class.getSimpleName();
    public String   ucid, password;
    String personalType="personal",corporateType="corporate",myProfilerType="myprofiler";
    public ProgressDialog progressDialog;
    /**
     * Static, so one controller is shared by all instances; each runInstallTask call replaces it
     * with a new one.
     */
    private static InstallController installController;
    public boolean isReady = false;
    public boolean isBusy = false;
    long lastTickTime=0;
    long lastCheckTime=0;
    long startTime=0;
    long endTime=0;
    String confirmFlag="No";
    EditText ucidInput,extraInput,codeInput;
    int attemptCount=0;
    String installMethod="EMAIL";
    public ImageView closeButton;
    LinearLayout installButton,changeNumberButton;
    /**
     * passwordHash is set in startInstall and passed to the install task. ucidList and nameList
     * are filled in parallel by loadContactsAndUcids.
     */
    String passwordHash, profileType="Personal",installOption,ucidList[],nameList[];
    int installState=0,hasEmailContact=0;
    RelativeLayout codeLayout;
    NetworkInfo activeNetwork;
    SharedPreferences preferences;
    String language = "en";
    TextView timerText;
    Button resendButton;
    Context context;
    /**
     * "Yes" means the next install press sends a code, and "NO" means it verifies the typed code;
     * the install handler compares the value ignoring case.
     */
    String codeRequestState = "Yes";
    /**
     * Created with a 60-second span when the first code is sent; the resend and change-number
     * handlers reuse this same instance.
     */
    ResendTimer resendTimer;
    Spinner countrySpinner;
    /**
     * Firebase delivers the outcome of sendVerificationCode to these callbacks on the activity's
     * behalf.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Kept for verifyCode, which pairs this id with the typed code to build the
            // credential.
            verificationId = s;
        }

        // Called when Firebase completes verification without the user typing, for example by
        // auto-retrieving the SMS.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            String code = phoneAuthCredential.getSmsCode();
            System.out.print("OPT 1" + code);
            // When the SMS code is available, it is shown in the code box and goes through the
            // same verifyCode path as a typed code; otherwise the credential is used directly.
            if (code != null) {
                codeInput.setText(code);
                verifyCode(code);
            } else {
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown. codeRequestState stays "NO", so the next install press still
            // tries to verify a code.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };
    private String verificationId;
    private FirebaseAuth auth;
    public static String currentLanguage,languageCode;

    /**
     * Each CountryCodes entry is split on commas: field 0 is the dial code, which onCreate lists
     * in the spinner with a "+", and field 1 is compared with the SIM country ISO. The spinner
     * index matches because onCreate builds its list from the same array in the same order. For
     * example, a SIM ISO of "de" becomes "DE" and selects the first entry whose second field is
     * "DE". The method returns " " if no permission is held, there is no manager or nothing
     * matches; onCreate uses only the spinner selection and ignores the return value.
     */
    private String detectCountryCode() {
        System.out.println("Country find code ");
        String countryID = " ";

        //Method 1 --- Using SIM information
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Holding any one of these three permissions is enough to read the SIM country.
        boolean permissionGiven = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        permissionGiven = permissionGiven || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
        permissionGiven = permissionGiven || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if(permissionGiven)
            if(manager != null)
            {
            String simCountry = manager.getSimCountryIso().toUpperCase();
            System.out.println("Country find code2 ");
            Log.v("TAG", "CountryID" + simCountry);

            String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
            for(int i=0; i<rl.length; i++)
            {
                String[] g = rl[i].split(",");
                if(g[1].trim().equalsIgnoreCase(simCountry.trim()))
                {
                    countryID = g[0];
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
        System.out.println("Country find code 3"+countryID);
        return countryID;
    }
    private String resolveProfileType(String profileId)
    {
        // Only the length decides: "123456789" gives "Personal" and "12345678" gives null.
        // startInstall stores the result in profileType, and executeTask passes it to the install
        // task.
        if(profileId.length() == 9)
        {
            return "Personal";
        }
        else return null;
    }
    /**
     * Always false, so the contact scan in loadContactsAndUcids ends only at the first contact
     * with an email or at the end of the cursor.
     */
    private boolean isScanCancelled()
    {
        return false;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, and "" if MD5 is not available.
     * getBytes uses the platform's default charset.
     */
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes 255, which
                // is "ff". The loop below pads single digits, so byte 10 gives "a" and then "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the stored Firebase registration id to the server; shows an error dialog if none is stored or the request fails, unless the screen is finishing.
     */
    @SuppressLint("StaticFieldLeak")
    private void registerDeviceToken(final String ucid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                System.out.println("my testing value"+ucid);
                String msg = "";
                // Reads the stored registration id on the background thread; when it is missing,
                // msg stays "" and onPostExecute shows the error dialog.
                preferences = context.getApplicationContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                String regId = preferences.getString("regId", null);

                if (!TextUtils.isEmpty(regId)) {
                    Log.e(logTag, "Firebase reg id: " + regId);
                    msg = "Registration ID :" + regId;
                    System.out.println("my testing value 1"+msg);
                    try {
                        String lang = loadLanguage();
                        // send reg id to server
                        System.out.println("google register "+MainActivity.baseUrl + "/WSV5/installed_deviceToken.php?deviceToken=" + regId + "&deviceType=android&UCID=" + SignInDialog.this.ucid+"&DEVICEID="+getAndroidDeviceId()+"&lang="+lang);
                        // The URL uses the activity's ucid field and not the method parameter,
                        // which is only logged. The device id comes from getAndroidDeviceId and
                        // the language from loadLanguage.
                        String myWebLink = MainActivity.baseUrl + "/WSV5/installed_deviceToken.php?deviceToken=" + regId + "&deviceType=android&UCID=" + SignInDialog.this.ucid+"&DEVICEID="+getAndroidDeviceId()+"&lang="+lang;
                        URL url = new URL(myWebLink);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        // Opening the input stream sends the GET request, but the response body is
                        // never read. HttpURLConnection throws IOException on an HTTP error
                        // status, so such a status also ends up as an "Error :" message.
                        con.getInputStream();

                    } catch (IOException e) {
                        msg = "Error :" + e.getMessage();
                    }
                }
                System.out.println("my testing value 2"+msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // The progress dialog is dismissed only on this failure path. On success,
                // handleProfile goes on to finish the activity.
                if ((TextUtils.isEmpty(msg) || msg.startsWith("Error :")) && !isFinishing()) {
                    progressDialog.dismiss();
                    Dialog dialog = new MessageDialog(context,null,"Processing Problem", "Reg ID Creation Failed."+
                            "Either you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet " +
                            "and try registering again after some time.","Error");

                    dialog.show();
                    dialog.setCancelable(true);

                }
            }
        }.execute(null, null, null);
    }
    /**
     * Callers pass the full number, with the spinner's "+" dial code placed before the typed
     * digits. Automatic retrieval waits 10 seconds, and results arrive through
     * verificationCallbacks.
     */
    private void sendVerificationCode(String ucid){
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(ucid).setTimeout(10L, TimeUnit.SECONDS)
                .setCallbacks(verificationCallbacks).setActivity(this).build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Success continues into startInstall. On failure the code box first gets the generic
     * processing-problem error, which is replaced by the invalid-code message when the exception
     * is FirebaseAuthInvalidCredentialsException.
     */
    private void signInWithCredential(PhoneAuthCredential credential){
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startInstall();
                        } else {
                            codeInput.setError(context.getResources().getString(R.string.msg_proces_problem));
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                codeInput.setError(context.getResources().getString(R.string.invalid_char_valid));
                            }
                        }
                    }
                });
    }

    private void verifyCode(String code) {
        System.out.println("verify the values  "+code);
        try {
            // Any exception while building the credential, for example a missing verificationId,
            // is shown as the invalid-code error on the code box.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential);
        } catch (Exception e) {
            codeInput.setError(context.getResources().getString(R.string.invalid_char_valid));
            codeInput.requestFocus();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void handleAction(ProfilerInstallTask task) {

    }

    /**
     * Runs after the install task completes, unless it was cancelled. The task reports through
     * static fields on ProfilerInstallTask3, resultMessage and profilerUcid, rather than through
     * its return value.
     */
    @Override
    public void handleProfile(ProfilerInstallTask3 task){

        if(!task.isCancelled()){

            try{
                // get() blocks until the task's result is ready. The Boolean is not used, and any
                // exception is only printed.
                Boolean result = task.get();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

            try	{
                System.out.println("status from xml parser:" + ProfilerInstallTask3.resultMessage);
                System.out.println("personal ucid for install:" + ProfilerInstallTask3.profilerUcid);
                // The device token is registered for every task that was not cancelled, before the
                // result message is checked.
                registerDeviceToken(ProfilerInstallTask3.profilerUcid);

            }catch(Exception e){
                System.out.println("Exception while getting parser status:" + e);
            }

            try{
                if(ProfilerInstallTask3.profilerUcid!=null)
                {	Dialog dialog;
                    // The message is matched ignoring case. On success the handler plays a sound,
                    // hides the keyboard, opens first_screen with CLEAR_TOP, starts
                    // MySimpleService and finishes this activity.
                    if(ProfilerInstallTask3.resultMessage.equalsIgnoreCase("personal profiler installed successfully"))
                    {
                        try{
                            MediaPlayer ring = MediaPlayer.create(context, R.raw.android_pro);
                            ring.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
                            ring.start();
                        }
                        catch(IllegalStateException ex){
                            ex.printStackTrace();
                        }

                        try
                        {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();

                        }
                        Intent intent = new Intent(context, first_screen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        // context is this activity (set in onCreate), so the later finish on
                        // context targets the same activity.
                        finish();
                        ucidInput.setText("");
                        extraInput.setText("");

                        Intent i = new Intent(context, MySimpleService.class);
                        context.startService(i);

                        ((Activity) context).finish();
                        return;
                    }
                    else if(ProfilerInstallTask3.resultMessage.equalsIgnoreCase("personal profiler already exist"))
                    {
                        Intent intent = new Intent(context, first_screen.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        // Clears the shared static so later readers of profilerUcid see null.
                        ProfilerInstallTask3.profilerUcid=null;
                        return;
                    }
                    else if(ProfilerInstallTask3.resultMessage.startsWith("error#"))
                    {
                        // Shows the text after the first '#': "error#Number blocked" gives "Number
                        // blocked".
                        dialog = new MessageDialog(context,null,context.getResources().getString(R.string.msg_proces_problem),ProfilerInstallTask3.resultMessage.split("#")[1],"error");
                        dialog.show();
                        dialog.setCancelable(true);
                    }
                }
                else
                {
                    Dialog dialog;
                    if(ProfilerInstallTask3.resultMessage.startsWith("error#"))
                    {
                        dialog = new MessageDialog(context,null,context.getResources().getString(R.string.msg_proces_problem),ProfilerInstallTask3.resultMessage.split("#")[1],"error");
                        dialog.show();
                        dialog.setCancelable(true);
                    }
                    else if(ProfilerInstallTask3.resultMessage.equalsIgnoreCase("unknown exception"))
                    {System.out.println("unknown exception error:  "	+ ProfilerInstallTask3.resultMessage);
                        dialog = new MessageDialog(context,null,context.getResources().getString(R.string.msg_proces_problem),
                                context.getResources().getString(R.string.unkown)
                                        + "\n"+context.getResources().getString(R.string.body_connecting_msgs), "error");
                        dialog.show();
                        dialog.setCancelable(true);
                    }
                    else {
                        dialog = new MessageDialog(context,null,context.getResources().getString(R.string.msg_proces_problem),
                                context.getResources().getString(R.string.unkown)
                                        + "\n"+context.getResources().getString(R.string.body_connecting_msgs), "error");
                        dialog.show();
                        dialog.setCancelable(true);
                    }
                }}
            catch(Exception e){
                System.out.println("Exception in getting Task status:  "+e);
            }

        }
    }
    @SuppressLint("HardwareIds")
    public String getAndroidDeviceId() {
        // Falls back to a fresh random UUID when ANDROID_ID is null or empty. That UUID is not
        // stored, so in that case each call returns a different id.
        String deviceId = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(deviceId==null || deviceId.equalsIgnoreCase("")){
            deviceId= UUID.randomUUID().toString();
        }
        return deviceId;
    }

    @Override
    public void handleMessage2(ProfilerInstallTask2 task) {

    }

    @Override
    public void handleResponse(ProfilerSyncTask task) {

    }
    /**
     * Counts down the wait before a resend, and its ticks keep timerText in "00:ss" form. Times of
     * a minute or more would print as "00:60" and up, but onCreate always starts it at 60000 ms,
     * so the first tick shows about "00:59".
     */
    public class ResendTimer extends CountDownTimer
    {
        public ResendTimer(long startTime, long interval)
        {
            super(startTime, interval);
        }
        @Override
        public void onFinish() {
            resendButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 9500 ms gives 9, which is padded to "00:09",
            // and 45000 ms gives "00:45".
            long seconds = millisUntilFinished / 1000;

            if (seconds<10){
                timerText.setText("00:0" + seconds);
            }
            else {
                timerText.setText("00:" + seconds);
            }

        }
    }

    public SignInDialog()  {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the other methods and callbacks resolve resources and views through
        // context.
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent background and no title bar make the activity look like a dialog, and
        // setFinishOnTouchOutside(false) stops a touch outside it from closing it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.signin_layout);

        setFinishOnTouchOutside(false);

        try {
            // If language detection throws, language keeps its default "en", which is also the
            // language Firebase uses for the SMS.
            language = MainActivity.detectLanguageCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        auth = FirebaseAuth.getInstance();
        auth.setLanguageCode(language);

        ucidInput = findViewById(R.id.ucid_ed);
        changeNumberButton = findViewById(R.id.button2);
        installButton = findViewById(R.id.install_but);
        closeButton = findViewById(R.id.closebutton);
        timerText = findViewById(R.id.timeCount);
        resendButton = findViewById(R.id.buttonresend);
        codeLayout = findViewById(R.id.pass_layout);
        // Both fields point at the same EditText, so clearing extraInput in handleProfile clears
        // the code box.
        codeInput = extraInput = findViewById(R.id.editTextCode);

        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        ArrayList<String> drawableList = new ArrayList<>();
        for(String s: rl)
        {
            String[] g = s.split(",");
            // Each spinner item is "+" plus field 0 of the entry, so its text can be placed
            // directly before the typed number.
            drawableList.add("+"+g[0]);
        }
        countrySpinner = findViewById(R.id.spinner);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, drawableList);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySpinner.setAdapter(spinAdapter);
        detectCountryCode();

        changeNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the screen back into the number-entry state, so the next install press
                // sends a new code.
                ucidInput.setText("");
                ucidInput.requestFocus();
                codeLayout.setVisibility(View.GONE);
                codeRequestState = "Yes";
                resendTimer.cancel();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ucid = ucidInput.getText().toString().trim();
                String flag = countrySpinner.getSelectedItem().toString();
                // For example, "+49" and "15123456" give "+4915123456". The existing timer is
                // started again from its full 60 seconds.
                String mobileWithCountryCode = flag + ucid;
                sendVerificationCode(mobileWithCountryCode);
                resendButton.setVisibility(View.INVISIBLE);
                timerText.setVisibility(View.VISIBLE);
                resendTimer.start();

            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("verify the values  "+codeRequestState);
                // "NO" means a code has already been requested and the entered code is verified
                if (codeRequestState.equalsIgnoreCase("NO")) {
                    String code = codeInput.getText().toString().trim();
                    System.out.println("verify the values  "+code);
                    if (code.isEmpty() || code.length() < 6) {
                        codeInput.setError(context.getResources().getString(R.string.install_own_cor_emp));
                        codeInput.requestFocus();
                        return;
                    }
                    // Stops the countdown so the resend button does not reappear while the code is
                    // being checked.
                    resendTimer.cancel();
                    System.out.println("OPT "+code);
                    verifyCode(code);
                } else {
                    ucid = ucidInput.getText().toString().trim();
                    // For a non-empty number, the handler shows the code box, sends the SMS,
                    // starts a new 60-second timer that ticks each second and switches to the
                    // verify stage. An empty number shows an error dialog instead.
                    if(!(ucid.length()==0)) {
                        String flag = countrySpinner.getSelectedItem().toString();
                        String mobileWithCountryCode = flag + ucid;
                        codeLayout.setVisibility(View.VISIBLE);
                        sendVerificationCode(mobileWithCountryCode);
                        resendTimer = new ResendTimer(60000, 1000);
                        resendTimer.start();
                        codeRequestState = "NO";
                    }else {
                        Dialog dialog = new MessageDialog(context, null, context.getResources().getString(R.string.msg_proces_problem),
                                context.getResources().getString(R.string.install_own_per_emp), "error");
                        dialog.show();
                        dialog.setCancelable(true);
                        ucidInput.requestFocus();
                    }

                }
            }
        });

    }
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 100 is forwarded to the superclass; other request codes are dropped.
        if(requestCode==100){
            if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                int secondResult = grantResults[1];
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    public void startInstall()
    {		passwordHash=md5("aa");
            // The number is read again from the input without the dial code, so the install task
            // receives only the local digits.
            ucid=ucidInput.getText().toString().trim();

            password="aa";

            profileType=resolveProfileType(ucid);

            activeNetwork = ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            System.out.println("install button clicked.....");
            Dialog dialog;
            if (ucid.length() != 0) {
                NetworkInfo info = activeNetwork;
                // A null active network and a disconnected one both show the connection-problem
                // dialog and stop here.
                if (info != null) {
                    if (!info.isConnected()) {
                        dialog = new MessageDialog(this.context,null,context.getResources().getString(R.string.msg_proces_problem),
                                context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs), "error");
                        dialog.show();
                        dialog.setCancelable(true);
                        return;
                    }
                    // If Play services are unavailable, no dialog is shown and no task is started.
                    if (isPlayServicesAvailable(this.context)) {
                    progressDialog=ProgressDialog.show(this.context, "", this.context.getString(R.string.blue_installing_var));
                    progressDialog.setContentView(R.layout.progress_dialog_activate);
                    progressDialog.setCancelable(false);
                    runInstallTask();
                }

            }else{
                    dialog = new MessageDialog(this.context,null,context.getResources().getString(R.string.msg_proces_problem),
                            context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs), "error");
                    dialog.show();
                    dialog.setCancelable(true);
            }


            }else{
                dialog = new MessageDialog(this.context,null,context.getResources().getString(R.string.msg_proces_problem),
                        context.getResources().getString(R.string.install_own_per_emp), "error");
                dialog.show();
                dialog.setCancelable(true);
                ucidInput.requestFocus();
            }

    }
    public boolean isPlayServicesAvailable(Context context)	{
        GoogleApiAvailability googleApiAvailability =  GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Status 0 means available, and any other status returns false. The resolvable-error
        // branch only builds a message string and does not show it.
        if (status != 0) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorString(status);
            }
            return false;
        }
        else
            return true;
    }
    /**
     * Marks the install as started and creates a new controller. Creating the controller also runs
     * loadContactsAndUcids synchronously on this thread.
     */
    public void runInstallTask()
    {	installState=1;

        installController = new InstallController(this, this);
        // context is this activity, not a ProfilerInstallTask3, so setTask does nothing here;
        // executeTask sets the task and starts it.
        installController.setTask(context);

        try {
            ProfilerInstallTask3 installTask;
            installTask=new ProfilerInstallTask3(this.context);
            installController.executeTask(installTask);

        } catch (Exception e) {
            System.out.println("Exception in calling of install profiler task"+e);
        }
    }
    /**
     * Connects a running ProfilerInstallTask3 to the activity: it shows the task's progress in
     * progressDialog and passes the finished task to listener.handleProfile. The SignInDialog
     * passed to the constructor is not stored.
     */
    public final class InstallController implements Map_Voucher.ProgressListener {
        private ProfilerInstallTask3 task;

        private final SyncCallback listener;

        public InstallController( SignInDialog context,SyncCallback listener)
        {
            this.listener = listener;
            try {
                loadContactsAndUcids();
            }catch(Exception ex){
                System.out.println("exception in progress dialog:"+ex);
            }
        }

        @Override
        public void onTaskCancelled()
        {
            // Closes the progress dialog and hands the task to the listener, then drops the
            // controller's reference. handleProfile checks isCancelled itself.
            progressDialog.dismiss();

            listener.handleProfile(task);
            task = null;
        }

        @Override
        public void updateProgress(String progress) {
            // Shows the dialog again if something had hidden it, so progress messages stay
            // visible.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.setMessage(progress);
        }


        public void setTask(Object taskObj) {
            if (taskObj instanceof ProfilerInstallTask3) {
                task = (ProfilerInstallTask3) taskObj;
                task.start(this, null, null,null,null,null,null);

            }
        }

        public void executeTask(ProfilerInstallTask3 task) {
            this.task = task;
            System.out.println("the values for installing  are: "+installMethod+"  "+profileType+"  "+ucid+" " +password);
            // Hands over the install method "EMAIL", the profile type chosen by number length, the
            // local number and the MD5 hash, along with installOption and this activity, then
            // executes the task.
            this.task.start(this, installMethod, profileType, ucid,passwordHash,installOption,context);
            this.task.execute();
        }

    }
    public void loadContactsAndUcids(){
        System.out.println("database Access1");
        String query=null;
        LoyaltyDatabase myDb = LoyaltyDatabase.getInstance(context);
        myDb.openDatabase();

        // Selects active PERSONAL profiles sorted case-insensitively by the second selected
        // column, first_name.
        query="SELECT ucid,first_name,middle_name,last_name from personal where profiler_type = 'PERSONAL' AND profiler_status='ACTIVE' ORDER BY 2 COLLATE nocase;";

        ArrayList<ArrayList<String>> results = myDb.query(query,null);
        ArrayList<String> rowData;
        int i=0;
        System.out.println("total with phonebook and pribevan size"+results.size());
        // Both arrays have one slot per row. A row that throws while being read leaves null at its
        // index.
        ucidList=new String[results.size()];
        nameList=new String[results.size()];
        System.out.println("skip all size"+results.size());
        for(i=0;i<results.size();i++)
        {
            rowData=results.get(i);
            System.out.println("list all size"+rowData);
            try{
                ucidList[i]=rowData.get(0);

                // A middle name of a single space counts as absent, giving "first last"; otherwise
                // the result is "first middle last". "&#039;" is turned back into an apostrophe,
                // so "O&#039;Neil" becomes "O'Neil".
                if(rowData.get(2).equals(" "))
                    nameList[i]=rowData.get(1).replaceAll("&#039;","'").trim()+" "+rowData.get(3).replaceAll("&#039;","'").trim();
                else
                    nameList[i]=rowData.get(1).replaceAll("&#039;","'").trim()+" "+rowData.get(2).replaceAll("&#039;","'").trim()+" "+rowData.get(3).replaceAll("&#039;","'").trim();
            }
            catch(Exception ex){
                System.out.println("error "+ex);
            }

        }

        try {
            System.out.println("disemail list 1");
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    if(isScanCancelled())
                        break;

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    System.out.println("disemail list id"+id);
                    Cursor hasEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                    // Stops at the first contact with at least one email address and sets
                    // hasEmailContact to 1. Contacts without email only close their own cursor and
                    // the loop continues.
                    if(hasEmail.getCount() >0)
                    {

                        hasEmailContact =1;
                        break;
                    }
                    hasEmail.close();
                }

                cur.close();

                // Reached only when the contacts cursor has rows; if the phone book is empty, the
                // database is not closed here.
                myDb.close();
            }
        } catch (Exception e) {
            System.out.println("No content in phone book");
        }
    }
    /**
     * Reads the language name from the first settings row and maps "Deutsch" to "de", "Español" to
     * "es" and any other name to "en". The results go into static fields shared by all instances.
     * If reading fails, the previous languageCode is returned, which is null if it was never set.
     */
    public String loadLanguage()
    {	System.out.println("database Access1");
        LoyaltyDatabase myDb = LoyaltyDatabase.getInstance(context);
        try{
        String query=null;
        myDb.openDatabase();
        query="SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> languageList = myDb.query(query,null);
        ArrayList<String> list = languageList.get(0);
        currentLanguage = list.get(0);
        System.out.println("Current db language is: "+currentLanguage);

        if(currentLanguage.equals("Deutsch"))
            languageCode = "de";
        else if(currentLanguage.equals("Español"))
            languageCode = "es";
        else
            languageCode = "en";
        myDb.close();
    } catch (Exception ex) {
        System.out.println("Error in creating the database: " + ex);
    }
        return languageCode;
    }

}
