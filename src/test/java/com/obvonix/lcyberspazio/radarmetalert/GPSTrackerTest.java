/*
 * Checks GPSTracker under Robolectric. The last known GPS fix given by TestDevice must be read at
 * construction and then replaced by a newer update, and no fix may be held when the permission is
 * missing or both providers are off.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void reportsTheLastKnownFixThenItsUpdates() {
        TestDevice.giveFix(45.5, 9.25);
        GPSTracker gps = new GPSTracker(context);
        assertTrue(gps.canGetLocation());
        assertTrue(gps.isGPSEnabled);
        assertEquals(45.5, gps.getLatitude(), 0);
        assertEquals(9.25, gps.getLongitude(), 0);

        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(44.0);
        moved.setLongitude(11.0);
        // One second after the given fix, so onLocationChanged's time check takes it.
        moved.setTime(System.currentTimeMillis() + 1000);
        locationManager.simulateLocation(moved);
        // Runs the main looper so the simulated update reaches the tracker's listener before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44.0, gps.getLatitude(), 0);
        assertEquals(11.0, gps.getLongitude(), 0);
    }

    @Test
    public void noFixWithProvidersOffOrWithoutPermission() {
        // Built before giveFix, so the permission is not yet granted and the constructor returns
        // at once.
        GPSTracker withoutPermission = new GPSTracker(context);
        assertFalse(withoutPermission.canGetLocation());

        TestDevice.giveFix(45.5, 9.25);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Permission and fix are now present, but with both providers off no last known fix is
        // read.
        GPSTracker providersOff = new GPSTracker(context);
        assertFalse(providersOff.isGPSEnabled);
        assertFalse(providersOff.canGetLocation());
    }
}
