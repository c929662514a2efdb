package co.uk.valvara.HereIamFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {

	//Constants for db name and version

  private static final String DB_NAME="Pins.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers; each step
   * there must be guarded so it runs only for databases that lack its change.
   */
  private static final int DB_VERSION=6; 

  //Constants for identifing the table and columns

  public static final String TABLE="PINS";
  
  public static final String LAT="LAT";
  public static final String LONG="LONG";
  public static final String NAME="NAME";
  public static final String PHONE="PHONE";
  public static final String MESSAGE="MESSAGE";
  public static final String HOW_OFTEN="HOW_OFTEN";
  public static final String USED="IS_USED";
  public static final String POS_MESS="ADD_POS_TO_MESSAGE";
  public static final String M_TYPE="MESSAGE_TYPE";
  public static final String E_MESS="MESSAGE_ENTERING";
  public static final String L_MESS="MESSSAGE_LEAVING";
  public static final String W_MESS="WARNING_MESSSAGE";
  public static final String W_TIME="WARNING_TIME";
  public static final String ACCURACY="ACCURACY";
  
  //IS USED is 0 for been created and 1 for used for the 1st time
   
	// Create the table
	
  private static String CREATE_TABLE="CREATE TABLE "
                                       +TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                       +LAT + " REAL,"
                                       +LONG + " REAL,"
                                       +NAME + " TEXT,"
                                       +PHONE+ " TEXT,"
                                       +MESSAGE+ " TEXT,"
                                       +HOW_OFTEN + " REAL,"
                                       +USED + " REAL,"
                                       +POS_MESS + " REAL,"
                                       +M_TYPE + " REAL,"
                                       +E_MESS + " REAL,"
                                       +L_MESS + " REAL,"
                                       +W_MESS + " REAL,"
                                       +W_TIME + " TEXT,"
                                       +ACCURACY + " REAL)";
  
  // Opens the named database at the current version; onCreate builds the table when it is new

  public Db(Context context) {
	      super(context, DB_NAME, null, DB_VERSION);
	    }

  public void onCreate(SQLiteDatabase db) {
      // A new database gets every column at once, so onUpgrade never runs for it.
      db.execSQL(CREATE_TABLE);
     }

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	// Changing to version 3 of the database
	if (oldVersion < 3) {
		// Rows older than version 3 get these columns with defaults: no position, message type 0,
		// entering text on, leaving text off.
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+POS_MESS+" INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+M_TYPE+" INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+E_MESS+" INTEGER DEFAULT 1");
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+L_MESS+" INTEGER DEFAULT 0");
	} 

	// Changing to version 4 of the database

	if (oldVersion < 4) {
		db.execSQL("UPDATE "+TABLE+" SET " +PHONE+" = ' ' WHERE "+M_TYPE+" <> 0 ");
	}

	// Changing to version 6 of the database
	
	if (newVersion == 6) {
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+W_MESS+" INTEGER DEFAULT 0 ");
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+W_TIME+" TEXT DEFAULT '12:00'");
		db.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+ACCURACY+" REAL DEFAULT "+Const.ACCURACY);
	}
	
}

public SQLiteDatabase trip;

}
