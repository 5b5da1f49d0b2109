/*
 * Builds a vBookmark as text. The constructor writes BEGIN:VBKM and VERSION:1.0. Each appendUrl
 * call adds a URL line, a TITLE line marked CHARSET=SHIFT_JIS, and an ENV block whose X-IRMC-URL
 * value is a quoted-printable shortcut body; toString closes with END:VBKM. Several appendUrl
 * calls put several such groups inside one bookmark.
 */
package com.belsatec.android.io.vobject;

public class DraroRexVBookmarkBuilder extends DraroRexCommon 
{
    private static final String TAG = "Dc3VobjVBookmarkBuilder";

    private static final boolean DBG = false;

    private StringBuilder mBuilder;

    public DraroRexVBookmarkBuilder() 
    {
        mBuilder = new StringBuilder();
        mBuilder.append(PROPERTY_BEGIN + DATA_SEPARATOR + DATA_VBKM + END_OF_LINE);
        mBuilder.append(PROPERTY_VERSION + DATA_SEPARATOR + VERSION_V10 + END_OF_LINE);
    }

    /**
     * With url u and title t this adds the CRLF-ended lines URL:u, TITLE;CHARSET=SHIFT_JIS:t,
     * BEGIN:ENV and X-IRMC-URL;ENCODING=QUOTED-PRINTABLE:=, then the encoded body and END:ENV; the
     * title goes in unencoded.
     */
    public DraroRexVBookmarkBuilder appendUrl(String url, String title) 
    {
        mBuilder.append(PROPERTY_URL);
        mBuilder.append(DATA_SEPARATOR);
        mBuilder.append(url);
        mBuilder.append(END_OF_LINE);

        mBuilder.append(PROPERTY_TITLE);
        mBuilder.append(PARAM_SEPARATOR);
        mBuilder.append(CHARSET_SHIFT_JIS);
        mBuilder.append(DATA_SEPARATOR);
        mBuilder.append(title);
        mBuilder.append(END_OF_LINE);

        mBuilder.append(PROPERTY_BEGIN + DATA_SEPARATOR + DATA_ENV + END_OF_LINE);
        mBuilder.append(PROPERTY_X_IRMC_URL + PARAM_SEPARATOR);
        mBuilder.append(ENCODING_QP + DATA_SEPARATOR);
        mBuilder.append(EQUAL);
        mBuilder.append(END_OF_LINE);

        // The plain body is [InternetShortcut]= then CRLF then URL=u with no final line ending;
        // the whole of it goes through encodeQuotedPrintable, and the CRLF after it is added once
        // it is encoded.
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(DATA_INTERNET_SHORTCUT);
        bodyBuilder.append(EQUAL);
        bodyBuilder.append(END_OF_LINE);
        bodyBuilder.append(PROPERTY_URL);
        bodyBuilder.append(EQUAL);
        bodyBuilder.append(url);

        mBuilder.append(encodeQuotedPrintable(bodyBuilder.toString()));
        mBuilder.append(END_OF_LINE);

        mBuilder.append(PROPERTY_END + DATA_SEPARATOR + DATA_ENV + END_OF_LINE);

        return this;
    }

    @Override
    public String toString() 
    {
        // Like the VBODY builder, END:VBKM goes on a copy, so each call gives the same text.
        StringBuilder builder = new StringBuilder(mBuilder);
        builder.append(PROPERTY_END + DATA_SEPARATOR + DATA_VBKM + END_OF_LINE);

        return builder.toString();
    }

}
