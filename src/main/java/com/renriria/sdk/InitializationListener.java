/*
 * Tells the caller of Start whether the core page reported load success or load failure, with the
 * error for a failure.
 */
package com.renriria.sdk;

/**
 * Tells the caller of {@link AdZone#Start} whether the SDK started.
 */
public interface InitializationListener {
    void onSuccess();

    void onFailure(AdZoneError error);
}
