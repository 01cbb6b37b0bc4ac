// Stand-in for Firebase Authentication's PhoneAuthProvider (an SMS sign-in service, not rebuilt).
// verifyPhoneNumber "sends" a random 6-digit code by writing it to the log (Log.i, tag
// "FirebaseAuthStandIn") and calls onCodeSent on the main thread, then onCodeAutoRetrievalTimeOut
// when the timeout has passed (no SMS is read back). A number not in +<country code><number> form
// (E.164, spaces and dashes aside) fails with onVerificationFailed.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {
    private static final String TAG = "FirebaseAuthStandIn";
    /** The code sent for each verification id. */
    static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (options.phoneNumber == null || !options.phoneNumber.replaceAll("[\\s().-]", "").matches("\\+[1-9][0-9]{6,14}")) {
            mainThread.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        sentCodes.put(verificationId, code);
        Log.i(TAG, "SMS to " + options.phoneNumber + " (language " + options.auth.languageCode + "): verification code " + code);
        mainThread.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        mainThread.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.timeoutMillis);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(smsCode)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
