// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

/**
 * Takes the events of rewarded video adapters and hands each to the listener that the host set.
 */
public class MoPubRewardedVideoManager {

    public interface RewardedVideoListener {
        /**
         * @param event       "loadSuccess", "loadFailure", "started", "clicked", "closed",
         *                    "completed" or "playbackError"
         * @param adNetworkId the adapter's ad unit id
         * @param detail      the MoPubErrorCode or MoPubReward of the event, else null
         */
        void onRewardedVideoEvent(String event, String adNetworkId, Object detail);
    }

    private static RewardedVideoListener listener;

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /**
     * Every on… method here ignores its adapter class and forwards one string event with the
     * network id and detail. MoPub instead uses the class together with the id to find the ad
     * units to report to.
     */
    private static void send(String event, String adNetworkId, Object detail) {
        if (listener != null) {
            listener.onRewardedVideoEvent(event, adNetworkId, detail);
        }
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId) {
        send("loadSuccess", adNetworkId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId,
                                                  MoPubErrorCode errorCode) {
        send("loadFailure", adNetworkId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId) {
        send("started", adNetworkId, null);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId) {
        send("clicked", adNetworkId, null);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId) {
        send("closed", adNetworkId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId,
                                                MoPubReward reward) {
        send("completed", adNetworkId, reward);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> adapter, String adNetworkId,
                                                    MoPubErrorCode errorCode) {
        send("playbackError", adNetworkId, errorCode);
    }
}
