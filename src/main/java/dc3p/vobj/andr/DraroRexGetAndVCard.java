/*
 * Reads one contact from the Contacts provider and builds a vCard 2.1 VObject from its data rows.
 * createVCard does the work in two ways: through doInBackground on the AsyncTask thread, with
 * onPostExecute passing the result to the listener on the UI thread, or when
 * DraroRexVCardMultiBuilder calls it directly for each URI. It resolves the lookup URI to a
 * contact id, loads all Data rows of that contact, then scans those rows once per data kind, so
 * properties come out grouped by kind. addProperties turns one row into properties, using
 * textProperty and str for text columns and the *Attribs tables for TYPE parameters.
 */
package dc3p.vobj.andr;

import static drarorex.VCardDefinitionConstants.ATRCD_EMAIL_CELL;
import static drarorex.VCardDefinitionConstants.ATRCD_SOUND_XIRMCN;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_BBS;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_CAR;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_CELL;
import static drarorex.VCardDefinitionConstants.ATRCD_TEL_FAX;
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
import static drarorex.VObjectDefinitionConstants.ATRCD_CHR_DEF;
import static drarorex.VObjectDefinitionConstants.ATRCD_CHR_SJIS;
import static drarorex.VObjectDefinitionConstants.ATRCD_ENC_B64;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_HOME;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_PREF;
import static drarorex.VObjectDefinitionConstants.ATRCD_TYP_WORK;
import static drarorex.VObjectDefinitionConstants.PRMCD_CHR;
import static drarorex.VObjectDefinitionConstants.PRMCD_ENC;
import static drarorex.VObjectDefinitionConstants.PRMCD_TYP;
import static drarorex.VObjectDefinitionConstants.PRPCD_VER;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VObject;
import drarorex.VObjectDefinitionTable;

/**
 * ContentProviderから連絡先を取得して VCard に変換するクラス。
 * The query string is a contact lookup URI (Contacts.CONTENT_URI + "/lookup/" + key), as
 * DraroRexVCardSelect returns it. The contact's data rows become the properties that
 * DraroRexSetAndVCard and DraroRexVCardMultiParser read back: N, FN, SOUND, TEL, EMAIL, ADR, BDAY,
 * NOTE and PHOTO, with the same type attributes.
 */
public class DraroRexGetAndVCard extends AsyncTask<String, Void, VObject> {

	/* メンバ */
	// フィールド
	private Context context;
	/**
	 * Optional; when it is null, onPostExecute drops the result.
	 */
	private IDraroRexGetCompletedEventListener onCompletedListener;

	// メソッド
	/** コンストラクタ */
	public DraroRexGetAndVCard(Context context) {
		super();
		this.context = context;
	}

	/* onCompletedListener関係 */
	// Methods
	@Override
	protected void onPostExecute(VObject result) {
		super.onPostExecute(result);

		if(onCompletedListener != null) {
			// The result is null when the contact was not found or the query failed.
			onCompletedListener.onGetFromContentProviderCompleted(result);
		}
	}
	// AssessorsAndMutators
	/** 取得完了時のリスナーを設定する */
	public void setOnCompletedEventListener(IDraroRexGetCompletedEventListener listener) {
		this.onCompletedListener = listener;
	}

	/* スレッド関係 */
	// Methods
	@Override
	protected VObject doInBackground(String... queries) {
		// Only the first query string is used.
		return createVCard(context, queries[0]);
	}

	/**
	 * 連絡先１件を VCard にする。DraroRexVCardMultiBuilder も使う。
	 * Returns null when the lookup URI gives no contact or a query fails.
	 */
	static VObject createVCard(Context context, String query) {
		ContentResolver resolver = context.getContentResolver();
		long contactId;
		// Declared before the try so the finally block can close whichever cursor the variable
		// holds when the method returns or throws.
		Cursor cursor = null;
		try {
			// The lookup URI resolves to the contact, whose id selects its data rows.
			cursor = resolver.query(Uri.parse(query), new String[] { ContactsContract.Contacts._ID }, null, null, null);
			// A lookup URI that matches no contact gives an empty cursor, and query may also
			// return null; either way there is no card.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// Column 0 is _ID, the only column requested.
			contactId = cursor.getLong(0);
			// Closed here because the variable is reused for the Data query, and the finally block
			// only sees the cursor the variable holds at the end.
			cursor.close();
			// A null projection returns every Data column, so each column that addProperties asks
			// for is present. Sorting by Data._ID keeps the rows of one kind in ascending id
			// order.
			cursor = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?",
					new String[] { Long.toString(contactId) }, Data._ID);
			VObject vcard = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VCD);
			// VERSION is added first, so it comes before every contact property in the object.
			vcard.addElem(new Property(PRPCD_VER, "2.1"));
			// Each kind in a fixed order: names first, photo last.
			String[] kinds = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
					StructuredPostal.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE };
			// MIMETYPE tells which kind a row holds; its index is looked up once and used for all
			// passes.
			int iMime = cursor.getColumnIndex(Data.MIMETYPE);
			for (String kind : kinds) {
				// Rewinds before each pass so the next moveToNext lands on the first row; without
				// it every kind after the first would see no rows. With 3 rows and 7 kinds the
				// loop makes 21 row visits.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					// kind comes first in equals, so a row with a null MIMETYPE matches no kind.
					if (kind.equals(cursor.getString(iMime))) {
						addProperties(vcard, kind, cursor);
					}
				}
			}
			return vcard;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The isClosed check covers a throw from the Data query, when the variable still holds
			// the first cursor, which is already closed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/** 1データ行をプロパティにする */
	private static void addProperties(VObject vcard, String kind, Cursor c) {
		// A contact may have several name rows; each one adds its own N and FN.
		if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
			// N: family;given;middle;prefix;suffix
			vcard.addElem(textProperty(PRPCD_N, c, StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME,
					StructuredName.MIDDLE_NAME, StructuredName.PREFIX, StructuredName.SUFFIX));
			vcard.addElem(textProperty(PRPCD_FN, c, StructuredName.DISPLAY_NAME));
			Property snd = textProperty(PRPCD_SND, c, StructuredName.PHONETIC_FAMILY_NAME,
					StructuredName.PHONETIC_GIVEN_NAME, StructuredName.PHONETIC_MIDDLE_NAME);
			// SOUND is kept only when the phonetic parts give a non-empty string from
			// getAllValues, so a contact without a reading gets no SOUND line.
			if (snd.getAllValues("").length() > 0) {
				// SOUND;X-IRMC-N: the reading of the name
				snd.addParam(new PropertyParameter(PRMCD_TYP, ATRCD_SOUND_XIRMCN));
				vcard.addElem(snd);
			}
		} else if (Phone.CONTENT_ITEM_TYPE.equals(kind)) {
			Property prp = new Property(PRPCD_TEL);
			// The TYPE parameters go on before the value. A number gets no CHARSET parameter,
			// unlike the text properties.
			addTypes(prp, telAttribs(c.getInt(c.getColumnIndex(Phone.TYPE)), str(c, Phone.LABEL)));
			prp.addValue(str(c, Phone.NUMBER), ATRCD_CHR_DEF);
			vcard.addElem(prp);
		} else if (Email.CONTENT_ITEM_TYPE.equals(kind)) {
			Property prp = new Property(PRPCD_EMAIL);
			addTypes(prp, emailAttribs(c.getInt(c.getColumnIndex(Email.TYPE)), str(c, Email.LABEL)));
			prp.addValue(str(c, Email.ADDRESS), ATRCD_CHR_DEF);
			vcard.addElem(prp);
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(kind)) {
			// The components follow vCard ADR order: post office box, extended address (here the
			// neighborhood), street, locality, region, postal code, country.
			Property prp = textProperty(PRPCD_ADR, c, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
					StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION,
					StructuredPostal.POSTCODE, StructuredPostal.COUNTRY);
			// textProperty has already added CHARSET, so the TYPE parameters follow it.
			addTypes(prp, adrAttribs(c.getInt(c.getColumnIndex(StructuredPostal.TYPE)), str(c, StructuredPostal.LABEL)));
			vcard.addElem(prp);
		} else if (Event.CONTENT_ITEM_TYPE.equals(kind)) {
			// Only the birthday has a vCard property.
			if (c.getInt(c.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY) {
				// The start date is stored as the provider holds it, without reformatting and
				// without a CHARSET parameter.
				vcard.addElem(new Property(PRPCD_BDAY, str(c, Event.START_DATE)));
			}
		} else if (Note.CONTENT_ITEM_TYPE.equals(kind)) {
			vcard.addElem(textProperty(PRPCD_NOTE, c, Note.NOTE));
		} else if (Photo.CONTENT_ITEM_TYPE.equals(kind)) {
			byte[] photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
			// A photo row with a null or empty blob adds nothing.
			if (photo != null && photo.length > 0) {
				Property prp = new Property(PRPCD_PHOTO);
				prp.addParam(new PropertyParameter(PRMCD_ENC, ATRCD_ENC_B64));	// BASE64
				// These are the raw image bytes; the BASE64 encoding parameter added above marks
				// how they are to be written.
				prp.addValue(photo);
				vcard.addElem(prp);
			}
		}
	}

	/** 文字列値（Shift_JIS）を列の順に持つプロパティ */
	private static Property textProperty(int id, Cursor c, String... columns) {
		// Every value is tagged Shift_JIS, and the values follow the column order. Empty columns
		// still take their slot, so N with only the given name "Taro" holds "", "Taro", "", "",
		// "".
		Property prp = new Property(id);
		prp.addParam(new PropertyParameter(PRMCD_CHR, ATRCD_CHR_SJIS));
		for (String column : columns) {
			prp.addValue(str(c, column), ATRCD_CHR_SJIS);
		}
		return prp;
	}

	private static void addTypes(Property prp, int[] attribs) {
		// Adds one TYPE parameter per attribute; an empty array adds none.
		for (int atr : attribs) {
			prp.addParam(new PropertyParameter(PRMCD_TYP, atr));
		}
	}

	/** 列の値、null なら "" */
	private static String str(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		// Null columns become "", so no value is ever null and multi-part values keep their
		// positions.
		return (value == null) ? "" : value;
	}

	/**
	 * Phone.TYPE to TEL attributes, the reverse of DraroRexSetAndVCard.parseTelParam: the labels
	 * BBS, Modem and Video give their own attributes, other types without an attribute give none.
	 */
	private static int[] telAttribs(int type, String label) {
		// For example, TYPE_FAX_WORK gives FAX and WORK, TYPE_MAIN gives PREF and a custom label
		// "Modem" gives MODEM. TYPE_OTHER or a custom label "Office" gives none.
		switch (type) {
		case Phone.TYPE_HOME:		return new int[] { ATRCD_TYP_HOME };
		case Phone.TYPE_MOBILE:		return new int[] { ATRCD_TEL_CELL };
		case Phone.TYPE_WORK:		return new int[] { ATRCD_TYP_WORK };
		case Phone.TYPE_FAX_WORK:	return new int[] { ATRCD_TEL_FAX, ATRCD_TYP_WORK };
		case Phone.TYPE_FAX_HOME:	return new int[] { ATRCD_TEL_FAX, ATRCD_TYP_HOME };
		case Phone.TYPE_PAGER:		return new int[] { ATRCD_TEL_PAGER };
		case Phone.TYPE_CAR:		return new int[] { ATRCD_TEL_CAR };
		case Phone.TYPE_ISDN:		return new int[] { ATRCD_TEL_ISDN };
		case Phone.TYPE_MAIN:		return new int[] { ATRCD_TYP_PREF };
		case Phone.TYPE_MMS:		return new int[] { ATRCD_TEL_MSG };
		case Phone.TYPE_CUSTOM:
			// Labels are matched exactly, so "bbs" or a null label gives no attribute.
			if ("BBS".equals(label))	return new int[] { ATRCD_TEL_BBS };
			if ("Modem".equals(label))	return new int[] { ATRCD_TEL_MODEM };
			if ("Video".equals(label))	return new int[] { ATRCD_TEL_VIDEO };
			return new int[0];
		default:
			return new int[0];
		}
	}

	/** A custom label as its attribute code (its place in labels, from 1); none for another label. */
	private static int[] labelAttribs(String[] labels, String label) {
		// The attribute code is the position plus one, so the email label "CIS" at index 3 gives
		// code 4. Matching is case-sensitive, and a null label matches nothing.
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(label)) {
				return new int[] { i + 1 };
			}
		}
		return new int[0];
	}

	// EMAIL のラベル（属性コード 1～12 の順）
	private static final String[] EMAIL_LABELS = { "AOL", "Apple", "ATT", "CIS", "eWorld", "Internet", "IBM",
			"MCI", "Pshare", "Prodigy", "TLX", "X400" };

	/** Email.TYPE to EMAIL attributes, the reverse of DraroRexSetAndVCard.parseEMailParam. */
	private static int[] emailAttribs(int type, String label) {
		switch (type) {
		case Email.TYPE_HOME:	return new int[] { ATRCD_TYP_HOME };
		case Email.TYPE_WORK:	return new int[] { ATRCD_TYP_WORK };
		case Email.TYPE_MOBILE:	return new int[] { ATRCD_EMAIL_CELL };
		// A custom label outside EMAIL_LABELS, such as "Personal", yields no attribute.
		case Email.TYPE_CUSTOM:	return labelAttribs(EMAIL_LABELS, label);
		default:
			return new int[0];
		}
	}

	// ADR のラベル（属性コード 1～4 の順）
	private static final String[] ADR_LABELS = { "Domestic", "International", "Postal", "Bundle" };

	/** StructuredPostal.TYPE to ADR attributes, the reverse of DraroRexSetAndVCard.setPostalAddress. */
	private static int[] adrAttribs(int type, String label) {
		switch (type) {
		case StructuredPostal.TYPE_HOME:	return new int[] { ATRCD_TYP_HOME };
		case StructuredPostal.TYPE_WORK:	return new int[] { ATRCD_TYP_WORK };
		// Custom address labels are matched the same way against ADR_LABELS, so "Bundle" gives
		// code 4.
		case StructuredPostal.TYPE_CUSTOM:	return labelAttribs(ADR_LABELS, label);
		default:
			return new int[0];
		}
	}
}
