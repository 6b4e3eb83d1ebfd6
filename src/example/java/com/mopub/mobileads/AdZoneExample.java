package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZonePrivacyManager;
import com.renriria.sdk.AdZoneView;
import com.renriria.sdk.CorePage;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.PrivacyConsentActivity;
import com.renriria.sdk.PrivacyUIListener;
import com.renriria.sdk.R;

import melvilia.voodoo.io.melvilia.MelviLia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The example: does the part of the SDK's hosts (a game, the MoPub SDK and an app) under
 * Robolectric and prints what comes back. CorePage plays the ad network's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AdZoneExample {

    /**
     * Prefixes each line so the example's output can be told apart from other test output.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Robolectric queues main-looper work, and idling runs everything posted so far before the run
     * goes on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Full screen ads live in a Dialog, so the creative's WebView is searched for in the decor
     * view of the latest dialog. Each call reads the latest dialog, so it returns the WebView of
     * the ad shown last.
     */
    private static WebView shownAd() {
        return CorePage.findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void run() throws Exception {
        // 1. The game starts the SDK; the core page loads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MelviLia.Initialize(activity, true);
        // Ads are asked for only after the core page reports its load; AdRequest.load fails with
        // E_30400 while AdZone.started is false.
        CorePage.load();
        // Prints the last message logged under the FRACTIONAL tag. Indexing at size minus one
        // throws if nothing was logged under that tag.
        print("1. " + ShadowLog.getLogsForTag("FRACTIONAL").get(ShadowLog.getLogsForTag("FRACTIONAL").size() - 1).msg);

        // The same server extras, one ad unit id under AdZoneUtility.ADZONE_ID, are passed to all
        // three ad formats.
        Map<String, String> serverExtras = Collections.singletonMap(AdZoneUtility.ADZONE_ID, "example-unit");
        Map<String, Object> localExtras = new HashMap<String, Object>();
        // 320 by 50 is exactly the size of AdZoneExpandableType.BANNER; its lookup by size returns
        // null for any other pair.
        localExtras.put("com_mopub_ad_width", 320);
        localExtras.put("com_mopub_ad_height", 50);

        // 2. MoPub loads a banner.
        final AdZoneView[] banner = new AdZoneView[1];
        new AdZoneCustomBanner().loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) {
                banner[0] = (AdZoneView) bannerView;
                print("2. banner loaded: " + bannerView.getClass().getSimpleName() + " with " + banner[0].getChildCount() + " WebView");
            }
            public void onBannerFailed(MoPubErrorCode errorCode) {
                print("2. banner failed: " + errorCode);
            }
            public void onBannerClicked() {
                print("2. banner clicked");
            }
            public void onBannerExpanded() {
                print("2. banner expanded");
            }
            public void onBannerCollapsed() {
                print("2. banner collapsed");
            }
        }, localExtras, serverExtras);
        // Waits until the banner's request has reached the core page, so the answer has a pending
        // request to match.
        CorePage.await(CorePage::adRequested);
        CorePage.answerAd("<html><body>Banner</body></html>");
        // The URL's host, click, is the value AdRequest.handleAdMessage switches on to report a
        // click.
        CorePage.send(CorePage.findWebView(banner[0]), "fm://click");

        // 3. MoPub loads and shows an interstitial; the creative is clicked and closed.
        AdZoneCustomInterstitial interstitial = new AdZoneCustomInterstitial();
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                print("3. interstitial loaded");
            }
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                print("3. interstitial failed: " + errorCode);
            }
            public void onInterstitialShown() {
                print("3. interstitial shown");
            }
            public void onInterstitialClicked() {
                print("3. interstitial clicked");
            }
            public void onInterstitialDismissed() {
                print("3. interstitial dismissed");
            }
        }, new HashMap<String, Object>(), serverExtras);
        // The interstitial's request is recognized by its type string in the last JavaScript run
        // on the core WebView. AdRequest.load builds that script as window.fm.loadAd with a JSON
        // object holding "interstitial".
        CorePage.await(() -> shadowOf(CorePage.coreWebView()).getLastEvaluatedJavascript().contains("\"interstitial\""));
        CorePage.answerAd("<html><body>Interstitial</body></html>");
        // showInterstitial must follow answerAd, because AdRequest.Show refuses with E_30500
        // unless the request is LOADED.
        interstitial.showInterstitial();
        CorePage.send(shownAd(), "fm://click");
        // The close message dismisses the ad's dialog, and the dismissal reports the close. The
        // idle call that follows runs any work the dismissal posted.
        CorePage.send(shownAd(), "fm://close");
        idle();

        // 4. MoPub loads and shows a rewarded video; the video plays to its end and rewards.
        MoPubRewardedVideoManager.setRewardedVideoListener((event, adNetworkId, detail) ->
                print("4. rewarded video " + event + " for " + adNetworkId + (detail != null ? ": " + detail : "")));
        AdZoneCustomRewardedVideo rewarded = new AdZoneCustomRewardedVideo();
        // The rewarded adapter goes through two calls in a fixed order, initialize and then load,
        // before its answer is given.
        rewarded.checkAndInitializeSdk(activity, new HashMap<String, Object>(), serverExtras);
        rewarded.loadWithSdkInitialized(activity, new HashMap<String, Object>(), serverExtras);
        CorePage.answerAd("<html><body>Video</body></html>");
        rewarded.showVideo();
        CorePage.send(shownAd(), "vast://videodidplay");
        CorePage.send(shownAd(), "vast://videodidfinish");
        CorePage.send(shownAd(), "fm://reward");
        CorePage.send(shownAd(), "fm://close");
        idle();

        // 5. The app opens the consent screen and the user accepts.
        Application application = activity.getApplication();
        AdZonePrivacyManager.getSharedInstance().showPrivacyConsentUI(application, new PrivacyUIListener() {
            public void onPrivacyUIClosed(GDPRConsentState gdprConsentState) {
                print("5. consent screen closed: " + gdprConsentState);
            }
            public void onPrivacyUIFailed(AdZoneError adZoneError) {
                print("5. consent screen failed: " + adZoneError);
            }
        });
        // showPrivacyConsentUI starts an Activity from the application. Robolectric records the
        // Intent instead of launching it, so the consent screen is built from that Intent by hand.
        Intent intent = shadowOf(application).getNextStartedActivity();
        PrivacyConsentActivity consentScreen = Robolectric.buildActivity(PrivacyConsentActivity.class, intent).setup().get();
        consentScreen.findViewById(R.id.accept).performClick();
        // The state is read right after the click, on the same shared privacy manager that ad
        // requests read their consent from.
        print("5. consent state: " + AdZonePrivacyManager.getSharedInstance().getGDPRConsentState());
    }
}
