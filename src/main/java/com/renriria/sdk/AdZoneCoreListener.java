/*
 * Receives core page events with their parameters; AdZone implements it to track the start and
 * complete pending requests.
 */
package com.renriria.sdk;

import java.util.Map;

/**
 * Receives the events of the core page.
 */
interface AdZoneCoreListener {
    void onCoreEvent(AdZoneCoreEvent event, Map<String, Object> params);
}
