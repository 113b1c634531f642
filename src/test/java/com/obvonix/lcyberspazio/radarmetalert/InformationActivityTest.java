/*
 * Drives InformationActivity, built with the String extras MainActivity sends, and reads its
 * WebView through Robolectric. It checks which page or HTML each button loads, which button wears
 * the highlight, how the RRM page's client splits links, and that the close button hides the ad
 * row.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    private final InformationActivity activity = Robolectric.buildActivity(InformationActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                    .putExtra("latitude", "45.5").putExtra("longitude", "9.25"))
            .setup().get();
    private final WebView webView = activity.findViewById(R.id.webview);

    private int backgroundOf(int buttonId) {
        // The resource a button's background was made from tells which one is highlighted:
        // button_gfx_s2 on the chosen button, button_gfx_s on the one it left.
        return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensOnTheWidgetAndEachButtonLoadsItsPageAndTakesTheHighlight() {
        // The widget is loaded as HTML data, not by URL, with the position written as 45.5N9.25E
        // from the extras.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data
                .contains("https://www.meteoblue.com/it/tempo/widget/three/45.5N9.25E?"));
        assertEquals(R.mipmap.button_gfx_s2, backgroundOf(R.id.buttonMeteo));

        activity.findViewById(R.id.buttonECMWF).performClick();
        // ECMWF goes through loadUrl, so it is read with getLastLoadedUrl, unlike the widget and
        // satellite HTML.
        assertEquals("http://www.meteociel.fr/modeles/ecmwf.php?ech=0&mode=0&map=0&type=0&archive=0",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.mipmap.button_gfx_s2, backgroundOf(R.id.buttonECMWF));
        assertEquals(R.mipmap.button_gfx_s, backgroundOf(R.id.buttonMeteo));

        activity.findViewById(R.id.buttonSat).performClick();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("animation-satellite-ir-france.gif"));
        assertEquals(R.mipmap.button_gfx_s2, backgroundOf(R.id.buttonSat));
        assertEquals(R.mipmap.button_gfx_s, backgroundOf(R.id.buttonECMWF));
    }

    @Test
    public void quakeSearchesThirtyKilometresAroundThePositionUpToToday() {
        activity.findViewById(R.id.buttonQuake).performClick();
        String url = shadowOf(webView).getLastLoadedUrl();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertTrue(url, url.contains("&endtime=" + today + "&"));
        // The extras' text appears unchanged in the query, with a 30 km radius.
        assertTrue(url, url.contains("&lat=45.5&lon=9.25&maxradiuskm=30&"));
    }

    @Test
    public void rrmKeepsItsOwnLinksAndHandsOthersToTheirApp() {
        activity.findViewById(R.id.buttonRRM).performClick();
        assertEquals("https://www.reteradiomontana.it/situazione", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // false lets the WebView load a link under the RRM page itself; true means the client took
        // the link and started a view intent instead.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.reteradiomontana.it/situazione/nord"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/news"));
        // The intent the client started, read from the application's queue of started activities.
        Intent handedOn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("https://example.org/news", handedOn.getDataString());
    }

    @Test
    public void closeButtonHidesTheAdRow() {
        activity.findViewById(R.id.buttonCloseAd).performClick();
        // GONE rather than INVISIBLE, so the row takes no space.
        assertEquals(View.GONE, activity.findViewById(R.id.AdLayout).getVisibility());
    }
}
