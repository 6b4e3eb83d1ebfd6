/*
 * Shared helpers for the AdZone adapters: the server-extras key for the AdZone ID, the mapping of
 * MoPub's personal-information state to AdZone consent, the mapping of AdZone errors to MoPub
 * codes, and the consent update the banner and interstitial adapters wait on.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.MoPub;

/*
 * Helper class
 */

public final class AdZoneUtility {
    public static final String ADZONE_ID = "adZoneID";

    private AdZoneUtility() {
    }

    /* Map MoPub's personal information state to an AdZone consent state */
    public static GDPRConsentState getGDPRConsentState() {
        GDPRConsentState state;

        // Denied with no manager, or when GDPR applies and collection is not allowed; otherwise
        // accepted. For example, gdprApplies false gives ACCEPTED whatever
        // canCollectPersonalInformation returns.
        if(MoPub.getPersonalInformationManager() == null) {
            state = GDPRConsentState.DENIED;
        } else
        if(MoPub.getPersonalInformationManager().gdprApplies() && !MoPub.canCollectPersonalInformation()) {
            state = GDPRConsentState.DENIED;
        } else {
            state = GDPRConsentState.ACCEPTED;
        }

        return state;
    }

    /*
     * Mapper for MoPubErrorCode
     */
    public static MoPubErrorCode getMoPubError(final AdZoneError adZoneError) {

        // A null error gives UNSPECIFIED, and so does any code not listed.
        if (adZoneError == null)
            return MoPubErrorCode.UNSPECIFIED;

        switch (adZoneError) {
            case E_30402:
                return MoPubErrorCode.INTERNAL_ERROR;

            case E_30403:
                return MoPubErrorCode.SERVER_ERROR;

            case E_30400:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;

            case E_30600:
                return MoPubErrorCode.NO_CONNECTION;

            case E_30601:
            case E_30501:
                return MoPubErrorCode.INTERNAL_ERROR;

            case E_30401:
            case E_30500:
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /* Get AdZone version */
    public static String getVersion() {
        return AdZone.getVersion();
    }

    /* Handle GDPR consent state */
    public static void handleGDPR(Context context, GDPRConsentChangeListener listener) {
        // The consent state is computed at call time, then AdZone calls the listener back.
        AdZone.updateGDPRConsent(context, getGDPRConsentState(), listener);
    }
}
