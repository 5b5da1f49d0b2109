package dc3p.vobj.andr;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.IVObjParserEndVObjectListener;
import drarorex.Property;
import drarorex.VObject;
import drarorex.VObjectDefinitionTable;
import drarorex.VObjectParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses VCALENDAR data from a stream or a file and adds each VEVENT and VTODO entry into the
 * Android ContentProvider.
 *
 * The parse process is done in background task.
 *
 */
public class DraroRexVCalendarMultiParser extends AsyncTask<Void, Integer, Integer>
    implements IVObjParserEndVObjectListener, VObjectParser.ParseEventListener {

    private static final String COLNAME_CALENDARID = "calendar_id";
    
    private static final String COLNAME_SYNCACCOUNTTYPE = "_sync_account_type";
    
    private static final Uri URI_EVENTS =
        Uri.parse("content://com.android.calendar/events");
    
    private static final Uri URI_CALENDARS =
        Uri.parse("content://com.android.calendar/calendars");
    
    /**
     * Set in doInBackground from the first calendars row whose name equals the account name, and
     * written into every inserted event.
     */
    int calendarId;
    
    /** Context to retrieve content provider data. */
    Context context;

    /** Input stream for VCALENDAR data. */
    InputStream inputStream;

    /** Input file for VCALENDAR data. */
    File inputFile;
    
    /** Account to use to create each entry. */
    Account account;
    
    /** Parser field; doInBackground() uses a local parser instead. */
    VObjectParser parser;

    /** Whether a parse or insert error occurred. */
    boolean isError;


    /**
     * Creates an instance of task and assigns a context and a file.
     *
     * @param context Context to retrieve content provider data.
     * @param file File that contains the VCALENDAR data.
     */
    public DraroRexVCalendarMultiParser(Context context, File file, Account account) {
        this.context = context;
        inputFile = file;
        inputStream = null;
        this.account = account;
    }


    /**
     * Creates an instance of task and assigns a context and a stream.
     *
     * @param context Context to retrieve content provider data.
     * @param inputStream Stream that contains the VCALENDAR data.
     */
    public DraroRexVCalendarMultiParser(Context context, InputStream inputStream, Account account) {
        this.context = context;
        this.inputStream = inputStream;
        inputFile = null;
        this.account = account;
    }


    /**
   * Set listener which runs when build operation completes.
   *
   * @param listener The listener to set.
   */
  public void setOnCompletedEventListener(IDraroRexSetCompletedEventListener listener) {
    onCompletedListener = listener;
  }
  private IDraroRexSetCompletedEventListener onCompletedListener;


    /**
     * Event handler right after doInBackground() is completed.  
     *
     * @param result Error code, where 0 = success.
     **/
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (onCompletedListener != null) {
            onCompletedListener.onSetValueToContentProviderCompleted(result);
        }
    }


    /**
     * Event handler called for converting the data in the background.
     *
     * @param paramArr Not used.
     * @return Error code, where 0 = success and -1 = fail to include some
     *         exception, error code from the parser, etc.
     */
    @Override
    protected Integer doInBackground(Void ... paramArr) {
        // Set the input stream from file
        if (inputStream == null) {
            try {
                inputStream = new FileInputStream(inputFile);
            }
            catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
                return -1;
            }
        }

        // Get the calendar id
        try {
            // Only the _id of the first matching row is used when several calendars share the
            // name.
            Cursor cursor =
                context
                    .getContentResolver()
                    .query(
                        URI_CALENDARS,
                        new String [] {"_id"},
                        "name=?",
                        new String [] {account.name},
                        null);
            if (cursor == null || cursor.isAfterLast()) {
                isError = true;
            }
            cursor.moveToFirst();
            calendarId = cursor.getInt(0);
            cursor.close();
        }
        catch (Exception e) {
            Log.e(getClass().getName(), e.toString());
            return -1;
        }

        VObjectParser parser = new VObjectParser();
        parser.setParseEventListener(this);
        parser.setEndVObjectListener(this);
        // Reset before parsing, because onEndVObject skips every object once this flag is set.
        isError = false;
        try {
            parser.parse(inputStream);
        }
        catch (Exception e) {
            Log.e(getClass().getName(), e.toString());
            return -1;
        }

        return isError ? -1 : 0;
    }

  
    /**
     * On action after the end VObject is encountered.
     *
     * @param vCal The parsed inner object (VEVENT or VTODO).
     * @return     Indicates whether continue to next object
     */
    @Override
    public boolean onEndVObject(VObject vCal) {
        boolean bRet = false;

        if (!isError) {
            // Objects with any other id are ignored and parsing continues. This return comes
            // before the cancellation check, so it returns true even when cancelled.
            int innerId = vCal.getId();
            boolean isVEvent = true;
            if (innerId == VObjectDefinitionTable.VOBJDEFID_VEVT) {
                isVEvent = true;
            }
            else if (innerId == VObjectDefinitionTable.VOBJDEFID_VTD) {
                isVEvent = false;
            }
            else {  // Only VEVENT and VTODO is supported
                return true;
            }
            
            if (isVEvent) {
                // Add to the content provider as a VEVENT value
                ContentProviderOperation.Builder builder =
                    ContentProviderOperation
                        .newInsert(URI_EVENTS)
                        .withValue(COLNAME_CALENDARID, calendarId)
                        .withValue(COLNAME_SYNCACCOUNTTYPE, account.type);

                // If the field setter fails, nothing is inserted and the flag makes the next
                // object stop the parse.
                if (VCalendarFieldSetter.setFieldsForVEvent(vCal, builder)) {
                    ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                    operations.add(builder.build());

                    // One batch per entry, so entries inserted before a later failure remain.
                    try {
                        context
                            .getContentResolver()
                            .applyBatch("com.android.calendar", operations);
                        Log.d(getClass().getName(), "return=0");
                    }
                    catch (Exception e) {
                        Log.e(getClass().getName(), e.toString());
                        Log.d(getClass().getName(), "return=-1");
                        isError = true;
                    }
                }
                else {
                    isError = true;
                }
            }
            else {
                // Add to the content provider as a VTODO value
                ContentProviderOperation.Builder builder =
                    ContentProviderOperation
                        .newInsert(VTodoContentProvider.CONTENT_URI)
                        .withValue("account_name", account.name);

                if (VCalendarFieldSetter.setFieldsForVTodo(vCal, builder)) {
                    ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                    operations.add(builder.build());

                    // applyBatch routes by this authority string, so it has to name the provider
                    // behind VTodoContentProvider.CONTENT_URI.
                    try {
                        context
                            .getContentResolver()
                            .applyBatch("dc3p.vobj.andr.vtodocontentprovider", operations);
                        Log.d(getClass().getName(), "return=0");
                    }
                    catch (Exception e) {
                        Log.e(getClass().getName(), e.toString());
                        Log.d(getClass().getName(), "return=-1");
                        isError = true;
                    }
                }
                else {
                    isError = true;
                }
            }

            // If task was not cancelled
            if (!isCancelled()) {
                bRet = true;
            }
        }

        return bRet;
    }


    /**
     * On parse error callback.
     *
     * @param parser Parser obj with error.
     * @param error Error code.
     **/
    @Override
    public void onError(VObjectParser parser, int error) {
        // Parser errors only set the flag, so later objects are skipped and the task result
        // becomes -1.
        isError = true;
    }


    /**
     * On detecting the property out of boundary.
     *
     * @param parser Parser obj with error.
     * @param prp Property out of boundary.
     **/
    @Override
    public void onOutOfBoundProp(VObjectParser parser, Property prp) {
        isError = true;
    }

}
