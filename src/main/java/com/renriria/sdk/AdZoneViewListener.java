/*
 * Declares the callbacks of an AdZoneView; AdZoneView forwards each AdRequestListener call to the
 * method of the same name here.
 */
package com.renriria.sdk;

/**
 * Events of an {@link AdZoneView}.
 */
public interface AdZoneViewListener {
    void OnLoaded(AdZoneView adView);

    void OnFailed(AdZoneView adView, AdZoneError adZoneError);

    void OnShown(AdZoneView adView);

    void OnShowFailed(AdZoneView adView, AdZoneError adZoneError);

    void OnClicked(AdZoneView adView);

    void OnExpanded(AdZoneView adView);

    void OnCollapsed(AdZoneView adView);
}
