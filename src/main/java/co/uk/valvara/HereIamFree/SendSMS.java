/*
 * Texts the device's last known network location to the number stored under "phone" in the default
 * preferences, then stops itself. On each start it reads the location. If one exists and a number
 * is stored, it sends a maps query link with the latitude and longitude, and notifyUser posts a
 * notification that opens Status and writes the same title text to the log. With no location or no
 * number, nothing is sent and no notification is posted.
 */
package co.uk.valvara.HereIamFree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.google.android.gms.location.LocationRequest;

public class SendSMS extends Service {
	LocationManager lm;
	Location location;
	LocationRequest mLocationRequest;

	public SendSMS() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service works only through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String message = "";

		/** Get the location manager */
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		/** Get last known location */
		Location location = lm
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// With no known network location, nothing is sent.
		if (location != null) {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			String mPhone = preferences.getString("phone", "");

			if (!mPhone.isEmpty()) {

				location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				SmsManager sms = SmsManager.getDefault();
				// The message is a maps query link carrying "latitude,longitude", with a leading
				// space.
				message += (" https://maps.google.com/maps?q="
						+ location.getLatitude() + "," + location
						.getLongitude());

				sms.sendTextMessage(mPhone, null, message, null, null);
				// Const.AUTO_ID is used for each send, so a new notice replaces the earlier one.
				notifyUser("Location sent to " + mPhone, " ", Const.AUTO_ID);

			}

		}

		// Stops after one pass; all the work is done within this call.
		stopSelf();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

	}

	/** send a notification to the user and write it to the log */
	public void notifyUser(String message, String message2, int id) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_action_place);
		mBuilder.setContentTitle("HereIam : " + message);
		mBuilder.setContentText(message2);
		Intent targetIntent = new Intent(this, Status.class);
		// The notification opens Status; FLAG_CANCEL_CURRENT replaces any earlier pending intent
		// for it.
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setSound(Const.notifySound);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(id, mBuilder.build());

		WriteLog.writeLog(message, this);

	}

}
