/*
 * Checks that database files left by an older version of the app are upgraded when the app opens
 * them. older() writes a PINS and a TRIP table holding one row, without the warning or accuracy
 * columns, and stamps an older version number. The test then reads both through Db_ops and
 * Trip_ops, expecting the row kept and the new columns filled with defaults. It also opens
 * Pin_activity on that pin to see the defaults reach the screen. The two stores differ: the pin
 * gets a warn time of "12:00", while the trip row keeps null.
 */
package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** Writes a database file as an older version of the app left it: no warning or accuracy columns. */
	private void older(String file, String table, int version) {
		Application app = RuntimeEnvironment.getApplication();
		// The databases folder may not exist yet in a fresh test app, and openOrCreateDatabase
		// does not create missing parent folders.
		app.getDatabasePath(file).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(file), null);
		db.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,LAT REAL,LONG REAL,NAME TEXT,PHONE TEXT,"
				+ "MESSAGE TEXT,HOW_OFTEN REAL,IS_USED REAL,ADD_POS_TO_MESSAGE REAL,MESSAGE_TYPE REAL,MESSAGE_ENTERING REAL,"
				+ "MESSSAGE_LEAVING REAL)");
		db.execSQL("INSERT INTO " + table + " VALUES (1,51.5,-0.12,'Home','0777','hi',0,1,0,2,1,1)");
		db.setVersion(version);
		db.close();
	}

	@Test
	public void olderPinsAndTripFilesGainTheWarningAndAccuracyColumnsAndKeepTheirRows() {
		older("Pins.db", "PINS", 5);
		older("Trip.db", "TRIP", 3);
		Application app = RuntimeEnvironment.getApplication();

		Pin pin = new Db_ops(app).readPins().get(0);
		assertEquals("Home", pin.name);
		assertEquals(Const.ACCURACY, pin.accuracy);
		assertFalse(pin.warnmess);
		assertEquals("12:00", pin.warntime);
		// Opening the screen at the stored pin's coordinates makes it load that upgraded row.
		Intent edit = new Intent(app, Pin_activity.class).putExtra("lat", 51.5).putExtra("lng", -0.12).putExtra("do", 4);
		Pin_activity screen = Robolectric.buildActivity(Pin_activity.class, edit).setup().get();
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.accuracy_bar)).getProgress());
		assertEquals("12:00", screen.warnTime.getText().toString());

		Pin inTrip = new Trip_ops(app).readPins().get(0);
		assertEquals("Home", inTrip.name);
		// 2 is the MESSAGE_TYPE that older() wrote, so the old columns keep their values through
		// the upgrade.
		assertEquals(2, inTrip.messtype);
		assertEquals(Const.ACCURACY, inTrip.accuracy);
		assertFalse(inTrip.warnmess);
		assertEquals(null, inTrip.warntime);
	}
}
