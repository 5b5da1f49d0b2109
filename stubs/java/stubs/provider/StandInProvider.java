/*
 * Stand-in: shared base of the plain replacements for the host's own content providers (contacts,
 * calendar, browser bookmarks), which Robolectric does not have. Each table lives in an in-memory
 * SQLite database; content://AUTHORITY/TABLE reaches all rows and content://AUTHORITY/TABLE/_id one.
 */
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class StandInProvider extends ContentProvider {

	protected SQLiteDatabase db;

	/** CREATE statements of the tables (and views). */
	protected abstract String[] schema();

	/** The table or view that a query on the first path segment reads. */
	protected String readTable(String segment) {
		return segment;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema()) {
			db.execSQL(sql);
		}
		return true;
	}

	protected String segment(Uri uri) {
		List<String> s = uri.getPathSegments();
		if (s.isEmpty()) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return s.get(0);
	}

	/** For TABLE/_id the row id goes first, as "_id=?". */
	protected String selectionOf(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	protected String[] argsOf(Uri uri, String[] args) {
		if (uri.getPathSegments().size() < 2) {
			return args;
		}
		int n = args == null ? 0 : args.length;
		String[] ret = new String[n + 1];
		ret[0] = Long.toString(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(args, 0, ret, 1, n);
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(readTable(segment(uri)), projection, selectionOf(uri, selection), argsOf(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(segment(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();	// the app only inserts and queries
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
