/*
 * Exercises Pin_activity, the one screen that creates a pin (do 0), edits one (do 4) and edits the
 * app's default settings (do 5). Each test opens it with coordinates and a mode, then fills views
 * as a user would, answering list dialogs through the latest AlertDialog. It then presses the
 * accept menu item and reads the result back through Db_ops or the default SharedPreferences. The
 * Contacts provider serves the device contacts, so choosing SMS runs the contact picker and
 * Contacts_activity end to end.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

	private Pin_activity open(int mode, double lat, double lng) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pin_activity.class);
		intent.putExtra("lat", lat).putExtra("lng", lng).putExtra("do", mode);
		return Robolectric.buildActivity(Pin_activity.class, intent).setup().get();
	}

	private void accept(Pin_activity screen) {
		// Saving is triggered through the accept menu item.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.accept_button_menu));
	}

	private void type(Pin_activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void pick(int item) {
		// Acts on whichever list dialog was shown last, so a pick must follow the click that opens
		// its dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String error(Pin_activity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		// null means the view shows no error.
		return error == null ? null : error.toString();
	}

	private SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void createSavesEveryFieldAsEnteredWithTheSettingsDefaults() {
		// Settings are written first because a new pin takes its phone, accuracy and leave flag
		// from them.
		settings().edit().putString("phone", "0777").putInt("accuracy", 80).putInt("leavemess", 0).apply();
		Pin_activity screen = open(0, 51.5, -0.12);
		assertEquals(80, ((SeekBar) screen.findViewById(R.id.accuracy_bar)).getProgress());
		assertEquals("Send SMS :0777", ((TextView) screen.findViewById(R.id.actionDesc)).getText().toString());
		assertFalse(((CheckBox) screen.findViewById(R.id.leavebox)).isChecked());

		type(screen, R.id.title, "Station");
		type(screen, R.id.message, "On the train");
		screen.findViewById(R.id.actionDesc).performClick();
		// The fourth action choice; it is saved as messtype 4 below.
		pick(3);
		screen.findViewById(R.id.howOftenDesc).performClick();
		pick(1);
		screen.findViewById(R.id.posmessbox).performClick();
		// posmessbox and leavebox start unchecked here, so a click checks them. enterbox is not
		// touched and still saves as true.
		screen.findViewById(R.id.leavebox).performClick();
		((SeekBar) screen.findViewById(R.id.accuracy_bar)).setProgress(200);
		// Moving the seek bar resizes the circle on the screen's map at once, here to 200 m.
		assertEquals(200.0, screen.googleMap.circles.get(0).getRadius(), 0);
		((Switch) screen.findViewById(R.id.warnSwitch)).setChecked(true);
		screen.findViewById(R.id.warntime).performClick();
		// Idling lets the click show the TimePickerDialog before it is fetched.
		ShadowLooper.idleMainLooper();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// The time is shown with two-digit hours and minutes, so 9:05 becomes 09:05.
		assertEquals("09:05", ((TextView) screen.findViewById(R.id.warntime)).getText().toString());
		accept(screen);

		assertTrue(screen.isFinishing());
		Pin pin = new Db_ops(screen).getPin(51.5, -0.12);
		assertEquals("Station", pin.name);
		assertEquals("On the train", pin.message);
		assertEquals("0777", pin.phone);
		assertEquals(4, pin.messtype);
		assertEquals(1, pin.howOften);
		assertTrue(pin.used);
		assertTrue(pin.posmess);
		assertTrue(pin.entmess);
		assertTrue(pin.leavemess);
		assertTrue(pin.warnmess);
		assertEquals("09:05", pin.warntime);
		assertEquals(200.0, pin.accuracy, 0);

		// The time picker outlives the screen being made anew, as on a rotation.
		ActivityController<Pin_activity> rotated = Robolectric.buildActivity(Pin_activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Pin_activity.class)).setup();
		rotated.get().findViewById(R.id.warntime).performClick();
		ShadowLooper.idleMainLooper();
		// recreate destroys and rebuilds the activity; the picker found afterwards still writes
		// its time into the new instance's view.
		rotated.recreate();
		ShadowLooper.idleMainLooper();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals("21:30", ((TextView) rotated.get().findViewById(R.id.warntime)).getText().toString());
	}

	@Test
	public void validationStopsTheSaveUntilTheFieldsAreRight() {
		Pin_activity screen = open(0, 51.5, -0.12);
		// Checks run in order, title first and then the phone number, each shown as an error on
		// its own view.
		accept(screen);
		assertEquals("A title must be entered", error(screen, R.id.title));

		type(screen, R.id.title, "Park");
		accept(screen);
		assertEquals("A phone number must be selected", error(screen, R.id.actionDesc));

		screen.findViewById(R.id.actionDesc).performClick();
		// Choice 1 needs a phone number too; with the warning switch on, the save is still refused
		// and the screen stays open.
		pick(1);
		((Switch) screen.findViewById(R.id.warnSwitch)).setChecked(true);
		accept(screen);
		assertEquals("A phone number must be selected", error(screen, R.id.actionDesc));
		assertFalse(screen.isFinishing());

		((Switch) screen.findViewById(R.id.warnSwitch)).setChecked(false);
		// After enterbox and leavebox are clicked with the warning off, the phone check passes.
		screen.findViewById(R.id.enterbox).performClick();
		screen.findViewById(R.id.leavebox).performClick();
		accept(screen);
		assertNull(error(screen, R.id.actionDesc));
		assertEquals("I'm at Park", ((EditText) screen.findViewById(R.id.message)).getText().toString());
		assertFalse(screen.isFinishing());
		assertEquals("Error - check details", new Db_ops(screen).getPin(51.5, -0.12).name);

		accept(screen);
		assertTrue(screen.isFinishing());
		Pin pin = new Db_ops(screen).getPin(51.5, -0.12);
		assertEquals("I'm at Park", pin.message);
		assertEquals(2, pin.messtype);
	}

	@Test
	public void editShowsTheStoredPinSavesItAndDeletesAfterYes() {
		Db_ops db = MainActivityTest.storeTwoPins();
		// do 4 loads the pin stored at these coordinates into the views, with accuracy on the seek
		// bar.
		Pin_activity screen = open(4, 51.5, -0.12);
		assertEquals("Home", ((EditText) screen.findViewById(R.id.title)).getText().toString());
		assertEquals("hello", ((EditText) screen.findViewById(R.id.message)).getText().toString());
		assertEquals("Send SMS :0777", ((TextView) screen.findViewById(R.id.actionDesc)).getText().toString());
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.accuracy_bar)).getProgress());

		type(screen, R.id.title, "Home sweet home");
		accept(screen);
		// Saving an edit updates the pin at the same coordinates instead of adding one, so the
		// count stays 2.
		assertEquals("Home sweet home", db.getPin(51.5, -0.12).name);
		assertEquals(2, db.readPins().size());

		screen = open(4, 51.5, -0.12);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete_button_menu));
		// The negative button keeps the pin; idling runs the click handler.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, db.readPins().size());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete_button_menu));
		// The positive button deletes the pin and closes the screen, leaving only Work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, db.readPins().size());
		assertEquals("Work", db.readPins().get(0).name);
		assertTrue(screen.isFinishing());
	}

	/** The device's contacts: contact 7 has two numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, which Contacts_activity gives as number then
			// type, so each row lists the number first.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only a query by contact id for 7 gets rows; any other query returns an empty cursor
			// with the requested columns.
			if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?") && args[0].equals("7")) {
				cursor.addRow(new Object[] { "01632 960001", 1 });
				cursor.addRow(new Object[] { "07700 900123", 2 });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the contact picker with contact 7 and picks its number at item in Contacts_activity. */
	private void pickNumberOfContact7(Pin_activity screen, int item) {
		// The first activity started must be the contact picker; it is answered with a contact URI
		// ending in 7.
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

		// Pin_activity then starts Contacts_activity for that contact. It is built from that same
		// intent, so it reads the id extra the screen put there.
		Intent numbers = shadowOf(screen).getNextStartedActivity();
		Contacts_activity list = Robolectric.buildActivity(Contacts_activity.class, numbers).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		shadowOf(list.getListView()).performItemClick(item);
		assertTrue(list.isFinishing());
		// Its result code and intent are fed back as the answer to the request Pin_activity made.
		shadowOf(screen).receiveResult(numbers, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void smsNumberComesFromThePickedContact() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Pin_activity screen = open(0, 51.5, -0.12);
		screen.findViewById(R.id.actionDesc).performClick();
		// Action choice 0 starts the contact picker.
		pick(0);
		// Item 1 is the second row, 07700 900123.
		pickNumberOfContact7(screen, 1);
		assertEquals("Send SMS :07700 900123", ((TextView) screen.findViewById(R.id.actionDesc)).getText().toString());

		type(screen, R.id.title, "Gym");
		accept(screen);
		Pin pin = new Db_ops(screen).getPin(51.5, -0.12);
		assertEquals("07700 900123", pin.phone);
		// A pin saved with choice 0 has messtype 0.
		assertEquals(0, pin.messtype);

		// A number already set is changed through the Contacts button.
		screen = open(4, 51.5, -0.12);
		// In edit mode the contacts view starts the same picker flow, and item 0 replaces the
		// number.
		screen.findViewById(R.id.contacts).performClick();
		pickNumberOfContact7(screen, 0);
		assertEquals("Send SMS :01632 960001", ((TextView) screen.findViewById(R.id.actionDesc)).getText().toString());
		accept(screen);
		assertEquals("01632 960001", new Db_ops(screen).getPin(51.5, -0.12).phone);
	}

	@Test
	public void settingsSaveTheDefaultsAndThePeriodicSms() {
		Pin_activity screen = open(5, 0, 0);
		((Switch) screen.findViewById(R.id.periodSwitch)).setChecked(true);
		accept(screen);
		assertEquals("A phone number must be selected", error(screen, R.id.actionDesc));
		assertFalse(settings().contains("periodic"));

		// mPhone is set directly, skipping the contact picker.
		screen.mPhone = "0777";
		screen.findViewById(R.id.minute).performClick();
		// Minute choice 2 is saved as 20 minutes.
		pick(2);
		screen.findViewById(R.id.howOftenDesc).performClick();
		pick(2);
		screen.findViewById(R.id.actionDesc).performClick();
		// Action choice 2 is saved under mtype as 3.
		pick(2);
		((SeekBar) screen.findViewById(R.id.accuracy_bar)).setProgress(60);
		// Accept in mode 5 writes periodic, minutes, howoften, mtype, accuracy and phone to the
		// default SharedPreferences, then finishes.
		accept(screen);
		assertTrue(screen.isFinishing());
		SharedPreferences saved = settings();
		assertTrue(saved.getBoolean("periodic", false));
		assertEquals(20, saved.getInt("minutes", 0));
		assertEquals(2, saved.getInt("howoften", 0));
		assertEquals(3, saved.getInt("mtype", 0));
		assertEquals(60, saved.getInt("accuracy", 0));
		assertEquals("0777", saved.getString("phone", ""));

		// Reopening settings shows the saved values, with labels taken from Const.howOftenArray
		// and Const.selfArray at the saved positions.
		screen = open(5, 0, 0);
		assertTrue(((Switch) screen.findViewById(R.id.periodSwitch)).isChecked());
		assertEquals("20", ((TextView) screen.findViewById(R.id.minute)).getText().toString());
		assertEquals(Const.howOftenArray[2], ((TextView) screen.findViewById(R.id.howOftenDesc)).getText().toString());
		assertEquals(Const.selfArray[2], ((TextView) screen.findViewById(R.id.actionDesc)).getText().toString());
	}
}
