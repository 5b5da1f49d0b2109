package dc3p.vobj.andr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * vMessage（メッセージ）を保持するコンテントプロバイダ.<br>
 * The table "main" of VMessageContentProviderHelper, reached as CONTENT_URI. Callers insert through
 * applyBatch with the authority string and query CONTENT_URI.
 */
public class VMessageContentProvider extends ContentProvider {

	// オーソリティ（マニフェストの android:authorities と同じ）
	private static final String AUTHORITY = "dc3p.vobj.andr.vmessagecontentprovider";
	// テーブル名
	private static final String TABLE_NAME = "main";
	// コンテントＵＲＩ定数
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private VMessageContentProviderHelper helper;

	@Override
	public boolean onCreate() {
		helper = VMessageContentProviderHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.dc3p.vmessage";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
		try {
			return db.update(TABLE_NAME, values, selection, selectionArgs);
		} finally {
			helper.closeWritableDatabase(db);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.delete(TABLE_NAME, selection, selectionArgs);
		} finally {
			helper.closeWritableDatabase(db);
		}
	}
}
