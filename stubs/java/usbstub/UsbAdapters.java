/*
 * Stand-in for plugging a USB IrDA adapter into the phone: the G0049 USB-host device
 * (vendor 4292, product 33652, one bulk IN and one bulk OUT endpoint) or the G0070 USB
 * accessory, reported by UsbManager as Android reports them, permission granted. Their
 * infrared side is the beam: TCP to the peer's endpoint (host, port). The transfers are
 * carried by ShadowBeamUsbManager (registered in robolectric.properties).
 *
 * Usage: UsbAdapters.attach("G0049", "127.0.0.1", port) or UsbAdapters.attach("G0070", ...).
 */
package usbstub;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.belsatec.android.usbaccessory.UsbAccessoryPhy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

public final class UsbAdapters
{
	public static final String G0049 = "G0049";
	public static final String G0070 = "G0070";

	static final int G0049_VENDOR_ID = 4292;
	static final int G0049_PRODUCT_ID = 33652;

	static volatile String g0049Host, g0070Host;
	static volatile int g0049Port, g0070Port;

	private UsbAdapters()
	{
	}

	/**
	 * Attaches the adapter ("G0049" or "G0070") with the app's permission granted; what it
	 * sends over infrared goes to host:port (the peer's beam endpoint) and the answers come back.
	 */
	public static void attach(String adapter, String host, int port)
	{
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		ShadowUsbManager usb = Shadow.extract(manager);
		if (G0049.equals(adapter))
		{
			g0049Host = host;
			g0049Port = port;
			UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
			UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
			UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
			intf.setEndpoints(new Parcelable[] { in, out });
			UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 50);
			config.setInterfaces(new Parcelable[] { intf });
			UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", G0049_VENDOR_ID, G0049_PRODUCT_ID,
					UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, null, null, "1.00", new UsbConfiguration[] { config },
					null, false, false, false, false, false).build(new IUsbSerialReader.Stub()
					{
						@Override
						public String getSerial(String packageName)
						{
							return "G0049";
						}
					});
			usb.addOrUpdateUsbDevice(device, true);
		}
		else if (G0070.equals(adapter))
		{
			g0070Host = host;
			g0070Port = port;
			UsbAccessory accessory = new UsbAccessory(UsbAccessoryPhy.USBACCESSORY_G0070_MANUFACTURER,
					UsbAccessoryPhy.USBACCESSORY_G0070_MODEL, null, "2.0", null, "G0070");
			usb.setAttachedUsbAccessory(accessory);
			usb.grantPermission(accessory);
		}
	}
}
