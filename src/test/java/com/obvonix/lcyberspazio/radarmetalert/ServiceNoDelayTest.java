/*
 * Starts ServiceNoDelay on one served radar image, with a storm block at a chosen x and the device
 * at pixel (492, 232), and runs its first check. It then reads the foreground notification, the
 * alert with id 5512 and the counters kept in the Globals singleton.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import radarhost.RadarHost;

@RunWith(RobolectricTestRunner.class)
public class ServiceNoDelayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    /**
     * Kept so stopTimer can cancel the timer after each test.
     */
    private ServiceNoDelay service;

    /**
     * Starts the service on a radar image with a storm block at (cellX, 224), the position at
     * pixel (492, 232), and runs the main looper until its first radar check has measured.
     */
    private void checkRadar(int cellX) throws Exception {
        // Globals outlives a test's service, so the alert count starts again from 0; countedAlert
        // waits for it to leave 0.
        Globals.getInstance().setRoutine(0);
        TestDevice.giveFix(44.396, 14.2319);
        // The block spans y 224 to 239, which holds 232, so the distance is horizontal only. A
        // cellX of 512 gives 20 pixels, 496 gives 4, and -1 draws no block.
        TestDevice.writeRadarImage(folder.newFile("VMI.JPEG"), cellX, 224);
        RadarHost.serveFrom(folder.getRoot());
        service = Robolectric.buildService(ServiceNoDelay.class).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 30000;
        // taskstatus stays true while the check runs; the main looper is idled so its posted work
        // runs, for at most 30 s.
        while (service.taskstatus && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the timer task to post the alert and count it after the check. */
    private Notification countedAlert() {
        long end = System.currentTimeMillis() + 10000;
        while (Globals.getInstance().getRoutine() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(5512);
    }

    @After
    public void stopTimer() {
        if (service != null) {
            service.stoptimertask();
        }
    }

    @Test
    public void aCellTwentyPixelsAwayRaisesTheAlert() throws Exception {
        checkRadar(512);

        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals("il servizio è in esecuzione", running.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(running.getSmallIcon());
        Notification alert = countedAlert();
        assertNotNull(alert);
        assertEquals("metalert", alert.getChannelId());
        assertNotNull(manager.getNotificationChannel("metalert"));
        // The 20-pixel gap reaches the alert as 29.0 km.
        assertEquals("Cella temporalesca a 29.0 km", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, Globals.getInstance().getRoutine());
    }

    @Test
    public void aCellWithinTenPixelsIsRecordedAsTheOldDistance() throws Exception {
        checkRadar(496);
        Notification alert = countedAlert();
        assertEquals("Cella temporalesca a 5.0 km", alert.extras.getString(Notification.EXTRA_TEXT));
        // The 4-pixel distance, under ten, is what getOldDist holds afterwards.
        assertEquals(4, Globals.getInstance().getOldDist());
    }

    @Test
    public void aLaterTimerRunWaitsForItsOwnDownload() throws Exception {
        checkRadar(512);
        countedAlert();
        // Reset so the second run's alert can be told apart from the first one's.
        Globals.getInstance().setRoutine(0);
        service.startTimer();
        countedAlert();
        // Counted once from 0, so the second run raised exactly one alert.
        assertEquals(1, Globals.getInstance().getRoutine());
    }

    @Test
    public void noCellNoAlert() throws Exception {
        checkRadar(-1);
        Thread.sleep(200);
        // With no block drawn the distance stays 9999, and no alert is posted.
        assertEquals(9999, service.stormdist);
        assertNull(notifications.getNotification(5512));
    }
}
