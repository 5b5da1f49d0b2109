/*
 * Builds one VBODY block as text, one header line at a time. The constructor writes BEGIN:VBODY,
 * and each append method adds a line of the form Name: value ended by CRLF, in the order of the
 * calls; toString closes the block with END:VBODY. The methods return the builder so calls can be
 * chained. Values are written verbatim, with no encoding, folding or escaping.
 */
package com.belsatec.android.io.vobject;

public class DraroRexVBodyBuilder extends DraroRexCommon 
{
    private static final String TAG = "Dc3pVobjVBodyBuilder";
    private static final boolean DBG = false;

    /**
     * Holds everything written so far; it always begins with the BEGIN:VBODY line and never holds
     * the END line.
     */
    private StringBuilder mBuilder;
    
    public DraroRexVBodyBuilder() 
    {
        mBuilder = new StringBuilder();
        mBuilder.append(PROPERTY_BEGIN + DATA_SEPARATOR + DATA_VBODY + END_OF_LINE);
    }

    /**
     * Adds the text exactly as given, with no name and no line ending, so a caller that wants it
     * on its own line must end it with END_OF_LINE, or the next header joins the same line.
     */
    public DraroRexVBodyBuilder appendOptional(String optional) 
    {
        mBuilder.append(optional);

        return this;
    }
    
    /**
     * Date: (date)
     *@param data
     *@return
     */
    public DraroRexVBodyBuilder appendDate(String data) 
    {
        // appendDate("x") adds "Date: x" plus CRLF; a null value is written as the text null by
        // StringBuilder, and this holds for every append method.
        mBuilder.append(PROPERTY_VBODY_DATE);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * From: (address)
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendFrom(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_FROM);
        mBuilder.append(DATA_SEPARATOR + WS );
        // A CRLF inside the value is kept, so it starts an extra line inside the block; the same
        // holds for the other headers.
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * To: (address)
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendTo(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_TO);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * Subject: 
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendSubject(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_SUBJECT);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * Reply-To: (address)
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendReplyTo(String data)
    {
        mBuilder.append(PROPERTY_VBODY_REPLY_TO);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * Cc: (address)
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendCc(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_CC);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    /**
     * MIME-Version: (details)
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendMimeVersion(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_MIME_VERSION);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }
    /**
     * Content-Type: (details)
     * ex)Content-Type: text/x-vCard;charset=shift_jis\r\n
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendContentType(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_CONTENT_TYPE);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);

        return this;
    }

    
    /**
     * Content-Transfer-Encoding: 8bit
     * @param data
     * @return
     */
    public DraroRexVBodyBuilder appendContentTransferEncoding(String data) 
    {
        mBuilder.append(PROPERTY_VBODY_CONTENT_TRANSFER_ENCODING);
        mBuilder.append(DATA_SEPARATOR + WS );
        mBuilder.append(data);
        mBuilder.append(END_OF_LINE);
        
        return this;
    }

    @Override
    public String toString() 
    {
        // END:VBODY goes on a copy, so the builder stays open for more headers and each call
        // gives the same block.
        StringBuilder builder = new StringBuilder(mBuilder);
        builder.append(PROPERTY_END + DATA_SEPARATOR + DATA_VBODY + END_OF_LINE);

        return builder.toString();
    }
    
}
