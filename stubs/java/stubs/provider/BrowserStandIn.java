/*
 * Stand-in for the host browser's bookmarks provider (android.provider.Browser.BOOKMARKS_URI,
 * content://browser/bookmarks): the bookmarks table with the columns the app reads and writes.
 */
package stubs.provider;

public class BrowserStandIn extends StandInProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
				+ " visits INTEGER, date INTEGER, created INTEGER, bookmark INTEGER, user_entered INTEGER)" };
	}
}
