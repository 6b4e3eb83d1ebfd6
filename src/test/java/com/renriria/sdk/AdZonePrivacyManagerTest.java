/*
 * Robolectric tests of the privacy manager: reading the GDPR info answer, storing and reloading
 * consent, and the consent screen activity. The screen is opened through showPrivacyConsentUI, and
 * its started intent is replayed into a real PrivacyConsentActivity. The test then drives the
 * activity's buttons and WebView client by hand. The manager is a shared singleton, so state
 * persists across tests, and results records listener calls in order.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdZonePrivacyManagerTest {

    /**
     * Consent stored by one test stays visible to later ones unless a test overwrites it.
     */
    private final AdZonePrivacyManager privacyManager = AdZonePrivacyManager.getSharedInstance();
    private final List<Object> results = new ArrayList<Object>();

    private final PrivacyUIListener uiListener = new PrivacyUIListener() {
        @Override
        public void onPrivacyUIClosed(GDPRConsentState gdprConsentState) {
            results.add(gdprConsentState);
        }

        @Override
        public void onPrivacyUIFailed(AdZoneError adZoneError) {
            results.add(adZoneError);
        }
    };

    @Test
    public void gdprInfoAnswerDecidesApplies() {
        GDPRListener listener = gdprApplies -> results.add(gdprApplies);
        // Only a successful answer with valid JSON decides YES or NO; invalid JSON and a failed
        // request both give UNKNOWN.
        privacyManager.handleGDPRInfoResponse(true, "{\"applies\":true}", listener);
        privacyManager.handleGDPRInfoResponse(true, "{\"applies\":false}", listener);
        privacyManager.handleGDPRInfoResponse(true, "not json", listener);
        privacyManager.handleGDPRInfoResponse(false, "", listener);

        assertEquals(Arrays.asList(GDPRApplies.YES, GDPRApplies.NO, GDPRApplies.UNKNOWN, GDPRApplies.UNKNOWN), results);
    }

    @Test
    public void consentUpdateStoresStateAndAnswersWhenHostUnreachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdZone.updateGDPRConsent(app, GDPRConsentState.ACCEPTED, (state, applies) -> results.addAll(Arrays.asList(state, applies)));
        // The host cannot be reached here, yet the callback still fires, with UNKNOWN for applies.
        CorePage.await(() -> !results.isEmpty());

        assertEquals(Arrays.asList(GDPRConsentState.ACCEPTED, GDPRApplies.UNKNOWN), results);
        // The new state is kept even though the applies check failed.
        assertEquals(GDPRConsentState.ACCEPTED, privacyManager.getGDPRConsentState());
    }

    @Test
    public void savedConsentIsReadBackAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        privacyManager.storeConsentState(app, GDPRConsentState.DENIED);
        // A new process starts with nothing in memory.
        privacyManager.storeConsentState(null, GDPRConsentState.UNKNOWN);

        // Start reads the saved DENIED back into memory, replacing the UNKNOWN left by the
        // null-context store.
        AdZone.Start(app, null, null);

        assertEquals(GDPRConsentState.DENIED, privacyManager.getGDPRConsentState());
    }

    private PrivacyConsentActivity openConsentScreen() {
        Application app = RuntimeEnvironment.getApplication();
        privacyManager.showPrivacyConsentUI(app, uiListener);
        // showPrivacyConsentUI only starts an intent; Robolectric records it, and building the
        // activity from it runs the screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacyConsentActivity.class, intent).setup().get();
    }

    @Test
    public void acceptAndRejectStoreChoiceAndTellListener() {
        PrivacyConsentActivity activity = openConsentScreen();
        activity.findViewById(R.id.accept).performClick();
        // A choice closes the screen at once.
        assertTrue(activity.isFinishing());
        assertEquals(GDPRConsentState.ACCEPTED, privacyManager.getGDPRConsentState());

        // A second screen opens after the first closed, and the last choice wins.
        openConsentScreen().findViewById(R.id.reject).performClick();

        assertEquals(Arrays.asList(GDPRConsentState.ACCEPTED, GDPRConsentState.DENIED), results);
        assertEquals(GDPRConsentState.DENIED, privacyManager.getGDPRConsentState());
    }

    @Test
    public void loadErrorOffersRetryAndCancelFails() {
        PrivacyConsentActivity activity = openConsentScreen();
        WebView webView = activity.findViewById(R.id.contentWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Simulates a failed load of the consent page; the screen answers with a Retry/Cancel
        // dialog.
        client.onReceivedError(webView, -2, "host lookup", "https://adsdk.acme.example/gdpr/gdpr.html");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling fails the listener with E_30107 once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // A null context also fails with E_30107, so the list holds two of them.
        privacyManager.showPrivacyConsentUI(null, uiListener);
        assertEquals(Arrays.asList(AdZoneError.E_30107, AdZoneError.E_30107), results);
    }

    @Test
    public void pageThatNeverFinishesTimesOut() {
        PrivacyConsentActivity activity = openConsentScreen();
        WebView webView = activity.findViewById(R.id.contentWebView);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://adsdk.acme.example/gdpr/gdpr.html", null);

        // Within five seconds of a start with no finish, the load times out and the error dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void timeoutPendingWhenScreenClosesShowsNoDialog() {
        Application app = RuntimeEnvironment.getApplication();
        privacyManager.showPrivacyConsentUI(app, uiListener);
        ActivityController<PrivacyConsentActivity> controller = Robolectric.buildActivity(PrivacyConsentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        WebView webView = controller.get().findViewById(R.id.contentWebView);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://adsdk.acme.example/gdpr/gdpr.html", null);
        controller.get().findViewById(R.id.accept).performClick();
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Accepting and destroying the screen before the timeout stops the timeout's dialog. The
        // latest alert is still the ProgressDialog shown while loading.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
