package com.renriria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the AdZone SDK: starts the core page, keeps the consent up to date and asks the
 * core page for full screen ads.
 */
public class AdZone {

    private static final String TAG = "AdZone";

    /**
     * Hidden WebView running the core page. It is null before Start.
     */
    static WebView coreWebView;

    /**
     * True once the core page has reported loadsuccess. Ads are asked for only then.
     */
    static boolean started;

    /**
     * Requests sent to the core page and not yet answered, by request id.
     */
    static final Map<String, AdRequest> pendingRequests = new HashMap<String, AdRequest>();

    /**
     * Replaced on each Start, so only the latest listener hears of the core page's load.
     */
    private static InitializationListener initializationListener;

    private static final AdZoneCoreListener coreListener = new AdZoneCoreListener() {
        @Override
        public void onCoreEvent(AdZoneCoreEvent event, Map<String, Object> params) {
            AdZoneLogger.sharedLogger().debug(TAG, "Core event " + event + " " + params);
            AdRequest adRequest;

            switch (event) {
                case LOADSUCCESS:
                    started = true;
                    if (initializationListener != null) {
                        initializationListener.onSuccess();
                    }
                    break;
                case LOADFAILURE:
                    if (initializationListener != null) {
                        initializationListener.onFailure(errorFrom(params, AdZoneError.E_30105));
                    }
                    break;
                case LOADADSUCCESS:
                    // The request is removed when it is found, so a second answer with the same id
                    // is dropped. Null params, or a missing or unknown id, are ignored.
                    adRequest = (params != null) ? pendingRequests.remove(params.get("id")) : null;
                    if (adRequest != null) {
                        adRequest.onLoadSuccess((String) params.get("markup"));
                    }
                    break;
                case LOADADFAILURE:
                    adRequest = (params != null) ? pendingRequests.remove(params.get("id")) : null;
                    if (adRequest != null) {
                        // E_30401 is used when the event names no known error.
                        adRequest.onLoadFailure(errorFrom(params, AdZoneError.E_30401));
                    }
                    break;
            }
        }
    };

    private AdZone() {
    }

    /**
     * The "error" parameter of a core event is an AdZoneError or its name.
     */
    private static AdZoneError errorFrom(Map<String, Object> params, AdZoneError fallback) {
        Object error = (params != null) ? params.get("error") : null;
        if (error instanceof AdZoneError) {
            return (AdZoneError) error;
        }
        for (AdZoneError adZoneError : AdZoneError.values()) {
            if (adZoneError.name().equals(error)) {
                return adZoneError;
            }
        }
        return fallback;
    }

    public static String getVersion() {
        return FMSDKUtils.getVersion();
    }

    /**
     * Starts the SDK: loads the core page in a hidden WebView. The listener is told once the page
     * reports that it loaded, or failed to.
     * @param application the host application
     * @param listener    told of success or failure
     * @param options     for example "logging.globalLogLevel" (an ELogLevel) and
     *                    "optimization.shouldPauseWebViewTimersOnAdClose" (a Boolean)
     */
    public static void Start(Application application, InitializationListener listener, Map<String, Object> options) {
        initializationListener = listener;
        // Because started is reset and pending requests are dropped, answers to requests made
        // before this Start are ignored, and new ads wait for the new page's load success.
        started = false;
        pendingRequests.clear();

        // Options are set before anything reads them: the log level right below, and the timer
        // option when ads close.
        AdZoneConfigurations.sharedConfigurations().setOptions(options);
        Object logLevel = AdZoneConfigurations.sharedConfigurations().getOption("logging.globalLogLevel");
        if (logLevel instanceof ELogLevel) {
            AdZoneLogger.sharedLogger().setLogLevel((ELogLevel) logLevel);
        }
        AdZonePrivacyManager.getSharedInstance().readSavedConsent(application);
        IDFA.create(application);

        // Destroying the previous core WebView keeps a second Start from leaving two core pages
        // running.
        if (coreWebView != null) {
            coreWebView.destroy();
        }
        coreWebView = new WebView(application);
        coreWebView.getSettings().setJavaScriptEnabled(true);
        coreWebView.setWebViewClient(new CoreWebViewClient(coreListener));
        AdZoneLogger.sharedLogger().info(TAG, "Starting AdZone SDK " + getVersion());
        // Start returns before the page loads; the listener is called later from the core
        // listener.
        coreWebView.loadUrl(AdZoneCoreConfig.getInstance().getCoreUrl());
    }

    /**
     * Stores the consent state, asks whether GDPR applies, then calls the listener once.
     */
    public static void updateGDPRConsent(Context context, final GDPRConsentState gdprConsentState,
                                         final GDPRConsentChangeListener listener) {
        // The state is stored before applicability is asked, so the listener receives the new
        // state.
        AdZonePrivacyManager.getSharedInstance().storeConsentState(context, gdprConsentState);
        AdZonePrivacyManager.getSharedInstance().isGDPRApplicable(context, new GDPRListener() {
            @Override
            public void onGDPRConsentRequired(GDPRApplies gdprApplies) {
                if (listener != null) {
                    listener.onGDPRConsentChanged(gdprConsentState, gdprApplies);
                }
            }
        });
    }

    /**
     * Asks the core page for an interstitial ad.
     */
    public static AdRequest Interstitial(Context context, String adUnitId, AdRequestListener listener) {
        // Full screen requests send 0 by 0 as their size; only banners send real dimensions.
        AdRequest adRequest = new AdRequest(context, adUnitId, "interstitial", 0, 0, listener);
        adRequest.load();
        return adRequest;
    }

    /**
     * Asks the core page for a rewarded ad.
     */
    public static AdRequest Rewarded(Activity activity, String adUnitId, RewardedAdRequestListener listener) {
        // Rewarded takes an Activity, so its later Show passes the Activity check, while
        // Interstitial accepts any Context.
        AdRequest adRequest = new AdRequest(activity, adUnitId, "rewarded", 0, 0, listener);
        adRequest.load();
        return adRequest;
    }
}
