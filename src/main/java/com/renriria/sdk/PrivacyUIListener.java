/*
 * Receives how the privacy consent screen ended: the chosen consent state on close, or an error
 * when it could not be shown.
 */
package com.renriria.sdk;

/**
 * Told how the consent screen of {@link AdZonePrivacyManager#showPrivacyConsentUI} ended.
 */
public interface PrivacyUIListener {
    void onPrivacyUIClosed(GDPRConsentState gdprConsentState);

    void onPrivacyUIFailed(AdZoneError adZoneError);
}
