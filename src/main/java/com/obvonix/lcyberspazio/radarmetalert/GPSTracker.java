/*
 * Holds one Location that the constructor seeds and the system's callbacks then replace. The
 * constructor reads whether GPS is on and stops if fine location is not granted. Otherwise it
 * registers itself with each of the GPS and network providers the device has, and passes each
 * enabled provider's last known fix to onLocationChanged. That method keeps a fix only if it is
 * not older than the one held, and the getters read whatever is held.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the newest location fix of the device: the last known one of the GPS and network
 * providers, then each update they send.
 */
public class GPSTracker implements LocationListener {

    public boolean isGPSEnabled;

    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Read before the permission check, so it is set even when no fix can be had.
        isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Without the permission the tracker reports no fix.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                // Updates come at most every 60000 ms, with no minimum distance, and each one
                // comes back through onLocationChanged.
                manager.requestLocationUpdates(provider, 60000, 0, this);
                if (manager.isProviderEnabled(provider)) {
                    onLocationChanged(manager.getLastKnownLocation(provider));
                }
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // A null last known fix is dropped, and an equal time replaces: with GPS and network both
        // at t=1000, the network one, read second, is kept.
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            isGPSEnabled = true;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            isGPSEnabled = false;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
