/*
 * Runs each export and import task of the app end to end against the seeded providers. A single
 * record is read into a VObject and written out, several records are built into one file, and that
 * file is parsed back into another account, after which provider rows are compared. Each task
 * reports through a listener method on this class, which stores the VObject or the result code in
 * a field. run wires this class in as the listener, clears both fields, executes the task and
 * drains the main looper, so the task has finished when run returns.
 */
package dc3p.vobj.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Browser;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.RuntimeEnvironment;

import com.belsatec.android.irdasample.Harness;

import stubs.provider.HostProviders;

import drarorex.VObject;
import drarorex.VObjectBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each kind goes out as the client sends it (one record through DraroRexGetAnd*, several through
 * the multi builder into a file) and back in as the server registers it (the multi parser, into
 * account B).
 */
@RunWith(RobolectricTestRunner.class)
public class VObjectRoundTripTest implements IDraroRexGetCompletedEventListener,
		IDraroRexMultiBuildCompletedEventListener, IDraroRexSetCompletedEventListener {

	/**
	 * Builder output is decoded as Shift_JIS so the text checks can search it as strings.
	 */
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private Context ctx;
	private ContentResolver cr;
	/**
	 * got is set by the Get listener, and result by the build and set listeners; run clears both
	 * before each task, so a value left from an earlier task cannot pass an assertion.
	 */
	private VObject got;
	private Integer result;

	@Override public void onGetFromContentProviderCompleted(VObject v) { got = v; }
	@Override public void onMultiBuildCompleted(int r, int a, int b) { result = r; }
	@Override public void onSetValueToContentProviderCompleted(int r) { result = r; }

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cr = ctx.getContentResolver();
		// Order matters: the host providers must exist before Seed.install inserts into them.
		HostProviders.install();
		Seed.install(ctx);
		// AsyncTask background work then runs on the calling thread as soon as execute is called;
		// completion still reaches the listeners through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@SafeVarargs
	private final <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		// Every public method named setOnCompletedEventListener is called with this, so one helper
		// serves every task class whatever listener type its setter takes. A task with no such
		// method gets no listener, and got and result stay null.
		for (Method m : task.getClass().getMethods()) {
			if (m.getName().equals("setOnCompletedEventListener")) m.invoke(task, this);
		}
		result = null;
		got = null;
		task.execute(params);
		// Idling the main looper delivers the completion callback; without it, got and result
		// would still be null when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one record through the Get task, written as the client writes it. */
	private String one(AsyncTask<String, ?, VObject> get, String uri) throws Exception {
		run(get, uri);
		// A missing record fails here instead of inside the builder.
		assertNotNull(got);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new VObjectBuilder().build(out, got);
		return new String(out.toByteArray(), SJIS);
	}

	private String read(File f) throws Exception {
		// The multi builder must have reported 0 before its file is read, so a failed build fails
		// here and its partial file is not judged as output.
		assertEquals(Integer.valueOf(0), result);
		return new String(Files.readAllBytes(f.toPath()), SJIS);
	}

	private static int count(String text, String part) {
		// A split with limit -1 keeps trailing empty pieces, so the number of pieces is always the
		// number of matches plus one. For example, "xAyA" split on "A" gives "x", "y" and "",
		// which is 3 pieces and a count of 2. part is used as a regex; the markers passed here
		// contain no regex special characters.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void contactsGoOutAsVCardAndComeBackIntoTheChosenAccount() throws Exception {
		// Lookup 0r1 is the first seeded contact (account A) and 0r2 is the second (account B).
		String taro = "content://com.android.contacts/contacts/lookup/0r1";
		String hanako = "content://com.android.contacts/contacts/lookup/0r2";
		String card = one(new DraroRexGetAndVCard(ctx), taro);
		assertEquals(1, count(card, "BEGIN:VCARD"));
		assertTrue(card, card.contains("Yamada") && card.contains("090-1111-2222") && card.contains("taro@example.com"));
		assertFalse(card.contains("Suzuki"));

		File f = new File(ctx.getFilesDir(), "pb.vcf");
		DraroRexVCardMultiBuilder mb = new DraroRexVCardMultiBuilder(ctx, new java.io.FileOutputStream(f));
		run(mb, hanako, taro);
		String text = read(f);
		assertEquals(2, count(text, "BEGIN:VCARD"));
		// The file keeps the order in which the URIs were passed, not the seed order: the second
		// contact is passed first and must come first.
		assertTrue(text, text.indexOf("Suzuki") < text.indexOf("Yamada"));

		DraroRexVCardMultiParser mp = new DraroRexVCardMultiParser(ctx, f, Seed.B);
		run(mp);
		// Account B now holds three name rows: its own seeded contact plus one imported copy of
		// each card, so the second contact appears twice.
		assertEquals(Integer.valueOf(0), result);
		String inB = "account_name=? AND mimetype=?";
		assertEquals(List.of("Hanako Suzuki", "Hanako Suzuki", "Taro Yamada"),
				Harness.rows(Data.CONTENT_URI, "display_name", inB, Seed.B.name, "vnd.android.cursor.item/name"));
		// Types survive the trip: mobile phone, home e-mail.
		assertEquals(List.of("2", "2", "2", "2"), Harness.rows(Data.CONTENT_URI, "data2", "mimetype=?", "vnd.android.cursor.item/phone_v2"));
		// Phones: two seeded rows plus two copies gives four. Only the first contact had an
		// e-mail, so there are exactly two e-mail rows: the seeded one and its copy.
		assertEquals(List.of("1", "1"), Harness.rows(Data.CONTENT_URI, "data2", "mimetype=?", "vnd.android.cursor.item/email_v2"));
	}

	@Test
	public void bookmarksGoOutAsVBookmarkAndComeBackIntoTheBrowser() throws Exception {
		// Bookmark ids follow Seed's insertion order, so /1 is the first saved bookmark and /3 the
		// third; /2 is the history-only entry and is not passed.
		String b1 = Browser.BOOKMARKS_URI + "/1", b3 = Browser.BOOKMARKS_URI + "/3";
		String vbm = one(new DraroRexGetAndVBookmark(ctx), b1);
		assertTrue(vbm, vbm.contains("http://example.com/") && !vbm.contains("robolectric"));

		File f = new File(ctx.getFilesDir(), "tmp.vbm");
		DraroRexVBookmarkMultiBuilder mb = new DraroRexVBookmarkMultiBuilder(ctx, f);
		run(mb, b1, b3);
		String text = read(f);
		assertEquals(2, count(text, "BEGIN:VBKM"));
		assertFalse(text.contains("history"));

		DraroRexVBookmarkMultiParser mp = new DraroRexVBookmarkMultiParser(ctx, f);
		run(mp);
		assertEquals(Integer.valueOf(0), result);
		// Each exported bookmark now has its seeded row and one imported row; the filter
		// bookmark=1 keeps the history-only entry out.
		assertEquals(List.of("Example", "Example", "Robolectric", "Robolectric"),
				Harness.rows(Browser.BOOKMARKS_URI, "title", "bookmark=1"));
		assertEquals(List.of("http://robolectric.org/", "http://robolectric.org/"),
				Harness.rows(Browser.BOOKMARKS_URI, "url", "title=?", "Robolectric"));
	}

	@Test
	public void aBookmarkWithoutTitleGoesOutWithItsUrl() throws Exception {
		// This becomes id 4, after the three seeded bookmarks.
		Seed.bookmark(cr, null, "http://untitled.example.com/", 1);
		String b4 = Browser.BOOKMARKS_URI + "/4";
		assertTrue(one(new DraroRexGetAndVBookmark(ctx), b4).contains("http://untitled.example.com/"));
		File f = new File(ctx.getFilesDir(), "tmp.vbm");
		run(new DraroRexVBookmarkMultiBuilder(ctx, f), b4);
		assertTrue(read(f).contains("http://untitled.example.com/"));
	}

	@Test
	public void eventAndTaskGoOutAsVCalendarAndComeBackIntoTheChosenAccount() throws Exception {
		// Id 1 is the one seeded event; the task is addressed by the URI that Seed stored.
		String event = Events.CONTENT_URI + "/1";
		String vcs = one(new DraroRexGetAndVCalendar(ctx), event);
		assertTrue(vcs, vcs.contains("BEGIN:VEVENT") && vcs.contains("Meeting") && !vcs.contains("VTODO"));

		File f = new File(ctx.getFilesDir(), "tmp.vcs");
		DraroRexVCalendarMultiBuilder mb = new DraroRexVCalendarMultiBuilder(ctx, f);
		run(mb, event, Seed.task.toString());
		String text = read(f);
		assertEquals(1, count(text, "BEGIN:VEVENT"));
		assertEquals(1, count(text, "BEGIN:VTODO"));

		DraroRexVCalendarMultiParser mp = new DraroRexVCalendarMultiParser(ctx, f, Seed.B);
		run(mp);
		assertEquals(Integer.valueOf(0), result);
		// Rows imported into B are found by account and title, and their times must equal the
		// seeded milliseconds exactly, so the trip shifted no time zone.
		assertEquals(List.of("1797494400000"), Harness.rows(Events.CONTENT_URI, "dtstart", "ownerAccount=? AND title=?", Seed.B.name, "Meeting"));
		assertEquals(List.of("1797580800000"), Harness.rows(VTodoContentProvider.CONTENT_URI, "dtdue", "account_name=? AND title=?", Seed.B.name, "Buy milk"));
	}

	@Test
	public void anEventGoesOutAtItsOwnTimeWhateverItsZone() throws Exception {
		// A named zone and a null zone must both give the same UTC stamps, because the stored
		// start and end are absolute milliseconds.
		for (String zone : new String[] { "Asia/Tokyo", null }) {
			ContentValues v = new ContentValues();
			v.put("calendar_id", Seed.calA);
			v.put("dtstart", 1797494400000L);
			v.put("dtend", 1797498000000L);
			v.put("eventTimezone", zone);
			// Each pass inserts a new event and exports it by the URI that insert returned.
			String vcs = one(new DraroRexGetAndVCalendar(ctx), cr.insert(Events.CONTENT_URI, v).toString());
			assertTrue(vcs, vcs.contains("DTSTART:20261217T080000Z") && vcs.contains("DTEND:20261217T090000Z"));
		}
	}

	@Test
	public void aCalendarEntryThatIsGoneEndsTheBuildWithAnError() throws Exception {
		File f = new File(ctx.getFilesDir(), "tmp.vcs");
		// Id 99 matches no event, so the build writes event 1, then ends with -1 at the second
		// URI.
		run(new DraroRexVCalendarMultiBuilder(ctx, f), Events.CONTENT_URI + "/1", Events.CONTENT_URI + "/99");
		assertEquals(Integer.valueOf(-1), result);
		// The file is read directly because read would demand result 0; even after the error, it
		// must hold the one event and end with the calendar's closing line.
		String text = new String(Files.readAllBytes(f.toPath()), SJIS);
		assertEquals(1, count(text, "BEGIN:VEVENT"));
		assertTrue(text, text.endsWith("END:VCALENDAR\r\n"));
	}

	@Test
	public void messageGoesOutAsVMessageAndComesBackIntoTheChosenAccount() throws Exception {
		String vmg = one(new DraroRexGetAndVMessage(ctx), Seed.message.toString());
		assertTrue(vmg, vmg.contains("BEGIN:VMSG") && vmg.contains("Subject: Lunch"));

		File f = new File(ctx.getFilesDir(), "tmp.vmg");
		DraroRexVMessageMultiBuilder mb = new DraroRexVMessageMultiBuilder(ctx, f);
		run(mb, Seed.message.toString());
		assertEquals(1, count(read(f), "BEGIN:VMSG"));

		// The parse stores into account B as inbox messages.
		DraroRexVMessageMultiParser mp = new DraroRexVMessageMultiParser(ctx, f, Seed.B, VMessageTypes.INBOX);
		run(mp);
		assertEquals(Integer.valueOf(0), result);
		Uri uri = VMessageContentProvider.CONTENT_URI;
		Cursor c;
		// The subject keeps its line end, as VBodyContent reads it; the mail list trims it.
		assertEquals(List.of("Lunch\r\n"), Harness.rows(uri, "subject", "account_name=?", Seed.B.name));
		c = cr.query(Seed.message, null, null, null, null); // CONTENT_URI/_id: that row alone
		assertEquals(1, c.getCount());
		c.close();
		// The body is stored as a blob and decoded as Shift_JIS; only the body text is checked.
		c = cr.query(uri, new String[] { "body" }, "account_name=?", new String[] { Seed.B.name }, null);
		assertTrue(c.moveToFirst());
		String body = new String(c.getBlob(0), SJIS);
		c.close();
		assertTrue(body, body.contains("Noon at the usual place."));
	}

	/** A contact's data rows as "mimetype|data1|..|data10", null as "", sorted. */
	private List<String> snapshot(String account) {
		// Flattens data1 to data10 of each of the account's data rows, so two accounts' contacts
		// compare as sorted string lists regardless of row ids or insert order. Columns beyond
		// data10, such as the photo blob, are not compared.
		List<String> ret = new ArrayList<String>();
		Cursor c = cr.query(Data.CONTENT_URI, null, "account_name=?", new String[] { account }, null);
		while (c.moveToNext()) {
			StringBuilder b = new StringBuilder(c.getString(c.getColumnIndex("mimetype")));
			for (int i = 1; i <= 10; i++) {
				String v = c.getString(c.getColumnIndex("data" + i));
				b.append('|').append(v == null ? "" : v);
			}
			ret.add(b.toString());
		}
		c.close();
		Collections.sort(ret);
		return ret;
	}

	@Test
	public void everyContactFieldKeepsItsTypeAndLabelThroughTheVCard() throws Exception {
		Account c = new Account("carol@example.com", "com.google");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, c.type)
				.withValue(RawContacts.ACCOUNT_NAME, c.name).build());
		// Each row is a mimetype followed by the values for data1, data2 and so on, with trailing
		// columns left off. The postal row has a null data1 and data3, and fills data2 and data4
		// onward.
		Object[][] rows = {
			{ StructuredName.CONTENT_ITEM_TYPE, "Jiro Sato", "Jiro", "Sato", null, null, null, null, null, "\u30b5\u30c8\u30a6" },
			{ Phone.CONTENT_ITEM_TYPE, "1", Phone.TYPE_HOME }, { Phone.CONTENT_ITEM_TYPE, "2", Phone.TYPE_WORK },
			{ Phone.CONTENT_ITEM_TYPE, "3", Phone.TYPE_CUSTOM, "BBS" }, { Phone.CONTENT_ITEM_TYPE, "4", Phone.TYPE_MAIN },
			{ Email.CONTENT_ITEM_TYPE, "w@example.com", Email.TYPE_WORK }, { Email.CONTENT_ITEM_TYPE, "a@example.com", Email.TYPE_CUSTOM, "AOL" },
			{ StructuredPostal.CONTENT_ITEM_TYPE, null, StructuredPostal.TYPE_HOME, null, "1-2-3 Ginza", "PO 9", "Chuo",
					"Tokyo", "Tokyo-to", "104-0061", "Japan" },
			{ Event.CONTENT_ITEM_TYPE, "1980-01-02", Event.TYPE_BIRTHDAY }, { Note.CONTENT_ITEM_TYPE, "Likes tea" }, { Photo.CONTENT_ITEM_TYPE } };
		for (Object[] r : rows) {
			ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, r[0]);
			// Value i goes into column data i, and nulls are written as explicit nulls.
			for (int i = 1; i < r.length; i++) b.withValue("data" + i, r[i]);
			// The photo bytes go into their own column, which the data loop never reaches.
			if (Photo.CONTENT_ITEM_TYPE.equals(r[0])) b.withValue(Photo.PHOTO, new byte[] { 1, 2, 3 });
			ops.add(b.build());
		}
		cr.applyBatch("com.android.contacts", ops);
		// The app's folder, as its main screen makes it; the photo passes through it.
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + ctx.getPackageName()).mkdirs();
		File f = new File(ctx.getFilesDir(), "one.vcf");
		// Lookup 0r3 is the third raw contact: the one just inserted after the two seeded ones.
		run(new DraroRexVCardMultiBuilder(ctx, new java.io.FileOutputStream(f)), "content://com.android.contacts/contacts/lookup/0r3");
		assertEquals(Integer.valueOf(0), result);
		Account d = new Account("dave@example.com", "com.google");
		run(new DraroRexVCardMultiParser(ctx, f, d));
		assertEquals(Integer.valueOf(0), result);
		// Comparing whole snapshots checks that each type, label and field survived the build and
		// the parse, not just the name.
		assertEquals(snapshot(c.name), snapshot(d.name));
		// The single card, as the single parse registers it.
		run(new DraroRexGetAndVCard(ctx), "content://com.android.contacts/contacts/lookup/0r3");
		Account e = new Account("erin@example.com", "com.google");
		// The set task is executed without run, so no listener is attached and result keeps its
		// previous value; only the provider rows are checked.
		new DraroRexSetAndVCard(ctx, e).execute(got);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(snapshot(c.name), snapshot(e.name));
	}

	@Test
	public void aContactThatIsGoneEndsTheBuildWithAnError() throws Exception {
		// Lookup 0r9 matches no contact, so the Get task delivers null.
		run(new DraroRexGetAndVCard(ctx), "content://com.android.contacts/contacts/lookup/0r9");
		assertEquals(null, got);
		File f = new File(ctx.getFilesDir(), "pb.vcf");
		run(new DraroRexVCardMultiBuilder(ctx, new java.io.FileOutputStream(f)), "content://com.android.contacts/contacts/lookup/0r1",
				"content://com.android.contacts/contacts/lookup/0r9");
		// The build stops with -1 at the missing contact, after the first card is already written.
		assertEquals(Integer.valueOf(-1), result);
		assertEquals(1, count(new String(Files.readAllBytes(f.toPath()), SJIS), "BEGIN:VCARD"));
	}
}
