// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.common.logging;

import android.util.Log;

/**
 * MoPub's log.
 */
public class MoPubLog {

    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
