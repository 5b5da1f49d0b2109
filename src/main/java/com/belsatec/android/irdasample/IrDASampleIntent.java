/*
 * Declares the intent action strings, extra keys and integer option codes that the sample's
 * activities exchange. IrDASampleConfig takes its default authentication and vNote encode/decode
 * options from these codes.
 */
package com.belsatec.android.irdasample;

/**
 * Interface fields are implicitly public static final, so this acts as a constant holder that
 * needs no instance.
 */
public interface IrDASampleIntent
{
	/** 認証オプションを指定する Intent Param */
	String AUTH_CONNECT = "android.intent.param.dc3pirsimple.AUTH_CONNECT";
	/**
	 * Authentication modes passed under AUTH_CONNECT; the config default is
	 * AUTH_CONNECT_OP_AUTHDEFVALUE (1).
	 */
	int	AUTH_CONNECT_OP_NOAUTH = 0;
	int AUTH_CONNECT_OP_AUTHDEFVALUE = 1;
	int AUTH_CONNECT_OP_AUTHDIALOG_START = 2;
	int AUTH_CONNECT_OP_AUTHDIALOG_CONN = 3;
	/** トースト表示を指定する Intent Param */
	String PARAM_TOAST = "android.intent.param.dc3pirsimple.TOAST";
	
	/** Intent アクションのオプション */
	String INTENT_ACTION = "android.intent.param.dc3pirsimple.INTENT_ACTION";
	/**
	 * Values for the INTENT_ACTION extra, numbered 0 to 2 like the other option groups.
	 */
	int INTENT_ACTION_OP_NOACTION = 0;
	int INTENT_ACTION_OP_ALWAYS = 1;
	int INTENT_ACTION_OP_DIALOG = 2;
	
	/** データ種別を指定する Intent Param */
	String SEL_TYPE = "android.intent.param.dc3pirsimple.SELTYPE";
	/** アドレス帳 */
	int TYPE_ADDRESS = 0;
	/** ブックマーク */
	int TYPE_BOOKMARK = 1;
	/** カレンダー */
	int TYPE_CALENDAR = 2;
	/** メール */
	int TYPE_EMAIL = 3;

	/** vnoteエンコードのオプション */
	String VNOTE_ENCODE = "android.intent.param.dc3pirsimple.VNOTEENCODE";
	/** vnoteをエンコードしない */
	int VNOTE_ENCODE_OP_NOENCODE = 0;
	/** vnoteをエンコードする */
	int VNOTE_ENCODE_OP_ENCODE = 1;
	/** docomo 形式で vnote をエンコードする */
	int VNOTE_ENCODE_OP_ENCODE_DOCOMO = 2;
	
	/** vnoteデコードのオプション */
	String VNOTE_DECODE = "android.intent.param.dc3pirsimple.VNOTEDECODE";
	/** vnoteをデコードしない */
	int VNOTE_DECODE_OP_NODECODE = 0;
	/** vnoteをデコードする */
	int VNOTE_DECODE_OP_DECODE = 1;
	
	/** 送信の intent-action */
	String ACTION_SEND = "android.intent.action.dc3pirsimple.DC3PIRSIMPLESEND";
	/** 受信の intent-action */
	String ACTION_RECV = "android.intent.action.dc3pirsimple.DC3PIRSIMPLERECV";
	/** 複数送信の intent-action */
	String ACTION_SENDMULTIPLE = "android.intent.action.dc3pirsimple.DC3PIRSIMPLESENDMULTIPLE";
	/** 複数受信解析の intent-action */
	String ACTION_RECVMULTIPLE_ANALYSIS = "android.intent.action.dc3pirsimple.DC3PIRSIMPLERECVMULTIPLEANALYSIS";
	/** 受信停止の intent-action */
	String ACTION_RECV_STOP = "android.intent.action.dc3pirsimple.DC3PIRSIMPLERECVSTOP";
	/**
	 * Extra key that carries a receive path alongside the receive actions.
	 */
	String RECV_PATH = "android.intent.param.dc3pirsimple.RECVPATH";
	
	/** 受信解析の intent-action */
	String ACTION_RECV_ANALYSIS = "android.intent.action.dc3pirsimple.DC3PIRSIMPLERECVANALYSIS";
	/** 受信エラーの intent-action */
	String ACTION_RECV_ERROR = "android.intent.action.dc3pirsimple.DC3PIRSIMPLERECVERROR";
}
