/*
 * Intercepts navigation in a WebView and turns URLs whose scheme has a registered handler into
 * callbacks instead of page loads. Both shouldOverrideUrlLoading overloads pass the URL to
 * routeMessage. routeMessage finds the handler by lower-cased scheme, then the callback by host,
 * falling back to "*". The map is read on every navigation, so handlers take effect for URLs that
 * arrive after they are added.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of a creative's WebView. URLs of a registered scheme are messages: each goes to the
 * callback registered under its host, else to the "*" callback, and is not loaded.
 */
public class MessageRouter extends WebViewClient {

    private Map<String, SchemeMessageHandler> schemeHandlers = new HashMap<String, SchemeMessageHandler>();

    void addSchemeHandler(String scheme, SchemeMessageHandler handler) {
        schemeHandlers.put(scheme.toLowerCase(), handler);
    }

    @SuppressWarnings("unchecked")
    boolean routeMessage(WebView view, Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        SchemeMessageHandler handler = schemeHandlers.get(uri.getScheme().toLowerCase());
        if (handler == null) {
            return false;
        }
        MessageCallback callback = handler.getHandler(uri.getHost());
        if (callback == null) {
            callback = handler.getHandler("*");
        }
        AdZoneLogger.sharedLogger().debug("MessageRouter", "Message " + uri);
        if (callback != null) {
            // The callback gets the WebView as key and the whole Uri as value, so it reads any
            // query parameters itself.
            callback.onMessage(view, uri);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request is not consumed.
        return request != null && routeMessage(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url != null && routeMessage(view, Uri.parse(url));
    }
}
