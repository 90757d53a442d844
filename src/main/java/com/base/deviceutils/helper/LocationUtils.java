/*
 * Reads cached positions only and never requests an update. The first fix found is stored in two
 * static fields that other code reads. Providers are tried in a fixed order: network, then GPS,
 * then passive.
 */
package com.base.deviceutils.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position (network provider first, then GPS and passive), as read by
 * initLocation; both stay 0 when no provider has one.
 */
public class LocationUtils {

    public static double longitude = 0;
    public static double latitude = 0;

    @SuppressLint("MissingPermission")
    public static void initLocation(Context context) {
        // With no location service, the fields keep their previous values.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            Location location = null;
            try {
                // A SecurityException (no location permission) or an unknown provider is caught
                // here, and the loop moves on to the next provider.
                location = manager.getLastKnownLocation(provider);
            } catch (Exception e) {
                // the provider is missing on this device
            }
            // Stops at the first provider that has a fix. When none has one, the fields keep
            // whatever an earlier call stored, which is 0 only if no call ever found a fix.
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                return;
            }
        }
    }
}
