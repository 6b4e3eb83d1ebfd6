/*
 * Shows banner ads of one fixed size inside a FrameLayout. loadAd creates a banner AdRequest of
 * the type's size and forwards its events to the view's listener. showAd renders the loaded markup
 * into a WebView, sized in pixels from the type's dips, and adds it as a child. Calls go loadAd,
 * then OnLoaded, then showAd; clearAd drops both the shown view and the request. Every forwarding
 * call uses the listener given to loadAd without a null check.
 */
package com.renriria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A banner: loads an ad of its size from the core page and shows the creative inside itself.
 */
public class AdZoneView extends FrameLayout {

    /**
     * Fixed at construction; it sets both the size asked of the core page and the child's layout
     * size.
     */
    private final AdZoneExpandableType expandableType;
    private AdZoneViewListener viewListener;
    private AdRequest adRequest;
    private WebView webView;

    public AdZoneView(Context context, AttributeSet attrs, AdZoneExpandableType expandableType) {
        super(context, attrs);
        this.expandableType = expandableType;
    }

    /**
     * Forwards the request's events to the view's listener.
     */
    private AdRequestListener createRequestListener() {
        // Each callback passes the view instead of the request, so the view's listener never sees
        // the AdRequest.
        return new AdRequestListener() {
            @Override
            public void OnLoaded(AdRequest request) {
                viewListener.OnLoaded(AdZoneView.this);
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError adZoneError) {
                viewListener.OnFailed(AdZoneView.this, adZoneError);
            }

            @Override
            public void OnShown(AdRequest request) {
                viewListener.OnShown(AdZoneView.this);
            }

            @Override
            public void OnShowFailed(AdRequest request, AdZoneError adZoneError) {
                viewListener.OnShowFailed(AdZoneView.this, adZoneError);
            }

            @Override
            public void OnClicked(AdRequest request) {
                viewListener.OnClicked(AdZoneView.this);
            }

            @Override
            public void OnExpanded(AdRequest request) {
                viewListener.OnExpanded(AdZoneView.this);
            }

            @Override
            public void OnCollapsed(AdRequest request) {
                viewListener.OnCollapsed(AdZoneView.this);
            }
        };
    }

    public void loadAd(String adUnitId, AdZoneViewListener listener) {
        // The listener is stored before the id check, so even an empty id is reported through it.
        viewListener = listener;
        // A null or empty id fails at once with E_30400 and sends nothing to the core page; any
        // earlier request is kept.
        if (TextUtils.isEmpty(adUnitId)) {
            viewListener.OnFailed(this, AdZoneError.E_30400);
            return;
        }
        adRequest = new AdRequest(getContext(), adUnitId, "banner", expandableType.getWidth(),
                expandableType.getHeight(), createRequestListener());
        adRequest.load();
    }

    /**
     * Renders the loaded ad inside this view.
     */
    public void showAd() {
        // showAd fails without a request or with one not in LOADED; a request already shown is
        // SHOWN, so showing it a second time fails too.
        if (adRequest == null || !adRequest.isReadyToShow()) {
            viewListener.OnShowFailed(this, AdZoneError.E_30500);
            return;
        }
        // The old creative's WebView is removed and destroyed before the new one is added, so the
        // view holds at most one WebView from this class.
        clearWebView();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        webView = adRequest.render(getContext());
        // The type's dip sizes are converted with the view's display metrics into pixel layout
        // sizes.
        addView(webView, new LayoutParams(FMSDKUtils.convertToPixels(expandableType.getWidth(), metrics),
                FMSDKUtils.convertToPixels(expandableType.getHeight(), metrics)));
        // OnShown is sent from the view itself, because render calls no request listener, so the
        // event is reported once.
        viewListener.OnShown(this);
    }

    private void clearWebView() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Removes the shown ad and drops the loaded one.
     */
    public void clearAd() {
        clearWebView();
        // Once the request is dropped, showAd fails until loadAd is called again.
        adRequest = null;
    }
}
