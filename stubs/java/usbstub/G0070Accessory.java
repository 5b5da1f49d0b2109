/*
 * Stand-in for the G0070 USB IrDA accessory as the phone's accessory file sees it. The phone
 * writes packets [opcode][length, 2 bytes big-endian, header included][data]: TX (0x40) and
 * FINAL (0x51) carry what goes out over infrared, SETQOS (0x05), GETQOS (0x06), connect (0xFE)
 * and disconnect (0xFF, which ends the infrared link) carry no data. What comes in over
 * infrared reaches the phone as RX (0x41) packets. Its infrared side is the beam, TCP to the
 * peer's endpoint, opened with the first TX.
 */
package usbstub;

import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;

final class G0070Accessory
{
	private static final int TX = 0x40, RX = 0x41, FINAL = 0x51, DISCONNECT = 0xFF;

	private final String host;
	private final int port;
	private final Socket phone;
	private Socket beam;

	private G0070Accessory(Socket phone, String host, int port)
	{
		this.phone = phone;
		this.host = host;
		this.port = port;
	}

	/**
	 * The accessory file: one end of a loopback socket pair, so that it can be read and written
	 * through its FileDescriptor like the real one; the other end is the adapter.
	 */
	static ParcelFileDescriptor open(String host, int port) throws IOException
	{
		SocketChannel file;
		Socket adapter;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			file = SocketChannel.open(server.getLocalSocketAddress());
			adapter = server.accept();
		}
		G0070Accessory accessory = new G0070Accessory(adapter, host, port);
		Thread t = new Thread(accessory::fromPhone, "G0070");
		t.setDaemon(true);
		t.start();
		return new ParcelFileDescriptor(fileDescriptor(file));
	}

	private static FileDescriptor fileDescriptor(SocketChannel channel) throws IOException
	{
		try
		{
			Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
			Field fd = channel.getClass().getDeclaredField("fd");
			return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(fd));
		}
		catch (ReflectiveOperationException e)
		{
			throw new IOException(e);
		}
	}

	/** Packets from the phone. */
	private void fromPhone()
	{
		try
		{
			DataInputStream in = new DataInputStream(phone.getInputStream());
			while (true)
			{
				int opcode = in.readUnsignedByte();
				byte[] data = new byte[Math.max(in.readUnsignedShort() - 3, 0)];
				in.readFully(data);
				if (opcode == TX || opcode == FINAL)
				{
					beam().write(data);
				}
				else if (opcode == DISCONNECT)
				{
					closeBeam();
				}
			}
		}
		catch (IOException e)
		{
			closeBeam();
			try
			{
				phone.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}

	private synchronized OutputStream beam() throws IOException
	{
		if (beam == null)
		{
			Socket s = new Socket(host, port);
			s.setTcpNoDelay(true);
			beam = s;
			Thread t = new Thread(() -> toPhone(s), "G0070-IR");
			t.setDaemon(true);
			t.start();
		}
		return beam.getOutputStream();
	}

	private synchronized void closeBeam()
	{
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

	/** What comes in over infrared, each piece as one RX packet. */
	private void toPhone(Socket s)
	{
		byte[] packet = new byte[3 + 2048];
		try
		{
			InputStream in = s.getInputStream();
			OutputStream out = phone.getOutputStream();
			int n;
			while ((n = in.read(packet, 3, packet.length - 3)) > 0)
			{
				packet[0] = (byte) RX;
				packet[1] = (byte) ((n + 3) >> 8);
				packet[2] = (byte) (n + 3);
				out.write(packet, 0, n + 3);
			}
		}
		catch (IOException ignore)
		{
		}
	}
}
