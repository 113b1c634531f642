/*
 * Shows an animated radar view. On creation it queues 96 background downloads, one per numbered
 * radar frame, and a seek bar then picks which stored frame the image view shows. Each download
 * task reads the current GPS fix and maps it to a pixel on its frame. It then scans a window of
 * about 80 by 80 pixels around that point for pixels that pass a colour test, and draws the
 * coordinates, a crosshair at the position and a small cross on the nearest match before scaling
 * the frame down. The frames, the position and the last distance are activity fields that the
 * tasks write from background threads.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.InputStream;
import java.net.URL;

public class RadarActivity extends AppCompatActivity {

    String serviceState;
    Intent serviceintent;

    /**
     * Shared by all download tasks; each task asks it for the fix on its own background thread.
     */
    GPSTracker gps;
    /**
     * Pixel distance from the position to the nearest matching pixel, or 9999 when none matched;
     * every task overwrites it, so it holds the result of the last task to scan.
     */
    int stormdist;

    /**
     * The last fix read by a download task, reset to 0 when no fix is available; the tasks test
     * for 0 to skip the scan and the overlay.
     */
    double latitude;
    double longitude;

    boolean taskfinished;

    /**
     * Indexed by the frame number in the URL, so slots 1 to 96 are the ones filled; a slot stays
     * null until its task has downloaded it.
     */
    Bitmap[] bmps;
    Matrix oldmatrix;


    int bmpindex;
    boolean zoomed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);

        // The request runs only when at least one location permission is missing and the system
        // reports no rationale to show, as on a first request; only fine location is requested,
        // under request code 125.
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        String permissionc = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, permissionc) != PackageManager.PERMISSION_GRANTED)

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 125);
            }



        // Created before the downloads are queued because every task reads it in doInBackground.
        gps = new GPSTracker(RadarActivity.this);

        bmps = new Bitmap[97];

        final ImageView image = findViewById(R.id.imageViewRadar);
        // Iteration k requests frame k+1 and stores it there, so bmpindex 0 fetches frame 1 into
        // bmps[1] and bmpindex 95 fetches frame 96.
        bmpindex = 0;
        do {
            String url = "https://www.protezionecivile.gov.it/images/rete_radar/animazione/VMI/VMI_"+(bmpindex+1)+".JPEG";
            DownloadImageTask di = new DownloadImageTask(image);
            // Must be set before execute, because doInBackground uses it to choose the slot it
            // fills.
            di.indeximg=bmpindex+1;
            di.execute(url);
            bmpindex++;
        }while(bmpindex<96);

        final SeekBar seek = findViewById(R.id.seekBar);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                // Progress p shows frame p+1, so progress 0 shows bmps[1]; the seek bar maximum
                // must stay at 95 or less to keep the index inside the array.
                image.setImageBitmap(bmps[progress+1]);
                image.postInvalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                image.setImageBitmap(bmps[progress+1]);
                image.postInvalidate();
            }
        });
    }


    /**
     * Downloads one frame, records it in bmps at indeximg, overlays the position data and hands
     * the scaled frame to the image view; dx and dy hold the position in frame pixels.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        int indeximg;
        double dx,dy;
        public DownloadImageTask(ImageView bmImage) {
            dx=0;
            dy=0;
            indeximg=0;
            this.bmImage = bmImage;
        }



        protected Bitmap doInBackground(String... urls) {

            dx=0;
            dy=0;


            // Without a usable fix the coordinates become 0, which later skips the scan and all
            // drawing, so the frame is only copied and scaled.
            if(gps.canGetLocation() && gps.isGPSEnabled) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                double latUL = 45.775051;
                double longUL = 14.10915;

                // convert the position into pixel coordinates on the radar image
                dx=(longitude-longUL)/0.01753837+485;

                // A fix at longitude 14.10915 gives dx = 485, and latitude 45.775051 gives dy =
                // 127; moving east raises dx, and moving south raises dy because the latitude
                // divisor is negative.
                dy=(latitude-latUL)/-0.01313381+127;

            }
            else{
                latitude=0;
                longitude=0;
            }


            String urldisplay = urls[0];
            try {
                InputStream in = new URL(urldisplay).openStream();
                bmps[indeximg] = BitmapFactory.decodeStream(in);
                in.close();
                // Replaced by a mutable ARGB_8888 copy, since setPixel and drawing through a
                // Canvas need a mutable bitmap.
                bmps[indeximg] = bmps[indeximg].copy(Bitmap.Config.ARGB_8888, true);

                stormdist=9999;

                if(latitude!=0 && longitude!=0) {
                    int cellx=0,celly=0;
                    // With dx = 485, i runs from 445 to 524; rows are bounded the same way around
                    // dy.
                    for (int i = (int) Math.round(dx) - 40; i < dx + 40; i++) {
                        for (int j = (int) Math.round(dy - 40); j < dy + 40; j++) {

                            int red = Color.red(bmps[indeximg].getPixel(i, j));
                            int green = Color.green(bmps[indeximg].getPixel(i, j));
                            int blue = Color.blue(bmps[indeximg].getPixel(i, j));


                            // For example, a pixel (200, 100, 0) matches, while (255, 255, 0)
                            // fails because its green is 255.
                            if (red > 120 && green < 200 && blue < 30) {
                                // Floored Euclidean distance: a match at (488, 131) seen from
                                // (485, 127) gives sqrt(9 + 16) = 5. On ties the first match in
                                // scan order keeps the cross, because only a strictly smaller
                                // value replaces it.
                                int newstormdist = (int) Math.floor(Math.sqrt((dx - i) * (dx - i) + (dy - j) * (dy - j)));
                                if (newstormdist < stormdist) {
                                    stormdist = newstormdist;
                                    cellx=i;
                                    celly=j;
                                }
                            }

                        }
                    }

                    Canvas canvas = new Canvas(bmps[indeximg]);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(30);
                    String striplat="Lat: "+String.valueOf(latitude);
                    canvas.drawText(striplat, 25, bmps[indeximg].getHeight()-65, paint); //add text

                    String striplong="Lon: "+String.valueOf(longitude);
                    canvas.drawText(striplong, 25, bmps[indeximg].getHeight()-25, paint); //add text

                    //crosshair at the current position
                    for(int i=0; i< 2; i++){
                        // Two passes make each arm two pixels thick; each arm runs from 25 pixels
                        // before to 24 after the rounded position.
                        for(int j=(int)Math.round(dy)-25; j< (int)Math.round(dy)+25; j++){
                            bmps[indeximg].setPixel((int)Math.round(dx) + i, j, Color.MAGENTA);
                        }
                        for(int j=(int)Math.round(dx)-25; j< (int)Math.round(dx)+25; j++){
                            bmps[indeximg].setPixel(j, (int)Math.round(dy)+ i, Color.MAGENTA);
                        }
                    }
                    // Drawn only when some pixel matched; cellx and celly then hold the nearest
                    // match.
                    if(stormdist<9999) {
                        for(int i=celly-10; i< celly+10; i++){
                            bmps[indeximg].setPixel( cellx , i , Color.BLUE);
                        }
                        for(int i=cellx-10; i< cellx+10; i++){
                            bmps[indeximg].setPixel( i , celly , Color.BLUE);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Scaling happens after drawing, so the marks shrink with the image; a 1000x800 frame
            // becomes 400x320. A frame that failed to download or decode stays null.
            if (bmps[indeximg] != null) {
                bmps[indeximg] = Bitmap.createScaledBitmap(bmps[indeximg], (int)(bmps[indeximg].getWidth()*0.4), (int)(bmps[indeximg].getHeight()*0.4),true);
            }

            // onPostExecute shows this frame, so the image view ends up with whichever frame
            // finished last.
            return bmps[indeximg];
        }


        @Override
        protected void onPostExecute(Bitmap data) {
            bmImage.setImageBitmap(data);
            bmImage.postInvalidate();

        }
    }
}
