/*
 * Declares the callbacks through which an AdRequest reports its load, show, click, expand and
 * close; AdZoneView adapts them to its own listener.
 */
package com.renriria.sdk;

/**
 * Events of a full screen ad request.
 */
public interface AdRequestListener {
    void OnLoaded(AdRequest adRequest);

    void OnFailed(AdRequest adRequest, AdZoneError adZoneError);

    void OnShown(AdRequest adRequest);

    void OnShowFailed(AdRequest adRequest, AdZoneError adZoneError);

    void OnClicked(AdRequest adRequest);

    void OnExpanded(AdRequest adRequest);

    void OnCollapsed(AdRequest adRequest);
}
