package com.belsatec.android.io.obex;

/**
 * For STATUS_RECV, size is the byte count of the current chunk, not a running total.
 */
public interface IDc3pIrSimpleStatusCallBack {


	/**
	 * コールバック処理<br>
	 * callback処理<br>
	 *
	 * @param event 状態 <br>
	 *          <UL>
	 *          <LI>STATUS_LINKUP <br>
	 *          <LI>STATUS_LINKDOWN <br>
	 *          <LI>STATUS_SEND <br>
	 *          <LI>STATUS_RECV <br>
	 *          </UL>
	 * @param size サイズ<br>
	 */
	public abstract void onCallBackStatus(int event, long size);
}
