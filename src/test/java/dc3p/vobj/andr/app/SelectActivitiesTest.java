/*
 * Drives the app's select screens under Robolectric the way a user would: start the activity,
 * answer its account selector, read each list row's check box label, tick rows, press OK and read
 * the URI list the activity hands back. open sets the act field, which list, check and ok all
 * read, so open must come first in each case. Label and URI order in the assertions is the order
 * the screen's adapter gives for the seeded data. The last two cases cover a selector ended with
 * no account at all.
 */
package dc3p.vobj.andr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.belsatec.android.irdasample.Harness;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.Seed;
import dc3p.vobj.andr.VMessageContentProvider;
import stubs.provider.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The select screens as a user meets them: account selector, list, ticks, OK. */
@RunWith(RobolectricTestRunner.class)
public class SelectActivitiesTest {

	private Activity act;

	@Before
	public void setUp() throws Exception {
		HostProviders.install();
		Seed.install(RuntimeEnvironment.getApplication());
	}

	/** Starts the screen and ends its account selector with the given accounts ticked (0 = A, 1 = B). */
	private List<String> open(Class<? extends Activity> cls, Intent extras, int... accounts) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) i.putExtras(extras);
		// setup() takes the activity through create, start and resume, so its views exist before
		// the selector is answered.
		act = Robolectric.buildActivity(cls, i).setup().get();
		// With no indexes given, the selector ends with no account ticked.
		Harness.accounts(act, accounts);
		List<String> labels = new ArrayList<String>();
		ListAdapter adp = list().getAdapter();
		// getView with a null convert view asks the adapter for a new row view each time, so
		// labels come from the adapter's data for row n.
		for (int n = 0; n < adp.getCount(); n++) labels.add(check(n).getText().toString());
		return labels;
	}

	private ListView list() {
		return act.findViewById(ResourceUtility.getId(act, "lstContents"));
	}

	private CheckBox check(int row) {
		return list().getAdapter().getView(row, null, list()).findViewById(ResourceUtility.getId(act, "chkContentListItem"));
	}

	/** Ticks the rows' check boxes, presses OK and returns the handed-back URIs. */
	private ArrayList<String> ok(String key, int... rows) {
		// Rows are clicked in the order given; with no rows given, OK is pressed with nothing
		// ticked.
		for (int r : rows) check(r).performClick();
		act.findViewById(ResourceUtility.getId(act, "btnContentSelectOk")).performClick();
		// Pressing OK must finish the activity; the result intent is then read from its shadow
		// under the given extra key.
		assertTrue(act.isFinishing());
		return shadowOf(act).getResultIntent().getStringArrayListExtra(key);
	}

	@Test
	public void contactsOfBothAccountsAreListedAndTheTickedOneComesBack() {
		assertEquals(Arrays.asList("Hanako Suzuki", "Taro Yamada"), open(DraroRexVCardSelect.class, null, 0, 1));
		// Row 0, the first label, maps back to the second seeded contact's lookup URI.
		assertEquals(Arrays.asList("content://com.android.contacts/contacts/lookup/0r2"), ok("dc3p.vobj.DRAROREX_VCARD_SELECTED", 0));
	}

	@Test
	public void eventsAreListedAndTheTickedOneComesBack() {
		List<String> rows = open(DraroRexVCalendarSelect.class, null, 0, 1);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Meeting"));
		assertEquals(Arrays.asList("content://com.android.calendar/events/1"), ok("dc3p.vobj.DRAROREX_VCALENDAR_SELECTED", 0));
	}

	@Test
	public void tasksAreListedAndTheTickedOneComesBack() {
		// IS_VEVENT false makes the calendar screen list tasks instead of events.
		Intent x = new Intent().putExtra("IS_VEVENT", false);
		List<String> rows = open(DraroRexVCalendarSelect.class, x, 0, 1);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Buy milk"));
		assertEquals(Arrays.asList(Seed.task.toString()), ok("dc3p.vobj.DRAROREX_VCALENDAR_SELECTED", 0));
	}

	@Test
	public void messagesAreListedAndTheTickedOneComesBack() {
		List<String> rows = open(DraroRexVMessageSelect.class, null, 0, 1);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Lunch"));
		assertEquals(Arrays.asList(Seed.message.toString()), ok("dc3p.vobj.DRAROREX_VMESSAGE_SELECTED", 0));
	}

	@Test
	public void aTappedMessageRowComesBackAndItsSubjectKeepsEveryCharacter() {
		ContentValues v = new ContentValues();
		v.put("account_name", Seed.A.name);
		// The subject mixes plain '+' and '=' with a MIME encoded-word; the row label must show
		// the word decoded and every other character kept, followed by a newline.
		v.put("subject", "1+1=2 =?UTF-8?Q?Caf=C3=A9_au_lait?=");
		v.put("date", "Fri, 18 Dec 2026 09:00:00 +0900");
		v.put("address_from", "carol@example.com");
		v.put("box", 1);
		Uri msg = RuntimeEnvironment.getApplication().getContentResolver().insert(VMessageContentProvider.CONTENT_URI, v);
		// With only account A ticked, row 1 is this new message.
		assertTrue(open(DraroRexVMessageSelect.class, null, 0).get(1).startsWith("1+1=2 Caf\u00e9 au lait\n"));
		list().getAdapter().getView(1, null, list()).performClick(); // the row, beside its check box
		assertEquals(Arrays.asList(msg.toString()), ok("dc3p.vobj.DRAROREX_VMESSAGE_SELECTED"));
	}

	@Test
	public void theSingleAccountSelectorWithNoAccountEndsWithNone() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		// Every account is removed first, so OK must report an empty name array.
		AccountSelector sel = new AccountSelector(Robolectric.buildActivity(Activity.class).setup().get(), 0);
		sel.inflateView(true);
		List<String[]> got = new ArrayList<String[]>();
		// Each reported name array is recorded; got.get(0) fails if OK reports nothing.
		sel.setOnSelectionCompletedEventListener((names, code) -> got.add(names));
		sel.getView().findViewById(2).performClick(); // OK
		assertEquals(0, got.get(0).length);
	}

	@Test
	public void endingTheSelectorWithNoAccountListsEveryContactOnceAndOkHandsBackNone() {
		// No account, no account filter: the name row of each contact of every account.
		assertEquals(Arrays.asList("Hanako Suzuki", "Taro Yamada"), open(DraroRexVCardSelect.class, null));
		// Nothing ticked: an empty list, which the caller answers with its "not chosen" message.
		assertEquals(new ArrayList<String>(), ok("dc3p.vobj.DRAROREX_VCARD_SELECTED"));
	}
}
