package com.belsatec.android.usbaccessory;

import android.hardware.usb.UsbAccessory;

/**
 * UsbAccessoryManagerからハンドラへ送るメッセージ<br>
 * Message that UsbAccessoryManager posts to the handler of UsbAccessoryPhy.
 */
public class UsbAccessoryManagerMessage
{
	/**
	 * メッセージ種別<br>
	 * READ: 受信データあり、CONNECTED: 接続、DISCONNECTED: 切断、READY: アクセサリのオープン完了
	 */
	public enum MessageType
	{
		READ, CONNECTED, DISCONNECTED, READY
	}

	public MessageType type;

	/** 対象アクセサリ(READYのみ) */
	public UsbAccessory accessory;

	public UsbAccessoryManagerMessage(MessageType type)
	{
		this(type, null);
	}

	public UsbAccessoryManagerMessage(MessageType type, UsbAccessory accessory)
	{
		this.type = type;
		this.accessory = accessory;
	}
}
