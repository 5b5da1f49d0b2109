/*
 * Stand-in for the infrared side of the USB IrDA adapters (G0049Device, G0070Accessory): the
 * beam, TCP to the peer's endpoint. The phone hands the adapter frames [tag][length, 2 bytes
 * big-endian, header included][data]: TX (0x40) and FINAL (0x51) go out over the link, link
 * down (0xFF) ends it, a frame-test frame (0x42) goes out alone as a datagram to the same
 * address; an empty one has the adapter hand the test datagrams that come in at that port to
 * the phone as frame-test frames. Other tags set up the adapter and carry nothing. What comes
 * in over the link goes back to the phone as RX (0x41) frames, and a link ended by the peer as
 * a link-down frame.
 * The link is made with the first frame that goes out (tried for 5 s, as a peer may not be
 * listening yet).
 */
package usbstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

class Infrared
{
	/** Where the adapter's frames to the phone go. */
	interface Phone
	{
		void frame(byte[] frame, int length) throws IOException;
	}

	static final int TX = 0x40, RX = 0x41, TEST = 0x42, FINAL = 0x51, DOWN = 0xFF;
	private static final int MAX_DATA = 2048;

	private final String host;
	private final int port;
	private final Phone phone;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private Socket beam;
	private DatagramSocket testIn;

	Infrared(String host, int port, Phone phone)
	{
		this.host = host;
		this.port = port;
		this.phone = phone;
	}

	/** Bytes the phone wrote to the adapter; frames may be split or joined. */
	synchronized void fromPhone(byte[] buffer, int offset, int length) throws IOException
	{
		pending.write(buffer, offset, length);
		byte[] p = pending.toByteArray();
		int i = 0;
		while (p.length - i >= 3)
		{
			int len = (p[i + 1] & 0xFF) << 8 | (p[i + 2] & 0xFF);
			if (len < 3)
			{
				i++;
				continue;
			}
			if (p.length - i < len)
			{
				break;
			}
			int tag = p[i] & 0xFF;
			if (tag == TX || tag == FINAL)
			{
				beam().write(p, i + 3, len - 3);
			}
			else if (tag == DOWN)
			{
				close();
			}
			else if (tag == TEST && len == 3 && testIn == null)
			{
				testIn = new DatagramSocket(port);
				DatagramSocket d = testIn;
				Thread t = new Thread(() -> testsToPhone(d), "infrared test");
				t.setDaemon(true);
				t.start();
			}
			else if (tag == TEST && len > 3)
			{
				try (DatagramSocket d = new DatagramSocket())
				{
					d.send(new DatagramPacket(p, i + 3, len - 3, new InetSocketAddress(host, port)));
				}
			}
			i += len;
		}
		pending.reset();
		pending.write(p, i, p.length - i);
	}

	private OutputStream beam() throws IOException
	{
		if (beam == null)
		{
			Socket s;
			for (int tries = 1; ; tries++)
			{
				try
				{
					s = new Socket(host, port);
					break;
				}
				catch (ConnectException e)
				{
					if (tries == 100)
					{
						throw e;
					}
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ie)
					{
						throw e;
					}
				}
			}
			s.setTcpNoDelay(true);
			beam = s;
			Socket link = s;
			Thread t = new Thread(() -> toPhone(link), "infrared");
			t.setDaemon(true);
			t.start();
		}
		return beam.getOutputStream();
	}

	synchronized void close()
	{
		if (testIn != null)
		{
			testIn.close();
			testIn = null;
		}
		if (beam != null)
		{
			try
			{
				beam.close();
			}
			catch (IOException ignore)
			{
			}
			beam = null;
		}
	}

	/** Test datagrams that come in, as frame-test frames, until the socket closes. */
	private void testsToPhone(DatagramSocket d)
	{
		byte[] frame = new byte[3 + MAX_DATA];
		try
		{
			while (true)
			{
				DatagramPacket p = new DatagramPacket(frame, 3, MAX_DATA);
				d.receive(p);
				int n = p.getLength() + 3;
				frame[0] = (byte) TEST;
				frame[1] = (byte) (n >> 8);
				frame[2] = (byte) n;
				phone.frame(frame, n);
			}
		}
		catch (IOException closed)
		{
		}
	}

	/** What comes in over infrared, as RX frames; then link down when the peer ends the link. */
	private void toPhone(Socket s)
	{
		byte[] frame = new byte[3 + MAX_DATA];
		try
		{
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(frame, 3, MAX_DATA)) > 0)
			{
				frame[0] = (byte) RX;
				frame[1] = (byte) ((n + 3) >> 8);
				frame[2] = (byte) (n + 3);
				phone.frame(frame, n + 3);
			}
		}
		catch (IOException ignore)
		{
		}
		synchronized (this)
		{
			if (beam != s)
			{
				return;		// ended by the phone
			}
			close();
		}
		try
		{
			phone.frame(new byte[] { (byte) DOWN, 0, 3 }, 3);
		}
		catch (IOException ignore)
		{
		}
	}
}
