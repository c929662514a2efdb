package co.uk.valvara.HereIamFree;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Background service that follows the location and, for each pin, sends a message or alert on
 * arriving and on leaving.
 */
public class HereIAm extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private Location mLastLocation;		//Holds last location
	private GoogleApiClient mGoogleApiClient;

	private LocationRequest mLocationRequest;
	private Location nowhere;	// Holds dummy location which = default lat / long


	private int mId = 1;
	private ArrayList<Pin> pins;
	public SharedPreferences preferences;
	public Boolean sendSMS;
	private PendingIntent PeriodicIntent;

	private AlarmManager alarmMgr;
	public int minutes;
	private Trip_ops trip;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The log file is cleared on every start, so it only covers the current trip.
		deleteFile(Const.LOGFILE);
		notifyUser("New trip started", " ", Const.START_ID);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sendSMS = preferences.getBoolean("periodic", false);
		minutes = preferences.getInt("minutes", 10);
		// Periodic SMS is scheduled only when the "periodic" preference is on; the period defaults
		// to 10 minutes.
		if (sendSMS) {
			repeatSend();
		}
		
		// On failure checkPlayServices calls stopSelf, but this method still runs to the end. The
		// client then stays null and connect is skipped.
		if (checkPlayServices()) {
			buildGoogleApiClient();
			createLocationRequest();
		}

		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		mLastLocation = new Location("Nowhere");
		nowhere = mLastLocation;
		trip = new Trip_ops(this);
		pins = trip.readPins();

		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
		// alarmMgr is only set by repeatSend, so there is no alarm to cancel when periodic sending
		// was off.
		if (alarmMgr!=null) {
		    alarmMgr.cancel(PeriodicIntent);
	    }
		notifyUser("Trip Ended", " ", Const.END_ID);
	}

	// ////
	// Checks each pin against the last location and sends its messages
	// ////
	private void areWeThere() {
		String lastMessage = "";


		SmsManager sms = SmsManager.getDefault();
		Iterator<Pin> it = pins.iterator();
		while (it.hasNext()) {
			Pin thisPin = it.next();
			int index = pins.indexOf(thisPin);

			// is this message ready to be used?
			if (thisPin.used) {

				// Only check pins whose count is 0 or 1, others count down
				if (thisPin.howOften == 0 || thisPin.howOften == 1) {

					// check if warning message is to be sent
					if (thisPin.warnmess) {
						// warntime "HH:MM" becomes an HHMM number, e.g. "17:30" gives 1730. At
						// 17:45 the current time is 1745, which is later, so the warning goes out.
						Calendar c = Calendar.getInstance();
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int min = c.get(Calendar.MINUTE);
						int time = hour * 100 + min;
						int ct = Integer.parseInt(thisPin.warntime.substring(0, 2));
						ct = ct * 100;
						ct = ct + Integer.parseInt(thisPin.warntime.substring(3, 5));
						if (time > ct) {
							
							String message = "Did not reach " + thisPin.name + " ";
							message += " before " + thisPin.warntime;
							message += " Current Location :";
							message += " https://maps.google.com/maps?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
							sms.sendTextMessage(thisPin.phone, null, message, null, null);
							notifyUser("Sent Warning message to : " + thisPin.phone, thisPin.name, Const.WARN_ID);
							pins.set(index, thisPin);
							// Clearing warnmess and saving it means the warning is sent only once
							// per pin.
							thisPin.warnmess = false;
							trip.update(thisPin);

						}
					}
					// Time to check if we have reached the message

					Location location = new Location("This point");
					location.setLatitude(thisPin.latitude);
					location.setLongitude(thisPin.longitude);
					// if we're still on the dummy start location, use this
					// pin's location instead
					if (mLastLocation.equals(nowhere))
						mLastLocation = location;

					// Are we there yet?
					if (location.distanceTo(mLastLocation) < thisPin.accuracy) {
						lastMessage = "";

						WriteLog.writeLog("Reached " + thisPin.name, this);
						String message = thisPin.message;
						// With entmess set, the pin's own message is replaced by "Reached <name>";
						// posmess then appends a map link to the pin.
						if (thisPin.entmess)
							message = "Reached " + thisPin.name + " ";

						if (thisPin.posmess)
							message = message + " https://maps.google.com/maps?q=" + thisPin.latitude + "," + thisPin.longitude;

						// messtype 0 sends an SMS and notifies, 1 sends an SMS only, 2 vibrates
						// for one second, 3 only notifies and 4 starts the Alarm service. Any
						// other value does nothing here.
						switch (thisPin.messtype) {
						case 0:
							sms.sendTextMessage(thisPin.phone, null, message, null, null);
							notifyUser("Sent message to : " + thisPin.phone, thisPin.name, mId);
							break;
						case 1:
							sms.sendTextMessage(thisPin.phone, null, message, null, null);
							break;
						case 2:
							Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							WriteLog.writeLog("Vibrated phone at : " + thisPin.name, this);
							v.vibrate(1000);
							break;
						case 3:
							notifyUser(thisPin.name, " ", mId);
							break;
						case 4:
							Intent intent = new Intent(this, Alarm.class);
							startService(intent);
							break;
						}

						// OK set field as not used

						pins.set(index, thisPin);
						// Once marked unused, the pin waits until the user leaves it before it can
						// fire again. Reaching it also ends its warning.
						thisPin.used = false;
						thisPin.warnmess = false;
						trip.update(thisPin);
					}
				} else {
					pins.set(index, thisPin);
					// A pin with howOften above 1 acts on that arrival only: an earlier arrival just
					// waits to be left, and loses one then. For example, 3 acts on the third.
					Location location = new Location("This point");
					location.setLatitude(thisPin.latitude);
					location.setLongitude(thisPin.longitude);
					if (location.distanceTo(mLastLocation) < thisPin.accuracy) {
						thisPin.used = false;
						trip.update(thisPin);
					}
				}
			} else {
				// Waiting for us to leave previous message

				Location loc = new Location("Waiting to Leave");
				loc.setLatitude(thisPin.latitude);
				loc.setLongitude(thisPin.longitude);

				// has left?
				if (loc.distanceTo(mLastLocation) > thisPin.accuracy) {
					// Yes
					WriteLog.writeLog("Left " + thisPin.name, this);
					// With howOften 1 the pin fires only once. On leaving it is deleted from the
					// trip and removed through the iterator, which keeps the loop valid. A larger
					// value loses one and re-arms the pin with no message; 0 re-arms it.
					if (thisPin.howOften == 1) {
						trip.delete(thisPin);
						it.remove();
					} else if (thisPin.howOften > 1) {
						thisPin.howOften = thisPin.howOften - 1;
						thisPin.used = true;
						trip.update(thisPin);
						continue;
					} else {
						thisPin.used = true;
						trip.update(thisPin);
					}
					String message = "Left " + thisPin.name;

					// should it be sent and most importantly has it just been
					// sent again already
					if (thisPin.leavemess && !message.equals(lastMessage)) {
						// A leave message with the same text is skipped until lastMessage is
						// reset, which happens on each arrival and at the start of each pass.
						lastMessage = message;

						switch (thisPin.messtype) {

						case 0:
							sms.sendTextMessage(thisPin.phone, null, message, null, null);
							notifyUser("Sent message to " + thisPin.phone, thisPin.name, mId);
							break;
						case 1:
							sms.sendTextMessage(thisPin.phone, null, message, null, null);
							break;
						case 2:
							Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							WriteLog.writeLog("Vibrated phone at " + thisPin.name, this);
							v.vibrate(1000);
							break;
						case 3:
							notifyUser(message, thisPin.name, mId);
							break;
						case 4:
							Intent intent = new Intent(this, Alarm.class);
							startService(intent);
							break;
						}
					}
				}
			}
		}

	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Updates for moves shorter than the smallest displacement are not delivered.
		mLocationRequest.setInterval(Const.UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(Const.FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(Const.DISPLACEMENT);
	}

	private boolean checkPlayServices() {
		boolean OK = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				notifyUser("Error connecting to Google Services", "Check Location services is ON", Const.END_ID);
				stopSelf();
				OK = false;
			} else {
				notifyUser("Device not supported", " ", Const.END_ID);
				stopSelf();
				OK = false;
			}
		}
		return OK;
	}

	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		notifyUser("Conection failed : " + result, "Check Location services", Const.END_ID);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Location updates can only be requested once the client is connected.
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// After a suspension the client reconnects, and onConnected requests updates again.
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every update checks all pins against this location.
		mLastLocation = location;
		areWeThere();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	// add notification
	public void notifyUser(String sTitle, String sText, int id) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.ic_action_place);
		mBuilder.setContentTitle("HereIam: " + sTitle);
		mBuilder.setContentText(sText);
		Intent targetIntent = new Intent(this, Status.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the Status screen.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setOnlyAlertOnce(true); // Only alert for newly set text
		mBuilder.setSound(Const.notifySound);
		// START_ID is the ongoing trip notification. Every other id advances mId, so callers
		// passing mId get a fresh id each time.
		if (id == Const.START_ID) {
			mBuilder.setUsesChronometer(true);
			mBuilder.setOngoing(true);
		} else {
			mId = mId + 1;
			mBuilder.setUsesChronometer(false);
			mBuilder.setOngoing(false);
		}
		// END_ID alerts on every post and is shown under START_ID, replacing the ongoing trip
		// notification.
		if (id == Const.END_ID){
			mBuilder.setOnlyAlertOnce(false);
			id = Const.START_ID;
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
		
		WriteLog.writeLog(sTitle, this);
	}

	public void repeatSend() {

		int id = 1000;

		alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, SendSMS.class);

		// first send is one period from now
		int period = minutes * 60 * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// For example, 10 minutes gives 600000 ms. minutes must stay below 35792 for the int
		// product to fit.
		calendar.add(Calendar.MILLISECOND, (period));

		// The fixed request code 1000 with FLAG_UPDATE_CURRENT gives the same PendingIntent each
		// time, so cancel removes any earlier alarm before the new one is set.
		PeriodicIntent = PendingIntent.getService(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarmMgr != null) {
			alarmMgr.cancel(PeriodicIntent);
		}
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), period, PeriodicIntent);

	}
}
