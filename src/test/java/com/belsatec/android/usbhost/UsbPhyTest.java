package com.belsatec.android.usbhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;
import com.belsatec.android.irdasample.Harness;
import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;
import com.belsatec.android.usbaccessory.UsbAccessoryPhy;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import usbstub.UsbAdapters;

/**
 * A client on a USB IrDA adapter (the G0049 on kind 5, the G0070 on kind 4), opened as
 * IrDASampleClientSendActivity opens it, puts a file to a server on the beam (kind 1); the
 * client screen on kind 6 picks the adapter that is attached.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPhyTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Context context = RuntimeEnvironment.getApplication();
	private final Dc3pIrSimpleServer server = new Dc3pIrSimpleServer();
	private int port;

	@Before
	public void setUp() throws Exception {
		port = Harness.freePort();
		assertEquals(0, server.open(null, "127.0.0.1", 1, port));
	}

	@After
	public void tearDown() {
		server.close();
		pool.shutdownNow();
	}

	/** The server: one PUT into dir, then DISCONNECT. */
	private Future<File> receive(final File dir) {
		return pool.submit(new Callable<File>() {
			public File call() throws Exception {
				assertEquals(0, server.accept(3, 30000));
				assertEquals(3, server.waitRequest());
				File f = new File(dir, server.getName());
				assertEquals(server.getLength(), server.read(f.getPath()));
				assertEquals(2, server.waitRequest());
				server.response(32);
				return f;
			}
		});
	}

	/** The client's PUT after its phy is open: open on the kind, connect, PUT, disconnect. */
	private Dc3pIrSimpleClient put(int kind, int mode, File file) throws Exception {
		Dc3pIrSimpleClient client = new Dc3pIrSimpleClient();
		assertEquals(0, client.open(null, "127.0.0.1", kind, port));
		assertEquals(32, client.connect(mode, 20000, false));
		client.setName(file.getName());
		client.setLength(file.length());
		assertEquals(32, client.send(file.getPath()));
		assertEquals(32, client.disConnect());
		return client;
	}

	private File sample() throws Exception {
		File f = tmp.newFile("sample.bin");
		Files.write(f.toPath(), Harness.bytes(70000));
		return f;
	}

	@Test
	public void putThroughTheG0070OnKind4() throws Exception {
		UsbAdapters.attach(UsbAdapters.G0070, "127.0.0.1", port);
		File file = sample();
		Future<File> got = receive(tmp.newFolder("recv"));

		UsbAccessoryPhy phy = new UsbAccessoryPhy();
		assertTrue(phy.checkAttach(context));
		assertTrue(phy.checkHasPermission(context));
		assertEquals(0, phy.open(context));
		Harness.idle();
		Dc3pIrSimpleClient client = put(4, 2, file);

		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.get(60, TimeUnit.SECONDS).toPath()));
		phy.close();
		client.close();
	}

	/** On the fixed-list model the library drives the G0049's reader: close() ends it while it waits for a CONNECT that never comes. */
	@Test
	public void closeEndsTheG0049ReaderWaitingToReceive() throws Exception {
		UsbAdapters.attach(UsbAdapters.G0049, "127.0.0.1", port);
		ShadowBuild.setModel("MZ604");
		ShadowBuild.setProduct("HUBKDDI");
		Dc3pIrSimpleServer usbServer = new Dc3pIrSimpleServer();
		assertEquals(0, usbServer.open(null, "usb", 5, 0));
		UsbHostPhyG0049 phy = new UsbHostPhyG0049();
		assertEquals(0, phy.open(context));
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN, usbServer.accept(3, 2000));
		pool.submit(() -> phy.close()).get(10, TimeUnit.SECONDS);
		usbServer.close();
	}

	/** The client screen on device kind 6 with the beam's port. */
	private IrDASampleClientSendActivity clientScreen() {
		Harness.setUp(port);
		Harness.settings("hw_setting_devicekind", "6");
		return Robolectric.buildActivity(IrDASampleClientSendActivity.class).setup().get();
	}

	private static String message(IrDASampleClientSendActivity client) {
		return Harness.lastDialog(client) == null ? null : Harness.message(Harness.lastDialog(client));
	}

	/** The client screen sends small.bin, picked from its file list: it arrives whole, the screen says so. */
	private void sendFromClientScreen() throws Exception {
		IrDASampleClientSendActivity client = clientScreen();
		Future<File> got = receive(tmp.newFolder());
		File file = new File(client.getFilesDir(), "small.bin");
		client.onClickFileList(file);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.get(60, TimeUnit.SECONDS).toPath()));
		String success = context.getString(R.string.communication_success);
		Harness.until(15000, "the success message", () -> success.equals(message(client)));
	}

	@Test
	public void kind6TakesTheAccessoryWhenAttachedAndTheHostDeviceOtherwise() throws Exception {
		// the G0049's infrared reaches no one, so the file comes only through the G0070
		UsbAdapters.attach(UsbAdapters.G0049, "127.0.0.1", Harness.freePort());
		UsbAdapters.attach(UsbAdapters.G0070, "127.0.0.1", port);
		sendFromClientScreen();

		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(null);
		UsbAdapters.attach(UsbAdapters.G0049, "127.0.0.1", port);
		sendFromClientScreen();
	}

	@Test
	public void withNoAdapterTheClientScreenSaysNoneIsAttached() throws Exception {
		IrDASampleClientSendActivity client = clientScreen();
		assertFalse(client.isFinishing());
		assertEquals(context.getString(R.string.error_usb_not_attach_accessory_G0070_and_device_g0049), message(client));
	}
}
