/*
 * Holds the string constants used to write and read the line-based vObject formats: block markers,
 * property and parameter names, separators, charset and encoding names, and fixed values for
 * several object types. The builders join them as NAME[;PARAM]:VALUE followed by END_OF_LINE. The
 * bookmark parser compares upper-cased incoming names against the same constants, so changing a
 * spelling here changes both the text that is written and the text that is accepted. Composite
 * values such as CHARSET_SHIFT_JIS are built from the smaller constants.
 */
package com.belsatec.android.io.vobject;

public class DraroRexConstants 
{
    /**
     * Joined with EQUAL it forms the CHARSET=value parameter, and the bookmark parser treats any
     * parameter that starts with it as a charset parameter.
     */
    public static final String CHARSET = "CHARSET";

    /**
     * Written after the colon in VBODY header lines, so appendFrom("x") yields "From: x" plus
     * END_OF_LINE.
     */
    public static final String WS = " ";

    /**
     * Joins a parameter name to its value, as in ENCODING=QUOTED-PRINTABLE; the bookmark builder
     * also writes it alone after the X-IRMC-URL colon and inside the shortcut body.
     */
    public static final String EQUAL = "=";

    /**
     * Upper-case label used inside CHARSET parameters and as the parser's default charset, while
     * the stream reader is given ENCODE_SJIS instead.
     */
    public static final String SHIFT_JIS = "SHIFT_JIS";

    /**
     * Evaluates to CHARSET=SHIFT_JIS, the parameter the bookmark builder puts on every TITLE line.
     */
    public static final String CHARSET_SHIFT_JIS = CHARSET + EQUAL + SHIFT_JIS;

    // vBookmarkDATA
    public static final String DATA_VBKM = "VBKM";

    /**
     * The bookmark builder opens this block with BEGIN:ENV and closes it with END:ENV around
     * X-IRMC-URL, and the parser stops collecting that property's body at a line starting with
     * END:ENV.
     */
    public static final String DATA_ENV = "ENV";

    public static final String DATA_VENV = "VENV";

    /**
     * First line of the plain body that the bookmark builder quoted-printable encodes into
     * X-IRMC-URL, followed by URL=<url>.
     */
    public static final String DATA_INTERNET_SHORTCUT = "[InternetShortcut]";
    
    /**
     * The parser splits each line at its first colon only, so a value keeps its own colons:
     * URL:a:b gives name URL and value a:b.
     */
    public static final String DATA_SEPARATOR = ":";

    /**
     * Separates a name from its parameters, as in TITLE;CHARSET=SHIFT_JIS, and the parser splits
     * the name part at its first semicolon.
     */
    public static final String PARAM_SEPARATOR = ";";

    // vBookmarkPropety
    public static final String PROPERTY_BEGIN = "BEGIN";

    public static final String PROPERTY_VERSION = "VERSION";

    /**
     * Used as the name in URL:value lines, joined with EQUAL as the URL= line of the shortcut
     * body, and as the key under which the parser stores the URL.
     */
    public static final String PROPERTY_URL = "URL";

    /**
     * The parser matches it as a prefix, so TITLE lines with parameters are accepted, and it
     * stores the decoded value under this key.
     */
    public static final String PROPERTY_TITLE = "TITLE";

    public static final String PROPERTY_X_IRMC_URL = "X-IRMC-URL";

    /**
     * Holds the same three names as the nested Vbmk class, whose strings are separate literals, so
     * a renamed property must be changed in both places.
     */
    public static final String[] Vbmk_Matching_List = { PROPERTY_URL,
                                                       PROPERTY_TITLE,
                                                       PROPERTY_X_IRMC_URL };

    public static class Vbmk 
    {
        public static final String URL = "URL";

        public static final String TITLE = "TITLE";

        public static final String X_IRMC_URL = "X-IRMC-URL";
    }

    /**
     * The bookmark builder writes this as VERSION:1.0 right after BEGIN:VBKM, and the parser
     * ignores VERSION lines.
     */
    public static final String VERSION_V10 = "1.0";

    // VCARD
    public static final String DATA_VCARD = "VCARD";

    // VEVENT
    public static final String DATA_VEVENT = "VEVENT";

    /**
     * The value is CLASS, not the field's name.
     */
    public static final String PROPERTY_CLASSSECRET = "CLASS";

    public static final String PROPERTY_CATEGORIES = "CATEGORIES";

    public static final String PROPERTY_DTSTART = "DTSTART";

    public static final String PROPERTY_DTEND = "DTEND";

    public static final String PROPERTY_DESCRIPTION = "DESCRIPTION";

    public static final String PROPERTY_AALARM = "AALARM";

    public static final String PROPERTY_DALARM = "DALARM";

    public static final String PROPERTY_RRULE = "RRULE";

    /**
     * Eight event names, the same set that the nested Vevent class repeats as separate literals.
     */
    public static final String[] Vevent_Matching_List = {
            PROPERTY_DTSTART, PROPERTY_DTEND, PROPERTY_DESCRIPTION,
            PROPERTY_CLASSSECRET, PROPERTY_CATEGORIES,
            PROPERTY_AALARM, PROPERTY_DALARM,
            PROPERTY_RRULE };

    public static class Vevent
    {
        public static final String CLASSSECRET = "CLASS";

        public static final String CATEGORIES = "CATEGORIES";

        public static final String DTSTART = "DTSTART";

        public static final String DTEND = "DTEND";

        public static final String DESCRIPTION = "DESCRIPTION";

        public static final String AALARM = "AALARM";

        public static final String DALARM = "DALARM";

        public static final String RRULE = "RRULE";
    }
 
    // VTODO
    public static final String DATA_VTODO = "VTODO";

    public static final String PROPERTY_SUMMARY = "SUMMARY";

    public static final String PROPERTY_DUE = "DUE";

    public static final String PROPERTY_STATUS = "STATUS";

    public static final String PROPERTY_PRIORITY = "PRIORITY";  

    public static final String PROPERTY_COMPLETED = "COMPLETED";

    public static final String PROPERTY_LOCATION = "LOCATION";

    public static final String PROPERTY_LAST_MODIFIED = "LAST-MODIFIED";

    /**
     * Fourteen to-do names, in a different order from the nested Vtodo class that holds the same
     * fourteen; several, such as DTSTART and CLASS, are shared with the event list.
     */
    public static final String[] Vtodo_Matching_List = { PROPERTY_DESCRIPTION,
                                                          PROPERTY_SUMMARY,
                                                          PROPERTY_CATEGORIES,
                                                          PROPERTY_COMPLETED,
                                                          PROPERTY_DUE,
                                                          PROPERTY_STATUS,
                                                          PROPERTY_PRIORITY,
                                                          PROPERTY_DTSTART,
                                                          PROPERTY_DTEND,
                                                          PROPERTY_CLASSSECRET,
                                                          PROPERTY_AALARM,
                                                          PROPERTY_DALARM,
                                                          PROPERTY_LAST_MODIFIED,
                                                          PROPERTY_LOCATION };

    public static class Vtodo
    {
        public static final String CLASSSECRET = "CLASS";

        public static final String CATEGORIES = "CATEGORIES";

        public static final String DTSTART = "DTSTART";

        public static final String DTEND = "DTEND";

        public static final String DESCRIPTION = "DESCRIPTION";

        public static final String AALARM = "AALARM";

        public static final String DALARM = "DALARM";

        public static final String SUMMARY = "SUMMARY";

        public static final String DUE = "DUE";

        public static final String STATUS = "STATUS";

        public static final String PRIORITY = "PRIORITY";  

        public static final String COMPLETED = "COMPLETED";

        public static final String LOCATION = "LOCATION";

        public static final String LAST_MODIFIED = "LAST-MODIFIED";
    }

    // Vnote
    public static final String DATA_VNOTE = "VNOTE";

    public static final String PROPERTY_X_DOCOMO_TYPE = "X-DOCOMO-TYPE";

    public static final String PROPERTY_X_DOCOMO_SIZE = "X-DOCOMO-SIZE";

    public static final String PROPERTY_X_DOCOMO_FILESIZE = "X-DOCOMO-FILESIZE";

    public static final String PROPERTY_DATE = "DATE";

    public static final String PROPERTY_X_DOCOMO_FILENAME = "X-DOCOMO-FILENAME";

    public static final String PROPERTY_X_DOCOMO_BODY = "X-DOCOMO-BODY";

    /**
     * Seven note names, matching the nested Vnote class; SUMMARY is shared with the to-do list.
     */
    public static final String[] Vnote_Matching_List = { PROPERTY_X_DOCOMO_TYPE,
                                                          PROPERTY_X_DOCOMO_SIZE,
                                                          PROPERTY_X_DOCOMO_FILESIZE,
                                                          PROPERTY_X_DOCOMO_FILENAME,
                                                          PROPERTY_SUMMARY,
                                                          PROPERTY_DATE,
                                                          PROPERTY_X_DOCOMO_BODY };

    public static final String VERSION_V11 = "1.1";

    public static class Vnote
    {
        public static final String X_DOCOMO_TYPE = "X-DOCOMO-TYPE";

        public static final String X_DOCOMO_SIZE = "X-DOCOMO-SIZE";

        public static final String X_DOCOMO_FILESIZE = "X-DOCOMO-FILESIZE";

        public static final String DATE = "DATE";

        public static final String X_DOCOMO_FILENAME = "X-DOCOMO-FILENAME";

        public static final String SUMMARY = "SUMMARY";

        public static final String X_DOCOMO_BODY = "X-DOCOMO-BODY";
    }

    // Vmsg
    public static final String DATA_VMSG = "VMSG";

    /**
     * The VBODY builder opens and closes its block with this name, and it is also the last entry
     * of Vmsg_Matching_List.
     */
    public static final String DATA_VBODY = "VBODY";

    public static final String PROPERTY_X_IRMC_STATUS = "X-IRMC-STATUS";

    public static final String PROPERTY_X_IRMC_TYPE = "X-IRMC-TYPE";
    
    public static final String PROPERTY_X_IRMC_BOX = "X-IRMC-BOX";

    public static final String PROPERTY_X_KDDI_VIB = "X-KDDI-VIB";

    public static final String PROPERTY_X_KDDI_FOLDER = "X-KDDI-FOLDER";
    
    /**
     * Unlike the other lists, the last entry here is a block name rather than a property name.
     */
    public static final String[] Vmsg_Matching_List = { PROPERTY_X_IRMC_STATUS,
                                                         PROPERTY_X_IRMC_TYPE,
                                                         PROPERTY_X_IRMC_BOX,
                                                         DATA_VBODY };

    public static final String VERSION_V30 = "3.0";

    /**
     * Java charset name passed to InputStreamReader by the bookmark parser; it differs in case
     * from SHIFT_JIS, which is the form that appears in the text itself.
     */
    public static final String ENCODE_SJIS = "Shift_JIS";

    public static final String ENCODE_8BIT = "8bit";

    public static final String ENCODE_7BIT = "7bit";

    public static final String QUOTED_PRINTABLE = "QUOTED-PRINTABLE";

    /**
     * Every line the builders write ends with CRLF, and the parser adds it back after each
     * collected X-IRMC-URL body line, since BufferedReader.readLine strips line endings.
     */
    public static final String END_OF_LINE = "\r\n";

    /**
     * Both VMSG defaults are derived from other constants, so changing SHIFT_JIS or ENCODE_8BIT
     * changes them too.
     */
    public static final String DEFAULT_VMSG_CHARSET = SHIFT_JIS;

    public static final String DEFAULT_VMSG_ENCODING = ENCODE_8BIT;

    /**
     * The VBODY header names are mixed case as written, e.g. Date: and From:, unlike the
     * upper-case property names above.
     */
    public static final String PROPERTY_VBODY_DATE = "Date";

    public static final String PROPERTY_VBODY_FROM = "From";
    
    public static final String PROPERTY_VBODY_SUBJECT = "Subject";

    public static final String PROPERTY_VBODY_TO = "To";

    public static final String PROPERTY_VBODY_REPLY_TO = "Reply-To";

    public static final String PROPERTY_VBODY_CC = "Cc";

    public static final String PROPERTY_VBODY_MIME_VERSION = "MIME-Version";

    public static final String PROPERTY_VBODY_CONTENT_TYPE = "Content-Type";

    /**
     * Lower-case, so it is not the same string as CHARSET.
     */
    public static final String PROPERTY_VBODY_CHARSET = "charset";

    public static final String PROPERTY_VBODY_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

    public static final String ENCODING = "ENCODING";
    
    /**
     * Evaluates to ENCODING=QUOTED-PRINTABLE, which the bookmark builder writes after X-IRMC-URL.
     */
    public static final String ENCODING_QP = ENCODING + EQUAL + QUOTED_PRINTABLE;

    public static final String VMSG_IRMC_STATUS_READ = "READ";

    public static final String VMSG_IRMC_STATUS_UNREAD = "UNREAD";

    public static final String VMSG_IRMC_TYPE_SMS = "SMS";

    public static final String VMSG_IRMC_TYPE_MMS = "MMS";

    public static final String VMSG_IRMC_TYPE_INET= "INET";

    public static final String VMSG_IRMC_TYPE_MSG= "MSG";

    public static final String VMSG_IRMC_BOX_INBOX = "INBOX";

    public static final String VMSG_IRMC_BOX_OUTBOX = "OUTBOX";

    public static final String VMSG_IRMC_BOX_SENTBOX = "SENTBOX";

    /**
     * Same text as PROPERTY_END + DATA_SEPARATOR + DATA_VBODY, the closing line that the VBODY
     * builder appends, but without the line ending.
     */
    public static final String VMSG_END_VBODY = "END:VBODY";

    /**
     * Repeats the four strings of Vmsg_Matching_List as separate literals, so both must change
     * together.
     */
    public static class Vmsg
    {
        public static final String X_IRMC_STATUS = "X-IRMC-STATUS";

        public static final String X_IRMC_TYPE = "X-IRMC-TYPE";
        
        public static final String X_IRMC_BOX = "X-IRMC-BOX";

        public static final String VBODY = "VBODY";
    }

    // VCALENDAR
    public static final String DATA_VCALENDAR = "VCALENDAR";

    public static final String VCALENDAR_CATEGORIES_MEETING = "MEETING";

    public static final String VCALENDAR_CATEGORIES_PERSONAL = "PERSONAL";

    public static final String VCALENDAR_CATEGORIES_BUSINESS = "BUSINESS";

    public static final String VCALENDAR_CATEGORIES_HOLIDAY = "HOLIDAY";

    public static final String VCALENDAR_CATEGORIES_TRAVEL = "TRAVEL";

    public static final String VCALENDAR_CLASS_PUBLIC = "PUBLIC";

    public static final String VCALENDAR_CLASS_PRIVATE = "PRIVATE";

    /**
     * The value holds a space between its two words.
     */
    public static final String VCALENDAR_STATUS_NEEDS = "NEEDS ACTION";

    public static final String VCALENDAR_STATUS_ACCEPTED = "ACCEPTED";
    
    public static final String VCALENDAR_STATUS_COMPLETED = "COMPLETED";
    
    public static final String VCALENDAR_STATUS_CONFIRMED = "CONFIRMED";

    public static final String VCALENDAR_STATUS_TENTATIVE = "TENTATIVE";

    public static final String VCALENDAR_STATUS_DECLINED = "DECLINED";

    public static final String VCALENDAR_STATUS_DELEGATED = "DELEGATED";

    public static final String VCALENDAR_STATUS_SENT = "SENT";

    public static final String DEFAULT_VCALENDAR_CHARSET = SHIFT_JIS;

    public static final String DEFAULT_VCALENDAR_ENCODING = QUOTED_PRINTABLE;

    public static final String DEFAULT_VNOTE_CHARSET = SHIFT_JIS;
    
    public static final String DEFAULT_VNOTE_ENCODING = "";
    
    public static final String DEFAULT_VBKM_CHARSET = SHIFT_JIS;
    
    public static final String DEFAULT_VBKM_ENCODING = QUOTED_PRINTABLE;

    /**
     * Paired with DATA_SEPARATOR and a block name to close a block, e.g. END:VBKM; the parser
     * decrements its nesting count on each END line.
     */
    public static final String PROPERTY_END = "END";

    public static final String BASE64 = "BASE64";
    
    /**
     * Evaluates to ENCODING=BASE64.
     */
    public static final String ENCODING_B64 = ENCODING + EQUAL + BASE64;
    
}
