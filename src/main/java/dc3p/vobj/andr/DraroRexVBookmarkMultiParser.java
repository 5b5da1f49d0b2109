package dc3p.vobj.andr;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Browser;
import android.util.Log;

import drarorex.IVObjParserEndVObjectListener;
import drarorex.Property;
import drarorex.VBookmarkDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Parses VBookmark data from a stream or a file and adds each bookmark into the Android browser bookmarks
 * ContentProvider.
 * The parse process is done in background task.
 *
 */
public class DraroRexVBookmarkMultiParser extends AsyncTask<Void, Integer, Integer>
    implements IVObjParserEndVObjectListener, VObjectParser.ParseEventListener {

    /** Column name for the bookmark title. */
    private static final String COLNAME_TITLE = "title";

    /** Column name for the bookmark URL. */
    private static final String COLNAME_URL = "url";

    /** Column name for the visit count. */
    private static final String COLNAME_VISITS = "visits";

    /** Column name for last visited date. */
    private static final String COLNAME_DATE = "date";

    /** Column name for the bookmark created date. */
    private static final String COLNAME_CREATED = "created";

    /** Column name for whether the entry is a bookmark. */
    private static final String COLNAME_BOOKMARK = "bookmark";

    /** Column name for the whether this bookmark is user custom value (0 or 1). */
    private static final String COLNAME_USERENTERED = "user_entered";

    /** Context to retrieve content provider data. */
    private Context context;

    /** Input stream for bookmark data. */
    InputStream inputStream;

    /** Input file for bookmark data. */
    File inputFile;

    /** Whether a parse or insert error occurred. */
    private boolean isError;


    /**
     * On action after doInBackground() is completed.
     */
    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread once doInBackground returns. The result is 0 on success and -1
        // when any open, parse or insert error occurred.
        super.onPostExecute(result);
        if (onCompletedListener != null) {
            onCompletedListener.onSetValueToContentProviderCompleted(result);
        }
    }


    private IDraroRexSetCompletedEventListener onCompletedListener;


    /**
     * Creates an instance of task and assigns a context and a file.
     *
     * @param context Context to retrieve content provider data.
     * @param file File that contains the bookmark data.
     */
    public DraroRexVBookmarkMultiParser(Context context, File file) {
        this.context = context;
        inputFile = file;
        // Set the input stream
        this.inputStream = null;
    }


    /**
     * Creates an instance of task and assigns a context and a stream.
     *
     * @param context Context to retrieve content provider data.
     * @param inputStream Stream that contains the bookmark data.
     */
    public DraroRexVBookmarkMultiParser(Context context, InputStream inputStream) {
        this.context = context;
        this.inputStream = inputStream;
        // Set the input file
        inputFile = null;
    }


    /**
     * Set event listener when the parse process completes.
     */
    public void setOnCompletedEventListener(IDraroRexSetCompletedEventListener listener) {
        onCompletedListener = listener;
    }


    /**
     * On background task callback.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // Set the input stream from file
        if (inputStream == null) {
            // With no stream given, the file is opened here on the background thread. A missing or
            // unreadable file ends the task with -1 before any parsing starts.
            try {
                inputStream = new FileInputStream(inputFile);
            }
            catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
                return -1;
            }
        }

        VObjectParser parser = new VObjectParser();
        parser.setParseEventListener(this);
        parser.setEndVObjectListener(this);
        // Reset before parsing, because onEndVObject skips every object once this flag is set.
        isError = false;
        try {
            // If task was cancelled
            if (isCancelled()) {
                return 0;
            }

            parser.parse(inputStream);
        }
        catch (Exception e) {
            Log.e(getClass().getName(), e.toString());
            return -1;
        }
        finally {
            // A stream opened here from the file is closed here; a given stream stays open.
            if (inputFile != null) try { inputStream.close(); } catch (Exception e) { }
        }

        // A parse that ends without throwing still yields -1 if any callback flagged an error.
        return isError ? -1 : 0;
    }


    /**
     * Sets value for the title field.
     *
     * @param vBookmark Bookmark to retrieve the title field.
     * @param builder   Builder that sets the existing some fields.
     * @return          true = succeed
     */
    private boolean setColumn_Title(
        VObject vBookmark, ContentProviderOperation.Builder builder) {

        // Get the title field
        ArrayList<Property> prpCol =
            vBookmark.findPrpByCode(VBookmarkDefinitionConstants.PRPCD_TITLE);
        // A missing property, no values or an empty first value leaves the title column unset
        // rather than failing the bookmark. Only the first value of the first matching property is
        // used.
        if (prpCol != null && prpCol.size() > 0) {
            Property prp = prpCol.get(0);
            if (prp != null && prp.getValueCount() > 0) {
                String val = prp.getValueAt(0);
                if (val != null && val.length() > 0) {
                    builder.withValue(COLNAME_TITLE, val);
                }
            }
        }
        // Always true, so an absent title never rejects the bookmark.
        return true;
    }


    /**
     * Sets the value for the url field.
     *
     * @param vBookmark Bookmark to retrieve the url field.
     * @param builder   Builder that sets the existing some fields.
     * @return          true = succeed
     */
    private boolean setColumn_Url(
        VObject vBookmark, ContentProviderOperation.Builder builder) {

        // Get the url field
        ArrayList<Property> prpCol =
            vBookmark.findPrpByCode(VBookmarkDefinitionConstants.PRPCD_URL);
        if (prpCol != null && prpCol.size() > 0) {
            Property prp = prpCol.get(0);
            if (prp != null && prp.getValueCount() > 0) {
                String val = prp.getValueAt(0);
                if (val != null && val.length() > 0) {
                    builder.withValue(COLNAME_URL, val);
                }
            }
        }
        return true;
    }


    /**
     * On action after the end VObject is encountered.
     *
     * @param vBookmark The parsed bookmark object.
     * @return          Indicates whether continue to next object
     */
    @Override
    public boolean onEndVObject(VObject vBookmark) {
        // Returning false stops the parser from delivering further objects. That happens once an
        // error is flagged or the task is cancelled.
        boolean bRet = false;

        // The insert marks the row as a user-entered bookmark with no visits. Created is the
        // current time in milliseconds since the epoch.
        if (!isError) {
            // Add to the content provider as a bookmark value
            ContentProviderOperation.Builder builder =
                ContentProviderOperation
                    .newInsert(Browser.BOOKMARKS_URI)
                    .withValue(COLNAME_VISITS,          0)
                    .withValue(COLNAME_DATE,            0)
                    .withValue(COLNAME_CREATED,         new Date().getTime())
                    .withValue(COLNAME_BOOKMARK,        1)
                    .withValue(COLNAME_USERENTERED,     1);

            if (setColumn_Title(vBookmark, builder)
                && setColumn_Url(vBookmark, builder)) {
  
                  // Each bookmark is applied in its own batch, so rows inserted before a later
                  // failure stay in the provider.
                  ArrayList<ContentProviderOperation> operations =
                      new ArrayList<ContentProviderOperation>();
                  operations.add(builder.build());
  
                  try {
                      context
                          .getContentResolver()
                          .applyBatch(Browser.BOOKMARKS_URI.getAuthority(), operations);
                  }
                  catch (Exception e) {
                      Log.e(getClass().getName(), e.toString());
                      // This call still returns true unless cancelled. The next onEndVObject sees
                      // the flag and returns false, and the task result becomes -1.
                      isError = true;  // Abort the parsing
                  }
              }
            else {
                isError = true;  // Abort the parsing
            }

            // If task was not cancelled
            if (!isCancelled()) {
                // Cancellation is polled per object. On cancel this returns false and parsing
                // stops, and doInBackground returns 0 unless an error was flagged.
                bRet = true;
            }
        }

        return bRet;
    }


    /**
     * On parse error callback.
     *
     * @param parser    Parser obj with error.
     * @param error     Error code.
     */
    @Override
    public void onError(VObjectParser parser, int error) {
        // Parser errors do not throw here. They only set the flag, so later objects are skipped
        // and the task result is -1.
        isError = true;
    }


    /**
     * On detecting the value for the property that is out of bound.
     *
     * @param parser    Parser obj with error.
     * @param prp       Property that is out of bound.
     */
    @Override
    public void onOutOfBoundProp(VObjectParser parser, Property prp) {
        isError = true;
    }

}
