/*
 * Runs an OBEX client and server against each other inside one test process and checks the return
 * codes their calls give. The test thread drives the client while a task on the shared pool drives
 * the server. setUp opens both ends on one free loopback port and records every listener callback
 * as "event:number", and tests later search those lists for link reports. Each server task is
 * joined through await, so an assertion that fails on the pool thread fails the test, and a peer
 * that hangs fails it after twenty seconds. The last test replaces the socket transport with the
 * USB kinds and moves their frames between the phy calls itself.
 */
package com.belsatec.android.io.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;
import com.belsatec.android.irdasample.Harness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.RobolectricTestRunner;

/**
 * OBEX over the beam (device kind 1, TCP on 127.0.0.1) between a Dc3pIrSimpleServer and a
 * Dc3pIrSimpleClient in one process, with the return codes the activities check.
 */
@RunWith(RobolectricTestRunner.class)
public class ObexBeamTest {

	/**
	 * Gives each test a fresh directory for its sent and received files, which JUnit deletes after
	 * the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A cached pool grows a thread per waiting task, so a blocked server loop and two frame pumps
	 * can all run at the same time.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private Dc3pIrSimpleServer server;
	private Dc3pIrSimpleClient client;
	/**
	 * Synchronized because the listeners can add entries from threads other than the test thread,
	 * while the test thread reads the lists with contains and frequency.
	 */
	private final List<String> serverEvents = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> clientEvents = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// Both ends use the same port, and each listener joins event and number with a colon, so a
		// check for "1:0" looks for event 1 with number 0.
		int port = Harness.freePort();
		server = new Dc3pIrSimpleServer();
		client = new Dc3pIrSimpleClient();
		assertEquals(0, server.open((e, n) -> serverEvents.add(e + ":" + n), "127.0.0.1", 1, port));
		assertEquals(0, client.open((e, n) -> clientEvents.add(e + ":" + n), "127.0.0.1", 1, port));
	}

	@After
	public void tearDown() {
		// The client is closed before the server, and shutdownNow then interrupts any pool task
		// that a failed test left blocked.
		client.close();
		server.close();
		pool.shutdownNow();
	}

	/**
	 * Waits at most twenty seconds for a pool task; an assertion that failed inside the task comes
	 * back wrapped in ExecutionException, and a task that never ends raises TimeoutException.
	 */
	private <T> T await(Future<T> f) throws Exception {
		return f.get(20, TimeUnit.SECONDS);
	}

	/** Server side of the sample: accept, then serve PUTs (file or buffer mode) until DISCONNECT. */
	private Future<List<String>> serveputs(final File dir) {
		return pool.submit(new Callable<List<String>>() {
			public List<String> call() throws Exception {
				List<String> got = new ArrayList<String>();
				// accept must return 0 before the loop asks for requests.
				assertEquals(0, server.accept(3, 10000));
				// i counts the PUTs so the two read modes alternate: even ones use the file-path
				// read and odd ones the buffer read, the same order the client test sends (file,
				// buffer, file, buffer).
				for (int i = 0; ; i++) {
					int op = server.waitRequest();
					// A waitRequest result of 2 is the client's disconnect; the server answers 32
					// and returns the records it has collected.
					if (op == 2) {
						assertEquals(0, server.response(32));
						return got;
					}
					assertEquals(Dc3pIrSimpleCommonConstants.OPERATION_PUT, op);
					File f = new File(dir, server.getName());
					// Joins name, type, time and length with '|' so the caller can compare whole
					// header sets; the first PUT gives "f100_0.jpg|image/jpeg|…|100".
					got.add(f.getName() + "|" + server.getType() + "|" + server.getTime() + "|" + server.getLength());
					if (i % 2 == 0) {
						// In file mode read with a path writes the body to that file and must
						// return exactly the announced length.
						assertEquals(server.getLength(), server.read(f.getPath()));
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// In buffer mode each read fills at most 3000 bytes and returns a positive
						// count until the body is complete; the call that ends the loop must
						// return RESULT_EOF, not 0 or an error.
						byte[] buf = new byte[3000];
						int n;
						while ((n = server.read(buf)) > 0) out.write(buf, 0, n);
						assertEquals(Dc3pIrSimpleCommonConstants.RESULT_EOF, n);
						Files.write(f.toPath(), out.toByteArray());
					}
				}
			}
		});
	}

	@Test
	public void putSmallAndLargeFilesInFileAndBufferMode() throws Exception {
		File recv = tmp.newFolder("recv");
		Future<List<String>> srv = serveputs(recv);
		// connect must return 32 before any PUT is sent.
		assertEquals(32, client.connect(3, 10000, false));
		// Each case is {size, mode}: mode 0 sends from a file and mode 1 sends the bytes in
		// 4096-byte pieces; sizes 100 and 100000 cover a body that fits in one piece and a body
		// that needs many.
		int[][] cases = { { 100, 0 }, { 100, 1 }, { 100000, 0 }, { 100000, 1 } };
		List<byte[]> sent = new ArrayList<byte[]>();
		for (int[] c : cases) {
			byte[] d = Harness.bytes(c[0]);
			// The name holds the case's size and mode, so each received file maps back to the case
			// that sent it.
			String name = "f" + c[0] + "_" + c[1] + ".jpg";
			client.setName(name);
			client.setType("image/jpeg");
			client.setTime("20261217T020000");
			client.setLength(d.length);
			int r;
			if (c[1] == 0) {
				File f = tmp.newFile(name);
				Files.write(f.toPath(), d);
				r = client.send(f.getPath());
			} else {
				r = 0;
				// For 100000 bytes this makes 24 full pieces and a last one of 100000 - 24*4096 =
				// 1696 bytes; only the last call passes true and must return 32, and each earlier
				// call must return 16. A 100-byte body goes as a single last piece.
				for (int off = 0; off < d.length; off += 4096) {
					int k = Math.min(4096, d.length - off);
					byte[] chunk = new byte[k];
					System.arraycopy(d, off, chunk, 0, k);
					r = client.send(chunk, off + k == d.length);
					assertEquals(off + k == d.length ? 32 : 16, r);
				}
			}
			// In both modes r holds the result of the final step, which must be 32.
			assertEquals(32, r);
			sent.add(d);
		}
		// disConnect makes the server's waitRequest return 2, which ends serveputs, so await can
		// collect its list.
		assertEquals(32, client.disConnect());
		List<String> got = await(srv);
		for (int i = 0; i < cases.length; i++) {
			String name = "f" + cases[i][0] + "_" + cases[i][1] + ".jpg";
			assertArrayEquals(sent.get(i), Files.readAllBytes(new File(recv, name).toPath()));
		}
		// Only the first record (file mode, small body) and the last record (buffer mode, large
		// body) are compared as text; every file's bytes are compared above.
		assertEquals("f100_0.jpg|image/jpeg|20261217T020000|100", got.get(0));
		assertEquals("f100000_1.jpg|image/jpeg|20261217T020000|100000", got.get(3));
		// Both ends must have reported event 0 with number 0 during the session.
		assertTrue(clientEvents.contains("0:0"));
		assertTrue(serverEvents.contains("0:0"));
	}

	@Test
	public void getWithContinuationAndSetPath() throws Exception {
		final byte[] obj = Harness.bytes(20000);
		final File src = tmp.newFile("obj.bin");
		Files.write(src.toPath(), obj);
		Future<String> srv = pool.submit(new Callable<String>() {
			public String call() throws Exception {
				assertEquals(0, server.accept(3, 10000));
				// The client's read by name arrives as request 4; the server sets the length
				// header that client.getLength later returns, then sends the file.
				assertEquals(4, server.waitRequest());
				assertEquals("obj.bin", server.getName());
				server.setLength(obj.length);
				assertEquals(0, server.send(src.getPath()));
				// The second GET, for the missing name, is answered with 68, and the client's read
				// reports that as RESULT_NOTFOUND.
				assertEquals(4, server.waitRequest());
				assertEquals(0, server.response(68));
				// Request 6 carries the folder name the client set; the server reads any body with
				// a 10-byte buffer and only needs the read not to fail.
				assertEquals(6, server.waitRequest());
				String path = server.getName();
				assertTrue(server.read(new byte[10]) >= 0);
				assertEquals(0, server.response(32));
				assertEquals(2, server.waitRequest());
				assertEquals(0, server.response(32));
				return path;
			}
		});
		assertEquals(32, client.connect(3, 10000, false));
		client.setName("obj.bin");
		File got = new File(tmp.getRoot(), "got.bin");
		// read with a path writes the body to got.bin and returns its byte count, 20000.
		assertEquals(obj.length, client.read(got.getPath()));
		assertEquals(obj.length, client.getLength());
		assertArrayEquals(obj, Files.readAllBytes(got.toPath()));
		client.setName("missing.bin");
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND, client.read(new File(tmp.getRoot(), "m").getPath()));
		client.setName("photos");
		// setPath sends the name set just before it, "photos", which the server task returns.
		assertEquals(32, client.setPath(Dc3pIrSimpleCommonConstants.SETPATH_CREATE));
		assertEquals(32, client.disConnect());
		assertEquals("photos", await(srv));
	}

	/** Server row 3: accept gives -98 for a password CONNECT, then authAccept checks it. */
	private Future<Integer> serveAuth(final String password) {
		// A new task serves one connection attempt, so each attempt needs its own call.
		return pool.submit(new Callable<Integer>() {
			public Integer call() throws Exception {
				// For a CONNECT with a password, accept returns RESULT_UNAUTH instead of 0, and
				// authAccept then checks the client's code against password.
				assertEquals(Dc3pIrSimpleCommonConstants.RESULT_UNAUTH, server.accept(3, 10000));
				int r = server.authAccept(password, 10000);
				// A wrong code is answered with 65, which the client's auth call returns; a right
				// code leads to one disconnect request that is then answered.
				if (r == Dc3pIrSimpleCommonConstants.RESULT_UNAUTH) {
					assertEquals(0, server.response(65));
				} else if (r == 0) {
					assertEquals(2, server.waitRequest());
					server.response(32);
				}
				return r;
			}
		});
	}

	@Test
	public void passwordConnectAcceptsTheRightOneAndRefusesAWrongOne() throws Exception {
		// each pair: the right code, then a wrong one; a code with non-ASCII characters goes whole, so
		// one alike in its first bytes fails
		for (String[] codes : new String[][] { { "1234", "9999" }, { "\u00e4\u00e412", "\u00e4\u00e434" } }) {
			Future<Integer> srv = serveAuth(codes[0]);
			assertEquals(32, client.auth(3, codes[0], 10000, false));
			assertEquals(32, client.disConnect());
			// The task returns authAccept's result, which must be 0 for the right code.
			assertEquals(0, (int) await(srv));

			// The refused attempt gets its own task, which ends right after answering 65, so the
			// client needs no disconnect.
			srv = serveAuth(codes[0]);
			assertEquals(65, client.auth(3, codes[1], 10000, false));
			assertEquals(Dc3pIrSimpleCommonConstants.RESULT_UNAUTH, (int) await(srv));
		}
	}

	/** Sessions that authAccept takes on its own each report their link going down. */
	@Test
	public void eachPasswordSessionReportsItsLinkDown() throws Exception {
		// Two rounds on the same server object with no accept call: authAccept alone takes each
		// session.
		for (int i = 0; i < 2; i++) {
			Future<Integer> srv = pool.submit(() -> {
				assertEquals(0, server.authAccept("1234", 10000));
				assertEquals(2, server.waitRequest());
				server.response(32);
				// After the disconnect is answered, the next waitRequest returns RESULT_LINKDOWN
				// once the link has dropped, and the task returns that value.
				return server.waitRequest();
			});
			assertEquals(32, client.auth(3, "1234", 10000, false));
			assertEquals(32, client.disConnect());
			assertEquals(Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN, (int) await(srv));
		}
		// Each round must add exactly one "1:0" event, so a session that does not report its link
		// going down, or reports it twice, changes the count.
		assertEquals(2, Collections.frequency(serverEvents, "1:0"));
	}

	/** The peer reads a device name with non-ASCII characters whole on connect. */
	@Test
	public void aNonAsciiDeviceNameReachesThePeerWhole() throws Exception {
		// The name is set before connect so the connect exchange carries it to the client.
		assertEquals(0, server.setLongDeviceName("B\u00fcro-Kamera"));
		Future<List<String>> srv = serveputs(tmp.newFolder("recv"));
		assertEquals(32, client.connect(3, 10000, false));
		assertEquals("B\u00fcro-Kamera", client.getDeviceName());
		assertEquals(32, client.disConnect());
		// Awaiting serveputs ensures the server has answered the disconnect before tearDown closes
		// it.
		await(srv);
	}

	@Test
	public void abortAndTransportDisconnectEndTheTransfer() throws Exception {
		Future<int[]> srv = pool.submit(new Callable<int[]>() {
			public int[] call() throws Exception {
				assertEquals(0, server.accept(3, 10000));
				// Request 3 is the client's PUT; the loop reads in 8000-byte buffers until a call
				// returns a value that is not positive, and n keeps that value.
				assertEquals(3, server.waitRequest());
				byte[] buf = new byte[8000];
				int n, total = 0;
				while ((n = server.read(buf)) > 0) total += n;
				// The next request is the abort, and answering it with 32 is what makes
				// client.abort return 32.
				int op = server.waitRequest();
				server.response(32);
				// This last waitRequest blocks until transportDisConnect takes the link down.
				return new int[] { total, n, op, server.waitRequest() };
			}
		});
		assertEquals(32, client.connect(3, 10000, false));
		client.setName("big.bin");
		client.setLength(30000);
		// One 10000-byte piece of an announced 30000, not marked last, so the result is 16.
		assertEquals(16, client.send(Harness.bytes(10000), false));
		// the cancel button aborts from another thread; the sending thread's next piece ends
		assertEquals(32, (int) await(pool.submit(() -> client.abort())));
		// After the abort the next piece is refused with RESULT_CANCEL.
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_CANCEL, client.send(Harness.bytes(10000), false));

		// a transport disconnect from another thread wakes the server's blocked waitRequest
		Thread.sleep(100);
		// The short pause before this gives the server thread time to reach its final waitRequest
		// before the transport is cut.
		assertEquals(0, server.transportDisConnect());
		int[] r = await(srv);
		// The server received only the one 10000-byte piece sent before the abort.
		assertEquals(10000, r[0]);
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_CANCEL, r[1]);
		assertEquals(Dc3pIrSimpleCommonConstants.OPERATION_ABORT, r[2]);
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN, r[3]);
		assertTrue(serverEvents.contains("1:0"));
		// and the client finds the link down on its next request
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN, client.send(Harness.bytes(10), true));
		assertTrue(clientEvents.contains("1:0"));
	}

	/** Kinds 5 and 4: the packets travel as frames that the phys carry (here a plain pump). */
	@Test
	public void putThroughTheUsbPhyFrames() throws Exception {
		final Dc3pIrSimpleClient usbClient = new Dc3pIrSimpleClient();
		final Dc3pIrSimpleServer usbServer = new Dc3pIrSimpleServer();
		final Dc3pIrSimpleCommon phy = new Dc3pIrSimpleCommon();
		// A one-element array lets the test stop both pump loops from outside the lambdas.
		final boolean[] run = { true };
		pool.submit(() -> {
			// Host-to-phy pump: whatever UsbHostDataSend hands out, up to 4224 bytes, goes to
			// PhyDataReceive, which must accept it with 0.
			byte[] b = new byte[4224];
			while (run[0]) {
				int n = phy.IrAPI_UsbHostDataSend(b, b.length);
				if (n > 0) assertEquals(0, phy.IrAPI_PhyDataReceive(b, n));
			}
			return null;
		});
		pool.submit(() -> {
			// Phy-to-host pump: up to 2060 bytes from PhyDataSend go to UsbHostDataReceive, with
			// the count masked to its low 16 bits.
			byte[] b = new byte[2060];
			while (run[0]) {
				int n = phy.IrAPI_PhyDataSend(b, b.length);
				if (n > 0) Dc3pIrSimpleCommon.IrAPI_UsbHostDataReceive(b, n & 0xFFFF);
			}
			return null;
		});
		// Server kind 4 and client kind 5 both take "usb" as the address and 0 as the port, and a
		// null listener, so no events are recorded.
		assertEquals(0, usbServer.open(null, "usb", 4, 0));
		assertEquals(0, usbClient.open(null, "usb", 5, 0));
		final byte[] d = Harness.bytes(100000);
		Future<byte[]> srv = pool.submit(() -> {
			assertEquals(0, usbServer.accept(3, 10000));
			assertEquals(3, usbServer.waitRequest());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A 64000-byte buffer takes the 100000-byte body in a few reads.
			byte[] buf = new byte[64000];
			int n;
			while ((n = usbServer.read(buf)) > 0) out.write(buf, 0, n);
			assertEquals(2, usbServer.waitRequest());
			usbServer.response(32);
			return out.toByteArray();
		});
		assertEquals(32, usbClient.connect(3, 10000, false));
		usbClient.setName("usb.bin");
		// The whole body goes as one piece marked last, so the client splits it into frames
		// itself.
		assertEquals(32, usbClient.send(d, true));
		assertEquals(32, usbClient.disConnect());
		assertArrayEquals(d, await(srv));
		// Stopping the pumps and waiting for them to exit leaves the frames written by close in
		// the host queue, where the test reads them directly.
		run[0] = false;
		Thread.sleep(300);
		// after close the host phy gets its two EOF frames, then nothing
		usbClient.close();
		byte[] eof = new byte[4224];
		// Each of the first two reads returns RESULT_EOF, and a third returns 0 because nothing
		// more is queued.
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_EOF, phy.IrAPI_UsbHostDataSend(eof, eof.length));
		assertEquals(Dc3pIrSimpleCommonConstants.RESULT_EOF, phy.IrAPI_UsbHostDataSend(eof, eof.length));
		assertEquals(0, phy.IrAPI_UsbHostDataSend(eof, eof.length));
		usbServer.close();
	}
}
