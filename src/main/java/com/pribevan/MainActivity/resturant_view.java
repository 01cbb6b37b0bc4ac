/*
 * Shows the web page passed in the "url" intent extra inside a WebView with JavaScript, storage
 * and geolocation turned on. onCreate applies the app locale, shows the close button only for
 * rating pages, asks for fine location on API 23 and later, configures the WebView and loads the
 * page. PageWebViewClient shows a progress dialog while each page loads and keeps navigation
 * inside the WebView. It also finishes the activity on exit pages and records in closeAction
 * whether the back key may close the screen. Load errors hide the WebView and show a dialog whose
 * OK button finishes with RESULT_CANCELED.
 */
package com.pribevan.MainActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.profiler.MainActivity;

import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class resturant_view extends AppCompatActivity {
    private WebView mapView;
    /**
     * Set to firstFlag when a page starts loading; onPageFinished dismisses the progress dialog
     * only while it equals firstFlag.
     */
    private int pageLoadState;
    Context context;
    /**
     * Starts as a plain, unshown Dialog from onCreate. Because that dialog is not showing, the
     * first onPageStarted replaces it with a ProgressDialog, and onPageFinished sets it back to
     * null.
     */
    Dialog loadingDialog;
    Locale locale;
    Resources resources;
    /**
     * closeAction is "finish" only after a restaurant index page on either host has finished
     * loading; onBackPressed reads it.
     */
    String url, closeAction;
    Button closeButton;
    /**
     * Request code shared by requestPermissions and the switch in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    private final int firstFlag = 1;
    private final int secondFlag = 2;

    /**
     * Answers a page's geolocation request with a non-cancelable Allow/Deny dialog that names the
     * page origin.
     */
    public class GeolocationChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(resturant_view.this).setMessage(origin + " wants to access your location")
                    .setCancelable(false)
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last argument false means the choice is not retained, so the
                            // page asks again on a later request.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).show();
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Nulling after dismiss lets the next onPageStarted create a fresh dialog.
            if (firstFlag == pageLoadState && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Re-evaluated on every finished page, so navigating away from the index page turns
            // the back key off again.
            if (url.startsWith(MainActivity.host("https://main-site.example") + "/restaurant/index.php") || url.startsWith(MainActivity.host("https://second-site.example") + "/restaurant/index.php")) {
                closeAction = "finish";
            } else {
                closeAction = "";
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoadState = firstFlag;
            // A new progress dialog is created only if none is showing, so redirects that start
            // several loads do not stack dialogs.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(resturant_view.this, "", context.getString(R.string.loading), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
            // Set after show, overriding the cancelable true passed to ProgressDialog.show, so the
            // user cannot dismiss it while loading; it goes away in onPageFinished or onDestroy.
            loadingDialog.setCancelable(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The WebView is hidden for every error code, including codes that showErrorDialog has
            // no message for.
            mapView.setVisibility(View.GONE);
            Log.i("ERROR", "GOT Page error : code : " + errorCode + " Desc : " + description);
            showErrorDialog(resturant_view.this, errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urls) {
            // Links to the exit page on either host close the activity, and every other link loads
            // in this same WebView. Returning true stops the system from handing the URL to
            // another app.
            if (urls.startsWith("https://main-site.example/Menu/exit.php") || urls.startsWith("https://second-site.example/Menu/exit.php")) {
                finish();
            } else {
                view.loadUrl(urls);
            }
            return true;
        }
    }

    @TargetApi(23)
    private void requestLocationPermission() {
        List<String> permissionsToRequest = new ArrayList<String>();
        List<String> rational = new ArrayList<String>();
        if (!checkPermission(permissionsToRequest, Manifest.permission.ACCESS_FINE_LOCATION))
            rational.add("Show Location");
        if (permissionsToRequest.size() > 0) {
            if (rational.size() > 0) {
                String message = "App need access to " + rational.get(0);
                for (int i = 1; i < rational.size(); i++)
                    message += ", " + rational.get(i);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @TargetApi(23)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(
                                        permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                                        permissionRequestCode);
                            }
                        });
            } else {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        permissionRequestCode);
            }
        }
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                Map<String, Integer> permissionMap = new HashMap<String, Integer>();
                permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    permissionMap.put(permissions[i], grantResults[i]);
                if ((permissionMap.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "One or More Permissions are DENIED Exiting App :(", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(23)
    private boolean checkPermission(List<String> permissionsToRequest, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;

    }

    /**
     * Maps a WebViewClient error constant to a title and message; codes not in the list leave
     * message null, so no dialog appears. The dialog is not cancelable, and OK sets
     * RESULT_CANCELED and finishes the activity.
     */
    private void showErrorDialog(Context context, int errorCode) {
        String title = null;
        String message = null;
        if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
            title = "Auth Error";
            message = "User authentication failed on server";
        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
            title = "Malformed URL";
            message = "Check entered URL..";
        } else if (errorCode == WebViewClient.ERROR_CONNECT) {
            title = "Connection";
            message = "Failed to connect to the server";
        } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            title = "SSL Handshake Failed";
            message = "Failed to perform SSL handshake";
        } else if (errorCode == WebViewClient.ERROR_FILE) {
            title = "File";
            message = "Generic file error";
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            title = "File";
            message = "File not found";
        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            title = "Connection";
            message = "Failed to connect to the server";
        } else if (errorCode == WebViewClient.ERROR_IO) {
            title = "IO Error";
            message = "The server failed to communicate. Try again later.";
        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            title = "Proxy Auth Error";
            message = "User authentication failed on proxy";
        } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
            title = "Redirect Loop Error";
            message = "Too many redirects";
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            title = "Connection Timeout";
            message = "The server is taking too much time to communicate. Try again later.";
        } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
            title = "Too Many Requests";
            message = "Too many requests during this load";
        } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            title = "Unknown Error";
            message = "Generic error";
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
            title = "Auth Scheme Error";
            message = "Unsupported authentication scheme (not basic or digest)";
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            title = "URI Scheme Error";
            message = "Unsupported URI scheme";
        }
        if (message != null) {
            new AlertDialog.Builder(context).setMessage(message).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog and no permission is requested.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null).create().show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids leaking the dialog window when the activity is
        // destroyed mid-load.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the current page set closeAction to "finish"; super is never
        // called, so the WebView history is not stepped back either.
        if ("finish".equalsIgnoreCase(closeAction)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch turns
            // that case into a no-op.
            getSupportActionBar().hide();
        } catch (NullPointerException ignored) {
        }
        resources = context.getResources();
        LocaleSwitcher localeSwitcher = new LocaleSwitcher();
        localeSwitcher.setAppLocale(resources, locale, context);
        MainActivity.detectLanguageCode();
        setContentView(R.layout.tracking_map);
        mapView = (WebView) findViewById(R.id.map);
        closeButton = (Button) findViewById(R.id.close_but);
        loadingDialog = new Dialog(this);
        // The "url" extra is required, because startsWith is called on it directly below.
        url = getIntent().getStringExtra("url");

        // Only rating pages on either host get the visible close button, labelled with the back
        // text; tapping it finishes the activity.
        if (url.startsWith("https://main-site.example/Menu/rating.php") || url.startsWith("https://second-site.example/Menu/rating.php")) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setText(resources.getString(R.string.button_back_var));
        } else {
            closeButton.setVisibility(View.GONE);
        }


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runtime permissions exist only from API 23, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }

        // Scale 1 together with overview mode and a wide viewport makes the page start zoomed out
        // to fit the screen width.
        mapView.setInitialScale(1);
        mapView.getSettings().setLoadWithOverviewMode(true);
        mapView.getSettings().setUseWideViewPort(true);
        mapView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mapView.setScrollbarFadingEnabled(false);
        mapView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mapView.getSettings().setBuiltInZoomControls(false);
        mapView.setWebViewClient(new PageWebViewClient());
        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.getSettings().setGeolocationEnabled(true);
        mapView.setWebChromeClient(new GeolocationChromeClient());
        // File access is off, while JavaScript, DOM storage, the database and the app cache are
        // on, so pages can keep client-side data.
        mapView.getSettings().setAllowFileAccess(false);
        mapView.getSettings().setAppCacheEnabled(true);
        mapView.getSettings().setDatabaseEnabled(true);
        mapView.getSettings().setDomStorageEnabled(true);
        // Every request from this WebView sends this fixed user agent instead of the device
        // default.
        mapView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]");
        mapView.loadUrl(url);
    }


}
