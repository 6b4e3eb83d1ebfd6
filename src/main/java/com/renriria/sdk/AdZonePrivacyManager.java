package com.renriria.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>AdZonePrivacyManager</code> will be used to obtain the current status of GDPR Compliance
 * applicability. If GDPR is applicable for the current user, then SDK will provide an API to check which
 * <code>GDPRConsentState</code> has been recorded
 */
public class AdZonePrivacyManager {

    public static final String URL_GDPR_INFO = "https://req.adnetwork.example/gdpr_info";
    public static final String URL_GDPR_COMPLIANCE = "https://sdk.adnetwork.example/gdpr/gdpr.html";
    /**
     * The single instance is created eagerly in the static block below. Consent and applicability
     * both start as UNKNOWN until they are read from disk, stored or fetched.
     */
    private static AdZonePrivacyManager sharedInstance;
    private GDPRConsentState consentState;
    private GDPRApplies gdprApplies;
    private PrivacyUIListener privacyUIListener;

    static {
        sharedInstance = new AdZonePrivacyManager();
    }

    private AdZonePrivacyManager() {
        consentState = GDPRConsentState.UNKNOWN;
        gdprApplies = GDPRApplies.UNKNOWN;
    }

    /**
     * A missing preference key yields UNKNOWN, and fromInt maps any unrecognised stored int to
     * UNKNOWN. With a null context the in-memory state is left unchanged.
     */
    private void loadConsentFromDisk(Context context) {
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - getStateFromDisk ");
        if (context == null) {
            AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - getStateFromDisk return null ");
            return;
        }
        int state = context.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE)
                .getInt("gdprconsentstate", GDPRConsentState.UNKNOWN.getIntValue());
        consentState = GDPRConsentState.fromInt(state);
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Attempt to obtain preference for GDPR Consent  " + consentState.getConsentState());
    }

    /**
     * Stored as the enum's int value, so those numbers must stay stable across releases. apply()
     * writes in the background. With a null context the in-memory state still changes, but nothing
     * is persisted.
     */
    private void writeConsentToDisk(Context context) {
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - writeToDisk");
        if (context == null) {
            return;
        }
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("gdprconsentstate", consentState.getIntValue());
        preferencesEditor.apply();
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Updated preference for GDPR Consent as " + consentState.getConsentState());
    }

    /**
     * Allows a single instance to be accessed by all modules referring to GDPR state modifications.
     *
     * @return Instance of <code>AdZonePrivacyManager</code>.
     */
    public static AdZonePrivacyManager getSharedInstance() {
        return sharedInstance;
    }

    PrivacyUIListener getPrivacyUIListener() {
        return privacyUIListener;
    }

    void readSavedConsent(Context context) {
        if (context != null) {
            AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - read saved consent information");
            loadConsentFromDisk(context);
        }
    }

    /**
     * The state is stored before the listener is called, so the listener already sees the new
     * value through getGDPRConsentState.
     */
    void setConsentState(Context context, @NonNull GDPRConsentState status) {
        storeConsentState(context, status);

        if (privacyUIListener != null) {
            privacyUIListener.onPrivacyUIClosed(status);
            // The UI is closed, so its listener is not kept any longer.
            privacyUIListener = null;
        }
    }

    /**
     * On every path a non-null listener is called exactly once.
     */
    void handleGDPRInfoResponse(boolean isSuccess, String response, final GDPRListener listener) {

        Boolean gdprFromServerResponse = null;

        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "handle GDPR Info from service  " + isSuccess + " res " + response);

        // A failed request reports UNKNOWN to the listener but leaves the cached gdprApplies
        // untouched.
        if (!isSuccess) {
            if (listener != null) {
                listener.onGDPRConsentRequired(GDPRApplies.UNKNOWN);
            }
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(response);
            // optBoolean gives false when "applies" is absent or not a boolean, so such a response
            // maps to NO. Only unparsable JSON leads to UNKNOWN.
            gdprFromServerResponse = responseJson.optBoolean("applies");

        } catch (JSONException exception) {
            gdprFromServerResponse = null;
        }

        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "GDPR Applies from Server  " + gdprFromServerResponse);


        if (gdprFromServerResponse == null) {
            // Cached here for getGDPRApplies as well as being passed to the listener.
            gdprApplies = GDPRApplies.UNKNOWN;
        } else if (gdprFromServerResponse) {
            gdprApplies = GDPRApplies.YES;
        } else {
            gdprApplies = GDPRApplies.NO;
        }
        if (listener != null) {
            listener.onGDPRConsentRequired(gdprApplies);
        }
    }

    GDPRApplies getGDPRApplies() {
        return gdprApplies;
    }

    /**
     * A null state is ignored: neither memory nor disk changes.
     */
    void storeConsentState(Context context, GDPRConsentState state) {
        if (state != null) {
            consentState = state;
            writeConsentToDisk(context);
        }
    }

    /**
     * Fetch the current State of consent given or recorded by user.
     * If it has not yet been obtained, then this field is set as <code>GDPRConsentState.UNKNOWN</code>
     *
     * @return The <code>GDPRConsentState</code> state recorded
     */
    public GDPRConsentState getGDPRConsentState() {
        return consentState;
    }

    /**
     * Polls API server for a JSON response of the GDPR status for this user.
     * The <code>applies</code> field of the response decides between <code>GDPRApplies.YES</code>
     * and <code>GDPRApplies.NO</code>; on failure <code>GDPRApplies.UNKNOWN</code> is reported.
     *
     * @param context  Current application context for which the check is being queried.
     *                 If <code>null</code>, <code>GDPRApplies.UNKNOWN</code> is reported.
     * @param listener Listener passed with this method call. The callback will be triggered
     *                 with the <code>GDPRApplies</code> determined for the query.
     * @see GDPRApplies
     * @see GDPRConsentState
     */
    public void isGDPRApplicable(Context context, final GDPRListener listener) {

        if (context == null) {
            AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Attempt to check If GDPR Applies on destroyed instance of context ");
            if (listener != null) {
                listener.onGDPRConsentRequired(GDPRApplies.UNKNOWN);
            }
            return;
        }

        // The outcome reaches the listener and is also cached in gdprApplies through
        // handleGDPRInfoResponse.
        NetworkConnector.getNetworkResponse(URL_GDPR_INFO, new NetworkConnector.ResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                handleGDPRInfoResponse(isSuccess, response, listener);
            }
        });
    }

    /**
     * Opens the GDPR consent UI, allowing the user to choose the desired consent state.
     *
     * @param context           Current application context used to start the consent UI.
     *                          If <code>null</code>, the listener is notified of the failure.
     * @param privacyUIListener Listener notified when the consent UI is closed or fails.
     * @see GDPRConsentState
     */
    public void showPrivacyConsentUI(Context context, PrivacyUIListener privacyUIListener) {

        // The listener is kept before the context check, replacing any earlier one.
        // setConsentState later reports the user's choice to this listener.
        this.privacyUIListener = privacyUIListener;

        if (context == null) {
            if (privacyUIListener != null) {
                privacyUIListener.onPrivacyUIFailed(AdZoneError.E_30107);
            }
            this.privacyUIListener = null;
            return;
        }

        Intent intent = new Intent(context, PrivacyConsentActivity.class);
        // The context may not be an Activity. Starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
