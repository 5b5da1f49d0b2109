package dc3p.vobj.andr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.belsatec.android.irdasample.Harness;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.Seed;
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
		act = Robolectric.buildActivity(cls, i).setup().get();
		Harness.accounts(act, accounts);
		List<String> labels = new ArrayList<String>();
		ListAdapter adp = list().getAdapter();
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
		for (int r : rows) check(r).performClick();
		act.findViewById(ResourceUtility.getId(act, "btnContentSelectOk")).performClick();
		assertTrue(act.isFinishing());
		return shadowOf(act).getResultIntent().getStringArrayListExtra(key);
	}

	@Test
	public void contactsOfBothAccountsAreListedAndTheTickedOneComesBack() {
		assertEquals(Arrays.asList("Hanako Suzuki", "Taro Yamada"), open(DraroRexVCardSelect.class, null, 0, 1));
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
	public void endingTheSelectorWithNoAccountListsEveryDataRowAndOkHandsBackNone() {
		// No account, no filter: every data row of every account (name, phone, e-mail), as the code says.
		assertEquals(Arrays.asList("Hanako Suzuki", "Hanako Suzuki", "Taro Yamada", "Taro Yamada", "Taro Yamada"),
				open(DraroRexVCardSelect.class, null));
		// Nothing ticked: an empty list, which the caller answers with its "not chosen" message.
		assertEquals(new ArrayList<String>(), ok("dc3p.vobj.DRAROREX_VCARD_SELECTED"));
	}
}
