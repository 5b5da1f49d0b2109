package com.belsatec.android.irdasample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerRecvActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Start;
import usbstub.UsbAdapters;

/**
 * The client and server screens started without an action, on one beam: both read the hw
 * address, port and kind from the shared settings when they are created, the server listens
 * there and the client connects.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/** where both screens' code reads and writes: /data/data/<pkg>/files/ */
	private final File files = new File("/data/data/" + app.getPackageName() + "/files");
	private int port;

	@Before
	public void setUp() throws Exception
	{
		Start.setUp(app);
		try(ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		settings("hw_setting_ipportno", String.valueOf(port));
		settings("client_setting_connect_timeout", "20000");
		settings("server_setting_connect_timeout", "20000");
	}

	private void settings(String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	/** The server screen with its start button pressed. */
	private static Activity serverStarted()
	{
		Activity server = Robolectric.buildActivity(IrDASampleServerRecvActivity.class).setup().get();
		server.findViewById(R.id.server_start).performClick();
		return server;
	}

	private static Activity client()
	{
		return Robolectric.buildActivity(IrDASampleClientSendActivity.class).setup().get();
	}

	/** The client's PUT button, then the named sample file in the FileListDialog. */
	private static void put(Activity client, String name)
	{
		client.findViewById(R.id.client_put_operation).performClick();
		ListView list = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
		for(int i = 0; i < list.getAdapter().getCount(); i++)
			if(name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The result dialog the screen shows when its job is over, or null while it runs. */
	private static String result(Activity screen)
	{
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d instanceof AlertDialog && ownedBy(d.getContext(), screen))
			{
				String m = String.valueOf(shadowOf((AlertDialog)d).getMessage());
				if(m.equals(screen.getString(R.string.communication_success))
					|| m.equals(screen.getString(R.string.communication_fail)))
					return m;
			}
		return null;
	}

	private static boolean ownedBy(Context c, Activity screen)
	{
		while(c != screen && c instanceof ContextWrapper)
			c = ((ContextWrapper)c).getBaseContext();
		return c == screen;
	}

	/** Idles the main looper until both screens show their result; both must have succeeded. */
	private static void done(Activity client, Activity server) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while(result(client) == null || result(server) == null)
		{
			assertTrue("no result in time", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		String ok = client.getString(R.string.communication_success);
		assertEquals("client", ok, result(client));
		assertEquals("server", ok, result(server));
	}

	/** Jobs 12 and 11 (PUT): the server screen's start button receives a sample file whole. */
	@Test
	public void serverScreenReceivesWhatClientScreenPuts() throws Exception
	{
		File got = new File(files, "recv/large.bin");
		got.delete();
		Activity server = serverStarted();
		Activity client = client();
		put(client, "large.bin");
		done(client, server);
		assertArrayEquals(Files.readAllBytes(new File(client.getFilesDir(), "large.bin").toPath()),
			Files.readAllBytes(got.toPath()));
	}

	/** Job 11 (GET): the named object from the server screen lands in the client's files/recv/. */
	@Test
	public void clientScreenGetsNamedObjectIntoRecv() throws Exception
	{
		String name = "get" + port + ".bin";
		byte[] object = new byte[30000];
		new Random(port).nextBytes(object);
		File served = new File(files, name), got = new File(files, "recv/" + name);
		Files.write(served.toPath(), object);
		try
		{
			Activity server = serverStarted();
			Activity client = client();
			((EditText)client.findViewById(R.id.client_get_name)).setText(name);
			client.findViewById(R.id.client_get_operation).performClick();
			done(client, server);
			assertArrayEquals(object, Files.readAllBytes(got.toPath()));
		}
		finally
		{
			served.delete();
			got.delete();
		}
	}

	/** Job 11 (SETPATH): the server screen's request loop sees the name the client sets. */
	@Test
	public void clientScreenSetPathReachesServerScreen() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hw_setting_debugout", true).commit();
		String name = "dir" + port;
		Activity server = serverStarted();
		Activity client = client();
		((EditText)client.findViewById(R.id.client_setpath_name)).setText(name);
		client.findViewById(R.id.client_setpath_operation).performClick();
		done(client, server);
		boolean seen = false;
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("IrDASampleServerRecvActivity"))
			seen |= item.msg.equals("SETPATH::getName=" + name);
		assertTrue(seen);
	}

	/** With the G0049 attached, a client screen on kind 5 puts a file to a server screen on kind 1. */
	@Test
	public void clientScreenOnG0049PutsToServerOnKind1() throws Exception
	{
		File got = new File(files, "recv/huge.bin");
		got.delete();
		Activity server = serverStarted();
		UsbAdapters.attach(UsbAdapters.G0049, "127.0.0.1", port);
		settings("hw_setting_devicekind", "5");
		Activity client = client();
		put(client, "huge.bin");
		done(client, server);
		assertArrayEquals(Files.readAllBytes(new File(client.getFilesDir(), "huge.bin").toPath()),
			Files.readAllBytes(got.toPath()));
	}
}
