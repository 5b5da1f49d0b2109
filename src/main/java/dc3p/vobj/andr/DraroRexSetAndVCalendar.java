/*
 * Stores one vCalendar entry on a background thread, either as an event in the Android calendar
 * provider or as a to-do in the app's to-do provider, and reports 0 or -1 to a listener.
 * doInBackground uses the event if the vCalendar has one and otherwise the to-do. For an event, it
 * first looks up the calendar row whose name equals the account name to get calendar_id.
 * VCalendarFieldSetter fills the remaining columns of the insert builder, and the single operation
 * is applied as a batch against the matching authority.
 */
package dc3p.vobj.andr;

import static android.content.ContentProviderOperation.newInsert;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import drarorex.VCalendarDefinitionConstants;
import drarorex.VObject;

import java.util.ArrayList;

public class DraroRexSetAndVCalendar extends AsyncTask<VObject, Void, Integer> {

	// for android.provider.CalendarContract
	private static final String COLNAME_CALENDARID = "calendar_id";
	private static final Uri URI_EVENTS = Uri
			.parse("content://com.android.calendar/events");
	private static final String COLNAME_SYNCACCOUNTTYPE = "_sync_account_type";
	private static final String SYNCACCOUNTTYPE_COMGOOGLE = "com.google";
	private static final Uri URI_CALENDARS = Uri
			.parse("content://com.android.calendar/calendars");

	// event listener
	private IDraroRexSetCompletedEventListener onCompletedListener;

	Context context = null;
	/**
	 * The account name serves both as the calendar name filter for events and as the account_name
	 * value of to-dos, so the account must be non-null.
	 */
	Account account = null;

	public DraroRexSetAndVCalendar(Context context, Account account) {
		super();
		this.context = context;
		this.account = account;
	}

	// protected override (Android AsyncTask Member)
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.d(this.getClass().getName(), "result=" + result);
		if (onCompletedListener != null) {
			onCompletedListener.onSetValueToContentProviderCompleted(result);
		}
	}

	// public (External call)
	public void setOnCompletedEventListener(
			IDraroRexSetCompletedEventListener listener) {
		onCompletedListener = listener;
	}

	private static final String COLNAME_ACCOUNTNAME = "account_name";

	// protected instance
	@Override
	protected Integer doInBackground(VObject... params) {
		Integer rc = null;
		VObject vcal = params[0];

		VObject inner;
		boolean isVEvent;
		// The event takes precedence: when a vCalendar holds both an event and a to-do, only the
		// event is stored; when it holds neither, the task returns -1.
		inner = VCalendarDefinitionConstants.getVEvent(vcal);
		if (inner != null) {
			isVEvent = true;
		} else {
			isVEvent = false;
			inner = VCalendarDefinitionConstants.getVTodo(vcal);
			if (inner == null) {
				rc = -1;
				Log.d(this.getClass().getName(), "return=" + rc
						+ "(inner == null)");
				return rc;
			}
		}

		if (isVEvent) {
			// 指定アカウントのカレンダー ID(calendar_id)を取得する
			Cursor cursor = context.getContentResolver().query(URI_CALENDARS,
					new String[] { BaseColumns._ID },
					"name=?",
					new String[] { account.name }, null);
			// A null or empty cursor means no calendar carries the account's name, so the task
			// reports failure without inserting.
			if ((cursor != null) && (!cursor.isAfterLast())) {
				cursor.moveToFirst();
				// Column 0 is the only projected column, _ID; if several calendars share the name,
				// the first row returned is used.
				int calendarId = cursor.getInt(0);
				cursor.close();

				// イベントを保存するための準備
				Builder builder = newInsert(URI_EVENTS).withValue(
						COLNAME_CALENDARID, calendarId).withValue(
						COLNAME_SYNCACCOUNTTYPE, SYNCACCOUNTTYPE_COMGOOGLE);

				// When the setter returns false, control falls through to the shared failure
				// return at the end.
				if (VCalendarFieldSetter.setFieldsForVEvent(inner, builder) == true) {
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					operations.add(builder.build());
					// イベントを保存
					try {
						// This authority string is the same one used by URI_EVENTS.
						context.getContentResolver().applyBatch(
								"com.android.calendar", operations);
						rc = 0; // Success
						Log.d(this.getClass().getName(), "return=" + rc);
						return rc;
					} catch (Exception e) {
						// The stack trace of the exception's cause is logged, not that of the
						// exception itself.
						Log.e(this.getClass().getName(), Log.getStackTraceString(e
								.getCause()));
						rc = -1; // Failure
						Log.d(this.getClass().getName(), "return=" + rc);
						return rc;
					}
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
				rc = -1; // Failure
				return rc;
			}
		} else {
			// イベントを保存するための準備
			Builder builder = newInsert(VTodoContentProvider.CONTENT_URI)
					.withValue(COLNAME_ACCOUNTNAME, account.name);

			if (VCalendarFieldSetter.setFieldsForVTodo(inner, builder) == true) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				operations.add(builder.build());
				// イベントを保存
				try {
					// The to-do insert is sent to the app's own to-do provider authority.
					context.getContentResolver().applyBatch(
							"dc3p.vobj.andr.vtodocontentprovider", operations);
					rc = 0; // Success
					Log.d(this.getClass().getName(), "return=" + rc);
					return rc;
				} catch (Exception e) {
					Log.e(this.getClass().getName(), Log.getStackTraceString(e
							.getCause()));
					rc = -1; // Failure
					Log.d(this.getClass().getName(), "return=" + rc);
					return rc;
				}
			}
		}

		// This is reached only when setFieldsForVEvent or setFieldsForVTodo returned false.
		rc = -1; // Failure
		Log.d(this.getClass().getName(), "setColumn failed");
		return rc;
	}

}
