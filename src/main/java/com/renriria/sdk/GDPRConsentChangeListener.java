/*
 * Receives, from AdZone.updateGDPRConsent, the consent state that was stored together with the
 * answer on GDPR applicability.
 */
package com.renriria.sdk;

/**
 * Called once the consent state given to {@link AdZone#updateGDPRConsent} is stored and GDPR
 * applicability is known.
 */
public interface GDPRConsentChangeListener {
    void onGDPRConsentChanged(GDPRConsentState gdprConsentState, GDPRApplies gdprApplies);
}
