package dc3p.vobj.andr;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.DraroRexVCalendarBuilder;
import drarorex.VObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Builds the VEVENT or VTODO string values from calendar data in a content provider, and writes the values to the
 * stream as a VCALENDAR data.
 * DraroRexVCalendarMultiBuilder is the subclass of AsyncTask so that the write operation is done in the background
 * thread.
 * 
 */
public class DraroRexVCalendarMultiBuilder extends AsyncTask<String, Integer, Integer> {

	/** Listener which runs when build operation completes. */
	private IDraroRexMultiBuildCompletedEventListener onCompletedListener;

	/** Context for content provider. */
	Context context;

	/** Stream to write the formatted calendar string. */
	private OutputStream outStream;

	/** File to write the formatted calendar string. */
	private File outFile;

	/**
	 * Creates an instance of the task with a context and an output stream.
	 * 
	 * @param context
	 *          Context to use the content provider function.
	 * @param stream
	 *          Stream to write the formatted calendar string.
	 */
	public DraroRexVCalendarMultiBuilder(Context context, OutputStream stream) {
		this.context = context;
		outStream = stream;
		// Set to null for the output file
		outFile = null;
	}


	/**
	 * Creates an instance of the task with a context and an output file.
	 * 
	 * @param context
	 *          Context to use the content provider function.
	 * @param file
	 *          File to write the formatted calendar string.
	 */
	public DraroRexVCalendarMultiBuilder(Context context, File file) {
		this.context = context;
		// Set to null for the output stream
		outStream = null;
		outFile = file;
	}


	/**
	 * Event handler right after doInBackground() is completed.
	 * 
	 * @param result
	 *          Error code, where 0 = succeeded.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (onCompletedListener != null) {
			// The two extra counts are always passed as 0 by this task.
			onCompletedListener.onMultiBuildCompleted(result, 0, 0);
		}
	}


	/**
	 * Sets listener which runs when build operation completes.
	 * 
	 * @param listener
	 *          The listener to set.
	 */
	public void setOnCompletedEventListener(IDraroRexMultiBuildCompletedEventListener listener) {
		onCompletedListener = listener;
	}


	/**
	 * Event handler called for converting the data in the background.
	 * 
	 * @param uris
	 *          Content URI strings of the calendar entries to write into the stream.
	 * @return Error code, where 0 = succeeded and -1 = exception occurred or an entry has no data.
	 */
	@Override
	protected Integer doInBackground(String... uris) {
		VCalendarParameter prm = new VCalendarParameter();
		Cursor cursor;

		// Open the output file when no stream was given
		if (outStream == null) {
			// Set the output stream from file
			try {
				// The file is opened only when no stream was given. doInBackground_Terminate
				// closes whichever stream is in use on success and on cancellation.
				outStream = new FileOutputStream(outFile);
			}
			catch (Exception ex) {
				Log.e(getClass().getName(), ex.toString());
				return -1;
			}
		}

		// If task was cancelled then cancel all background activity
		if (isCancelled()) {
			return doInBackground_Terminate();
		}

		// multiBuildInitialize comes before any multiBuild call, and multiBuildTerminate follows
		// the last entry, before the stream is closed.
		DraroRexVCalendarBuilder b = new DraroRexVCalendarBuilder();
		b.multiBuildInitialize(outStream);
		int sz = uris.length;
		for (int i = 0; i < sz; i++) {
			// If task was cancelled then cancel all background activity
			if (isCancelled()) {
				return doInBackground_Terminate();
			}

			// Query the calendar data for the URI
			if ((cursor = doQuery(uris[i])) == null) {
				// A failed query ends the whole task with -1, and the remaining URIs are not
				// written. The entries already written stay in the output, which is terminated.
				b.multiBuildTerminate();
				doInBackground_Terminate();
				return -1;
			}

			// If there's no data to display, just quit
			if (cursor.isAfterLast()) {
				cursor.close();
				b.multiBuildTerminate();
				doInBackground_Terminate();
				return -1;
			}

			// moveToFirst() must be called before reading from a cursor
			cursor.moveToFirst();

			VObject vcal;
			// One parameter object is reused for every URI, so it is cleared to drop fields left
			// from the previous entry.
			prm.clear();
			// If there is VTODO in the URL string
			if (uris[i].indexOf("vtodo") != -1) {
				// Sets field values in the data structure for VTODO
				prm.setValueForVTodo(cursor);
				// The cursor is closed right after its row is copied, before the cancellation
				// check.
				cursor.close();

				if (isCancelled()) {
					return doInBackground_Terminate();
				}

				vcal = VCalendarPropertySetter.createVCalendar_VTodo(prm, false);
			}
			else {
				// Sets field values in the data structure for VEVENT
				prm.setValueForVEvent(cursor);
				cursor.close();

				if (isCancelled()) {
					return doInBackground_Terminate();
				}

				vcal = VCalendarPropertySetter.createVCalendar_VEvent(prm, false);
			}

			b.multiBuild(vcal);
		}

		b.multiBuildTerminate();

		return doInBackground_Terminate();
	}


	/**
	 * Terminates the converting process.
	 * 
	 * @return Error code, where 0 = succeeded.
	 */
	private Integer doInBackground_Terminate() {
		try {
			// This also closes a stream supplied by the caller.
			outStream.close();
		}
		catch (Exception ex) {
			Log.e(getClass().getName(), ex.toString());
			return -1;
		}
		return 0;
	}


	/**
	 * Queries the content provider for the given URI.
	 * 
	 * @param uriStr
	 *          String representation of the URI.
	 * @return Cursor for the query, or null on failure.
	 */
	private Cursor doQuery(String uriStr) {
		Cursor cur;
		try {
			Uri uri = Uri.parse(uriStr);
			// Any failure here, including a null client, is caught and reported as a null cursor.
			ContentProviderClient cli = context.getContentResolver().acquireContentProviderClient(uri);
			cur = cli.query(uri, null, null, null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			cur = null;
		}
		return cur;
	}
}
