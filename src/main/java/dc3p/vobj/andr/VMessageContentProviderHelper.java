/*
 * Creates and opens one SQLite database whose single table, main, stores message records, and
 * shares one helper per process through getInstance. Writable handles are reference-counted. Every
 * successful getWritableDatabase call must be matched by one closeWritableDatabase call, and the
 * database closes only when the last holder releases it.
 */
package dc3p.vobj.andr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VMessageContentProviderHelper extends SQLiteOpenHelper {

	protected static final String DB_NAME = "dc3p.vobj.andr.vmessagecontentprovider";
	private static final int DB_VERSION = 1;
	
	private static VMessageContentProviderHelper _helper = null;
	
	/**
	 * Number of writable handles handed out and not yet released.
	 */
	private int _writableCount = 0;
	
	/**
	 * Call this function instead of using constructor for creating an instance.
	 */
	public static synchronized VMessageContentProviderHelper getInstance(Context context) {
		// lazy instantiation
		if (_helper == null) {
			// The application context lets the long-lived shared instance outlive the caller's
			// activity without keeping a reference to it.
			_helper = new VMessageContentProviderHelper(context.getApplicationContext());
		}
		return _helper;
	}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		if (db != null) {
			_writableCount++;
		}
		return db;
	}
	
	/**
	 * Call this function instead of calling the close method of a database instance.
	 */
	public synchronized void closeWritableDatabase(SQLiteDatabase db) {
		if (_writableCount > 0 && db != null) {
			_writableCount--;
			// With two opens and one close the count is 1 and the database stays open; the second
			// close closes it.
			if (_writableCount == 0) {
				db.close();
			}
		}
	}
	
	public VMessageContentProviderHelper(Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("VMessageContentProviderHelper", "onCreate()");
		db.execSQL("CREATE TABLE IF NOT EXISTS main (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, account_name TEXT, address_from TEXT, address_to TEXT, subject TEXT, body BLOB, date TEXT, xirmcstatus INTEGER, type TEXT, box INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
