/*
 * Verifies a phone number with Firebase phone authentication, then registers the user with a
 * backend and reports the device token. onCreate reads the form values from the launching intent,
 * sends the first SMS code request and starts a 60-second countdown that gates the resend button.
 * The code arrives either by auto-retrieval or by the sign-in button, and each path ends in
 * signInWithCredential, which uses the verificationId kept from onCodeSent. A successful sign-in
 * builds a RegistrationFlow, which shows a non-cancelable progress dialog and runs a
 * RegistrationTask. handleParseResult then reads the static RegistrationTask.resultMessage and
 * either shows an error dialog or starts DeviceTokenTask, whose result picks the final dialog. The
 * inner classes share the outer context, progressDialog, mobile and verificationId fields.
 */
package com.pribevan.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.profiler.MainActivity;
import app.profiler.RegistrationTask;
import app.profiler.SyncCallback;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.loyalty.Map_Voucher;
import com.pribevan.version.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java.net.HttpURLConnection;

public class VerifyPhoneActivity extends Activity {

    /**
     * Log tag, used only when DeviceTokenTask logs the stored registration id.
     */
    private static final String TAG = VerifyPhoneActivity.class.getSimpleName();
    Button resendButton;
    TextView timerText;
    /**
     * One timer instance is reused: the resend button restarts it, and a valid-length code entry
     * cancels it.
     */
    ResendCountdown resendTimer;
    Context context;
    /**
     * Created in the RegistrationFlow constructor; dismissed by onTaskCancelled, by the failure
     * branch of DeviceTokenTask, or by its onCancelled, which also sets it to null.
     */
    ProgressDialog progressDialog;
    String firstName, mobile, source;
    String countryCode, gender, fullPhone, regToken, lang;
    private EditText codeInput;
    private FirebaseAuth auth;
    /**
     * Holds the id from the latest onCodeSent and stays null until that callback runs;
     * signInWithCode pairs it with the typed code.
     */
    private String verificationId;
    SharedPreferences prefs;

    /**
     * Each call sends a new code request for the full number, with a 10-second auto-retrieval
     * timeout. Results go to verificationCallbacks, and the request is bound to this activity.
     */
    private void startPhoneVerification(String phoneNumber) {
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(10L, TimeUnit.SECONDS)
                .setCallbacks(verificationCallbacks)
                .setActivity(this)
                .build());

    }

    /**
     * Set as a field initializer, so it exists when onCreate first calls startPhoneVerification
     * even though it is declared after that method.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onCodeAutoRetrievalTimeOut(String s) {
                    // Only defers to the superclass; the countdown, not this timeout, decides when
                    // resending is offered.
                    super.onCodeAutoRetrievalTimeOut(s);
                }

                @Override
                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    super.onCodeSent(verificationId, forceResendingToken);
                    // The parameter shadows the field, hence the qualified assignment; a resend
                    // overwrites the id with the newest one.
                    VerifyPhoneActivity.this.verificationId = verificationId;

                }

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    // An instant verification can carry no SMS code; then this callback signs
                    // in with the delivered credential directly.
                    String code = credential.getSmsCode();
                    // Showing the retrieved code in the input lets the user see it; signing in
                    // then pairs it with the stored verificationId.
                    if (code != null) {
                        codeInput.setText(code);
                        signInWithCode(code);
                    } else {
                        signInWithCredential(credential);
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException exception) {
                    // Failure shows only a toast; the countdown keeps running, so resend becomes
                    // available when it finishes.
                    Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
                }


            };

    /**
     * Completes asynchronously. Success moves on to backend registration; failure marks the input
     * with an error and swaps the countdown label for the resend button.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // SMS verify success
                            startRegistrationTask();

                        } else {
                            // The generic message is set first and then overwritten when the
                            // exception is an invalid-credentials one, so only one message is
                            // visible.
                            codeInput.setError(context.getResources().getString(R.string.msg_proces_problem));
                            resendButton.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.INVISIBLE);
                            if (task.getException() instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                codeInput.setError(context.getResources().getString(R.string.invalid_char_valid)); //Invalid or expired verify code
                            }
                        }
                    }
                });
    }

    /**
     * Any exception while building the credential is caught here and shown as an invalid-code
     * error, with resend offered right away.
     */
    private void signInWithCode(String code) {
        try {
            signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code));
        } catch (Exception e) {
            codeInput.setError(context.getResources().getString(R.string.invalid_char_valid));
            codeInput.requestFocus();
            resendButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns ANDROID_ID, or a fresh random UUID when that is null or empty; nothing stores the
     * UUID, so each call in that case yields a different value.
     */
    @SuppressLint("HardwareIds")
    public String getUniqueDeviceId() {
        String device_id = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //if device id null or blank, then instantly generate device id
        if (device_id == null || device_id.equalsIgnoreCase("")) {
            device_id = UUID.randomUUID().toString();
        }
        return device_id;
    }

    // Sends the stored device token to the backend after a successful registration
    public class DeviceTokenTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Stays false unless a stored regId exists and the request completes without an
         * IOException.
         */
        Boolean succeeded = false;

        /**
         * The argument is not kept; the task uses the outer activity's context.
         */
        public DeviceTokenTask(Context applicationContext) {
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // Assigns the outer prefs field on the background thread, then reads regId from
                // the "UserDetails" preferences.
                prefs = context.getApplicationContext().getSharedPreferences("UserDetails", 0);
                String regID = prefs.getString("regId", null);
                // A missing or empty regId skips the request, so doInBackground returns false and
                // the error dialog follows.
                if (!TextUtils.isEmpty(regID)) {
                    Log.e(TAG, "Firebase reg id: " + regID);
                    System.out.println("my testing value 1" + succeeded);

                    System.out.println("~ reg in bg test2." + regToken);

                    // This local shadows the outer countryCode field, and the lang query value
                    // comes from MainActivity.detectLanguageCode, not from the lang extra.
                    String countryCode = MainActivity.detectLanguageCode();
                    System.out.println("~ reg in bg test3." + MainActivity.fallbackUrl + "/WSV5/installed_deviceToken.php?deviceToken=" + regID + "&deviceType=android&UCID=" + mobile + "&DEVICEID=" + getUniqueDeviceId() + "&lang=" + countryCode);
                    // The query carries the registration id, the mobile number as UCID, the device
                    // id and the detected language code.
                    URL url = new URL(MainActivity.fallbackUrl + "/WSV5/installed_deviceToken.php?deviceToken=" + regID + "&deviceType=android&UCID=" + mobile + "&DEVICEID=" + getUniqueDeviceId() + "&lang=" + countryCode);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        // Opening and closing the input stream sends the GET request; the body is
                        // ignored. HttpURLConnection throws IOException here for status codes of
                        // 400 and above, which yields false.
                        conn.getInputStream().close();
                    } finally {
                        // Runs even when reading fails, so the connection is released before the
                        // catch sets the result.
                        conn.disconnect();
                    }
                    succeeded = true;
                }
            } catch (IOException e) {
                succeeded = false;
            }

            System.out.println("my testing value 2" + succeeded);

            return succeeded;
        }


        protected void onProgressUpdate(String... text) {
        }

        /**
         * Runs on the UI thread. True shows the success dialog tagged "register"; false dismisses
         * the progress dialog and shows a connection-problem dialog tagged "error".
         */
        protected void onPostExecute(Boolean result) {
            MessageDialog token;
            if (result) {
                String title = context.getResources().getString(R.string.reg_success_msg);
                String message = context.getResources().getString(R.string.reg_success_text);
                token = new MessageDialog(context, null, title, message, "register");

            } else {

                progressDialog.dismiss();
                String title = context.getResources().getString(R.string.msg_proces_problem);
                String message = context.getResources().getString(R.string.body_connecting_msg) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                token = new MessageDialog(context, null, title, message, "error");
            }
            token.show();
            token.setCancelable(true);
        }


        /**
         * Called instead of onPostExecute when the task is cancelled; the null check makes a
         * second dismissal harmless.
         */
        protected void onCancelled() {

            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // Handles the result of the registration task
    public void handleParseResult(RegistrationTask task) {

        System.out.println("status from xml parser:" + RegistrationTask.resultMessage);
        // Nothing is shown for a cancelled task; the progress dialog is left as it is.
        if (!task.isCancelled()) {
            try {
                // get() waits for the task's result, which is not used; a failure is only printed,
                // and resultMessage is still read below.
                Boolean result = task.get();
                System.out.println("status from xml parser:" + RegistrationTask.resultMessage);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                // A message such as "error#Number taken" becomes "Number taken" in the dialog,
                // since replace removes every "error#". "unknown exception" matches regardless of
                // case and gets generic text. Any other message counts as success.
                if (RegistrationTask.resultMessage.startsWith("error#") || RegistrationTask.resultMessage.equalsIgnoreCase("unknown exception")) {

                    String title, message;
                    MessageDialog token1;
                    if (RegistrationTask.resultMessage.startsWith("error#")) {
                        message = RegistrationTask.resultMessage.replace("error#", "");
                        title = context.getResources().getString(R.string.msg_proces_problem);
                        token1 = new MessageDialog(context, null, title, message, "Errorregister");
                    } else {
                        title = context.getResources().getString(R.string.msg_proces_problem);
                        message = context.getResources().getString(R.string.unkown) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                        token1 = new MessageDialog(context, null, title, message, "errorregister");
                    }
                    token1.show();
                    token1.setCancelable(true);
                } else {

                    // On success the progress dialog stays up; DeviceTokenTask dismisses it only
                    // on failure or cancellation.
                    new DeviceTokenTask(context).execute();

                }

            } catch (Exception e) {
                // Also reached when resultMessage is null, because startsWith then throws a
                // NullPointerException.
                String title = context.getResources().getString(R.string.msg_proces_problem);
                String message = context.getResources().getString(R.string.unkown) + "\n" + context.getResources().getString(R.string.body_connecting_msgs);
                MessageDialog token = new MessageDialog(context, null, title, message, "register");
                token.show();
                token.setCancelable(true);
            }
        }
    }

    // Starts the registration task once the phone number is verified
    protected void startRegistrationTask() {
        System.out.println("Task called...");
        // Building the flow shows the progress dialog at once, before any task runs.
        registrationFlow = new RegistrationFlow(context, null);
        // The argument is this activity, not a RegistrationTask, so configureTask's instanceof
        // check fails and the call leaves parserTask unchanged.
        registrationFlow.configureTask(context);
        registrationFlow.startTask(new RegistrationTask(context));

    }

    // Runs the registration task behind a progress dialog and hands its result to handleParseResult
    public class RegistrationFlow implements com.pribevan.MainActivity.InstallListener, Map_Voucher.ProgressListener {
        /**
         * Null when the flow is created from startRegistrationTask.
         */
        private final SyncCallback listener;
        private RegistrationTask parserTask;

        public RegistrationFlow(Context context, SyncCallback listener) {
            this.listener = listener;
            // Uses the outer activity's context, not the constructor parameter. The custom layout
            // replaces the dialog content, and making it non-cancelable keeps back presses from
            // closing it while registration runs.
            progressDialog = ProgressDialog.show(VerifyPhoneActivity.this.context, VerifyPhoneActivity.this.context.getApplicationContext().getString(R.string.loading_wait_var), VerifyPhoneActivity.this.context.getApplicationContext().getString(R.string.msg_obtaining));
            progressDialog.setContentView(R.layout.process_reg_dialog);
            progressDialog.setCancelable(false);
        }

        @Override
        public void onTaskCancelled() {
            // Dismisses the dialog and hands the held task to handleParseResult, then drops the
            // reference so a repeated call passes null.
            progressDialog.dismiss();
            System.out.println("status from xml parser:" + RegistrationTask.resultMessage);
            handleParseResult(parserTask);
            this.parserTask = null;

        }

        @Override
        public void updateProgress(String text) {
            // Shows the dialog again if it was hidden before updating its message.
            if (!progressDialog.isShowing()) progressDialog.show();
            progressDialog.setMessage(text);


        }

        public void configureTask(Object parserTask) {
            if (parserTask instanceof RegistrationTask) {
                this.parserTask = (RegistrationTask) parserTask;
                // Only a RegistrationTask instance is stored; it is then given null for every
                // registration argument.
                this.parserTask.startRegistration(null, null, null, null, null, null, null);
            }
        }

        public void startTask(RegistrationTask task) {

            this.parserTask = task;
            // The language sent with registration is fixed to this value and also copied to
            // source; the lang extra is not used here.
            String lang = "aa";
            source = lang;

            // Passes this flow together with the fields read in onCreate; execute() then starts
            // the task.
            this.parserTask.startRegistration(this, firstName, mobile, countryCode, gender, lang, context);
            this.parserTask.execute();
        }

    }

    private RegistrationFlow registrationFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Remove Title Bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background with no title bar, and the touch-outside setting, keep a
        // touch outside the window from closing the activity.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_verify_phone);
        // Set before any callback or inner class reads context.
        context = this;

        Intent intent = getIntent();
        firstName = intent.getStringExtra("fname");
        mobile = intent.getStringExtra("mobile");
        countryCode = intent.getStringExtra("conCode");
        lang = intent.getStringExtra("lang");
        // Gender is fixed and regToken starts empty; neither comes from the intent.
        gender = "Male";
        regToken = "";
        // String concatenation: "+1" and "5550100" give "+15550100"; a missing extra becomes the
        // text "null".
        fullPhone = countryCode + mobile;

        auth = FirebaseAuth.getInstance();
        // Uses the lang extra as the language Firebase applies to the SMS it sends.
        auth.setLanguageCode(lang);
        codeInput = findViewById(R.id.editTextCode);
        timerText = findViewById(R.id.timeCount);
        resendButton = findViewById(R.id.buttonresend);
        ImageView close = findViewById(R.id.closebutton);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //first time, start phone verify
        startPhoneVerification(fullPhone);
        // the resend button becomes available once this countdown ends
        resendTimer = new ResendCountdown(60000, 1000);
        // 60000 ms in total with 1000 ms ticks: onTick updates the label each second, and onFinish
        // shows the resend button.
        resendTimer.start();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a new code request, whose onCodeSent replaces verificationId, and start()
                // runs the countdown again from the full 60 seconds.
                startPhoneVerification(fullPhone);
                resendButton.setVisibility(View.INVISIBLE);
                timerText.setVisibility(View.VISIBLE);
                resendTimer.start();
            }
        });

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString().trim();
                // After trimming, fewer than six characters is rejected; longer input and
                // non-digit characters pass through to sign-in.
                if (code.isEmpty() || code.length() < 6) {
                    codeInput.setError(context.getResources().getString(R.string.install_own_cor_emp));
                    codeInput.requestFocus();
                    return;

                } else {
                    // Once cancelled, onFinish never runs; a failed sign-in shows the resend
                    // button instead.
                    resendTimer.cancel();
                }
                // Reached only after the countdown was cancelled, so on failure the sign-in error
                // path itself shows the resend button.
                signInWithCode(code);
            }
        });


    }

    public class ResendCountdown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Swaps the countdown label for the resend button.
         */
        @Override
        public void onFinish() {
            resendButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);

        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates: 9500 ms gives 9 and "00:09"; 45000 ms gives "00:45". The
            // zero padding covers single-digit seconds.
            long diff = millisUntilFinished / 1000;

            if (diff < 10)
                timerText.setText("00:0" + diff);
            else
                timerText.setText("00:" + diff);
        }
    }

}
