/*
 * Declares the video events an ad request reports: load success or failure, playback start or
 * error, completion, and companion ad shown or failed.
 */
package com.renriria.sdk;

/**
 * Video events of an ad request, sent by the creative's vast:// messages.
 */
public interface VideoRequestListener {
    void onVideoLoaded(AdRequest adRequest);

    void onVideoLoadFailed(AdRequest adRequest, AdZoneError adZoneError);

    void onVideoDidPlay(AdRequest adRequest);

    void onVideoPlaybackError(AdRequest adRequest, AdZoneError adZoneError);

    void onVideoCompleted(AdRequest adRequest);

    void onVideoCompanionAdShown(AdRequest adRequest);

    void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError adZoneError);
}
