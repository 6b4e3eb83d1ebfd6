package com.renriria.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class FMSDKUtils {
    private FMSDKUtils() {
    }

    /**
     * Queues the script to run 175 ms later and returns whether it was queued, not whether it ran.
     * new Handler() binds to the calling thread's Looper. On a thread without one it throws, and
     * the method returns false.
     */
    static boolean executeJavaScriptWithDelay(final String script, final WebView webView, final String tag) {

        boolean execStatus = false;

        if (TextUtils.isEmpty(script) || webView == null)
            return execStatus;

        try {
            AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptWithDelay , script = " + script + " after a delay.");

            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {

                    // The script's result is only logged.
                    executeJavaScriptOnWebview(script, webView, tag, null);

                }
            };


            execStatus = handler.postDelayed(r, 175);

        } catch (Exception ex) {
            Log.d(tag, "Failed to create notifier on page load " + ex.getMessage());
        }

        return execStatus;

    }


    /**
     * evaluateJavascript needs API 19. Returns true as soon as evaluation is requested. The result
     * goes to returnCallback when one is given and is otherwise only logged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    static boolean executeJavaScriptOnWebview(final String script, final WebView webView, final String tag, ValueCallback<String> returnCallback) {

        boolean execStatus = false;

        if (TextUtils.isEmpty(script) || webView == null)
            return execStatus;

        AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptOnWebview , script = " + script);

        if (returnCallback == null) {

            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                    AdZoneLogger.sharedLogger().debug(tag, "executed script: " + script);

                }
            });

        } else {

            webView.evaluateJavascript(script, returnCallback);
        }
        execStatus = true;

        return execStatus;
    }


    /**
     * Same 175 ms delay as executeJavaScriptWithDelay, but the script's result is handed to
     * returnCallback.
     */
    static boolean executeJavaScriptWithDelayAndCallback(final String script, final WebView webView, final String tag, final ValueCallback<String> returnCallback) {

        boolean execStatus = false;

        if (TextUtils.isEmpty(script) || webView == null)
            return execStatus;

        try {
            AdZoneLogger.sharedLogger().debug(tag, " executeJavaScriptWithDelay , script = " + script + " after a delay.");

            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {

                    executeJavaScriptOnWebview(script, webView, tag, returnCallback);

                }
            };

            execStatus = handler.postDelayed(r, 175);

        } catch (Exception ex) {
            Log.d(tag, "Failed to create notifier on page load " + ex.getMessage());
        }

        return execStatus;

    }


    /**
     * Retrieves whether a particular bit mask is inside other bit mask.
     * @param flags Mask where to look for the target flag.
     * @param what Mask to be found.
     * @return True if the mask (what) is inside the other one (flags).
     */
    public static boolean bitMaskHasFlag(int flags, int what) {
        // True when any bit of what is set, not all of them. For example, flags 0b0110 with what
        // 0b0011 gives true. A what of 0 always gives false.
        return (flags & what) != 0;
    }


    /**
     * Converts px value to dp.
     * @param px Dimension value to be converted.
     * @param metrics DisplayMetrics object of the current device.
     * @return Dimension value in dp.
     */
    public static int convertToDips(int px, DisplayMetrics metrics) {
        if (metrics == null) return px;
        // Rounds to nearest, e.g. 75 px at density 2.0 gives 37.5 + 0.5, which becomes 38. Null
        // metrics return the input unchanged.
        return (int) (px / metrics.density + 0.5f);
    }

    /**
     * Converts dp value to px.
     * @param dips Dimension value to be converted.
     * @param metrics DisplayMetrics object of the current device.
     * @return Dimension value in px.
     */
    public static int convertToPixels(int dips, DisplayMetrics metrics) {
        if (metrics == null) return dips;
        // Truncates rather than rounds, e.g. 3 dips at density 1.5 gives 4.5, which becomes 4, so
        // converting there and back can lose a unit.
        return (int) (dips * metrics.density);
    }

    /**
     * Retrieves the type of the active network on the device.
     * @param activityContext Context of the app.
     * @return Network type, master classification types retrieved from Android's API.
     */
    public static NetworkConnectionType getActiveNetworkType(Context activityContext) {

        if (activityContext == null) {
            return NetworkConnectionType.UNKNOWN;
        }

        // Without ACCESS_NETWORK_STATE the result is UNKNOWN instead of querying
        // ConnectivityManager.
        if (!FMSDKUtils.isAndroidPermissionGranted(activityContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return NetworkConnectionType.UNKNOWN;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return NetworkConnectionType.UNKNOWN;
        }

        return NetworkConnectionType.fromConnectivityType(connectivityManager.getActiveNetworkInfo());

    }

    /**
     * Returns the bundle name used for mediation comparison.
     *
     * @return Name of the package to be compared in server.
     */
    public static String getApplicationBundleId() {

        // A fixed SDK identifier, not the host app's package. Use getApplicationPackageName for
        // that.
        return "com.renriria.sdk";

    }

    /**
     * Retrieves the name of the package.
     *
     * @param activityContext An application Context.
     *
     * @return Application package name.
     */
    public static String getApplicationPackageName(Context activityContext) {

        if (activityContext != null && !TextUtils.isEmpty(activityContext.getPackageName())) {
            return activityContext.getPackageName();
        } else {
            return "";
        }

    }

    /**
     * Retrieves the last GPS-known location, if any.
     *
     * @param activityContext An application Context.
     *
     * @return Last location get by GPS, null if not found.
     */
    public static Location getLastKnownGPSLocation(Context activityContext) {

        if (activityContext == null) {
            return null;
        }

        if (!isAndroidPermissionGranted(activityContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        LocationManager locationManager = (LocationManager) activityContext.
                getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider is read only with ACCESS_FINE_LOCATION. Returns null when no fix is
        // cached.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

    }

    /**
     * Retrieves the last network-known location, if any.
     *
     * @param activityContext An application Context.
     *
     * @return Last location get by network, null if not found.
     */
    public static Location getLastKnownNetworkLocation(Context activityContext) {

        if (activityContext == null) {
            return null;
        }

        // The network provider accepts either fine or coarse location permission.
        if (!(isAndroidPermissionGranted(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) ||
                isAndroidPermissionGranted(activityContext, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return null;
        }

        LocationManager locationManager = (LocationManager) activityContext.
                getSystemService(Context.LOCATION_SERVICE);

        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Returns the model reported on the OS.
     *
     * @return Model of the device.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Retrieve the location provided by the recent known source of either GPS or network
     *
     * @param activityContext An application Context.
     *
     * @return A recently provided location.
     */
    public static Location getRecentKnownLocation(Context activityContext) {
        Location recentKnownLocation = getLastKnownGPSLocation(activityContext);
        Location lastLocationByNetwork = getLastKnownNetworkLocation(activityContext);

        // Keeps whichever fix is newer, and a tie goes to network, e.g. GPS time 1000 and network
        // time 1000 returns the network fix. If both are null, the result is null.
        if (recentKnownLocation == null) {
            recentKnownLocation = lastLocationByNetwork;
        } else if (lastLocationByNetwork != null &&
                recentKnownLocation.getTime() <= lastLocationByNetwork.getTime()) {
            recentKnownLocation = lastLocationByNetwork;
        }

        return recentKnownLocation;
    }

    /**
     * Returns the SDK version.
     *
     * @return Version of the SDK.
     */
    public static String getVersion() {

        return "2.4.1";

    }

    /**
     * Checks a application android permission
     * @return True if the permission is granted, false if not.
     */
    public static boolean isAndroidPermissionGranted(Context activityContext, String androidPermission) {

        if (TextUtils.isEmpty(androidPermission)) {
            return false;
        }

        if (activityContext == null) {
            return false;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(activityContext,
                androidPermission);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Retrieve the network availability.
     * @param activityContext An application Context.
     * @return True if the network is available.
     */
    public static boolean isNetworkAvailable(Context activityContext) {
        boolean isConnected = false;
        if (activityContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
             // True only when an active network exists and reports itself connected. A null
             // context gives false.
             isConnected = (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo()
                            .isConnected());
        }
        return isConnected;
    }
}
