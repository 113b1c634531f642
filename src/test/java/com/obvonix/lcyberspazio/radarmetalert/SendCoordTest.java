/*
 * Starts SendCoord with the String extras 45.5 and 9.25. It checks the OpenStreetMap URL and text
 * the screen shows, the "Sono qui" message it copies to the clipboard and puts in an SMS intent,
 * and what the update button does with and without a fix.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendCoordTest {

    private final SendCoord activity = Robolectric.buildActivity(SendCoord.class,
            new Intent(RuntimeEnvironment.getApplication(), SendCoord.class)
                    .putExtra("latitude", "45.5").putExtra("longitude", "9.25"))
            .setup().get();

    private String mapUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.mapWebView)).getLastLoadedUrl();
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    @Test
    public void showsTheMapAndCopiesThePosition() {
        assertEquals("https://www.openstreetmap.org/?mlat=45.5&mlon=9.25#map=13/45.5/9.25&layers=CN", mapUrl());
        // No space follows "Lon:" in the text the screen writes.
        assertEquals("Lat: 45.5 Lon:9.25", text());

        activity.findViewById(R.id.buttonPosClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sono qui: 45.5,9.25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void smsOpensTheMessagingAppWithThePosition() {
        activity.findViewById(R.id.buttonPosSMS).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // No recipient: the data is just the sms: scheme, and the message goes in the sms_body
        // extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Sono qui: 45.5,9.25", sms.getStringExtra("sms_body"));
    }

    @Test
    public void updateTakesANewFixAndKeepsThePositionWithoutOne() {
        // No fix has been given in this test yet, so the update keeps the extras' position.
        activity.findViewById(R.id.buttonPosUpdate).performClick();
        assertEquals("Lat: 45.5 Lon:9.25", text());

        // Grants the permission and sets a GPS last known fix, which the next update reads into
        // both the map URL and the text.
        TestDevice.giveFix(44.0, 11.0);
        activity.findViewById(R.id.buttonPosUpdate).performClick();
        assertEquals("https://www.openstreetmap.org/?mlat=44.0&mlon=11.0#map=13/44.0/11.0&layers=CN", mapUrl());
        assertEquals("Lat: 44.0 Lon:11.0", text());
    }
}
