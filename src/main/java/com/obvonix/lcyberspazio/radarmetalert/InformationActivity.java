/*
 * Shows weather, hazard and information pages in one shared WebView, with a banner ad above it.
 * onCreate loads the ad, shows a forecast widget for the latitude and longitude passed as string
 * extras in the launching Intent, and attaches one click handler to each button. Each handler
 * restyles the button row so that only the last tapped button has the selected background. It then
 * loads either an HTML string it builds or an external address into that same WebView. The ad
 * view's resume and destroy calls follow the activity's lifecycle.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InformationActivity extends AppCompatActivity{

    /**
     * Kept as a field so that onResume and onDestroy can pass lifecycle calls to the ad. It stays
     * null until onCreate assigns it.
     */
    private AdView adView;
    AdRequest adRequest;
    /**
     * The button currently drawn with the selected background. Every handler resets it and then
     * records itself here.
     */
    Button buttonPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        adView = findViewById(R.id.ad_view);

        // Create an ad request; the listed devices receive test ads.
        adRequest = new AdRequest.Builder()
                .addTestDevice("D2E88559B2DDCFAC92CFA0B9435ED9D3")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        Button buttonCloseAd = findViewById(R.id.buttonCloseAd);
        buttonCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole ad container rather than the ad itself, so the AdView keeps
                // running and still receives the resume and destroy calls below.
                LinearLayout lin = findViewById(R.id.AdLayout);
                lin.setVisibility(View.GONE);
            }
        });

        final Intent intent = getIntent();

        // The coordinates arrive as strings and go into the widget URL without parsing. If an
        // extra is absent, getStringExtra returns null and the concatenation inserts the text
        // null.
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        WebView wvw = findViewById(R.id.webview);
        // These settings stay on the WebView across later loads, which is why each handler sets
        // them again before loading its own page. Wide viewport is off here because the widget
        // below is laid out with fixed pixel sizes.
        wvw.getSettings().setLoadWithOverviewMode(true);
        wvw.getSettings().setUseWideViewPort(false);
        wvw.getSettings().setJavaScriptEnabled(true);
        // The coordinates form one path segment: latitude, then N, then longitude, then E. For
        // example, extras 45.1 and 7.6 give 45.1N7.6E. The query asks for four forecast days in
        // Celsius and km/h.
        String html = "<html><body>"+
                "<div align=\"center\">"+
                "<iframe src=\"https://www.meteoblue.com/it/tempo/widget/three/"+latitude+"N"+longitude+"E?"+
                "geoloc=fixed&nocurrent=0&noforecast=0&days=4&"+
                "tempunit=CELSIUS&windunit=KILOMETER_PER_HOUR&"+
                "layout=image\"  frameborder=\"0\" scrolling=\"NO\" allowtransparency=\"true\" sandbox=\"allow-same-origin allow-scripts allow-popups allow-popups-to-escape-sandbox\" style=\"width: 460px;height: 589px\"></iframe>"+
                "<div>"+
                "<!-- DO NOT REMOVE THIS LINK --><a href=\"https://www.meteoblue.com/it/tempo/previsioni/settimana?utm_source=weather_widget&utm_medium=linkus&utm_content=three&utm_campaign=Weather%2BWidget\" target=\"_blank\">meteoblue</a>"+
                "</div>"+
                "</body></html>";
        // With a null base URL the string is rendered as a standalone document, and the iframe and
        // link load from the absolute addresses written in it.
        wvw.loadDataWithBaseURL( null, html, "text/html",  "utf-8", null);
        // Asks the view to redraw after the new content has been queued.
        wvw.invalidate();

        // The forecast is shown first, so the Meteo button starts as the recorded selection. The
        // first tap on any other button resets it to the unselected look.
        buttonPrevious = findViewById(R.id.buttonMeteo);

        // Looks up the same view as buttonPrevious, so both names refer to one button.
        final Button buttonMeteo = findViewById(R.id.buttonMeteo);
        buttonMeteo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button must be reset before this one is highlighted. If the same
                // button is tapped twice, previous and current are one object, and the second call
                // leaves it selected.
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonMeteo.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonMeteo;
                // Looks up the WebView again by id instead of reusing wvw. Both lookups return the
                // same view from the layout.
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(false);
                wv.getSettings().setJavaScriptEnabled(true);
                // Reads the extras again from the activity's Intent, so a tap rebuilds the same
                // widget page that onCreate loaded first.
                Intent it=getIntent();
                String lat=it.getStringExtra("latitude");
                String lon=it.getStringExtra("longitude");
                // This markup matches the initial page, so any change to the widget parameters has
                // to be made in both strings.
                String web = "<html><body><div align=\"center\"><iframe src=\"https://www.meteoblue.com/it/tempo/widget/three/"+lat+"N"+lon+"E?"+
                        "geoloc=fixed&nocurrent=0&noforecast=0&days=4&"+
                        "tempunit=CELSIUS&windunit=KILOMETER_PER_HOUR&layout=image\"  "+
                        "frameborder=\"0\" scrolling=\"NO\" allowtransparency=\"true\" "+
                        "sandbox=\"allow-same-origin allow-scripts allow-popups allow-popups-to-escape-sandbox\" "+
                        "style=\"width: 460px;height: 589px\"></iframe>"+
                        "<div>"+
                        "<!-- DO NOT REMOVE THIS LINK --><a href=\"https://www.meteoblue.com/it/tempo/previsioni/settimana?utm_source=weather_widget&utm_medium=linkus&utm_content=three&utm_campaign=Weather%2BWidget\" target=\"_blank\">meteoblue</a>"+
                        "</div></body></html>";
                wv.loadDataWithBaseURL( null, web, "text/html",  "utf-8", null);
                wv.invalidate();
            }
        });

        final Button buttonAlert = findViewById(R.id.buttonAlert);
        buttonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonAlert.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonAlert;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(false);
                wv.getSettings().setJavaScriptEnabled(true);
                // A static page that embeds remote images. Each load fetches them again, so the
                // maps shown are whatever the remote servers return at that moment.
                String web = "<html><body><h1>Livelli Eventi Meteo</h1>"+
                        "<h2>Carta Sinottica</h2>"+
                        "<img src=\"http://old.wetterzentrale.de/pics/bracka.gif\" width=\"100%\"></img>"+
                        "<h2>Italia ed Europa</h2><p>Dati forniti da <a href=\"https://www.meteogroup.com/\">www.meteogroup.com</a> </p>"+
                        "<br>SITUAZIONE ITALIA"+
                        "<a href=\"http://www.meteo-allerta.it/\">"+
                        "<img src=\"http://allarmi.meteo-allerta.it/images/map/italia_index.png\" width=\"100%\"></img></a></p>"+
                        "<p><br>SITUAZIONE EUROPA"+
                        "<a href=\"https://www.meteogroup.com/\">"+
                        "<img src=\"http://www.unwetterzentrale.de/images/map/europe_index.png\" width=\"100%\"></img></a>"+
                        "</body></html>";
                wv.loadDataWithBaseURL( null, web, "text/html",  "utf-8", null);
                wv.invalidate();
            }
        });

        final Button buttonBulletin = findViewById(R.id.buttonBulletin);
        buttonBulletin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonBulletin.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonBulletin;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                // External pages use a wide viewport together with overview mode, so a page laid
                // out for a wide screen is zoomed out to fit the screen width.
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                // The feed address is percent-encoded because it travels as the value of the url
                // query parameter.
                wv.loadUrl("https://rss.bloople.net/?url=http%3A%2F%2Fwww.meteoam.it%2Favvisi.xml&showicon=true&type=html");
                wv.invalidate();
            }
        });

        // This handler and the ones that load external addresses differ only in the address they
        // load and in which button they mark as selected.
        final Button buttonECMWF = findViewById(R.id.buttonECMWF);
        buttonECMWF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonECMWF.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonECMWF;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("http://www.meteociel.fr/modeles/ecmwf.php?ech=0&mode=0&map=0&type=0&archive=0");
                wv.invalidate();
            }
        });

        final Button buttonMeteomont = findViewById(R.id.buttonMeteomont);
        buttonMeteomont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonMeteomont.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonMeteomont;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("http://www.meteomont.gov.it/infoMeteo/previsioniMontane.do");
                wv.invalidate();
            }
        });

        final Button buttonAvalanche = findViewById(R.id.buttonAvalanche);
        buttonAvalanche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonAvalanche.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonAvalanche;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("http://www.meteomont.gov.it/infoMeteo/index.do?prevValanghe=true");
                wv.invalidate();
            }
        });

        final Button buttonAutostrade = findViewById(R.id.buttonAutostrade);
        buttonAutostrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonAutostrade.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonAutostrade;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("http://www.autostrade.it/autostrade-gis/gis.do");
                wv.invalidate();
            }
        });

        final Button buttonSat = findViewById(R.id.buttonSat);
        buttonSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonSat.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonSat;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                // The animated image is wrapped in a small HTML page and set to 100% width so that
                // it scales to the viewport.
                String html = "<html><body>"+
                        "<h1>Immagine Satellitare IR<br/>da</br>www.meteo60.fr</h1>"+
                        "<img src=\"https://www.meteo60.fr/satellites/animation-satellite-ir-france.gif\" width=\"100%\"></img>"+
                        "</body></html>";
                // This uses the same null-base load as the widget page. Only the heading and the
                // embedded image address differ from the lightning handler below.
                wv.loadDataWithBaseURL( null, html, "text/html",  "utf-8", null);
                wv.invalidate();
            }
        });

        final Button buttonLightning = findViewById(R.id.buttonLightning);
        buttonLightning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonLightning.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonLightning;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                String html = "<html><body>"+
                        "<h1>Mappa Fulmini<br/>da</br>www.meteociel.fr</h1>"+
                        "<img src=\"https://www.meteociel.fr/obs/foudre/anim2h_it.gif\" width=\"100%\"></img>"+
                        "</body></html>";
                wv.loadDataWithBaseURL( null, html, "text/html",  "utf-8", null);
                wv.invalidate();
            }
        });

        final Button buttonQuake = findViewById(R.id.buttonQuake);
        buttonQuake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonQuake.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonQuake;
                // This local intent hides the outer final intent but reads the same extras.
                Intent intent = getIntent();
                String lat=intent.getStringExtra("latitude");
                String lon=intent.getStringExtra("longitude");
                String startDate="2017-01-01";
                // The search window runs from a fixed start to today. Today is formatted
                // year-month-day in the device's default time zone, with ASCII digits.
                String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
                // The search radius in kilometres around the passed coordinates, sent as
                // maxradiuskm.
                int maxRadius=30;
                // The query asks for every magnitude from -1 to 10 and every depth from -10 to
                // 1000 within maxRadius of lat and lon. For example, with lat 42.3 and lon 13.4 it
                // lists events within 30 km of that point from startDate to today.
                String url = "http://cnt.rm.ingv.it/events?last_nd=-1&starttime="+startDate+
                        "&endtime="+endDate+
                        "&minmag=-1&maxmag=10&wheretype=pointradius&box_search="+
                        "Mondo&minlat=-90&maxlat=90&minlon=-180&maxlon=180&municipio=&lat="+
                        lat+"&lon="+lon+
                        "&maxradiuskm="+maxRadius+"&mindepth=-10&maxdepth=1000";
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl(url);
                wv.invalidate();
            }
        });

        final Button buttonDust = findViewById(R.id.buttonDust);
        buttonDust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonDust.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonDust;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                // Zoom control display is turned on here, and no other handler turns it off, so
                // the setting carries over to pages loaded afterwards.
                wv.getSettings().setDisplayZoomControls(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("https://dust.aemet.es/forecast");
                wv.invalidate();
            }
        });

        final Button buttonPrivacy = findViewById(R.id.buttonPrivacy);
        buttonPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonPrivacy.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonPrivacy;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setDisplayZoomControls(true);
                wv.getSettings().setJavaScriptEnabled(true);
                // Opens the policy page in the same WebView, so it takes on any zoom-control and
                // client settings left by earlier taps.
                wv.loadUrl("https://sites.google.com/view/radarmetalertprivacypolicy");
                wv.invalidate();
            }
        });

        final Button buttonRai = findViewById(R.id.buttonRai);
        buttonRai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonRai.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonRai;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                // Wide viewport is off because the embedded player is sized in fixed pixels.
                wv.getSettings().setUseWideViewPort(false);
                wv.getSettings().setJavaScriptEnabled(true);
                String html = "<html><body>"+
                        "<p>Ascolta i comunicati di Rai Radio1 in caso di emergenza</p>"+
                        "<iframe src=\"http://www.radiorai.rai.it/dl/portaleRadio/popup/player_radio.html?v=3&amp;"+
                        "emb=true&amp;single=true\" width=\"580px\" height=\"270px\" scrolling=\"no\" frameborder=\"0\" style=\"padding: 25px;\"></iframe>";
                wv.loadDataWithBaseURL( null, html, "text/html",  "utf-8", null);
                wv.invalidate();
            }
        });

        final Button buttonRRM = findViewById(R.id.buttonRRM);
        buttonRRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPrevious.setBackgroundResource(R.mipmap.button_gfx_s);
                buttonRRM.setBackgroundResource(R.mipmap.button_gfx_s2);
                buttonPrevious = buttonRRM;
                WebView wv = findViewById(R.id.webview);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.getSettings().setJavaScriptEnabled(true);
                // The client installed here stays on the shared WebView after this tap. Link
                // navigation in pages that other buttons open later passes through the same
                // filter.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links under the situation page keep loading inside the WebView.
                        // Returning false lets the WebView handle them itself.
                        if (url != null && url.startsWith("https://www.reteradiomontana.it/situazione")) {
                            return false;
                        } else {
                            try {
                                // Any other link goes through ACTION_VIEW to whichever installed
                                // app handles it.
                                view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                // No installed app handles this link, so the tap does nothing.
                            }
                            // Returning true stops the WebView from also loading the external
                            // link, whether or not an app opened it.
                            return true;
                        }
                    }
                });
                // The client is set before this load so that it governs navigation from the first
                // page onward.
                wv.loadUrl("https://www.reteradiomontana.it/situazione");
                wv.invalidate();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the ad view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad is destroyed before super.onDestroy, so it releases its resources before the
            // activity's own teardown.
            adView.destroy();
        }
        super.onDestroy();
    }
}
