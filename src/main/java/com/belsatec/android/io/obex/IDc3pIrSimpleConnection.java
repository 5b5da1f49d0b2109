package com.belsatec.android.io.obex;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Contract for one connection: open, set or read the OBEX headers, then send or read either by
 * file path or by memory buffer. Per the method docs, an int result of 0 means success.
 */
public interface IDc3pIrSimpleConnection {


	/**
	 * Variant of open that also takes the device name to use.
	 */
	public abstract int open(IDc3pIrSimpleStatusCallBack cbStatus, String deviceNm);

	/**
	 * Adds deviceKind and param to the device-name variant; their values and range are set by the
	 * implementation.
	 */
	public abstract int open(IDc3pIrSimpleStatusCallBack cbStatus, String deviceNm, int deviceKind, int param);

	/**
	 * Function name : open<br>
	 * Initialize irSIMPLE communication<br>
	 *
	 * @param cbStatus Class of callBackStatus<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int open(IDc3pIrSimpleStatusCallBack cbStatus);

	/**
	 * Function name : close<br>
	 * Disabling irDA communication<br>
	 */
	public abstract void close();

	/**
	 * Function name : transportDisConnect<br>
	 * Transport disconnection<br>
	 *
	 * @return Return value 0 normal<br>
	 */
	public abstract int transportDisConnect();

	/**
	 * Function name : setName<br>
	 *
	 * @param name Inputted name string<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int setName(String name);

	/**
	 * Function name : getName<br>
	 *
	 * @return String Name string<br>
	 */
	public abstract String getName();

	/**
	 * Function name : setType<br>
	 *
	 * @param type Inputted type string<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int setType(String type);

	/**
	 * Function name : getType<br>
	 *
	 * @return String Type string<br>
	 */
	public abstract String getType();

	/**
	 * Function name : setTime<br>
	 *
	 * @param time Inputted time string<br>
	 */
	public abstract int setTime(String time);

	/**
	 * Function name : getTime<br>
	 *
	 * @return String Time string<br>
	 */
	public abstract String getTime();

	/**
	 * Function name : setLength<br>
	 *
	 * @param limit Inputted length<br>
	 */
	public abstract int setLength(long limit);

	/**
	 * Function name : getLength<br>
	 *
	 * @return Length<br>
	 */
	public abstract long getLength();

	/**
	 * Function name : send<br>
	 * コネクション
	 *
	 * @param filePath Send destination IRDA file path<br>
	 */
	public abstract int send(String filePath)
			throws FileNotFoundException, IOException;

	/**
	 * Function name : send<br>
	 * コネクション
	 *
	 * @param sendData Common data memory data<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int send(byte[] sendData, boolean isLast);

	/**
	 * Function name : read<br>
	 * コネクション
	 *
	 * @param filePath Receiving destination IRDA file path<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int read(String filePath) throws FileNotFoundException,
			IOException;

	/**
	 * Function name : read<br>
	 * コネクション
	 *
	 * @param readData Common data memory data<br>
	 * @return Return value 0 normal<br>
	 */
	public abstract int read(byte[] readData);

}
