package dc3p.vobj.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repeat rules both ways: a received vCalendar rule into RFC 2445, a calendar's RFC 2445 rule read for sending. */
@RunWith(RobolectricTestRunner.class)
public class RepeatRuleTest {

	/** Parses on a thread of its own, so a parse that never ends fails the case instead of the run. */
	private static VEventRRule parse(String rule) throws Exception {
		FutureTask<VEventRRule> task = new FutureTask<VEventRRule>(() -> VEventRRuleParser.parse(rule));
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void aRuleEndingWithItsListIsReadWhole() throws Exception {
		for (String rule : new String[] { "W1 MO TU", "MD1 1+ LD", "YM1 6 12", "YD1 1 100" }) {
			assertEquals(rule, parse(rule).toString());
		}
	}

	@Test
	public void daysCountedFromTheMonthEndStayThere() throws Exception {
		assertEquals("FREQ=MONTHLY;COUNT=2;INTERVAL=1;BYMONTHDAY=5,-3,-1",
				parse("MD1 5 3- LD #2").toRfc2445RRule().toString());
	}

	@Test
	public void monthlyRfcRulesAreWrittenForSending() {
		assertEquals("MP1 2+ TU 1- FR", Rfc2445RRuleParser.parse("FREQ=MONTHLY;BYDAY=2TU,-1FR").toVEventRRule().toString());
		assertEquals("MD1 5+ 1- #3", Rfc2445RRuleParser.parse("FREQ=MONTHLY;COUNT=3;BYMONTHDAY=5,-1").toVEventRRule().toString());
	}

	@Test
	public void aMalformedRfcRuleIsRefused() {
		assertEquals("FREQ=DAILY;COUNT=5", Rfc2445RRuleParser.parse("FREQ=DAILY;COUNT=5").toString());
		for (String rule : new String[] { "FREQ=DAILY;COUNT=0", "FREQ=WEEKLY;BYDAY=XX", "FREQ=DAILY;FOO=1", "COUNT=5;FREQ=DAILY" }) {
			assertNull(rule, Rfc2445RRuleParser.parse(rule));
		}
	}
}
