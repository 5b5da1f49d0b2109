/*
 * Runs in the background to query the content provider URI passed as the first argument and read
 * the title and url columns of the first row. It then builds a bookmark VObject holding a version,
 * a title and a URL property, plus an X-IRMC-URL property inside the nested env object. On the UI
 * thread the result, or null, is handed to the listener. getValuesFromCursor fills the title and
 * url fields, and the setProperty methods read them, so it must run before createVBookmark.
 */
package dc3p.vobj.andr;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VBookmarkDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectDefinitionConstants;
import drarorex.VObjectDefinitionTable;

/**
 * ContentProviderからブックマークを取得して VBookmark に変換するクラス。
 */
public class DraroRexGetAndVBookmark extends AsyncTask<String, Void, VObject> {

	/* メンバ */
	// フィールド
	private Context context;
	private IDraroRexGetCompletedEventListener onCompletedListener;
	/**
	 * These column indices are static, so they are shared by every instance and filled only on the
	 * first getValuesFromCursor call of the process.
	 */
	private static int COLINDEX_TITLE;
	private static int COLINDEX_URL;
	private static boolean isFirst = true;
	/**
	 * Set by getValuesFromCursor and read only by the setProperty methods.
	 */
	private String title;
	private String url;
	// メソッド
	/** コンストラクタ */
	public DraroRexGetAndVBookmark(Context context) {
		super();
		this.context = context;
	}


	/* onCompletedListener関係 */
	// Methods
	@Override
	protected void onPostExecute(VObject result) {
		super.onPostExecute(result);

		if(onCompletedListener != null) {
			// result is null when the query failed or returned no rows; the listener receives it
			// either way.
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
		VObject vbkm = null;
		// Only queries[0] is used; any further arguments are ignored.
		Cursor cursor = doQuery(queries[0]);
		// A fresh cursor reports after-last only when it has no rows, so an empty result yields
		// null.
		if(cursor == null || cursor.isAfterLast() == true) {
			return vbkm;
		}

		// MEMO: 先頭の1件のみを処理する
		getValuesFromCursor(cursor);
		// The cursor can be closed here because the builder works only from the copied title and
		// url fields.
		cursor.close();
		vbkm = createVBookmark();
		return vbkm;
	}
	// Methods Private
	/** VBookmark を作成する */
	private VObject createVBookmark() {
		// Make VBookmark
		VObject vbkm = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VBM);
		// Title and URL go onto the bookmark itself, while X-IRMC-URL goes into this env object.
		VObject env = VBookmarkDefinitionConstants.getEnv(vbkm);

		// Set Version
		vbkm.addElem(new Property(VObjectDefinitionConstants.PRPCD_VER, "1.0"));
		// Set Bookmark Metadata
		setProperty_Title(vbkm);
		setProperty_Url(vbkm);
		setProperty_XIrmcUrl(env);

		return vbkm;
	}

	/** クエリを実行する */
	private Cursor doQuery(String query)
	{
		Cursor cursor = null;
		Uri u;
		try {
			u = Uri.parse(query);
			// If no provider matches the URI, client is null, and the resulting exception is
			// caught like any other, so the method returns null.
			ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(u);
			cursor = client.query(u, null, null, null, null);
			client.release();
		} catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return cursor;
	}

	/** Cursor から値を取得する */
	private void getValuesFromCursor(Cursor cursor) {
		if(isFirst == true)
		{
			// MEMO: 初回のみカラム位置を取得して保持する
			COLINDEX_TITLE	 = cursor.getColumnIndex("title");
			COLINDEX_URL	 = cursor.getColumnIndex("url");
			isFirst = false;
		}

		title = "";
		url = "";

		// Moving to the first row makes only that row count, whatever the cursor's position was.
		cursor.moveToFirst();
		// A NULL column keeps the empty default.
		title		= cursor.isNull(COLINDEX_TITLE) ? "" : cursor.getString(COLINDEX_TITLE);
		url			= cursor.isNull(COLINDEX_URL) ? "" : cursor.getString(COLINDEX_URL);

	}

	// VBookmark 組み立て
	/** VBookmark メタデータ設定 - タイトル */
	private void setProperty_Title(VObject vbkm) {
		Property prp = null;
		prp = new Property(VBookmarkDefinitionConstants.PRPCD_TITLE);
		// Property Parameters
		prp.addParam(new PropertyParameter(VObjectDefinitionConstants.PRMCD_CHR, VObjectDefinitionConstants.ATRCD_CHR_SJIS));
		// Property Values
		if(title.length() > 0) {
			// An empty title still adds the property with its SJIS parameter, just without a
			// value.
			prp.addValue(title, VObjectDefinitionConstants.ATRCD_CHR_SJIS);
		}		
		vbkm.addElem(prp);
	}

	/** VBookmark メタデータ設定 - URL */
	private void setProperty_Url(VObject vbkm) {
		Property prp = null;
		prp = new Property(VBookmarkDefinitionConstants.PRPCD_URL);
		// Property Parameters
		// Property Values
		if(url.length() > 0) {
			prp.addValue(url, VObjectDefinitionConstants.ATRCD_CHR_DEF);
		}
		vbkm.addElem(prp);
	}

	/** VBookmark メタデータ設定 - URL (X-IRMC形式のインターネットショートカット) */
	private void setProperty_XIrmcUrl(VObject env) {
		Property prp = null;
		prp = new Property(VBookmarkDefinitionConstants.PRPCD_XIRMCURL);
		// Property Parameters
		prp.addParam(new PropertyParameter(VObjectDefinitionConstants.PRMCD_ENC, VObjectDefinitionConstants.ATRCD_ENC_QUOT));
		// Property Values
		if(url.length() > 0) {
			// For url "x" the value becomes CRLF, "[InternetShortcut]=", CRLF, "URL=x", carried
			// with the quoted-printable encoding parameter.
			prp.addValue("\r\n[InternetShortcut]=\r\nURL=" + url, VObjectDefinitionConstants.ATRCD_CHR_DEF);
		}
		env.addElem(prp);
	}
}
