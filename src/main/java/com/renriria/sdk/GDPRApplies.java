package com.renriria.sdk;

import android.support.annotation.NonNull;

/**
 * AdZone GDPR applicability status.
 * <p>
 *     <b>Note</b>: These states are based on the status returned from <i>GDPR applies</i> server call.
 *     The <code>UNKNOWN</code> state is preset and is set in case an error occurs.
 * </p>
 */
public enum GDPRApplies {


    /**
     * The int values are what fromInt maps back from, so renumbering changes how stored or
     * transmitted values decode.
     */
    UNKNOWN("unknown", 0),
    NO("no", 1),
    YES("yes", 2);

    private String label;
    private int intValue;

    GDPRApplies(String label, int intValue) {
        this.label = label;
        this.intValue = intValue;
    }

    /**
     * Any int other than 1 or 2, including negatives, falls through default into UNKNOWN.
     */
    public static GDPRApplies fromInt(int in) {
        switch (in) {
            default:
            case 0:
                return UNKNOWN;
            case 1:
                return NO;
            case 2:
                return YES;
        }
    }

    @NonNull
    public String getConsentState() {
        return this.label;
    }

    public int getIntValue() {
        return this.intValue;
    }

    @Override
    public String toString() {
        return label;
    }
}
