/*
 * Fills the platform providers and the app's own task and message tables with a fixed set of user
 * data, so tests have known rows to list, export and import. install must run after the host
 * providers are in place and before anything reads them. It records account A's calendar id and
 * the inserted task and message URIs in static fields, which other tests use to address those
 * rows. Each contact goes in through contact as one batch, and each bookmark through bookmark.
 */
package dc3p.vobj.andr;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubs.provider.HostProviders;

/** What a user has on the device: two accounts, two contacts, two bookmarks, an event, a task, a message. */
public class Seed {
	public static final Account A = new Account("alice@example.com", "com.google");
	public static final Account B = new Account("bob@example.com", "com.google");
	public static final String BODY = "Date: Thu, 17 Dec 2026 10:00:00 +0900\r\nFrom: carol@example.com\r\n"
			+ "To: alice@example.com\r\nSubject: Lunch\r\n\r\nNoon at the usual place.\r\n";
	/**
	 * The calendar id that addAccount returned for account A; the seeded event names it as its
	 * calendar_id, so it is valid only after install.
	 */
	public static long calA;
	/** The task and the message; the app's own databases outlive a test, so their ids go on. */
	public static Uri task, message;

	/** Onto the host's stand-ins, which HostProviders.install (or Start.setUp) has put in place. */
	public static void install(Context ctx) throws Exception {
		calA = HostProviders.addAccount(ctx, A);
		HostProviders.addAccount(ctx, B);
		ContentResolver cr = ctx.getContentResolver();
		// The task and message tables are emptied first because those databases persist between
		// tests; without this, each run would add another task and message and the list counts
		// would grow.
		cr.delete(VTodoContentProvider.CONTENT_URI, null, null);
		cr.delete(VMessageContentProvider.CONTENT_URI, null, null);
		contact(cr, A, "Yamada", "Taro", "090-1111-2222", "taro@example.com");
		contact(cr, B, "Suzuki", "Hanako", "03-3333-4444", null);
		bookmark(cr, "Example", "http://example.com/", 1);
		// The bookmark flag is 0, so this entry is history only; queries filtered on bookmark=1
		// are expected to leave it out.
		bookmark(cr, "Visited only", "http://history.example.com/", 0);
		bookmark(cr, "Robolectric", "http://robolectric.org/", 1);
		ContentValues v = new ContentValues();
		v.put("calendar_id", calA);
		v.put("title", "Meeting");
		v.put("description", "Room 3");
		v.put("dtstart", 1797494400000L);
		v.put("dtend", 1797498000000L);
		v.put("eventTimezone", "UTC");
		v.put("visibility", 0);
		// The event has no recurrence or attendees, just a start, an end and a UTC zone under
		// account A's calendar.
		cr.insert(Events.CONTENT_URI, v);
		v = new ContentValues();
		v.put("account_name", A.name);
		v.put("title", "Buy milk");
		v.put("dtdue", 1797580800000L);
		task = cr.insert(VTodoContentProvider.CONTENT_URI, v);
		v = new ContentValues();
		v.put("account_name", A.name);
		v.put("address_from", "carol@example.com");
		v.put("address_to", "alice@example.com");
		v.put("subject", "Lunch");
		v.put("date", "Thu, 17 Dec 2026 10:00:00 +0900");
		v.put("body", BODY.getBytes(StandardCharsets.US_ASCII));
		v.put("xirmcstatus", 1);
		v.put("box", 1);
		message = cr.insert(VMessageContentProvider.CONTENT_URI, v);
	}

	/**
	 * Op 0 creates the raw contact under the account, and each later row takes its raw_contact_id
	 * by back reference to op 0's result, so the raw contact must stay first in the list. The
	 * phone row is always added, even when tel is null; a null mail leaves out the e-mail row.
	 */
	static void contact(ContentResolver cr, Account acc, String family, String given, String tel, String mail) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, acc.type).withValue(RawContacts.ACCOUNT_NAME, acc.name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.FAMILY_NAME, family)
				.withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.DISPLAY_NAME, given + " " + family).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.withValue(Phone.NUMBER, tel).build());
		if (mail != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.TYPE, Email.TYPE_HOME)
					.withValue(Email.ADDRESS, mail).build());
		}
		// The batch goes to the contacts authority by name; applyBatch throws if an op fails, so
		// install fails with it.
		cr.applyBatch("com.android.contacts", ops);
	}

	/**
	 * bookmark is 1 for a saved bookmark and 0 for a history-only entry; title may be null, as one
	 * test passes.
	 */
	static void bookmark(ContentResolver cr, String title, String url, int bookmark) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("url", url);
		v.put("bookmark", bookmark);
		cr.insert(Browser.BOOKMARKS_URI, v);
	}
}
