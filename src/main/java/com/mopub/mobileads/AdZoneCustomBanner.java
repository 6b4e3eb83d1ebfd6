/*
 * Adapts AdZone banner views to MoPub custom-event banners. loadBanner stores MoPub's listener and
 * the AdZone ID from the server extras, and turns the local width and height into an expandable
 * type. It then creates the view and calls requestAdZone, which updates GDPR consent and loads the
 * ad only from the consent callback. The listener from createAdListener relays view events to
 * MoPub, and onInvalidate clears and drops the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZoneExpandableType;
import com.renriria.sdk.AdZoneView;
import com.renriria.sdk.AdZoneViewListener;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/*
 * AdZone banner ad implementation for MoPub mediation
 */

public class AdZoneCustomBanner extends CustomEventBanner {
    /**
     * Only overwritten when the server extras hold the ID key, so a later load without that key
     * reuses the earlier value.
     */
    private String adZoneAdUnitId = null;
    private CustomEventBannerListener mEventListener;
    private AdZoneView mAdView;

    /**
     * Each callback forwards to mEventListener only when it is set; otherwise the event is just
     * logged.
     */
    private AdZoneViewListener createAdListener() {

        return new AdZoneViewListener() {

            @Override
            public void OnClicked(AdZoneView adView) {
                MoPubLog.d("Ad clicked");

                if (mEventListener != null)
                    mEventListener.onBannerClicked();
            }

            @Override
            public void OnCollapsed(AdZoneView adView) {
                MoPubLog.d("Ad closed");

                if (mEventListener != null)
                    mEventListener.onBannerCollapsed();
            }

            @Override
            public void OnExpanded(AdZoneView adView) {
                MoPubLog.d("Ad expanded ");

                if (mEventListener != null)
                    mEventListener.onBannerExpanded();
            }

            @Override
            public void OnFailed(AdZoneView adView, AdZoneError adZoneError) {
                MoPubLog.d(adZoneError.toString() + " Ad failed");

                // Load and show failures both reach MoPub as onBannerFailed, with the AdZone error
                // mapped by AdZoneUtility.getMoPubError.
                if (mEventListener != null)
                    mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnLoaded(AdZoneView adView) {
                MoPubLog.d("Ad loaded");

                // The ad is shown in the view before the view is handed to onBannerLoaded.
                adView.showAd();

                if (mEventListener != null)
                    mEventListener.onBannerLoaded(adView);
            }

            @Override
            public void OnShowFailed(AdZoneView adView, AdZoneError adZoneError) {
                MoPubLog.d("Ad show failed ");

                if (mEventListener != null)
                    mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnShown(AdZoneView adView) {
                MoPubLog.d("Ad shown");
            }
        };
    }

    private void requestAdZone(@NonNull final String adZoneId) {
        MoPubLog.d("Request Ad from AdZone custom banner, version " + AdZoneUtility.getVersion());

        try {

            // Uses the view's context, so mAdView must exist before this runs; the ad is loaded
            // only when AdZone reports the consent update.
            AdZoneUtility.handleGDPR(mAdView.getContext(), new GDPRConsentChangeListener() {
                @Override
                public void onGDPRConsentChanged(GDPRConsentState gdprConsentState, GDPRApplies gdprApplies) {
                    mAdView.loadAd(adZoneId, createAdListener());

                }
            });

        } catch (Exception e) {
            // An exception thrown while handleGDPR runs is reported as a configuration error
            // instead of propagating.
            MoPubLog.d("Ad request rejected " );

            if (mEventListener != null)
                mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /*
     * Initialization method required by MoPub mediation
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mEventListener = customEventBannerListener;

        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        // Width and height must both be Integer values; missing or other values fail the load
        // before any view exists.
        if (!validateLocalExtras(localExtras)) {
            mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            Integer width = (Integer)localExtras.get("com_mopub_ad_width");
            Integer height = (Integer)localExtras.get("com_mopub_ad_height");
            // A null type means no AdZone expandable type fits the requested size, so the load
            // fails.
            AdZoneExpandableType type = AdZoneExpandableType.expandableFromSize(width, height);

            if (type == null)
                mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            else {
                mAdView = new AdZoneView(context, null, type);

                requestAdZone(adZoneAdUnitId);
            }
        }
    }


    /*
     * Implemented to destroy resources used by the AdZone view
     */
    @Override
    protected void onInvalidate() {
        // The null check covers an invalidate after a load that never created a view.
        if (mAdView != null)
            mAdView.clearAd();

        mAdView = null;
    }

    boolean validateLocalExtras(@NonNull Map<String, Object> localExtras) {
        return (localExtras != null &&
                (localExtras.get("com_mopub_ad_width") instanceof Integer) &&
                (localExtras.get("com_mopub_ad_height") instanceof Integer));
    }
}
