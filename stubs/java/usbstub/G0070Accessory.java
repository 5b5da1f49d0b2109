/*
 * Stand-in for the G0070 USB IrDA accessory as the phone's accessory file sees it: the frames
 * the phone writes to the file go out over infrared (see Infrared), the frames the accessory
 * makes of what comes in are read from the file. The file is one end of a loopback socket
 * pair, so that the phone reads and writes it through its FileDescriptor as on Android; the
 * other end is the accessory.
 */
package usbstub;

import android.os.ParcelFileDescriptor;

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
	private G0070Accessory()
	{
	}

	static ParcelFileDescriptor open(String host, int port) throws IOException
	{
		SocketChannel file;
		Socket accessory;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			file = SocketChannel.open(server.getLocalSocketAddress());
			accessory = server.accept();
		}
		OutputStream toPhone = accessory.getOutputStream();
		Infrared infrared = new Infrared(host, port, (frame, length) -> toPhone.write(frame, 0, length));
		Thread t = new Thread(() -> fromPhone(accessory, infrared), "G0070");
		t.setDaemon(true);
		t.start();
		// Closing the file unplugs the phone's end: the accessory's end closes, which also ends a
		// read the phone still has waiting. The descriptor itself is closed by the phone's streams.
		return new ParcelFileDescriptor(fileDescriptor(file))
		{
			@Override
			public void close()
			{
				try
				{
					accessory.close();
				}
				catch (IOException ignore)
				{
				}
			}
		};
	}

	/** The descriptor of the phone's end (the JDK keeps it private; Unsafe reads it). */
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

	private static void fromPhone(Socket accessory, Infrared infrared)
	{
		byte[] buffer = new byte[4096];
		try
		{
			InputStream in = accessory.getInputStream();
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				infrared.fromPhone(buffer, 0, n);
			}
		}
		catch (IOException ignore)
		{
		}
		infrared.close();
		try
		{
			accessory.close();
		}
		catch (IOException ignore)
		{
		}
	}
}
