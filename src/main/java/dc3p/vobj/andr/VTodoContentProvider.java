/*
 * Binds the shared main-table provider logic to the task database. Both hooks fetch
 * VTodoContentProviderHelper through getInstance with the provider's context. CONTENT_URI, built
 * from AUTHORITY and the table name, addresses all rows, and an appended id addresses one row.
 */
package dc3p.vobj.andr;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * VTODO（タスク）を保持するコンテントプロバイダ.<br>
 * The table "main" of VTodoContentProviderHelper.
 */
public class VTodoContentProvider extends MainTableContentProvider {

	// オーソリティ（マニフェストの android:authorities と同じ）
	private static final String AUTHORITY = "dc3p.vobj.andr.vtodocontentprovider";
	// コンテントＵＲＩ定数
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	@Override
	protected SQLiteOpenHelper helper() {
		return VTodoContentProviderHelper.getInstance(getContext());
	}

	@Override
	protected void closeWritableDatabase(SQLiteDatabase db) {
		VTodoContentProviderHelper.getInstance(getContext()).closeWritableDatabase(db);
	}
}
