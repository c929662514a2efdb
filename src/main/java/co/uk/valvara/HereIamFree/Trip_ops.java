/*
 * Manages the TRIP table of the current trip: createTrip empties it and copies in each pin that
 * Db_ops marks as used, and the other methods insert, update, delete and read single rows. Rows
 * are found by exact latitude and longitude rather than by _id. Every method opens its own
 * connection from the shared Trip helper and closes it before returning, so no connection is held
 * between calls. Writes run inside a transaction that is marked successful once the statement
 * returns.
 */
package co.uk.valvara.HereIamFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Trip_ops {

    private Context mContext;
    private Trip mTrip;

    public Trip_ops(Context mContext) {
        this.mContext = mContext;
        mTrip = new Trip(mContext);
        // Opening and closing at once forces the helper to create or upgrade Trip.db now rather
        // than at the first real query.
        SQLiteDatabase db = mTrip.getReadableDatabase();
        db.close();
    }

    private SQLiteDatabase open() {
        return mTrip.getWritableDatabase();
    }
    private void close(SQLiteDatabase db) {
        db.close();
    };

    private SQLiteDatabase read(){
        return mTrip.getReadableDatabase();
    }

    /**
     * Deletes every row first, so repeated calls never duplicate pins; each used pin is then
     * inserted with its own open, transaction and close.
     */
    public void createTrip(){
        clearTrip();
        Db_ops mDatabase = new Db_ops(mContext);
        ArrayList <Pin> mPins = mDatabase.readPins();
        for (Pin element : mPins) {
            if (element.used) {
                create(element);
            }
        }
    }

    public void create(Pin mPin){
        SQLiteDatabase trip = open();
        trip.beginTransaction();
        ContentValues mValue = new ContentValues();
        mValue.put(Trip.LAT,mPin.latitude);
        mValue.put(Trip.LONG,mPin.longitude);
        mValue.put(Trip.NAME,mPin.name);
        mValue.put(Trip.PHONE,mPin.phone);
        mValue.put(Trip.MESSAGE,mPin.message);
        mValue.put(Trip.HOW_OFTEN, mPin.howOften);
        // IS_USED is always stored as 1 here, whatever the pin's own flag.
        mValue.put(Trip.USED, 1);
        mValue.put(Trip.POS_MESS,mPin.posmess);
        mValue.put(Trip.E_MESS,mPin.entmess);
        mValue.put(Trip.L_MESS,mPin.leavemess);
        mValue.put(Trip.M_TYPE,mPin.messtype);
        mValue.put(Trip.W_MESS,mPin.warnmess);
        mValue.put(Trip.W_TIME,mPin.warntime);
        mValue.put(Trip.ACCURACY,mPin.accuracy);

        trip.insert(Trip.TABLE,null,mValue);
        trip.setTransactionSuccessful();
        trip.endTransaction();
        close(trip);
    }

    /**
     * Rewrites every row with the pin's exact coordinates. MESSAGE_TYPE is not written, so its
     * stored value stays as it was.
     */
    public void update(Pin mPin){
        SQLiteDatabase trip = open();
        trip.beginTransaction();
        ContentValues mValue = new ContentValues();
        mValue.put (Trip.LAT,mPin.latitude);
        mValue.put(Trip.LONG,mPin.longitude);
        mValue.put(Trip.NAME,mPin.name);
        mValue.put(Trip.PHONE,mPin.phone);
        mValue.put(Trip.MESSAGE,mPin.message);
        mValue.put(Trip.HOW_OFTEN, mPin.howOften);
        if (mPin.used){
            mValue.put(Trip.USED, 1);
        }
        else {
            mValue.put(Trip.USED, 0);
        }
        if (mPin.posmess){
            mValue.put(Trip.POS_MESS, 1);
        }
        else{
            mValue.put(Trip.POS_MESS, 0);
        }
        if (mPin.entmess){
            mValue.put(Trip.E_MESS, 1);
        }
        else{
            mValue.put(Trip.E_MESS, 0);
        }
        if (mPin.leavemess){
            mValue.put(Trip.L_MESS, 1);
        }
        else{
            mValue.put(Trip.L_MESS, 0);
        }
        mValue.put(Trip.W_MESS,mPin.warnmess);
        mValue.put(Trip.W_TIME,mPin.warntime);
        mValue.put(Trip.ACCURACY,mPin.accuracy);

        // For latitude 51.5 and longitude -0.12 the where clause becomes "LAT=51.5 AND LONG =
        // -0.12", so it matches only rows whose stored values equal those doubles exactly.
        String qryString = mPin.latitude + " AND LONG = " + mPin.longitude;
        trip.update(Trip.TABLE, mValue, Trip.LAT + "=" + qryString, null);
        trip.setTransactionSuccessful();
        trip.endTransaction();
        close(trip);
    }

    public void delete(Pin mPin){
        SQLiteDatabase trip = open();
        trip.beginTransaction();
        // Builds the same coordinate where clause as update; every row at those exact coordinates
        // is removed.
        String qryString = mPin.latitude + " AND LONG = " +mPin.longitude;
        trip.delete(Trip.TABLE,Trip.LAT + "=" + qryString,null);
        trip.setTransactionSuccessful();
        trip.endTransaction();
        close(trip);
    }

    public ArrayList<Pin> readPins(){

        SQLiteDatabase trip = read();
        // Listed in table order, so cursor index 1 is LAT and index 14 is ACCURACY; the Pin
        // constructor is given them in that order.
        String [] coloumns = {"_id",Trip.LAT,Trip.LONG,Trip.NAME,Trip.PHONE, Trip.MESSAGE, Trip.HOW_OFTEN, Trip.USED,
                Trip.POS_MESS, Trip.M_TYPE,Trip.E_MESS,Trip.L_MESS,Trip.W_MESS,Trip.W_TIME,Trip.ACCURACY};
        Cursor cursor = trip.query(Trip.TABLE,coloumns,null,null,null,null,null);
        ArrayList <Pin> pins = new ArrayList<>();
        // An empty table skips the loop and returns an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                Pin mPin = new Pin(cursor.getDouble(1), cursor.getDouble(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11),
                        cursor.getDouble(12), cursor.getString(13), cursor.getDouble(14));
                pins.add(mPin);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close (trip);
        return pins;
    }

    /**
     * Returns an empty Pin when no row has these exact coordinates; with several matches only the
     * first is read.
     */
    public Pin getPin (Double lat, Double lon){
        SQLiteDatabase trip = read();

        Pin mPin = new Pin();
        String qryString = "SELECT * FROM " + Trip.TABLE + " WHERE " + Trip.LAT + " = " + lat + " AND " + Trip.LONG + " = " + lon;
        // SELECT * relies on the table's column order, which matches the order that readPins lists
        // explicitly.
        Cursor mCursor = trip.rawQuery(qryString, null);

        if (mCursor.moveToFirst()) {
            mPin = new Pin(mCursor.getDouble(1), mCursor.getDouble(2), mCursor.getString(3),
                    mCursor.getString(4), mCursor.getString(5), mCursor.getDouble(6),
                    mCursor.getDouble(7), mCursor.getDouble(8), mCursor.getDouble(9),
                    mCursor.getDouble(10), mCursor.getDouble(11), mCursor.getDouble(12), mCursor.getString(13), mCursor.getDouble(14));
        }
        mCursor.close();
        close (trip);
        return mPin;
    }
    public void clearTrip(){
        SQLiteDatabase trip = open();
        trip.beginTransaction();
        String QUERY_STRING =  "delete from " + Trip.TABLE;
        trip.execSQL(QUERY_STRING);
        trip.setTransactionSuccessful();
        trip.endTransaction();
        close(trip);
    }
    /**
     * Returns the coordinates of the first row with IS_USED = 0, or Const.FAKE for both latitude
     * and longitude when there is none. Callers can compare against that value to tell the two
     * cases apart.
     */
    public LatLng areWaiting (){
        Location mLocation2 = new Location("areWaiting");
        mLocation2.setLatitude(Const.FAKE);
        mLocation2.setLongitude(Const.FAKE);

        Pin mPin = new Pin();

        SQLiteDatabase trip = read();
        String qryString = "SELECT * FROM TRIP WHERE IS_USED = 0";
        Cursor cursor = trip.rawQuery(qryString, null);

        if (cursor.moveToFirst()) {
            // The Pin is built only to take its coordinates; its other fields are not used here.
            mPin = new Pin(cursor.getDouble(1), cursor.getDouble(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
                    cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12),
                    cursor.getString(13), cursor.getDouble(14));
            mLocation2.setLatitude(mPin.latitude);
            mLocation2.setLongitude(mPin.longitude);
        }
        cursor.close();
        close (trip);
        return new LatLng (mLocation2.getLatitude(),mLocation2.getLongitude());
    }
}
