package com.renriria.sdk;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Type of network interface used by the device in relation with the configured internet interface.
 */
public enum NetworkConnectionType {

    /**
     * Unknown type of network interface.
     */
    UNKNOWN(0),

    /**
     * Network connected by Ethernet.
     */
    ETHERNET(1),

    /**
     * Network connected by WiFi.
     */
    WIFI(2),

    /**
     * Mobile network not classified.
     */
    MOBILE(3),

    /**
     * Mobile 2G network.
     */
    MOBILE_2G(4),

    /**
     * Mobile 3G network.
     */
    MOBILE_3G(5),

    /**
     * Mobile 4G network.
     */
    MOBILE_4G(6);

    private final int typeCode;

    NetworkConnectionType(int type) {
        this.typeCode = type;
    }

    /**
     * Retrieves the NetworkConnectionType that basing on the given NetworkInfo object.
     * @param currentNetworkInfo NetworkInfo object to evaluate.
     * @return NetworkConnectionType that represents the given NetworkInfo.
     */
    public static NetworkConnectionType fromConnectivityType(NetworkInfo currentNetworkInfo) {

        // A null NetworkInfo gives UNKNOWN.
        if (currentNetworkInfo == null) {
            return UNKNOWN;
        }

        switch (currentNetworkInfo.getType()) {

            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            // Every mobile variant is refined by radio subtype into a 2G, 3G or 4G generation.
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:

                try {
                    int subtype = currentNetworkInfo.getSubtype();
                    return getNetworkType(subtype);
                } catch (Exception e) {
                    AdZoneLogger.sharedLogger().debug(NetworkConnectionType.class.getSimpleName(), "Unable to identify network sub type, defaulting to Mobile.");
                    return MOBILE;
                }
            // WiMAX, dummy and Bluetooth fall through into default and are reported as UNKNOWN.
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_DUMMY:
            case ConnectivityManager.TYPE_BLUETOOTH:

            default:
                return UNKNOWN;
        }
    }

    /**
     * Subtypes not listed below, including newer radio types and an unknown subtype, give plain
     * MOBILE.
     */
    private static NetworkConnectionType getNetworkType(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MOBILE_4G;
            default:
                return MOBILE;
        }
    }

    /**
     * Retrieves the type code of this NetworkConnectionType.
     * @return The type code as an integer number.
     */
    public int getType() {
        return typeCode;
    }

    @Override
    public String toString() {
        // Gives the numeric type code rather than the name, e.g. WIFI becomes "2".
        return Integer.toString(typeCode);
    }
}
