package dc3p.vobj.andr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The table "main" of one of the app's own databases, reached as the subclass's CONTENT_URI (all
 * rows) and CONTENT_URI/_id (one row, as the select screens hand it to the builders). Callers
 * insert through applyBatch with the authority string.
 */
abstract class MainTableContentProvider extends ContentProvider {

	// テーブル名
	protected static final String TABLE_NAME = "main";

	/** The subclass's shared helper. */
	protected abstract SQLiteOpenHelper helper();

	/** Hands a database from helper().getWritableDatabase() back to the helper. */
	protected abstract void closeWritableDatabase(SQLiteDatabase db);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper().getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			return ContentUris.withAppendedId(uri, db.insert(TABLE_NAME, null, values));
		} finally {
			closeWritableDatabase(db);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			return db.update(TABLE_NAME, values, selection, selectionArgs);
		} finally {
			closeWritableDatabase(db);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			return db.delete(TABLE_NAME, selection, selectionArgs);
		} finally {
			closeWritableDatabase(db);
		}
	}
}
