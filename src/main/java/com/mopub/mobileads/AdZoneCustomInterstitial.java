/*
 * Adapts AdZone interstitial requests to MoPub custom-event interstitials, acting as its own GDPR
 * consent listener. loadInterstitial stores the context, MoPub listener and AdZone ID, then asks
 * AdZoneUtility to update consent. The ad is requested only when AdZone calls
 * onGDPRConsentChanged, and the resulting AdRequest is kept in mAdRequest. showInterstitial later
 * shows that request, while the listener from createAdListener relays load, click, show, dismiss
 * and failure events to MoPub.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/*
 * AdZone interstitial ad implementation for MoPub mediation
 */

public class AdZoneCustomInterstitial extends CustomEventInterstitial implements GDPRConsentChangeListener {
    /**
     * Left unchanged when the server extras lack the ID key, so it may be null or hold an earlier
     * load's value.
     */
    String adZoneAdUnitId = null;
    /**
     * Kept because the request is made later from the consent callback, which gets no context.
     */
    private Context mContext;
    private AdRequest mAdRequest;
    private CustomEventInterstitialListener mEventListener;

    private AdRequestListener createAdListener() {

        return new AdRequestListener() {

            @Override
            public void OnClicked(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad clicked");

                if (mEventListener != null)
                    mEventListener.onInterstitialClicked();
            }

            @Override
            public void OnCollapsed(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad closed");

                if (mEventListener != null)
                    mEventListener.onInterstitialDismissed();
            }

            // MoPub interstitials have no expand event, so this one is ignored.
            @Override
            public void OnExpanded(AdRequest adRequest) {
            }

            @Override
            public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d(adZoneError.toString() +  " Interstitial Ad failed");

               if (mEventListener != null)
                    mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnLoaded(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad loaded");

                if (mEventListener != null)
                    mEventListener.onInterstitialLoaded();
            }

            @Override
            public void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Interstitial Ad show failed");

                if (mEventListener != null)
                    mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnShown(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad shown");

                if (mEventListener != null)
                    mEventListener.onInterstitialShown();
            }
        };
    }

    /*
     * Requires a context (Activity), a listener, additional parameters and server extras
     */
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;
        mEventListener = customEventInterstitialListener;

        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }
        /*
         * The interstitial is requested once the GDPR consent has been updated
         */
        AdZoneUtility.handleGDPR(mContext, this);
    }

    /*
     * Requests the interstitial ad after the consent update
     */
    @Override
    public void onGDPRConsentChanged(GDPRConsentState gdprConsentState, GDPRApplies gdprApplies) {
        // Runs on each consent callback and replaces any earlier request.
        mAdRequest = requestAdZoneInterstitial(adZoneAdUnitId);
    }

    /*
     * Interstitials are shown here - AdZone's method of displaying ads
     */
    @Override
    public void showInterstitial() {

        try {
            // A request that is not ready is not shown; its state is logged instead.
            if (mAdRequest != null && mAdRequest.isReadyToShow()) {

                // Only a true result returns early; false, a missing or unready request, or an
                // exception all reach the failure report below.
                if (mAdRequest.Show()) {
                    // OnShown in the ad listener has called onInterstitialShown.
                    return;
                }
            } else {
                if (mAdRequest == null) {
                    MoPubLog.d("Interstitial Ad is in invalid state, failed to Show");
                } else {
                    MoPubLog.d("Interstitial Ad is in invalid state - " + mAdRequest.getAdRequestState().toString() + ", failed to Show");
                }
            }
        } catch (Exception e) {
            MoPubLog.d("Failed to show Interstitial Ad, " + e.getMessage() );
        }

        // Every failed path ends here with UNSPECIFIED, as none carries an AdZone error to map.
        if (mEventListener != null)
            mEventListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
    }

    /*
     * Override to destroy resources used by the AdZoneInterstitial
     */
    @Override
    protected void onInvalidate() {
        // Only the request is dropped; mContext and mEventListener keep their values, and a later
        // showInterstitial reports a failure.
        mAdRequest = null;
    }

    /*
     * Request AdZone interstitial ad
     */
    protected AdRequest requestAdZoneInterstitial(@NonNull final String adZoneId) {
        // With a listener set, a null or empty ID fails the load as a configuration error and
        // returns null, leaving nothing to show.
        if (TextUtils.isEmpty(adZoneId) && mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return null;
        } else {
            MoPubLog.d("Request Interstitial Ad from AdZone custom interstitial, version " + AdZoneUtility.getVersion());

            return AdZone.Interstitial(mContext, adZoneId, createAdListener());
        }
    }
}
