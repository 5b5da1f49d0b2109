/*
 * Stand-in for the host's contacts provider (ContactsContract, content://com.android.contacts):
 * raw_contacts and data inserts (as applyBatch sends them), data queries carrying each row's
 * account, contact_id, lookup key and display name, contacts/lookup/KEY lookups and
 * contacts/as_vcard/KEY, which reads the contact back as a vCard 2.1 file. Each raw contact is its
 * own contact; its display name comes from its structured-name row.
 */
package stubs.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContactsStandIn extends StandInProvider {

	@Override
	protected String[] schema() {
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		return new String[] {
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT)",
			data.append(")").toString(),
			"CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
				+ " r.account_type AS account_type, c.lookup AS lookup, c.display_name AS display_name"
				+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id" };
	}

	@Override
	protected String readTable(String segment) {
		return "data".equals(segment) ? "view_data" : segment;
	}

	/** contacts/lookup/KEY[/ID] finds the contact by its lookup key. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> s = uri.getPathSegments();
		// A trailing ID after the key is not used in this stub; the real provider also uses it to
		// find the contact when the key no longer matches one.
		if (s.size() >= 3 && "contacts".equals(s.get(0)) && "lookup".equals(s.get(1))) {
			return db.query("contacts", projection, "lookup=?", new String[] { s.get(2) }, null, null, sortOrder);
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String segment = segment(uri);
		// Every raw contact gets a new contact of its own in this stub, while the real provider
		// may join several raw contacts into one aggregated contact.
		if ("raw_contacts".equals(segment)) {
			long contactId = db.insertOrThrow("contacts", "lookup", new ContentValues());
			ContentValues v = new ContentValues(values);
			v.put("contact_id", contactId);
			long rawId = db.insertOrThrow("raw_contacts", null, v);
			ContentValues c = new ContentValues();
			c.put("lookup", "0r" + rawId);
			db.update("contacts", c, "_id=?", new String[] { Long.toString(contactId) });
			return ContentUris.withAppendedId(uri, rawId);
		}
		Uri ret = super.insert(uri, values);
		// Only a structured-name row sets the display name in this stub; the real provider also
		// takes it from other rows, such as an email or phone, when no name is given.
		if ("data".equals(segment) && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
			String name = values.getAsString(StructuredName.DISPLAY_NAME);
			if (name == null || name.isEmpty()) {
				name = Stream.of(StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
						StructuredName.FAMILY_NAME, StructuredName.SUFFIX).map(values::getAsString)
						.filter(p -> p != null && !p.isEmpty()).collect(Collectors.joining(" "));
			}
			db.execSQL("UPDATE contacts SET display_name=? WHERE _id=(SELECT contact_id FROM raw_contacts WHERE _id=?)",
					new Object[] { name, values.getAsLong("raw_contact_id") });
		}
		return ret;
	}

	/** contacts/as_vcard/KEY: the contact as a vCard 2.1 file. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> s = uri.getPathSegments();
		if (s.size() != 3 || !"as_vcard".equals(s.get(1))) {
			throw new FileNotFoundException(uri.toString());
		}
		String card = vcard(s.get(2));
		if (card == null) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(card.getBytes(StandardCharsets.UTF_8));
			out.close();
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete();
			return pfd;
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	private String vcard(String lookup) {
		Cursor c = db.query("view_data", null, "lookup=?", new String[] { lookup }, null, null, "_id");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			StringBuilder b = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			line(b, "FN", c.getString(c.getColumnIndex("display_name")));
			// Only name, phone, email, postal, birthday and note rows become properties in this
			// stub; the real export also writes other kinds, such as organization and website
			// rows.
			do {
				String mime = c.getString(c.getColumnIndex("mimetype"));
				int type = c.getInt(c.getColumnIndex("data2"));
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					line(b, "N", String.join(";", data(c, 3), data(c, 2), data(c, 5), data(c, 4), data(c, 6)));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					String[] t = { "VOICE", "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX", "PAGER" };
					line(b, "TEL;" + (type < t.length ? t[type] : "VOICE"), data(c, 1));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					String[] t = { "INTERNET", "HOME", "WORK", "INTERNET", "CELL" };
					line(b, "EMAIL;" + (type < t.length ? t[type] : "INTERNET"), data(c, 1));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					line(b, type == 1 ? "ADR;HOME" : type == 2 ? "ADR;WORK" : "ADR",
							String.join(";", data(c, 5), data(c, 6), data(c, 4), data(c, 7), data(c, 8), data(c, 9), data(c, 10)));
				} else if (Event.CONTENT_ITEM_TYPE.equals(mime) && type == Event.TYPE_BIRTHDAY) {
					line(b, "BDAY", data(c, 1));
				} else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
					line(b, "NOTE", data(c, 1));
				}
			} while (c.moveToNext());
			return b.append("END:VCARD\r\n").toString();
		} finally {
			c.close();
		}
	}

	private static String data(Cursor c, int n) {
		String v = c.getString(c.getColumnIndex("data" + n));
		return v == null ? "" : v;
	}

	/** One property line; a value that is not plain ASCII goes as UTF-8 quoted-printable. */
	private static void line(StringBuilder b, String name, String value) {
		if (value == null) {
			value = "";
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		boolean ascii = bytes.length == value.length();
		b.append(name);
		if (!ascii) {
			b.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
			for (byte x : bytes) {
				int u = x & 0xff;
				if (u >= 0x21 && u <= 0x7e && u != '=') {
					b.append((char) u);
				} else {
					b.append(String.format("=%02X", u));
				}
			}
		} else {
			b.append(':').append(value);
		}
		b.append("\r\n");
	}
}
