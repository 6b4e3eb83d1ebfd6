package com.renriria.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

/**
 * Plays the ad network's pages for the tests and the example, by calling the WebView clients as
 * a WebView would.
 */
public final class CorePage {

    private CorePage() {
    }

    public static WebView coreWebView() {
        return AdZone.coreWebView;
    }

    /** The core page finishes loading and reports fm://loadsuccess. */
    public static void load() {
        // onPageFinished with the core URL comes first so the boot runs, then loadsuccess marks
        // the core ready.
        shadowOf(AdZone.coreWebView).getWebViewClient().onPageFinished(AdZone.coreWebView, AdZoneCoreConfig.getInstance().getCoreUrl());
        send(AdZone.coreWebView, "fm://loadsuccess");
    }

    /** A page in the WebView navigates to the URL; true when its client consumed it. */
    public static boolean send(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Whether an ad was asked from the core page since Start. */
    public static boolean adRequested() {
        String script = shadowOf(AdZone.coreWebView).getLastEvaluatedJavascript();
        return script != null && script.startsWith("window.fm.loadAd(");
    }

    /** The parameters of the core page's last window.fm.loadAd call. */
    public static JSONObject lastAdRequest() throws Exception {
        assertTrue("no ad was asked for", adRequested());
        String script = shadowOf(AdZone.coreWebView).getLastEvaluatedJavascript();
        // Strips the window.fm.loadAd( prefix and the last character, a closing parenthesis, to
        // leave the JSON argument.
        return new JSONObject(script.substring("window.fm.loadAd(".length(), script.length() - 1));
    }

    /** The core page answers the last ad request with the markup. */
    public static void answerAd(String markup) throws Exception {
        // The markup is URI-encoded so spaces, angle brackets and & survive as one query value;
        // the id ties the answer to its request.
        send(AdZone.coreWebView, "fm://loadadsuccess?id=" + lastAdRequest().getString("id") + "&markup=" + Uri.encode(markup));
    }

    /** The core page fails the last ad request with the error. */
    public static void failAd(String error) throws Exception {
        send(AdZone.coreWebView, "fm://loadadfailure?id=" + lastAdRequest().getString("id") + "&error=" + error);
    }

    /** The first WebView in the view tree, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first, children in index order; a view that is not a ViewGroup ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for answers posted from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and a looper idle, about ten seconds, before giving
        // up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
