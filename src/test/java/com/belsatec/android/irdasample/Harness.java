package com.belsatec.android.irdasample;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Start;

/** What the screen tests share: the beam's settings, the main looper run under a bound, the screens' rows and dialogs, provider rows. */
public final class Harness
{
	private Harness()
	{
	}

	public static int freePort() throws IOException
	{
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Start.setUp (stand-ins, beam on loopback), the beam at the port. */
	public static void setUp(int port)
	{
		Start.setUp(RuntimeEnvironment.getApplication());
		settings("hw_setting_ipportno", String.valueOf(port));
	}

	/** As setUp(port) at a free port; returns it. */
	public static int setUp() throws IOException
	{
		int port = freePort();
		setUp(port);
		return port;
	}

	public static void settings(String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done, failing after ms. */
	public static void until(long ms, String what, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Taps row n (from 1) of the screen's list. */
	public static void tap(Activity screen, int row)
	{
		((ListView)screen.findViewById(R.id.irda_list)).performItemClick(null, row - 1, row - 1);
	}

	/** Starts the app's activity that the intent names, or the one the manifest resolves it to. */
	public static Activity open(Intent intent)
	{
		Activity a = Start.open(intent);
		assertNotNull("no activity of the app for " + intent, a);
		return a;
	}

	/** The client screen's PUT button, then the named file in its FileListDialog. */
	public static void put(Activity client, String name)
	{
		client.findViewById(R.id.client_put_operation).performClick();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for(int i = 0; i < list.getItems().length; i++)
			if(name.equals(list.getItems()[i]))
				list.clickOnItem(i);
	}

	/** The showing alert dialogs (no progress dialogs) that the screen raised, oldest first. */
	public static List<AlertDialog> dialogs(Activity screen)
	{
		List<AlertDialog> ret = new ArrayList<AlertDialog>();
		for(Dialog d : ShadowDialog.getShownDialogs())
		{
			Context c = d.getContext();
			while(c != screen && c instanceof ContextWrapper)
				c = ((ContextWrapper)c).getBaseContext();
			if(c == screen && d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				ret.add((AlertDialog)d);
		}
		return ret;
	}

	/** The last of dialogs(screen), or null. */
	public static AlertDialog lastDialog(Activity screen)
	{
		List<AlertDialog> shown = dialogs(screen);
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	public static String message(AlertDialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Ends a select screen's account selector (list 257, OK 256) with the given accounts ticked (0 = A, 1 = B). */
	public static void accounts(Activity select, int... rows)
	{
		ListView list = select.findViewById(257);
		for(int a : rows)
			list.getAdapter().getView(a, null, list).performClick();
		select.findViewById(256).performClick();
	}

	/** Types the code into the password dialog's field and presses OK. */
	public static void answer(AlertDialog password, String code)
	{
		Start.views(password.getWindow().getDecorView(), EditText.class).get(0).setText(code);
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The column of the provider's rows that match, sorted by it. */
	public static List<String> rows(Uri uri, String column, String where, String... args)
	{
		List<String> ret = new ArrayList<String>();
		try(Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, where, args, column))
		{
			while(c.moveToNext())
				ret.add(c.getString(0));
		}
		return ret;
	}

	/** n bytes, the same for the same n. */
	public static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}
}
