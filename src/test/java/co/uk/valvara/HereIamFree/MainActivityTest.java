/*
 * Checks the pin list screen MainActivity against pins written straight into Db_ops. It covers
 * rows, used-flag icons, taps that open the map or the editor, and the options menu. Helpers fill
 * the ListView's children through its shadow so a test can reach a row's views by position. Other
 * test classes reuse pin and storeTwoPins to seed the same two pins.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A pin as Pin_activity stores it: SMS to 0777, entering text, 25 m. */
	static Pin pin(String name, double lat, double lng, boolean used) {
		// used fills the slot that MainActivity shows as the ticked or unticked icon.
		return new Pin(lat, lng, name, "0777", "hello", 0.0, used ? 1.0 : 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, "12:00", 25.0);
	}

	static Db_ops storeTwoPins() {
		Db_ops db = new Db_ops(RuntimeEnvironment.getApplication());
		// Home is stored used and Work unused, so their rows show different icons.
		db.create(pin("Home", 51.5, -0.12, true));
		db.create(pin("Work", 51.6, -0.2, false));
		return db;
	}

	private ListView rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		// Robolectric does not lay out list rows by itself; populateItems turns the adapter's rows
		// into children so getChildAt works. Calling it again after a change picks up the redrawn
		// rows.
		shadowOf(list).populateItems();
		return list;
	}

	private int icon(ListView list, int row) {
		ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.is_used);
		// The resource id the drawable came from tells ticked from unticked.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private TextView name(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.list_name);
	}

	@Test
	public void startShowsEachPinWithItsTickOrTheEmptyLabel() {
		MainActivity empty = Robolectric.setupActivity(MainActivity.class);
		// With no pins stored, the empty label is visible.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

		storeTwoPins();
		ListView list = rows(Robolectric.setupActivity(MainActivity.class));
		assertEquals(2, list.getChildCount());
		assertEquals("Home", name(list, 0).getText().toString());
		assertEquals("Work", name(list, 1).getText().toString());
		assertEquals(R.drawable.ic_ticked, icon(list, 0));
		assertEquals(R.drawable.ic_unticked, icon(list, 1));
		assertEquals(View.INVISIBLE, ((Activity) list.getContext()).findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void tappingTheIconFlipsAndSavesTheUsedFlag() {
		Db_ops db = storeTwoPins();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = rows(main);
		// Tapping the icon writes the flipped flag to the database at once.
		list.getChildAt(1).findViewById(R.id.is_used).performClick();
		assertTrue(db.getPin(51.6, -0.2).used);
		// Rows are fetched again to see the icon redrawn as ticked.
		list = rows(main);
		assertEquals(R.drawable.ic_ticked, icon(list, 1));
		list.getChildAt(1).findViewById(R.id.is_used).performClick();
		assertFalse(db.getPin(51.6, -0.2).used);
	}

	@Test
	public void tappingTheNameOpensTheMapOnThePin() {
		storeTwoPins();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		name(rows(main), 1).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Mapping.class.getName(), map.getComponent().getClassName());
		assertEquals(51.6, map.getDoubleExtra("lat", 0), 0);
		assertEquals(-0.2, map.getDoubleExtra("lng", 0), 0);
	}

	@Test
	public void longPressEditsThePinAndTheListReloadsAfter() {
		Db_ops db = storeTwoPins();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A long press opens Pin_activity with do 4 and the pin's coordinates.
		name(rows(main), 0).performLongClick();
		ShadowActivity shadow = shadowOf(main);
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(Pin_activity.class.getName(), edit.getComponent().getClassName());
		assertEquals(4, edit.getIntExtra("do", 0));
		assertEquals(51.5, edit.getDoubleExtra("lat", 0), 0);

		// Home is deleted outside the screen; even a cancelled result makes the list reload,
		// leaving only Work.
		db.delete(51.5, -0.12);
		shadow.receiveResult(edit, Activity.RESULT_CANCELED, null);
		ListView list = rows(main);
		assertEquals(1, list.getChildCount());
		assertEquals("Work", name(list, 0).getText().toString());
	}

	@Test
	public void menuOpensMapTripAndSettings() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(main);
		// Each menu item starts one screen; settings reuses Pin_activity with do 5.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.map_button));
		assertEquals(Mapping.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.do_button));
		assertEquals(Status.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Pin_activity.class.getName(), settings.getComponent().getClassName());
		assertEquals(5, settings.getIntExtra("do", 0));
	}
}
