/*
 * Tests the map screen Mapping. It checks where the camera starts, that each stored pin gets one
 * marker and one circle, and that the chosen map type persists across Mapping and Pin_activity. It
 * also checks that map and marker taps open Pin_activity, and the prompt shown when GPS is off.
 * Each test opens the screen with lat and lng extras, then reads the GoogleMap held by the
 * R.id.map fragment and inspects its markers, circles, camera and listeners directly.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MappingTest {

	private Mapping open(double lat, double lng) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mapping.class);
		intent.putExtra("lat", lat).putExtra("lng", lng);
		// setup runs create, start and resume, so the map is drawn before the test looks at it.
		return Robolectric.buildActivity(Mapping.class, intent).setup().get();
	}

	private static GoogleMap map(android.app.Activity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void cameraCentresOnThePinOrOnTheLastNetworkFix() {
		GoogleMap map = map(open(51.5, -0.12));
		assertEquals(51.5, map.camera.target.latitude, 0);
		assertEquals(-0.12, map.camera.target.longitude, 0);
		// A pin position centres the camera on it at zoom 17.
		assertEquals(17, map.camera.zoom, 0);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// A 0,0 position falls back to the last network fix.
		map = map(open(0, 0));
		assertEquals(48.85, map.camera.target.latitude, 0);
		assertEquals(2.35, map.camera.target.longitude, 0);
	}

	@Test
	public void everyPinIsDrawnWithItsCircleOnceOnResumeAndOnCancel() {
		MainActivityTest.storeTwoPins();
		Mapping screen = open(51.5, -0.12);
		GoogleMap map = map(screen);
		assertEquals(2, map.markers.size());
		assertEquals("Home", map.markers.get(0).getTitle());
		assertEquals("Work", map.markers.get(1).getTitle());
		assertEquals(2, map.circles.size());
		// The circle radius is the pin's stored 25 m.
		assertEquals(25.0, map.circles.get(0).getRadius(), 0);

		new Db_ops(screen).delete(51.6, -0.2);
		// cancelButton redraws from the database. One marker and one circle remain, not three, so
		// the old ones are cleared before drawing.
		screen.cancelButton(null);
		assertEquals(1, map.markers.size());
		assertEquals(1, map.circles.size());
	}

	@Test
	public void theChosenMapTypeIsSavedAndRestoredByBothScreens() {
		Mapping screen = open(51.5, -0.12);
		assertEquals(4, screen.getActionBar().getNavigationItemCount());
		// Navigation position 2 selects satellite and is saved as 2 under MapType.
		screen.onNavigationItemSelected(2, 2);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(screen).getMapType());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(screen).getInt("MapType", 0));

		// A new Mapping reads the saved type and selects the same navigation entry; Pin_activity
		// in create mode applies it too.
		Mapping again = open(51.5, -0.12);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again).getMapType());
		assertEquals(2, again.getActionBar().getSelectedNavigationIndex());
		Intent create = new Intent(screen, Pin_activity.class).putExtra("do", 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(Robolectric.buildActivity(Pin_activity.class, create).setup().get()).getMapType());
	}

	@Test
	public void tappingTheMapCreatesAndTappingAMarkerEditsAPin() {
		MainActivityTest.storeTwoPins();
		Mapping screen = open(51.5, -0.12);
		GoogleMap map = map(screen);
		// A tap on the map opens Pin_activity in create mode, do 0, at the tapped point.
		map.mapClickListener.onMapClick(new LatLng(51.7, -0.3));
		Intent create = shadowOf(screen).getNextStartedActivity();
		assertEquals(0, create.getIntExtra("do", -1));
		assertEquals(51.7, create.getDoubleExtra("lat", 0), 0);
		assertEquals(-0.3, create.getDoubleExtra("lng", 0), 0);

		Marker work = map.markers.get(1);
		// The marker listener returns false and opens Pin_activity with do 4.
		assertFalse(map.markerClickListener.onMarkerClick(work));
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(4, edit.getIntExtra("do", -1));
		// Building Pin_activity from that intent shows Work's name, so the intent carried Work's
		// coordinates.
		Pin_activity pin = Robolectric.buildActivity(Pin_activity.class, edit).setup().get();
		assertEquals("Work", pin.nameE.getText().toString());
	}

	@Test
	public void withGpsOffADialogOffersTheLocationSettings() {
		// With GPS off, Mapping shows a dialog as it opens.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Mapping screen = open(51.5, -0.12);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location services not switched on", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is handled through the main looper, so the looper is idled before
		// checking the started activity.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
