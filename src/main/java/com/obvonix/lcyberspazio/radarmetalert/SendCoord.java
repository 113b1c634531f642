/*
 * Shows a position passed in as latitude and longitude string extras. It loads a map with a marker
 * centred there into a web view and prints the values. Its buttons copy a short position message
 * to the clipboard, open an SMS draft with that message, or replace the position with a fresh GPS
 * fix. The two strings are shared by all three handlers, so after an update both sharing buttons
 * use the new values.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class SendCoord extends AppCompatActivity {
    String longitude;
    String latitude;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_coord);
        gps = new GPSTracker(getApplicationContext());
        Intent intent = getIntent();
        // A missing extra yields null, which the concatenations below print as the word null.
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");

        WebView web = findViewById(R.id.mapWebView);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setJavaScriptEnabled(true);
        // The coordinates go both into the marker parameters and into the map fragment, at zoom
        // level 13.
        web.loadUrl("https://www.openstreetmap.org/?mlat="+latitude+"&mlon="+longitude+"#map=13/"+latitude+"/"+longitude+"&layers=CN");

        web.invalidate();
        TextView text = findViewById(R.id.textView2);
        text.setText("Lat: "+latitude+" Lon:"+longitude);
        Button posButton = findViewById(R.id.buttonPosClipboard);
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built at click time from the current fields, so it reflects the latest update.
                String posmesg = "Sono qui: "+latitude+","+longitude;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("GPS POSITION", posmesg);
                clipboard.setPrimaryClip(clip);
                final AlertDialog.Builder dialog = new AlertDialog.Builder(SendCoord.this);
                dialog.setTitle("Posizione copiata");
                dialog.setMessage("La tua posizione è stata copiata negli appunti con il seguente messaggio\n"+posmesg+"\n\nPuoi incollare la tua posizione in un SMS o un messaggio da inviare ai tuoi contatti");
                dialog.setPositiveButton("OK",null);
                dialog.show();
            }
        });
        Button smsButton = findViewById(R.id.buttonPosSMS);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String posmesg = "Sono qui: "+latitude+","+longitude;
                // A view intent on a bare sms: URI opens a messaging app with no recipient, and
                // sms_body pre-fills the text.
                Intent sms = new Intent(Intent.ACTION_VIEW);
                sms.setData(Uri.parse("sms:"));
                sms.putExtra("sms_body",posmesg);
                startActivity(sms);
            }
        });
        Button updatePos = findViewById(R.id.buttonPosUpdate);
        updatePos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new tracker is made for each update; without a fix or with GPS off, the old
                // position, map and text all stay as they were.
                gps = new GPSTracker(getApplicationContext());
                if(gps.canGetLocation() && gps.isGPSEnabled) {
                    // Appending an empty string turns the double into its decimal text; 45.5
                    // becomes "45.5".
                    latitude = gps.getLatitude()+"";
                    longitude = gps.getLongitude()+"";
                    WebView web = SendCoord.this.findViewById(R.id.mapWebView);
                    web.getSettings().setLoadWithOverviewMode(true);
                    web.getSettings().setUseWideViewPort(true);
                    web.getSettings().setJavaScriptEnabled(true);
                    web.loadUrl("https://www.openstreetmap.org/?mlat="+latitude+"&mlon="+longitude+"#map=13/"+latitude+"/"+longitude+"&layers=CN");
                    web.invalidate();
                    TextView text = SendCoord.this.findViewById(R.id.textView2);
                    text.setText("Lat: "+latitude+" Lon:"+longitude);

                }
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
