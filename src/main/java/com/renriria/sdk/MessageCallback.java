/*
 * Declares the callback a scheme handler calls with one message's key and value.
 */
package com.renriria.sdk;

/**
 * Handles one message of a {@link SchemeMessageHandler}.
 */
public interface MessageCallback<K, V> {
    void onMessage(K key, V value);
}
