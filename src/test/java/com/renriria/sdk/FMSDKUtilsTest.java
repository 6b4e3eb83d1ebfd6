/*
 * Checks, under Robolectric, how the SDK turns Android network and location state into its own
 * values. NetworkInfo objects made by network() go straight into
 * NetworkConnectionType.fromConnectivityType. FMSDKUtils instead reads the shadowed
 * ConnectivityManager and LocationManager of the test application, and its answers change as each
 * test denies or grants permissions. Grants on the shadow application add up within a test, so the
 * order of the steps decides which providers can be reached at each assert.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FMSDKUtilsTest {

    /**
     * Builds a connected, available NetworkInfo of the given type and subtype through
     * Robolectric's shadow, because the platform class has no public constructor.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Only provider, time and latitude are set. The time decides which fix is newer, and the
     * latitude tells a test which fix came back.
     */
    private static Location location(String provider, long time, double latitude) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void networkTypeFollowsTypeAndMobileSubtype() {
        // A null NetworkInfo, as when no network is active, maps to UNKNOWN and does not throw.
        assertEquals(NetworkConnectionType.UNKNOWN, NetworkConnectionType.fromConnectivityType(null));
        assertEquals(NetworkConnectionType.WIFI, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_WIFI, 0)));
        // Bluetooth is neither Wi-Fi nor mobile, so it falls to UNKNOWN.
        assertEquals(NetworkConnectionType.UNKNOWN, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_BLUETOOTH, 0)));
        assertEquals(NetworkConnectionType.MOBILE_2G, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)));
        // TYPE_MOBILE_HIPRI counts as mobile too, so its UMTS subtype still gives 3G.
        assertEquals(NetworkConnectionType.MOBILE_3G, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_UMTS)));
        assertEquals(NetworkConnectionType.MOBILE_4G, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)));
        // An NR subtype has no generation of its own here and stays plain MOBILE.
        assertEquals(NetworkConnectionType.MOBILE, NetworkConnectionType.fromConnectivityType(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR)));
        // toString gives a code, "2" for WIFI, and not the constant's name.
        assertEquals("2", NetworkConnectionType.WIFI.toString());
    }

    @Test
    public void activeNetworkTypeNeedsPermissionAndNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without ACCESS_NETWORK_STATE the answer is UNKNOWN, even before any network is set.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(NetworkConnectionType.UNKNOWN, FMSDKUtils.getActiveNetworkType(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Once the permission is granted, getActiveNetworkType reads whatever active network is
        // set on the shadow ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(NetworkConnectionType.WIFI, FMSDKUtils.getActiveNetworkType(app));

        // With no active network, both calls report that: the type is UNKNOWN and
        // isNetworkAvailable gives false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkConnectionType.UNKNOWN, FMSDKUtils.getActiveNetworkType(app));
        assertEquals(false, FMSDKUtils.isNetworkAvailable(app));
    }

    @Test
    public void recentLocationIsTheNewerFixAndNeedsPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix (time 2000, latitude 1.0) is newer than the network fix (time 1000, latitude
        // 2.0), so the returned latitude shows which one won.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 2000, 1.0));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 1000, 2.0));

        // No location permission has been granted yet, so no fix is returned at all.
        assertNull(FMSDKUtils.getRecentKnownLocation(app));

        // Coarse permission reaches the network fix only.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(2.0, FMSDKUtils.getRecentKnownLocation(app).getLatitude(), 0);

        // Fine permission makes the GPS fix reachable, and its time of 2000 beats the network
        // fix's 1000, so latitude 1.0 comes back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1.0, FMSDKUtils.getRecentKnownLocation(app).getLatitude(), 0);

        // Both fixes now have time 2000, and the network fix (latitude 2.0) is returned, so a tie
        // does not go to GPS.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 2000, 2.0));
        assertEquals(2.0, FMSDKUtils.getRecentKnownLocation(app).getLatitude(), 0);
    }
}
