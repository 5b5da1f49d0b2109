package com.belsatec.android.io.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.io.obex.frmtest.Dc3pIrSimpleFrmtest;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vNote codec as the client's buffer mode and the server's receive loop drive it, and the
 * frame test as its activity drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class VNoteAndFrmtestTest {

	@Test
	public void pictureEncodedInClientBlocksDecodesBackInOtherBlocks() {
		byte[] pic = new byte[30 * 1024];
		new Random(7).nextBytes(pic);
		pic[0] = (byte) 0xFF; pic[1] = (byte) 0xD8;

		// client side, as encodeSetup and sendFileBufferMode call it
		Dc3pIrSimpleClient c = new Dc3pIrSimpleClient();
		assertEquals(0, c.vNoteEncodeBlockStart());
		c.vNoteEncodeSetData("X-DOCOMO-TYPE", "JPEG");
		c.vNoteEncodeSetData("X-DOCOMO-SIZE", "640X480");
		c.vNoteEncodeSetData("X-DOCOMO-FILESIZE", pic.length + "byte");
		c.vNoteEncodeSetData("X-DOCOMO-FILENAME", "beach.jpg");
		c.vNoteEncodeSetData("SUMMARY", "beach=20day");
		c.vNoteEncodeSetData("DATE", "20261217T020000Z");
		c.vNoteEncodeSetData("X-DOCOMO-BODY", pic.length);
		c.vNoteEncodeSetData(";ENCODING=BASE64:", pic.length);
		int size = c.vNoteEncodeGetObjectSize();
		ByteArrayOutputStream vnt = new ByteArrayOutputStream();
		int block = 4096;
		for (int off = 0; off < pic.length; off += block) {
			byte[] src = new byte[block];
			int k = Math.min(block, pic.length - off);
			System.arraycopy(pic, off, src, 0, k);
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
		assertEquals("beach day", s.vNoteDecodeGetData("SUMMARY"));
	}

	@Test
	public void frameTestSendsCountsAndStops() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			peer.setSoTimeout(5000);
			Dc3pIrSimpleFrmtest f = new Dc3pIrSimpleFrmtest();
			assertEquals(0, f.open(null, "127.0.0.1", 1, peer.getLocalPort()));
			assertEquals(0, f.frmtest(8, 0, 2, 64));
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			peer.receive(p);
			assertTrue(p.getLength() >= 2 && p.getLength() <= 64);
			Thread.sleep(50);
			assertTrue(f.frmcount() > 0);
			assertEquals("T", f.frmlastevent());
			assertEquals(0, f.frmtestabort());
			int n = f.frmcount();
			Thread.sleep(50);
			assertEquals(n, f.frmcount());
			f.close();
		}
	}
}
