/*
 * Stand-in for the G0049 USB-host IrDA adapter (vendor 4292, product 33652) as the phone's
 * UsbDeviceConnection sees it: the frames written to its bulk OUT endpoint go out over
 * infrared (see Infrared), the frames it makes of what comes in are read from its bulk IN
 * endpoint, one frame per transfer. Vendor requests are accepted; the beam needs no setup.
 */
package usbstub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class G0049Device extends UsbDeviceConnection
{
	private final LinkedBlockingQueue<byte[]> bulkIn = new LinkedBlockingQueue<>();
	private final Infrared infrared;

	G0049Device(UsbDevice device, String host, int port)
	{
		super(device);
		infrared = new Infrared(host, port, (frame, length) -> bulkIn.add(Arrays.copyOf(frame, length)));
	}

	/** OUT: the bytes are taken whole. IN: the next frame, or -1 when none came within the timeout. */
	@Override
	public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		try
		{
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
			{
				infrared.fromPhone(buffer, 0, length);
				return length;
			}
			byte[] frame = timeout == 0 ? bulkIn.take() : bulkIn.poll(timeout, TimeUnit.MILLISECONDS);
			if (frame == null)
			{
				return -1;
			}
			System.arraycopy(frame, 0, buffer, 0, frame.length);
			return frame.length;
		}
		catch (IOException | InterruptedException e)
		{
			return -1;
		}
	}

	@Override
	public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout)
	{
		return length;
	}

	@Override
	public void close()
	{
		infrared.close();
	}
}
