/*
 * Stand-in for the USB transfers of the G0049 device and the G0070 accessory (see UsbAdapters):
 * Robolectric's UsbManager, except that opening either adapter hands out its stand-in
 * (G0049Device, G0070Accessory), whose infrared side is the beam.
 */
package usbstub;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.belsatec.android.usbaccessory.UsbAccessoryPhy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;

@Implements(UsbManager.class)
public class ShadowBeamUsbManager extends ShadowUsbManager
{
	@Implementation
	protected UsbDeviceConnection openDevice(UsbDevice device)
	{
		if (device.getVendorId() == UsbAdapters.G0049_VENDOR_ID && device.getProductId() == UsbAdapters.G0049_PRODUCT_ID)
		{
			return new G0049Device(device, UsbAdapters.g0049Host, UsbAdapters.g0049Port);
		}
		return super.openDevice(device);
	}

	@Implementation
	protected ParcelFileDescriptor openAccessory(UsbAccessory accessory)
	{
		if (UsbAccessoryPhy.USBACCESSORY_G0070_MODEL.equals(accessory.getModel()))
		{
			try
			{
				return G0070Accessory.open(UsbAdapters.g0070Host, UsbAdapters.g0070Port);
			}
			catch (IOException e)
			{
				return null;
			}
		}
		return super.openAccessory(accessory);
	}
}
