/*
 * Imports the vObject content of a received file (vCard, vBookmark, vCalendar or vMessage) into
 * Android storage, choosing the handler by the selection type from the launching intent. Every
 * type except bookmark first shows an account selector and waits for its completion callback,
 * while bookmark calls that callback straight away with no accounts. The callback shows a
 * cancellable spinner dialog and starts the type-specific parser task with this activity as its
 * completion listener. On completion the dialog is dismissed, a toast reports success or error,
 * and the activity finishes; the dialog's negative button cancels the running task instead.
 */
package com.belsatec.android.irdasample.server;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.DraroRexSetAndVBookmark;
import dc3p.vobj.andr.DraroRexSetAndVCalendar;
import dc3p.vobj.andr.DraroRexSetAndVCard;
import dc3p.vobj.andr.DraroRexSetAndVMessage;
import dc3p.vobj.andr.DraroRexVBookmarkMultiParser;
import dc3p.vobj.andr.DraroRexVCalendarMultiParser;
import dc3p.vobj.andr.DraroRexVCardMultiParser;
import dc3p.vobj.andr.DraroRexVMessageMultiParser;
import dc3p.vobj.andr.IDraroRexSetCompletedEventListener;
import dc3p.vobj.andr.VMessageTypes;

import drarorex.Property;
import drarorex.VObject;
import drarorex.VObjectParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IrDASampleServerParseActivity extends Activity implements AccountSelector.OnSelectionCompletedEventListener, IDraroRexSetCompletedEventListener,DialogInterface.OnClickListener  ,VObjectParser.ParseEventListener{

	/**
	 * Data string of the launching intent, passed unchanged to the File constructor as the path to
	 * read.
	 */
	private String fileToParse;
	private boolean isMultiParse;
	/**
	 * Set by the parser callbacks onError and onOutOfBoundProp, and read after a synchronous
	 * single-object parse.
	 */
	private boolean isError;
	/**
	 * Created only in onSelectionCompleted and null before that, which is why
	 * dismissProgressDialog checks for null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static, so the value is shared by all instances; each onCreate overwrites it, and
	 * cancelParse reads it to pick the task to cancel.
	 */
	private static int m_SelectType = 0;
	Uri recvpath = null;
	/**
	 * One single-object task and one multi-parser field per type; cancelParse tries the
	 * single-object field first, then the multi-parser.
	 */
	DraroRexSetAndVBookmark singleVObjectBookmark;
	DraroRexSetAndVCalendar singleVObjectVcalendar;
	DraroRexSetAndVCard singleVObjectVcard;
	DraroRexSetAndVMessage singleVObjectEmail;
	DraroRexVBookmarkMultiParser multiParseBookmark;
	DraroRexVCalendarMultiParser multiParseVcalendar;

	DraroRexVCardMultiParser multiParseVcard;
	DraroRexVMessageMultiParser multiParseEmail;

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	Intent intent = this.getIntent();
    	fileToParse = intent.getDataString();
    	// Falls back to TYPE_ADDRESS (vCard) when the extra is absent.
    	m_SelectType = intent.getIntExtra(IrDASampleIntent.SEL_TYPE, IrDASampleIntent.TYPE_ADDRESS);

    	if(m_SelectType == IrDASampleIntent.TYPE_BOOKMARK) { // bookmark needs no account
    		// Passes a null account list and category 0, so parsing starts at once without showing
    		// any selector view.
    		onSelectionCompleted(null,0);
    	}else{
    		// Parsing is deferred until the selector calls onSelectionCompleted.
    		ShowAccountSelector();
    	}
    }

	/**
	 * Shows account selecting view
	 */
	private void ShowAccountSelector()
	{
		AccountSelector accountSelector = new AccountSelector(IrDASampleServerParseActivity.this,
								0);
		accountSelector.inflateView(true);
		accountSelector.setOnSelectionCompletedEventListener(this);
		// Replaces the activity's content with the selector's view; the listener registered above
		// is what later starts parsing.
		IrDASampleServerParseActivity.this.setContentView(accountSelector.getView());
		Toast.makeText(
				this,
				getString(ResourceUtility.getStringId(getBaseContext(),
						"toast_select_account")), Toast.LENGTH_LONG).show();
	}

	/**
	 * Entry point for parsing, reached either from the account selector or directly from onCreate
	 * for bookmarks.
	 */
	@Override
	public void onSelectionCompleted(ArrayList<Account> selectedAccounts, int requestCategory) {
			// Forced to true here, so the whole-file multi-parser branch is the one taken.
			isMultiParse = true;
			if (isMultiParse) {
				File fileStream;
				try {
					fileStream = new File(fileToParse);
				} catch (Exception ex) {
					Log.e(getPackageName(), Log
							.getStackTraceString(ex.getCause()));
					Toast.makeText(
							this,
							getString(ResourceUtility.getStringId(
									getBaseContext(), "toast_parse_error")),
							Toast.LENGTH_LONG).show();
					// Finishing and returning here means no dialog is shown and no parser is
					// created when the File cannot be built.
					this.finish();
					return;
				}

				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(ResourceUtility.getStringId(
						getBaseContext(), "parser_dialog_title"));
				progressDialog.setMessage(getString(ResourceUtility.getStringId(
						getBaseContext(), "parser_dialog_content")));
				// Cancellation goes through the negative button, whose handler is this activity's
				// onClick, which cancels the running task.
				progressDialog.setCancelable(true);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(ResourceUtility.getStringId(getBaseContext(),
								"irda_cancel")), this);
				// Only the first selected account is used; the account stays null when the list is
				// null or empty, as on the bookmark path.
				Account account = null;
				if (selectedAccounts != null && selectedAccounts.size() > 0)
					    account = selectedAccounts.get(0);
				// Shown before the task starts and dismissed in
				// onSetValueToContentProviderCompleted.
				progressDialog.show();
				// A type that matches none of the four cases starts no task.
				switch (m_SelectType) {
				// vCard
				case IrDASampleIntent.TYPE_ADDRESS:
					multiParseVcard = new DraroRexVCardMultiParser(this,
							fileStream, account);
					// The listener is registered before execute so that completion reaches
					// onSetValueToContentProviderCompleted.
					multiParseVcard.setOnCompletedEventListener(this);
					try {
						// A failure to start is only logged; no toast is shown and the activity
						// does not finish here.
						multiParseVcard.execute();
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				// vBookmark
				case IrDASampleIntent.TYPE_BOOKMARK:

					multiParseBookmark = new DraroRexVBookmarkMultiParser(this,
							fileStream);
					multiParseBookmark.setOnCompletedEventListener(this);
					try {
						multiParseBookmark.execute();
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				// vCalendar
				case IrDASampleIntent.TYPE_CALENDAR:
					multiParseVcalendar = new DraroRexVCalendarMultiParser(this,
							fileStream, account);
					multiParseVcalendar.setOnCompletedEventListener(this);
					try {
						multiParseVcalendar.execute();
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				// vMessage
				case IrDASampleIntent.TYPE_EMAIL:
					// Received messages are stored with the INBOX message type.
					VMessageTypes vmsgtype = VMessageTypes.INBOX;
					multiParseEmail = new DraroRexVMessageMultiParser(this,
							fileStream, account, vmsgtype);
					multiParseEmail.setOnCompletedEventListener(this);
					try {
						multiParseEmail.execute();
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				}
			} else {
				// Single-object path: the file is parsed synchronously into one VObject, with this
				// activity as parse listener, before the set task for the type is created.
				VObject vobj;
				try {
					FileInputStream fileStream = new FileInputStream(new File(
							fileToParse));

					VObjectParser parser = new VObjectParser();
					parser.setParseEventListener(this);
					vobj = parser.parse(fileStream);
					fileStream.close();
					// isError may have been raised by onError or onOutOfBoundProp while parse ran.
					if (this.isError) {
						Toast.makeText(
								this,
								getString(ResourceUtility.getId(
										getBaseContext(), "toast_parse_error")),
								Toast.LENGTH_LONG).show();
						return;
					}

				} catch (Exception ex) {
					Log.e(this.getPackageName(), Log.getStackTraceString(ex
							.getCause()));
					Toast.makeText(
							this,
							getString(ResourceUtility.getStringId(
									this.getBaseContext(), "toast_parse_error")),
							Toast.LENGTH_LONG).show();
					return;
				}
			    Account account = null;
			    if (selectedAccounts != null && selectedAccounts.size() > 0)
				account = selectedAccounts.get(0);

				switch (m_SelectType) {
				case IrDASampleIntent.TYPE_ADDRESS:
					singleVObjectVcard = new DraroRexSetAndVCard(this, account);
					singleVObjectVcard.setOnCompletedEventListener(this);
					try {
						singleVObjectVcard.execute(vobj);

					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				case IrDASampleIntent.TYPE_BOOKMARK:

					singleVObjectBookmark = new DraroRexSetAndVBookmark(this);
					singleVObjectBookmark.setOnCompletedEventListener(this);
					try {
						singleVObjectBookmark.execute(vobj);
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				case IrDASampleIntent.TYPE_CALENDAR:
					singleVObjectVcalendar = new DraroRexSetAndVCalendar(this, account);
					singleVObjectVcalendar.setOnCompletedEventListener(this);
					try {
						singleVObjectVcalendar.execute(vobj);
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				case IrDASampleIntent.TYPE_EMAIL:
					VMessageTypes vmsgtype = VMessageTypes.INBOX;
					singleVObjectEmail = new DraroRexSetAndVMessage(this,account,vmsgtype);
					singleVObjectEmail.setOnCompletedEventListener(this);
					try {
						singleVObjectVcard.execute(vobj);
					} catch (Exception ex) {
						Log.e(this.getClass().getName(), Log
								.getStackTraceString(ex.getCause()));
					}
					break;
				}
			}
	  }

	/**
	 * A result code of 0 counts as success and any other value as an error; the activity finishes
	 * either way.
	 */
	@Override
	public void onSetValueToContentProviderCompleted(int resultCode) {
		dismissProgressDialog();
		if (resultCode == 0) {
			Toast
					.makeText(
							this,
							getString(ResourceUtility.getStringId(
									getBaseContext(), "toast_register_complete")),
							Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					this,
					getString(ResourceUtility.getStringId(getBaseContext(),
							"toast_register_error")), Toast.LENGTH_LONG).show();
		}
		finish();
	}


	/**
	 * Cancel/Close Progress Dialog
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This handler is registered only on the dialog, so progressDialog is already set here;
		// cancelProgressDialog itself does no null check.
		cancelProgressDialog();
		cancelParse();
		Toast.makeText(
				this,
				getString(ResourceUtility.getStringId(getBaseContext(),
						"toast_register_cancel")), Toast.LENGTH_LONG).show();
		finish();
	}

    /**
     * Receive error code when parsing error was occurred.
     * @param parser
     * @param errorCode
     */
    @Override
    public void onError(VObjectParser parser, int errorCode)
    {
    	// Only records the failure; the code after parser.parse checks the flag.
    	this.isError = true;
    	return;
    }

	@Override
	public void onOutOfBoundProp(VObjectParser parser, Property prop) {
		// just set bool value to true
		this.isError = true;
		return;
	}

	/**
	 * Cancel Progress Dialog
	 *
	 */
	protected void cancelProgressDialog() {
		progressDialog.cancel();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Calling cancel of selected VObject set class
	 */
	public void cancelParse() {
		switch (m_SelectType) {
		case IrDASampleIntent.TYPE_ADDRESS:
			if (singleVObjectVcard != null)
				singleVObjectVcard.cancel(false);
			else if (multiParseVcard != null)
				multiParseVcard.cancel(false);
			break;
		case IrDASampleIntent.TYPE_BOOKMARK:
			if(singleVObjectBookmark != null)
			singleVObjectBookmark.cancel(false);
			else if (multiParseBookmark != null)
				multiParseBookmark.cancel(false);
			break;
		case IrDASampleIntent.TYPE_CALENDAR:
			if(singleVObjectVcalendar != null)
			singleVObjectVcalendar.cancel(false);
			else if (multiParseVcalendar != null)
				multiParseVcalendar.cancel(false);
			break;
		case IrDASampleIntent.TYPE_EMAIL:
			if(singleVObjectEmail != null)
			singleVObjectEmail.cancel(false);
			else if (multiParseEmail != null)
				multiParseEmail.cancel(false);
			break;
		}
	}
}
