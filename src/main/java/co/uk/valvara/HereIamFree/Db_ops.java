/*
 * Stores pins in the PINS SQLite table through Db, identifying each pin by its latitude and
 * longitude pair rather than by _id. Each public method gets its own connection from read or open
 * and closes it before returning, so no connection is held between calls. Writes run inside a
 * transaction, and create and update build the same column values. getPin replaces null fields
 * with defaults, and readPins calls it for each row to keep only pins it can find again.
 */
package co.uk.valvara.HereIamFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Db_ops {
	/**
	 * Helper that every method asks for a database; the connection it returns is closed by that
	 * method and is never kept in a field.
	 */
	private Db mDb;

	public Db_ops(Context context) {
		mDb = new Db(context);
		SQLiteDatabase db = mDb.getReadableDatabase();
		db.close();
	}

	private SQLiteDatabase open() {
		return mDb.getWritableDatabase();
	}

	private void close(SQLiteDatabase db) {
		db.close();
	}

	private SQLiteDatabase read() {
		return mDb.getReadableDatabase();
	}

	/**
	 * Builds one Pin per PINS row in cursor order; an empty table gives an empty list, never null.
	 */
	public ArrayList<Pin> readPins() {
		SQLiteDatabase db = read();
		// Index 0 is _id, so the Pin fields are read from indexes 1 to 14 in this order. A new
		// column must keep the same order here, in getPin's SELECT and in the Pin constructor.
		String colsPins[] = new String[] { "_id", "LAT", "LONG", "NAME", "PHONE", "MESSAGE",
				"HOW_OFTEN", "IS_USED", "ADD_POS_TO_MESSAGE", "MESSAGE_TYPE", "MESSAGE_ENTERING", "MESSSAGE_LEAVING", "WARNING_MESSSAGE",
				"WARNING_TIME", "ACCURACY" };
		Cursor c = db.query("PINS", colsPins, null, null, null, null, null);
		ArrayList<Pin> pins = new ArrayList<Pin>();
		if (c.moveToFirst()) {
			do {
				Pin pin = new Pin(c.getDouble(1), c.getDouble(2), c.getString(3), c.getString(4), c.getString(5), c.getDouble(6),
						c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getString(13),
						c.getDouble(14));
				// Runs a second query per row. The row is kept only if getPin, matching on LAT and
				// LONG, returns a Pin with a latitude set; when no row matches, getPin leaves
				// latitude as the no-argument Pin constructor set it.
				Pin checkpin = getPin(pin.latitude, pin.longitude);// if can't find pin in db then do not add
				if (checkpin.latitude != null)
					pins.add(pin);
			} while (c.moveToNext());

		}
		c.close();
		close(db);
		return pins;
	}

	public void create(Pin pin) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		ContentValues vals = new ContentValues();
		vals.put("LAT", pin.latitude);
		vals.put("LONG", pin.longitude);
		vals.put("NAME", pin.name);
		vals.put("PHONE", pin.phone);
		vals.put("MESSAGE", pin.message);
		vals.put("HOW_OFTEN", pin.howOften);
		// Boolean flags are stored as 1 or 0, and readPins and getPin read them back with
		// getDouble at the same column positions.
		if (pin.used)
			vals.put("IS_USED", 1);
		else
			vals.put("IS_USED", 0);
		if (pin.posmess)
			vals.put("ADD_POS_TO_MESSAGE", 1);
		else
			vals.put("ADD_POS_TO_MESSAGE", 0);
		vals.put("MESSAGE_TYPE", pin.messtype);
		if (pin.entmess)
			vals.put("MESSAGE_ENTERING", 1);
		else
			vals.put("MESSAGE_ENTERING", 0);
		if (pin.leavemess)
			vals.put("MESSSAGE_LEAVING", 1);
		else
			vals.put("MESSSAGE_LEAVING", 0);
		vals.put("WARNING_MESSSAGE", pin.warnmess);
		vals.put("WARNING_TIME", pin.warntime);
		vals.put("ACCURACY", pin.accuracy);

		db.insert("PINS", null, vals);
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db);

	}

	public void update(Pin pin) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		ContentValues vals = new ContentValues();
		vals.put("LAT", pin.latitude);
		vals.put("LONG", pin.longitude);
		vals.put("NAME", pin.name);
		vals.put("PHONE", pin.phone);
		vals.put("MESSAGE", pin.message);
		vals.put("HOW_OFTEN", pin.howOften);
		if (pin.used)
			vals.put("IS_USED", 1);
		else
			vals.put("IS_USED", 0);
		if (pin.posmess)
			vals.put("ADD_POS_TO_MESSAGE", 1);
		else
			vals.put("ADD_POS_TO_MESSAGE", 0);
		vals.put("MESSAGE_TYPE", pin.messtype);
		if (pin.entmess)
			vals.put("MESSAGE_ENTERING", 1);
		else
			vals.put("MESSAGE_ENTERING", 0);
		if (pin.leavemess)
			vals.put("MESSSAGE_LEAVING", 1);
		else
			vals.put("MESSSAGE_LEAVING", 0);
		vals.put("WARNING_MESSSAGE", pin.warnmess);
		vals.put("WARNING_TIME", pin.warntime);
		vals.put("ACCURACY", pin.accuracy);

		// The row is found by the pin's current coordinates, so update cannot move a pin to new
		// coordinates, and every row sharing that exact pair is overwritten.
		String qryString = "LAT=" + pin.latitude + " AND LONG=" + pin.longitude;

		db.update("PINS", vals, qryString, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db);

	}

	public void delete(Double latitude, Double longitude) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		// Removes every row with exactly this pair, so duplicate pins at one spot are all deleted
		// together.
		String qryString = "LAT=" + latitude + " AND LONG=" + longitude;
		db.delete("PINS", qryString, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db);
	}

	public Pin getPin(Double latitude, Double longitude) {
		SQLiteDatabase db = read();
		Pin pin = new Pin();
		// The columns are named in the Pin constructor's order.
		String qryString = "SELECT _id, LAT, LONG, NAME, PHONE, MESSAGE, HOW_OFTEN, IS_USED, ADD_POS_TO_MESSAGE, MESSAGE_TYPE, "
				+ "MESSAGE_ENTERING, MESSSAGE_LEAVING, WARNING_MESSSAGE, WARNING_TIME, ACCURACY FROM PINS WHERE LAT = ? AND LONG = ?";
		// Coordinates are bound as their String.valueOf text, for example 51.5 becomes "51.5".
		// Only the first matching row is read.
		Cursor c = db.rawQuery(qryString, new String[] { String.valueOf(latitude), String.valueOf(longitude) });

		// Check for nulls and put in default values, logging an error
		// if the pin can't be found
		if (c.moveToFirst())
			pin = new Pin(c.getDouble(1), c.getDouble(2), c.getString(3), c.getString(4), c.getString(5), c.getDouble(6), c.getDouble(7),
					c.getDouble(8), c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getString(13), c.getDouble(14));
		else
			Log.e("Database error", latitude + "," + longitude);
		// Defaults apply only to null fields. When no row matched, the result has, for example,
		// accuracy 50.0, name "Error - check details" and warntime "12:00".
		if (pin.accuracy == null)
			pin.accuracy = 50.0;
		if (pin.entmess == null)
			pin.entmess = true;
		if (pin.leavemess == null)
			pin.leavemess = true;
		if (pin.posmess == null)
			pin.posmess = true;
		if (pin.used == null)
			pin.used = true;
		if (pin.warnmess == null)
			pin.warnmess = false;
		if (pin.message == null)
			pin.message = "Database error, values have been defaulted";
		if (pin.name == null)
			pin.name = "Error - check details";
		if (pin.phone == null)
			pin.phone = "";
		if (pin.warntime == null)
			pin.warntime = "12:00";

		c.close();
		close(db);
		return pin;
	}

	public void CleanDb() {
		String sqlQuery = "pragma integrity_check";
		SQLiteDatabase db = open();
		db.beginTransaction();
		// Runs SQLite's integrity check inside a write transaction and closes its cursor without
		// reading the rows it returns.
		Cursor cu = db.rawQuery(sqlQuery, null);
		cu.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db);
		return;
	}
}
