/*
 * Turns one parsed vCard object into a batch of Contacts provider inserts on a background thread,
 * then reports the outcome to an optional listener. doInBackground first queues a raw-contact
 * insert for the given account. Each set* helper then appends data-row inserts that take their raw
 * contact id by back-reference to the result at index 0, so that first insert must stay first in
 * the list. setEMail and setTelNumber turn vCard parameter attributes into provider type codes
 * through parseEMailParam and parseTelParam, and add a label when the type is custom. The whole
 * list goes through one applyBatch call, giving 0 on success or -1 if it throws, and onPostExecute
 * passes that value to the listener.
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
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Takes VObject arguments, publishes no progress, and yields an Integer status of 0 or -1.
 */
public class DraroRexSetAndVCard extends AsyncTask<VObject, Void, Integer>
{
	/**
	 * Supplies the content resolver for the batch and, in setPhoto, the package name used to build
	 * the temporary file path.
	 */
	Context context;
	/**
	 * Its type and name are written into the raw contact row that every data row of the batch
	 * attaches to.
	 */
	Account account;
	
	/**
	 * the event listener. It may be null.
	 */
	private IDraroRexSetCompletedEventListener onCompletedListener;
	
	// ====================================================================================

	public DraroRexSetAndVCard(Context context, Account account) {
		this.context = context;
		this.account = account;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		// The listener is optional; without one the status is computed but goes nowhere.
		if (null != this.onCompletedListener)
			this.onCompletedListener.onSetValueToContentProviderCompleted(result);
	}
	
	// ====================================================================================

	@Override
	protected Integer doInBackground(VObject... vcards) {
		Integer result = 0;

		// Only the first argument is converted, so further VObjects passed to execute are ignored,
		// and an empty argument array throws here.
		VObject obj = vcards[0];

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// This insert must stay at index 0, because every helper below calls
		// withValueBackReference(..., 0) to take the new raw contact's id from its result.
		ops.add(
				ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, this.account.type)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, this.account.name).build()
				);

		// The call order only sets the order of the data rows; each helper adds nothing when its
		// property is absent or carries no text.
		this.setNames(obj, ops);
		
		this.setTelNumber(obj, ops);
		
		this.setEMail(obj, ops);

		this.setBirthday(obj, ops);
		
		this.setPostalAddress(obj, ops);
		
		this.setNote(obj, ops);
		
		this.setPhoto(obj, ops);

		try
		{
			// All queued inserts go in one applyBatch call; any exception is logged and turns the
			// status into -1.
			this.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch(Exception ex)
		{
			Log.e(this.getClass().getName(), ex.toString());
			result = -1;
		}
			
		return result;
	}
	
	/**
	 * Maps one email parameter's attribute id to a provider email type. The named mail services
	 * and PREF all map to TYPE_CUSTOM, which setEMail then labels. CELL maps to mobile, WORK and
	 * HOME map to their own types, and any attribute not listed maps to TYPE_OTHER.
	 */
	private int parseEMailParam(PropertyParameter prm)
	{
		int result;
		
		switch(prm.getAttribId())
		{
			case ATRCD_EMAIL_AOL:
			case ATRCD_EMAIL_APPLE:
			case ATRCD_EMAIL_ATT:
			case ATRCD_EMAIL_CIS:
			case ATRCD_EMAIL_EWORLD:
			case ATRCD_EMAIL_INET:
			case ATRCD_EMAIL_IBM:
			case ATRCD_EMAIL_MCI:
			case ATRCD_EMAIL_PSHARE:
			case ATRCD_EMAIL_PRODIGY:
			case ATRCD_EMAIL_TLX:
			case ATRCD_EMAIL_X400:
			case ATRCD_TYP_PREF:
				result = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
				break;

			case ATRCD_EMAIL_CELL:
				result = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
				break;

			case ATRCD_TYP_WORK:
				result = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
				break;

			case ATRCD_TYP_HOME:
				result = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
				break;
			
			// In setEMail, a PREF parameter gives TYPE_CUSTOM, but its label switch has no case
			// for PREF, so label keeps whatever an earlier parameter set, or the empty string.
			default:
				result = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
				break;
		}
		
		return result;
	}
	
	/**
	 * Maps one telephone parameter's attribute id to a provider phone type. MSG maps to MMS and
	 * PREF to MAIN. BBS, MODEM and VIDEO map to TYPE_CUSTOM so that setTelNumber can label them,
	 * and any attribute not listed maps to TYPE_OTHER.
	 */
	private int parseTelParam(PropertyParameter prm)
	{
		int result;
		
		switch(prm.getAttribId())
		{
			case ATRCD_TEL_MSG:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_MMS;
				break;

			case ATRCD_TEL_CELL:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
				break;

			case ATRCD_TEL_PAGER:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
				break;

			case ATRCD_TEL_BBS:
			case ATRCD_TEL_MODEM:
			case ATRCD_TEL_VIDEO:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
				break;

			case ATRCD_TEL_CAR:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_CAR;
				break;

			case ATRCD_TEL_ISDN:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_ISDN;
				break;

			case ATRCD_TYP_PREF:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
				break;

			case ATRCD_TYP_WORK:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
				break;

			case ATRCD_TYP_HOME:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
				break;

			default:
				result = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
				break;
		}
		
		return result;
	}
	
	/**
	 * Adds a birthday event row from the first BDAY property only, using getAllValues with an
	 * empty string argument. The resulting string is stored as START_DATE with no date parsing,
	 * and no row is added when BDAY is missing or yields an empty string.
	 */
	private void setBirthday(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		String value = "";
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_BDAY);
		
		if(null != prps && prps.size() > 0)
			value = prps.get(0).getAllValues("");
		
		if (value.length() != 0)
		{
			ops.add(
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, value)
					.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
					.build()
					);
		}
	}
	
	/**
	 * Adds one email row for each EMAIL property, in list order, all attached to the raw contact
	 * created at index 0.
	 */
	private void setEMail(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_EMAIL);
		
		if(null != prps && prps.size() > 0)
		{
			String address;
			int type;
			String label;
			
			Iterator<Property> itPrp = prps.iterator();
			while(itPrp.hasNext())
			{
				Property prp = itPrp.next();
				Iterator<PropertyParameter> itPrm = prp.getParamIterator();
				// type and label are reset for each property, so one address's parameters never
				// carry over into the next.
				type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
				label = "";
				// Each parameter overwrites type, so the last one decides it. For example, HOME
				// then INET gives TYPE_CUSTOM with label Internet, while INET then HOME gives
				// TYPE_HOME, and the leftover label is then not written.
				while(itPrm.hasNext())
				{
					PropertyParameter prm = itPrm.next();
					type = parseEMailParam(prm);
					if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) // type == 0 : custom type, needs a label.
					{
						switch(prm.getAttribId())
						{
							case ATRCD_EMAIL_AOL:
								label = "AOL";
								break;
	
							case ATRCD_EMAIL_APPLE:
								label = "Apple";
								break;
	
							case ATRCD_EMAIL_ATT:
								label = "ATT";
								break;
	
							case ATRCD_EMAIL_CIS:
								label = "CIS";
								break;
	
							case ATRCD_EMAIL_EWORLD:
								label = "eWorld";
								break;
	
							case ATRCD_EMAIL_INET:
								label = "Internet";
								break;
	
							case ATRCD_EMAIL_IBM:
								label = "IBM";
								break;
	
							case ATRCD_EMAIL_MCI:
								label = "MCI";
								break;
	
							case ATRCD_EMAIL_PSHARE:
								label = "Pshare";
								break;
	
							case ATRCD_EMAIL_PRODIGY:
								label = "Prodigy";
								break;
	
							case ATRCD_EMAIL_TLX:
								label = "TLX";
								break;
	
							case ATRCD_EMAIL_X400:
								label = "X400";
								break;
								
							default:
								break;
						}
					}
				}
				// Only the first value is used as the address; a property with no values still
				// produces a row, with an empty address.
				if(prp.getValueCount() > 0)
					address = prp.getValueAt(0);
				else
					address = "";
				
				// The LABEL column is written only for custom types, where the provider needs it
				// to name the type.
				if (type != ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
				{
					ops.add(
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
							.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, address)
							.build()
							);
				}
				else // with label
				{
					ops.add(
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
							.withValue(ContactsContract.CommonDataKinds.Email.LABEL, label)
							.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, address)
							.build()
							);
				}
			}
		}
	}
	
	/**
	 * Builds at most one structured-name row from three properties. The first N property fills
	 * family, given, middle, prefix and suffix in that order. The first SOUND property's first
	 * three values fill the phonetic family, given and middle names, and FN becomes the display
	 * name.
	 */
	private void setNames(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		// The slots are set to empty strings only when the matching property exists, so with no N
		// or SOUND property they stay null when written below.
		String[] nameValues = new String[5];
		String[] soundValues = new String[5];
		String fullName = "";
		boolean isNameValueSet = false, isSoundValueSet = false;

		// structured name
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_N);
		if(null != prps && prps.size() > 0)
		{
			Property prp = prps.get(0);
			for(int i = 0; i < nameValues.length; i++)
			{
				nameValues[i] = "";
			}
			int nValues = prp.getValueCount();
			// Slots beyond the property's value count keep the empty default. The flag turns true
			// only for a non-empty component, so an N made only of empty parts does not by itself
			// cause a row.
			for(int i = 0; i < nValues; i++)
			{
				nameValues[i] = prp.getValueAt(i);
				if(nameValues[i].length() > 0)
					isNameValueSet = true;
			}
		}

		// full name
		prps = obj.findPrpByCode(PRPCD_FN);
		if(null != prps && prps.size() > 0)
		{
			// FN values are joined with an empty string argument into the single display name.
			fullName = prps.get(0).getAllValues("");
		}
		
		// phonetic name
		prps = obj.findPrpByCode(PRPCD_SND);
		if(null != prps && prps.size() > 0)
		{
			Property prp = prps.get(0);
			for(int i = 0; i < soundValues.length; i++)
			{
				soundValues[i] = "";
			}
			int nValues = prp.getValueCount();
			for(int i = 0; i < nValues; i++)
			{
				soundValues[i] = prp.getValueAt(i);
				if(soundValues[i].length() > 0)
					isSoundValueSet = true;
			}
		}
		
		// A row is written if any of the three sources has text. For example, a card with only FN
		// still gets a row carrying that display name, with the N and SOUND slots null.
		if (isNameValueSet || fullName.length() != 0 || isSoundValueSet)
		{
			ops.add(
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, nameValues[0])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameValues[1])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, nameValues[2])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, nameValues[3])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, nameValues[4])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, soundValues[0])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, soundValues[1])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, soundValues[2])
		            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName)
		            .build()
		            );
		}
	}
	
	/**
	 * Adds a note row from the first NOTE property when getAllValues yields non-empty text; any
	 * further NOTE properties are ignored.
	 */
	private void setNote(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		String value = "";
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_NOTE);
		
		if(null != prps && prps.size() > 0)
			value = prps.get(0).getAllValues("");
		
		if (value.length() != 0)
		{
			ops.add(
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Note.NOTE, value)
					.build()
					);
		}
	}
	
	/**
	 * Adds a photo row holding the raw bytes of the first value of the first PHOTO property.
	 */
	private void setPhoto(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		byte[] value = null;
		
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_PHOTO);
		if(null != prps && prps.size() > 0)
		{
			Property prp = prps.get(0);
			value = prp.getByteValueAt(0);
    	}
		
		// Nothing is added when there is no PHOTO property or its byte array is null or empty.
		if(null != value && value.length != 0)
		{
			// Write the photo to a temporary file first.
			FileOutputStream outStream;
			// The bytes are first written to photo.tmp under Android/data/<package name> on
			// external storage. If opening or writing throws, the method logs the error and
			// returns before queuing the row, so only the photo is dropped and the rest of the
			// contact is still inserted.
			try
			{
		        outStream = new FileOutputStream(
		        		new File(Environment.getExternalStorageDirectory().getPath() +
		        				 "/Android/data/" +
		        				 this.context.getPackageName() +
		        				 "/photo.tmp") );
	        	outStream.write(value, 0, value.length);
		        outStream.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.e(this.getClass().getName(), "setPhoto error occurred.");
				return;
			}

			// The row stores the bytes held in memory; the file written above is not read back.
			ops.add(
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, value)
					.build()
					);
		}
	}
	
	/**
	 * Adds one postal-address row for each ADR property that has at least one non-empty component.
	 */
	private void setPostalAddress(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		// Seven slots in ADR component order. They are written below to PO box, neighborhood,
		// street, city, region, postcode and country. The array is shared by all ADR properties,
		// so it is refilled for each one.
		String[] values = new String[7];
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_ADR);
		
		if(null != prps && prps.size() > 0)
		{
			Iterator<Property> itPrp = prps.iterator();
			while(itPrp.hasNext())
			{
				int type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
				Property prp = itPrp.next();
				String label = "";

				// 属性パラメータを解析。
				Iterator<PropertyParameter> itPrm = prp.getParamIterator();
				// Every parameter except PRMCD_CHR and PRMCD_ENC overwrites type, so the last one
				// wins. An unrecognised attribute resets type to TYPE_OTHER, but leaves label as
				// it was.
				while(itPrm.hasNext())
				{
					PropertyParameter prm = itPrm.next();
					int pid = prm.getParamId();
					if(pid != PRMCD_CHR && pid != PRMCD_ENC) // parameters other than ids 64 and 65 give the address type.
					{
						switch(prm.getAttribId())
						{
							case ATRCD_ADR_DOM:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
								label = "Domestic";
								break;
								
							case ATRCD_ADR_INTL:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
								label = "International";
								break;
	
							case ATRCD_ADR_POST:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
								label = "Postal";
								break;
	
							case ATRCD_ADR_PARC:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
								label = "Bundle";
								break;
	
							case ATRCD_TYP_WORK:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
								break;

							case ATRCD_TYP_HOME:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
								break;
								
							default:
								type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
								break;
						}
					}
				}
				
				// 属性の値を取得。
				Arrays.fill(values, "");
				// The Arrays.fill above clears the previous address's components, so a shorter ADR
				// does not keep values from the one before. isValueSet records whether any
				// component has text.
				boolean isValueSet = false;
				int nValues = prp.getValueCount();
				for(int i = 0; i < nValues; i++)
				{
					values[i] = prp.getValueAt(i);
					if(values[i].length() > 0)
						isValueSet = true;
				}
				if(isValueSet)
				{
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
						   .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
					// LABEL is set only for custom types. For example, WORK then INTL gives
					// TYPE_CUSTOM labelled International, while INTL then WORK gives TYPE_WORK
					// with no label.
					if(type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
						builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, label);
					builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, values[0])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, values[1])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, values[2])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, values[3])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, values[4])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, values[5])
						.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, values[6]);

					ops.add(builder.build());
				}
			}
		}
	}
	
	/**
	 * Adds one phone row for each TEL property, following the same pattern as setEMail. The last
	 * parameter decides the type, BBS, MODEM and VIDEO get a label, and the first value is the
	 * number, or empty if there is none.
	 */
	private void setTelNumber(VObject obj, ArrayList<ContentProviderOperation> ops)
	{
		ArrayList<Property> prps = obj.findPrpByCode(PRPCD_TEL);
		
		if(null != prps && prps.size() > 0)
		{
			String telNumber;
			int type;
			String label;
			
			Iterator<Property> itPrp = prps.iterator();
			while(itPrp.hasNext())
			{
				Property prp = itPrp.next();
				Iterator<PropertyParameter> itPrm = prp.getParamIterator();
				// Reset for each property so that types and labels never leak between numbers.
				type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
				label = "";
				while(itPrm.hasNext())
				{
					PropertyParameter prm = itPrm.next();

					// Each parameter overwrites the type; for example, CELL then PREF ends as
					// TYPE_MAIN.
					type = parseTelParam(prm);
					
					if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
					{
						switch(prm.getAttribId())
						{
							case ATRCD_TEL_BBS:
								label = "BBS";
								break;
								
							case ATRCD_TEL_MODEM:
								label = "Modem";
								break;
								
							case ATRCD_TEL_VIDEO:
								label = "Video";
								break;
	
							default:
								break;
						}
					}
				}
				if(prp.getValueCount() > 0)
					telNumber = prp.getValueAt(0);
				else
					telNumber = "";
				
				// Only custom types carry LABEL, matching what the provider expects for
				// TYPE_CUSTOM.
				if (type != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
				{
					ops.add(
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telNumber)
							.build()
							);
				}
				else // with label
				{
					ops.add(
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
							.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telNumber)
							.build()
							);
				}
			}
		}
	}
	
	/**
	 * onPostExecute reads this field once, so a listener set after the task has completed never
	 * receives the status.
	 */
	public void setOnCompletedEventListener(IDraroRexSetCompletedEventListener listener)
	{
		this.onCompletedListener = listener;
	}
}
