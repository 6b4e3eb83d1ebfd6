/*
 * Robolectric tests of AdZone.Start. They check how a core page load failure reaches the
 * InitializationListener and that the boot script runs only for the core URL. They also check the
 * boot parameters, the log level option and the persisted idfa. CorePage stands in for the
 * network's page by calling the core WebView's client directly. Start may run more than once: a
 * later call replaces options such as the log level and reuses the saved id.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdZoneStartTest {

    private final List<Object> results = new ArrayList<Object>();

    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(AdZoneError error) {
            results.add(error);
        }
    };

    @Test
    public void coreLoadFailureReachesListenerWithItsError() {
        AdZone.Start(RuntimeEnvironment.getApplication(), listener, null);

        assertTrue(CorePage.send(CorePage.coreWebView(), "fm://loadfailure?error=E_30106"));
        assertTrue(CorePage.send(CorePage.coreWebView(), "fm://loadfailure"));
        // Non-fm URLs are left to the WebView.
        assertFalse(CorePage.send(CorePage.coreWebView(), "https://sdk.adnetwork.example/other.html"));

        assertEquals(Arrays.asList(AdZoneError.E_30106, AdZoneError.E_30105), results);
        // A load failure leaves started false.
        assertFalse(AdZone.started);
    }

    @Test
    public void onlyTheCorePageIsBooted() {
        AdZone.Start(RuntimeEnvironment.getApplication(), listener, null);
        WebViewClient client = shadowOf(CorePage.coreWebView()).getWebViewClient();
        String coreUrl = AdZoneCoreConfig.getInstance().getCoreUrl();

        // A URL that merely contains the core URL is not the core page, so no boot script runs
        // even after a second.
        client.onPageFinished(CorePage.coreWebView(), "https://other.example/page?next=" + coreUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(CorePage.coreWebView()).getLastEvaluatedJavascript());

        client.onPageFinished(CorePage.coreWebView(), coreUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finishing the exact core URL evaluates window.fm.boot with a JSON object.
        assertTrue(shadowOf(CorePage.coreWebView()).getLastEvaluatedJavascript().startsWith("window.fm.boot({"));
    }

    @Test
    public void bootParametersCarryDeviceAndConsentValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These permissions let the SDK read the network type and the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Stored before Start so the boot parameters report consent as denied.
        AdZonePrivacyManager.getSharedInstance().storeConsentState(app, GDPRConsentState.DENIED);
        AdZone.Start(app, listener, null);

        JSONObject boot = AdZoneCoreConfig.createBootParameters(app);

        assertEquals("2.4.1", boot.getString("sdkVersion"));
        assertEquals("com.renriria.sdk", boot.getString("bundleId"));
        assertEquals(app.getPackageName(), boot.getString("packageName"));
        assertEquals(FMSDKUtils.getActiveNetworkType(app).getType(), boot.getInt("networkType"));
        float density = app.getResources().getDisplayMetrics().density;
        // screenWidth is in dp, rounded to nearest: 1080 px at density 2.625 is 411.43, plus 0.5
        // is 411.93, cast to 411.
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels / density + 0.5f), boot.getInt("screenWidth"));
        assertEquals(48.5, boot.getDouble("latitude"), 0);
        assertEquals(2.25, boot.getDouble("longitude"), 0);
        assertEquals("denied", boot.getString("consent"));
        assertEquals(IDFA.get(), boot.getString("idfa"));
        assertEquals(AdZoneConfigurations.sharedConfigurations().getManifestUrl(), boot.getString("manifestUrl"));
    }

    @Test
    public void logLevelOptionFiltersLogger() {
        // The ERROR level hides info and lets error through.
        AdZone.Start(RuntimeEnvironment.getApplication(), listener, Collections.<String, Object>singletonMap("logging.globalLogLevel", ELogLevel.ERROR));
        AdZoneLogger.sharedLogger().info("LevelTest", "hidden");
        AdZoneLogger.sharedLogger().error("LevelTest", "shown");

        // A second Start with DEBUG replaces the level, so debug is logged.
        AdZone.Start(RuntimeEnvironment.getApplication(), listener, Collections.<String, Object>singletonMap("logging.globalLogLevel", ELogLevel.DEBUG));
        AdZoneLogger.sharedLogger().debug("LevelTest", "debug");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LevelTest");
        // Two entries: the error line, then the debug line.
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("debug", logs.get(1).msg);
    }

    @Test
    public void idfaIsMadeOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        AdZone.Start(app, listener, null);
        String idfa = IDFA.get();
        // The second Start keeps the id made by the first, which is persisted under idfa in
        // adZonePreferences.
        AdZone.Start(app, listener, null);

        assertEquals(idfa, IDFA.get());
        assertEquals(idfa, app.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE).getString("idfa", null));
    }
}
