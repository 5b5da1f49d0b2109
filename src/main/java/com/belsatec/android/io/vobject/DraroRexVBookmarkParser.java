/*
 * Reads vBookmark text from a byte stream decoded as Shift_JIS and fills the inherited property
 * map with the values of one bookmark. setInputStream must be called first. parseOneVBookmark then
 * requires the next non-blank line to be BEGIN:VBKM, clears the map, and reads until END:VBKM or
 * the end of the stream. URL is stored as read, while TITLE and X-IRMC-URL go through
 * getDecodeData with the charset and encoding taken from their parameters, SHIFT_JIS being the
 * default charset. The reader keeps its place across calls, so repeated calls walk through
 * successive bookmarks.
 */
package com.belsatec.android.io.vobject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DraroRexVBookmarkParser extends DraroRexCommon
{
    private BufferedReader mReader;

    /**
     * Incremented on each BEGIN line and decremented on each END line; parseOneVBookmark sets it
     * back to zero once a bookmark has started.
     */
    private int mNestCount;
    
    public DraroRexVBookmarkParser()
    {
        mReader = null;

        mNestCount = 0;

        paramInit();
    }
    
    protected void paramInit()
    {
        mHashMapProperty.clear();
    }
    
    /**
     * InputStream setter
     * @param is
     * @throws IOException
     */
    public void setInputStream(InputStream is) throws IOException 
    {
        if (is == null) 
        {
            throw (new NullPointerException("InputStream must not be null."));
        }

        InputStreamReader tmpReader = new InputStreamReader(is, ENCODE_SJIS);
        this.mReader = new BufferedReader(tmpReader);
    }

    /**
     * Reads only the first bookmark and discards whether one was found; parseOneVBookmark returns
     * that result.
     */
    public void parse() throws IOException
    {
        if (mReader == null) 
        {
            throw (new NullPointerException("InputStream must not be null."));
        }

        // parse one vBookmark
        parseOneVBookmark();
    }

    /**
     * Returns false with the map unchanged when the next non-blank line is not BEGIN:VBKM or the
     * stream is empty; that line is consumed either way.
     */
    public boolean parseOneVBookmark() throws IOException
    {
        boolean boolParseOneEvent = false;

        if ( readBeginVBookmark() )
        {
            mNestCount = 0;
            
            paramInit();

            parseParameters();

            boolParseOneEvent = true;
        }

        return boolParseOneEvent;
    }
    
    /**
     * Looks at one line only, so any other text before BEGIN:VBKM makes it return false; the match
     * ignores case and spaces around the colon, so " begin : vbkm " is accepted.
     */
    protected boolean readBeginVBookmark() throws IOException
    {
        boolean boolFind = false;

        String line = getValidLine();
        if (line != null) 
        {
            String[] strArray = line.split(DATA_SEPARATOR, 2);

            int length = strArray.length;

            if (length == 2) 
            {
                if (strArray[0].trim().equalsIgnoreCase(PROPERTY_BEGIN) && strArray[1].trim().equalsIgnoreCase(DATA_VBKM)) 
                {
                    mNestCount++;
                    paramInit();

                    boolFind = true;
                }
            }
        }

        return boolFind;
    }

    /**
     * Repeats parseParameter until it reports END:VBKM or the end of the stream, so the map holds
     * whatever was read even when the closing line never comes.
     */
    protected boolean parseParameters() throws IOException
    {
        boolean boolEnd = false;

        do 
        {
            try 
            {
                boolEnd = parseParameter();
            } 
            catch (IOException e) 
            {
                throw e;
            }

        } while (!boolEnd);

        return boolEnd;
    }

    /**
     * Returns true only on END:VBKM or when no line is left; a line with no colon or with an
     * unknown name is skipped.
     */
    protected boolean parseParameter() throws IOException
    {
        boolean boolEnd = false;

        String line = getValidLine();
        if (line == null)
        {
            return true;
        }

        // default charset encode
        String charset = SHIFT_JIS;
        String encode = null;

        String[] array = line.split(DATA_SEPARATOR, 2);

        if ( array.length >= 2 )
        {
            // Only the name part is upper-cased, so names and parameters match in any case while
            // the value keeps its own: url:Ab stores Ab under URL.
            String propertyName = array[0].toUpperCase();
            String propertyData = array[1];

            if (propertyName.equals(PROPERTY_VERSION))
            {
                // do nothing
            }
            else if (propertyName.equals(PROPERTY_URL))
            {
                // Matched with equals, so a URL line carrying parameters is not stored.
                mHashMapProperty.put(PROPERTY_URL, propertyData);
            }
            else if (propertyName.startsWith(PROPERTY_TITLE)) 
            {
                // Split at the first semicolon only, so TITLE;CHARSET=SHIFT_JIS gives TITLE and
                // CHARSET=SHIFT_JIS, and the second piece reaches getCharset upper-cased.
                String[] param = propertyName.split(PARAM_SEPARATOR, 2);
                for (int nParam = 0; nParam < param.length; nParam++) 
                {
                    if (param[nParam].startsWith(CHARSET)) 
                    {
                        charset = getCharset(param[nParam]);
                    } 
                    else if (param[nParam].startsWith(ENCODING)) 
                    {
                        encode = getEncode(param[nParam]);
                    }
                }

                String decodeData = getDecodeData(propertyData, charset, encode);

                mHashMapProperty.put(PROPERTY_TITLE, decodeData);
            }
            else if (propertyName.equals(PROPERTY_BEGIN))
            {
                mNestCount++;

                if (propertyData.toUpperCase().equals(DATA_VBKM))
                {
                    // do nothing
                }
                else if (propertyData.toUpperCase().equals(DATA_ENV))
                {
                    // do nothing
                }
            }
            else if (propertyName.equals(PROPERTY_END))
            {
                mNestCount--;

                if (propertyData.toUpperCase().equals(DATA_VBKM))
                {
                    boolEnd = true;
                }
                else if (propertyData.toUpperCase().equals(DATA_ENV))
                {
                    // do nothing
                }
            }
            else if (propertyName.startsWith(PROPERTY_X_IRMC_URL))
            {
                // Only the encoding parameter is read here, so the body is decoded with the
                // default SHIFT_JIS charset.
                String[] param = propertyName.split(PARAM_SEPARATOR, 2);
                for (int nParam = 0; nParam < param.length; nParam++) 
                {
                    if (param[nParam].startsWith(ENCODING)) 
                    {
                        encode = getEncode(param[nParam]);
                    }
                }

                // collect the body lines up to END:ENV
                StringBuilder sb = new StringBuilder();
                do
                {
                    // Each following non-blank line is kept with CRLF added after it; the stop
                    // check is case-sensitive on the untrimmed line, and the END:ENV line is
                    // consumed here rather than by the END branch.
                    line = getValidLine();

                    if ( line == null || line.startsWith( PROPERTY_END + DATA_SEPARATOR + DATA_ENV) )
                    {
                        break;
                    }

                    sb.append(line);
                    sb.append(END_OF_LINE);
                    
                }while ( line != null );

                String decodeData = getDecodeData(sb.toString(), charset, encode);

                mHashMapProperty.put(PROPERTY_X_IRMC_URL, decodeData);
            }
        }

        return boolEnd;
    }

    /**
     * Reads the next non-blank line
     * @return the line, or null at the end of the stream
     * @throws IOException
     */
    protected String getValidLine() throws IOException 
    {
        // Lines of only whitespace are skipped, but the returned line keeps its surrounding
        // spaces.
        String line = null;

        while ((line = mReader.readLine()) != null) 
        {
            if (line.trim().length() > 0) 
            {
                break;
            }
        }

        return line;
    }
}
