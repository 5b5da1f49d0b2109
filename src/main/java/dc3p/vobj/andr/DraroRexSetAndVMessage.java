/*
 * Stores one parsed vMessage as a single row in the app's own message content provider, on a
 * background thread. doInBackground takes the body object via getVBody and fills account, sender,
 * recipient, subject, body bytes and date columns. The three setColumn helpers then add mailbox,
 * status and type columns to the same builder, and one applyBatch call inserts the row. The status
 * is -1 when no body is found, a helper returns false, or the insert throws, and 0 otherwise;
 * onPostExecute hands it to the optional listener.
 */
package dc3p.vobj.andr;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.Property;
import drarorex.VBodyContent;
import drarorex.VMessageDefinitionConstants;
import drarorex.VObject;

import java.util.ArrayList;

public class DraroRexSetAndVMessage extends AsyncTask<VObject, Void, Integer>
{
	private Context context;
	private Account account;
	/**
	 * Fixed at construction; decides the value written to the box column.
	 */
	private VMessageTypes mailBox;
	
	/**
	 * the event listener. It may be null.
	 */
	private IDraroRexSetCompletedEventListener onCompletedListener;
	
	// ====================================================================================

	public DraroRexSetAndVMessage(Context context, Account account, VMessageTypes mailBox) {
		this.context = context;
		this.account = account;
		this.mailBox = mailBox;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		if (null != this.onCompletedListener)
			this.onCompletedListener.onSetValueToContentProviderCompleted(result);
	}
	
	// ====================================================================================

	@Override
	protected Integer doInBackground(VObject... vmessages) {
		Integer result = 0;

		// Only the first argument is stored; an empty argument array throws here.
		VObject vmessage = vmessages[0];

		VBodyContent body = VMessageDefinitionConstants.getVBody(vmessage);
		// A missing body ends the task with -1 before any column or insert is prepared.
		if (null == body)
		{
			result = -1;
		}
		else
		{
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VMessageContentProvider.CONTENT_URI)
				.withValue("account_name", this.account.name)
				.withValue("address_from", body.mailFrom)
				.withValue("address_to", body.mailTo)
				.withValue("subject", body.subject)
				.withValue("body", body.toByteArray())
				.withValue("date", body.date);
			
			// Each helper adds its column to the shared builder. && stops at the first false,
			// though as written all three helpers return true.
			if (true == this.setColumn_XIrmcBox(vmessage, builder) &&
				true == this.setColumn_XIrmcStatus(vmessage, builder) &&
				true == this.setColumn_XIrmcType(vmessage, builder))
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				ops.add(builder.build());
				try
				{
					// The authority string must match the one the message provider is registered
					// under, or applyBatch throws and the status becomes -1.
					this.context.getContentResolver().applyBatch("dc3p.vobj.andr.vmessagecontentprovider", ops);
				}
				catch(Exception ex)
				{
					Log.e(this.getClass().getName(), ex.toString());
					result = -1;
				}
			}
			else
				result = -1;
		}
		
		return result;
	}
	
	/**
	 * Translates the mailbox chosen at construction into the box column; an enum value other than
	 * the three listed keeps the inbox default.
	 */
	private boolean setColumn_XIrmcBox(VObject vmessage, ContentProviderOperation.Builder builder)
	{
		int value = VMessageContentProviderConstants.MAIL_BOX_IN;
		
		switch(this.mailBox)
		{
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
				break;
		}

		builder.withValue("box", value);
		
		return true;
	}
	
	/**
	 * Sets xirmcstatus only when the first value of the status property is exactly READ or UNREAD.
	 * Any other text, for example lower-case read, leaves the column unset and still returns true.
	 */
	private boolean setColumn_XIrmcStatus(VObject vmessage, ContentProviderOperation.Builder builder)
	{
		int value;
		String strValue = "";
		ArrayList<Property> prps = vmessage.findPrpByCode(VMessageDefinitionConstants.PRPCD_XIRMCSTAT);
		
		if(null != prps && prps.size() > 0)
		{
			Property prp = prps.get(0);
			strValue = prp.getValueAt(0);
    	}

		if (strValue.length() != 0)
		{
			if (strValue.equals("READ"))
			{
				value = VMessageContentProviderConstants.XIRMC_STATUS_READ;
			}
			else if (strValue.equals("UNREAD"))
			{
				value = VMessageContentProviderConstants.XIRMC_STATUS_UNREAD;
			}
			else
				return true;
			
			builder.withValue("xirmcstatus", value);
		}
		
		return true;
	}
	
	/**
	 * Copies the first value of the type property unchanged into the type column, and only when
	 * that value is non-empty.
	 */
	private boolean setColumn_XIrmcType(VObject vmessage, ContentProviderOperation.Builder builder)
	{
		String value = "";
		ArrayList<Property> prps = vmessage.findPrpByCode(VMessageDefinitionConstants.PRPCD_XIRMCTYPE);
		
		if(null != prps && prps.size() > 0)
		{
			Property prp = prps.get(0);
			value = prp.getValueAt(0);
    	}

		if (value.length() != 0)
		{
			builder.withValue("type", value);
		}
		
		return true;
	}
	
	public void setOnCompletedEventListener(IDraroRexSetCompletedEventListener listener)
	{
		this.onCompletedListener = listener;
	}
}
