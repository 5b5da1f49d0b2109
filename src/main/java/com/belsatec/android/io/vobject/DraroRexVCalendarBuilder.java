/*
 * Builds a vCalendar 1.0 text that holds one event or one to-do, with each line ending in CRLF.
 * The constructor writes the opening BEGIN:VCALENDAR, VERSION and BEGIN lines, and the flag
 * chooses which BEGIN line is written. Each append method adds one property line to the shared
 * StringBuilder and returns this, so calls can be chained. Lines appear in the order the methods
 * were called, and nothing stops the same property from being written twice. toString closes the
 * matching blocks without changing the buffer.
 */
package com.belsatec.android.io.vobject;

// -------------------------------------------
// クラス名　　	：DraroRexVCalendarBuilder
//
// 概要			：vCalendar作成
// -------------------------------------------
public class DraroRexVCalendarBuilder extends DraroRexCommon {
    private static final String TAG = "Dc3pVobjVCalendarBuilder";
    private static final boolean DBG = false;

    /**
     * Holds the header and every appended line but never the END lines, so more lines can still be
     * appended after toString has been called.
     */
    private StringBuilder mBuilder; // 文字列を生成するためのビルダー
    /**
     * True chooses VEVENT and false chooses VTODO, both for the BEGIN line here and for the END
     * line in toString, so the two always match.
     */
    private boolean mEvent;

    public DraroRexVCalendarBuilder(boolean bevent) {
        mEvent = bevent;

        mBuilder = new StringBuilder();

        mBuilder.append("BEGIN:VCALENDAR\r\n");
        mBuilder.append("VERSION:1.0\r\n");
        if (mEvent) {
        	mBuilder.append("BEGIN:VEVENT\r\n");
        }
        else {
        	mBuilder.append("BEGIN:VTODO\r\n");
        }
    }

	/**
	 * The value is written as given, with no check of its format; a null value appends the text
	 * "null", as StringBuilder.append(String) does.
	 */
	public DraroRexVCalendarBuilder appendDtstart(String datetime) {
		mBuilder.append("DTSTART");
		mBuilder.append(":");
		mBuilder.append(datetime);
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendDtend(String datetime) {
		mBuilder.append("DTEND");
		mBuilder.append(":");
		mBuilder.append(datetime);
		mBuilder.append("\r\n");

        return this;
    }

	/**
	 * Declares Shift_JIS and quoted-printable in the parameters and writes the value through the
	 * inherited encodeQuotedPrintable, the same header that appendSummary writes and that the
	 * parser's DESCRIPTION branch reads back.
	 */
	public DraroRexVCalendarBuilder appendDescription(String description) {
		mBuilder.append("DESCRIPTION");
		mBuilder.append(";");
		mBuilder.append("CHARSET=SHIFT_JIS");
		mBuilder.append(";");
		mBuilder.append("ENCODING=QUOTED-PRINTABLE");
		mBuilder.append(":");
		mBuilder.append(encodeQuotedPrintable(description));
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendClass(String classname) {
		mBuilder.append("CLASS");
		mBuilder.append(":");
		mBuilder.append(classname);
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendCategories(String categories) {
		mBuilder.append("CATEGORIES");
		mBuilder.append(":");
		mBuilder.append(categories);
		mBuilder.append("\r\n");

        return this;
    }

	/**
	 * With a value, three empty trailing fields follow it; for example "A" gives the line
	 * "AALARM:A;;;". With null, only "AALARM:" and the line end are written.
	 */
	public DraroRexVCalendarBuilder appendAalarm(String alarm) {
		mBuilder.append("AALARM");
		mBuilder.append(":");
		if (alarm != null) {
			mBuilder.append(alarm + ";" + ";" + ";");
		}
		mBuilder.append("\r\n");

        return this;
    }

	/**
	 * The description goes in the fourth field after three separators; for example "D" and "wake"
	 * give "DALARM:D;;;wake". A null datetime drops both values and leaves "DALARM:".
	 */
	public DraroRexVCalendarBuilder appendDalarm(String datetime, String description) {
		mBuilder.append("DALARM");
		mBuilder.append(":");
		if (datetime != null) {
			mBuilder.append(datetime + ";" + ";" + ";" + description);
		}
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendRrule(String rrule) {
		mBuilder.append("RRULE");
		mBuilder.append(":");
		mBuilder.append(rrule);
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendSummary(String summary) {
		mBuilder.append("SUMMARY");
		mBuilder.append(";");
		mBuilder.append("CHARSET=SHIFT_JIS");
		mBuilder.append(";");
		mBuilder.append("ENCODING=QUOTED-PRINTABLE");
		mBuilder.append(":");
		mBuilder.append(encodeQuotedPrintable(summary));
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendCompleted(String datetime) {
		mBuilder.append("COMPLETED");
		mBuilder.append(":");
		mBuilder.append(datetime);
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendDue(String datetime) {
		mBuilder.append("DUE");
		mBuilder.append(":");
		mBuilder.append(datetime);
		mBuilder.append("\r\n");

        return this;
    }

	/**
	 * A null status falls back to "NEEDS ACTION", so the STATUS line always carries a value.
	 */
	public DraroRexVCalendarBuilder appendStatus(String status) {
		mBuilder.append("STATUS");
		mBuilder.append(":");
		if (status != null) {
			mBuilder.append(status);
		}
		else {
			mBuilder.append("NEEDS ACTION");
		}
		mBuilder.append("\r\n");

        return this;
    }

	public DraroRexVCalendarBuilder appendPriority(String priority) {
		mBuilder.append("PRIORITY");
		mBuilder.append(":");
		mBuilder.append(priority);
		mBuilder.append("\r\n");

        return this;
    }

    /**
     * The END lines go on a copy, so each call gives the same text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(mBuilder);
        if (mEvent) {
        	builder.append("END:VEVENT\r\n");
        }
        else {
        	builder.append("END:VTODO\r\n");
        }
        // VCALENDAR closes last because it was opened first, so the nesting mirrors the
        // constructor.
        builder.append("END:VCALENDAR\r\n");

        return builder.toString();
    }
}
