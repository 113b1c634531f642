/*
 * Opens the app: onCreate starts ServiceNoDelay and wires three buttons to their screens. For the
 * information and send-position screens, withPosition builds a fresh GPSTracker at click time and
 * copies its fix into the intent.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: starts the storm alert service and opens the radar, information and
 * send-position screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every onCreate, so a recreated screen starts the service again.
        startService(new Intent(this, ServiceNoDelay.class));

        findViewById(R.id.buttonRadar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RadarActivity.class));
            }
        });
        findViewById(R.id.buttonInformation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(withPosition(new Intent(MainActivity.this, InformationActivity.class)));
            }
        });
        findViewById(R.id.buttonSendCoord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(withPosition(new Intent(MainActivity.this, SendCoord.class)));
            }
        });
    }

    /**
     * Adds the current GPS fix as the String extras "latitude" and "longitude" that the screens
     * read.
     */
    private Intent withPosition(Intent intent) {
        GPSTracker gps = new GPSTracker(this);
        // A double joined with "" gives its decimal text, so 45.5 becomes "45.5"; with no fix or
        // no permission, both extras are "0.0".
        intent.putExtra("latitude", gps.getLatitude() + "");
        intent.putExtra("longitude", gps.getLongitude() + "");
        return intent;
    }
}
