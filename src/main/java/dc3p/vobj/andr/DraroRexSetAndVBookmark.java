/*
 * Inserts one browser bookmark built from a vBookmark object on a background thread and reports 0
 * for success or -1 for failure to a listener. doInBackground starts an insert builder for the
 * browser bookmarks URI with fixed column values. The two setColumn helpers then copy the title
 * and URL from the object into that builder. The single resulting operation is applied as a batch,
 * and onPostExecute forwards the code to the listener when one is set.
 */
package dc3p.vobj.andr;

import static android.content.ContentProviderOperation.newInsert;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Browser;
import android.util.Log;

import drarorex.Property;
import drarorex.VBookmarkDefinitionConstants;
import drarorex.VObject;

import java.util.ArrayList;
import java.util.Date;

public class DraroRexSetAndVBookmark extends AsyncTask<VObject, Void, Integer> {

	// for android.provider.Browser.BOOKMARKS_URI
	private static final String COLNAME_BOOKMARK = "bookmark";
	private static final String COLNAME_CREATED = "created";
	private static final String COLNAME_DATE = "date";
	private static final String COLNAME_TITLE = "title";
	private static final String COLNAME_URL = "url";
	private static final String COLNAME_USERENTERED = "user_entered";
	private static final String COLNAME_VISITS = "visits";

	// event listener
	private IDraroRexSetCompletedEventListener onCompletedListener;

	// protected override (Android AsyncTask Member)
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (onCompletedListener != null) {
			onCompletedListener.onSetValueToContentProviderCompleted(result);
		}
	}

	private Context context;

	// constructor
	public DraroRexSetAndVBookmark(Context context) {
		super();
		this.context = context;
	}

	// public (External call)
	public void setOnCompletedEventListener(
			IDraroRexSetCompletedEventListener listener) {
		onCompletedListener = listener;
	}

	// protected instance
	/*
	 * rc : 0:Success / -1:Failed
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(VObject... params) {
		Integer rc = 0;

		VObject vbkm = params[0];
		// Fixed values: visits and date are 0, created is the current time in milliseconds, and
		// bookmark and user_entered are both 1.
		Builder builder = newInsert(Browser.BOOKMARKS_URI)
			.withValue(COLNAME_VISITS, 0)
			.withValue(COLNAME_DATE, 0)
			.withValue(COLNAME_CREATED, new Date().getTime())
			.withValue(COLNAME_BOOKMARK, 1)
			.withValue(COLNAME_USERENTERED, 1)
		;

		// The title and URL helpers add their columns to the same builder, so both must run before
		// build() is called.
		if (setColumn_Title(vbkm, builder) && setColumn_Url(vbkm, builder)) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			operations.add(builder.build());
			try {
				// The batch authority is taken from the bookmarks URI itself, so the operation
				// goes to the provider that owns that URI.
				context.getContentResolver().applyBatch(Browser.BOOKMARKS_URI.getAuthority(), operations);
				rc = 0; // Success
			} 
			catch (Exception ex) {
				// Any exception from the batch is logged, and the task reports -1.
				Log.e(this.getClass().getName(), ex.toString());
				rc = -1; // Failure
			}
		}
		else {
			rc = -1; // Failed (at setColumn_*
		}

		return rc;
	}

	// private instance

	/*
	 * 生成した ContentProviderOperation へ値を設定する(title)
	 */
	private boolean setColumn_Title(VObject vbkm, Builder builder) {

		// Only the first TITLE property and its first value are used; for example, with two titles
		// only the first one is stored. A missing or empty title leaves the column unset, and the
		// method returns true in every path.
		ArrayList<Property> prps = vbkm.findPrpByCode(VBookmarkDefinitionConstants.PRPCD_TITLE);
		if ((prps != null) && (prps.size() > 0)) {
			Property prp = prps.get(0);
			if ((prp != null) && (prp.getValueCount() > 0)) {
				String value = prp.getValueAt(0);
				if ((value != null) && (value.length() > 0)) {
					builder.withValue(COLNAME_TITLE, value);
				}
			}
		}
		
		return true;
	}

	/*
	 * 生成した ContentProviderOperation へ値を設定する(url)
	 */
	private boolean setColumn_Url(VObject vbkm, Builder builder) {

		// Uses the same rule as the title: only the first URL property's first non-empty value is
		// written, and the method returns true even when none is found.
		ArrayList<Property> prps = vbkm.findPrpByCode(VBookmarkDefinitionConstants.PRPCD_URL);
		if ((prps != null) && (prps.size() > 0)) {
			Property prp = prps.get(0);
			if ((prp != null) && (prp.getValueCount() > 0)) {
				String value = prp.getValueAt(0);
				if ((value != null) && (value.length() > 0)) {
					builder.withValue(COLNAME_URL, value);
				}
			}
		}
		
		return true;
	}
}
