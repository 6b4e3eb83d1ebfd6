package com.renriria.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheme message handler
 */
public class SchemeMessageHandler {
    Map<String, MessageCallback> handlers;
    SchemeMessageHandler() {
        handlers = new HashMap<String, MessageCallback>();
    }

    /**
     * Find handler object using key
     * @param key key used to identify handler object
     * @return MessageCallback containing handler
     */
    MessageCallback getHandler(String key) {
        // Lookups lowercase the key, just as registration does, so matching ignores case. An empty
        // or null key yields null.
        return TextUtils.isEmpty(key) ? null : handlers.get(key.toLowerCase());
    }

    /**
     * Add handler to list of registered message handlers
     * @param key key used to identify handler
     * @param callback {@link MessageCallback} containing handler object
     */
    void registerHandler(String key, MessageCallback callback) {
        if (!TextUtils.isEmpty(key) && callback != null) {
            // Empty keys and null callbacks are ignored. A repeated key replaces the earlier
            // callback.
            handlers.put(key.toLowerCase(), callback);
        }
    }
}
