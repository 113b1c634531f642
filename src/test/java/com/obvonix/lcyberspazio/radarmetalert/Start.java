/*
 * Reads lat, lon and radar from system properties, so a missing one fails at once with a
 * NullPointerException. It then launches the launcher activity and starts the service with the
 * very intent that activity asked for. It idles the main looper until the check ends and prints
 * the results to standard output.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radarhost.RadarHost;

/**
 * The app's start on its host here, Robolectric: launches the manifest's launcher activity with
 * a GPS fix from -Dlat and -Dlon and the radar host stand-in serving -Dradar, starts the service
 * it asked for, waits for its first radar check and prints the buttons and notifications.
 * Not named like a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TestDevice.giveFix(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lon")));
        RadarHost.serveFrom(new File(System.getProperty("radar")));
        Application app = RuntimeEnvironment.getApplication();

        // Taken from the manifest, so the launcher class is not named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        System.out.println("Started " + main.getClass().getSimpleName() + ", buttons:");
        printButtons(main.getWindow().getDecorView());

        Intent asked = shadowOf(app).getNextStartedService();
        // Built with the asked intent, so the service gets the same extras and action the activity
        // set.
        ServiceNoDelay service = Robolectric.buildService(ServiceNoDelay.class, asked).create().startCommand(0, 1).get();
        // No time limit here, unlike the tests: this waits as long as the first check runs.
        while (service.taskstatus) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Half a second lets the timer task post its alert before the timer is stopped.
        Thread.sleep(500);
        service.stoptimertask();

        System.out.println("Notifications:");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Depth-first, in child order; subclasses of Button count as buttons, and views that are
     * neither are skipped.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
