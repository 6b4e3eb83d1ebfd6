/*
 * Orders the levels so that AdZoneLogger can filter by comparing ordinals.
 */
package com.renriria.sdk;

/**
 * Log levels of the SDK, from the most to the least verbose.
 */
public enum ELogLevel {
    DEBUG,
    INFO,
    ERROR
}
