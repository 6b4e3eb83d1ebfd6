/*
 * Gives the address the core WebView loads and builds the JSON the core page is booted with. That
 * JSON holds app and device details, the screen size in dips, an optional location, the consent
 * state, the ad identifier and the manifest address.
 */
package com.renriria.sdk;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the core page is, and the parameters it is booted with.
 */
public class AdZoneCoreConfig {

    private static final String URL_CORE = "https://sdk.adnetwork.example/core/core.html";

    private static final AdZoneCoreConfig instance = new AdZoneCoreConfig();

    private AdZoneCoreConfig() {
    }

    public static AdZoneCoreConfig getInstance() {
        return instance;
    }

    public String getCoreUrl() {
        return URL_CORE;
    }

    /**
     * Builds the JSON handed to window.fm.boot.
     * @param context context of the core WebView
     * @return the boot parameters, or null when they can't be built
     */
    static JSONObject createBootParameters(Context context) {
        // Any JSONException turns the whole result into null, so callers get either the full
        // object or nothing.
        try {
            AdZonePrivacyManager privacyManager = AdZonePrivacyManager.getSharedInstance();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject bootJson = new JSONObject();
            bootJson.put("sdkVersion", FMSDKUtils.getVersion());
            bootJson.put("bundleId", FMSDKUtils.getApplicationBundleId());
            bootJson.put("packageName", FMSDKUtils.getApplicationPackageName(context));
            bootJson.put("model", FMSDKUtils.getModel());
            bootJson.put("networkType", FMSDKUtils.getActiveNetworkType(context).getType());
            // The screen size goes in dips, the same unit as AdZoneExpandableType's banner sizes.
            bootJson.put("screenWidth", FMSDKUtils.convertToDips(metrics.widthPixels, metrics));
            bootJson.put("screenHeight", FMSDKUtils.convertToDips(metrics.heightPixels, metrics));

            // Latitude and longitude are added only when a recent location is known; otherwise
            // both keys are absent.
            Location location = FMSDKUtils.getRecentKnownLocation(context);
            if (location != null) {
                bootJson.put("latitude", location.getLatitude());
                bootJson.put("longitude", location.getLongitude());
            }
            bootJson.put("consent", privacyManager.getGDPRConsentState().getConsentState());
            bootJson.put("gdprApplies", privacyManager.getGDPRApplies().getConsentState());
            // IDFA.get is null before IDFA.create, and JSONObject.put with a null value removes
            // the key, so idfa is then absent.
            bootJson.put("idfa", IDFA.get());
            bootJson.put("manifestUrl", AdZoneConfigurations.sharedConfigurations().getManifestUrl());
            return bootJson;
        } catch (JSONException e) {
            AdZoneLogger.sharedLogger().error("AdZoneCoreConfig", "Failed to create boot parameters " + e.getMessage());
            return null;
        }
    }
}
