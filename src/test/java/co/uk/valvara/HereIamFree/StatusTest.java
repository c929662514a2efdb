/*
 * Tests the Status screen and the services it controls: HereIAm for a trip, SendSMS for texting
 * the current location, and Alarm for the alarm sound. Before Status looks, each test sets which
 * services the ActivityManager reports as running, since the screen's state and buttons follow
 * that list. Services are built and started by hand from the intents Status sends. Their effects
 * are read from the shadow SmsManager, AlarmManager, MediaPlayer and notifications. Locations come
 * from the last known network fix.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Tells the device's ActivityManager which of the app's services run. */
	private void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			// The component is built against app, so it names the app's own service class.
			info.service = new ComponentName(app, service);
			list.add(info);
		}
		// Calling running with no classes reports that nothing runs.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	private String text(Status status, int id) {
		return ((TextView) status.findViewById(id)).getText().toString();
	}

	private void networkFix(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	@Test
	public void startStopAndResumeDriveTheTrip() {
		MainActivityTest.storeTwoPins();
		// Periodic SMS every 15 minutes is switched on in the settings before Status opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("periodic", true).putInt("minutes", 15).apply();
		Status status = Robolectric.setupActivity(Status.class);
		assertEquals("INACTIVE", text(status, R.id.status));

		// HereIAm is marked running before the click, so the screen reads ACTIVE once it has
		// started the service.
		running(HereIAm.class);
		status.findViewById(R.id.start_HIA).performClick();
		assertEquals("ACTIVE", text(status, R.id.status));
		assertEquals(View.VISIBLE, status.findViewById(R.id.stop_HIA).getVisibility());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(Const.SERVICE, started.getAction());
		// Starting copies only used pins into the trip, so Home is there and Work is not.
		List<Pin> trip = new Trip_ops(app).readPins();
		assertEquals(1, trip.size());
		assertEquals("Home", trip.get(0).name);

		// The started intent is replayed into a service instance, which schedules a repeating
		// alarm every 15 × 60 × 1000 = 900000 ms that starts SendSMS.
		Robolectric.buildService(HereIAm.class, started).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm periodic = alarms.getNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, periodic.interval);
		assertEquals(SendSMS.class.getName(), shadowOf(periodic.operation).getSavedIntent().getComponent().getClassName());

		// The running list is cleared before stop so Status shows INACTIVE afterwards.
		running();
		status.findViewById(R.id.stop_HIA).performClick();
		// Stop ends both services, trip first and then alarm, and cancels the periodic alarm.
		assertEquals(Const.SERVICE, shadowOf(app).getNextStoppedService().getAction());
		assertEquals(Const.ALARM_SERVICE, shadowOf(app).getNextStoppedService().getAction());
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals("INACTIVE", text(status, R.id.status));

		// Work is now used, yet resume still leaves one pin in the trip. Resume reuses the stored
		// trip, where copying the pins again would give two.
		new Db_ops(app).update(MainActivityTest.pin("Work", 51.6, -0.2, true));
		status.findViewById(R.id.resume_HIA).performClick();
		assertEquals(Const.SERVICE, shadowOf(app).getNextStartedService().getAction());
		assertEquals(1, new Trip_ops(app).readPins().size());
	}

	@Test
	public void sendSmsTextsTheLastNetworkFixToTheSettingsNumber() {
		Status status = Robolectric.setupActivity(Status.class);
		// With no phone in the settings, the send button is hidden and SendSMS sends nothing even
		// though a fix exists.
		assertEquals(View.INVISIBLE, status.findViewById(R.id.send_location).getVisibility());
		networkFix(51.5, -0.12);
		Robolectric.buildService(SendSMS.class).create().startCommand(0, 1);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// The fix is removed, so the SendSMS run started by the button has no location and sends
		// nothing.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone", "0777").apply();
		status = Robolectric.setupActivity(Status.class);
		status.findViewById(R.id.send_location).performClick();
		Intent send = shadowOf(app).getNextStartedService();
		Robolectric.buildService(SendSMS.class, send).create().startCommand(0, 1);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		networkFix(51.5, -0.12);
		// Once a fix exists, a second start with the same intent sends the map link, with a
		// leading space, to the settings number and posts notification 99997.
		Robolectric.buildService(SendSMS.class, send).create().startCommand(0, 2);
		assertEquals("0777", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(" https://maps.google.com/maps?q=51.5,-0.12", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("HereIam : Location sent to 0777", HereIAmTest.notification(99997));
	}

	@Test
	public void alarmSoundsUntilStoppedAndStatusOffersItsStopButton() {
		// A device with no sound it can play: the alarm starts and stops without one.
		Robolectric.buildService(Alarm.class).create().startCommand(0, 1).destroy();
		// Registering a 60 s media entry for the default alarm sound lets the player prepare and
		// start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<Alarm> alarm = Robolectric.buildService(Alarm.class).create().startCommand(0, 1);
		// mp is the service's player; its shadow reports the player's state.
		ShadowMediaPlayer player = Shadow.extract(alarm.get().mp);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// Status shows the stop-alarm button only while Alarm is reported running.
		running(Alarm.class);
		Status status = Robolectric.setupActivity(Status.class);
		assertEquals(View.VISIBLE, status.findViewById(R.id.stop_alarm).getVisibility());
		// The running list is cleared before the click so the screen hides the button again.
		running();
		status.findViewById(R.id.stop_alarm).performClick();
		assertEquals(Const.ALARM_SERVICE, shadowOf(app).getNextStoppedService().getAction());
		assertEquals(View.INVISIBLE, status.findViewById(R.id.stop_alarm).getVisibility());
		// Destroying the service releases the player, which ends in state END.
		alarm.destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void menuSharesTheLastFixAndShowsTheTripLog() throws Exception {
		Status status = Robolectric.setupActivity(Status.class);
		// With no network fix, sharing only shows a toast.
		status.onOptionsItemSelected(new RoboMenuItem(R.id.share_button));
		assertEquals("Current location not available", ShadowToast.getTextOfLatestToast());

		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "messages";
		sharer.activityInfo.name = "Share";
		// A plain-text share target is registered so the share intent resolves.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
		networkFix(51.5, -0.12);
		status.onOptionsItemSelected(new RoboMenuItem(R.id.share_button));
		Intent chooser = shadowOf(status).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is "HereIam :" followed by the map link for the fix.
		assertEquals("HereIam : https://maps.google.com/maps?q=51.5,-0.12", share.getStringExtra(Intent.EXTRA_TEXT));

		new Trip_ops(app).create(HereIAmTest.pin("Shop", 10, 1, 0, false));
		// Starting a trip puts "New trip started" in the log file.
		Robolectric.buildService(HereIAm.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		status.onOptionsItemSelected(new RoboMenuItem(R.id.log_button));
		Intent view = shadowOf(status).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		// The view intent's data path is the log file itself, read here as UTF-8.
		String log = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("New trip started"));
	}
}
