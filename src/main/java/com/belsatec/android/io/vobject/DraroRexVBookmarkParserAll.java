/*
 * Parses every vBookmark in a stream, one after another, and reports each to a listener.
 * parseVbookmarkFile loops over the inherited parseOneVBookmark until it returns false or cancel
 * has been called. After each bookmark it reads URL and TITLE back from the inherited map, and
 * calls onVBookmarkCompleted only when both are present. setInputStream must be called before
 * parsing.
 */
package com.belsatec.android.io.vobject;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DraroRexVBookmarkParserAll extends DraroRexVBookmarkParser 
{
    private static final String TAG = "Dc3pVobjVBookmarkParserAll";
    private static final boolean DBG = false;
    private static final boolean DBG_TOAST = false;

    private Context mContext;
    
    /**
     * Counts every bookmark parsed, including those not reported because they lack URL or TITLE.
     */
    private int mRecvCount;
    private boolean mCanceled;
    
    protected IDraroRexVBookmarkEventListener mDraroRexVBookmarkEventListener = null;
    
    public DraroRexVBookmarkParserAll(Context context, IDraroRexVBookmarkEventListener aEventListener)
    {
        mContext = context;
        mCanceled = false;
        mRecvCount = 0;
        mDraroRexVBookmarkEventListener = aEventListener;
    }

    /**
     * InputStream setter
     * @param is
     * @throws IOException
     */
    @Override
    public void setInputStream(InputStream is) throws IOException 
    {
        if (is == null) 
        {
            throw (new NullPointerException("InputStream must not be null."));
        }

        super.setInputStream(is);
    }

    /**
     * The flag is checked only before each bookmark, so a bookmark already being parsed is
     * finished and still reported.
     */
    public final void cancel() 
    {
        mCanceled = true;
    }
    
    /**
     * Parses every vBookmark in the stream until none is left or parsing is canceled
     * @throws IOException
     */
    public void parseVbookmarkFile() throws IOException 
    {
        while ( ! mCanceled )
        {    
            if ( !parseOneVBookmark() )
            {
                if (DBG) Log.v(TAG, "parseVbookmarkFile() no data");
                break;
            }
            // count received entries
            mRecvCount++;

            if (DBG) Log.v(TAG, "[" + Integer.toString(mRecvCount) + "]");

            for (Map.Entry<String, String> entry : this.entrySet())
            {
                if (DBG) Log.v(TAG, "entry.getKey()=" + entry.getKey());
                if (DBG) Log.v(TAG, "entry.getValue()=" + entry.getValue());
            }
            
            String url = this.get(DraroRexConstants.PROPERTY_URL);
            String title =this.get(DraroRexConstants.PROPERTY_TITLE);
            
            // The map is cleared at each BEGIN:VBKM, so a value from an earlier bookmark never
            // fills a gap in this one.
            if ((url != null) && (title != null))
            {
                mDraroRexVBookmarkEventListener.onVBookmarkCompleted(title, url);
            }
        }
    }
    
}
