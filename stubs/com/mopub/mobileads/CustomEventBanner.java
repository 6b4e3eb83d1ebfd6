// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A banner adapter that MoPub loads and calls.
 */
public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
