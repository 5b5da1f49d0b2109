/*
 * Reads one vMessage object from a Shift_JIS stream and stores its X-IRMC header values and its
 * VBODY text in the inherited property map. After setInputStream, parseOneVMessage needs
 * BEGIN:VMSG as the first non-blank line. It then calls parseParameter once per line until end of
 * data or END:VMSG. Inside a body, the mVbody flag switches parseParameter to raw reading, which
 * collects every line, blank ones included, into mVbodyBuilder until the exact line END:VBODY.
 */
package com.belsatec.android.io.vobject;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DraroRexVMessageParser extends DraroRexCommon {
	private static final String TAG = "Dc3pVobjVMessageParser";
    private static final boolean DBG = false;

	/**
	 * Set on BEGIN:VENV and cleared on END:VENV; the way lines are handled does not depend on it.
	 */
	private boolean mVenv; 					// (vMsg) (BEGIN:VENV)
	/**
	 * While true, lines are read raw and collected as body text instead of being parsed as
	 * properties.
	 */
	private boolean mVbody;					// (vMsg) (BEGIN:VBODY)
	private StringBuilder mVbodyBuilder;	// (vMsg) VBODY文字列生成用

	private BufferedReader mReader = null;

	private int mNestCount = 0;

	public DraroRexVMessageParser() {
		mVbodyBuilder = null;

		paramInit();
	}

	/**
	 * Clears the map and starts an empty body buffer, so body text from an earlier message never
	 * carries into the next one.
	 */
	protected void paramInit() {
		if (mVbodyBuilder != null) {
			mVbodyBuilder = null;
		}

		mHashMapProperty.clear();

		mVbodyBuilder = new StringBuilder();
	}

	public void setInputStream(InputStream is) throws IOException {
		if (is == null) {
			throw new NullPointerException("InputStream must not be null.");
		}
		InputStreamReader tmpReader = new InputStreamReader(is, "Shift_JIS");
		mReader = new BufferedReader(tmpReader);
	}

	public void parse() throws IOException {
		if (mReader == null) {
			throw new NullPointerException("InputStream must not be null.");
		}


		parseOneVMessage();
	}

	
	/**
	 * Returns false when the first non-blank line is not BEGIN:VMSG or the stream has ended; that
	 * line has then been consumed.
	 */
	public boolean parseOneVMessage() throws IOException {

		boolean result = false;
		if(readBeginVMessage()) {

			//ネストを戻す
			mNestCount = 0;

			paramInit();

			// ヘッダー部、ボディ部のデータ解析
			parseParameters();


			result = true;
		}
		return result;
	}

	protected boolean readBeginVMessage() throws IOException {

		boolean result = false;
		String strData;


		strData = getValidLine();

		if (strData != null) {
			// Only VMSG is accepted as an opening line; both halves are trimmed and compared
			// ignoring case.
			String dataSplit[] = strData.split(":", 2);

			if ((dataSplit.length == 2)
					&& dataSplit[0].trim().equalsIgnoreCase("BEGIN")
					&& dataSplit[1].trim().equalsIgnoreCase("VMSG")) {

				mNestCount++;

				paramInit();
				result = true;

			}
		}
		return result;
	}

	// --- parseParameters -----------------------------
	//
	// 概要 ：ヘッダー部、ボディ、部の行の解析
	//
	// -------------------------------------------------
	protected boolean parseParameters() throws IOException  {

		boolean flg = false;
		do {
			try {
				flg = parseParameter();

			} catch (IOException e) {
				throw e;
			}

		} while (flg == false);

		return flg;
	}

	// --- parseParameter -----------------------------
	//
	// 概要 ：ヘッダー部、ボディ、部の行の解析
	//
	// -------------------------------------------------
	protected boolean parseParameter() throws IOException  {

		boolean result = false;
		String line;
        String propertyName;
        String propertyData;


		if (mVbody) {
			// Read directly rather than through getValidLine, so blank lines inside the body are
			// kept.
			line = mReader.readLine();
			// If data ends inside a body, the collected text is not stored, because the map is
			// written only at END:VBODY.
			if (line == null) {
				// データの終端
				mVbody = false;
				return true;
			}
			// The end marker must match exactly, so "end:vbody" or a line with trailing spaces is
			// stored as body text.
			if (line.equals("END:VBODY")) {
				mVbody = false;

	        	// 解析結果をハッシュマップに格納
	        	mHashMapProperty.put("VBODY", mVbodyBuilder.toString());
			}
			else {
				// Each body line gets its CRLF back; for example, lines "hi" and "there" are
				// stored as "hi\r\nthere\r\n".
				mVbodyBuilder.append(line + "\r\n");
			}
		}
		else {

			//ヘッダー部、ボディ部のデータ解析
			line = getValidLine();
			if (line == null) {
				// データの終端
				return true;
			}

	    	if (DBG) Log.v(TAG, "line=" + line);
			// Splitting at the first colon only keeps any later colons inside the value.
			String dataSplit[] = line.split(":", 2);

			// 行による解析
				if (dataSplit.length >= 2) {
					propertyName = dataSplit[0].toUpperCase();
					propertyData = dataSplit[1];

					if (DBG) Log.v(TAG, "propertyName=" + propertyName);
					if (DBG) Log.v(TAG, "propertyData=" + propertyData);
					if (DBG) Log.v(TAG, "array.length=" + dataSplit.length);
				}
				else {
					// A line without a colon returns false, so parsing goes on with the next line.
					return result;
				}
                // THEN_VERSION_LABEL:
                if (propertyName.equals("VERSION")) {
                	// 処理はとくになし。
                }
                // THEN_XIRMCSTATUS_LABEL: 
                else if (propertyName.equals("X-IRMC-STATUS")) {
                	// 解析結果をハッシュマップに格納
                	mHashMapProperty.put("X-IRMC-STATUS", propertyData);
                }
                // THEN_XIRMCTYPE_LABEL: 
                else if (propertyName.equals("X-IRMC-TYPE")) {
                	// 解析結果をハッシュマップに格納
                	mHashMapProperty.put("X-IRMC-TYPE", propertyData);
                }
                // THEN_XIRMCBOX_LABEL: 
                else if (propertyName.equals("X-IRMC-BOX")) {
                	// 解析結果をハッシュマップに格納
                	mHashMapProperty.put("X-IRMC-BOX", propertyData);
                }
                else if (propertyName.equals("BEGIN")) {
                    // BEGIN:VBODY sets the flag, so the next call switches to raw reading. The
                    // value is upper-cased but not trimmed.
                    mNestCount++;

                    if (propertyData.toUpperCase().equals("VMSG")) {
                    }
                    else if (propertyData.toUpperCase().equals("VENV")) {
                        mVenv = true;
                    }
                    else if (propertyData.toUpperCase().equals("VBODY")) {
                        mVbody = true;
                    }
                }
                else if (propertyName.equals("END")) {
                	// Only END:VMSG finishes the message; END:VBODY is handled by the raw branch
                	// while mVbody is set.
                	mNestCount --;
                    if (propertyData.toUpperCase().equals("VMSG")) {
                    	result = true;
                    }
                    else if (propertyData.toUpperCase().equals("VENV")) {
                        mVenv = false;
                    }
                    else if (propertyData.toUpperCase().equals("VBODY")) {
                    }
                }
                else {
                }
		}
		return result;
	}

	/**
	 * Returns the next line containing anything other than whitespace, untrimmed, or null at end
	 * of data.
	 */
	protected String getValidLine() throws IOException {

		String result;

		do {
			// VOBJファイルから1行分のデータを読み込み
			result = mReader.readLine();
		}
		while (result != null && result.trim().length() <= 0);


		return result;
	}
}
