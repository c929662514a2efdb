package co.uk.valvara.HereIamFree;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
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
 * Foreground tracking service: loads the stored pins, listens for fused location updates and, on
 * each fix, checks every pin for arrival, departure or a missed warning time.
 */
public class CopyOfHereIAm extends Service implements
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
	private LocationRequest mLocationRequest;
	private Location mLastLocation;
	private Location nowhere;
	private ArrayList<Pin> pins;
	/**
	 * Starts at 1 and rises on every notification other than START, so each one gets its own slot
	 * below the fixed START/END/WARN ids.
	 */
	private int mId = 1;  // Notification id, incremented for each non-start notification
	private Trip_ops trip;
	public  SharedPreferences preferences;
	public int minutes;
	public Boolean sendSMS;
	private GoogleApiClient mGoogleApiClient;
	private AlarmManager alarmMgr;
	private PendingIntent PeriodicIntent;

	@Override
	public IBinder onBind(Intent intent) {
	return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    
		// Each new trip starts a fresh log file.
		this.deleteFile(Const.LOGFILE);  // Delete the logging file
	    
	    notifyUser("New trip started"," ",Const.START_ID);
	    
	    //Check to see if they want to schedule sending an SMS message
	    
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    sendSMS=preferences.getBoolean("periodic", false);
		minutes=preferences.getInt("minutes", 10);
		
		if (sendSMS)
		repeatSend();
		
		// On failure checkPlayServices has already notified and called stopSelf; mGoogleApiClient
		// stays null and connect is skipped.
		if(checkPlayServices()){
			buildGoogleApiClient();
			createLocationRequest();
		}
		
		// connect() returns at once; the connection callbacks come later on the main thread, after
		// trip and pins below are set up.
		if(mGoogleApiClient != null){mGoogleApiClient.connect();}

		mLastLocation=new Location("Nowhere");
		nowhere=mLastLocation;
		 
		// Set up a database instance for the service to use
		trip=new Trip_ops(this);
		
		// pins mirror the database rows for this trip.
		pins=trip.readPins();  // Read in the array of Pins stored in the database
		
		return START_STICKY;
 	}

	@Override
	public void onDestroy() {

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
		} 
		
		// Cancel any scheduled SMS sending
		if (alarmMgr != null)
			alarmMgr.cancel(PeriodicIntent);

		notifyUser("Trip Ended"," ",Const.END_ID);
		return;
	}

	/**
	 * A pin with used true is waiting to be reached; once reached it flips to false and waits to
	 * be left. Every change is written back through trip.update so the database matches the list.
	 */
	private void areWeThere() {

		Boolean replace = false;
		SmsManager sms = SmsManager.getDefault();
		Iterator<Pin> it = pins.iterator();
		Pin thisPin;

		while (it.hasNext()) {

			thisPin = it.next();
			int index = pins.indexOf(thisPin);  // This is the ArrayList rather than the database

			if (thisPin.used) { // Not waiting to be broken - i.e. arriving
			
				// howOften 0 means every time and 1 means once; larger values drop by one on
				// leaving each earlier arrival until they reach 1.
				if (thisPin.howOften != 0 && thisPin.howOften != 1){  // Are we interested
					Location here=new Location("This point");
					here.setLatitude(thisPin.latitude);
					here.setLongitude(thisPin.longitude);
					if (here.distanceTo(mLastLocation) < thisPin.accuracy) { // An arrival that does not count yet
						pins.set(index, thisPin);
						thisPin.used = false;		// wait to leave, then decrement the counter
						trip.update(thisPin);
					}
					continue;   // Nothing more to do for this pin yet
				}

				if (thisPin.warnmess){	// check the warning time
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);
					// Clock as HHMM, e.g. 14:05 gives 1405.
					int time = (hour * 100) + min;

					// warntime must be "HH:MM" with two-digit fields, e.g. "12:00" gives 1200; any
					// other shape makes parseInt or substring throw.
					int ct = Integer.parseInt(thisPin.warntime.substring(0,2));
					ct = (ct * 100)+Integer.parseInt(thisPin.warntime.substring(3,5));

					// Once sent, warnmess is cleared, so the warning goes out at most once per
					// pin.
					if (time > ct){
						//not yet there so send a message
						String message = "Did not reach "+thisPin.name+" ";
						message+=" https://maps.google.com/maps?q="+thisPin.latitude+","+thisPin.longitude;
						message+=" before "+thisPin.warntime;
						sms.sendTextMessage(thisPin.phone, null, message, null, null);
						notifyUser("Sent Warning message to : "+thisPin.phone,thisPin.name,Const.WARN_ID);
						pins.set(index, thisPin);
						thisPin.warnmess = false;
						trip.update(thisPin);
					}					
				}



				Location loc=new Location("This point");
				loc.setLatitude(thisPin.latitude);
				loc.setLongitude(thisPin.longitude);

				String message;

				if (mLastLocation.equals(nowhere)) // First time here
					mLastLocation=loc;
			
				// Distance in metres; the pin counts as reached when the fix is inside its
				// accuracy radius.
				if (loc.distanceTo(mLastLocation) < thisPin.accuracy) { // Reached it

					WriteLog.writeLog("Reached : "+thisPin.name,this);
					message=(thisPin.message);
					if(thisPin.posmess){
						message+=" https://maps.google.com/maps?q="+thisPin.latitude+","+thisPin.longitude;
	 				}

					if (thisPin.entmess){
						message+="Reached :"+thisPin.name;
					}

					// Cases match Const.SMS through Const.ALARM; any other value sends nothing but
					// still marks the pin as reached.
					switch (thisPin.messtype) {  
					case 0:
						sms.sendTextMessage(thisPin.phone, null, message, null, null);
						notifyUser("Sent message to : "+thisPin.phone,thisPin.name,mId);
						break;

					case 1: // email

						sms.sendTextMessage(thisPin.phone, null, message, null, null);
						break;

					case 2: // Vibrate

						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						WriteLog.writeLog("Vibrated phone at : "+thisPin.name,this);
						v.vibrate(1000);
						break;

					case 3:  // Notify

						notifyUser(message,thisPin.name,mId);
						break;

					case 4: // Noisy Alarm

						Intent serviceIntent=new Intent(this, Alarm.class);
						startService(serviceIntent);
						break;

					}
								
					pins.set(index, thisPin);
					// Arms the departure check in the else branch below.
					thisPin.used = false;
					trip.update(thisPin);
					
				}
	
					
			} else {  // They have departed, do we want to know when they arrive
				Location loc=new Location("Waiting to Leave");
				loc.setLatitude(thisPin.latitude);
				loc.setLongitude(thisPin.longitude);				
				
				if (loc.distanceTo(mLastLocation) > thisPin.accuracy) { // say they have left

					WriteLog.writeLog("Left : "+thisPin.name,this);					
					// A once-only pin is removed from both the database and the list after
					// leaving.
					if (thisPin.howOften==1) {		// Delete once used
						trip.delete(thisPin);		//Delete just that one item
						// Removing through the iterator keeps the loop valid; removing from pins
						// directly would throw on the next call to next().
						it.remove();				//Delete from the ArrayList as well
					} else { // Update at first exit
						if (thisPin.howOften > 1)
							thisPin.howOften--;		// one arrival fewer to wait for
						thisPin.used=true;
						trip.update(thisPin);  // update db to say this is now an used item
					}
				}
			}  // outerIf	
		}  // For each
	}

	/*
	 * Create a GoogleApiClient instance
	*/

	protected synchronized void buildGoogleApiClient() {

		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	 }

	/*
	 * Set up the parameters for the locationRequest
	 */

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Set the update interval to 500 milliSeconds
        mLocationRequest.setInterval(Const.UPDATE_INTERVAL);

        // Set the fastest update interval to 200 milliSeconds
        mLocationRequest.setFastestInterval(Const.FATEST_INTERVAL);

        // Set the priority
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
        // Set the distances need to move before updating
        mLocationRequest.setSmallestDisplacement(Const.DISPLACEMENT);
    }

    /*
     * Check that the google play services is available
     */

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
               
            	notifyUser("Error connecting to Google Services","Check Location services is ON",Const.END_ID);
                stopSelf();
            } else {
            	notifyUser("Device not supported"," ",Const.END_ID);
            	stopSelf();
            }
            return false;
        }
        return true;
    }

    /*
     * Request location updates
     */

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /*
     * Stop requesting location updates
     */
    
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

	@Override // Can't connect
	public void onConnectionFailed(ConnectionResult result) {

		notifyUser("Conection failed : "+result,"Check Location services",Const.END_ID);
	}

	@Override  // Connected
	public void onConnected(Bundle connectionHint) {

		startLocationUpdates();
	}

	/**
	 * Reconnects; onConnected then requests updates again.
	 */
	@Override // Reconnect
	public void onConnectionSuspended(int cause) {

		mGoogleApiClient.connect();
	}

	@Override // Its time to act
	public void onLocationChanged(Location location) {

		// Must be set before areWeThere, which measures every pin against this fix.
		mLastLocation=location;
		areWeThere();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onProviderDisabled(String provider) {

	}

	public void notifyUser (String message,String message2,int id) {

		Notification.Builder builder =new Notification.Builder(this);

		builder.setSmallIcon(R.drawable.ic_action_place); 
		builder.setContentTitle("HereIam : "+message);
		builder.setContentText(message2);		
		Intent targetIntent = new Intent(this, Status.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,targetIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);
		builder.setOnlyAlertOnce(true);
		builder.setSound(Const.notifySound);
		
		// The START notification is ongoing and shows a timer, so it cannot be swiped away during
		// a trip.
		if (id != Const.START_ID) { // If it isn't a START message allow multiple notifications for entering/leaving		
			mId++; // Increment the id by one every time
			builder.setUsesChronometer(false);
			builder.setOngoing(false);  //Allows the notification to be dismissed easily by the user
		} else {  // It is the START message so stop it being dismissed
			builder.setUsesChronometer(true);
			builder.setOngoing(true);
		}
		
		// END reuses the START id, replacing the ongoing trip notification rather than adding
		// another.
		if (id == Const.END_ID) {   // The END message so reset everything
			id=Const.START_ID;
			builder.setOnlyAlertOnce(false);  //Always alert
		}

		// Get an instance of the NotificationManager service
		NotificationManager nManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		nManager.notify(id, builder.build());  // Building the notification based on an id
		WriteLog.writeLog(message,this);
	}

	public void repeatSend() {

		int id = 1000;
		alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, SendSMS.class);		
		// Milliseconds, e.g. 10 minutes gives 600000.
		int period= (minutes*60*1000);  // Minutes x seconds * milliseconds to set the required schedule
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first send comes one full period after now, not immediately.
		calendar.add(Calendar.MILLISECOND,period);  // Add period on so there is always a gap

		PeriodicIntent=PendingIntent.getService(this,id,intent,4);

		// Cancelling first drops any schedule with the same request code and intent, so repeated
		// starts leave only one.
		if (alarmMgr!= null)
			alarmMgr.cancel(PeriodicIntent);

		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),  period, PeriodicIntent); 
	}


}
