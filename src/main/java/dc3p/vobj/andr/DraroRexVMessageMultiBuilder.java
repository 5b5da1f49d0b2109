/*
 * Exports messages in vMessage format on a background thread. Each string passed to execute is
 * parsed as a content URI and queried. The first row's body, box, xirmcstatus and type columns are
 * copied into fields, createVMessage turns them into a vMessage object, and VObjectBuilder writes
 * it to one shared output stream, so several URIs yield consecutive vMessages. The stream, whether
 * supplied or opened from the file, is closed at the end, and the 0 or -1 result goes to the
 * completion listener.
 */
package dc3p.vobj.andr;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.Property;
import drarorex.VBodyContent;
import drarorex.VMessageDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectBuilder;
import drarorex.VObjectDefinitionConstants;
import drarorex.VObjectDefinitionTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DraroRexVMessageMultiBuilder extends AsyncTask<String, Integer, Integer>
{
    private Context context;
    private File outFile;
    private OutputStream outStream;
    /**
     * body, box, status and type hold only the current message: getValuesFromCursor sets them and
     * createVMessage reads them, so the two must run in that order for each URI.
     */
    private byte[] body;
    private int box;
    private int status;
    private String type;
    /**
     * These fields are static, so the column indices are shared by every instance of this class.
     */
    private static boolean isColumnIndexSet = false;
    private static int COLINDEX_BODY;
    private static int COLINDEX_BOX;
    private static int COLINDEX_STATUS;
    private static int COLINDEX_TYPE;
    private IDraroRexMultiBuildCompletedEventListener onCompletedListener;

    @Override
    protected void onPostExecute (Integer result) 
    {       
        super.onPostExecute (result);
        if (onCompletedListener != null)
        {
            // Both counts are passed as 0. If the task is cancelled, AsyncTask calls onCancelled
            // instead of this method, so the listener is not told.
            onCompletedListener.onMultiBuildCompleted (result, 0, 0);
        }
    }

    public DraroRexVMessageMultiBuilder (Context context, OutputStream outStream)
    {        
        this.context = context;
        this.outStream = outStream;
        this.outFile = null;
    }

    public DraroRexVMessageMultiBuilder (Context context, File outFile)
    {        
        this.context = context;
        this.outStream = null;
        this.outFile = outFile;
    }

    public void setOnCompletedEventListener (IDraroRexMultiBuildCompletedEventListener listener)
    {
        onCompletedListener = listener;
    }

    private VObject createVMessage ()
    {
        VObject vmessage = VObjectDefinitionTable.createEmptyObj (VObjectDefinitionTable.VOBJDEFSETID_VMSG);
        // The version property goes in first, followed by box, status and type, which fixes their
        // order in the object.
        vmessage.addElem (new Property (VObjectDefinitionConstants.PRPCD_VER, "1.1"));

        setProperty_Box (vmessage);
        setProperty_Status (vmessage);
        setProperty_Type (vmessage);
        
        // The body bytes are added only when the column held data; a null body leaves the body
        // content empty.
        VBodyContent vbody = VMessageDefinitionConstants.getVBody (vmessage);
        if (body != null)
        {
            vbody.addCont (body, body.length);
        }
        
        return vmessage;
    }

    @Override
    protected Integer doInBackground (String... params) 
    {
        // Only the file constructor leaves the stream null; a file that cannot be opened ends the
        // task with -1 before any query.
        if (outStream == null)
        {
            try
            {
                outStream = new FileOutputStream(outFile);                
            }
            catch (Exception ex)
            { 
                Log.e (this.getClass().getName (), ex.toString ());
                return -1;
            }        
        }

        // Cancellation is checked before each query, after it and after the row is read. Each of
        // these exits goes through doInBackground_Terminate, which closes the stream and returns 0
        // when the close succeeds.
        if (!isCancelled ())
        {
            int paramsSize = params.length;
            for (int ii = 0; ii < paramsSize; ++ii)
            {
                if (isCancelled ())
                {
                    return doInBackground_Terminate ();
                }

                Cursor cursor = doQuery (params[ii]);
                // A failed query yields null, and an empty result is already after its last row;
                // either one ends the whole export with -1, so later URIs are not processed.
                if ((cursor == null) || (cursor.isAfterLast ()))
                {
                    return -1;
                }
    
                if (isCancelled ())
                {
                    return doInBackground_Terminate ();
                }
    
                getValuesFromCursor (cursor);
                cursor.close ();
    
                if (isCancelled ())
                {
                    return doInBackground_Terminate ();
                }
    
                VObject vmsg = createVMessage ();
                
                try
                {
                    VObjectBuilder builder = new VObjectBuilder();
                    // Appends this message after the ones already written to the same stream.
                    builder.build (outStream, vmsg);
                }            
                catch (Exception ex)
                { 
                    Log.e (this.getClass().getName (), ex.toString ());
                    try
                    {
                        outStream.close ();
                    }            
                    catch (Exception ex2)
                    { 
                        Log.e (this.getClass().getName (), ex2.toString ());
                    }
                    return -1;
                } 
            }
        }
        
        return doInBackground_Terminate ();
    }

    /**
     * Closes the stream in every case, including a stream supplied by the caller; a failed close
     * turns the result into -1.
     */
    private Integer doInBackground_Terminate ()
    {
        try
        {
            outStream.close ();
        }            
        catch (Exception ex)
        { 
            Log.e (this.getClass().getName (), ex.toString ());
            return -1;
        }

        return 0;
    }

    /**
     * A null projection requests all columns. Any exception, including the one raised when no
     * provider serves the URI, is logged and leaves the cursor null, which doInBackground treats
     * as failure.
     */
    private Cursor doQuery (String strUri) 
    {
        Cursor cursor = null;

        try
        {
            Uri uri = Uri.parse (strUri);
            ContentResolver cr = context.getContentResolver ();
            ContentProviderClient cpc = cr.acquireContentProviderClient (uri);
            cursor = cpc.query (uri, null, null, null, null);
            cpc.release ();
        }
        catch (Exception ex)
        { 
            Log.e (this.getClass().getName (), ex.toString ());
        } 

        return cursor;
    }

    /**
     * Reads only the first row; the defaults set above are replaced by that row's values.
     */
    private void getValuesFromCursor (Cursor cursor) 
    {
        body = null;
        box = VMessageContentProviderConstants.MAIL_BOX_IN;
        status = VMessageContentProviderConstants.XIRMC_STATUS_UNREAD;
        type = "";
        
        cursor.moveToFirst ();
        // While isColumnIndexSet is false, the column indices are looked up by the names body,
        // box, xirmcstatus and type.
        if (isColumnIndexSet == false)
        {
            COLINDEX_BODY = cursor.getColumnIndex ("body");
            COLINDEX_BOX = cursor.getColumnIndex ("box");
            COLINDEX_STATUS = cursor.getColumnIndex ("xirmcstatus");
            COLINDEX_TYPE = cursor.getColumnIndex ("type");
        }
        
        body = cursor.getBlob (COLINDEX_BODY);
        box = cursor.getInt (COLINDEX_BOX);
        status = cursor.getInt (COLINDEX_STATUS);
        type = cursor.getString (COLINDEX_TYPE);
    }

    /**
     * A box value other than in, out or sent still adds the property, with an empty string as its
     * value.
     */
    private void setProperty_Box (VObject vmessage)
    {
        String boxStr = "";

        switch (box)
        {
        case VMessageContentProviderConstants.MAIL_BOX_IN:
            boxStr = "INBOX";
            break;
        case VMessageContentProviderConstants.MAIL_BOX_OUT:
            boxStr = "OUTBOX";
            break;
        case VMessageContentProviderConstants.MAIL_BOX_SENT:
            boxStr = "SENTBOX";
            break;
        default:
            break;
        }
        
        vmessage.addElem (new Property (VMessageDefinitionConstants.PRPCD_XIRMCBOX, boxStr));
    }

    /**
     * Any status other than READ, including an unknown code, is written as UNREAD.
     */
    private void setProperty_Status (VObject vmessage)
    {
        if (status == VMessageContentProviderConstants.XIRMC_STATUS_READ)
        {
            vmessage.addElem (new Property (VMessageDefinitionConstants.PRPCD_XIRMCSTAT, "READ"));
        }
        else
        {
            vmessage.addElem (new Property (VMessageDefinitionConstants.PRPCD_XIRMCSTAT, "UNREAD"));
        }
    }

    private void setProperty_Type (VObject vmessage)
    {
        // A null or empty type adds no property.
        if ((type != null) && (type.length() > 0))
        {
            vmessage.addElem (new Property (VMessageDefinitionConstants.PRPCD_XIRMCTYPE, type));
        }
    }

}
