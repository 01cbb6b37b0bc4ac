// Stand-in for Firebase App Check (a Google service, not rebuilt): it belongs to the default
// FirebaseApp, so getInstance needs FirebaseApp.initializeApp first, and it keeps the provider
// factory installed; no attestation is made, as the stand-in services check none.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckProviderFactory providerFactory;

    public static FirebaseAppCheck getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
