/*
 * Launches MainActivity once with a fix in place, then checks in order the service it starts and
 * the intent each button starts.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchStartsTheServiceAndEachButtonItsScreen() {
        // Given before launch so that each click's new GPSTracker finds the permission and a last
        // known fix.
        TestDevice.giveFix(45.5, 9.25);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // onCreate starts the service before any click.
        assertEquals(ServiceNoDelay.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.buttonRadar).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click's check sees only
        // its own intent.
        assertEquals(RadarActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.buttonInformation).performClick();
        Intent information = shadow.getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), information.getComponent().getClassName());
        // Strings, from withPosition's double-to-text join, so 45.5 reads back as "45.5".
        assertEquals("45.5", information.getStringExtra("latitude"));
        assertEquals("9.25", information.getStringExtra("longitude"));

        activity.findViewById(R.id.buttonSendCoord).performClick();
        Intent sendCoord = shadow.getNextStartedActivity();
        assertEquals(SendCoord.class.getName(), sendCoord.getComponent().getClassName());
        assertEquals("45.5", sendCoord.getStringExtra("latitude"));
        assertEquals("9.25", sendCoord.getStringExtra("longitude"));
    }
}
