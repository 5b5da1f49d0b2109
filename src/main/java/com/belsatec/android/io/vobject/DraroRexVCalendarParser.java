/*
 * Reads one vCalendar object from a Shift_JIS byte stream and stores its properties by name in the
 * inherited mHashMapProperty. setInputStream must come first; parse throws NullPointerException
 * without it. parseOneVCalendar reads the first non-blank line and needs it to be a BEGIN for
 * VCALENDAR, VEVENT or VTODO. It then calls parseParameter once per line until end of data or an
 * END line. The mVevent and mVtodo flags, set by BEGIN lines, decide which matching list the text
 * properties are decoded against. The reader is kept between calls, so repeated calls walk through
 * a stream holding several objects.
 */
package com.belsatec.android.io.vobject;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DraroRexVCalendarParser extends DraroRexCommon {
	private static final String TAG = "Dc3pVobjVCalendarParser";
    private static final boolean DBG = false;

	/**
	 * Set by a BEGIN:VEVENT line. Together with mVtodo it chooses how DESCRIPTION, SUMMARY and
	 * LOCATION lines are decoded; when neither flag is set, those lines are not stored.
	 */
	private boolean mVevent; // (vCalendar)
	private boolean mVtodo;	// (vCalendar)

	/**
	 * Null until setInputStream is called; every read shares it, so each call continues where the
	 * previous one stopped.
	 */
	private BufferedReader mReader = null;

	/**
	 * Incremented on each BEGIN line and decremented on each END line; parseOneVCalendar sets it
	 * back to zero.
	 */
	private int mNestCount = 0;

	public DraroRexVCalendarParser() {
		paramInit();
	}

	/**
	 * Clears the stored properties so that values from an earlier object do not carry into the
	 * next one.
	 */
	protected void paramInit() {
		mHashMapProperty.clear();
	}

	public void setInputStream(InputStream is) throws IOException {
		if (is == null) {
			throw new NullPointerException("InputStream must not be null.");
		}
		// Bytes are decoded as Shift_JIS, the charset the builder declares; if the platform does
		// not support it, this constructor throws UnsupportedEncodingException, which is an
		// IOException.
		InputStreamReader tmpReader = new InputStreamReader(is, "Shift_JIS");
		mReader = new BufferedReader(tmpReader);
	}

	public void parse() throws IOException {
		if (mReader == null) {
			throw new NullPointerException("InputStream must not be null.");
		}


		// The boolean that says whether an object was found is dropped here; callers that need it
		// call parseOneVCalendar directly.
		parseOneVCalendar();
	}

	public boolean getVevent() {
		return mVevent;
	}

	public boolean getVtodo() {
		return mVtodo;
	}

	/**
	 * Returns false when the first non-blank line is not an accepted BEGIN or the stream has
	 * ended; that line has then been consumed. Otherwise it reads up to the closing END and
	 * returns true.
	 */
	public boolean parseOneVCalendar() throws IOException {

		boolean result = false;
		if (readBeginVCalendar()) {

			//ネストを戻す
			mNestCount = 0;

			paramInit();

			parseParameters();

			result = true;
		}
		return result;
	}

	/**
	 * Splits at the first colon only and compares both halves trimmed and ignoring case, so "
	 * begin : vevent " is accepted. Each accepted BEGIN clears the map and sets the two type flags
	 * to match; for example, BEGIN:VCALENDAR clears both, and a following BEGIN:VEVENT then sets
	 * the event flag inside parseParameter. END:VCALENDAR and every other line give false.
	 */
	protected boolean readBeginVCalendar() throws IOException {

		boolean result = false;
		String strData;

		// Blank and whitespace-only lines are skipped, so a blank line before BEGIN does not count
		// as a missing header.
		strData = getValidLine();

		if (strData != null) {

			String dataSplit[] = strData.split(":", 2);

			if ((dataSplit.length == 2)
					&& dataSplit[0].trim().equalsIgnoreCase("BEGIN")
					&& dataSplit[1].trim().equalsIgnoreCase("VCALENDAR")) {

				mNestCount++;
				paramInit();
				mVevent = false;
				mVtodo = false;
				result = true;
			}
			else if ((dataSplit.length == 2)
					&& dataSplit[0].trim().equalsIgnoreCase("BEGIN")
					&& dataSplit[1].trim().equalsIgnoreCase("VEVENT")) {

				mNestCount++;

				paramInit();
				mVevent = true;
				mVtodo = false;
				result = true;
			}
			else if ((dataSplit.length == 2)
					&& dataSplit[0].trim().equalsIgnoreCase("BEGIN")
					&& dataSplit[1].trim().equalsIgnoreCase("VTODO")) {

				mNestCount++;

				paramInit();
				mVevent = false;
				mVtodo = true;
				result = true;
			}
            else if ((dataSplit.length == 2)
                    && dataSplit[0].trim().equalsIgnoreCase("END")
                    && dataSplit[1].trim().equalsIgnoreCase("VCALENDAR")) {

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

		// parseParameter returns false for each ordinary line and true at end of data or at a
		// closing END, so this loops once per line. An IOException ends the parse and goes to the
		// caller.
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

		//ヘッダー部、ボディ部のデータ解析
		line = getValidLine();
		if (line == null) {
			// データの終端
			return true;
		}

        if (DBG) Log.v(TAG, "line=" + line);
		// Splitting at the first colon only keeps any later colons in the value; for example
		// "DESCRIPTION:a:b" gives the name "DESCRIPTION" and the value "a:b".
		String dataSplit[] = line.split(":", 2);

		// 行の解析
			if (dataSplit.length >= 2) {
				// The name keeps its parameters, as in
				// "SUMMARY;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE", and is upper-cased so
				// that the name checks below ignore case; the value keeps its case.
				propertyName = dataSplit[0].toUpperCase();
				propertyData = dataSplit[1];
				// A quoted-printable value ending in '=' goes on in the next line (soft line break).
				String next;
				// Joins lines only while the inherited getEncodeType result for this name equals
				// QUOTED_PRINTABLE. These lines are read directly, not through getValidLine, so a
				// blank continuation line is kept, and end of data simply stops the loop.
				while (propertyData.endsWith("=") && QUOTED_PRINTABLE.equals(getEncodeType(propertyName, "SHIFT_JIS", ""))
						&& (next = mReader.readLine()) != null) {
					// The pieces are joined with CRLF, so "ab=" followed by "cd" becomes
					// "ab=\r\ncd" before it is stored or decoded.
					propertyData += "\r\n" + next;
				}

				if (DBG) Log.v(TAG, "propertyName=" + propertyName);
				if (DBG) Log.v(TAG, "propertyData=" + propertyData);
				if (DBG) Log.v(TAG, "array.length=" + dataSplit.length);
			}
			else {
				// A line without a colon returns false, so parseParameters moves on to the next
				// line rather than stopping.
				return result;
			}
            // THEN_VERSION_LABEL:
            if (propertyName.equals("VERSION")) {
            	// 処理はとくになし。
            }
            // THEN_DTSTART_LABEL: 
            else if (propertyName.equals("DTSTART")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("DTSTART", propertyData);
            }
            // THEN_DTEND_LABEL: 
            else if (propertyName.equals("DTEND")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("DTEND", propertyData);
            }
            // THEN_DESCRIPTION_LABEL: 
            else if (propertyName.startsWith("DESCRIPTION")) {
            	// These names are matched with startsWith because the lines carry parameters after
            	// the name. Decoding goes through the inherited parsePropertyCharsetDecode with
            	// the list for the current object type, and mVevent is checked before mVtodo.
            	if (mVevent) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vevent_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            	else if (mVtodo) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vtodo_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            }
            // THEN_CLASS_LABEL: 
            else if (propertyName.equals("CLASS")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("CLASS", propertyData);
            }
            // THEN_CATEGORIES_LABEL: 
            else if (propertyName.equals("CATEGORIES")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("CATEGORIES", propertyData);
            }
            // THEN_AALARM_LABEL: 
            else if (propertyName.equals("AALARM")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("AALARM", propertyData);
            }
            // THEN_DALARM_LABEL: 
            else if (propertyName.equals("DALARM")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("DALARM", propertyData);
            }
            // THEN_RRULE_LABEL: 
            else if (propertyName.equals("RRULE")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("RRULE", propertyData);
            }
            // THEN_SUMMARY_LABEL: 
            else if (propertyName.startsWith("SUMMARY")) {
            	// Follows the same rule as DESCRIPTION: when both flags are set, the event list is
            	// used.
            	if (mVevent) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vevent_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            	else if (mVtodo) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vtodo_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            }
            // THEN_COMPLETED_LABEL: 
            else if (propertyName.equals("COMPLETED")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("COMPLETED", propertyData);
            }
            // THEN_DUE_LABEL: 
            else if (propertyName.equals("DUE")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("DUE", propertyData);
            }
            // THEN_STATUS_LABEL: 
            else if (propertyName.equals("STATUS")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("STATUS", propertyData);
            }
            // THEN_PRIORITY_LABEL: 
            else if (propertyName.equals("PRIORITY")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("PRIORITY", propertyData);
            }
            // THEN_KDDIVIB_LABEL: 
            else if (propertyName.equals("X-KDDI-VIB")) {
            	// 処理はとくになし。
            }
            // THEN_LOCATION_LABEL: 
            else if (propertyName.startsWith("LOCATION")) {
            	// Follows the same rule as DESCRIPTION and SUMMARY, so a LOCATION line with
            	// neither flag set is not stored.
            	if (mVevent) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vevent_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            	else if (mVtodo) {
        			// 解析結果をハッシュマップに格納
            		parsePropertyCharsetDecode(propertyName, propertyData, DraroRexConstants.Vtodo_Matching_List, "SHIFT_JIS", "QUOTED-PRINTABLE");
            	}
            }
            // THEN_LASTMODIFIED_LABEL: 
            else if (propertyName.equals("LAST-MODIFIED")) {
            	// 解析結果をハッシュマップに格納
            	mHashMapProperty.put("LAST-MODIFIED", propertyData);
            }
            else if (propertyName.equals("BEGIN")) {
                // A nested BEGIN sets only its own flag and leaves the other as it was. The value
                // is upper-cased but not trimmed, so trailing spaces stop it from matching.
                mNestCount++;
                if (propertyData.toUpperCase().equals("VCALENDAR")) {
                }
                else if (propertyData.toUpperCase().equals("VEVENT")) {
                	mVevent = true;
                }
                else if (propertyData.toUpperCase().equals("VTODO")) {
                	mVtodo = true;
                }
            }
            else if (propertyName.equals("END")) {
                // Parsing stops at the first END for VEVENT, VTODO or VCALENDAR. For a VCALENDAR
                // that holds a VEVENT, parsing stops at END:VEVENT; the next readBeginVCalendar
                // then reads END:VCALENDAR and returns false.
                mNestCount--;
                if (propertyData.toUpperCase().equals("VCALENDAR")) {
                	result = true;
                }
                else if (propertyData.toUpperCase().equals("VEVENT")) {
                	result = true;
                }
                else if (propertyData.toUpperCase().equals("VTODO")) {
                	result = true;
                }
            }
            else {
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
