/*
 * Drives the tracking service HereIAm under Robolectric. Each test stores trip pins through
 * Trip_ops, starts the service, then feeds GPS fixes along longitude 0. It checks the SMS,
 * notification, vibration or service start that follows. Fixes go in through the shadow
 * LocationManager, and the main looper is idled so the service's work runs before each assertion.
 * setUp clears the last sent SMS so a test can tell when nothing was sent.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HereIAmTest {
	private Application app;
	private Trip_ops trip;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		trip = new Trip_ops(app);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** A trip pin at (lat, 0) with a 50 m radius. */
	static Pin pin(String name, double lat, int type, int howOften, boolean leave) {
		// type, howOften and leave fill their own slots in the Pin constructor; every other value
		// is the same for all trip pins.
		return new Pin(lat, 0, name, "0777", "hello", (double) howOften, 1.0, 1.0, (double) type, 1.0, leave ? 1.0 : 0.0,
				0.0, "12:00", 50.0);
	}

	private ServiceController<HereIAm> start() {
		Intent intent = new Intent(Const.SERVICE).setPackage(app.getPackageName());
		// Uses the same action the app starts the service with; idling afterwards runs whatever
		// the service posted to the main looper before the test asserts.
		ServiceController<HereIAm> service = Robolectric.buildService(HereIAm.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private void moveTo(double lat) {
		// Advances the looper clock a second first, so each fix carries a later elapsed-realtime
		// stamp than the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(0);
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The title of the notification shown under id, or of the newest one with id -1. */
	static String notification(int id) {
		ShadowNotificationManager shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		List<Notification> all = shown.getAllNotifications();
		// A negative id takes the last notification in the shadow's list, for checks that only
		// care about the newest one.
		return (id < 0 ? all.get(all.size() - 1) : shown.getNotification(id)).extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void reachingAPinActsByItsType() {
		// Types 0 to 4 each get a pin 10 degrees apart, so a fix at one pin is far outside the 50
		// m radius of every other.
		trip.create(pin("Shop", 10, 0, 0, false));
		trip.create(pin("Bank", 20, 1, 0, false));
		trip.create(pin("Gym", 30, 2, 0, false));
		trip.create(pin("Park", 40, 3, 0, false));
		trip.create(pin("Pool", 50, 4, 0, false));
		ServiceController<HereIAm> service = start();
		assertEquals("HereIam: New trip started", notification(99998));

		// Type 0 texts the pin's phone the pin name and a map link to the fix, then posts a
		// notification that a message was sent.
		moveTo(10);
		assertEquals("0777", lastSms().getDestinationAddress());
		assertEquals("Reached Shop  https://maps.google.com/maps?q=10.0,0.0", lastSms().getText());
		assertEquals("HereIam: Sent message to : 0777", notification(-1));
		moveTo(20);
		assertEquals("Reached Bank  https://maps.google.com/maps?q=20.0,0.0", lastSms().getText());
		// Type 2 sends no text; it vibrates for 1000 ms.
		moveTo(30);
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		moveTo(40);
		assertEquals("HereIam: Park", notification(-1));
		moveTo(50);
		// Type 4 starts the Alarm service.
		assertEquals(Alarm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Destroying the service replaces the title shown under id 99998 with the end-of-trip one.
		service.destroy();
		assertEquals("HereIam: Trip Ended", notification(99998));
	}

	@Test
	public void leavingSendsLeftAndDropsAFirstTimeOnlyPin() {
		trip.create(pin("Shop", 10, 1, 0, true));
		trip.create(pin("Gym", 30, 1, 1, true));
		start();
		// 0.01 degrees of latitude is about 1.1 km, well outside the 50 m radius, so this fix
		// counts as leaving.
		moveTo(10);
		moveTo(10.01);
		assertEquals("Left Shop", lastSms().getText());
		// With howOften 0 the pin stays in the trip, and reaching it again sends the arrival text
		// again.
		moveTo(10);
		assertEquals("Reached Shop  https://maps.google.com/maps?q=10.0,0.0", lastSms().getText());

		moveTo(30);
		moveTo(30.01);
		assertEquals("Left Gym", lastSms().getText());
		// With howOften 1 the pin is dropped from the stored trip after its leave message, so
		// returning to 30 sends nothing new.
		assertEquals(1, trip.readPins().size());
		assertEquals("Shop", trip.readPins().get(0).name);
		moveTo(30);
		assertEquals("Left Gym", lastSms().getText());
	}

	@Test
	public void aSecondTimePinActsOnItsSecondArrivalOnly() {
		trip.create(pin("Club", 30, 1, 2, true));
		start();
		moveTo(30);
		// 0.0002 degrees is about 22 m, still inside the radius, so this fix neither leaves nor
		// arrives again.
		moveTo(30.0002);
		moveTo(30.01);
		// The first visit sends nothing but counts howOften down from 2 to 1 in the stored trip.
		assertNull(lastSms());
		assertEquals(1, trip.readPins().get(0).howOften);
		moveTo(30);
		assertEquals("Reached Club  https://maps.google.com/maps?q=30.0,0.0", lastSms().getText());
		moveTo(30.01);
		assertEquals("Left Club", lastSms().getText());
		// After the visit that acts, the pin is removed from the trip.
		assertEquals(0, trip.readPins().size());
	}

	/** Sets the default time zone so that the clock reads hour:xx. */
	private static void clockReads(int hour) {
		// The offset is the wanted hour minus the current UTC hour; for example, hour 10 at 14:xx
		// UTC gives GMT-4. The minutes are left as they are.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utcHour)));
	}

	@Test
	public void aPastWarningTimeSendsDidNotReachOnce() {
		TimeZone zone = TimeZone.getDefault();
		try {
			Pin late = pin("Office", 10, 1, 0, false);
			late.warnmess = true;
			late.warntime = "11:00";
			trip.create(late);
			Pin early = pin("Home", 40, 1, 0, false);
			early.warnmess = true;
			early.warntime = "11:00";
			trip.create(early);
			// At 10:xx neither 11:00 warning has passed, and Home is reached before its time.
			clockReads(10);
			start();
			moveTo(40);
			moveTo(40.01);
			assertEquals("Reached Home  https://maps.google.com/maps?q=40.0,0.0", lastSms().getText());

			// At 12:xx the Office warning has passed unreached, so the next fix texts the current
			// location instead. Home, already reached, sends nothing.
			clockReads(12);
			moveTo(20);
			assertEquals("Did not reach Office  before 11:00 Current Location : https://maps.google.com/maps?q=20.0,0.0",
					lastSms().getText());
			// Clearing the last SMS lets the next assertion show that the warning is not repeated.
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			moveTo(20.01);
			assertNull(lastSms());
		} finally {
			// Restores the default zone so other tests read the real clock.
			TimeZone.setDefault(zone);
		}
	}
}
