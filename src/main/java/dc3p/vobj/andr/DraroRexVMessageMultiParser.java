/*
 * Parses a stream of vMessage objects in the background and inserts each one into the message
 * content provider as soon as the parser finishes it. doInBackground opens the input, registers
 * this object for the parser's callbacks and runs the parse; onEndVObject then builds and applies
 * one insert per message. Parser errors, a missing body or a failed insert set the shared isError
 * flag, which stops further inserts and makes the task return -1 instead of 0. onPostExecute hands
 * that result to the listener given to setOnCompletedEventListener, so the listener must be set
 * before the task finishes.
 */
package dc3p.vobj.andr;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.IVObjParserEndVObjectListener;
import drarorex.Property;
import drarorex.VBodyContent;
import drarorex.VMessageDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses vMessage data in the background and inserts each message into the message content provider.
 */
public class DraroRexVMessageMultiParser extends AsyncTask<Void, Integer, Integer>
 implements IVObjParserEndVObjectListener, VObjectParser.ParseEventListener {
 /**
  * Used only to reach the content resolver for the inserts.
  */
 private Context context;
 // either inputFile or inputStream must be valid. ( non-null)
 File inputFile;
 InputStream inputStream;
 /**
  * Its name fills the account_name column of every inserted row.
  */
 private Account account;
 /**
  * Written by the parser callbacks during the parse and read afterwards; reset at the start of
  * each doInBackground run.
  */
 private boolean isError;
 /**
  * One box for every message in the input; the messages' own data does not choose it.
  */
 private VMessageTypes mailBox;
 /**
  * When null, the result is computed but not reported.
  */
 private IDraroRexSetCompletedEventListener onCompletedListener;

 /**
  * The file is opened in doInBackground and closed there once parsing ends.
  */
 public DraroRexVMessageMultiParser(Context context, File inputFile, Account account, VMessageTypes mailBox) {
  this.context = context;
  this.inputFile = inputFile;
  this.inputStream = null;
  this.account = account;
  this.mailBox = mailBox;
 }

 /**
  * The caller keeps ownership of the stream; doInBackground leaves it open.
  */
 public DraroRexVMessageMultiParser(Context context, InputStream inputStream, Account account, VMessageTypes mailBox) {
  this.context = context;
  this.inputStream = inputStream;
  this.inputFile = null;
  this.account = account;
  this.mailBox = mailBox;
 }

 @Override
 protected void onPostExecute(Integer result) {
  super.onPostExecute(result);
  if (this.onCompletedListener != null)
   this.onCompletedListener.onSetValueToContentProviderCompleted(result);
 }

 @Override
 protected Integer doInBackground(Void... params) {
  if (this.inputStream == null) {
   try {
    this.inputStream = new FileInputStream(this.inputFile);
   } catch (Exception ex) {
    Log.e(getClass().getName(), ex.toString());
    // Nothing is parsed, but the listener still receives -1 through onPostExecute.
    return -1;
   }
  }
  // Both listeners are registered before parse because the inserts happen inside the parser's
  // callbacks, not after parse returns.
  VObjectParser parser = new VObjectParser();
  parser.setParseEventListener(this);
  parser.setEndVObjectListener(this);
  isError = false;
  try {
   parser.parse(inputStream);
  } catch (Exception ex) {
   Log.e(getClass().getName(), ex.toString());
   return -1;
  } finally {
   // A stream opened here from the file is closed here; a given stream stays open.
   if (this.inputFile != null) try { inputStream.close(); } catch (Exception ex) { }
  }
  // Returns -1 if any message failed, even though rows inserted before the failure stay in the
  // provider.
  if (isError)
   return -1;
  else
   return 0;
 }

 /**
  * Maps the task's mailBox to the box column; the message itself is not read. Always returns true.
  */
 private boolean setColumn_XIrmcBox(VObject vmessage, ContentProviderOperation.Builder builder) {
  int value = VMessageContentProviderConstants.MAIL_BOX_IN;

  switch (this.mailBox) {
  case INBOX:
   value = VMessageContentProviderConstants.MAIL_BOX_IN;
   break;
  case OUTBOX:
   value = VMessageContentProviderConstants.MAIL_BOX_OUT;
   break;
  case SENTBOX:
   value = VMessageContentProviderConstants.MAIL_BOX_SENT;
   break;
  default:
   // If not set, INBOX is assumed.
  }
  builder.withValue("box", value);
  return true;
 }

 private boolean setColumn_XIrmcStatus(VObject vmessage, ContentProviderOperation.Builder builder) {
  String value = "";

  // Only the first value of the first status property is used.
  ArrayList<Property> prps = vmessage.findPrpByCode(VMessageDefinitionConstants.PRPCD_XIRMCSTAT);
  if ((prps != null) && (prps.size() > 0)) {
   Property prp = prps.get(0);
   value = prp.getValueAt(0);
  }
  if (value.length() == 0)
   return true; // do nothing
  int fieldValue = 0;
  // Matching is exact and case-sensitive, so "read" or any other text leaves the column unset, as
  // does a missing property.
  if (value.equals("READ"))
   fieldValue = VMessageContentProviderConstants.XIRMC_STATUS_READ;
  else if (value.equals("UNREAD"))
   fieldValue = VMessageContentProviderConstants.XIRMC_STATUS_UNREAD;
  else
   return true; // do nothing
  builder.withValue("xirmcstatus", fieldValue);
  return true;
 }

 /**
  * Copies the first value of the first type property as it is; empty or missing leaves the column
  * unset. Always returns true.
  */
 private boolean setColumn_XIrmcType(VObject vmessage, ContentProviderOperation.Builder builder) {
  String value = "";

  ArrayList<Property> prps = vmessage.findPrpByCode(VMessageDefinitionConstants.PRPCD_XIRMCTYPE);
  if ((prps != null) && (prps.size() > 0)) {
   Property prp = prps.get(0);
   value = prp.getValueAt(0);
  }
  if (value.length() != 0)
   builder.withValue("type", value);
  return true;
 }

 public void setOnCompletedEventListener(IDraroRexSetCompletedEventListener listener) {
  this.onCompletedListener = listener;
 }

 @Override
 public boolean onEndVObject(VObject vmessage) {
  // once an error has occurred, stop parsing
  if (isError)
   return false;
  // A message without a body marks the whole run as failed, and no row is inserted for it.
  VBodyContent vbody = VMessageDefinitionConstants.getVBody(vmessage);
  if (vbody == null) {
   isError = true;
   return false;
  }
  ContentProviderOperation.Builder builder = ContentProviderOperation
    .newInsert(VMessageContentProvider.CONTENT_URI)
    .withValue("account_name", account.name)
    .withValue("address_from", vbody.mailFrom)
    .withValue("address_to", vbody.mailTo)
    .withValue("subject", vbody.subject)
    .withValue("body", vbody.toByteArray())
    .withValue("date", vbody.date);

  // Each setter shown returns true, so as the code stands none of these branches sets isError.
  if (!setColumn_XIrmcBox(vmessage, builder))
   isError = true;
  if (!setColumn_XIrmcStatus(vmessage, builder))
   isError = true;
  if (!setColumn_XIrmcType(vmessage, builder))
   isError = true;
  // A batch of one is applied per message, so each row is committed on its own; a failed insert is
  // logged and marks the error, but earlier rows remain.
  ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
  operations.add(builder.build());
  try {
   context.getContentResolver().applyBatch("dc3p.vobj.andr.vmessagecontentprovider", operations);
  } catch (Exception ex) {
   Log.e(getClass().getName(), ex.toString());
   isError = true;
  }
  // Cancelling the task stops parsing only after the current message has been inserted.
  if (isCancelled())
   return false;
  else
   return true;
 }

 @Override
 public void onError(VObjectParser parser, int errCode) {
  isError = true;
 }

 @Override
 public void onOutOfBoundProp(VObjectParser parser, Property prop) {
  this.isError = true;
 }
}
