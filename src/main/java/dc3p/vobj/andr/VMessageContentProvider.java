package dc3p.vobj.andr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * vMessage（メッセージ）を保持するコンテントプロバイダ.<br>
 * The table "main" of VMessageContentProviderHelper, reached as CONTENT_URI (all rows) and
 * CONTENT_URI/_id (one row). Callers insert through applyBatch with the authority string.
 */
public class VMessageContentProvider extends ContentProvider {

	// オーソリティ（マニフェストの android:authorities と同じ）
	private static final String AUTHORITY = "dc3p.vobj.andr.vmessagecontentprovider";
	// コンテントＵＲＩ定数
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/main");
	// テーブル名
	private static final String TABLE_NAME = "main";

	private static final int MATCH_MAIN = 1;
	private static final int MATCH_MAIN_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_MAIN);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MATCH_MAIN_ID);
	}

	private VMessageContentProviderHelper helper;

	@Override
	public boolean onCreate() {
		helper = VMessageContentProviderHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case MATCH_MAIN:
			return "vnd.android.cursor.dir/vnd.dc3p.vmessage";
		case MATCH_MAIN_ID:
			return "vnd.android.cursor.item/vnd.dc3p.vmessage";
		default:
			return null;
		}
	}

	/**
	 * For CONTENT_URI/_id the row id is added to the selection as one more argument.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, projection, selectionOf(uri, selection), argsOf(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != MATCH_MAIN) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		try {
			id = db.insert(TABLE_NAME, null, values);
		} finally {
			helper.closeWritableDatabase(db);
		}
		if (id < 0) {
			return null;
		}
		Uri ret = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		try {
			count = db.update(TABLE_NAME, values, selectionOf(uri, selection), argsOf(uri, selectionArgs));
		} finally {
			helper.closeWritableDatabase(db);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		try {
			count = db.delete(TABLE_NAME, selectionOf(uri, selection), argsOf(uri, selectionArgs));
		} finally {
			helper.closeWritableDatabase(db);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * For CONTENT_URI/_id the row id comes first, as "_id=?", before the caller's own selection.
	 */
	private String selectionOf(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case MATCH_MAIN:
			return selection;
		case MATCH_MAIN_ID:
			return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String[] argsOf(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != MATCH_MAIN_ID) {
			return selectionArgs;
		}
		int n = (selectionArgs == null) ? 0 : selectionArgs.length;
		String[] ret = new String[n + 1];
		ret[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, ret, 1, n);
		}
		return ret;
	}
}
