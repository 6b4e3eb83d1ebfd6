// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * A rewarded video adapter that MoPub loads and calls. Its events go to
 * {@link MoPubRewardedVideoManager}.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract void onInvalidate();
}
