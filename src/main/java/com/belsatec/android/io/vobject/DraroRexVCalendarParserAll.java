/*
 * Parses a whole vCalendar stream object by object, reusing the parent's reader and property map.
 * parseVcalendarFile calls parseOneVCalendar in a loop and counts each object found. For each one,
 * it builds a text listing of the stored properties, with one set of keys for events and another
 * for to-dos. The loop stops at the first call that finds no object, or once cancel has set the
 * flag. The listing stays in a local builder for that pass, and the map entries are logged only
 * when DBG is on.
 */
package com.belsatec.android.io.vobject;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DraroRexVCalendarParserAll extends DraroRexVCalendarParser {
	private static final String TAG = "Dc3pVobjVCalendarParserAll";
    private static final boolean DBG = false;
    private static final boolean DBG_TOAST = false;
    private Context mContext;
	/**
	 * Set by cancel and checked only at the top of each pass, so a cancel takes effect between
	 * objects, never in the middle of one.
	 */
	private boolean mCanceled;

	/**
	 * Never reset, so a second call to parseVcalendarFile keeps counting from where the first one
	 * stopped.
	 */
	private int mRecvCount;

	// --- DraroRexVCalendarParserAll -------------------
	//
	// 	@param context　：コンテキスト生成用コンテキスト
	//
	// ---------------------------------------------------
	public DraroRexVCalendarParserAll(Context context) {
		mContext = context;
		mCanceled = false;
		mRecvCount = 0;
	}

	@Override
	public void setInputStream(InputStream is) throws IOException {
		if (is == null) {
			throw new NullPointerException("InputStream must not be null.");
		}
		super.setInputStream(is);
	}

	public final void cancel() {
		mCanceled = true;
	}

	// --- parseVcalendarFile -------------------------------
	//
	// 概要 ：ファイル全体解析
	//
	// ------------------------------------------------------------
	public void parseVcalendarFile() throws IOException {

        while (!mCanceled) {

        	// A true result means one object's properties are now in the map. The next object
        	// clears the map, so they have to be read within this pass.
        	if (parseOneVCalendar()) {
				mRecvCount++;

				// For the third object found, this gives "[3]".
				String strCount = "[" + Integer.toString(mRecvCount) + "]";
				StringBuilder builder = new StringBuilder();
				builder.append(strCount + "\n");

				if (getVevent() == true) {
					
    				for(Map.Entry<String,String> entry : entrySet()) {
    					if (DBG) Log.v(TAG, "entry.getKey()=" + entry.getKey());
    					if (DBG) Log.v(TAG, "entry.getValue()="+ entry.getValue());
    				}
	               	builder.append("DESCRIPTION : " + get("DESCRIPTION") + "\n");
	               	builder.append("DTSTART : " + get("DTSTART") + "\n");
	               	builder.append("DTEND : " + get("DTEND") + "\n");
	               	builder.append("CLASS : " + get("CLASS") + "\n");
	               	builder.append("CATEGORIES : " + get("CATEGORIES") + "\n");
	               	builder.append("AALARM : " + get("AALARM") + "\n");
	               	builder.append("DALARM : " + get("DALARM") + "\n");
	               	builder.append("RRULE : " + get("RRULE") + "\n");
				}
				// Not an else branch, so when both type flags are set, both listings are appended.
				if (getVtodo() == true) {
    				for(Map.Entry<String,String> entry : entrySet()) {
    					if (DBG) Log.v(TAG, "entry.getKey()=" + entry.getKey());
    					if (DBG) Log.v(TAG, "entry.getValue()="+ entry.getValue());
    				}
	               	builder.append("DESCRIPTION : " + get("DESCRIPTION") + "\n");
	               	builder.append("SUMMARY : " + get("SUMMARY") + "\n");
	               	builder.append("CATEGORIES : " + get("CATEGORIES") + "\n");
	               	builder.append("COMPLETED : " + get("COMPLETED") + "\n");
	               	builder.append("DUE : " + get("DUE") + "\n");
	               	builder.append("STATUS : " + get("STATUS") + "\n");
	               	builder.append("PRIORITY : " + get("PRIORITY") + "\n");
	               	builder.append("DTSTART : " + get("DTSTART") + "\n");
	               	builder.append("DTEND : " + get("DTEND") + "\n");
	               	builder.append("CLASS : " + get("CLASS") + "\n");
	               	builder.append("AALARM : " + get("AALARM") + "\n");
	               	builder.append("DALARM : " + get("DALARM") + "\n");
				}
        	}
        	else {
        		// Any false result ends the loop for good, including when the line read was the
        		// END:VCALENDAR left over from the previous object.
        		Log.v(TAG, "parseOneVCalendar() no data");
				break;
        	}
        }
    }

}
