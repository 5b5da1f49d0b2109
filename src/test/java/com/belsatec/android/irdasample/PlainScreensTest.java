package com.belsatec.android.irdasample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerRecvActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
		port = Harness.setUp();
		Harness.settings("client_setting_connect_timeout", "20000");
		Harness.settings("server_setting_connect_timeout", "20000");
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

	/** The result dialog the screen shows when its job is over, or null while it runs. */
	private static String result(Activity screen)
	{
		for(AlertDialog d : Harness.dialogs(screen))
		{
			String m = Harness.message(d);
			if(m.equals(screen.getString(R.string.communication_success))
				|| m.equals(screen.getString(R.string.communication_fail)))
				return m;
		}
		return null;
	}

	/** Idles the main looper until both screens show their result; both must have succeeded. */
	private static void done(Activity client, Activity server) throws InterruptedException
	{
		Harness.until(30000, "the results", () -> result(client) != null && result(server) != null);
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
		Harness.put(client, "large.bin");
		done(client, server);
		assertArrayEquals(Files.readAllBytes(new File(client.getFilesDir(), "large.bin").toPath()),
			Files.readAllBytes(got.toPath()));
	}

	/** Job 11 (GET): the named object from the server screen lands in the client's files/recv/. */
	@Test
	public void clientScreenGetsNamedObjectIntoRecv() throws Exception
	{
		String name = "get" + port + ".bin";
		byte[] object = Harness.bytes(30000);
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

	/** Job 11 (GET) of a name the server lacks: both screens fail, with the buffer and with the file read. */
	@Test
	public void clientScreenGetOfMissingNameFails() throws Exception
	{
		File got = new File(files, "recv/nosuch.bin");
		for(boolean fileMode : new boolean[] { false, true })
		{
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("client_setting_recv_file", fileMode).commit();
			Activity server = serverStarted();
			Activity client = client();
			((EditText)client.findViewById(R.id.client_get_name)).setText("nosuch.bin");
			client.findViewById(R.id.client_get_operation).performClick();
			Harness.until(30000, "the results", () -> result(client) != null && result(server) != null);
			String fail = client.getString(R.string.communication_fail);
			assertEquals("client", fail, result(client));
			assertEquals("server", fail, result(server));
			assertEquals(0, got.length());
		}
	}

	/** Jobs 11 and 12 with an address that the beam cannot open: both screens end with their fail dialogs. */
	@Test
	public void screensWhoseOpenFailsShowFailure() throws Exception
	{
		Harness.settings("hw_setting_ipaddress", "127.0.0");
		Activity server = serverStarted();
		Activity client = client();
		Harness.put(client, "small.bin");
		Harness.until(10000, "the results", () -> result(client) != null && result(server) != null);
		String fail = client.getString(R.string.communication_fail);
		assertEquals("client", fail, result(client));
		assertEquals("server", fail, result(server));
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
		Harness.settings("hw_setting_devicekind", "5");
		Activity client = client();
		Harness.put(client, "huge.bin");
		done(client, server);
		assertArrayEquals(Files.readAllBytes(new File(client.getFilesDir(), "huge.bin").toPath()),
			Files.readAllBytes(got.toPath()));
	}
}
