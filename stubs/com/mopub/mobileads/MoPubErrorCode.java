// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.mobileads;

/**
 * Errors that adapters report to MoPub.
 */
public enum MoPubErrorCode {
    /**
     * These print their names. MoPub's codes print a message string instead.
     */
    UNSPECIFIED,
    INTERNAL_ERROR,
    SERVER_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    NO_CONNECTION,
    VIDEO_NOT_AVAILABLE
}
