/*
 * Reads one message row from a content provider on a background thread and turns it into a
 * vMessage object that is handed to a listener. doInBackground takes a URI string, and doQuery
 * queries it. getValuesFromCursor copies the body, box, status and type columns of the first row
 * into instance fields. createVMessage then reads those fields back to build the object with
 * version, box, status, type and body. onPostExecute passes the result to the listener, or null
 * when nothing was read. The column indexes are kept in static fields shared by every instance.
 */
package dc3p.vobj.andr;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.Property;
import drarorex.VBodyContent;
import drarorex.VMessageDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectDefinitionConstants;
import drarorex.VObjectDefinitionTable;

public class DraroRexGetAndVMessage extends AsyncTask<String, Integer, VObject> {

	// event listener
	private IDraroRexGetCompletedEventListener onCompletedListener;
	
	// protected override (Android AsyncTask Member)
	@Override
	protected void onPostExecute(VObject result) {
		super.onPostExecute(result);
		// The listener is optional; it receives null when the query failed or returned no row.
		if (onCompletedListener != null) {
			onCompletedListener.onGetFromContentProviderCompleted(result);
		}
	}

	
	private Context context;

	public DraroRexGetAndVMessage(Context context) {
		super();
		this.context = context;
	}

	// public (External call)
	public void setOnCompletedEventListener(IDraroRexGetCompletedEventListener listener) {
		onCompletedListener = listener;
	}

	// private instance
	private byte[] body;
	/**
	 * These fields are filled by getValuesFromCursor and read by the setProperty_* helpers, so
	 * values must be read before createVMessage runs.
	 */
	private int box;
	private int status;
	private String type;

	private VObject createVMessage() {
		VObject vmessage = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VMSG);
		
		// Version comes first, then box, status and type in that order, and the body is added
		// last.
		vmessage.addElem(new Property(VObjectDefinitionConstants.PRPCD_VER, "1.1"));
		setProperty_Box(vmessage);
		setProperty_Status(vmessage);
		setProperty_Type(vmessage);
		
		VBodyContent vbody = VMessageDefinitionConstants.getVBody(vmessage);
		// A null body column leaves the vBody without content rather than failing.
		if (body != null) {
			vbody.addCont(body, body.length);
		}
		
		return vmessage;
	}
	
	@Override
	protected VObject doInBackground(String... params) {
		VObject vmessage = null;
	
		Cursor cursor = doQuery(params[0]);
		// A null cursor or one already past its last row gives a null result; otherwise the cursor
		// is closed once its values are copied, before the object is built.
		if ((cursor != null) && (!cursor.isAfterLast())) {
			getValuesFromCursor(cursor);
			cursor.close();
			vmessage = createVMessage();
		}
		
		return vmessage;
	}
	
	private Cursor doQuery(String uriString) {
		Cursor cursor;

		try {
			Uri uri = Uri.parse(uriString);
			ContentProviderClient cpc = context.getContentResolver()
					.acquireContentProviderClient(uri);
			// The provider client is released right after the query, while the returned cursor
			// stays open for the caller.
			cursor = cpc.query(uri, null, null, null, null);
			cpc.release();
		}
		catch (Exception ex) {
			// Any exception is logged and yields a null cursor, including the one thrown when no
			// provider matches the URI and the client is null.
			Log.e(this.getClass().getName(), ex.toString());
			cursor = null;
		}
		
		return cursor;
		
	}
	
	private static boolean isColumnIndexSet = false;
	private static int COLINDEX_BODY;
	private static int COLINDEX_BOX;
	private static int COLINDEX_STATUS;
	private static int COLINDEX_TYPE;
	
	private void getValuesFromCursor(Cursor cursor) {

		body = null;
		box = VMessageContentProviderConstants.MAIL_BOX_IN;
		status = VMessageContentProviderConstants.XIRMC_STATUS_UNREAD;
		type = "";

		// Only the first row is read; any further rows are ignored.
		cursor.moveToFirst();

		if (isColumnIndexSet == false) {
			// Columns are looked up by name, and getColumnIndex returns -1 for a column the
			// provider lacks.
			COLINDEX_BODY = cursor.getColumnIndex("body");
			COLINDEX_BOX = cursor.getColumnIndex("box");
			COLINDEX_STATUS = cursor.getColumnIndex("xirmcstatus");
			COLINDEX_TYPE = cursor.getColumnIndex("type");
		}
		
		body = cursor.getBlob(COLINDEX_BODY);
		box = cursor.getInt(COLINDEX_BOX);
		status = cursor.getInt(COLINDEX_STATUS);
		type = cursor.getString(COLINDEX_TYPE);
	}

	private void setProperty_Box(VObject vmessage) {
		String value = "";
		// Known provider codes map to INBOX, OUTBOX or SENTBOX; any other code still adds the
		// property, with an empty value.
		switch (box) {
			case VMessageContentProviderConstants.MAIL_BOX_IN:
				value = "INBOX";
				break;
			case VMessageContentProviderConstants.MAIL_BOX_OUT:
				value = "OUTBOX";
				break;
			case VMessageContentProviderConstants.MAIL_BOX_SENT:
				value = "SENTBOX";
				break;
			default:
				break;
		}
		
		vmessage.addElem(new Property(VMessageDefinitionConstants.PRPCD_XIRMCBOX, value));
	}

	private void setProperty_Status(VObject vmessage) {
		
		// Only the READ code gives "READ"; every other status value, including unknown ones, is
		// written as "UNREAD".
		if (status == VMessageContentProviderConstants.XIRMC_STATUS_READ) {
			vmessage.addElem(new Property(VMessageDefinitionConstants.PRPCD_XIRMCSTAT, "READ"));
		}
		else {
			vmessage.addElem(new Property(VMessageDefinitionConstants.PRPCD_XIRMCSTAT, "UNREAD"));
		}
		
		return;
	}

	private void setProperty_Type(VObject vmessage) {
		
		// Unlike box, a null or empty type omits the property entirely.
		if ((type == null) || (type.length() <= 0)) {
			return;
		}
		
		vmessage.addElem(new Property(VMessageDefinitionConstants.PRPCD_XIRMCTYPE, type));
		return;
	}
}
