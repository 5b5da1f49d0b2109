package com.belsatec.android.io.obex.frmtest;

import com.belsatec.android.io.obex.Dc3pIrSimpleCommon;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;

/**
 * Frame-test wrapper over the common IrAPI calls. Each method logs the native result and returns
 * it unchanged.
 */
public class Dc3pIrSimpleFrmtest extends Dc3pIrSimpleCommon{

	private static final String TAG = "Dc3pIrSimpleFrmtest";


	/**
	 * コンストラクタ.
	 **/
	public Dc3pIrSimpleFrmtest() { 
		logShow(TAG,"const");
	} // -constructor.

	
	/**
	 * Irda or Bluetooth デバイスのオープン.
	 * Irdaで固定的に使用するアクセスユーティリティー用の関数。
	 *
	 * @param cbStatus ステータスコールバック関数,NULLを指定する
	 * 
	 * @return 0=正常終了, <0=異常終了
	 **/
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus){
		// cbStatus is never stored or used here. The device opens with a null name and zero kind
		// and param.
		int     iRet = 0;
		
		logShow(TAG,"open");

		//--------------- Open
		iRet = IrAPI_Open(null,0,0);
		logShow(TAG,"open iRet="+iRet);

		return iRet;
	}
	
	/**
	 * Irda or Bluetooth デバイスのオープン.
	 *
	 * @param cbStatus ステータスコールバック関数,NULLを指定する
	 * @param deviceFile デバイス指定:"IrdaDevice:1", "COM1", "COM2", "///COM5:"…など
	 * 
	 * @return 0=正常終了, <0=異常終了
	 **/
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus, String deviceFile) {
		int     iRet = 0;
		byte[]  bDeviceFile;
		logShow(TAG,"open");
		logShow(TAG,"open deviceFile="+deviceFile);
		
		bDeviceFile = convertStringToByte(deviceFile, "UTF-8");
		// If conversion returns null, the result is -127 and IrAPI_Open is never called.
		if (bDeviceFile == null){
			iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}
		else{
			//--------------- Open
			iRet = IrAPI_Open(bDeviceFile,0,0);
			logShow(TAG,"open iRet="+iRet);
		}
		return iRet;
	}
	/**
	 * Irda or Bluetooth デバイスのオープン.
	 * serialボーレート指定機能付き関数。
	 *
	 * @param cbStatus ステータスコールバック関数,nullを指定する
	 * @param deviceFile デバイス指定:"IrdaDevice:1","COM1","COM2",…など
	 * @param deviceKind デバイス種別- 0=シリアル,2=Irda
	 * @param param 対象デバイス-PalmIr Driver 1=シリアル,IrdaDevice 2=Irda
	 *
	 * @return 0=正常終了, <0=異常終了
	 **/
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus, String deviceFile, int deviceKind, int param) {
		int     iRet = 0;
		byte[]  bDeviceFile;
		logShow(TAG,"open");
		logShow(TAG,"open deviceFile="+deviceFile);
		logShow(TAG,"open deviceKind="+deviceKind);
		logShow(TAG,"open param="+param);
		
		bDeviceFile = convertStringToByte(deviceFile, "UTF-8");
		// If conversion returns null, the result is -127 and IrAPI_Open is never called.
		if (bDeviceFile == null){
			iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}
		else{
			//--------------- Open
			iRet = IrAPI_Open(bDeviceFile,deviceKind,param);
			logShow(TAG,"open iRet="+iRet);
		}
		return iRet;
	}


	/**
	 * Irda or Bluetooth デバイスのクローズ.
	 **/
	public void close(){

		logShow(TAG,"close");

		//--------------- クローズ
		IrAPI_Close();

		return;
	}


	/**
	 * フレームテスト発行.
	 *
	 * @param baud  ボーレート :IR_BAUD_9600,IR_BAUD_38400,IR_BAUD_57600
	 * @param mode  IR_FRAME_I
	 * @param stalen スタート長さ
	 * @param maxlen 最大長さ 64バイトだと0を指定
	 * 
	 * @return 正常時0か負数
	 **/
	public int frmtest(long baud ,long   mode ,long  stalen  ,long  maxlen ) {

		int iRet = 0;

		logShow(TAG,"frmtest");
		logShow(TAG,"frmtest baud="+baud);
		logShow(TAG,"frmtest mode="+mode);
		logShow(TAG,"frmtest start len="+stalen);
		logShow(TAG,"frmtest max len="+maxlen);

		iRet = IrAPI_Frmtest(baud,mode,stalen,maxlen);
		logShow(TAG,"IrAPI_Frmtest() iRet="+iRet);

		return iRet;
	}

	public int frmtestabort() {

		logShow(TAG,"frmtestabort");

		return IrAPI_FrmtestAbort();
	}

	public int frmcount() {
		
		int iCount =0;

		iCount = IrAPI_FrmtestCount();
		logShow(TAG,"frmcount() ="+iCount);

		return iCount;
	}

	
	/**
	 * 結果文字列.
	 *
	 * @return ""=未取得
	 **/
	public String frmlastevent() {
		String  lastevent = "";
		byte[]  bLastEvent = new byte[0x100];

		// A zero or negative result gives "". Otherwise only the first byte of the 256-byte buffer
		// is kept, as one char: a first byte of 0x41 gives "A".
		if(0 >= IrAPI_FrmtestLastEvent(bLastEvent,bLastEvent.length)){
			lastevent = "";
		}
		else{
			StringBuilder sb = new StringBuilder() ;
			sb.append((char)(bLastEvent[0])) ;
			lastevent = new String(sb) ;
		}

		logShow(TAG,"getName nameValue="+lastevent);

		return lastevent;
	}
	
}
