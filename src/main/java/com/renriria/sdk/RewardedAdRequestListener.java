/*
 * Adds to the ad request events a signal to reward the user.
 */
package com.renriria.sdk;

/**
 * Events of a rewarded ad request.
 */
public interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
