/*
 * Connects a core web page in a WebView to the native listener given at construction. When a page
 * whose scheme, host and path match the configured core URL finishes loading, the client builds
 * boot parameters and calls window.fm.boot with them after a short delay. The page reports back by
 * navigating to URLs whose scheme contains "fm": the host names the event and the query parameters
 * become its map. Load errors on the core page or the bootloader script, and HTTP errors on the
 * manifest URL, are turned into LOADFAILURE events that carry an error code.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CoreWebViewClient extends WebViewClient {


    /**
     * Receives every core event; it may be null, and each dispatch checks it first, so events are
     * then dropped.
     */
    private AdZoneCoreListener coreListener;

    CoreWebViewClient(AdZoneCoreListener coreListener) {
        this.coreListener = coreListener;
    }

    Map<String, Object> parseQueryParameters(Uri uri) {

        if (uri == null || uri.getQueryParameterNames().size() == 0) {
            return null;
        }
        Set<String> queryParamNames = uri.getQueryParameterNames();

        if (queryParamNames == null) {
            return null;
        }
        Map<String, Object> allParams = new HashMap<>();

        for (String paramName : queryParamNames) {
            String paramValue = uri.getQueryParameter(paramName);

            allParams.put(paramName, paramValue);
        }

        return allParams;

    }

    /**
     * True when uri has the scheme, host and path of the core URL, whatever its query.
     */
    static boolean isCoreUrl(Uri uri) {
        // The core URL is read from the config and parsed again on each call, and only scheme,
        // authority and path are compared, so a core page loaded with any query string still
        // matches.
        Uri coreUri = Uri.parse(AdZoneCoreConfig.getInstance().getCoreUrl());
        return coreUri.getScheme().equals(uri.getScheme()) && coreUri.getAuthority().equals(uri.getAuthority())
                && coreUri.getPath().equals(uri.getPath());
    }

    void handlePageFinished(WebView view, Uri uri) {

        if (view == null || uri == null) {
            return;
        }
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: handleOnPageFinished , uri = " + uri.toString());

        // Only the core page itself, with the core URL's scheme, host and path, gets booted.
        // Other pages are ignored without any event.
        if (!isCoreUrl(uri)) {
            return;
        }
        // The boot parameters are built from the view's context; a null or empty object means the
        // page cannot be booted, which is reported as LOADFAILURE with no params.
        JSONObject bootJson = AdZoneCoreConfig.createBootParameters(view.getContext());

        if (bootJson == null || bootJson.length() == 0) {

            if (coreListener != null) {
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: failed to create input json for adzone boot , uri = ");
                coreListener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, null);
            }
            return;
        }

        // The JSON is inlined as the call's argument, so {"a":1} becomes window.fm.boot({"a":1}).
        // It is posted on a Handler to run about 175 ms later, not at once.
        String script = String.format("window.fm.boot(%s)", bootJson.toString());

        FMSDKUtils.executeJavaScriptWithDelay(script, view, "CoreWebViewClient");

    }


    /**
     * Returns true only for a recognised core notification, which stops the WebView from loading
     * that URL; false lets the WebView load it as usual. The scheme test is a substring match, so
     * any scheme containing "fm" passes.
     */
    boolean handleCoreUrl(WebView view, Uri uri) {


        if (view == null || uri == null) {
            return false;
        }

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: didHandleURL  " + uri.toString() + " : Scheme " + uri.getScheme());

        if (!uri.getScheme().contains("fm")) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: Unknown scheme for AdZone Core handler" + uri.getScheme());
            return false;
        }

        // The host is lower-cased so "LoadSuccess" and "loadsuccess" match the same case, and the
        // params are parsed once for every branch.
        String host = uri.getHost().toLowerCase();
        Map<String, Object> params = parseQueryParameters(uri);


        switch (host) {

            case "loadsuccess":

                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load succcess");
                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADSUCCESS, params);
                }
                return true;

            case "loadfailure":

                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load failure");
                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }
                return true;
            case "loadadsuccess":

                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load ad succcess");
                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADADSUCCESS, params);
                }
                return true;
            case "loadadfailure":

                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load ad failure");
                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADADFAILURE, params);
                }
                return true;
            // An fm-scheme URL with an unknown host is only logged and returns false, so the
            // WebView goes on to load it.
            default:
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: AdZone Core encountered unexpected notification " + uri.toString());
                return false;

        }


    }


    /**
     * A null view or url is reported as LOADFAILURE with no params; otherwise handlePageFinished
     * decides whether the page is the core page and should be booted.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        if (view == null || url == null) {
            if (coreListener != null) {
                coreListener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, null);
            }
            return;
        }

        Uri uri = Uri.parse(url);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "Finished loading page " + uri);

        handlePageFinished(view, uri);
    }


    /**
     * Only failures on the core page itself, or on any URL containing "bootloader.min.js", are
     * reported, as LOADFAILURE with E_30105 under the key "error"; errors for other resources are
     * only logged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        if (error != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for error: " + error.getDescription().toString());
        }
        if (request != null && request.getUrl() != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for request " + request.getUrl() + " : " + request.getMethod() + " : " + request.isForMainFrame());
            if (isCoreUrl(request.getUrl()) || request.getUrl().toString().contains("bootloader.min.js")) {

                Map<String, Object> params = new HashMap<>();
                params.put("error", AdZoneError.E_30105);

                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }

            }
        }

    }

    /**
     * HTTP error statuses are reported only when the failing URL equals the configured manifest
     * URL, ignoring case, as LOADFAILURE with E_30106 under "error".
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError ");
        if (errorResponse != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for error: " + errorResponse.getReasonPhrase().toString());
        }
        if (request != null && request.getUrl() != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for request " + request.getUrl() + " : " + request.getMethod() + " : " + request.isForMainFrame());
            if (AdZoneConfigurations.sharedConfigurations().getManifestUrl().equalsIgnoreCase(request.getUrl().toString())) {

                Map<String, Object> params = new HashMap<>();
                params.put("error", AdZoneError.E_30106);

                if (coreListener != null) {
                    coreListener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }
            }
        }
    }


    /**
     * Request-based callback; a null request returns false so the WebView loads normally,
     * otherwise the request's URL goes to handleCoreUrl.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        if (request == null) {
            return false;
        }

        Uri url = request.getUrl();

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "URL Loading B: for request " + request.getUrl() + " : " + request.getMethod() + " : " + "MainFrame: " + request.isForMainFrame() + " : " + "Gesture: " + request.hasGesture());

        return handleCoreUrl(view, url);

    }


    /**
     * String-based callback with the same handling: a null url returns false, otherwise it is
     * parsed and passed to handleCoreUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "URL Loading A: " + url);

        return handleCoreUrl(view, uri);

    }
}
