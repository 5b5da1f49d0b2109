/*
 * Imports vCard data into the Android contacts provider on a background thread, reading from a
 * given stream or from a file opened on demand. doInBackground runs a VObjectParser whose
 * listeners are this object. onEndVObject is called once for each parsed card. It builds one batch
 * that inserts a raw contact under the given account, then adds data rows from the set... helpers,
 * and applies the batch with applyBatch. The isError flag is shared by the parser callbacks and
 * onEndVObject: once it is set, later cards are skipped and the task result becomes -1.
 * onPostExecute hands the 0 or -1 result to the listener given through
 * setOnCompletedEventListener.
 */
package dc3p.vobj.andr;

import static drarorex.VCardDefinitionConstants.ATRCD_ADR_DOM;
import static drarorex.VCardDefinitionConstants.ATRCD_ADR_INTL;
import static drarorex.VCardDefinitionConstants.ATRCD_ADR_PARC;
import static drarorex.VCardDefinitionConstants.ATRCD_ADR_POST;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_AOL;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_APPLE;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_ATT;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_CELL;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_CIS;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_EWORLD;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_IBM;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_INET;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_MCI;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_PRODIGY;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_PSHARE;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_TLX;
import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_X400;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_BBS;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_CAR;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_CELL;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_ISDN;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_MODEM;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_MSG;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_PAGER;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_VIDEO;
import static drarorex.VCardDefinitionConstants.PRPCD_ADR;
import static drarorex.VCardDefinitionConstants.PRPCD_BDAY;
import static drarorex.VCardDefinitionConstants.PRPCD_EMAIL;
import static drarorex.VCardDefinitionConstants.PRPCD_FN;
import static drarorex.VCardDefinitionConstants.PRPCD_N;
import static drarorex.VCardDefinitionConstants.PRPCD_NOTE;
import static drarorex.VCardDefinitionConstants.PRPCD_PHOTO;
import static drarorex.VCardDefinitionConstants.PRPCD_SND;
import static drarorex.VCardDefinitionConstants.PRPCD_TEL;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_HOME;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_PREF;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_WORK;
import static drarorex.VObjectDefinitionConstants.PRMCD_CHR;
import static drarorex.VObjectDefinitionConstants.PRMCD_ENC;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.util.Log;

import drarorex.IVObjParserEndVObjectListener;
import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VObject;
import drarorex.VObjectParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers itself as both parser listeners, so the card callbacks below are driven by the parse
 * started in doInBackground.
 */
public class DraroRexVCardMultiParser extends AsyncTask<Void, Integer, Integer> implements IVObjParserEndVObjectListener, VObjectParser.ParseEventListener
{
    Context context;
    File inputFile;
    /**
     * Either supplied by the second constructor or opened from inputFile in doInBackground; a
     * non-null inputFile is what marks the stream as opened here and to be closed after parsing.
     */
    InputStream inputStream;
    /**
     * Its type and name are written onto every raw contact inserted, so each imported card is
     * stored under this account.
     */
    Account account;
    /**
     * Set by onError, onOutOfBoundProp or a failed applyBatch, and cleared at the start of
     * doInBackground; onEndVObject reads it to skip writing, and doInBackground reads it to choose
     * -1.
     */
    boolean isError;
    private IDraroRexSetCompletedEventListener onCompletedListener;
    VObjectParser parser;

    /**
     * Opening the file is left to doInBackground, so an unreadable file is reported through the -1
     * result.
     */
    public DraroRexVCardMultiParser (Context context, File inputFile, Account account)
    {        
        this.context = context;
        this.inputFile = inputFile;
        this.inputStream = null;
        this.account = account;
    }

    /**
     * With inputFile null, doInBackground never closes this stream, so the caller keeps ownership
     * of it.
     */
    public DraroRexVCardMultiParser (Context context, InputStream inputStream, Account account)
    {        
        this.context = context;
        this.inputStream = inputStream;
        this.inputFile = null;
        this.account = account;
    }

    @Override
    protected void onPostExecute (Integer result) 
    {       
        super.onPostExecute (result);
        if (onCompletedListener != null)
        {
            onCompletedListener.onSetValueToContentProviderCompleted (result);
        }
    }

    @Override
    protected Integer doInBackground (Void... params) 
    {
        // Only the file constructor leaves inputStream null, so this branch opens the file; if it
        // cannot be opened, the task ends with -1 before any parsing.
        if (inputStream == null)
        {
            try
            {
                inputStream = new FileInputStream(inputFile);
            }
            catch (Exception ex)
            { 
                Log.e (this.getClass().getName (), ex.toString ());
                return -1;
            }        
        }

        // Both listeners must be set before parse, since cards reach the provider only through
        // onEndVObject and errors only through onError and onOutOfBoundProp.
        parser = new VObjectParser ();
        parser.setParseEventListener (this);
        parser.setEndVObjectListener (this);
        // Cleared before parsing so that only errors from this parse are counted.
        isError = false;
        try
        {
            // Each card is written to the provider as it completes, so cards stored before a later
            // failure stay stored even when the task returns -1.
            parser.parse (inputStream);
        }
        catch (Exception ex)
        {
            Log.e (this.getClass().getName (), ex.toString ());
            return -1;
        }
        finally
        {
            // A stream opened here from the file is closed here; a given stream stays open.
            if (inputFile != null) try { inputStream.close (); } catch (Exception ex) { }
        }

        // Errors reported through onError or onOutOfBoundProp, and failed batches, do not throw,
        // so they reach the result only through isError here.
        return (isError)?-1:0;
    }

    @Override
    public boolean onEndVObject (VObject obj) 
    {
        boolean rc = false;
        
        if (!isError)
        {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation> ();
            ops.add (ContentProviderOperation.newInsert (ContactsContract.RawContacts.CONTENT_URI)
                 .withValue (ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                 .withValue (ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                 .build());
    
            // The helpers only append to ops; their order fixes the order of rows in the batch,
            // but each row depends only on operation 0.
            setNames  (obj, ops);
            setTelNumber   (obj, ops);
            setEMail   (obj, ops);
            setBirthday   (obj, ops);
            setPostalAddress   (obj, ops);
            setNote   (obj, ops);
            setPhoto    (obj, ops);

            // A failed batch marks the whole task as failed, and from then on every later card
            // skips its insert as well.
            try
            { 
                ContentResolver cr = context.getContentResolver();
                cr.applyBatch(ContactsContract.AUTHORITY, ops);
            }
            catch (Exception ex)
            {
                isError = true;
                Log.e (this.getClass().getName (), ex.toString ());
            }

            // Cancellation is checked only after the card has been applied, so a cancel never
            // interrupts a card halfway through building its batch.
            rc = (isCancelled ())?false:true;
        }

        return rc;
    }

    /**
     * Maps one parameter's attribute id to an Email TYPE value, or to TYPE_OTHER for ids that are
     * not listed. The service names and PREF all give TYPE_CUSTOM; setEMail then picks a label for
     * the service names, but PREF has no label case there.
     */
    private int parseEMailParam (PropertyParameter prm)
    {
        int subTypeParam = CommonDataKinds.Email.TYPE_OTHER;  // other
        switch (prm.getAttribId())
        {
            case ATRCD_EMAIL_AOL :
            case ATRCD_EMAIL_APPLE :
            case ATRCD_EMAIL_ATT :
            case ATRCD_EMAIL_CIS :
            case ATRCD_EMAIL_EWORLD :
            case ATRCD_EMAIL_INET :
            case ATRCD_EMAIL_IBM :
            case ATRCD_EMAIL_MCI :
            case ATRCD_EMAIL_PSHARE :
            case ATRCD_EMAIL_PRODIGY :
            case ATRCD_EMAIL_TLX :
            case ATRCD_EMAIL_X400 :
            case ATRCD_TYP_PREF :
                subTypeParam = CommonDataKinds.Email.TYPE_CUSTOM; // custom
                break;
            case ATRCD_EMAIL_CELL :
                subTypeParam = CommonDataKinds.Email.TYPE_MOBILE;  // mobile
                break;
            case ATRCD_TYP_WORK :
                subTypeParam = CommonDataKinds.Email.TYPE_WORK;  // work
                break;
            case ATRCD_TYP_HOME :
                subTypeParam = CommonDataKinds.Email.TYPE_HOME;  // home
                break;
            default:
                break;
        }

        return subTypeParam;
    }

    /**
     * Maps one parameter's attribute id to a Phone TYPE value, or to TYPE_OTHER by default. BBS,
     * MODEM and VIDEO give TYPE_CUSTOM and receive their labels in setTelNumber; MSG maps to
     * TYPE_MMS and PREF to TYPE_MAIN.
     */
    private int parseTelParam (PropertyParameter prm)
    {
        int subTypeParam = CommonDataKinds.Phone.TYPE_OTHER; // other
        switch (prm.getAttribId())
        {
            case ATRCD_TEL_BBS :
            case ATRCD_TEL_MODEM :
            case ATRCD_TEL_VIDEO :
                subTypeParam = CommonDataKinds.Phone.TYPE_CUSTOM; // custom
                break;
            case ATRCD_TEL_CAR :
                subTypeParam = CommonDataKinds.Phone.TYPE_CAR; // car
                break;
            case ATRCD_TEL_CELL :
                subTypeParam = CommonDataKinds.Phone.TYPE_MOBILE; // mobile
                break;
            case ATRCD_TEL_PAGER :
                subTypeParam = CommonDataKinds.Phone.TYPE_PAGER; // pager
                break;
            case ATRCD_TYP_WORK :
                subTypeParam = CommonDataKinds.Phone.TYPE_WORK; // work
                break;
            case ATRCD_TEL_ISDN :
                subTypeParam = CommonDataKinds.Phone.TYPE_ISDN; // ISDN
                break;
            case ATRCD_TYP_HOME :
                subTypeParam = CommonDataKinds.Phone.TYPE_HOME; // home
                break;
            case ATRCD_TEL_MSG :
                subTypeParam = CommonDataKinds.Phone.TYPE_MMS; // MMS
                break;
            case ATRCD_TYP_PREF :
                subTypeParam = CommonDataKinds.Phone.TYPE_MAIN; // main
                break;
            default:
                break;
        }

        return subTypeParam;

    }

    /**
     * Takes only the first BDAY property and stores its getAllValues text unchanged as the
     * START_DATE of a birthday event; no date format is checked or converted here. A missing or
     * empty BDAY adds no row.
     */
    private void setBirthday (VObject obj, ArrayList<ContentProviderOperation> ops)
    {
        String strBirthday = "";
        
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_BDAY);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            strBirthday = prp.getAllValues ("");
        }

        if (strBirthday.length () != 0)
        {
            ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                    .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                    .withValue (Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue (CommonDataKinds.Event.START_DATE, strBirthday)
                    .withValue (CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .build ());
        }
    }

    /**
     * Adds one email row per EMAIL property, even when the property has no value; in that case
     * DATA is the empty string.
     */
    private void setEMail (VObject obj, ArrayList<ContentProviderOperation> ops)
    {
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_EMAIL);
        if (prpList != null && prpList.size () > 0)
        {
            Iterator<Property> itPrp = prpList.iterator ();
            while (itPrp.hasNext ())
            {
                Property prp = itPrp.next ();
                String customTypeString = "";
                String val = "";

                // Each parameter overwrites the type, so the last parameter decides. For example,
                // HOME then AOL stores TYPE_CUSTOM labelled AOL, while AOL then HOME stores
                // TYPE_HOME. Every parameter is passed to parseEMailParam, with no check of its
                // parameter id.
                int subTypeParam = CommonDataKinds.Email.TYPE_OTHER;

                {
                    Iterator<PropertyParameter> itPrm = prp.getParamIterator ();
                    while (itPrm.hasNext ())
                    {
                        PropertyParameter prm = itPrm.next ();
                        subTypeParam = parseEMailParam (prm);
                        // Only the service names set a label here. PREF also maps to TYPE_CUSTOM
                        // but matches no case, so the label stays empty or keeps a service name
                        // set by an earlier parameter.
                        if (subTypeParam == CommonDataKinds.Email.TYPE_CUSTOM)
                        {
                            switch (prm.getAttribId())
                            {
                                case ATRCD_EMAIL_AOL :
                                     customTypeString = "AOL";
                                     break;
                                case ATRCD_EMAIL_APPLE :
                                     customTypeString = "Apple";
                                     break;
                                case ATRCD_EMAIL_ATT :
                                     customTypeString = "ATT";
                                     break;
                                case ATRCD_EMAIL_CIS :
                                     customTypeString = "CIS";
                                     break;
                                case ATRCD_EMAIL_EWORLD :
                                     customTypeString = "eWorld";
                                     break;
                                case ATRCD_EMAIL_INET :
                                     customTypeString = "Internet";
                                     break;
                                case ATRCD_EMAIL_IBM :
                                     customTypeString = "IBM";
                                     break;
                                case ATRCD_EMAIL_MCI :
                                     customTypeString = "MCI";
                                     break;
                                case ATRCD_EMAIL_PSHARE :
                                     customTypeString = "Pshare";
                                     break;
                                case ATRCD_EMAIL_PRODIGY :
                                     customTypeString = "Prodigy";
                                     break;
                                case ATRCD_EMAIL_TLX :
                                     customTypeString = "TLX";
                                     break;
                                case ATRCD_EMAIL_X400 :
                                    customTypeString = "X400";
                                    break;
                            }
                        }                        
                    }
                }

                // Only the first value is stored as the address; any further values are ignored.
                if (prp.getValueCount () > 0)
                {
                    val = prp.getValueAt (0);
                }

                // The LABEL column is written only for TYPE_CUSTOM rows.
                if (subTypeParam != CommonDataKinds.Email.TYPE_CUSTOM)
                {
                    ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                            .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                            .withValue (Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue (CommonDataKinds.Email.TYPE, subTypeParam)
                            .withValue (CommonDataKinds.Email.DATA, val)
                            .build ());
                }
                else
                {
                    ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                            .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                            .withValue (Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue (CommonDataKinds.Email.TYPE, subTypeParam)
                            .withValue (CommonDataKinds.Email.LABEL, customTypeString)
                            .withValue (CommonDataKinds.Email.DATA, val)
                            .build ());
                }
            }
        }
    }
    
    /**
     * Writes at most one structured-name row, built from the first FN, N and SND properties. N
     * components go in order to family, given, middle, prefix and suffix. SND fills only the
     * phonetic family, given and middle names, so its fourth and fifth components are read but not
     * stored.
     */
    private void setNames (VObject obj, ArrayList<ContentProviderOperation> ops)
    {
        String dispName = "";
        // These arrays are filled with empty strings only when the matching property exists;
        // otherwise their elements stay null, and those nulls are what the row carries.
        String[] nameValueArray = new String[5];
        String[] soundValueArray = new String[5];  //* Phonetic name
        
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_FN);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            dispName = prp.getAllValues ("");
        }

        boolean isNameExist = false;
        prpList = obj.findPrpByCode (PRPCD_N);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            
            for (int i = 0; i < nameValueArray.length; i++)
            {
                nameValueArray[i] = "";
            }

            // Components beyond five are dropped, and missing ones stay empty. For example, a
            // two-value N property Doe, John gives family Doe, given John, and empty middle,
            // prefix and suffix.
            int count = Math.min (prp.getValueCount (), nameValueArray.length);
            for (int i = 0; i < count; i++)
            {
                nameValueArray[i] = prp.getValueAt (i);
                // A property whose components are all empty does not count as a name.
                if (nameValueArray[i].length () > 0)
                {
                    isNameExist = true;
                }
            }
        }

        boolean isSoundExist = false;
        prpList = obj.findPrpByCode (PRPCD_SND);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            
            for (int i = 0; i < soundValueArray.length; i++)
            {
                soundValueArray[i] = "";
            }

            int count = Math.min (prp.getValueCount (), soundValueArray.length);
            for (int i = 0; i < count; i++)
            {
                soundValueArray[i] = prp.getValueAt (i);
                if (soundValueArray[i].length () > 0)
                {
                    isSoundExist = true;
                }
            }
        }

        // The row is written if any name component, the display name or any phonetic component is
        // non-empty, so a card with only FN still gets a row with DISPLAY_NAME set.
        if ((isNameExist == true) || (dispName.length () != 0) || (isSoundExist == true))
        {
            ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                .withValue (Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue (StructuredName.FAMILY_NAME, nameValueArray[0])
                .withValue (StructuredName.GIVEN_NAME, nameValueArray[1])
                .withValue (StructuredName.MIDDLE_NAME, nameValueArray[2])
                .withValue (StructuredName.PREFIX, nameValueArray[3])
                .withValue (StructuredName.SUFFIX, nameValueArray[4])
                .withValue (StructuredName.PHONETIC_FAMILY_NAME, soundValueArray[0])
                .withValue (StructuredName.PHONETIC_GIVEN_NAME, soundValueArray[1])
                .withValue (StructuredName.PHONETIC_MIDDLE_NAME, soundValueArray[2])
                .withValue (StructuredName.DISPLAY_NAME, dispName)
                .build ());
        }
        
    }

    /**
     * Uses only the first NOTE property; a missing or empty note adds no row.
     */
    private void setNote (VObject obj, ArrayList<ContentProviderOperation> ops) 
    {
        String memoValue = "";

        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_NOTE);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            memoValue = prp.getAllValues ("");
        }
        
        if (memoValue.length() != 0)
        {
            ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                    .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                    .withValue (Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                    .withValue (Note.NOTE, memoValue)
                    .build ());
        }
    }

    /**
     * Adds the first byte value of the first PHOTO property as the contact photo. The bytes are
     * first written to photo.tmp under the app's directory on external storage, and each card's
     * photo overwrites that same file. If the write throws, the method returns without adding the
     * photo row, while the card's other rows are still applied. The inserted row carries the byte
     * array itself.
     */
    private void setPhoto (VObject obj, ArrayList<ContentProviderOperation> ops) 
    {
        byte[] photoByteArray = null;
        
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_PHOTO);
        if (prpList != null && prpList.size () > 0)
        {
            Property prp = prpList.get (0);
            photoByteArray = prp.getByteValueAt (0);
        }

        // Both a null value and a zero-length value skip the photo.
        if (photoByteArray != null)
        {
            if (photoByteArray.length != 0)
            {
                try
                {
                    File outputDir = new File (Environment.getExternalStorageDirectory ().getPath () + "/Android/data/"+context.getPackageName ());
                    File outputFile = new File (outputDir, "/photo.tmp");
                    FileOutputStream outputStream = new FileOutputStream(outputFile);

                    outputStream.write (photoByteArray, 0, photoByteArray.length);
                    outputStream.close ();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace ();        
                    Log.e (this.getClass ().getName (), "setPhoto error occurred");
                    return;
                }

                ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                        .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                        .withValue (Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                        .withValue (Photo.PHOTO, photoByteArray)
                        .build ());

            }
        }

    }

    /**
     * Adds one postal row per ADR property that has at least one non-empty component. The seven
     * components map in order to PO box, neighbourhood, street, city, region, postcode and
     * country.
     */
    private void setPostalAddress (VObject obj, ArrayList<ContentProviderOperation> ops) 
    {
        // One array is shared by all ADR properties of the card, which is why it is reset for each
        // property below.
        String[] postValueArray = new String[7];
        
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_ADR);
        if (prpList != null && prpList.size () > 0)
        {
            Iterator<Property> itPrp = prpList.iterator ();
            while (itPrp.hasNext ())
            {
                Property prp = itPrp.next ();
                String customTypeString = "";

                int subTypeParam = CommonDataKinds.StructuredPostal.TYPE_OTHER;
                Iterator<PropertyParameter> itPrm = prp.getParamIterator ();
                while (itPrm.hasNext ())
                {
                    PropertyParameter prm = itPrm.next ();
                    int propertyId = prm.getParamId ();
                    
                    // Charset and encoding parameters are skipped, so they cannot reset the
                    // address type. Any other parameter resets the type to TYPE_OTHER before
                    // matching, so the last such parameter decides; for example, WORK followed by
                    // an unlisted attribute gives TYPE_OTHER.
                    if ((propertyId == PRMCD_CHR) || (propertyId == PRMCD_ENC))
                    {
                        // none
                    }
                    else
                    {
                        subTypeParam = CommonDataKinds.StructuredPostal.TYPE_OTHER;  //  other
                        switch (prm.getAttribId())
                        {
                            case ATRCD_TYP_HOME :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_HOME;  //  Home
                                break;
                            case ATRCD_TYP_WORK :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_WORK;  //  Work
                                break;
                            case ATRCD_ADR_DOM :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_CUSTOM;  //  Custom type
                                customTypeString = "Domestic";
                                break;
                            case ATRCD_ADR_INTL :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_CUSTOM;  //  Custom type
                                customTypeString = "International";
                                break;
                            case ATRCD_ADR_POST :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_CUSTOM;  //  Custom type
                                customTypeString = "Postal";
                                break;
                            case ATRCD_ADR_PARC :
                                subTypeParam = CommonDataKinds.StructuredPostal.TYPE_CUSTOM;  //  Custom type
                                customTypeString = "Bundle";
                                break;
                            default :
                                break;
                        }
                    }
                }                    

                // Without this reset, a shorter ADR would keep trailing components from the
                // previous property. A seven-part address followed by a three-part one would give
                // the second address the first one's city, region, postcode and country.
                for (int i = 0; i < postValueArray.length; i++)
                {
                    postValueArray[i] = "";
                }

                boolean isPostExist = false;
                int count = Math.min (prp.getValueCount (), postValueArray.length);
                for (int i = 0; i < count; i++)
                {
                    postValueArray[i] = prp.getValueAt (i);
                    if (postValueArray[i].length () > 0)
                    {
                        isPostExist = true;
                    }
                }

                if (isPostExist)
                {
                    ContentProviderOperation.Builder build = ContentProviderOperation.newInsert (Data.CONTENT_URI);
                    build.withValueBackReference (Data.RAW_CONTACT_ID, 0)
                         .withValue (Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                         .withValue (CommonDataKinds.StructuredPostal.TYPE, subTypeParam);
                    // LABEL is written only for custom types. customTypeString may still hold a
                    // label from an earlier parameter when the final type is home, work or other,
                    // and in that case it is not written.
                    if (subTypeParam == CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
                    {
                        build.withValue (CommonDataKinds.StructuredPostal.LABEL, customTypeString);
                    }
                    build.withValue (CommonDataKinds.StructuredPostal.POBOX, postValueArray[0])
                         .withValue (CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postValueArray[1])
                         .withValue (CommonDataKinds.StructuredPostal.STREET, postValueArray[2])
                         .withValue (CommonDataKinds.StructuredPostal.CITY, postValueArray[3])
                         .withValue (CommonDataKinds.StructuredPostal.REGION, postValueArray[4])
                         .withValue (CommonDataKinds.StructuredPostal.POSTCODE, postValueArray[5])
                         .withValue (CommonDataKinds.StructuredPostal.COUNTRY, postValueArray[6]);
                    ops.add (build.build ());
                }
            }
        }

    }

    /**
     * Adds one phone row per TEL property, taking the first value as the number, or the empty
     * string if there is none. As in setEMail, every parameter overwrites the type and the last
     * one wins, so a parameter whose attribute id is not listed turns the type back to TYPE_OTHER.
     */
    private void setTelNumber (VObject obj, ArrayList<ContentProviderOperation> ops)
    {
        ArrayList<Property> prpList = obj.findPrpByCode (PRPCD_TEL);
        if (prpList != null && prpList.size () > 0)
        {
            Iterator<Property> itPrp = prpList.iterator ();
            while (itPrp.hasNext ())
            {
                Property prp = itPrp.next ();
                String customTypeString = "";
                String val = "";

                int subTypeParam = CommonDataKinds.Phone.TYPE_OTHER;  // TYPE_OTHER;
                Iterator<PropertyParameter> itPrm = prp.getParamIterator ();
                while (itPrm.hasNext ())
                {
                    PropertyParameter prm = itPrm.next ();
                    subTypeParam = parseTelParam (prm);
                    // parseTelParam gives TYPE_CUSTOM only for BBS, MODEM and VIDEO, so each of
                    // them finds its label in this switch.
                    if (subTypeParam == CommonDataKinds.Phone.TYPE_CUSTOM)
                    {
                        switch (prm.getAttribId())
                        {
                            case ATRCD_TEL_BBS :
                                 subTypeParam = CommonDataKinds.Phone.TYPE_CUSTOM;
                                 customTypeString = "BBS";
                                 break;
                            case ATRCD_TEL_MODEM :
                                subTypeParam = CommonDataKinds.Phone.TYPE_CUSTOM;
                                customTypeString = "Modem";
                                break;
                            case ATRCD_TEL_VIDEO :
                                subTypeParam = CommonDataKinds.Phone.TYPE_CUSTOM;
                                customTypeString = "Video";
                                break;
                        }
                    }                        
                }

                if (prp.getValueCount () > 0)
                {
                    val = prp.getValueAt (0);
                }

                if (subTypeParam != CommonDataKinds.Phone.TYPE_CUSTOM)
                {
                    ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                            .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                            .withValue (Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue (CommonDataKinds.Phone.TYPE, subTypeParam)
                            .withValue (CommonDataKinds.Phone.NUMBER, val)
                            .build ());
                }
                else
                {
                    ops.add (ContentProviderOperation.newInsert (Data.CONTENT_URI)
                            .withValueBackReference (Data.RAW_CONTACT_ID, 0)
                            .withValue (Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue (CommonDataKinds.Phone.TYPE, subTypeParam)
                            .withValue (CommonDataKinds.Phone.LABEL, customTypeString)
                            .withValue (CommonDataKinds.Phone.NUMBER, val)
                            .build ());
                }

            }
        }
    }

    /**
     * Must be called before the task finishes for onPostExecute to deliver the result; while the
     * listener is null, the result is dropped.
     */
    public void setOnCompletedEventListener (IDraroRexSetCompletedEventListener listener) 
    {
        onCompletedListener = listener;
    }

    /**
     * Any parser error makes the whole task report -1. Cards already applied stay in the provider,
     * and cards that end after this are not written.
     */
    @Override
    public void onError (VObjectParser parser, int errCode) 
    {
        isError = true;
    }

    @Override
    public void onOutOfBoundProp (VObjectParser parser, Property prop) 
    {
        isError = true;
    }

}
