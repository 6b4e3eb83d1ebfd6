package com.renriria.sdk;

import android.support.annotation.NonNull;

/**
 * GDPR consent state recorded for the user.
 */
public enum GDPRConsentState {

    /**
     * The int value is what AdZonePrivacyManager persists under "gdprconsentstate". Renumbering
     * would reinterpret consent already on disk.
     */
    UNKNOWN("unknown", 0),
    /**
     * User has denied consent to the processing of personal data.
     */
    DENIED("denied", 1),
    /**
     * User has accepted the processing of personal data.
     */
    ACCEPTED("accepted", 2);

    private String label;
    private int intValue;

    GDPRConsentState(String label, int intValue) {
        this.label = label;
        this.intValue = intValue;
    }

    /**
     * Unrecognised stored values, including negatives, fall through default into UNKNOWN.
     */
    public static GDPRConsentState fromInt(int in) {
        switch (in) {
            default:
            case 0:
                return UNKNOWN;
            case 1:
                return DENIED;
            case 2:
                return ACCEPTED;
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
