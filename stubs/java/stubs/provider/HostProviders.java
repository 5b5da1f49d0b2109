/*
 * Stand-in installer: registers the replacements for the host's contacts, calendar and browser
 * bookmark providers with Robolectric's content resolver, and adds accounts to Robolectric's
 * account manager, each with its calendar as a synced account would have.
 */
package stubs.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public final class HostProviders {

	private HostProviders() {
	}

	/** Installs all stand-ins, empty. Call once per Robolectric run (each test). */
	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(BrowserStandIn.class, Browser.BOOKMARKS_URI.getAuthority());
	}

	/** Adds the account and a calendar named after it; returns the calendar's _id. */
	public static long addAccount(Context context, Account account) {
		Shadows.shadowOf(AccountManager.get(context)).addAccount(account);
		ContentValues v = new ContentValues();
		v.put("name", account.name);
		v.put("account_name", account.name);
		v.put("account_type", account.type);
		v.put("ownerAccount", account.name);
		Uri uri = context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v);
		return Long.parseLong(uri.getLastPathSegment());
	}
}
