/*
 * Shows whether the tracking service and the alarm service are running and lets the user start,
 * stop or resume tracking, stop the alarm, send an SMS, share a location or open the log.
 * Everything visible on screen is derived in setButtons, which asks the ActivityManager which
 * services are running and reads the phone number loaded once in onCreate. onCreate and onResume
 * call it, and so does every button handler after it starts or stops a service, so the screen
 * follows the service state. Starting a trip first rebuilds the TRIP table through Trip_ops before
 * starting the service; resuming starts the service on the rows already there.
 */
package co.uk.valvara.HereIamFree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Status extends Activity {

    public TextView statusText, logText;
    public Button start, stop, resume;
    public TranslateAnimation animation;
    public ImageView img_animation;
    public String phone;
    public ClipData.Item share;
    public Location location;
    public LocationManager lm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        statusText = (TextView) findViewById(R.id.status);
        start = (Button) findViewById(R.id.start_HIA);
        stop = (Button) findViewById(R.id.stop_HIA);
        resume = (Button) findViewById(R.id.resume_HIA);

        // The phone number is read only here, so a number changed in the preferences while this
        // activity stays alive is not picked up by setButtons until the activity is recreated.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        phone = (prefs.getString("phone", ""));

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        img_animation = (ImageView) findViewById (R.id.img_animation);

        // Slides the image from x = 0 to the full screen width, e.g. 1080 px on a 1080-wide
        // display, once every 1000 ms, restarting from the left forever until setButtons cancels
        // it.
        animation= new TranslateAnimation(0, width, 0, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setFillAfter(true);

        // Must come after all the fields above are assigned, since setButtons uses statusText, the
        // three buttons, img_animation and animation.
        setButtons();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.status, menu);
        return true;
    }

    /**
     * The share and log checks are independent ifs, and both fall through to the superclass so its
     * default handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share_button) {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            lm = (LocationManager) getSystemService(Activity.LOCATION_SERVICE);
            // Uses only the network provider's cached fix; no new location request is made, so the
            // result can be stale or null.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                String msg = "HereIam : " + "https://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HereIam");
                sendIntent.putExtra(Intent.EXTRA_TITLE, "HereIam");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                String title = "Share your location";
                Intent chooser = Intent.createChooser(sendIntent, title);
                // Verify the sendIntent will resolve to at least one Activity
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Current location not available", Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.log_button){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Resolves the log file inside the app's private files directory.
            File file = getFileStreamPath(Const.LOGFILE);
            // The log is handed to whatever app handles ACTION_VIEW for "text/plain"; unlike the
            // share branch, there is no resolveActivity check before starting it.
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "text/plain");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the visible state, because the services may have started or stopped while this
     * activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setButtons();
    }


    /**
     * Matches by class name against the services the system reports as running. Callers pass the
     * same constant they use as the intent action, so the check only finds a service when that
     * action string equals the service's class name.
     */
    private boolean isMyServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * After stopping the alarm service, re-checks whether it still runs and shows or hides the
     * alarm button and text to match; setButtons then repeats that check and also sets the
     * separator lines.
     */
    public void stopAlarm (View view){
        Intent intent2 = new Intent();
        intent2.setAction(Const.ALARM_SERVICE);
        intent2.setPackage(getPackageName());
        stopService(intent2);

        if (isMyServiceRunning(Const.ALARM_SERVICE)){
            Button stop = (Button) findViewById(R.id.stop_alarm);
            stop.setVisibility(View.VISIBLE);
            TextView alarm = (TextView) findViewById(R.id.alarm_text);
            alarm.setVisibility(View.VISIBLE);
        }
        else {
            Button stop = (Button) findViewById(R.id.stop_alarm);
            stop.setVisibility(View.INVISIBLE);
            TextView alarm = (TextView) findViewById(R.id.alarm_text);
            alarm.setVisibility(View.INVISIBLE);
        }
        setButtons();
    }


    /**
     * Stops both services and cancels the SMS alarm, then waits until the tracking service is no
     * longer reported, so setButtons shows INACTIVE rather than a stale ACTIVE.
     */
    public void onStop(View view){
        Intent intent = new Intent();
        intent.setAction(Const.SERVICE);
        intent.setPackage(getPackageName());
        stopService(intent);

        Intent intent2 = new Intent();
        intent2.setAction(Const.ALARM_SERVICE);
        intent2.setPackage(getPackageName());
        stopService(intent2);

        // Cancel the periodic SMS alarm
        Intent intent3 = new Intent(this, SendSMS.class);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The cancel only matches an alarm scheduled with the same request code, 1000, and an
        // equal SendSMS intent.
        PendingIntent alarmIntent = PendingIntent.getService(this, 1000, intent3, 4);
        alarmMgr.cancel(alarmIntent);
        // Spins on the UI thread, polling the ActivityManager until the service has gone; nothing
        // else on this screen runs until then.
        while (isMyServiceRunning(Const.SERVICE)){
        }
        setButtons();
    }

    /**
     * Starts the tracking service without rebuilding the TRIP table, so it works from the rows
     * left by the last createTrip.
     */
    public void onResumeBut(View view){
        Intent intent = new Intent();
        intent.setAction(Const.SERVICE);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startService(intent);

        setButtons();

    }
    /**
     * Rebuilds the TRIP table from the pins before the service starts, so the service sees only
     * the pins currently marked used.
     */
    public void onStart(View view){
        Trip_ops trip = new Trip_ops(this);
        trip.createTrip();

        Intent intent = new Intent();
        intent.setAction(Const.SERVICE);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startService(intent);
        // Polls on the UI thread until the service is reported running, so the following
        // setButtons shows ACTIVE.
        while (!isMyServiceRunning(Const.SERVICE)){
        }
        setButtons();
    }

    /**
     * Makes three independent checks: tracking service, alarm service and whether a phone number
     * is set. Each one sets its own group of views visible or invisible.
     */
    private void setButtons(){

        if (isMyServiceRunning(Const.SERVICE)){
            statusText.setText("ACTIVE");
            start.setVisibility(View.INVISIBLE);
            resume.setVisibility(View.INVISIBLE);
            stop.setVisibility(View.VISIBLE);
            img_animation.startAnimation(animation);
        }
        else{
            statusText.setText("INACTIVE");
            start.setVisibility(View.VISIBLE);
            resume.setVisibility(View.VISIBLE);
            stop.setVisibility(View.INVISIBLE);
            animation.cancel();
        }

        // Here line3 is also set, but the phone check below runs last and overwrites it, so line3
        // ends up following the phone number, not the alarm state.
        if (isMyServiceRunning(Const.ALARM_SERVICE)){
            Button stop = (Button) findViewById(R.id.stop_alarm);
            TextView alarm = (TextView) findViewById(R.id.alarm_text);
            alarm.setVisibility(View.VISIBLE);
            stop.setVisibility(View.VISIBLE);
            View aLine = findViewById (R.id.line3);
            aLine.setVisibility(View.VISIBLE);
            View aLine1 = findViewById (R.id.line4);
            aLine1.setVisibility(View.VISIBLE);
        }
        else{
            Button stop = (Button) findViewById(R.id.stop_alarm);
            stop.setVisibility(View.INVISIBLE);
            TextView alarm = (TextView) findViewById(R.id.alarm_text);
            alarm.setVisibility(View.INVISIBLE);
            View aLine = findViewById (R.id.line3);
            aLine.setVisibility(View.INVISIBLE);
            View aLine1 = findViewById (R.id.line4);
            aLine1.setVisibility(View.INVISIBLE);
        }

        // An empty number, the default when none is stored, hides the send-location button and the
        // auto-message texts.
        if (phone.isEmpty()){
            Button sendMess = (Button) findViewById(R.id.send_location);
            sendMess.setVisibility(View.INVISIBLE);
            TextView autoText = (TextView) findViewById(R.id.auto_text);
            autoText.setVisibility(View.INVISIBLE);
            TextView autoText1 = (TextView) findViewById(R.id.auto_text2);
            autoText1.setVisibility(View.INVISIBLE);
            View aLine3 = findViewById (R.id.line3);
            aLine3.setVisibility(View.INVISIBLE);
        }
        else {
            Button sendMess = (Button) findViewById(R.id.send_location);
            sendMess.setVisibility(View.VISIBLE);
            TextView autoText = (TextView) findViewById(R.id.auto_text);
            autoText.setVisibility(View.VISIBLE);
            TextView autoText1 = (TextView) findViewById(R.id.auto_text2);
            autoText1.setVisibility(View.VISIBLE);
            View aLine3 = findViewById (R.id.line3);
            aLine3.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Starts SendSMS directly once, independent of the alarm that onStop cancels.
     */
    public void sendSMS(View view){


        Intent intent2 = new Intent(this, SendSMS.class);
        startService(intent2);
        setButtons();
    }
}
