package com.renriria.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One ad asked from the core page. Its creative is shown in a WebView of its own, whose fm://
 * messages (and, for rewarded ads, vast:// messages) reach the listeners.
 */
public class AdRequest {

    /**
     * Where a request stands.
     */
    public enum AdRequestState {
        /**
         * Requests start as CREATED, are LOADING while the core page has them, then become LOADED
         * or FAILED. They become SHOWN after render and CLOSED only when a full screen dialog is
         * dismissed, so a banner stays SHOWN.
         */
        CREATED,
        LOADING,
        LOADED,
        FAILED,
        SHOWN,
        CLOSED
    }

    private static final String TAG = "AdRequest";

    /**
     * A fresh random id for each request. The core page must echo it back as the id parameter so
     * AdZone can find this request among pendingRequests.
     */
    private final String requestId = UUID.randomUUID().toString();
    private final Context context;
    private final String adUnitID;
    private final String type;
    private final int width;
    private final int height;
    private final AdRequestListener listener;
    /**
     * Set after construction by callers; this class only stores and returns it.
     */
    private VideoRequestListener videoRequestListener;
    private AdRequestState adRequestState = AdRequestState.CREATED;
    /**
     * The creative HTML, which is null until onLoadSuccess; render loads it as it is.
     */
    private String markup;
    /**
     * Non-null only while a full screen dialog is up: it is set in Show and cleared on dismissal,
     * which is how a close message tells a full screen ad from a banner.
     */
    private Dialog dialog;

    AdRequest(Context context, String adUnitID, String type, int width, int height, AdRequestListener listener) {
        this.context = context;
        this.adUnitID = adUnitID;
        this.type = type;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public String getAdUnitID() {
        return adUnitID;
    }

    public AdRequestState getAdRequestState() {
        return adRequestState;
    }

    /**
     * Only LOADED counts. render sets SHOWN, so a request can be shown once per load.
     */
    public boolean isReadyToShow() {
        return adRequestState == AdRequestState.LOADED;
    }

    public VideoRequestListener getVideoRequestListener() {
        return videoRequestListener;
    }

    public void setVideoRequestListener(VideoRequestListener videoRequestListener) {
        this.videoRequestListener = videoRequestListener;
    }

    /**
     * Unlike onLoadSuccess, this changes the state only: it stores no markup and calls no
     * listener.
     */
    void markLoaded() {
        adRequestState = AdRequestState.LOADED;
    }

    /**
     * Asks the core page for the ad with window.fm.loadAd. The answer comes back through
     * {@link #onLoadSuccess} or {@link #onLoadFailure}.
     */
    void load() {
        // Both early exits report through onLoadFailure, so the listener hears of the failure
        // synchronously, inside the call to load.
        if (!AdZone.started) {
            onLoadFailure(AdZoneError.E_30400);
            return;
        }
        if (!FMSDKUtils.isNetworkAvailable(context)) {
            onLoadFailure(AdZoneError.E_30600);
            return;
        }
        try {
            AdZonePrivacyManager privacyManager = AdZonePrivacyManager.getSharedInstance();
            JSONObject adJson = new JSONObject();
            adJson.put("id", requestId);
            adJson.put("adUnitId", adUnitID);
            adJson.put("type", type);
            adJson.put("width", width);
            adJson.put("height", height);
            // Consent and GDPR applicability are read when the request is made, so a consent
            // change applies only to requests made after it.
            adJson.put("consent", privacyManager.getGDPRConsentState().getConsentState());
            adJson.put("gdprApplies", privacyManager.getGDPRApplies().getConsentState());

            adRequestState = AdRequestState.LOADING;
            // The request is registered before the script is sent so that AdZone's core listener
            // can match the answer by id. A JSONException thrown earlier leaves the request
            // unregistered.
            AdZone.pendingRequests.put(requestId, this);
            // The JSON object is turned into a literal in the script, for example
            // window.fm.loadAd({"id":"…","type":"banner","width":320,"height":50,…}).
            FMSDKUtils.executeJavaScriptOnWebview("window.fm.loadAd(" + adJson + ")", AdZone.coreWebView, TAG, null);
        } catch (JSONException e) {
            onLoadFailure(AdZoneError.E_30402);
        }
    }

    /**
     * Called from AdZone's core listener after the request has been removed from pendingRequests.
     */
    void onLoadSuccess(String markup) {
        this.markup = markup;
        adRequestState = AdRequestState.LOADED;
        if (listener != null) {
            listener.OnLoaded(this);
        }
    }

    /**
     * Reached both from load's own checks and from the core page's load failure event; the state
     * becomes FAILED either way.
     */
    void onLoadFailure(AdZoneError adZoneError) {
        AdZoneLogger.sharedLogger().info(TAG, "Ad " + adUnitID + " failed to load " + adZoneError);
        adRequestState = AdRequestState.FAILED;
        if (listener != null) {
            listener.OnFailed(this, adZoneError);
        }
    }

    /**
     * Renders the loaded creative in a new WebView whose client routes its messages.
     */
    WebView render(Context viewContext) {
        // Each render makes a new WebView, so a banner shown again by AdZoneView gets a fresh view
        // and router.
        WebView webView = new WebView(viewContext);
        webView.getSettings().setJavaScriptEnabled(true);

        MessageRouter router = new MessageRouter();
        SchemeMessageHandler adMessageHandler = new SchemeMessageHandler();
        adMessageHandler.registerHandler("*", new MessageCallback<WebView, Uri>() {
            @Override
            public void onMessage(WebView key, Uri uri) {
                handleAdMessage(String.valueOf(uri.getHost()).toLowerCase());
            }
        });
        router.addSchemeHandler("fm", adMessageHandler);
        if (listener instanceof RewardedAdRequestListener) {
            VastMessageHandler.register(router, this);
        }
        webView.setWebViewClient(router);
        webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);

        // The state becomes SHOWN as soon as the view is built, before the view is attached or
        // displayed.
        adRequestState = AdRequestState.SHOWN;
        return webView;
    }

    private void handleAdMessage(String message) {
        AdZoneLogger.sharedLogger().debug(TAG, "Ad message " + message);
        if (listener == null) {
            return;
        }
        // Hosts other than these four are logged above and otherwise ignored.
        switch (message) {
            case "click":
                listener.OnClicked(this);
                break;
            case "expand":
                listener.OnExpanded(this);
                break;
            case "close":
                // A full screen ad reports its close when the dialog is dismissed.
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    // A banner has no dialog, so its close is reported here directly.
                    listener.OnCollapsed(this);
                }
                break;
            case "reward":
                if (listener instanceof RewardedAdRequestListener) {
                    ((RewardedAdRequestListener) listener).shouldRewardUser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loaded ad full screen on the request's Activity.
     * @return true when the ad is shown
     */
    public boolean Show() {
        // The Dialog needs an Activity context. A request made with any other context, or one
        // whose state is not LOADED, fails with OnShowFailed and E_30500.
        if (!isReadyToShow() || !(context instanceof Activity)) {
            AdZoneLogger.sharedLogger().info(TAG, "Ad " + adUnitID + " can't be shown in state " + adRequestState);
            if (listener != null) {
                listener.OnShowFailed(this, AdZoneError.E_30500);
            }
            return false;
        }
        final WebView webView = render(context);
        // resumeTimers acts on every WebView in the process, which undoes a pauseTimers made when
        // an earlier ad closed.
        webView.resumeTimers();

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field marks the ad as no longer full screen before the listener
                // hears of the close.
                dialog = null;
                adRequestState = AdRequestState.CLOSED;
                // The option is compared with Boolean.TRUE, so it applies only when it was given
                // as the Boolean true at Start. A string "true" or a missing key leaves the timers
                // running.
                if (Boolean.TRUE.equals(AdZoneConfigurations.sharedConfigurations().getOption("optimization.shouldPauseWebViewTimersOnAdClose"))) {
                    webView.pauseTimers();
                }
                // The WebView is destroyed on every dismissal, so each show needs a new render.
                webView.destroy();
                if (listener != null) {
                    listener.OnCollapsed(AdRequest.this);
                }
            }
        });
        dialog.show();

        // OnShown is sent only after dialog.show returns.
        if (listener != null) {
            listener.OnShown(this);
        }
        return true;
    }
}
