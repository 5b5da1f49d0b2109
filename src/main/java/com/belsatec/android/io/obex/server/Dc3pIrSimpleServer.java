/*
 * Server side of a link built on the native IrAPI_ calls inherited from Dc3pIrSimpleCommon: open
 * stores the status callback and opens the device, accept or authAccept waits for a peer, then
 * waitRequest, send, read and response carry the exchange until transportDisConnect and close.
 * Every status report goes to the callback saved by the last successful open, so open has to run
 * before accept. The send, read, waitRequest and response paths turn RESULT_LINKDOWN into a
 * link-down report through linkDownCallback, and the two flags reset by clearFlg in each accept
 * make that report fire once per link. The remaining methods pass object metadata (name, time,
 * type, length) and vNote decoding requests to the native layer.
 */
package com.belsatec.android.io.obex.server;

import com.belsatec.android.io.obex.Dc3pIrSimpleCommon;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleConnection;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * irDA demon interface. サーバー側の接続系のクラス
 */
public class Dc3pIrSimpleServer extends Dc3pIrSimpleCommon implements IDc3pIrSimpleConnection {

	/**
	 * Every status report goes to gCbStatus. The two flags let the link-down report (status 1)
	 * fire at most once per accept or authAccept.
	 */
	private static final String TAG                  = "Dc3pIrSimpleServer";
	/**
	 * Set only by open; the two- and four-argument forms leave it unchanged when the device name
	 * cannot be converted, so an earlier callback stays in use.
	 */
	private IDc3pIrSimpleStatusCallBack gCbStatus = null;
	private boolean gLinkDownFlg = false;
	/**
	 * True only after accept or authAccept succeeds; transportDisConnect reports link-down only
	 * while it is true.
	 */
	private boolean gLinkUpFlg = false;

	/**
	 * コンストラクタ.
	 * irda デンモンのインターフェースを提供。
	 **/
	public Dc3pIrSimpleServer() { 
		logShow(TAG,"const");
	} // -constructor.

	/**
	 * Irda or Bluetooth デバイスのオープン.
	 * Irdaで固定的に使用するオープンユーティリティー用の関数。
	 *
	 * @param cbStatus ステータスコールバック関数
	 *                 ただしnullを指定する
	 * 
	 * @return 0=正常終了, <0=異常終了
	 **/
	@Override
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus){

		int     iRet = 0;
		
		logShow(TAG,"open");

		// Stored before IrAPI_Open, so it is kept even when the open fails.
		gCbStatus = cbStatus;

		//--------------- Open
		iRet = IrAPI_Open(null,0,0);
		logShow(TAG,"open iRet="+iRet);

		return iRet;
	}


	
	/**
	 * Irda or Bluetooth デバイスのオープン.
	 *
	 * @param cbStatus ステータスコールバック関数
	 *                 nullを指定する場合
	 * @param deviceFile デバイス指定
	 * 					"IrdaDevice:1"
	 * 					"COM1"
	 *                	" COM2"…など
	 * 					ただし"PalmIr Driver"の場合+"IrdaDevice:1"を付けない
	 * 
	 * @return 0=正常終了, <0=異常終了
	 **/
	@Override
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus, String deviceFile) {
		int     iRet = 0;
		byte[]  bDeviceFile;
		
		logShow(TAG,"open");
		logShow(TAG,"open deviceFile="+deviceFile);

		bDeviceFile = convertStringToByte(deviceFile, "UTF-8");

		// A failed conversion returns RESULT_ERROR without calling IrAPI_Open or replacing the
		// stored callback.
		if (bDeviceFile == null){
			iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}
		else{
			gCbStatus = cbStatus;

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
	 * @param cbStatus ステータスコールバック関数
	 *                 nullを指定する場合
	 * @param deviceFile デバイス指定
	 * 					"IrdaDevice:1"
	 * 					"COM1"
	 *                	" COM2"…など
	 * 					ただし"PalmIr Driver"の場合+"IrdaDevice:1"を付けない
	 * @param deviceKind デバイス種別
	 * 					Serialの場合  0
	 * 				    Irdaドライバ  2
	 * 					nullを指定する場合には1を指定
	 * @param param 対象デバイス
	 * 					"PalmIr Driver"の場合1
	 *                  "IrdaDevice"の場合　2
	 *                  nullを指定する場合は0を指定
	 *
	 * @return 0=正常終了, <0=異常終了
	 **/
	@Override
	public int open(IDc3pIrSimpleStatusCallBack      cbStatus, String deviceFile, int deviceKind, int param) {
		int     iRet = 0;
		byte[]  bDeviceFile;
		long host1 = 0,host2 = 0;
		
		logShow(TAG,"open");
		logShow(TAG,"open deviceFile="+deviceFile);
		logShow(TAG,"open deviceKind="+deviceKind);
		logShow(TAG,"open param="+param);
		bDeviceFile = convertStringToByte(deviceFile, "UTF-8");
		
		if (bDeviceFile == null){
			iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}
		else{
			gCbStatus = cbStatus;

			// USBホスト制御の設定
			if(Dc3pIrSimpleCommon.checkIrdaFixList()){
				host1 = Dc3pIrSimpleCommonConstants.USB_HOST_SETCTRLCMD_JAVASINGLETHREAD;
				host2 = 0x01;
			}
			else{
				host1 = Dc3pIrSimpleCommonConstants.USB_HOST_SETCTRLCMD_JAVASINGLETHREAD;
				host2 = 0x00;
			}
			IrAPI_UsbHostSetCtrl(host1,host2);	

			//--------------- Open
			iRet = IrAPI_Open(bDeviceFile,deviceKind,param);
			logShow(TAG,"open iRet="+iRet);
		}

		return iRet;
	}

	
	
	/**
	 * Irda or Bluetooth デバイスのクローズ.
	 *
	 **/
	@Override
	public void close(){

		logShow(TAG,"close");

		//--------------- クローズ
		IrAPI_Close();

		return;
	}


	/**
	 * 通信プロトコルの種類を設定、接続要求受付開始.
	 *
	 * @param protocol IR_PROTOCOL_DOBEX	DoBEX通信の接続要求を受け付ける
	 * @param timeout 接続要求が到着するまでの待ち時間(ミリ秒)
	 *
	 * @return 0=正常終了, <0=異常終了
	 **/
	public int      accept(  int protocol, int timeout)
	{
		int     iRet = 0;
		byte    bProtocol;

		logShow(TAG,"accept");
		logShow(TAG,"accept protocol="+protocol);
		logShow(TAG,"accept timeout="+timeout);

		// コンバート
		bProtocol = (byte)protocol;

		// Both flags are reset before any native call, so a link-down already reported for the
		// previous link does not suppress the report for this one.
		clearFlg();
		
		//Irdaの場合は押し倒す
		if(Dc3pIrSimpleCommon.checkIrdaFixList()){
			// When checkIrdaFixList() is true the caller's protocol is ignored and PROTOCOL_IRDA
			// is selected instead.
			bProtocol = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
		}
		
		//--------------- プロトコル指定
		iRet = IrAPI_SelectProtocol(bProtocol);
		logShow(TAG,"accept(SelectProtocol) iRet="+iRet);

		// IrAPI_Accept runs only if the protocol selection returned 0; otherwise that code is
		// returned and no link-up is reported.
		if(iRet == 0){

			//--------------- アクセプト 
			iRet = IrAPI_Accept(null, 0,timeout);
			logShow(TAG,"accept(Accept) iRet="+iRet);

			if(iRet == 0){
				// The link-up report comes before gLinkUpFlg is set.
				callBackStatus(gCbStatus,Dc3pIrSimpleCommonConstants.STATUS_LINKUP,0);
				gLinkUpFlg = true;
			}
		}

		return    iRet;
	}


	/**
	 * パスワード付き、通信プロトコルの種類を設定、接続要求受付開始.
	 *
	 * @param passWord 接続用パスワード()
	 * @param timeout  接続要求が到着するまでの待ち時間(ミリ秒)
	 *
	 * @return 0=正常終了, <0=異常終了
	 **/
	public int  authAccept(String passWord, int timeout)
	{
		int     iRet = 0;
		byte[]  bPassWord;

		logShow(TAG,"authAccept");
		logShow(TAG,"authAccept passWord=****");
		logShow(TAG,"authAccept timeout="+timeout);

		// Both link flags are reset, as in accept, so this link can report link-down once again.
		clearFlg();

		// passWord must not be null. The length passed is the UTF-8 byte count.
		int len;
		try {
			bPassWord = passWord.getBytes("UTF-8");
			len = bPassWord.length;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return  Dc3pIrSimpleCommonConstants.RESULT_ERROR;

		}

		//--------------- パスワード付きアクセプト 
		iRet = IrAPI_Accept(bPassWord, len, timeout);
		logShow(TAG,"authAccept iRet="+iRet);

		if(iRet == 0){
			callBackStatus(gCbStatus,Dc3pIrSimpleCommonConstants.STATUS_LINKUP,0);
			gLinkUpFlg =true ;
		}

		return    iRet;
	}


	/**
	 * 処理要求（Get/Put/Connect/Disconnect）を受け付ける可能性.
	 *
	 * @return 0=正常受信, <0=異常終了
	 **/
	public int waitRequest()
	{
		int     iRet = 0;

		logShow(TAG,"waitRequest");

		//--------------- 受信待ち
		iRet = IrAPI_WaitRequest();
		logShow(TAG,"waitRequest iRet="+iRet);
		// RESULT_LINKDOWN (-33) here, and after send, read and response, triggers the one-time
		// link-down report.
		if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
			linkDownCallback();
		}

		return    iRet;
	}


	/**
	 * データの送信バッファに出力.
	 *
	 * @param sendDataBuf 送信データバッファ
	 * @param bFinal      false:更にデータを送る, true:送りたいデータはこれが最後
	 *
	 * @return 0=正常送信, <0=異常
	 **/
	@Override
	public int send(byte[]  sendDataBuf, boolean bFinal)
	{
		int     iRet = 0;
		byte    rsp;
		long    sendSize;  
		
		logShow(TAG,"send(buff)");

		// A null or empty buffer returns RESULT_PARAM before any native call, so no status is
		// reported.
		if ((sendDataBuf == null)||(sendDataBuf.length <= 0)){
			// error
			return  Dc3pIrSimpleCommonConstants.RESULT_PARAM;
		}

		//--------------- 送信
		if (bFinal){
			rsp = Dc3pIrSimpleCommonConstants.RESPONSE_OK;
			logShow(TAG,"send(buff) OK");
		}
		else{
			rsp = Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE;
			logShow(TAG,"send(buff) CONTINUE");
		}
		sendSize = sendDataBuf.length;
		iRet =IrAPI_SetResponse( rsp, sendDataBuf,sendSize);
		logShow(TAG,"send(buff) iRet="+iRet);
		if(iRet == 0){
			// STATUS_SEND carries the byte count of this call's buffer, not a running total.
			callBackStatus(gCbStatus,Dc3pIrSimpleCommonConstants.STATUS_SEND,sendSize);
		}
		else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
			linkDownCallback();
		}

		return iRet;
	}


	/**
	 * データを指定したファイルから送信バッファに出力.
	 *
	 * @param sendFilePath    送信する対象ファイルのパス
	 *
	 * @return 0=正常送信, <0=異常
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 **/
	@Override
	public int send(String sendFilePath) throws FileNotFoundException, IOException
	{
		final long   sendStandardSize = Dc3pIrSimpleCommonConstants.STANDARD_SIZE;
		int          iRet = 0;
		byte         rsp;
		int position =0;

		long    sendSize;
		long    MaxSendSize;
		BufferedInputStream bis = null;
		logShow(TAG,"send(file)");
		logShow(TAG,"send(file) sendFilePath="+sendFilePath);

		if ((sendFilePath == null)||(sendFilePath.length() <= 0)){
			// error
			return  Dc3pIrSimpleCommonConstants.RESULT_PARAM;
		}

		// The finally block closes the stream whether the loop ends, breaks or throws; a missing
		// file throws FileNotFoundException out of this method.
		try{
			//対象ファイルの確認
			File sendFile  = new File(sendFilePath);

			//対象ファイルを開く
			bis = new BufferedInputStream(new FileInputStream(sendFile));

			// An empty file never enters the loop, so nothing is sent and 0 is returned.
			MaxSendSize = sendFile.length();
			logShow(TAG,"send(file) sendStandardSize="+sendStandardSize);
			logShow(TAG,"send(file) MaxSendSize="+MaxSendSize);
			// Each pass sends min(remaining, STANDARD_SIZE) bytes; with S = STANDARD_SIZE, a file
			// of 2*S+10 bytes goes out as S, S and 10 bytes, and only the last carries
			// RESPONSE_OK.
			while(MaxSendSize > 0){

				//送信サイズの決定
				if(!(MaxSendSize < sendStandardSize)){
					sendSize = sendStandardSize;
				}
				else{
					sendSize = MaxSendSize;
				}
				logShow(TAG,"send(file) sendSize="+sendSize);

				byte[] sendData = new byte[(int) sendSize];

				int iReadRet;
				//bis.readで読み出し
				iReadRet = bis.read(sendData,0,(int)sendSize);
				logShow(TAG,"send(file) iReadRet="+iReadRet);

				//readポジションの更新
				position = position + (int)sendSize;
				logShow(TAG,"send(file) position="+position);
				//MaxSendSizeの更新
				MaxSendSize = MaxSendSize - sendSize;
				logShow(TAG,"send(file) sendMaxSize="+MaxSendSize);

				// 最後まで送ったかの判定
				if(position>=sendFile.length()){
					rsp = Dc3pIrSimpleCommonConstants.RESPONSE_OK;
					logShow(TAG,"send(file) OK");
				}
				else
				{
					rsp = Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE;
					logShow(TAG,"send(file) CONTINUE");
				}

				//送信
				iRet =IrAPI_SetResponse( rsp, sendData,sendSize);
				logShow(TAG,"send(file) iRet="+iRet);

				if(iRet == 0){
					callBackStatus(gCbStatus,Dc3pIrSimpleCommonConstants.STATUS_SEND,sendSize);
				}
				else{
					if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
						linkDownCallback();
					}
					break;
				}

			}
		} finally{
			if(bis != null){
				logShow(TAG,"send(file) close");
				bis.close();
			}
		}

		logShow(TAG,"send(file) end");

		return iRet;
	}

	
	/**
	 * 受信データを受信バッファに入力.
	 *
	 * @param recvDataBuf 受信データバッファ
	 *
	 * @return >0 受信データ長, =0 ファイル受信完了, <0=異常終了
	 **/
	@Override
	public int read( byte[] recvDataBuf)
	{

		int         iRet = 0;
		logShow(TAG,"read(buff)");

		if ((recvDataBuf == null)||(recvDataBuf.length <= 0)){
			// error
			return  Dc3pIrSimpleCommonConstants.RESULT_PARAM;
		}

		// The callback is passed on so the common code can report progress; per the doc comment,
		// >0 is the length read and 0 marks the end of the transfer.
		iRet = getRecvData(gCbStatus,recvDataBuf);
		logShow(TAG,"read(buff) iRet="+iRet);
		if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
			linkDownCallback();
		}

		return iRet;


	}

	
	/**
	 * 受信データを指定したファイルに出力.
	 *
	 * @param recvFilePath 受信対象ファイルのパス
	 *
	 * @return >0 受信データ長, =0 ファイル受信完了, <0=異常終了
	 **/
	@Override
	public int read(String recvFilePath)  throws FileNotFoundException, IOException{

		int iRet = 0;

		logShow(TAG,"read(file)");
		logShow(TAG,"read(file) recvFilePath="+recvFilePath);

		if ((recvFilePath == null)||(recvFilePath.length() <= 0)){
			// error
			return  Dc3pIrSimpleCommonConstants.RESULT_PARAM;
		}

		// The file path is handed to the common code together with the callback; the result codes
		// match read(byte[]).
		iRet = createRecvFile(gCbStatus,recvFilePath);

		logShow(TAG,"read(file) iRet="+iRet);

		if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
			linkDownCallback();
		}
		return iRet;
	}


	/**
	 * レスポンスを送信.
	 *
	 * @param responseCode 結果コード
	 *
	 * @return 0=正常送信, <0=異常終了
	 **/
	public int response(int responseCode)
	{
		int     iRet = 0;
		byte    rsp;

		logShow(TAG,"response");
		logShow(TAG,"response responseCode="+responseCode);

		// Only the low 8 bits of responseCode are sent.
		rsp = (byte )responseCode;

		//--------------- 送信
		iRet =IrAPI_SetResponse( rsp, null,0);
		logShow(TAG,"response iRet="+iRet);
		if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN){
			linkDownCallback();
		}

		return iRet;
	}


	/**
	 * 接続を切断.
	 *
	 * @return 0=正常切断, <0=異常終了
	 **/
	@Override
	public int transportDisConnect()
	{
		int     iRet = 0;

		logShow(TAG,"transportDisConnect");

		iRet =IrAPI_TpDisconnect();
		logShow(TAG,"transportDisConnect iRet="+iRet);

		// The link-down report depends only on whether the link came up since the last accept, not
		// on iRet, and linkDownCallback still drops a second report for the same link.
		if (gLinkUpFlg){
			linkDownCallback();
		}

		return iRet;
	}


	/**
	 * 送信用の名前を取得.
	 *
	 * @return ""=未取得 , 他=名前取得成功
	 **/
	@Override
	public String getName() {
		int     iRet = 0;
		String  nameValue = "";
		// 0x102 = 258 bytes, room for 128 two-byte characters plus a two-byte terminator, the same
		// cap setName applies.
		byte[]  bName = new byte[0x102];
		logShow(TAG,"getName");

		iRet = IrAPI_GetName(bName,bName.length);
		logShow(TAG,"getName iRet="+iRet);

		if(iRet > 0){
			StringBuilder sb = new StringBuilder() ;
			int n = 0 ;
			char c ;
			// Bytes are read in big-endian pairs, and the last pair (the terminator) is skipped:
			// iRet = 6 with 00 41 00 42 00 00 yields "AB", and iRet of 2 or less yields "".
			for(n = 0;n < iRet -2;n+=2){
				c = (char)((bName[n]<<8 & 0xff00)|bName[n+1]&0xff) ;
				sb.append(c) ;
			}

			nameValue = new String(sb) ;
		}
		else{
			nameValue = "";
		}
		logShow(TAG,"getName nameValue="+nameValue);

		return nameValue;
	}

	
	/**
	 * 送信用の更新時間を取得.
	 *
	 * @return ""=未取得 , 他=更新時間取得成功
	 **/
	@Override
	public String getTime() {
		int     iRet = 0;
		String  timeValue = "";
		byte[]  bTime = new byte[0x100];  
		long    timeSize;

		logShow(TAG,"getTime");

		timeSize = bTime.length;

		iRet = IrAPI_GetTime(bTime,timeSize);
		logShow(TAG,"getTime iRet="+iRet);

		try {
			if(iRet <= 0){
				timeValue = "";
			}
			else{
				// The whole 256-byte buffer is decoded and then cut to iRet characters, which
				// equals iRet bytes only for single-byte UTF-8 text; if decoding throws, the
				// initial "" is returned.
				timeValue = new String(bTime, "UTF-8").substring(0,iRet);
			}
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		logShow(TAG,"getTime timeValue="+timeValue);

		return timeValue;
	}
	


	/**
	 * 送信用の識別文字列(タイプ)を取得.
	 * @return ""=未取得 , 他=タイプ取得成功
	 */
	@Override
	public String getType() {

		int     iRet = 0;
		String  typeValue = "";
		byte[]  bType = new byte[0x100];  
		long    typeSize;

		logShow(TAG,"getType");

		typeSize = bType.length;

		iRet = IrAPI_GetType(bType,typeSize);
		logShow(TAG,"getType iRet="+iRet);


		try {
			if(iRet <= 0){
				typeValue = "";
			}
			else{
				// Decoded and cut the same way as in getTime.
				typeValue = new String(bType, "UTF-8").substring(0,iRet);
			}
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		logShow(TAG,"getType typeValue="+typeValue);

		return typeValue;
	}

	

	/**
	 * 送信用データサイズを取得.
	 *
	 * @return 送信用データサイズ（0以下で未取得）
	 **/
	@Override
	public long getLength() {

		logShow(TAG,"getLength");

		// The native value is returned unchanged; zero or less means no length is available.
		return IrAPI_GetLength();


	}

	/**
	 * 送信用の名前を設定.
	 * @param name 送信用の名前
	 * @return < 0 失敗 0=正常終了
	 **/
	@Override
	public int setName(String name){

		int     iRet = 0;
		byte[]  bName;
		long    nameSize;

		logShow(TAG,"setName");
		logShow(TAG,"setName name="+name);

		// Each char becomes two big-endian bytes, followed by a two-byte zero terminator, so "AB"
		// becomes 00 41 00 42 00 00 with nameSize 6.
		bName = new byte[name.length()*2+2]; 
		int copyloop ;
		for(copyloop= 0; name.length() > copyloop ; copyloop++ ){
			bName[2*copyloop] = (byte)(name.charAt(copyloop)>>8) ;
			bName[2*copyloop+1] = (byte)name.charAt(copyloop) ;
		}
		bName[2*copyloop] = 0;
		bName[2*copyloop+1] = 0;

		nameSize = bName.length;

		// Longer than 0x100 bytes means more than 127 characters; bytes 256 and 257 are zeroed and
		// 0x102 bytes are sent, so a 129-character name keeps its first 128 characters and a
		// 128-character name is unchanged.
		if (nameSize > 0x100){
			nameSize = 0x100 ;
			bName[(int)nameSize]= 0;
			bName[(int)(nameSize+1)] = 0;
			nameSize = 0x102;
		}

		logShow(TAG,"setName nameSize="+nameSize);

		iRet = IrAPI_SetName( bName,nameSize);

		logShow(TAG,"setName iRet="+iRet);

		return iRet;
	}


	/**
	 * 送信用の更新時間を設定.
	 * @param time 設定する更新時間:配列
	 * @return < 0 失敗 0=正常終了
	 **/
	@Override
	public int setTime(String time){

		int     iRet = 0;
		byte[]  bTime;
		long    timeSize;

		logShow(TAG,"setTime");
		logShow(TAG,"setTime time="+time);

		try {
			// Sent as UTF-8 bytes with no terminator; timeSize is the byte count, not the
			// character count.
			bTime = time.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return  Dc3pIrSimpleCommonConstants.RESULT_ERROR;

		} 

		timeSize =  bTime.length;
		logShow(TAG,"setTime timeSize="+timeSize);

		iRet = IrAPI_SetTime(bTime,timeSize);

		logShow(TAG,"setTime iRet="+iRet);

		return iRet;
	}

	
	/**
	 * 送信用の識別文字列を設定.
	 * @param type  設定する識別文字列:配列
	 * @return < 0 失敗 0=正常終了
	 */
	@Override
	public int setType(String type){

		int     iRet = 0;
		byte[]  bType;
		long    typeSize;

		logShow(TAG,"setType");
		logShow(TAG,"setType type="+type);

		try {
			// Encoded as in setTime: UTF-8 bytes, no terminator, size in bytes.
			bType = type.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return  Dc3pIrSimpleCommonConstants.RESULT_ERROR;

		}

		typeSize =  bType.length;
		logShow(TAG,"setType typeSize="+typeSize);

		iRet = IrAPI_SetType( bType,typeSize);

		logShow(TAG,"setType iRet="+iRet);

		return iRet;
	}

	
	/**
	 * 送信サイズを設定.
	 * @param length  設定する送信サイズ
	 * @return 処理結果
	 */
	@Override
	public int setLength(long length){
		int     iRet = 0;

		logShow(TAG,"setLength");
		logShow(TAG,"setLength length="+length);

		// The length is passed through unchecked; the native result is returned.
		iRet = IrAPI_SetLength(length);

		logShow(TAG,"setLength iRet="+iRet);

		return iRet;
	}


	/**
	 * Status 1 is reported at most once, until clearFlg runs in the next accept or authAccept.
	 */
	private void linkDownCallback(){

		logShow(TAG,"linkDownCallback");

		if(!gLinkDownFlg){

			logShow(TAG,"linkDownCallback gLinkDownFlg="+gLinkDownFlg);
			gLinkDownFlg = true ;

			callBackStatus(gCbStatus,Dc3pIrSimpleCommonConstants.STATUS_LINKDOWN,0);
		}else{
			logShow(TAG,"linkDownCallback NON");
		}

	}

	/**
	 * Called only from accept and authAccept, so the one-time link-down report is re-armed only
	 * when a new link is accepted.
	 */
	private void clearFlg(){

		gLinkDownFlg = false;
		logShow(TAG,"gLinkDownFlg="+gLinkDownFlg);
		gLinkUpFlg = false;
		logShow(TAG,"gLinkUpFlg="+gLinkUpFlg);

	}


	/**
	 * vNoteファイルのデコードを行う.
	 *
	 * @param desfilepath　解析対象のデコード前の保存先ファイルパス
	 * @param srcfilepath  解析済みファイルの保存先ファイルパス
	 * @return >0　成功 解析管理番号  =　失敗
	 **/
	public int vNoteDecode(String desfilepath, String srcfilepath) {

		logShow(TAG,"vNoteDecode");
		logShow(TAG,"vNoteDecode desfilepath="+desfilepath);
		logShow(TAG,"vNoteDecode srcfilepath="+srcfilepath);

		// These paths use the platform default charset, unlike the UTF-8 used elsewhere in this
		// class; the sizes are byte counts.
		byte[] bDes = desfilepath.getBytes();
		byte[] bSrc = srcfilepath.getBytes();
		long desSize = bDes.length;
		long srcSize = bSrc.length;
		int iRet =IrAPI_VDecode(bDes, desSize, bSrc, srcSize);

		logShow(TAG,"vNoteDecode iRet="+iRet);

		return iRet;
	}

	
	/**
	 * Decoderで解析したデータをタグ指定で取得する.
	 *
	 * @param tag　取得するタグ
	 * @return ”” 情報無し もしくは　取得失敗　   か 取得データ
	 **/
	public String vNoteDecodeGetData(String tag) {

		logShow(TAG,"vNoteDecodeGetData tag="+tag);

		//取得されるデータの合成文字列を保持
		byte[] bData = new byte[256];
		long dataSize = bData.length;

		//文字コード判定用エンコードが指定された文字セットと一致するかの判定フラグ 　trueで　該当の文字セット
		byte[] bSjis = new byte[10];
		long sjisSize = bSjis.length;

		String dataValue;

		// The tag's char count is passed as its length, which matches its byte count for ASCII
		// tags such as "SUMMARY"; at most 256 bytes of data come back.
		int iRet =IrAPI_VDecodeGetData( tag.getBytes(), tag.length(), bData,dataSize);
		logShow(TAG,"vNoteDecodeGetData iRet="+iRet);

		try {
			if(iRet <= 0){
				dataValue = new String("");
			}
			else{
				// The first iRet bytes are decoded as Shift_JIS; zero or a negative result gives
				// "".
				dataValue = new String(bData, 0, iRet,"SJIS");
			}
		} catch (UnsupportedEncodingException e) {
			dataValue = new String("");
			e.printStackTrace();
		}

		if(iRet > 0){
			// For SUMMARY, the SUMMARY;ENCODING value is read into the 10-byte bSjis buffer, and
			// when its first byte equals sjisFlagOn the data is decoded as Shift_JIS.
			if(tag.equals("SUMMARY")){
				String encodetag = "SUMMARY;ENCODING";
				//文字セットフラグを取得
				int iRetSjis =IrAPI_VDecodeGetData( encodetag.getBytes(), encodetag.length(), bSjis,sjisSize);

				logShow(TAG,"vNoteDecodeGetData iRet_sjis="+iRetSjis);
				//SJISフラグの判定
				if(iRetSjis > 0){
					byte sjisFlagOn=0x31;
					if(bSjis[0]==sjisFlagOn){
						try {
							dataValue = new String(bData, 0, iRet,"SJIS");
						}catch (UnsupportedEncodingException e) {
							e.printStackTrace(); 
						}
					}

				}

			}

		}

		logShow(TAG,"vNoteDecodeGetData dataValue="+dataValue);

		return dataValue;
	}




	/**
	 * 分割解析の開始.
	 *
	 * @return = DC3PR_OK == 成功 or <0（DC3PR_DEVICE_BUSY: すでに解析を行っている）
	 **/
	public int vNoteDecodeBlockStart() {     

		logShow(TAG,"vNoteDecodeBlockStart");
		// Block decoding runs in the order vNoteDecodeBlockStart, one or more
		// vNoteDecodeBlockParse calls, then vNoteDecodeBlockStop, which per its doc comment
		// returns the number of tags collected.
		int iRet =IrAPI_VDecodeBlockStart();
		logShow(TAG,"vdecodeBlockStart iRet="+iRet);
		return iRet;

	}

	/**
	 * 分割解析の解析.
	 *
	 * @param desBuf 解析後のバイト列の格納領域
	 * @param desSize desBufのバイト列の格納領域サイズ
	 * @param srcBuf 解析するvNoteデータのバイト列
	 * @param srcSize srcBufのバイト列サイズ
	 * @return タグ情報のみ内部に作成して、データ内容はのこらない <0==エラー番号:正しくparseできなかつた可能性　or　使用できるメモリがない 
	 **/
	public int vNoteDecodeBlockParse(byte[] desBuf ,long desSize ,byte[] srcBuf ,long srcSize) {

		logShow(TAG,"vNoteDecodeBlockParse");
		logShow(TAG," desBuf.length="+desBuf.length);
		logShow(TAG," srcBuf.length="+srcBuf.length);
		logShow(TAG," desSize="+desSize);
		logShow(TAG," srcSize="+srcSize);

		// desSize and srcSize are passed as given and are not checked against the array lengths,
		// which are only logged.
		int iRet =IrAPI_VDecodeBlockParse( desBuf,desSize , srcBuf , srcSize);
		logShow(TAG,"vdecodeBlockParse iRet="+iRet);
		return iRet;

	}

	/**
	 * 分割解析の終了.
	 *
	 * @return ＞＝１　解析データがためられているタグ数 <0 エラー番号
	 **/
	public int vNoteDecodeBlockStop() {

		logShow(TAG,"vNoteDecodeBlockStop");
		int iRet =IrAPI_VDecodeBlockStop();
		logShow(TAG,"vdecodeBlockStop iRet="+iRet);
		return iRet;

	}

}
