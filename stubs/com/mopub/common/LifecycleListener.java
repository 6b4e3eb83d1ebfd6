// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.common;

/**
 * Activity lifecycle callbacks that an adapter may want. The adapters here want none.
 */
public interface LifecycleListener {
}
