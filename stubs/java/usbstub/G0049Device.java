/*
 * Stand-in for the G0049 USB-host IrDA adapter (vendor 4292, product 33652) as the phone's
 * UsbDeviceConnection sees it: what goes to its bulk OUT endpoint is sent over infrared, what
 * it receives over infrared comes back from its bulk IN endpoint. Its infrared side is the
 * beam, TCP to the peer's endpoint, opened with the first bulk OUT.
 */
package usbstub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

class G0049Device extends UsbDeviceConnection
{
	private final String host;
	private final int port;
	private volatile Socket beam;

	G0049Device(UsbDevice device, String host, int port)
	{
		super(device);
		this.host = host;
		this.port = port;
	}

	@Override
	public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		return endpoint.getDirection() == UsbConstants.USB_DIR_OUT ? bulkOut(buffer, length) : bulkIn(buffer, length, timeout);
	}

	/** Vendor requests set up the infrared side; the beam needs none. */
	@Override
	public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout)
	{
		return length;
	}

	private synchronized int bulkOut(byte[] buffer, int length)
	{
		try
		{
			if (beam == null)
			{
				Socket s = new Socket(host, port);
				s.setTcpNoDelay(true);
				beam = s;
			}
			beam.getOutputStream().write(buffer, 0, length);
			return length;
		}
		catch (IOException e)
		{
			close();
			return -1;
		}
	}

	/** Returns what has come over infrared, or -1 when nothing came within the timeout. */
	private int bulkIn(byte[] buffer, int length, int timeout)
	{
		Socket s = beam;
		try
		{
			if (s != null)
			{
				s.setSoTimeout(timeout);
				InputStream in = s.getInputStream();
				int n = in.read(buffer, 0, length);
				if (n > 0)
				{
					return n;
				}
			}
			Thread.sleep(timeout == 0 ? 100 : timeout);
		}
		catch (SocketTimeoutException e)
		{
		}
		catch (IOException | InterruptedException e)
		{
		}
		return -1;
	}

	@Override
	public synchronized void close()
	{
		if (beam != null)
		{
			try
			{
				beam.close();
			}
			catch (IOException e)
			{
			}
			beam = null;
		}
	}
}
