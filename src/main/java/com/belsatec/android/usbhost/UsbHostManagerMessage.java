package com.belsatec.android.usbhost;

import android.hardware.usb.UsbDevice;

/**
 * UsbHostManagerからハンドラへ送るメッセージ<br>
 * Message that UsbHostManager posts to the handler of UsbHostPhyG0049.
 */
public class UsbHostManagerMessage
{
	/**
	 * メッセージ種別<br>
	 * READ: 受信データあり、READY: デバイスのオープン完了
	 */
	public enum MessageType
	{
		READ, READY
	}

	public MessageType type;

	/** 対象デバイス */
	public UsbDevice device;

	public UsbHostManagerMessage(MessageType type, UsbDevice device)
	{
		this.type = type;
		this.device = device;
	}
}
