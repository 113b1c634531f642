/*
 * Shared setup. giveFix grants the app's location permissions and sets a fresh GPS last known fix,
 * which GPSTracker reads when it is made. writeRadarImage draws the radar pictures that RadarHost
 * serves.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the start give the device: a GPS fix, and radar images. */
final class TestDevice {

    private TestDevice() {
    }

    /** Grants the location permissions and gives the GPS provider this fix. */
    static void giveFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped now, so a later giveFix is never older and GPSTracker's time check takes it.
        location.setTime(System.currentTimeMillis());
        // Only GPS gets a fix; the network provider has none.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Writes a 600x300 dark radar JPEG with a 16x16 block of storm red at (cellX, cellY); on the
     * 16-pixel grid the JPEG keeps the block's edges sharp.
     */
    static void writeRadarImage(File file, int cellX, int cellY) throws IOException {
        // A new TYPE_INT_RGB image starts all black.
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 40, 0));
        // A negative cellX draws no block, giving a radar image with no storm.
        if (cellX >= 0) {
            g.fillRect(cellX, cellY, 16, 16);
        }
        g.dispose();
        ImageIO.write(image, "jpeg", file);
    }
}
