/*
 * Binds the shared main-table provider logic to the vMessage database. Both hooks fetch
 * VMessageContentProviderHelper through getInstance with the provider's context. CONTENT_URI,
 * built from AUTHORITY and the table name, addresses all rows, and an appended id addresses one
 * row.
 */
package dc3p.vobj.andr;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * vMessage（メッセージ）を保持するコンテントプロバイダ.<br>
 * The table "main" of VMessageContentProviderHelper.
 */
public class VMessageContentProvider extends MainTableContentProvider {

	// オーソリティ（マニフェストの android:authorities と同じ）
	private static final String AUTHORITY = "dc3p.vobj.andr.vmessagecontentprovider";
	// コンテントＵＲＩ定数
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	@Override
	protected SQLiteOpenHelper helper() {
		return VMessageContentProviderHelper.getInstance(getContext());
	}

	@Override
	protected void closeWritableDatabase(SQLiteDatabase db) {
		VMessageContentProviderHelper.getInstance(getContext()).closeWritableDatabase(db);
	}
}
