/*
 * Parses every vMessage in a stream in turn through parseOneVMessage. For each object it adds to a
 * count and builds a text of the X-IRMC values and the body from the shared property map. The loop
 * ends at the first call that finds no BEGIN:VMSG, at end of data, or after cancel sets the flag
 * between messages.
 */
package com.belsatec.android.io.vobject;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

// --- class DraroRexVMessageParserAll -----------------
//
// 概要 ：ファイル全体の解析
//
// ---------------------------------------------------
public class DraroRexVMessageParserAll extends DraroRexVMessageParser {

	private static final String TAG = "Dc3pVobjVMessageParserAll";
    private static final boolean DBG = false;
    private static final boolean DBG_TOAST = false;

    private Context mContext;
	/**
	 * Checked only before each message, so cancel stops the loop once the current message has
	 * finished.
	 */
	private boolean mCanceled;

	/**
	 * Never reset, so it counts across repeated calls on one instance.
	 */
	private int mRecvCount;
	// --- DraroRexVMessageParserAll -------------------
	//
	// 	@param context　：コンテキスト生成用コンテキスト
	//
	// ---------------------------------------------------
	public DraroRexVMessageParserAll(Context context) {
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

	// --- parseVmessageFile -------------------------------
	//
	// 概要 ：ファイル全体解析
	//
	// ------------------------------------------------------------
	public void parseVmessageFile() throws IOException {

        while (!mCanceled) {

        	// The properties have to be read here, because the next parseOneVMessage clears the
        	// map.
        	if (parseOneVMessage()) {
				mRecvCount++;

				String strCount = "[" + Integer.toString(mRecvCount) + "]";
				StringBuilder builder = new StringBuilder();
				// Logs the running count, for example "[2]" for the second object. The stored
				// properties are logged only with DBG.
				Log.v(TAG, strCount);
				builder.append(strCount + "\n");

               	for(Map.Entry<String,String> entry : entrySet()) {
               		if (DBG) Log.v(TAG, "entry.getKey()=" + entry.getKey());
               		if (DBG) Log.v(TAG, "entry.getValue()="+ entry.getValue());
               	}
	           	builder.append("X-IRMC-STATUS : " + get("X-IRMC-STATUS") + "\n");
	           	builder.append("X-IRMC-TYPE : " + get("X-IRMC-TYPE") + "\n");
	           	builder.append("X-IRMC-BOX : " + get("X-IRMC-BOX") + "\n");
	           	builder.append("VBODY : " + get("VBODY") + "\n");
        	}
        	else {
        		// Any false result ends the loop, including stray text between messages.
        		Log.v(TAG, "parseOneVMessage() no data");
				break;
        	}
        }
    }

}
