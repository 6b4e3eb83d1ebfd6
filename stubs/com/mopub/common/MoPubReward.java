// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.common;

/**
 * A reward given to the user.
 */
public class MoPubReward {

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    @Override
    public String toString() {
        return amount + " \"" + label + "\"";
    }
}
