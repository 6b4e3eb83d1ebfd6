/*
 * Names the four events the core page reports: its own load success or failure, and the success or
 * failure of an ad load.
 */
package com.renriria.sdk;

/**
 * Events sent by the core page through its fm:// URLs.
 */
public enum AdZoneCoreEvent {
    LOADSUCCESS,
    LOADFAILURE,
    LOADADSUCCESS,
    LOADADFAILURE
}
