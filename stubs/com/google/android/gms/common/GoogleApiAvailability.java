// Stand-in for Play services' GoogleApiAvailability (Google Play services are not rebuilt): the
// Play services the app uses are the stand-ins in stubs/, which are always present, so the check
// answers ConnectionResult.SUCCESS (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED and SERVICE_INVALID. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    public String getErrorString(int errorCode) {
        return errorCode == 0 ? "SUCCESS" : "ERROR_CODE(" + errorCode + ")";
    }
}
