/*
 * Keeps one shared logger that filters messages by the level set from AdZone.Start and writes them
 * with android.util.Log under the caller's tag.
 */
package com.renriria.sdk;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log, at or above the level set at Start.
 */
public class AdZoneLogger {

    private static final AdZoneLogger sharedLogger = new AdZoneLogger();

    /**
     * The default is INFO, so debug lines appear only after Start sets DEBUG.
     */
    private ELogLevel logLevel = ELogLevel.INFO;

    private AdZoneLogger() {
    }

    public static AdZoneLogger sharedLogger() {
        return sharedLogger;
    }

    void setLogLevel(ELogLevel logLevel) {
        this.logLevel = logLevel;
    }

    private boolean isLogged(ELogLevel level) {
        // Relies on ELogLevel's declaration order. With the level at INFO, INFO and ERROR pass,
        // while DEBUG, at ordinal 0, is below INFO's 1 and is dropped.
        return level.compareTo(logLevel) >= 0;
    }

    public void debug(String tag, String message) {
        if (isLogged(ELogLevel.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public void info(String tag, String message) {
        if (isLogged(ELogLevel.INFO)) {
            Log.i(tag, message);
        }
    }

    public void error(String tag, String message) {
        if (isLogged(ELogLevel.ERROR)) {
            Log.e(tag, message);
        }
    }
}
