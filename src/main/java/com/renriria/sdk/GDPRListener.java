/*
 * Receives the answer on GDPR applicability, which AdZone.updateGDPRConsent waits for before
 * calling its own listener.
 */
package com.renriria.sdk;

/**
 * Receives the answer of {@link AdZonePrivacyManager#isGDPRApplicable}.
 */
public interface GDPRListener {
    void onGDPRConsentRequired(GDPRApplies gdprApplies);
}
