/*
 * Wraps the IrAPI_ calls inherited from Dc3pIrSimpleCommon into an OBEX client. It opens a device,
 * selects a protocol and connects, then sends buffers or files as PUT requests and receives with
 * GET into buffers or files. Each call returns the library's int code. Certain codes also become
 * status callbacks on the object stored by open: link-up after a successful connect or auth, send
 * progress after each accepted PUT, and link-down on a link-down result or a disconnect. Three
 * flags hold per-session state and are reset only when connect or auth begins. The header getters
 * and setters and the vNote helpers convert strings to bytes and pass them through.
 */
package com.belsatec.android.io.obex.client;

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
 * OBEXプロトコルの通信クライアントクラス
 *
 */

public class Dc3pIrSimpleClient extends Dc3pIrSimpleCommon implements IDc3pIrSimpleConnection {
    private static final String TAG = "Dc3pIrSimpleClient";
    /**
     * Callback target given to every callBackStatus, getRecvData and createRecvFile call; it stays
     * null until an open overload stores it.
     */
    private IDc3pIrSimpleStatusCallBack gCbStatus = null;

    /**
     * True once read(byte[]) has issued a GET that returned CONTINUE or OK; later buffer reads
     * skip the GET and only collect data, until connect or auth clears it.
     */
    private boolean gGetReqFlg = false;
    /**
     * Guards linkDownCallback so that status 1 is reported at most once per connect or auth.
     */
    private boolean gLinkDownFlg = false;
    /**
     * Set after connect or auth returns RESPONSE_OK; transportDisConnect reports link-down only
     * when it is set, and only clearFlg resets it.
     */
    private boolean gLinkUpFlg = false;

    /**
     * コンストラクタ
     *
     */
    public Dc3pIrSimpleClient() {
        logShow(TAG, "const");
    }

    /**
     * 通信デバイスのオープン
     *
     * @param cbStatus オブジェクトポインタ
     * @return リターン値
     */
    @Override
    public int open(IDc3pIrSimpleStatusCallBack cbStatus) {
        logShow(TAG, "open");
        gCbStatus = cbStatus;
        int iRet = IrAPI_Open(null,0,0);
        logShow(TAG, "open iRet=" + iRet);
        return iRet;
    }

    /**
     * 通信デバイスのオープン
     *
     * @param cbStatus オブジェクトポインタ
     * @param deviceFile デバイス名
     * @return リターン値
     */
    @Override
    public int open(IDc3pIrSimpleStatusCallBack cbStatus, String deviceFile) {
        logShow(TAG, "open");
        logShow(TAG, "open deviceFile=" + deviceFile);
        int iRet;
        byte[] bDeviceFile = convertStringToByte(deviceFile, "UTF-8");
        if (bDeviceFile == null) {
            iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
        } else {
            gCbStatus = cbStatus;
            iRet = IrAPI_Open(bDeviceFile,0,0);
            logShow(TAG, "open iRet=" + iRet);
        }
        return iRet;
    }



    /**
     * 通信デバイスのオープン
     *
     * @param cbStatus オブジェクトポインタ
     * @param deviceFile デバイス名
     * @param deviceKind デバイス種別
     * @param param パラメータ
     * @return リターン値
     */
    @Override
    public int open(IDc3pIrSimpleStatusCallBack cbStatus, String deviceFile, int deviceKind , int param) {
        logShow(TAG, "open");
        logShow(TAG, "open deviceFile=" + deviceFile);	//デバイス名
        logShow(TAG, "open deviceKind=" + deviceKind);	//デバイス種別
        logShow(TAG, "open param=" + param);
        int iRet;
        byte[] bDeviceFile = convertStringToByte(deviceFile, "UTF-8");
        if (bDeviceFile == null) {
            iRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;
        } else {
            gCbStatus = cbStatus;
            // The USB host control flag is written on every call, 1 when checkIrdaFixList matches
            // and 0 otherwise, before IrAPI_Open receives deviceKind and param, so a value left by
            // an earlier open never carries over.
            if (checkIrdaFixList() == true) {
                IrAPI_UsbHostSetCtrl(Dc3pIrSimpleCommonConstants.USB_HOST_SETCTRLCMD_JAVASINGLETHREAD,1);	// 対象端末の場合は接続フラグON
            }else{
                IrAPI_UsbHostSetCtrl(Dc3pIrSimpleCommonConstants.USB_HOST_SETCTRLCMD_JAVASINGLETHREAD,0);
            }
            iRet = IrAPI_Open(bDeviceFile,deviceKind,param);
            logShow(TAG, "open iRet=" + iRet);
        }
        return iRet;
    }
    /**
     * 通信デバイスのクローズ
     *
     */
    @Override
    public void close(){
        // Neither the flags nor the callback target are cleared here, and no link-down status is
        // reported on close.
        logShow(TAG, "close");
        IrAPI_Close();
    }

    /**
     * 通信デバイスの接続処理
     *
     * @param protocol プロトコル
     * @param timeout 無応答時間(msec)
     * @param ackless ACKレス通信スイッチ
     * @return リターン値
     */
    public int connect(int protocol, int timeout, boolean ackless) {
        logShow(TAG, "connect");
        logShow(TAG, "connect protocol=" + protocol);
        logShow(TAG, "connect timeout=" + timeout);
        logShow(TAG, "connect ackless=" + ackless);
        int iRet;
        int iAckless;
        byte bProtocol = (byte) protocol;
        // Flags are cleared first so that a link-down already reported in an earlier session does
        // not suppress the next one, and a pending GET state is dropped.
        clearFlg();
        // When checkIrdaFixList matches, the protocol argument is ignored and PROTOCOL_IRDA is
        // selected instead.
        if (checkIrdaFixList() == true) {
            bProtocol = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
        }
        iRet = IrAPI_SelectProtocol(bProtocol);
        logShow(TAG, "connect(SelectProtocol) iRet=" + iRet);
        // IrAPI_Connect runs only if protocol selection returned 0; otherwise the selection code
        // itself is returned and no callback is made.
        if(iRet == 0){
            if (ackless == true) {
                iAckless = 1;
            } else {
                iAckless = 0;
            }
            logShow(TAG, "connect iAckless=" + iAckless);
            // A plain connect passes a null password with length 0, and the boolean ackless as 1
            // or 0.
            iRet = IrAPI_Connect(null, 0, timeout , iAckless);
            logShow(TAG, "connect(Connect) iRet=" + iRet);
            // Only RESPONSE_OK reports link-up and sets gLinkUpFlg; any other connect result is
            // returned with no status callback.
            if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_LINKUP, 0);
                gLinkUpFlg = true;
            }
        }
        return iRet;
    }

    /**
     * 通信デバイスの認証接続処理
     *
     * @param protocol プロトコル
     * @param passWord パスワード
     * @param timeout 無応答時間(msec)
     * @param ackless ACKレス通信スイッチ
     * @return リターン値
     */
    public int auth(int protocol, String passWord, int timeout, boolean ackless) {
        logShow(TAG, "auth");
        logShow(TAG, "auth protocol=" + protocol);
        logShow(TAG, "auth passWord=****");
        logShow(TAG, "auth timeout=" + timeout);
        logShow(TAG, "auth ackless=" + ackless);
        int iRet;
        byte[] bPassWord;
        int iAckless;
        byte bProtocol = (byte) protocol;
        clearFlg();
        if (checkIrdaFixList() == true) {
            bProtocol = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
        }
        iRet = IrAPI_SelectProtocol(bProtocol);
        logShow(TAG, "auth(SelectProtocol) iRet=" + iRet);
        if(iRet == 0){
            int len;
            try {
                bPassWord = passWord.getBytes("UTF-8");
                len = bPassWord.length;
                if (ackless == true) {
                    iAckless = 1;
                } else {
                    iAckless = 0;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
            }
            logShow(TAG, "auth iAckless=" + iAckless);
            iRet = IrAPI_Connect(bPassWord, len, timeout , iAckless);
            logShow(TAG, "auth(auth) iRet=" + iRet);
            if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_LINKUP, 0);
                gLinkUpFlg = true;
            }
        }
        return iRet;
    }

    /**
     * 通信デバイスのデータ送信します
     *
     * @param sendDataBuf 送信データ
     * @param bFinal final
     * @return リターン値
     */
    @Override
    public int send(byte[] sendDataBuf, boolean bFinal) {
        logShow(TAG, "send(buff)");
        logShow(TAG, "send(buff) bFinal=" + bFinal);
        int iRet;
        if (sendDataBuf == null || sendDataBuf.length <= 0) {
            iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
        } else {
            long sendSize = sendDataBuf.length;
            iRet = IrAPI_PutRequest(sendDataBuf, sendSize, bFinal);
            logShow(TAG, "send(buff) iRet=" + iRet);
            if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE || iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_SEND, sendSize);
            } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
                linkDownCallback();
            }
        }
        return iRet;
    }

    /**
     * 通信デバイスのデータ送信します
     * バイト配列の第3引数で指定されたバイト数のみ送信します。
     *
     * @param sendDataBuf 送信データ
     * @param aiLength 送信データのバイト数
     * @param bFinal final
     * @return リターン値
     */
    public int send(byte[] sendDataBuf, int aiLength, boolean bFinal) {
        logShow(TAG, "send(buff)");
        logShow(TAG, "send(buff) bFinal=" + bFinal);
        int iRet;
        if (sendDataBuf == null || sendDataBuf.length <= 0) {
            iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
        } else {
            long sendSize = aiLength;
            iRet = IrAPI_PutRequest(sendDataBuf, sendSize, bFinal);
            logShow(TAG, "send(buff) iRet=" + iRet);
            if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE || iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_SEND, sendSize);
            } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
                linkDownCallback();
            }
        }
        return iRet;
    }


    /**
     * 指定されたファイルパス上のファイルを送信します
     *
     * @param sendFilePath 送信ファイルパス
     * @return リターン値
     * @throws FileNotFoundException ファイル存在なし
     * @throws IOException ファイル読み込み失敗
     */
    @Override
    public int send(String sendFilePath) throws FileNotFoundException, IOException {
        logShow(TAG, "send(file)");
        logShow(TAG, "send(file) sendFilePath=" + sendFilePath);
        int iRet = 0;
        int iReadRet;
        int position = 0;
        long sendSize;
        long sendMaxSize;
        boolean bFinal;
        BufferedInputStream bis = null;
        if(sendFilePath == null || sendFilePath.length() <= 0){
            iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
        } else {
            try {
                File sendFile = new File(sendFilePath);
                bis = new BufferedInputStream(new FileInputStream(sendFile));
                sendMaxSize = sendFile.length();
                logShow(TAG, "send(file) sendStandardSize=8000");
                logShow(TAG, "send(file) MaxSendSize=" + sendMaxSize);
                // The loop stops early on any result other than CONTINUE or OK and returns that
                // code; a link-down result also fires the link-down callback first.
                while (sendMaxSize > 0) {
                    if (sendMaxSize < Dc3pIrSimpleCommonConstants.STANDARD_SIZE) {
                        sendSize = sendMaxSize;
                    } else {
                        sendSize = Dc3pIrSimpleCommonConstants.STANDARD_SIZE;
                    }
                    logShow(TAG, "send(file) sendSize=" + sendSize);
                    // A fresh array sized to the chunk is allocated per request, so the last,
                    // shorter chunk is sent without trailing bytes.
                    byte[] sendData = new byte[(int) sendSize];
                    iReadRet = bis.read(sendData, 0, (int) sendSize);
                    logShow(TAG, "send(file) iReadRet=" + iReadRet);
                    position += sendSize;
                    logShow(TAG, "send(file) position=" + position);
                    sendMaxSize -= sendSize;
                    logShow(TAG, "send(file) sendMaxSize=" + sendMaxSize);
                    // position counts the bytes consumed so far; once it reaches the file length,
                    // this chunk is the final one.
                    if (position >= sendFile.length()) {
                        bFinal = true;
                    } else {
                        bFinal = false;
                    }
                    logShow(TAG, "send(file) bFinal=" + bFinal);
                    iRet = IrAPI_PutRequest(sendData, sendSize, bFinal);
                    logShow(TAG, "send(file) iRet=" + iRet);
                    if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE || iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK){
                        callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_SEND, sendSize);
                    }else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
                        linkDownCallback();
                        break;
                    }else{
                        break;
                    }
                }
            } finally {
                // The stream is closed whether the loop finishes, breaks or throws.
                if (bis != null) {
                    logShow(TAG, "send(file) close");
                    bis.close();
                }
            }
            logShow(TAG, "send(file) end");
        }
        return iRet;
    }

    /**
     * 通信デバイスのデータ受信します
     *
     * @param recvDataBuf 受信データ
     * @return リターン値
     */
    @Override
    public int read(byte[] recvDataBuf) {
        logShow(TAG, "read(buff)");
        int iRet;
        if (recvDataBuf == null || recvDataBuf.length <= 0) {
            iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
        } else {
            if(gGetReqFlg == false){
                iRet = IrAPI_GetRequest();
                logShow(TAG, "read(buff) GET iRet=" + iRet);
                logShow(TAG, "read(buff) GET gGetReqFlg=" + gGetReqFlg);
                // The flag is set only on CONTINUE or OK, so a failed GET is issued again on the
                // next call.
                if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE ||iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK){
                    gGetReqFlg = true;
                }
            }else{
                iRet = Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE;
                logShow(TAG, "read(buff) GET gGetReqFlg=" + gGetReqFlg);
            }
            if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE || iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                iRet = getRecvData( gCbStatus, recvDataBuf );
                logShow(TAG, "read(buff) getRecvData iRet=" + iRet);
            }
            // This check sees either the GET result or the getRecvData result, so a link-down from
            // either step is reported.
            if(iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
                linkDownCallback();
            }
        }
        return iRet;
    }

    /**
     * 受信したデータを指定されたファイルパス上のファイルに保存します。
     *
     * @param recvFilePath 受信データファイルパス
     * @return リターン値
     * @throws FileNotFoundException ファイル存在なし
     * @throws IOException ファイル読み込み失敗
     */
    @Override
    public int read(String recvFilePath) throws FileNotFoundException, IOException {
        logShow(TAG, "read(file)");
        logShow(TAG, "read(file) recvFilePath=" + recvFilePath);
        int iRet;
        if(recvFilePath == null || recvFilePath.length() <= 0){
            iRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
        } else {
            iRet = IrAPI_GetRequest();
            logShow(TAG, "read(file) GET iRet=" + iRet);
            if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE || iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
                iRet = createRecvFile(gCbStatus, recvFilePath);
                logShow(TAG, "read(file) createRecvFile iRet=" + iRet);
            }
            if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
                linkDownCallback();
            }
        }
        return iRet;
    }

    /**
     * パス設定リクエスト
     *
     * @param flag フラグ
     * @return リターン値
     */
    public int setPath(byte flag){
        logShow(TAG, "setPath");
        int iRet = IrAPI_SetPathtRequest(flag);
        logShow(TAG, "setPath iRet=" + iRet);
        if(iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
            linkDownCallback();
        }
        return iRet;
    }

    /**
     * 通信デバイスとの切断処理
     *
     * @return リターン値
     */
    public int disConnect(){
        logShow(TAG, "disConnect");
        int iRet = IrAPI_Disconnect();
        logShow(TAG, "disConnect iRet=" + iRet);
        if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
            linkDownCallback();
        }
        return iRet;
    }

    /**
     * 通信デバイスとの切断処理(即断処理)
     *
     * @return リターン値
     */
    public int abort(){
        logShow(TAG, "abort");
        return IrAPI_Abort();
    }

    /**
     * 通信デバイスの接続（下位層）を切断します。
     * この関数は下位層のコネクションを切断します。
     *
     * @return リターン値
     */
    @Override
    public int transportDisConnect(){
        logShow(TAG, "transportDisConnect");
        int iRet = IrAPI_TpDisconnect();
        logShow(TAG, "transportDisConnect iRet=" + iRet);
        if(gLinkUpFlg == true) {
            linkDownCallback();
        }
        return iRet;
    }

    /**
     * デバイス名の取得
     *
     * @return デバイス名
     */
    @Override
    public String getName() {
        logShow(TAG, "getName");
        int iRet;
        byte[] bName = new byte[258];
        long nameSize = bName.length;
        iRet = IrAPI_GetName(bName, nameSize);
        logShow(TAG, "getName iRet=" + iRet);
        char c;
        String nameValue;
        if(iRet > 0){
            StringBuilder sb = new StringBuilder();
            for(int n = 0; n < iRet-2; n += 2){
                // Masking the high byte with 0xff00 and the low byte with 0xff keeps sign
                // extension of negative bytes from corrupting the char.
                c = (char)((bName[n] << 8) & 0xff00 | bName[n+1] & 0xff);
                sb.append(c);
            }
            nameValue = new String(sb);
        }else{
            nameValue = "";
        }
        logShow(TAG, "getName nameValue=" + nameValue);
        return nameValue;
    }

    /**
     * 時刻の取得
     *
     * @return 時刻
     */
    @Override
    public String getTime() {
        logShow(TAG, "getTime");
        int iRet;
        byte[] bTime = new byte[256];
        long timeSize = bTime.length;
        iRet = IrAPI_GetTime(bTime, timeSize);
        logShow(TAG, "getTime iRet=" + iRet);
        String timeValue;
        try {
            if(iRet <= 0){
                timeValue = "";
            }else{
                timeValue = new String(bTime, "UTF-8").substring(0,iRet);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            timeValue = "";
        }
        logShow(TAG, "getTime timeValue=" + timeValue);
        return timeValue;
    }

    /**
     * タイプの取得
     *
     * @return タイプ
     */
    @Override
    public String getType() {
        logShow(TAG, "getType");
        int iRet;
        byte[] bType = new byte[256];
        long typeSize = bType.length;
        iRet = IrAPI_GetType(bType, typeSize);
        logShow(TAG, "getType iRet=" + iRet);
        String typeValue;
        try {
            if(iRet <= 0){
                typeValue = "";
            }else{
                typeValue = new String(bType, "UTF-8").substring(0,iRet);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            typeValue = "";
        }
        logShow(TAG, "getType typeValue=" + typeValue);
        return typeValue;
    }

    /**
     * 長さの取得
     *
     * @return 長さ
     */
    @Override
    public long getLength() {
        logShow(TAG, "getLength");
        return IrAPI_GetLength();
    }

    /**
     * デバイス名の設定
     *
     * @param name デバイス名
     * @return リターン値
     */
    @Override
    public int setName(String name) {
        logShow(TAG, "setName");
        logShow(TAG, "setName name=" + name);
        int iRet;
        byte[] bName = new byte[name.length()*2+2];
        int copyloop;
        for(copyloop = 0; copyloop < name.length(); copyloop++){
            bName[copyloop*2] = (byte)(name.charAt(copyloop) >> 8);
            bName[copyloop*2+1] = (byte)name.charAt(copyloop);
        }
        bName[copyloop*2] = 0;
        bName[copyloop*2+1] = 0;
        long nameSize = bName.length;
        // 256バイトを超える場合は切り詰めて終端2バイトを付与
        if(nameSize > 256L){
            nameSize = 256L;
            bName[(int)nameSize] = 0;
            bName[(int)nameSize+1] = 0;
            nameSize = 258L;
        }
        logShow(TAG, "setName nameSize=" + nameSize);
        iRet = IrAPI_SetName(bName,nameSize);
        logShow(TAG, "setName iRet=" + iRet);
        return iRet;
    }

    /**
     * 時刻の設定
     *
     * @param time 時刻
     * @return リターン値
     */
    @Override
    public int setTime(String time) {
    	logShow(TAG, "setTime");
        logShow(TAG, "setName time=" + time);
        int iRet;
        byte[] bTime;
        try {
            bTime = time.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
        }
        long timeSize = bTime.length;
        logShow(TAG, "setTime timeSize=" + timeSize);
        iRet = IrAPI_SetTime(bTime,timeSize);
        logShow(TAG, "setTime iRet=" + iRet);
        return iRet;
    }

    /**
     * タイプの設定
     *
     * @param type タイプ
     * @return リターン値
     */
    @Override
    public int setType(String type) {
    	logShow(TAG, "setType");
        logShow(TAG, "setType type=" + type);
        int iRet;
        byte[] bType;
        try {
            bType = type.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
        }
        long typeSize = bType.length;
        logShow(TAG, "setType typeSize=" + typeSize);
        iRet = IrAPI_SetType(bType,typeSize);
        logShow(TAG, "setType iRet=" + iRet);
        return iRet;
    }

    /**
     * 長さの設定
     *
     * @param length 長さ
     * @return リターン値
     */
    @Override
    public int setLength(long length) {
    	logShow(TAG, "setLength");
        logShow(TAG, "setLength length=" + length);
        int iRet;
        iRet = IrAPI_SetLength(length);
        logShow(TAG, "setLength iRet=" + iRet);
        return iRet;
    }

    /**
     * リンクダウンコールバックコール
     *
     */
    private void linkDownCallback(){
        logShow(TAG, "linkDownCallback");
        if(gLinkDownFlg == false){
            logShow(TAG, "linkDownCallback gLinkDownFlg=" + gLinkDownFlg);
            callBackStatus(gCbStatus, Dc3pIrSimpleCommonConstants.STATUS_LINKDOWN, 0);
            gLinkDownFlg = true;
        }
    }

    /**
     * フラグクリア
     *
     */
    private void clearFlg(){
        gGetReqFlg = false;
        logShow(TAG, "gGetReqFlg=" + gGetReqFlg);
        gLinkDownFlg = false;
        logShow(TAG, "gLinkDownFlg=" + gLinkDownFlg);
        gLinkUpFlg = false;
        logShow(TAG, "gLinkUpFlg=" + gLinkUpFlg);
    }

    /**
     * vNoteエンコードのリセット
     *
     * @return 関数実行結果
     */
    public int vNoteEncodeReset(){
        logShow(TAG, "vNoteEncodeReset");

        int iRet;
        iRet = IrAPI_VEncodeReset();
        logShow(TAG, "vNoteEncodeReset iRet=" + iRet);
        return iRet;
    }

    /**
     * ファイル単位のvNoteエンコード
     *
     * @param desfilepath 出力先ファイルパス
     * @param srcfilepath 入力元ファイルパス
     * @return 関数実行結果
     */
    public int vNoteEncodeFile(String desfilepath, String srcfilepath) {
        logShow(TAG, "vNoteEncode");
        logShow(TAG, "vNoteEncode desfilepath=" + desfilepath);
        logShow(TAG, "vNoteEncode srcfilepath=" + srcfilepath);
        int iRet;
        byte[] bDes = desfilepath.getBytes();
        byte[] bSrc = srcfilepath.getBytes();
        long desSize = bDes.length;
        long srcSize = bSrc.length;
        iRet = IrAPI_VEncode(bDes, desSize, bSrc, srcSize);
        logShow(TAG, "vNoteEncode iRet=" + iRet);
        return iRet;
    }

    /**
     * ブロック単位のvNoteエンコード開始
     *
     * @return 関数実行結果
     */
    public int vNoteEncodeBlockStart(){
        logShow(TAG, "vNoteEncodeBlockStart");
        int iRet;
        iRet = IrAPI_VEncodeBlockStart();
        logShow(TAG, "vNoteEncodeBlockStart iRet=" + iRet);
        return iRet;
    }

    /**
     * ブロック単位のvNoteエンコード
     *
     * @param desBuf 出力先バッファ
     * @param desSize 出力先バッファサイズ
     * @param srcBuf 入力データ
     * @param srcSize 入力データサイズ
     * @return 関数実行結果
     */
    public int vNoteEncodeBlockBuild(byte [] desBuf, long desSize,byte [] srcBuf,long srcSize){
        logShow(TAG, "vNoteEncodeBlockBuild");
        logShow(TAG, " desBuf.length=" +   desBuf.length);
        logShow(TAG, " srcBuf.length=" + srcBuf.length);
        logShow(TAG, " desSize=" + desSize);
        logShow(TAG, " srcSize=" + srcSize);
        int iRet;
        iRet = IrAPI_VEncodeBlockBuild(desBuf, desSize, srcBuf, srcSize);


        logShow(TAG, "vNoteEncodeBlockBuild iRet=" + iRet);

        return iRet;
    }

    /**
     * ブロック単位のvNoteエンコード終了
     *
     * @return 関数実行結果
     */
    public int vNoteEncodeBlockStop() {
        logShow(TAG, "vNoteEncodeBlockStop");
        int iRet;
        iRet = IrAPI_VEncodeBlockStop();
        logShow(TAG, "vNoteEncodeBlockStop iRet=" + iRet);

        return iRet;
    }

    /**
     * エンコードするデータをライブラリに渡す。
     *
     * @param tag データタグ
     * @param data タグに対するデータ
     * @return 関数実行結果
     */
    public int vNoteEncodeSetData(String tag, String data) {
        logShow(TAG, "vNoteEncodeSetData tag=" + tag + "data=" +data );
        int iRet;
        byte[] bTag;
        byte[] bData;
        try {
            bTag = tag.getBytes("Shift_JIS");
            bData = data.getBytes("Shift_JIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -65;
        }
        long tagSize = bTag.length;
        long dataSize = bData.length;
        iRet = IrAPI_VEncodeSetData(bTag, tagSize, bData,dataSize);
        logShow(TAG, "IrAPI_VEncodeSetData iRet=" + iRet);

        logShow(TAG, "vNoteEncodeSetData iRet=" + iRet);
        return iRet;
    }

    /**
     * エンコードするデータをライブラリに渡す。
     * データバッファはnullとし、dataSizeをデータ長として渡す。
     *
     * @param tag データタグ
     * @param dataSize データ長
     * @return 関数実行結果
     */
    public int vNoteEncodeSetData(String tag, long dataSize){

        logShow(TAG, "vNoteEncodeSetData tag=" + tag + "data=" +dataSize );
        int iRet;
        byte[] bTag;
        try {
            bTag = tag.getBytes("Shift_JIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -65;
        }
        long tagSize = bTag.length;
        iRet = IrAPI_VEncodeSetData(bTag, tagSize, null, dataSize);
        logShow(TAG, "IrAPI_VEncodeSetData iRet=" + iRet);

        logShow(TAG, "vNoteEncodeSetData iRet=" + iRet);

        return iRet;
    }

    /**
     * エンコード済みvNoteオブジェクトのサイズを得る。
     *
     * @return 関数実行結果
     */
    public int vNoteEncodeGetObjectSize(){
        logShow(TAG, "vNoteEncodeGetObjectSize");
        int iRet;
        iRet = IrAPI_VEncodeGetObjectSize();
        logShow(TAG, "IrAPI_VEncodeGetObjectSize iRet=" + iRet);

        logShow(TAG, "vNoteEncodeGetObjectSize iRet=" + iRet);

        return iRet;
    }

}
