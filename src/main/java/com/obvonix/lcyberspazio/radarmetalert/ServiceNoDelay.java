/*
 * Runs a background check for nearby radar echoes. Each start command creates the alert
 * notification channel, a GPS tracker and a timer; on Android O and later it also puts the service
 * in the foreground with a silent status notification. The timer task starts a download task,
 * waits until that task clears taskstatus, then scales the pixel distance left in stormdist. Below
 * 50 it posts an alert and updates counters in the Globals singleton; below 16 it also plays the
 * default notification sound. taskstatus, stormdist, latitude and longitude are shared between the
 * timer thread and the download task.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceNoDelay extends Service {
    ImageView image;
    /**
     * Set true before each download and cleared by onPostExecute; the timer thread loops on it to
     * wait for the result.
     */
    boolean taskstatus;
    GPSTracker gps;
    double latitude;
    double longitude;
    /**
     * Pixel distance to the nearest matching pixel, with 9999 meaning none; written by the
     * download task and read by the timer task after the wait.
     */
    int stormdist;
    Context context;
    NotificationManager man;
    NotificationChannel channel;

    public int counter=0;
    /**
     * Stores the given context. The empty constructor below is the one the system uses when it
     * starts the service, and it leaves the context field unset.
     */
    public ServiceNoDelay(Context applicationContext) {
        super();
        context = applicationContext;
        Log.i("HERE", "here service created!");
    }

    public ServiceNoDelay() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 9999 stands for no matching pixel, so nothing is reported until a download finds one.
        stormdist=9999;
        taskstatus = true;
        image = new ImageView(getApplicationContext());
        image.setImageResource(R.mipmap.ic_launcher);

        // Done before startTimer, because the first timer run comes after 1 ms and may post to
        // this channel.
        initChannels(getApplicationContext());

        gps = new GPSTracker(ServiceNoDelay.this);
        startTimer();

        // IMPORTANCE_NONE with no sound and no badge keeps the status entry quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "RMA_service_running";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "RadarMetAlert, controllo temporali",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setSound(null,null);
            channel.setShowBadge(false);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOnlyAlertOnce(true)
                    .setSound(null)
                    .setContentTitle("RadarMetAlert")
                    .setContentText("il servizio è in esecuzione")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .build();

            startForeground(61042215, notification);
        }
        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, which builds a new timer.
        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask();
    }

    private Timer timer;
    private TimerTask timerTask;

    public void startTimer() {
        // A new start command replaces the timer of the previous one.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // First run after 1 ms, then every 60,000,000 ms, which is 1,000 minutes or about 16.7
        // hours.
        timer.schedule(timerTask, 1, 60000000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Log.i("in timer", "in timer ++++  " + (counter++));
                DownloadImageTask di = new DownloadImageTask(image);
                taskstatus = true;
                di.execute("https://www.protezionecivile.gov.it/geoserver/rete_radar/VMI/VMI.JPEG");
                // wait until the download task has finished
                while(taskstatus){
                    Log.i("idle","IDLE  ");
                }

                // A distance of 34 pixels gives 34 / 0.68752618 ≈ 49.45, floored to 49, so an
                // alert is sent; 9999 gives about 14543 and never alerts.
                if(Math.floor(stormdist / 0.68752618)<50){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its
                    // task instead of stacking a new one when the alert is tapped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);


                    Notification notification = new NotificationCompat.Builder(getApplicationContext(),"metalert")
                            .setContentTitle("RadarMetAlert")
                            .setContentText("Cella temporalesca a "+Math.floor(stormdist / 0.68752618)+" km")
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setAutoCancel(true)
                            .setSound(null)
                            .setContentIntent(pendingIntent)
                            .build();

                    // The fixed id 5512 makes each alert replace the previous one instead of
                    // adding a new entry.
                    NotificationManagerCompat.from(getApplicationContext()).notify(5512, notification);
                    Globals g = Globals.getInstance();

                    // Successive alerts raise routine 0, 1, … 5; the alert that finds it at 5
                    // resets it to 0 and sets the old distance to 9999.
                    if(g.getRoutine()>4){
                        g.setRoutine(0);
                        g.setOldDist(9999);
                    }
                    else{
                        g.setRoutine(g.getRoutine()+1);
                    }
                    // 11 pixels gives 11 / 0.68752618 ≈ 15.9994, floored to 15, so the sound
                    // plays; 12 gives about 17.45 and only the silent alert is shown.
                    if(Math.floor(stormdist / 0.68752618)<16) {
                        g.setOldDist(stormdist);
                        try {
                            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                            // Both the channel and the notification are built without sound, so
                            // this call is the only audible part of an alert.
                            r.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared after alerting, so if the next download fails before its own reset,
                    // this cell is not reported again.
                    stormdist=9999;
                }
            }
        };
    }



    public void stoptimertask() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startTimer creates
            // a fresh one.
            timer.cancel();
            timer = null;
        }
    }
    //Channels must be created before any notification uses them
    public void initChannels(Context context) {
        // Notification channels exist only from O on; earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        this.man = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.channel =
                new NotificationChannel(
                        "metalert",
                        "Allerta Meteo",
                        NotificationManager.IMPORTANCE_DEFAULT);
        this.channel.setDescription("Allerta Meteo");
        this.channel.setSound(null, null); //no sound needed
        this.man.createNotificationChannel(channel);
    }


    /**
     * Uses the same position mapping and colour scan as the radar screen, but on one current image
     * and without drawing; it only leaves the nearest distance in stormdist.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            taskstatus=true;
            double dx=0;
            double dy=0;

            if(gps.canGetLocation() && gps.isGPSEnabled) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                double latUL = 45.775051;
                double longUL = 14.10915;
                // convert the position into pixel coordinates on the radar image
                dx=(longitude-longUL)/0.01753837+485;
                dy=(latitude-latUL)/-0.01313381+127;
            }
            else{
                latitude=0;
                longitude=0;
            }
            String urldisplay = urls[0];
            Bitmap radarImage = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                radarImage = BitmapFactory.decodeStream(in);
                in.close();
                radarImage = radarImage.copy( Bitmap.Config.ARGB_8888 , true);
                stormdist=9999;
                if(latitude!=0 && longitude!=0) {
                    // Only the minimum distance is kept, not where the match lies.
                    for (int i = (int) Math.round(dx) - 40; i < dx + 40; i++) {
                        for (int j = (int) Math.round(dy - 40); j < dy + 40; j++) {
                            // Pixels past the image edge are skipped, so the rest of the window is
                            // still scanned.
                            if (i < 0 || j < 0 || i >= radarImage.getWidth() || j >= radarImage.getHeight()) continue;
                            int red = Color.red(radarImage.getPixel(i, j));
                            int green = Color.green(radarImage.getPixel(i, j));
                            int blue = Color.blue(radarImage.getPixel(i, j));
                            if (red > 120 && green < 200 && blue < 30) {
                                int newstormdist = (int) Math.floor(Math.sqrt((dx - i) * (dx - i) + (dy - j) * (dy - j)));
                                if (newstormdist < stormdist) {
                                    stormdist = newstormdist;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return radarImage;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // Clearing the flag releases the timer thread that is waiting on taskstatus.
            taskstatus=false;
        }
    }

}
