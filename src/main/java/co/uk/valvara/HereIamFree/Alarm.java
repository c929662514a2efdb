package co.uk.valvara.HereIamFree;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the default alarm sound until the service is stopped; falls back to the notification
 * sound, then the ringtone, when the earlier default is missing.
 */
public class Alarm extends Service
{

MediaPlayer mp;

@Override
public IBinder onBind(Intent arg0) {
      return null;
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

      Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
      if(alert == null){
          // alert is null, using backup
          alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          if(alert == null){
              // alert backup is null, using 2nd backup
              alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);               
          }
      }

      // A second start replaces the sound that plays, so that stopping the service ends it.
      if (mp != null)
          mp.release();
      mp = MediaPlayer.create(getApplicationContext(), alert);
      // create gives null when the device has no sound it can play.
      if (mp != null)
          mp.start();
      WriteLog.writeLog("Alarm started", this);
      // START_STICKY asks the system to restart the service if it is killed.
      return START_STICKY;
}

@Override
public void onDestroy() {

   if (mp != null) {
      mp.stop();
      mp.release();
   }
   WriteLog.writeLog("Alarm stopped", this);
}

}
