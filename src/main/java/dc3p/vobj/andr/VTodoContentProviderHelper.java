/*
 * Creates and opens one SQLite database whose single table, main, stores to-do records, and shares
 * one helper per process through getInstance. Writable handles are reference-counted. Each
 * successful getWritableDatabase call must be paired with closeWritableDatabase, and only the
 * release that brings the count to zero closes the database.
 */
package dc3p.vobj.andr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VTodoContentProviderHelper extends SQLiteOpenHelper {
	
	protected static final String DB_NAME = "dc3p.vobj.andr.vtodocontentprovider";
	private static final int DB_VERSION = 1;
	
	private static VTodoContentProviderHelper _helper = null;
	
	/**
	 * Writable handles handed out and not yet released; changed only under the instance lock.
	 */
	private int _writableCount = 0;
	
	/**
	 * Call this function instead of using constructor for creating an instance.
	 */
	public static synchronized VTodoContentProviderHelper getInstance(Context context) {
		// lazy instantiation
		if (_helper == null) {
			// The application context keeps the shared instance from holding the caller's
			// activity.
			_helper = new VTodoContentProviderHelper(context.getApplicationContext());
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
			// For example, after three opens the first two closes only lower the count to 1, and
			// the third closes the database.
			if (_writableCount == 0) {
				db.close();
			}
		}
	}

	public VTodoContentProviderHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS main (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, account_name TEXT, description TEXT, title TEXT, dtdue INTEGER, dtcompleted INTEGER, categories TEXT, priority TEXT, status TEXT, dtaalarm INTEGER, dtdalarm INTEGER, dalarmmessage TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
