/*
 * Constants and in-memory default settings shared across the app; the private constructor stops it
 * being instantiated. The location service reads the interval and displacement values when it
 * builds its location request. Db.onUpgrade uses ACCURACY as a column default, and the service's
 * notifications use the sound and ids below.
 */
package co.uk.valvara.HereIamFree;

import android.media.RingtoneManager;
import android.net.Uri;

public final class Const {

	// Literals
	public final static String ALARM_SERVICE="co.uk.valvara.HereIamFree.Alarm";
	public final static String CONTACTS="co.uk.valvara.HereIamFree.Contacts_activity";
	public final static String SERVICE="co.uk.valvara.HereIamFree.HereIAm";
	public final static String LOGFILE="HereIamLog.txt";
	public static final Double FAKE=0.0;
	public static final Uri notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	public final static int NEW=0,CANCEL=1,ACCEPT=2,DELETE=3,EDIT=4,SETTINGS=5;
	/**
	 * notifyUser posts END_ID under START_ID, so the trip-ended notice replaces the ongoing
	 * trip-started one.
	 */
	public final static int START_ID=99998,END_ID=99999,WARN_ID=99996,AUTO_ID=99997;
	
	// Global default settings held in memory
	public static int UPDATE_INTERVAL = 500;
	public static int FATEST_INTERVAL = 200;
    /**
     * Metres, passed to setSmallestDisplacement; the intervals above are milliseconds.
     */
    public static int DISPLACEMENT	  = 10;
	public static int FILE_CHOOSER=1000;
	/**
	 * Default for the ACCURACY column added on upgrade, compared with distanceTo in metres.
	 */
	public static Double ACCURACY=25.0;
	public final static int RETURN_CODE=0;	
	/**
	 * These match the service's messtype switch cases, from 0 (SMS) to 4 (alarm).
	 */
	public static double SMS=0.0;
	public static double EMAIL=1.0;
	public static double VIBRATE=2.0;
	public static double NOTIFY=3.0;
	public static double ALARM=4.0;
	public final static int CONTACT_PICKER_RESULT = 1001;
	public final static int PERSON_SELECTION=1002;
	
	// arrays for the spinners
	public static String[] howOftenArray= {"Always send a message","Only the first time","Only the second time","Only the third time",};
	public static String firstOption="Send SMS :";
	public static String[] selfArray= {"","Vibrate your phone","Send yourself a notification","Your ALARM!" };
	public static String[] minuteArray= {"10","15","20","25","30","45","60" }; 
	// This cannot be instansiated
	private Const() { }
 
}
