/*
 * Edits one location pin on a map screen, or the defaults used for new pins, depending on the "do"
 * extra. NEW loads saved defaults, EDIT loads the stored pin found by the "lat"/"lng" coordinates,
 * and SETTINGS loads defaults and swaps the form for the settings views. onCreate fills the form
 * and draws a marker and an accuracy circle. The dialog, slider and picker handlers then change
 * shared fields such as mPhone, messageType, intHowOften, accuracy and mwarntime. Accept runs
 * validate, then builds a Pin from those fields and either creates it, updates it or saves
 * preferences, and finishes. The contact flow chains two activity results to set the SMS number.
 */
package co.uk.valvara.HereIamFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Pin_activity extends FragmentActivity {

	/**
	 * Screen mode taken from the "do" extra: Const.NEW, Const.EDIT or Const.SETTINGS. It picks
	 * what onCreate loads, which menu items show, what validate checks and where acceptPin writes.
	 */
	public int edit;
	/**
	 * Pin coordinates; in EDIT mode they are also the key used to load, update and delete the
	 * stored pin.
	 */
	public double latitude;
	public double longitude;
	public EditText nameE;
	public EditText messageE;
	public TextView actionDesc;
	public TextView howE;
	/**
	 * Index into Const.howOftenArray chosen in the how-often dialog, stored as is with the pin and
	 * in preferences.
	 */
	public int intHowOften;
	public CheckBox posmessbox;
	public CheckBox leavebox;
	public CheckBox entbox;
	private SeekBar seekbar;
	/**
	 * Number to text when messageType is SMS; empty means none picked, which validate rejects
	 * where a number is needed.
	 */
	public String mPhone;
	/**
	 * Action to perform, compared with Const.SMS, VIBRATE, NOTIFY and ALARM to pick the action
	 * description.
	 */
	public Double messageType;
	/**
	 * Warning time as HH:MM text; the time picker parses characters 0-1 and 3-4, so the text must
	 * keep that fixed shape.
	 */
	public String mwarntime;
	public Double warnmess;
	public SharedPreferences preferences;
	public GoogleMap googleMap;
	public LatLng pos;
	/**
	 * Trigger radius in metres, drawn as the circle on the map and set from the seek bar.
	 */
	public Double accuracy;
	public TextView warnTime;
	public Button minutes;
	public Switch warnSwitch;
	public TextView settingsTitle;
	public TextView settings;
	public TextView periodic;
	public Switch periodicSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);

		// selfArray is static and its first entry gains the phone number, so it is reset here
		// before any number is appended for this screen.
		Const.selfArray[0] = Const.firstOption;
		messageType = Const.SMS;

		nameE = (EditText) findViewById(R.id.title);
		actionDesc = (TextView) findViewById(R.id.actionDesc);
		messageE = (EditText) findViewById(R.id.message);
		howE = (TextView) findViewById(R.id.howOftenDesc);
		warnTime = (Button) findViewById(R.id.warntime);
		warnSwitch = (Switch) findViewById(R.id.warnSwitch);

		// Missing extras default to 0.0 coordinates and NEW mode.
		latitude = getIntent().getDoubleExtra("lat", 0.0);
		longitude = getIntent().getDoubleExtra("lng", 0.0);
		edit = getIntent().getIntExtra("do", Const.NEW);
		intHowOften = 0;

		posmessbox = (CheckBox) findViewById(R.id.posmessbox);
		posmessbox.setChecked(false);
		leavebox = (CheckBox) findViewById(R.id.leavebox);
		leavebox.setChecked(false);
		entbox = (CheckBox) findViewById(R.id.enterbox);
		entbox.setChecked(true);
		seekbar = (SeekBar) findViewById(R.id.accuracy_bar);

		// settings views are hidden unless the settings screen is shown
		settingsTitle = (TextView) findViewById(R.id.settingsTitle);
		settingsTitle.setVisibility(View.INVISIBLE);
		settings = (TextView) findViewById(R.id.settings);
		settings.setVisibility(View.INVISIBLE);
		periodic = (TextView) findViewById(R.id.periodic);
		periodic.setVisibility(View.INVISIBLE);
		periodicSwitch = (Switch) findViewById(R.id.periodSwitch);
		periodicSwitch.setVisibility(View.INVISIBLE);
		minutes = (Button) findViewById(R.id.minute);
		minutes.setVisibility(View.INVISIBLE);
		View v = findViewById(R.id.line5);
		v.setVisibility(View.INVISIBLE);
		View line6 = findViewById(R.id.line6);
		line6.setVisibility(View.INVISIBLE);
		View periodic2 = findViewById(R.id.periodic2);
		periodic2.setVisibility(View.INVISIBLE);

		// The map must be fetched before getPreferences runs, because getPreferences sets its map
		// type.
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		// get preferences only on new pin or on settings

		if (edit == Const.NEW) {
			getPreferences();
		}
		// SETTINGS also loads the defaults, then shows the settings views and hides the pin title
		// and message fields.
		if (edit == Const.SETTINGS) {
			// only settings are shown
			getPreferences();
			settingsScreen();
		}

		// These warning defaults apply in every mode and only EDIT overrides them below, so
		// defaults loaded from preferences never include a warning time.
		warnSwitch.setChecked(false);
		mwarntime = "12:00";



		if (edit == Const.EDIT) { // get pin
			Db_ops db_ops;
			Pin pin;

			db_ops = new Db_ops(this);
			// The pin is looked up by the coordinates passed in; its stored coordinates then
			// replace them.
			pin = db_ops.getPin(latitude, longitude);
			nameE.setText(pin.name);
			latitude = pin.latitude;
			longitude = pin.longitude;

			mwarntime = String.valueOf(pin.warntime);

			warnSwitch.setChecked(pin.warnmess);

			mPhone = pin.phone;
			accuracy = pin.accuracy;
			messageE.setText(pin.message);
			intHowOften = pin.howOften;
			posmessbox.setChecked(false);
			entbox.setChecked(false);
			leavebox.setChecked(false);
			if (pin.posmess) {
				posmessbox.setChecked(true);
			}
			if (pin.entmess) {
				entbox.setChecked(true);
			}
			if (pin.leavemess) {
				leavebox.setChecked(true);
			}
			messageType = (double) pin.messtype;
			// howE shows the label for the stored index, so the index must lie within
			// Const.howOftenArray.
			howE.setText(Const.howOftenArray[intHowOften]);
		}
		
		// Guards the HH:MM shape the time picker relies on; any stored value without a colon falls
		// back to noon.
		if (!mwarntime.contains(":")) {
			mwarntime = "12:00";
		}
		warnTime.setText(mwarntime);
		// Puts the known number into the first action option so the action dialog shows it.
		if (!mPhone.isEmpty()) {
			Const.selfArray[0] = Const.firstOption + mPhone;
		}

		// Shows the description for the current action; SMS shows the first option text followed
		// by the number.
		if (messageType == Const.SMS) {
			actionDesc.setText(Const.firstOption + mPhone);
		}
		if (messageType == Const.VIBRATE) {
			actionDesc.setText(Const.selfArray[1]);
		}
		if (messageType == Const.NOTIFY) {
			actionDesc.setText(Const.selfArray[2]);
		}
		if (messageType == Const.ALARM) {
			actionDesc.setText(Const.selfArray[3]);
		}

		pos = new LatLng(latitude, longitude);
		MarkerOptions marker = new MarkerOptions();
		marker.position(pos);
		// The marker title is the radius; for example, an accuracy of 25.0 gives "25.0m".
		marker.title(accuracy + "m");
		googleMap.addMarker(marker).showInfoWindow();

		CameraUpdate location = CameraUpdateFactory.newLatLngZoom(pos, 17);

		googleMap.animateCamera(location);
		googleMap.getUiSettings().setAllGesturesEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		// The slider covers 0 to 1000 metres and starts at the current radius, truncated to a
		// whole number.
		seekbar.setMax(1000);
		seekbar.setProgress(accuracy.intValue());
		googleMap.addCircle(new CircleOptions().center(pos).radius(accuracy).strokeColor(Color.BLACK).fillColor(Color.TRANSPARENT));
		googleMap.addMarker(marker).showInfoWindow();

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

				// Each move replaces accuracy and redraws. clear removes the old circle and
				// marker, then a circle of the new radius and a marker titled with it are added
				// back; for example, progress 80 gives "80m".
				accuracy = (double) progresValue;
				googleMap.clear();
				googleMap.addCircle(new CircleOptions().center(pos).radius(progresValue).strokeColor(Color.BLACK).fillColor(Color.TRANSPARENT));
				MarkerOptions marker = new MarkerOptions();
				marker.position(pos);
				marker.title(progresValue + "m");
				googleMap.addMarker(marker).showInfoWindow();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pin_menu, menu);
		// Delete is shown only when editing an existing pin.
		menu.findItem(R.id.delete_button_menu).setVisible(false);
		if (edit == Const.EDIT) {
			menu.findItem(R.id.delete_button_menu).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.accept_button_menu) {
			acceptPin();
		}
		if (id == R.id.cancel_button_menu) {
			cancel();
		}
		if (id == R.id.delete_button_menu) {
			deletePin();
		}
		// The handlers run before the superclass call, whose return value is passed back.
		return super.onOptionsItemSelected(item);
	}

	public void acceptPin() {

		// Nothing is saved and the screen stays open unless validation passes.
		boolean valid = validate();
		if (valid) {

			String name = nameE.getText().toString();
			String message = messageE.getText().toString();
			// Each checkbox is stored as 1.0 when checked and 0.0 otherwise.
			Double posmess = 0.0;
			if (posmessbox.isChecked()) {
				posmess = 1.0;
			}
			Double entmess = 0.0;
			if (entbox.isChecked()) {
				entmess = 1.0;
			}
			Double leavemess = 0.0;
			if (leavebox.isChecked()) {
				leavemess = 1.0;
			}
			Double howOften = (double) intHowOften;
			// Every pin saved here is marked to be displayed.
			Double willBeDisplayed = 1.0;
			if (warnSwitch.isChecked()) {
				warnmess = 1.0;
			} else {
				warnmess = 0.0;
			}

			// The Pin is built from the current field values, including those changed by the
			// dialogs and the slider.
			Pin pin = new Pin(latitude, longitude, name, mPhone, message,
					howOften, willBeDisplayed, posmess, messageType, entmess, leavemess, warnmess, mwarntime, accuracy);

			Db_ops db_ops = new Db_ops(this);
			// EDIT updates the pin matched by its coordinates. SETTINGS writes only preferences
			// and never touches the database.
			if (edit == Const.NEW) {
				db_ops.create(pin);

			}
			if (edit == Const.EDIT) {

				db_ops.update(pin);

			}
			if (edit == Const.SETTINGS) {
				savePreferences();
			}
			// Reached in every mode once validation passes.
			finish();

		}
	}

	/**
	 * Returns true only if the form may be saved. It first clears earlier errors, then marks each
	 * field that fails and moves focus to it.
	 */
	public boolean validate() {
		boolean ok = true;

		// Get the text from text boxes.

		String name = nameE.getText().toString();
		String message = messageE.getText().toString();
		String intHowOften = howE.getText().toString();

		// Make errors go away
		nameE.setError(null);
		actionDesc.setError(null);
		messageE.setError(null);
		howE.setError(null);

		// If name is empty, we send an error and set ok to be false. Don't set
		// the focus if you are in settings!
		if (name.isEmpty() && edit != Const.SETTINGS) {
			nameE.setError("A title must be entered");
			ok = false;
			nameE.requestFocus();
		}
		// The SMS number check runs only when the title check passed, so of these two only one
		// error shows at a time.
		if (mPhone.isEmpty() && edit != Const.SETTINGS && messageType == Const.SMS && ok) {
			actionDesc.setError("A phone number must be selected");
			Toast toast = Toast.makeText(getApplicationContext(), "A phone number must be selected",
					Toast.LENGTH_LONG);
			toast.show();
			ok = false;
			actionDesc.requestFocus();

		}
		// In SETTINGS a number is needed only when periodic sending is on.
		if (mPhone.isEmpty() && edit == Const.SETTINGS && periodicSwitch.isChecked()) {
					actionDesc.setError("A phone number must be selected");
		Toast toast = Toast.makeText(getApplicationContext(), "A phone number must be selected",
				Toast.LENGTH_LONG);
		toast.show();
		ok = false;
		actionDesc.requestFocus();
	} 
		// When creating or editing a pin, a warning also needs a number, whatever the action type.
		if (mPhone.isEmpty() && edit != Const.SETTINGS && warnSwitch.isChecked()) {
			actionDesc.setError("A phone number must be selected");
			Toast toast = Toast.makeText(getApplicationContext(), "A phone number must be selected",
					Toast.LENGTH_LONG);
			toast.show();
			ok = false;
			actionDesc.requestFocus();

		}

		// Inserts into editText if it is empty
		if (message.isEmpty() && ok
				&& !(posmessbox.isChecked() || leavebox.isChecked() || entbox.isChecked()) && edit != Const.SETTINGS) {
			message = "I'm at " + name;
			messageE.setText(message);

			ok = false;
		}
		// Fails only if the how-often label was never set.
		if (intHowOften.isEmpty() && ok) {
			howE.setError("You must specify how often");
			ok = false;
			howE.requestFocus();
		}

		return ok;

	}

	/**
	 * Asks for confirmation; only YES deletes, while NO just closes the dialog.
	 */
	public void deletePin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this location?")
				.setTitle("Confirm delete");

		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						confirmDelete(); // User clicked OK button
					}
				});
		builder.setNegativeButton("NO!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void howOftenButton(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("How Often do you want a message?")
				.setMessage(null)
				.setItems(Const.howOftenArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Action for 'which' of Item Selected
								howE.setText(Const.howOftenArray[which]);
								// The chosen index is kept for saving, and its label is shown.
								intHowOften = which;

							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void confirmDelete() {
		Db_ops db_ops = new Db_ops(this);
		// Deletes the pin matched by the current coordinates and closes the screen.
		db_ops.delete(latitude, longitude);
		finish();
	}

	public void cancel() {
		finish();
	}

	public void contacts(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);

		// Starts the first of two steps; the picked contact comes back to onActivityResult.
		startActivityForResult(contactPickerIntent, Const.CONTACT_PICKER_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results only log a warning and leave the fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Const.CONTACT_PICKER_RESULT: // contact picked, now choose its number

				Uri result = data.getData();
				// The contact id is the last segment of the returned contact URI. It is passed to
				// Contacts_activity, which returns the chosen number.
				String id = result.getLastPathSegment();
				Intent intent = new Intent(this, Contacts_activity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, Const.PERSON_SELECTION);

				break;
			case Const.PERSON_SELECTION: // number chosen
				String number = data.getStringExtra("number");
				// A picked number also switches the action to SMS and updates the first action
				// option.
				messageType = Const.SMS;
				mPhone = number;
				Const.selfArray[0] = Const.firstOption + mPhone;
				actionDesc.setText(Const.firstOption + mPhone);
				break;
			}

		} else {
			Log.w("problem", "Warning: activity result not ok");
		}

	}

	public void selfbutton(View v) {
		// Kept final so the dialog callback can pass the view on to contacts.
		final View mV = v;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Action to Perform")
				.setMessage(null)
				.setItems(Const.selfArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (which == 0) {
									messageType = Const.SMS;
									// With no number the contact picker is started, and the
									// description set next shows no number until onActivityResult
									// updates it.
									if (mPhone.isEmpty()) {
										contacts(mV);
									}

									actionDesc.setText(Const.firstOption + mPhone);
								}
								if (which == 1) {
									messageType = Const.VIBRATE;
									actionDesc.setText(Const.selfArray[1]);
								}
								if (which == 2) {
									messageType = Const.NOTIFY;
									actionDesc.setText(Const.selfArray[2]);
								}
								if (which == 3) {
									messageType = Const.ALARM;
									actionDesc.setText(Const.selfArray[3]);
								}

							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void getPreferences() {

		// Fills the form and map from the default shared preferences, using defaults for missing
		// keys. The preferences object is kept for savePreferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		intHowOften = preferences.getInt("howoften", 0);
		howE.setText(Const.howOftenArray[intHowOften]);

		int messageTypeI = preferences.getInt("mtype", 0);

		mPhone = preferences.getString("phone", "");
		// The action is stored as an int and widened to the double form that messageType uses.
		messageType = (double) messageTypeI;
		int posmessI = preferences.getInt("posmess", 0);// false if missing

		posmessbox.setChecked(false);
		if (posmessI == 1) {
			posmessbox.setChecked(true);
		}

		intHowOften = preferences.getInt("howoften", 0);

		int entmessI = preferences.getInt("entmess", 1);// true if missing

		entbox.setChecked(false);
		if (entmessI == 1) {
			entbox.setChecked(true);
		}

		int leavemessI = preferences.getInt("leavemess", 1);// true if missing
		leavebox.setChecked(false);
		if (leavemessI == 1) {
			leavebox.setChecked(true);
		}

		int accuracyI = preferences.getInt("accuracy", 25); // 25 if missing
		accuracy = (double) accuracyI;

		// Map type
		int map_type = preferences.getInt("MapType", 0);
		// MapType values 0 to 3 pick normal, hybrid, satellite and terrain; any other value leaves
		// the map type as it is.
		switch (map_type) {
		case 0:
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case 1:
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case 2:
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case 3: 
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		
		}

		// additional settings
		periodicSwitch.setChecked(preferences.getBoolean("periodic", false));
		// The minutes button text holds the number itself, defaulting to 10, because
		// savePreferences parses it back.
		minutes.setText("" + preferences.getInt("minutes", 10));

		
		
	}

	/**
	 * acceptPin calls this only in SETTINGS mode, which loaded preferences in onCreate. Flags are stored
	 * as ints 1 or 0 to match the comparisons in getPreferences.
	 */
	public void savePreferences() {

		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("phone", mPhone);
		editor.putInt("mtype", messageType.intValue());

		Double posmess = 0.0;

		if (posmessbox.isChecked()) {
			posmess = 1.0;
		}

		Double leavemess = 0.0;
		if (leavebox.isChecked()) {
			leavemess = 1.0;
		}

		Double entmess = 0.0;

		if (entbox.isChecked()) {
			entmess = 1.0;
		}

		editor.putInt("posmess", posmess.intValue());
		editor.putInt("entmess", entmess.intValue());
		editor.putInt("leavemess", leavemess.intValue());
		editor.putInt("howoften", intHowOften);
		editor.putInt("accuracy", accuracy.intValue());

		// Additional settings
		boolean periodicSwitchS = periodicSwitch.isChecked();
		editor.putBoolean("periodic", periodicSwitchS);
		// The button text must be a plain integer; Integer.parseInt throws NumberFormatException
		// for any other text.
		int minuteInt = Integer.parseInt(minutes.getText().toString());
		editor.putInt("minutes", minuteInt);

		// apply writes asynchronously, so acceptPin can finish right after.
		editor.apply();
	}

	/**
	 * Turns the pin form into the settings form: shows the periodic-message views and separators,
	 * and hides the title, message and warning controls.
	 */
	public void settingsScreen() {
		settingsTitle.setVisibility(View.VISIBLE);
		settings.setVisibility(View.VISIBLE);
		periodic.setVisibility(View.VISIBLE);
		periodicSwitch.setVisibility(View.VISIBLE);
		minutes.setVisibility(View.VISIBLE);
		nameE.setVisibility(View.INVISIBLE);
		messageE.setVisibility(View.INVISIBLE);
		View v = findViewById(R.id.line5);
		v.setVisibility(View.VISIBLE);
		View line6 = findViewById(R.id.line6);
		line6.setVisibility(View.VISIBLE);
		View periodic2 = findViewById(R.id.periodic2);
		periodic2.setVisibility(View.VISIBLE);
		View line7 = findViewById(R.id.line7);
		line7.setVisibility(View.VISIBLE);
		TextView warnText = (TextView) findViewById(R.id.warn_text);
		warnText.setVisibility(View.INVISIBLE);
		TextView warnText2 = (TextView) findViewById(R.id.warn_text2);
		warnText2.setVisibility(View.INVISIBLE);
		Switch warnSwitchView = (Switch) findViewById(R.id.warnSwitch);
		warnSwitchView.setVisibility(View.INVISIBLE);
		Button warnButton = (Button) findViewById(R.id.warntime);
		warnButton.setVisibility(View.INVISIBLE);

	}

	public void clickMinutes(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("How many minutes between messages").setMessage(null)
				.setItems(Const.minuteArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label text itself is shown and is later parsed as the minute count.
						minutes.setText(Const.minuteArray[which]);

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void clickTime(View v) {
		// The fragment reads mwarntime for its starting time and writes the chosen time back.
		TimePickerFragment tm = new TimePickerFragment();
		tm.show(getSupportFragmentManager(), "Select the Time");
	}

	/**
	 * Public and static, so that the fragment manager can make it anew with the screen; it reads
	 * and writes the activity's mwarntime and warnTime through getActivity().
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the stored warning time (HH:MM) as the default values for the picker
			String mwarntime = ((Pin_activity) getActivity()).mwarntime;
			// For "09:30", characters 0-1 give hour 9 and characters 3-4 give minute 30.
			int hour = Integer.parseInt(mwarntime.substring(0, 2));
			int minute = Integer.parseInt(mwarntime.substring(3, 5));

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Store the chosen time as zero-padded HH:MM
			Pin_activity activity = (Pin_activity) getActivity();
			String mwarntime = "";
			// For example, 7 and 5 become "07:05": a zero is added before a one-digit hour or
			// minute.
			if (hourOfDay < 10) {
				mwarntime = "0";
			}
			mwarntime = mwarntime + hourOfDay + ":";

			if (minute < 10) {
				mwarntime += "0";
			}
			mwarntime += minute;

			// Updates both the field used on save and the button label.
			activity.mwarntime = mwarntime;
			activity.warnTime.setText(mwarntime);

		}
	}
}
