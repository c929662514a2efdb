/*
 * Creates and upgrades the SQLite database that holds the TRIP table, one row per pin taken into
 * the current trip, and names its columns for other classes. A new install gets all columns from
 * CREATE_TABLE; older databases get the missing ones added by onUpgrade.
 */
package co.uk.valvara.HereIamFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Trip extends SQLiteOpenHelper {

    /**
     * The column order here matters: readers that use SELECT * read fields by position, and
     * onUpgrade appends columns in this same order.
     */
    private static String CREATE_TABLE = "CREATE TABLE TRIP(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "LAT REAL,LONG REAL,NAME TEXT,PHONE TEXT,MESSAGE TEXT,HOW_OFTEN REAL,IS_USED REAL," +
            "ADD_POS_TO_MESSAGE REAL,MESSAGE_TYPE REAL,MESSAGE_ENTERING REAL,MESSSAGE_LEAVING REAL," +
            "WARNING_MESSSAGE REAL,WARNING_TIME TEXT,ACCURACY REAL)";
    private static final String DB_NAME = "Trip.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases when they
     * are next opened.
     */
    private static final int DB_VERSION = 4;
    public static final String TABLE = "TRIP";
    public static final String LAT = "LAT";
    public static final String LONG = "LONG";
    public static final String NAME = "NAME";
    public static final String PHONE = "PHONE";
    public static final String MESSAGE = "MESSAGE";
    public static final String HOW_OFTEN = "HOW_OFTEN";
    public static final String USED = "IS_USED";
    public static final String WAITING = "WAITING";
    public static final String POS_MESS = "ADD_POS_TO_MESSAGE";
    public static final String M_TYPE = "MESSAGE_TYPE";
    public static final String E_MESS = "MESSAGE_ENTERING";
    public static final String L_MESS = "MESSSAGE_LEAVING";
    public static final String W_MESS = "WARNING_MESSSAGE";
    public static final String W_TIME = "WARNING_TIME";
    public static final String ACCURACY = "ACCURACY";

    public SQLiteDatabase trip;

    public Trip(Context mContext) {

        super(mContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when Trip.db does not exist yet; an existing file goes through onUpgrade
        // instead.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Handle DB updates;
        if (oldVersion < 3){
            // Databases older than version 3 get the message-option columns, with entering-message
            // on by default and the others off.
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + POS_MESS + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + M_TYPE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + E_MESS + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + L_MESS + " INTEGER DEFAULT 0");
        }
        // Adds the warning and accuracy columns when upgrading to version 4.
        if (newVersion == 4){
            // The test is on the target version, so an upgrade from version 1 or 2 to 4 runs both
            // blocks and gets every column.
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + W_MESS + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + W_TIME + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + ACCURACY + " REAL DEFAULT " + Const.ACCURACY);
        }
    }
}
