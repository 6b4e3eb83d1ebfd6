package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.mopub.common.MoPub;
import com.mopub.common.PersonalInfoManager;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZoneView;
import com.renriria.sdk.CorePage;
import com.renriria.sdk.GDPRConsentState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdZoneAdaptersTest {

    /**
     * Success events are strings and failures are the MoPubErrorCode itself, so one list shows
     * both the order and the kind of each event.
     */
    private final List<Object> events = new ArrayList<Object>();
    private View bannerView;

    private final CustomEventBanner.CustomEventBannerListener bannerListener = new CustomEventBanner.CustomEventBannerListener() {
        @Override
        public void onBannerLoaded(View view) {
            // Kept so the test can find the creative WebView inside the loaded banner.
            bannerView = view;
            events.add("loaded");
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            events.add(errorCode);
        }

        @Override
        public void onBannerClicked() {
            events.add("clicked");
        }

        @Override
        public void onBannerExpanded() {
            events.add("expanded");
        }

        @Override
        public void onBannerCollapsed() {
            events.add("collapsed");
        }
    };

    private final CustomEventInterstitial.CustomEventInterstitialListener interstitialListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        @Override
        public void onInterstitialLoaded() {
            events.add("loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            events.add(errorCode);
        }

        @Override
        public void onInterstitialShown() {
            events.add("shown");
        }

        @Override
        public void onInterstitialClicked() {
            events.add("clicked");
        }

        @Override
        public void onInterstitialDismissed() {
            events.add("dismissed");
        }
    };

    /** Starts the SDK as MelviLia does, with the core page loaded unless told otherwise. */
    private Activity startSdk(boolean coreLoaded) {
        // setup drives the activity through create, start and resume so it can host the ad
        // dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdZone.Start(activity.getApplication(), null,
                Collections.<String, Object>singletonMap("optimization.shouldPauseWebViewTimersOnAdClose", true));
        if (coreLoaded) {
            // Without this the core page never reports loadsuccess; the failure tests pass false
            // to get ADAPTER_CONFIGURATION_ERROR.
            CorePage.load();
        }
        return activity;
    }

    private static Map<String, Object> size(int width, int height) {
        Map<String, Object> localExtras = new HashMap<String, Object>();
        // The adapter reads the requested size from these two localExtras keys; bannerFailures
        // shows a size it refuses.
        localExtras.put("com_mopub_ad_width", width);
        localExtras.put("com_mopub_ad_height", height);
        return localExtras;
    }

    private static Map<String, String> adZoneId(String id) {
        // Server extras carry the unit id under AdZoneUtility.ADZONE_ID; an empty map exercises
        // the missing-id path.
        return Collections.singletonMap(AdZoneUtility.ADZONE_ID, id);
    }

    private static WebView shownAd() {
        // Interstitial and rewarded ads appear in a dialog, and the creative is the first WebView
        // in its window's view tree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return CorePage.findWebView(dialog.getWindow().getDecorView());
    }

    @After
    public void resetMoPub() {
        // Static MoPub state outlives each test, so consent and the rewarded listener are cleared
        // to keep the tests independent.
        MoPub.setPersonalInformationManager(null);
        MoPubRewardedVideoManager.setRewardedVideoListener(null);
    }

    @Test
    public void bannerLoadsShowsAndReportsCreativeEvents() throws Exception {
        Activity activity = startSdk(true);
        AdZoneCustomBanner banner = new AdZoneCustomBanner();
        banner.loadBanner(activity, bannerListener, size(320, 50), adZoneId("banner-unit"));
        // Polls until the core page has been asked for an ad through window.fm.loadAd.
        CorePage.await(CorePage::adRequested);

        JSONObject request = CorePage.lastAdRequest();
        // The unit id and the size from localExtras reach the core page unchanged.
        assertEquals("banner-unit", request.getString("adUnitId"));
        assertEquals(320, request.getInt("width"));
        assertEquals(50, request.getInt("height"));
        // The answer is checked right after with no wait, so the load reaches bannerListener
        // within this call.
        CorePage.answerAd("<html><body>banner</body></html>");

        assertTrue(bannerView instanceof AdZoneView);
        WebView creative = CorePage.findWebView(bannerView);
        assertEquals("<html><body>banner</body></html>", shadowOf(creative).getLastLoadDataWithBaseURL().data);
        // send returns true when the fm handler consumed the URL.
        assertTrue(CorePage.send(creative, "fm://click"));
        CorePage.send(creative, "fm://expand");
        CorePage.send(creative, "fm://close");
        assertEquals(Arrays.asList("loaded", "clicked", "expanded", "collapsed"), events);

        banner.onInvalidate();
        // onInvalidate empties the AdZoneView, detaching the creative.
        assertEquals(0, ((AdZoneView) bannerView).getChildCount());
    }

    @Test
    public void bannerFailures() throws Exception {
        Activity activity = startSdk(true);
        // A 100x100 size is rejected before any request, so its error is already recorded when
        // loadBanner returns.
        new AdZoneCustomBanner().loadBanner(activity, bannerListener, size(100, 100), adZoneId("banner-unit"));
        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), events);

        new AdZoneCustomBanner().loadBanner(activity, bannerListener, size(300, 250), Collections.<String, String>emptyMap());
        // A missing unit id is reported later, hence the wait for a second event.
        CorePage.await(() -> events.size() == 2);
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, events.get(1));

        new AdZoneCustomBanner().loadBanner(activity, bannerListener, size(728, 90), adZoneId("banner-unit"));
        CorePage.await(CorePage::adRequested);
        // The core page's error code is translated: E_30403 becomes SERVER_ERROR, as
        // errorAndConsentMapping also checks.
        CorePage.failAd("E_30403");
        assertEquals(MoPubErrorCode.SERVER_ERROR, events.get(2));
    }

    @Test
    public void interstitialLoadsShowsClicksAndDismisses() throws Exception {
        Activity activity = startSdk(true);
        AdZoneCustomInterstitial interstitial = new AdZoneCustomInterstitial();
        interstitial.loadInterstitial(activity, interstitialListener, new HashMap<String, Object>(), adZoneId("interstitial-unit"));
        CorePage.await(CorePage::adRequested);

        // Shown before the core page answered: not ready.
        interstitial.showInterstitial();
        // The early show reports UNSPECIFIED but leaves the load usable, so the list is cleared
        // before checking the success sequence.
        assertEquals(Arrays.asList(MoPubErrorCode.UNSPECIFIED), events);
        events.clear();

        // The type field tells the core page which format to serve.
        assertEquals("interstitial", CorePage.lastAdRequest().getString("type"));
        CorePage.answerAd("<html>interstitial</html>");
        interstitial.showInterstitial();
        WebView creative = shownAd();
        CorePage.send(creative, "fm://click");
        CorePage.send(creative, "fm://close");
        // Dismissal is posted to the main looper, so the looper is drained before events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialFailsBeforeCorePageLoaded() throws Exception {
        Activity activity = startSdk(false);
        new AdZoneCustomInterstitial().loadInterstitial(activity, interstitialListener, new HashMap<String, Object>(), adZoneId("interstitial-unit"));
        // Without a loaded core page the load fails later with ADAPTER_CONFIGURATION_ERROR, so the
        // test waits for the first event.
        CorePage.await(() -> !events.isEmpty());

        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), events);
    }

    @Test
    public void rewardedVideoLoadsPlaysAndRewards() throws Exception {
        Activity activity = startSdk(true);
        // Records each rewarded event as name:unit so the sequence can be compared as strings.
        MoPubRewardedVideoManager.setRewardedVideoListener((event, adNetworkId, detail) -> events.add(event + ":" + adNetworkId));
        AdZoneCustomRewardedVideo rewarded = new AdZoneCustomRewardedVideo();
        assertFalse(rewarded.checkAndInitializeSdk(activity, new HashMap<String, Object>(), adZoneId("rewarded-unit")));
        rewarded.loadWithSdkInitialized(activity, new HashMap<String, Object>(), adZoneId("rewarded-unit"));
        // No wait is needed here: the request is already recorded when loadWithSdkInitialized
        // returns.
        assertEquals("rewarded", CorePage.lastAdRequest().getString("type"));
        CorePage.answerAd("<html>video</html>");
        assertTrue(rewarded.hasVideoAvailable());

        rewarded.showVideo();
        WebView creative = shownAd();
        CorePage.send(creative, "vast://videodidplay");
        CorePage.send(creative, "vast://videodidfinish");
        CorePage.send(creative, "fm://reward");
        assertTrue(CorePage.send(creative, "vast://unknownmessage"));
        // URLs of other schemes are not consumed and would load in the WebView.
        assertFalse(CorePage.send(creative, "https://advertiser.example/"));
        CorePage.send(creative, "fm://close");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loadSuccess:rewarded-unit", "started:rewarded-unit", "completed:rewarded-unit",
                "closed:rewarded-unit"), events);
    }

    @Test
    public void rewardedVideoLoadFailures() throws Exception {
        Activity activity = startSdk(false);
        // This listener records only the detail, which here is the MoPubErrorCode.
        MoPubRewardedVideoManager.setRewardedVideoListener((event, adNetworkId, detail) -> events.add(detail));
        AdZoneCustomRewardedVideo rewarded = new AdZoneCustomRewardedVideo();
        // The core page is not loaded yet, giving ADAPTER_CONFIGURATION_ERROR.
        rewarded.loadWithSdkInitialized(activity, new HashMap<String, Object>(), adZoneId("rewarded-unit"));
        CorePage.load();
        // With no active network the next load fails with NO_CONNECTION.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rewarded.loadWithSdkInitialized(activity, new HashMap<String, Object>(), adZoneId("rewarded-unit"));
        // Empty server extras mean no unit id, giving ADAPTER_CONFIGURATION_ERROR again.
        rewarded.loadWithSdkInitialized(activity, new HashMap<String, Object>(), Collections.<String, String>emptyMap());
        // Nothing loaded, so showing reports VIDEO_NOT_AVAILABLE.
        rewarded.showVideo();

        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.NO_CONNECTION,
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.VIDEO_NOT_AVAILABLE), events);
    }

    @Test
    public void errorAndConsentMapping() {
        // null and E_30500 map to UNSPECIFIED, while E_30402 and E_30501 both map to
        // INTERNAL_ERROR.
        assertEquals(MoPubErrorCode.UNSPECIFIED, AdZoneUtility.getMoPubError(null));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, AdZoneUtility.getMoPubError(AdZoneError.E_30402));
        assertEquals(MoPubErrorCode.SERVER_ERROR, AdZoneUtility.getMoPubError(AdZoneError.E_30403));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, AdZoneUtility.getMoPubError(AdZoneError.E_30400));
        assertEquals(MoPubErrorCode.NO_CONNECTION, AdZoneUtility.getMoPubError(AdZoneError.E_30600));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, AdZoneUtility.getMoPubError(AdZoneError.E_30501));
        assertEquals(MoPubErrorCode.UNSPECIFIED, AdZoneUtility.getMoPubError(AdZoneError.E_30500));

        // With no personal info manager set, consent reads as DENIED.
        assertSame(GDPRConsentState.DENIED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, false));
        // Across these cases, (true, false) gives DENIED, while (true, true) and (false, false)
        // both give ACCEPTED.
        assertSame(GDPRConsentState.DENIED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(true, true));
        assertSame(GDPRConsentState.ACCEPTED, AdZoneUtility.getGDPRConsentState());
        MoPub.setPersonalInformationManager(new PersonalInfoManager(false, false));
        assertSame(GDPRConsentState.ACCEPTED, AdZoneUtility.getGDPRConsentState());
    }
}
