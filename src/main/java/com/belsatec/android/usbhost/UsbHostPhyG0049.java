/*
 * Drives a USB infrared adapter through Android USB host mode. It finds the device matching fixed
 * vendor and product IDs, opens its bulk endpoints and relays packets between the device and the
 * inherited IrAPI_UsbHost* library calls. open() builds a UsbHostManager and enables it, which
 * registers a broadcast receiver, opens the connection and starts a ReadThread. When
 * checkIrdaFixList() is false, open() also starts a sender thread that pulls packets from the
 * library and writes them out, and the sender and reader coordinate the end of the stream through
 * mLastBulkIn under mLock. close() stops the sender by clearing mHostDriverOpen, then cancels and
 * waits for the reader before closing the connection.
 */
package com.belsatec.android.usbhost;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommon;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class UsbHostPhyG0049 extends Dc3pIrSimpleCommon
{
	/**
	 * Set true by the handler when a READY message arrives; this is a separate field from
	 * mDeviceAttatched, which is the one the transfer loops check.
	 */
	private boolean deviceAttached = false;

	private static final boolean DBGUSB = false;

	private String TAG = "UsbHostPhyG0049";

	private Thread mSendThread = null;

	private boolean mHostDriverOpen = false;

	public int mLastBulkIn = 0;				//最後のBulkInのステータス 0:EOF無し 1:EOF第１個 2:EOF第２個
	public int mLastBulkInComplete = 0;		//最後のBulkInのステータス 0:EOF無し 2:EOF第２個(2)の後

	/**
	 * Guards mLastBulkIn and mLastBulkInComplete, which the sender thread and the reader thread
	 * update concurrently.
	 */
	private Object mLock = new Object();


	/**
	 * Matched together with G0049_PRODUCT_ID by getValidDevice, checkAttach and
	 * checkHasPermission; the first device in the list matching both is used.
	 */
	static private int G0049_VENDOR_ID = 4292;

	static private int G0049_PRODUCT_ID = 33652;

	private enum ErrorMessageCode
	{
		ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING, ERROR_FIRMWARE_PROTOCOL
	}

	/**
	 * enable() itself returns only SUCCESS, FILE_DESCRIPTOR_WOULD_NOT_OPEN or
	 * DEVICES_LIST_IS_EMPTY.
	 */
	public enum RETURN_CODES
	{
		DEVICE_MANAGER_IS_NULL, DEVICES_LIST_IS_EMPTY, FILE_DESCRIPTOR_WOULD_NOT_OPEN, PERMISSION_PENDING, SUCCESS
	}

	/**
	 * Owns the connection, the two bulk endpoints and the reader thread; as an inner class its
	 * reader uses the outer mDeviceAttatched, mLastBulkIn and IrAPI calls directly.
	 */
	public class UsbHostManager
	{

		private String TAG = "USBHostManager";

		public final static int WRITEBUF_SIZE = 4096;

		private String actionString = null;

		private boolean enabled = false;

		private boolean mOpen = false;

		private ReadThread readThread = null;

		/**
		 * Guarded by its own monitor; read() hands out whole chunks from the front of this list.
		 */
		private ArrayList<byte[]> readData = new ArrayList<byte[]>();

		private Handler handler;

		private int what;

		private UsbDeviceConnection mDeviceConnection = null; //コネクション

		private UsbEndpoint mEndpointIN = null; 	//Input用エンドポイント

		private UsbEndpoint mEndpointOUT = null;	//Output用エンドポイント

		public boolean mReadThredRunning = false;

		/**
		 * A detach broadcast clears the outer mDeviceAttatched, which ends both the reader loop
		 * and the sender loop; attach broadcasts are received but ignored.
		 */
		private final BroadcastReceiver receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
				{

					mDeviceAttatched = false;
				}
				else if ("permission".equals(action))		//未使用
				{
				}
			}
		};

		public UsbHostManager(Handler handler, int what)
		{
			this.handler = handler;
			this.what = what;
		}

		/**
		 * Registers the receiver before looking for the device, so it stays registered even when
		 * DEVICES_LIST_IS_EMPTY is returned; disable() undoes that. A device without permission
		 * also yields DEVICES_LIST_IS_EMPTY, so permission must be granted first, e.g. via
		 * checkHasPermission. A second call after success returns SUCCESS without registering
		 * again.
		 */
		public RETURN_CODES enable(Context context)
		{
			actionString = new StringBuilder(context.getPackageName()).append(".action.USB_PERMISSION").toString();

			RETURN_CODES toReturn;

			if (!enabled)
			{
				IntentFilter filter = new IntentFilter(actionString);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				context.registerReceiver(receiver, filter);

				UsbManager deviceManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
				UsbDevice device = getValidDevice(context);

				if (device != null && deviceManager.hasPermission(device))
				{
					// Opens the connection and records the bulk IN and OUT endpoints that the
					// reader and write() use.
					setDevice(context, device);
					if (!mOpen)
					{
						readThread = new ReadThread();
						readThread.setPriority(Thread.MAX_PRIORITY);
						mReadThredRunning = true;
						readThread.start();

						enabled = true;
						mOpen = true;

						if (handler != null)
						{
							// The READY message makes the outer handler set deviceAttached.
							handler.obtainMessage(what, new UsbHostManagerMessage(UsbHostManagerMessage.MessageType.READY, device)).sendToTarget();
						}
						toReturn = RETURN_CODES.SUCCESS;
					}
					else
					{
						toReturn = RETURN_CODES.FILE_DESCRIPTOR_WOULD_NOT_OPEN;
					}
				}
				else
				{
					toReturn = RETURN_CODES.DEVICES_LIST_IS_EMPTY;
				}
			}
			else
			{
				toReturn = RETURN_CODES.SUCCESS;
			}
			return toReturn;
		}

		/**
		 * Closes the device before unregistering; any exception from unregisterReceiver, such as
		 * when the receiver was never registered, is swallowed.
		 */
		public void disable(Context context)
		{
			closeDevice();
			try
			{
				context.unregisterReceiver(receiver);
			}
			catch (Exception e)
			{
			}
		}

		public boolean isConnected()
		{
			return mOpen;
		}

		/**
		 * Sums the lengths of all queued chunks, e.g. chunks of 10 and 20 bytes give 30; returns 0
		 * when not connected.
		 */
		public int available()
		{
			if (isConnected())
			{
				synchronized (readData)
				{
					int amount = 0;
					for (byte[] b : readData)
					{
						amount += b.length;
					}
					return amount;
				}
			}
			else
			{
				return 0;
			}
		}

		/**
		 * Copies only the first queued chunk and returns its length; the buffer must hold the
		 * whole chunk or arraycopy throws. Returns 0 when disconnected, when the buffer is empty
		 * or when nothing is queued, and a zero-length chunk is left in place.
		 */
		public int read(byte[] buffer)
		{
			int amountRead = 0;

			if (isConnected())
			{
				if (buffer.length != 0)
				{
					synchronized (readData)
					{
						if (readData.size() == 0)
						{
							return amountRead;
						}
						amountRead = readData.get(0).length;
						if (amountRead > 0)
						{
							System.arraycopy(readData.get(0), 0, buffer, 0, amountRead);
							readData.remove(0);
						}
					}
				}
			}
			return amountRead;
		}

		public int write(byte[] buffer)
		{
			return write(buffer, buffer.length);
		}

		/**
		 * Sends in one bulk transfer with timeout 0, which blocks until done; returns the bytes
		 * sent, or -1 when the transfer fails or there is no connection.
		 */
		public int write(byte[] buffer, int amount)
		{
			int amountWritten = 0;

			int actual_length = -1;

			if (mDeviceConnection != null)
			{

				//bulkOut
				actual_length = mDeviceConnection.bulkTransfer(mEndpointOUT, buffer, amount, 0);

			}

			if (actual_length < 0)
			{
				amountWritten = -1;
			}
			else
			{
				amountWritten += actual_length;
			}

			return amountWritten;

		}

		/**
		 * Clearing mOpen first makes isConnected() false at once. The method waits in one-second
		 * steps for the reader to clear mReadThredRunning, and the connection is closed only after
		 * that, so the reader never uses a closed connection.
		 */
		private void closeDevice()
		{
			if (mOpen)
			{
				mOpen = false;
				enabled = false;

				//readThreadに終了するよう促す
				if (readThread != null)
				{
					readThread.cancel();
				}

				//readThreadの終了を待つ
				if (mDeviceConnection != null)
				{
					// mReadThredRunning is set before the reader starts, so this loop waits
					// for a reader that has not run yet too.
					while (mReadThredRunning)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

					mDeviceConnection.close();
					mDeviceConnection = null;
					mEndpointIN = null;
					mEndpointOUT = null;
				}
			}
		}

		/**
		 * Returns the reader's isAlive() state, or true when no reader is recorded, and drops the
		 * reference once the thread has died.
		 */
		public boolean isClosed()
		{
			if (readThread != null)
			{
				boolean alive = readThread.isAlive();
				if (!alive)
				{
					readThread = null;
				}
				return alive;
			}
			else
			{
				return true;
			}
		}

		private class ReadThread extends Thread
		{

			private boolean continueRunning = true;

			@Override
			public void run()
			{

				// Marks the device as attached at thread start; a later detach broadcast clears it
				// to end the loops below.
				mDeviceAttatched = true;

				// In this mode the library chooses each step through IrAPI_UsbHostGetOperation: 1
				// means receive, 2 means send, and the reader does both.
				if (checkIrdaFixList())
				{
					int nCountBulkInLongProc = 0;
					int nCountBulkOutLongProc = 0;

					byte[] buffer = new byte[2064];

					byte[] sendcommandPacket = new byte[4224];

					int bytes = -1;
					int iOperation = -1;
					int iRet = -1;
					long utime = 0;

					mReadThredRunning = true;

					// The vendor request goes out before the first transfer in both modes.
					putVendorRequest();

					mLastBulkInComplete = 0;
					while (continueRunning && mDeviceAttatched && mDeviceConnection != null)
					{
						bytes = -1;

						//Operation を読み込む
						iOperation = IrAPI_UsbHostGetOperation();

						// -97 ends the loop; other negative results retry after 1 ms, and the
						// continue skips IrAPI_UsbHostEndOperation for them.
						if (iOperation == -97)
						{
							break;

						}
						else if (iOperation < 0)
						{
							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							continue;
						}
						else if (iOperation == 1)		//受信
						{
							// Retries with a 1 s timeout and a 500 ms pause until data arrives,
							// the device is detached or close() cancels the reader, so one receive
							// operation can block for any length of time.
							while (continueRunning && mDeviceAttatched)
							{
								//bulkIn
								utime = System.currentTimeMillis();
								bytes = mDeviceConnection.bulkTransfer(mEndpointIN, buffer, buffer.length, 1000);

								long ntime = System.currentTimeMillis();
								ntime = ntime - utime;
								// Counts bulk-in transfers that took longer than 5 ms.
								if (ntime > 5)
								{
									nCountBulkInLongProc++;
								}

								if (bytes > 0)
								{
									break;
								}
								try
								{
									sleep(500);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							if (bytes > 0)
							{
								//赤外線Libraryへの受信パケットの引き渡し
								IrAPI_UsbHostDataReceive(buffer, bytes);
							}

						}
						else if (iOperation == 2)	//送信
						{
							// The library writes the packet into sendcommandPacket and returns its
							// length; only a positive length is sent, with timeout 0.
							iRet = IrAPI_UsbHostDataSend(sendcommandPacket, sendcommandPacket.length);
							if (iRet > 0)
							{
								//bulkOut
								utime = System.currentTimeMillis();
								mDeviceConnection.bulkTransfer(mEndpointOUT, sendcommandPacket, iRet, 0);

								long ntime = System.currentTimeMillis();
								ntime = ntime - utime;
								if (ntime > 5)
								{
									nCountBulkOutLongProc++;
								}

							}

						}
						//Operation の終了を通知する
						IrAPI_UsbHostEndOperation();
					}

					//USBが抜かれた場合もここに来る
					if (!mDeviceAttatched)
					{
						// Runs only on detach; a loop ended by cancel() or by -97 does not call
						// IrAPI_UsbHostStop.
						IrAPI_UsbHostStop();
					}

					// Clearing this lets closeDevice() proceed to close the connection.
					mReadThredRunning = false;

				}
				else
				{
					//受信バッファ宣言
					byte buffer[] = new byte[2064];

					int bytes = -1;

					mReadThredRunning = true;

					putVendorRequest();

					mLastBulkInComplete = 0;
					while (continueRunning && mDeviceAttatched && mDeviceConnection != null)
					{

						//bulkIn
						bytes = mDeviceConnection.bulkTransfer(mEndpointIN, buffer, buffer.length, 1000);
						// Once the sender has seen its first EOF (mLastBulkIn > 0), every bulk-in
						// attempt after that is counted, whether or not it returns data.
						synchronized (mLock)
						{
							if (mLastBulkIn > 0)
							{
								mLastBulkInComplete++;
							}
						}

						// A negative result is a timeout or error; the loop waits 500 ms and
						// retries without passing anything to the library.
						if (bytes < 0)
						{
							try
							{
								Thread.sleep(500);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							continue;
						}
						//Libraryにわたす値(*16進数配列、読み込みサイズ)
						IrAPI_UsbHostDataReceive(buffer, bytes);
						// Example: the sender's first EOF sets mLastBulkIn to 1; the next two
						// bulk-ins raise the count to 1 and then 2, and after the second read is
						// handed to the library the loop exits.
						if (mLastBulkInComplete == 2)
						{
							break;
						}
					}
					//USBが抜かれた場合もここに来る
					if (!mDeviceAttatched)
					{
						IrAPI_UsbHostStop();
					}

					mReadThredRunning = false;
				}
			}

			/**
			 * Only sets a flag; the loop notices it at its next check, which can be up to a 1 s
			 * bulk timeout plus a 500 ms sleep later.
			 */
			public void cancel()
			{
				continueRunning = false;
			}

		}

		/**
		 * Returns null when there is no UsbManager or no device matches.
		 */
		private UsbDevice getValidDevice(Context context)
		{
			UsbDevice device = null;
			UsbDevice devicetmp = null;
			Iterator<UsbDevice> deviceIterator;
			UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

			if (mUsbManager == null)
			{
				return device;
			}

			if (mUsbManager.getDeviceList() != null)
			{

				deviceIterator = mUsbManager.getDeviceList().values().iterator();

				while (deviceIterator.hasNext())
				{
					devicetmp = deviceIterator.next();
					if (devicetmp.getVendorId() == G0049_VENDOR_ID)
					{
						if (devicetmp.getProductId() == G0049_PRODUCT_ID)
						{
							device = devicetmp;
							break;
						}
					}

				}
			}
			return device;
		}

		/**
		 * Every device class takes the same branch. Each interface and endpoint is scanned, and
		 * the last bulk IN and the last bulk OUT endpoint found are kept; no interface is claimed.
		 */
		private void setDevice(Context context, UsbDevice device)
		{
			if (device != null)
			{

				switch (device.getDeviceClass())
				{
					case UsbConstants.USB_CLASS_PER_INTERFACE:
					default:
						//UsbManagerオブジェクトの取得
						UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

						//接続されているデバイスを取得
						if (device != null)
						{
							mDeviceConnection = mUsbManager.openDevice(device);
							if (mDeviceConnection != null)
							{
								for (int i = 0; i < device.getInterfaceCount(); i++)
								{
									//setting << device << connection << interface << endpoint
									UsbInterface ui = device.getInterface(i);

									for (int j = 0; j < ui.getEndpointCount(); j++)
									{
										UsbEndpoint endPoint = ui.getEndpoint(j);
										switch (endPoint.getType())
										{
											case UsbConstants.USB_ENDPOINT_XFER_BULK:
												if (endPoint.getDirection() == UsbConstants.USB_DIR_IN)
												{
													//バルクIn(受信)の設定
													mEndpointIN = endPoint;
												}
												else
												{
													//バルクOut(送信)の設定
													mEndpointOUT = endPoint;
												}
												break;
											default:
												break;
										}
									}
								}
							}
						}
						break;
				}
			}
		}

		/**
		 * ベンダーリクエストの送信
		 */
		public void putVendorRequest()
		{
			// Request type 0x40 is a vendor request from host to device with no data stage, sent
			// with timeout 0; the mDeviceConnection from setDevice must already be set.
			mDeviceConnection.controlTransfer(0x40, 0x00, 0xFFFF, 0, null, 0, 0);
			mDeviceConnection.controlTransfer(0x40, 0x02, 0x02, 0, null, 0, 0);
		}

	}

	private Context mContext;

	private IrDAMessageDialog mMessageDialog = null;

	private UsbHostManager mUsbHostManager;

	private static final int USBHostWhat = 0;

	public boolean mDeviceAttatched = false;

	/**
	 * Handler() with no argument binds to the Looper of the thread that creates this object. READ
	 * messages drain the manager's queue into the library, and READY marks the device as attached.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			byte buffer[] = new byte[2060];

			switch (msg.what)
			{
				case USBHostWhat:
				{
					UsbHostManagerMessage message = (UsbHostManagerMessage) msg.obj;
					switch (message.type)
					{
						case READ:
						{
							if (mUsbHostManager.isConnected())
							{
								while (mUsbHostManager.available() != 0)
								{
									int nRead = mUsbHostManager.read(buffer);
									logShow(TAG, "mUsbHostManager.read() nRead=" + nRead);
									int iRet = IrAPI_UsbHostDataReceive(buffer, nRead);
									logShow(TAG, "IrAPI_UsbHostDataReceive() iRet=" + iRet);
								}
							}
							break;
						}
						case READY:
						{
							deviceAttached = true;
							break;
						}
						default:
							break;
					}
				}
			}
		};
	};

	/**
	 * Reports only whether a matching device is present; it does not check permission.
	 */
	public boolean checkAttach(Context context)
	{
		boolean toReturn = false;

		UsbManager deviceManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		if (deviceManager == null)
		{
			return toReturn;
		}

		if (deviceManager.getDeviceList() != null)
		{

			Iterator<UsbDevice> deviceIterator = deviceManager.getDeviceList().values().iterator();
			UsbDevice devicetmp = null;
			while (deviceIterator.hasNext())
			{
				devicetmp = deviceIterator.next();
				if (devicetmp.getVendorId() == G0049_VENDOR_ID)
				{
					if (devicetmp.getProductId() == G0049_PRODUCT_ID)
					{
						toReturn = true;
						break;
					}
				}
			}

		}

		return toReturn;
	}

	/**
	 * Returns true only when permission is already granted. Otherwise it asks the system for
	 * permission and returns false right away, and the result comes later as a broadcast with the
	 * package's USB_PERMISSION action, so the caller must check again.
	 */
	public boolean checkHasPermission(Context context)
	{

		boolean toReturn = false;
		String actionString;
		PendingIntent permissionIntent;

		UsbManager deviceManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = null;

		if (deviceManager == null)
		{
			return toReturn;
		}

		//対応しているデバイスか確認するロジック
		if (deviceManager.getDeviceList() != null)
		{

			Iterator<UsbDevice> deviceIterator = deviceManager.getDeviceList().values().iterator();
			UsbDevice devicetmp = null;
			while (deviceIterator.hasNext())
			{
				devicetmp = deviceIterator.next();
				if (devicetmp.getVendorId() == G0049_VENDOR_ID)
				{
					if (devicetmp.getProductId() == G0049_PRODUCT_ID)
					{
						device = devicetmp;
						break;
					}
				}
			}

		}
		if (device == null)
		{
			return toReturn;
		}

		//PendingIntentの実装
		if (deviceManager.hasPermission(device))
		{
			toReturn = true;
			return toReturn;
		}
		else
		{
			actionString = new StringBuilder(context.getPackageName()).append(".action.USB_PERMISSION").toString();

			permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionString), 0);

			deviceManager.requestPermission(device, permissionIntent);
		}
		return toReturn;
	}

	/**アクセサリーに接続
	 * @param context
	 * @return -1ならエラー
	 */
	public int open(Context context)
	{

		// Returns -1 only when the host framework check fails; otherwise it returns 0, even if
		// enable() found no device.
		int toReturn = 0;

		mContext = context;

		mUsbHostManager = new UsbHostManager(handler, USBHostWhat);

		if (!checkForUsbHostFramework())
		{
			showErrorPage(ErrorMessageCode.ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING);
			toReturn = -1;
		}
		else
		{
			// Set before enable() so the sender loop's condition holds once the connection is up.
			mDeviceAttatched = true;
			mUsbHostManager.enable(context);
			mHostDriverOpen = true;

			// In checkIrdaFixList mode the reader performs sends itself, so no sender thread is
			// started.
			if (!Dc3pIrSimpleCommon.checkIrdaFixList())
			{
				//赤外線スレッドの生成、スタート
				mSendThread = new Thread()
				{
					/*
					 * Do tasks that you wanna do
					 * in background thread      */
					@Override
					public void run()
					{
						byte sendcommandPacket[] = new byte[4224];		//送信パケット

						int iRet;
						int iEof = 0;

						boolean bLast = false;

						//Libraryの連携が開始されるまで待つ　または　mHostDriverOpenがfalseになる
						while (mHostDriverOpen && !mUsbHostManager.isConnected())
						{
							try
							{
								Thread.sleep(10);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}

						// Reset so the reader's end-of-stream count starts fresh for this session.
						mLastBulkIn = 0;
						while (mHostDriverOpen && mDeviceAttatched)
						{

							iRet = IrAPI_UsbHostDataSend(sendcommandPacket, sendcommandPacket.length);

							// Each EOF result increments mLastBulkIn and becomes a 32-byte write
							// from sendcommandPacket. Example: the first EOF sets mLastBulkIn to 1
							// and the loop continues; the second sets it to 2 and sets bLast, so
							// the thread exits after that write.
							if (iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF)
							{
								iEof++;
								synchronized (mLock)
								{
									mLastBulkIn++;
								}
								if (iEof == 2)
								{
									bLast = true;
								}
								iRet = 32;
							}

							// Zero or negative non-EOF results loop again at once, with no sleep.
							if (iRet > 0)
							{
								//送信
								if (mUsbHostManager != null)
								{
									mUsbHostManager.write(sendcommandPacket, iRet);
								}

								if (iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF || bLast)
								{ //最後の場合はスレッドを終了させる
									break;
								}
							}
						}
					}
				};
				mSendThread.setPriority(Thread.MAX_PRIORITY);
				mSendThread.start();
			}
		}
		return toReturn;
	}

	private boolean checkForUsbHostFramework()
	{
		return true;
	}

	/**
	 * Clearing mHostDriverOpen first ends the sender's loops, then disable() stops the reader and
	 * closes the connection.
	 */
	public void close()
	{
		if (mHostDriverOpen)
		{
			mHostDriverOpen = false;

			if (!checkForUsbHostFramework())
			{
				showErrorPage(ErrorMessageCode.ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING);
			}
			else
			{
				mUsbHostManager.disable(mContext);
				disconnectAccessory();
			}

		}
	}

	/**
	 * open() must have run first, since mUsbHostManager is created there.
	 */
	public boolean isConnected()
	{
		return mUsbHostManager.isConnected();
	}

	public void disconnectAccessory()
	{
	}

	//エラーメッセージ
	private void showErrorPage(ErrorMessageCode error)
	{

		// mContext must be an Activity, since each branch casts it to read the string resource;
		// the dialog listener ignores confirm and cancel.
		Log.d(TAG, "showErrorPage");

		OnConfirmListener lCL = new OnConfirmListener()
		{
			@Override
			public void onConfirm(EBOOLEAN bVal)
			{
			}

			@Override
			public void onCancel()
			{
			}
		};

		mMessageDialog = new IrDAMessageDialog(mContext, lCL);

		switch (error)
		{
			case ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING:
				Log.d(TAG, "ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING");
				String message = ((Activity) mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_missing_open_accessory_framework"));
				mMessageDialog.show(mContext, message);
				break;
			case ERROR_FIRMWARE_PROTOCOL:
				Log.d(TAG, "ERROR_FIRMWARE_PROTOCOL");
				String msg = ((Activity) mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_firmware_protocol"));
				mMessageDialog.show(mContext, msg);
				break;
			default:
				Log.d(TAG, "default");
				String msgErr = ((Activity) mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_default"));
				mMessageDialog.show(mContext, msgErr);
				break;
		}
	}
}
