/*
 * Keeps, in one shared instance, the option map set by AdZone.Start and the manifest address that
 * the boot parameters pass to the core page.
 */
package com.renriria.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The options given to {@link AdZone#Start} and the ad network's addresses.
 */
public class AdZoneConfigurations {

    private static final String URL_MANIFEST = "https://sdk.adnetwork.example/core/manifest.json";

    private static final AdZoneConfigurations sharedConfigurations = new AdZoneConfigurations();

    private Map<String, Object> options = new HashMap<String, Object>();

    private AdZoneConfigurations() {
    }

    public static AdZoneConfigurations sharedConfigurations() {
        return sharedConfigurations;
    }

    public String getManifestUrl() {
        return URL_MANIFEST;
    }

    void setOptions(Map<String, Object> options) {
        // The map is copied, so later changes to the caller's map have no effect. A null map
        // yields no options, and each Start replaces all earlier options.
        this.options = (options != null) ? new HashMap<String, Object>(options) : new HashMap<String, Object>();
    }

    /**
     * @param key option name, for example "logging.globalLogLevel"
     * @return the value given at Start, or null
     */
    Object getOption(String key) {
        return options.get(key);
    }
}
