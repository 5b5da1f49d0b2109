/*
 * Tests the vNote block codec in both directions and the frame-test screen under Robolectric. The
 * codec test encodes a picture through the client in 4096-byte source blocks and decodes the note
 * through the server in 1000-byte blocks, so the two block sizes never line up. The screen tests
 * point the sample harness at a local UDP port, press the start button through start, and poll the
 * progress dialog through waitShown until it shows the expected counter text; each run is ended
 * with the dialog's positive button.
 */
package com.belsatec.android.io.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;
import com.belsatec.android.irdasample.Harness;
import com.belsatec.android.irdasample.IrDASampleCommon;
import com.belsatec.android.irdasample.frmtest.IrDASampleFrmtestActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The vNote codec as the client's buffer mode and the server's receive loop drive it, and the
 * frame test as its activity drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class VNoteAndFrmtestTest {

	@Test
	public void pictureEncodedInClientBlocksDecodesBackInOtherBlocks() {
		// A fixed seed gives the same 30720 bytes on every run, and the first two bytes are set so
		// the data starts like a JPEG.
		byte[] pic = new byte[30 * 1024];
		new Random(7).nextBytes(pic);
		pic[0] = (byte) 0xFF; pic[1] = (byte) 0xD8;

		// client side, as encodeSetup and sendFileBufferMode call it
		Dc3pIrSimpleClient c = new Dc3pIrSimpleClient();
		// BlockStart must return 0 before any field is set.
		assertEquals(0, c.vNoteEncodeBlockStart());
		c.vNoteEncodeSetData("X-DOCOMO-TYPE", "JPEG");
		c.vNoteEncodeSetData("X-DOCOMO-SIZE", "640X480");
		c.vNoteEncodeSetData("X-DOCOMO-FILESIZE", pic.length + "byte");
		c.vNoteEncodeSetData("X-DOCOMO-FILENAME", "beach.jpg");
		c.vNoteEncodeSetData("SUMMARY", "beach=20day");
		c.vNoteEncodeSetData("DATE", "20261217T020000Z");
		c.vNoteEncodeSetData("X-DOCOMO-BODY", pic.length);
		c.vNoteEncodeSetData(";ENCODING=BASE64:", pic.length);
		// The size is read after all fields are set and must equal the total bytes that the blocks
		// produce.
		int size = c.vNoteEncodeGetObjectSize();
		ByteArrayOutputStream vnt = new ByteArrayOutputStream();
		int block = 4096;
		for (int off = 0; off < pic.length; off += block) {
			byte[] src = new byte[block];
			int k = Math.min(block, pic.length - off);
			System.arraycopy(pic, off, src, 0, k);
			// The output buffer is twice the source block, more than Base64's 4/3 growth; 30720
			// bytes make seven full blocks and a last one of 2048.
			byte[] des = new byte[block * 2];
			int n = c.vNoteEncodeBlockBuild(des, des.length, src, k);
			assertTrue(n > 0);
			vnt.write(des, 0, n);
		}
		c.vNoteEncodeBlockStop();
		byte[] note = vnt.toByteArray();
		assertEquals(size, note.length);
		assertTrue(new String(note).startsWith("BEGIN:VNOTE\r\n"));

		// server side, as recvFileBufferMode calls it
		Dc3pIrSimpleServer s = new Dc3pIrSimpleServer();
		s.vNoteDecodeBlockStart();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 1000-byte pieces split lines and Base64 groups at arbitrary points, so a call may return
		// 0 when a piece yields no picture bytes yet.
		for (int off = 0; off < note.length; off += 1000) {
			int k = Math.min(1000, note.length - off);
			byte[] src = new byte[1000];
			System.arraycopy(note, off, src, 0, k);
			byte[] dec = new byte[1000];
			int n = s.vNoteDecodeBlockParse(dec, dec.length, src, k);
			assertTrue(n >= 0);
			out.write(dec, 0, n);
		}
		assertTrue(s.vNoteDecodeBlockStop() >= 6);
		assertArrayEquals(pic, out.toByteArray());
		assertEquals("beach.jpg", s.vNoteDecodeGetData("X-DOCOMO-FILENAME"));
		assertEquals("JPEG", s.vNoteDecodeGetData("X-DOCOMO-TYPE"));
		assertEquals(pic.length + "byte", s.vNoteDecodeGetData("X-DOCOMO-FILESIZE"));
		// SUMMARY was set with "=20" and comes back with a space, so the decoder applies
		// quoted-printable to that field.
		assertEquals("beach day", s.vNoteDecodeGetData("SUMMARY"));
	}

	@Test
	public void frameTestScreenRunsChosenFramesShowsCountAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The peer socket binds an ephemeral loopback port, and Harness.setUp gets that port, so
		// the peer receives the frames the screen sends.
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			Harness.setUp(peer.getLocalPort());
			ActivityController<IrDASampleFrmtestActivity> c = Robolectric.buildActivity(
				IrDASampleFrmtestActivity.class, new Intent(app, IrDASampleFrmtestActivity.class)).setup();
			Activity a = c.get();
			// The second screen test clicks only RadioButton06 to get a sender; this run also
			// clicks RadioButton03.
			a.findViewById(R.id.RadioButton03).performClick();
			a.findViewById(R.id.RadioButton06).performClick();
			((EditText) a.findViewById(R.id.EditText01)).setText("10");
			((EditText) a.findViewById(R.id.EditText02)).setText("40");
			// With the two fields set to 10 and 40, the first datagram must be between 10 and 40
			// bytes long and start with byte 1.
			ProgressDialog d = start(a);

			peer.setSoTimeout(5000);
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			peer.receive(p);
			assertEquals(1, p.getData()[0]);
			assertTrue(p.getLength() >= 10 && p.getLength() <= 40);
			// waitShown returns text such as "5 counts / T", and the number before the first space
			// must be positive.
			String shown = waitShown(d, "T");
			assertTrue(shown, Integer.parseInt(shown.split(" ")[0]) > 0);

			// The positive button stops the run, so the socket must stay quiet for 300 ms: any
			// datagram received in the loop fails the test, and only a receive timeout passes.
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Harness.idle();
			assertFalse(d.isShowing());
			peer.setSoTimeout(300);
			try {
				for (int n = 0; n < 100000; n++)
					peer.receive(p);
				fail("frames still sent");
			} catch (SocketTimeoutException stopped) {
			}
			// Stopping the run closes the dialog but not the activity.
			assertFalse(a.isFinishing());
			c.pause();
		}
	}

	/** A GIF has no Exif sizes: its vNote names its pixel size. */
	@Test
	public void vNoteOfGifNamesItsSize() throws Exception {
		File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dot.gif");
		// An 8x6 GIF is written, so the expected size field is "8X6".
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "gif", gif);
		Dc3pIrSimpleClient c = new Dc3pIrSimpleClient();
		assertEquals(0, c.vNoteEncodeBlockStart());
		assertEquals(0, IrDASampleCommon.encodeSetup(c, gif.getPath()));
		byte[] src = Files.readAllBytes(gif.toPath()), des = new byte[8192];
		// One build call takes the whole file; the 8192-byte output buffer holds the small GIF
		// together with the note's header fields.
		String note = new String(des, 0, c.vNoteEncodeBlockBuild(des, des.length, src, src.length));
		assertTrue(note, note.contains("\r\nX-DOCOMO-SIZE:8X6\r\n"));
	}

	/** A screen in RX (checked at start) counts the frames that a second screen in TX sends, and none before. */
	@Test
	public void frameTestRxRunCountsWhatTxRunSends() throws Exception {
		int port;
		// The socket is bound only to get a free port number and is closed right away, so both
		// screens can use that port.
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		Harness.setUp(port);
		// The first screen starts with its default options and must show a count of 0 before any
		// sender runs.
		ProgressDialog rx = start(Robolectric.setupActivity(IrDASampleFrmtestActivity.class));
		assertTrue(waitShown(rx, "").startsWith("0 counts"));
		Activity sender = Robolectric.setupActivity(IrDASampleFrmtestActivity.class);
		sender.findViewById(R.id.RadioButton06).performClick();
		ProgressDialog tx = start(sender);
		// Both counts must rise: the receiver's with event "R" and the sender's with "T".
		assertTrue(Integer.parseInt(waitShown(rx, "R").split(" ")[0]) > 0);
		assertTrue(Integer.parseInt(waitShown(tx, "T").split(" ")[0]) > 0);
		// The sender is stopped before the receiver.
		tx.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rx.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
	}

	/** Presses the screen's start button and returns the progress dialog that it opens. */
	private static ProgressDialog start(Activity a) throws InterruptedException {
		// The dialog shown before the click is kept so that a new dialog can be detected by
		// reference.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.Button01).performClick();
		Harness.until(10000, "the progress dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Idles the main looper until the progress dialog shows "n counts / event". */
	private static String waitShown(ProgressDialog d, String event) throws InterruptedException {
		String[] shown = { "" };
		// The condition stores each message it reads in shown[0], so the caller gets the text that
		// matched, such as "3 counts / R".
		Harness.until(10000, "\" / " + event + "\"", () -> (shown[0] = Harness.message(d)).endsWith(" / " + event));
		return shown[0];
	}
}
