package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.RewardedAdRequestListener;
import com.renriria.sdk.VideoRequestListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * Integrate AdZone Rewarded Ad implementation to MoPub's Rewarded Video
 *
 */

public class AdZoneCustomRewardedVideo extends CustomEventRewardedVideo implements GDPRConsentChangeListener {
    private AdRequest mAdRequest;
    private String mAdZoneID;
    private Activity mActivity;

    /**
     * Every event is reported to MoPubRewardedVideoManager, keyed by this class and mAdZoneID. So
     * mAdZoneID must be set before any callback fires.
     */
    private RewardedAdRequestListener createAdListener() {

        return new RewardedAdRequestListener() {

            @Override
            public void OnClicked(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad clicked");
                MoPubRewardedVideoManager.onRewardedVideoClicked(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnCollapsed(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad closed");
                MoPubRewardedVideoManager.onRewardedVideoClosed(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnExpanded(AdRequest adRequest) {
            }

            @Override
            public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d(adZoneError.toString() +  " Rewarded Ad failed.");
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnLoaded(AdRequest adRequest) {
                MoPubLog.d("Rewarded Ad loaded");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Interstitial Ad show failed");
                // The ad had loaded, so a show failure is reported to MoPub as a playback error.
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void OnShown(AdRequest adRequest) {
                MoPubLog.d("Interstitial Ad shown");
                // Only OnShown reports onRewardedVideoStarted, once for each show.
                MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void shouldRewardUser() {
                MoPubLog.d("Reward user ");
                // The reward has an empty label and amount 0. Only shouldRewardUser reports
                // completion with it, so one view grants one reward.
                MoPubRewardedVideoManager.onRewardedVideoCompleted(AdZoneCustomRewardedVideo.class, mAdZoneID,
                        MoPubReward.success("", 0));
            }
        };
    }

    /**
     * Builds the video listener. Only load failures and playback errors reach MoPub. Start and
     * completion come from the ad listener, so these and companion and load events are only logged.
     */
    private VideoRequestListener createVideoListener() {

        return new VideoRequestListener() {

            @Override
            public void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Companion Ad failed");
            }

            @Override
            public void onVideoCompanionAdShown(AdRequest adRequest) {
                MoPubLog.d("Companion Ad shown");
            }

            @Override
            public void onVideoCompleted(AdRequest adRequest) {
                MoPubLog.d("Video Ad completed");
            }

            @Override
            public void onVideoDidPlay(AdRequest adRequest) {
                MoPubLog.d("Video Ad started");
            }

            @Override
            public void onVideoLoadFailed(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Video Ad failed to load");
                // Video load failures are reported as playback errors, not load failures.
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }

            @Override
            public void onVideoLoaded(AdRequest adRequest) {
                MoPubLog.d("Video Ad loaded");
            }

            @Override
            public void onVideoPlaybackError(AdRequest adRequest, AdZoneError adZoneError) {
                MoPubLog.d("Video Ad playback error");
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(adZoneError));
            }
        };
    }

    /*
     * Will be called prior to loading ad. Updates the GDPR consent and reports the SDK as not yet initialized.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Always returns false, so MoPub sees the SDK as not initialized. The consent callback on
        // this class only logs, so the ad request in loadWithSdkInitialized is not tied to it.
        AdZoneUtility.handleGDPR(activity, this);

        return false;
    }

    /*
     * Returns the AdZone ad unit ID of the current request, or an empty string
     */
    @Override
    @NonNull
    protected String getAdNetworkId() {
        // Reads the ID from the AdZone request rather than mAdZoneID. It is empty until a request
        // exists.
        return (mAdRequest != null) ? mAdRequest.getAdUnitID() : "";
    }

    @Override
    @Nullable
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return (mAdRequest != null && mAdRequest.isReadyToShow());
    }

    /*
     * Reads the AdZone ad unit ID from the server extras and requests the rewarded ad
     */
    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Cleared first, so a missing key in this load cannot reuse the previous ID.
        mAdZoneID = null;
        // Must be set before requestAdZoneRewarded, which passes it to AdZone.Rewarded.
        mActivity = activity;

        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            mAdZoneID = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        /*
         * Request rewarded ad from AdZone
         */
        mAdRequest = requestAdZoneRewarded(mAdZoneID);

        // A null request means the ID was rejected and the failure was already reported.
        if (mAdRequest != null)
            mAdRequest.setVideoRequestListener(createVideoListener());
    }

    @Override
    public void onGDPRConsentChanged(GDPRConsentState gdprConsentState, GDPRApplies gdprApplies) {
        MoPubLog.d("Updated GDPR consent information from MoPub");
    }

    @Override
    protected void onInvalidate() {
        // mAdZoneID is kept until the next load resets it.
        mAdRequest = null;
        mActivity = null;
    }

    /*
     * Request AdZone rewarded ad
     */
    protected AdRequest requestAdZoneRewarded(@NonNull final String adZoneId) {
        if (TextUtils.isEmpty(adZoneId)) {
            MoPubLog.d(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString() +
                    " AdZone Ad unit ID is null or empty.");

            // Reported under this load's own ID, not under a previous request's.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                    adZoneId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return null;
        } else {
            MoPubLog.d("Request Rewarded ad from AdZone custom rewarded, version " + AdZoneUtility.getVersion());

            return AdZone.Rewarded(mActivity, adZoneId, createAdListener());
        }
    }

    /*
     * When ready, display the ad.
     */
    @Override
    protected void showVideo() {
        if (hasVideoAvailable()) {
            MoPubLog.d("Rewarded Ad available. Showing...");
            // OnShown reports started, and OnShowFailed a playback error.
            mAdRequest.Show();
        } else {
            // A request that is missing or not ready is reported as a load failure with
            // VIDEO_NOT_AVAILABLE.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class,
                    mAdZoneID, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            MoPubLog.d("Rewarded Ad is not available.");
        }
    }
}
