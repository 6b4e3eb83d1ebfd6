/*
 * Keeps in a static field the ad identifier that create reads or makes, and get returns it for the
 * boot parameters.
 */
package com.renriria.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's ad identifier. No advertising-id service is used: a random identifier is made on
 * the first Start and kept in the SDK's preferences.
 */
public class IDFA {

    private static String idfa;

    private IDFA() {
    }

    static void create(Context context) {
        // The first create stores a random UUID under the key idfa; later calls, also in later
        // processes, read the same value back from the private preferences.
        SharedPreferences preferences = context.getSharedPreferences("adZonePreferences", Context.MODE_PRIVATE);
        idfa = preferences.getString("idfa", null);
        if (idfa == null) {
            idfa = UUID.randomUUID().toString();
            // apply writes in the background, but the static field is already set, so get returns
            // the new id at once.
            preferences.edit().putString("idfa", idfa).apply();
        }
    }

    /**
     * @return the ad identifier, or null before {@link AdZone#Start}
     */
    public static String get() {
        return idfa;
    }
}
