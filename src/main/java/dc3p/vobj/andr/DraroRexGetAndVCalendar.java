/*
 * Runs in the background to query the content provider URI passed as the first argument and copy
 * the first row into a VCalendarParameter. It then has VCalendarPropertySetter build either an
 * event or a task VCalendar from that parameter. The result, or null on failure or an empty
 * result, is passed to the listener on the UI thread.
 */
package dc3p.vobj.andr;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import drarorex.VObject;

/**
 * ContentProviderから予定またはタスクを取得して VCalendar に変換するクラス。
 */
public class DraroRexGetAndVCalendar extends AsyncTask<String, Void, VObject> {

	/* メンバ */
	// フィールド
	Context context;
	private IDraroRexGetCompletedEventListener onCompletedListener;
	// メソッド
	/** コンストラクタ */
	public DraroRexGetAndVCalendar(Context context) {
		super();
		this.context = context;
	}


	/* onCompletedListener関係 */
	// Methods
	@Override
	protected void onPostExecute(VObject result) {
		super.onPostExecute(result);

		if(onCompletedListener != null) {
			onCompletedListener.onGetFromContentProviderCompleted(result);
		}
	}
	// AssessorsAndMutators
	/** 取得完了時のリスナーを設定する */
	public void setOnCompletedEventListener(IDraroRexGetCompletedEventListener listener) {
		this.onCompletedListener = listener;
	}

	/* スレッド関係 */
	// Methods
	@Override
	protected VObject doInBackground(String... queries) {
		// Vobject作成
		VObject vcal = null;
		Cursor cursor = doQuery(queries[0]);
		// A fresh cursor is after-last only when it has no rows, so an empty result returns null.
		if(cursor == null || cursor.isAfterLast() == true) {
			return vcal;
		}

		// MEMO: 先頭の1件のみを処理する
		cursor.moveToFirst();
		VCalendarParameter parameter = new VCalendarParameter();
		// The query string alone picks the kind: if "vtodo" appears anywhere in it the row is read
		// as a task, and otherwise as an event.
		if(queries[0].indexOf("vtodo") == -1) {
			// Event
			parameter.setValueForVEvent(cursor);
			// The cursor is closed once its values are copied, since the builder works only from
			// parameter.
			cursor.close();
			vcal = VCalendarPropertySetter.createVCalendar_VEvent(parameter, true);
		} else {
			// Task
			parameter.setValueForVTodo(cursor);
			cursor.close();
			vcal = VCalendarPropertySetter.createVCalendar_VTodo(parameter, true);
		}
		return vcal;
	}

	/** クエリを実行する */
	private Cursor doQuery(String query)
	{
		Cursor cursor = null;
		Uri u;
		try {
			u = Uri.parse(query);
			// A null client or any query failure throws, which is caught here and turns into a
			// null cursor.
			cursor = context.getContentResolver().acquireContentProviderClient(u).query(u, null, null, null, null);
		} catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return cursor;
	}

}
