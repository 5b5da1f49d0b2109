package com.belsatec.android.io.obex;

import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 *   Ir Simple(DC3p)に関する共通アクセスクラス<br>
 *   Common access class for Ir Simple(DC3p)<br>
 */
public class Dc3pIrSimpleCommon {

	// DEBUG
	private static final String TAG = "Dc3pIrSimpleCommon";
	protected static final boolean DBG = false;


	/**
	 * Converts the name to a 256-byte zero-terminated UTF-8 buffer and passes it to native code. A
	 * null name throws NullPointerException at getBytes(). An empty name returns RESULT_ERROR
	 * because the conversion yields null.
	 */
	public int setShortDeviceName(String shortName) {
		logShow(TAG, "setShortDeviceName");
		logShow(TAG, "setShortDeviceName shortName=" + shortName);

		// Arguments Check
		int iRet = Dc3pIrSimpleCommonConstants.RESULT_SUCCESS;
		// The length sent is the UTF-8 byte count of the string, not the size of the 256-byte
		// buffer.
		int len = shortName.getBytes(Charset.forName("UTF-8")).length;

		// UTF-8 String -> byte[] Conv
		byte[] bShortName = convertStringToByte(shortName, "UTF-8");
		if (bShortName == null) {
			return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}

		// Call Native
		iRet =
		IrAPI_SetShortDeviceName(bShortName, len);
		logShow(TAG, "setShortDeviceName iRet=" + iRet);

		return iRet;
	}


	/**
	 * Same steps and edge cases as setShortDeviceName, for the long name.
	 */
	public int setLongDeviceName(String longName) {
		logShow(TAG, "SetLongDeviceName");
		logShow(TAG, "SetLongDeviceName longName=" + longName);

		// Arguments Check
		int iRet = Dc3pIrSimpleCommonConstants.RESULT_SUCCESS;
		int len = longName.getBytes(Charset.forName("UTF-8")).length;

		// UTF-8 String -> byte[] Conv
		byte[] bLongName = convertStringToByte(longName, "UTF-8");
		if (bLongName == null) {
			return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}

		// Call Native
		iRet =
		IrAPI_SetLongDeviceName(bLongName, len);
		logShow(TAG, "SetLongDeviceName iRet=" + iRet);

		return iRet;
	}


	/**
	 * Registers one IAS entry. All three strings must be non-empty, or RESULT_PARAM is returned
	 * before any conversion.
	 */
	public int addIasEntry(String classnm, String attnm, byte type, String val) {
		logShow(TAG, "addIasEntry");
		logShow(TAG, "addIasEntry classnm=" + classnm);
		logShow(TAG, "addIasEntry attnm=" + attnm);
		logShow(TAG, "addIasEntry val=" + val);

		// Arguments Check
		int iRet = Dc3pIrSimpleCommonConstants.RESULT_SUCCESS;

		if (classnm == null || classnm.length() <= 0
				|| attnm == null || attnm.length() <= 0
				|| val == null || val.length() <= 0) {
			logShow(TAG, "PARAM_1");
			iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
			return iRet;
		}

		// UTF-8 String -> byte[] Conv(classname)
		byte[] bClassnm = convertStringToByte(classnm, "UTF-8");
		if (bClassnm == null) {
			return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}

		// UTF-8 String -> byte[] Conv(attributename)
		byte[] bAttnm = convertStringToByte(attnm, "UTF-8");
		if (bAttnm == null) {
			return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}

		// UTF-8 String -> byte[] Conv(attributevalue)
		byte[] bVal = null;
		long valSize = 0;

		// For IAS_TYPE_INT the number itself travels in the length argument and no value bytes are
		// sent. For example, val "42" gives bVal null and valSize 42. Non-numeric text returns
		// RESULT_PARAM.
		if (type == Dc3pIrSimpleCommonConstants.IAS_TYPE_INT){
			logShow(TAG, "IAS_TYPE_INT");
			try {
			valSize = Long.parseLong(val);
			logShow(TAG, "valSize=" + valSize);
			}catch(NumberFormatException e) {
				e.printStackTrace();
				logShow(TAG, "PARAM_2");
				iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
				return iRet;
			}
		}else{
			logShow(TAG, "IAS_TYPE_INT NON");

			bVal = convertStringToByte(val, "UTF-8");
			if (bVal == null) {
				return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
			}
			// For other types valSize is the UTF-8 byte count of val.
			valSize = val.getBytes(Charset.forName("UTF-8")).length;
			logShow(TAG, "valSize=" + valSize);
		}

		// Call Native
		iRet =
			IrAPI_AddIasEntry(bClassnm, bAttnm, type, bVal, valSize);
		logShow(TAG, "addIasEntry iRet=" + iRet);

		return iRet;
	}

	/**
	 * ProtocolIDを取得する。<br>
	 * Get protocol ID<br>
	 * @return プロトコルID(ID of the protocol)<br>
	 */
	public int getLinkProtcol() {
		logShow(TAG, "getLinkProtcol");
		// 内部変数
		int iProtocol = 0;

		// ネイティブ呼び出し
		byte bProtocol = IrAPI_GetLinkProtocol();
		// The cast sign-extends, so a native byte of 0xFF comes back as -1.
		iProtocol = (int) bProtocol;
		logShow(TAG, "getLinkProtcol iProtocol=" + iProtocol);

		return iProtocol;
	}

	/**
	 * device nameを取得する。<br>
	 * Get the device name<br>
	 * @return リンクケーブルのdevice name(device name)<br>
	 */
	public String getDeviceName() {

		logShow(TAG, "getDeviceName");

		// 内部変数
		String deviceNm = "";
		// Fixed 256-byte buffer; the native call is told this size.
		byte [] bDeviceNm = new byte [256];

		// ネイティブ呼び出し(device name)
		int iRet =
			IrAPI_GetDeviceName(bDeviceNm, bDeviceNm.length);
		logShow(TAG, "getDeviceName iRet=" + iRet);

		// 文字コード変換(byte -> UTF-8)
		try {
			// Zero or a negative result means there is no name, and "" is returned rather than an
			// error code. Otherwise the whole buffer is decoded and cut to iRet characters, so
			// iRet is used as a character count.
			if (iRet <= 0) {
				// データ無し
				deviceNm = "";
			} else {
				// あり
				deviceNm =
					new String(bDeviceNm, "UTF-8").substring(0, iRet);
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to "" is not expected to
			// run.
			e.printStackTrace();
			deviceNm = "";
		}
		logShow(TAG, "getDeviceName deviceName=" + deviceNm);

		return deviceNm;
	}

	/**
	 * SIRからINSにデータを受信する。<br>
	 * Recieve the data from SIR to the INS.<br>
	 * @param cbStatus コールバック IDc3pIrSimpleStatusCallBack(IDc3pIrSimpleStatusCallBack)
	 * @param filePath ファイルパス(file path)
	 * @return 受信サイズ(received size)、またはエラー値(or error value)<br>
	 */
	protected int createRecvFile(IDc3pIrSimpleStatusCallBack cbStatus, String filePath)
			throws FileNotFoundException, IOException {

		// Reads native data in chunks into filePath, creating or overwriting the file. For
		// example, chunks of 8000 and 3000 bytes followed by RESULT_EOF return 11000.
		logShow(TAG, "createRecvFile");
		logShow(TAG, "createRecvFile filePath=" + filePath);

		byte [] recvData;
		int iReadSize = 0;

		int iRet = 0;
		BufferedOutputStream bos = null;

		try {
			File recvFile = new File(filePath);
			bos = new BufferedOutputStream(
					new FileOutputStream(recvFile));

			// Loops until the native read returns zero or a negative value. Each positive chunk is
			// written and reported to the callback with its own size, not the running total.
			while (true) {

				// A fresh STANDARD_SIZE buffer is used each round; only the first iRet bytes are
				// written.
				recvData = new byte[Dc3pIrSimpleCommonConstants.STANDARD_SIZE];

				// ネイティブ呼び出し(receive data)
				iRet =
					 IrAPI_ReadBuffer(recvData, recvData.length);
				logShow(TAG, "createRecvFile iRet=" + iRet);

				if (iRet <= 0) {
					break;
				}

				bos.write(recvData, 0, iRet);
				iReadSize += iRet;
				logShow(TAG, "createRecvFile iReadSize=" + iReadSize);

				// コールバック
				callBackStatus(cbStatus,
						Dc3pIrSimpleCommonConstants.STATUS_RECV, iRet);

			}

		} finally {
			// Closed in finally so the file is flushed and released even if a write or the
			// callback throws.
			if (bos != null) {
				logShow(TAG, "createRecvFile close");

				bos.close();
			}
		}

		// Only RESULT_EOF counts as normal completion and is replaced by the total. A zero or any
		// other negative code is returned as is, even after data was written.
		if (iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF) {
			iRet = iReadSize;
		}

		return iRet;
	}

	/**
	 * SIRから共有メモリにデータを受信する。<br>
	 * Recieve the data from SIR to the shared memory.<br>
	 * @param cbStatus (IDc3pIrSimpleStatusCallBack)
	 * @param recvDataBuf データ(data)
	 * @return 受信サイズ(received size)、またはエラー値(or error value)<br>
	 */
	protected int getRecvData(IDc3pIrSimpleStatusCallBack cbStatus, byte [] recvDataBuf) {

		// One native read into the caller's buffer, with no loop. The callback fires only for a
		// positive byte count. The native result, error codes included, is returned unchanged.
		logShow(TAG, "getRecvData");

		int iRet = 0;

		// ネイティブ呼び出し(receive data)
			iRet =
				 IrAPI_ReadBuffer(recvDataBuf, recvDataBuf.length);
			logShow(TAG, "getRecvData iRet=" + iRet);

			if (iRet > 0) {
				// コールバック
				logShow(TAG, "getRecvData iRet=" + iRet);

				callBackStatus(cbStatus,
						Dc3pIrSimpleCommonConstants.STATUS_RECV, iRet);

			}

		return iRet;
	}

	/**
	 * コールバック<br>
	 * callback<br>
	 * @param cbStatus IDc3pIrSimpleStatusCallBack (interface)
	 * @param stat 状態<br>
	 *          <UL>
	 *         <LI>0:LINKUP
	 *         <LI>1:LINKDOWN
	 *         <LI>2:SEND
	 *         <LI>3:RECV
	 *         </UL>
	 * @param dataSize サイズ(size)
	 */
	protected void callBackStatus(IDc3pIrSimpleStatusCallBack cbStatus, int stat, long dataSize) {

		logShow(TAG, "callBackStatus");
		logShow(TAG, "callBackStatus stat=" + stat);
		logShow(TAG, "callBackStatus dataSize=" + dataSize);

		// A null callback is allowed and simply skipped. Otherwise the call runs synchronously on
		// the caller's thread, so a slow callback slows the transfer.
		if (cbStatus == null) {
			logShow(TAG, "callBackStatus NON");
		} else {
			logShow(TAG, "callBackStatus ON");

			cbStatus.onCallBackStatus(stat, dataSize);
		}
	}

	/**
	 * Empty body, so nothing is logged here; subclasses can override it. Callers still build the
	 * message strings.
	 */
	protected void logShow(String  tag, String msg){
		// Log Code if need.
	}

	/**
	 * 文字コード変換処理(String→byte型配列)<br>
	 * Conversion process arrays (String to byte type)<br>
	 * @param val 変換する文字列(conversion character)
	 * @param charset 変換前の文字コード(character code)
	 * @return 変換された文字列(string converted)<br>
	 *         異常の場合はnullを返す(null in the case of abnormal)
	 */
	protected byte[] convertStringToByte(String val, String charset) {

		// Returns a 256-byte array holding the encoded bytes followed by a 0 terminator. For
		// example, "abc" gives 61 62 63 00 and then zeros. Null or empty input, or an unsupported
		// charset, returns null.
		int len = 0;
		byte[] bs = null;
		byte[] byteValue = new byte[256];
		if (val != null && val.length() > 0) {

			try {
				// Copies all len encoded bytes. val must encode to at most 255 bytes so that index
				// len lies inside the array; longer input throws an IndexOutOfBoundsException.
				byte[] encoded = val.getBytes(charset);
				len = encoded.length;
				System.arraycopy(encoded, 0, byteValue, 0, len);
				byteValue[len] = 0;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				byteValue = null;
			}
			bs = byteValue;
		}
		return bs;
	}


	/**
	 * IRDAの動作可能機種か判定する。<br>
	 * Determine whether operable device IRDA.<br>
	 * @return true 动作可能机型<br>
	 *         false 动作不可机型<br>
	 */
	public static boolean checkIrdaFixList () {
		// True only when Build.MODEL and Build.PRODUCT both match the same row of
		// IrDA_Fix_Device_List. Calling this static method initializes the class, which runs
		// System.loadLibrary, so it fails if the native library cannot be loaded.
		boolean bRet = false;
		String[][] list = Dc3pIrSimpleCommonConstants.IrDA_Fix_Device_List;

		for (int nIdx = 0; nIdx < list.length; nIdx++) {
			if (Build.MODEL.equals(list[nIdx][Dc3pIrSimpleCommonConstants.IrDA_Fix_Device_List_Model])) {
				if (Build.PRODUCT.equals(list[nIdx][Dc3pIrSimpleCommonConstants.IrDA_Fix_Device_List_Product])) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	/* ********************************************************************* */
	static {
		// Runs once at class initialization, and every native method below depends on it. If the
		// library cannot be loaded, an UnsatisfiedLinkError is thrown and the class cannot be
		// used.
		System.loadLibrary("Dc3pIrSimple");
	}

	/* ********************************************************************* */
	//=== ↑Connecting to the JNI of DC3p.


	/**
	 * ライブラリ読み込み
	 */
	protected native void IrAPI_LoadModule();

	/**
	 * ライブラリ終了
	 */
	protected native void IrAPI_UnloadModule();

	/**
	 * Disabling irDA communication
	 */
	protected native void IrAPI_Close();

	/**
	 * Initialize irSIMPLE communication
	 * @param connName
	 * @param deviceKind
	 * @param param
	 */
	protected native int IrAPI_Open(
			byte[] connName, int deviceKind, int param);

	/**
	 * Confirm link transmission
	 */
	protected native void IrAPI_PhyDataSendConfirm();

	/**
	 * Link transmission
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_PhyDataSend(
			byte[] info, long length);
	/**
	 * Link reception
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_PhyDataReceive(
			byte[] info, long length);

	/**
	 * Transport connection
	 * @param info
	 * @param length
	 * @param timeout
	 */
	protected native int IrAPI_Connect(
			byte[] info, long length, int timeout, int ackless);

	/**
	 * Connection receive
	 * @param info
	 * @param length
	 * @param timeout
	 */
	protected native int IrAPI_Accept(
			byte[] info, long length, int timeout);

	/**
	 * Disable connection
	 */
	protected native int IrAPI_Abort();

	/**
	 * Transport disconnection
	 */
	protected native int IrAPI_TpDisconnect();

	/* ********************************************************************* */
	//=== ↑Link Transport connection

	/**
	 * Connection release
	 */
	protected native int IrAPI_Disconnect();

	/**
	 * GET request
	 */
	protected native int IrAPI_GetRequest();

	/**
	 * PUT request
	 */
	protected native int IrAPI_PutRequest(
			byte[] data, long length, boolean terminal);

	/**
	 * Reply
	 * @param opCode
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetResponse(
			byte opCode, byte[] info, long length);

	/**
	 * GET reply (during reception end)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_ReadBuffer(
			byte[] info, long length);

	/**
	 * PUT request (during transmission end)
	 */
	protected native int IrAPI_WaitRequest();

	/* ********************************************************************* */
	//=== ↑Connection release

	/**
	 * Set header (size)
	 * @param length
	 */
	protected native int IrAPI_SetLength(
			long length);

	/**
	 * Get header (size)
	 */
	protected native long IrAPI_GetLength();

	/**
	 * Set header (file name)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetName(
			byte[] info, long length);

	/**
	 * Get header (file name)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_GetName(
			byte[] info, long length);

	/**
	 * Set header (type)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetType(
			byte[] info, long length);

	/**
	 * Get header (type)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_GetType(
			byte[] info, long length);

	/**
	 * Set header (time)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetTime(
			byte[] info, long length);

	/**
	 * Get header (time)
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_GetTime(
			byte[] info, long length);

	/* ********************************************************************* */
	//=== ↑I/ORegister and obtain the headers in OBEX.

	/**
	 * Set device name
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetLongDeviceName(
			byte[] info, long length);

	/**
	 * Set device name
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_SetShortDeviceName(
			byte[] info, long length);

	/**
	 * Get device name
	 * @param info
	 * @param length
	 */
	protected native int IrAPI_GetDeviceName(
			byte[] info, long length);

	/**
	 * Select link protocol
	 * @param protocol
	 */
	protected native int IrAPI_SelectProtocol(
			byte protocol);

	/**
	 * Get link protocol ID
	 */
	protected native byte IrAPI_GetLinkProtocol();

	/* ********************************************************************* */
	//=== ↑Register and obtain information


	/**
	 * Register to IAS
	 * @param className
	 * @param attrName
	 * @param valueType
	 * @param val
	 * @param len
	 */
	protected native int IrAPI_AddIasEntry(
			byte[] className, byte[] attrName, byte valueType, byte[] val, long len);

	/* ********************************************************************* */
	//=== ↑Register to IAS


	/**
	 * Recieve SetPath
	 * @param setpath_flag
	 */
	protected native int IrAPI_SetPathtRequest(
			byte setpath_flag);

	/* ********************************************************************* */
	//=== 送受信以外の操作を追加


	/**
	 * Encode
	 * @param desPath
	 * @param desSize
	 * @param srcPath
	 * @param srcSize
	 */
	protected native int IrAPI_VEncode(byte[] desPath,
			long desSize, byte[] srcPath, long srcSize);

	/**
	 * Get encoded data size
	 */
	protected native int IrAPI_VEncodeGetObjectSize();

	/**
	 * Set data to encode
	 * @param tag
	 * @param tagSize
	 * @param data
	 * @param dataSize
	 */
	protected native int IrAPI_VEncodeSetData(
		byte[] tag, long tagSize, byte[] data, long dataSize);

	/**
	 * Start encoding
	 */
	protected native int IrAPI_VEncodeBlockStart();

	/**
	 * Encode block
	 */
	protected native int IrAPI_VEncodeBlockBuild(
		byte[] desBuf, long desSize, byte[] srcBuf, long srcSize);

	/**
	 * Stop encoding
	 */
	protected native int IrAPI_VEncodeBlockStop();

	/**
	 * Reset encoding
	 */
	protected native int IrAPI_VEncodeReset();

	/**
	 * Decode
	 * @param desPath
	 * @param desSize
	 * @param srcPath
	 * @param srcSize
	 */
	protected native int IrAPI_VDecode(byte[] desPath,
			long desSize, byte[] srcPath, long srcSize);

	/**
	 * Get decoded data
	 * @param tag
	 * @param tagSize
	 * @param data
	 * @param dataSize
	 */
	protected native int IrAPI_VDecodeGetData(
		byte[] tag, long tagSize, byte[] data, long dataSize);

	/**
	 * Start decoding
	 */
	protected native int IrAPI_VDecodeBlockStart();

	/**
	 * Decode block
	 */
	protected native int IrAPI_VDecodeBlockParse(
		byte[] desBuf, long desSize, byte[] srcBuf, long srcSize);

	/**
	 * Stop decoding
	 */
	protected native int IrAPI_VDecodeBlockStop();

	/**
	 * USB_CMD
	 */
	protected native int IrAPI_UsbHostSetCtrl(long cmd, long value);

	/**
	 * USB_SEND
	 */
	protected native int IrAPI_UsbHostDataSend(byte[] buffer, long buffLen);

	/**
	 * USB_RECV
	 */
	protected static native int IrAPI_UsbHostDataReceive(byte[] buffer, long buffLen);

	/**
	 * USB_Null
	 */
	protected native int IrAPI_UsbHostGetOperation();

	/**
	 * USB_Null
	 */
	protected native int IrAPI_UsbHostStop();

	/**
	 * USB_Null
	 */
	protected native int IrAPI_UsbHostEndOperation();

	/**
	 * Formal test
	 */
	protected native int IrAPI_Frmtest(long baud, long mode, long stalen, long maxlen);

	/**
	 * Formal test
	 */
	protected native int IrAPI_FrmtestAbort();

	/**
	 * Formal test
	 */
	protected native int IrAPI_FrmtestCount();

	/**
	 * Formal test
	 */
	protected native int IrAPI_FrmtestLastEvent(byte[] info, long length);
}
