/*
 * Stand-in for the host's calendar provider (content://com.android.calendar): calendars, one per
 * account, and events. A query on events also gives its calendar's ownerAccount, account_name and
 * account_type, as the real provider does.
 */
package stubs.provider;

public class CalendarStandIn extends StandInProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT,"
				+ " account_type TEXT, ownerAccount TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, _sync_account_type TEXT,"
				+ " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, rrule TEXT, eventTimezone TEXT,"
				+ " eventLocation TEXT, visibility INTEGER)",
			"CREATE VIEW view_events AS SELECT e.*, c.ownerAccount AS ownerAccount, c.account_name AS account_name,"
				+ " c.account_type AS account_type FROM events e LEFT JOIN calendars c ON e.calendar_id = c._id" };
	}

	@Override
	protected String readTable(String segment) {
		return "events".equals(segment) ? "view_events" : segment;
	}
}
