/*
 * Holds compile-time settings and constants that the rest of the sample reads: feature switches,
 * default option values taken from IrDASampleIntent, fixed file names, and the lookup tables used
 * by IrDASampleCommon. The extension tables map lower-case extensions to a vNote type or a MIME
 * type, and the save folder path is built from external storage when the class is first loaded.
 */
package com.belsatec.android.irdasample;

import android.os.Environment;

/**
 * Only static final fields, so every value is fixed at build time except FOLDER_NAME_SAVE, which
 * is computed once at class initialisation.
 */
public class IrDASampleConfig
{
	/** デモアプリ版のとき設定画面を出さない。 */
	public static final boolean DEMO_APPLICAITON_RELEASE = true;

	/** vNote で、部分転送実行選択可状態を、デフォルトでオンとする。 */
	public static final boolean DEFAULT_CLIENT_VNOTE_PARTIAL = true;
	
	/** 受信 vNote のデコードに Android 標準機能を使うかどうかのデフォルト値 */
	public static final boolean DEFAULT_CLIENT_VNOTE_ANDROIDAPI = false;
	
	/** 認証ダイアログを出すかどうか */
	public static final int DEFAULT_INTENT_AUTH_OP = IrDASampleIntent.AUTH_CONNECT_OP_AUTHDEFVALUE;
	
	/** vnoteで画像ファイルをエンコードするかどうか */
	public static final int DEFAULT_INTENT_VNOTE_ENCODEOP = IrDASampleIntent.VNOTE_ENCODE_OP_ENCODE_DOCOMO;
	
	/** 受信vnoteをデコードするかどうか */
	public static final int DEFAULT_INTENT_VNOTE_DECODEOP = IrDASampleIntent.VNOTE_DECODE_OP_DECODE;

	/** 共有や受信した content の html ファイルをブラウザでデコードして表示するか否か */
	public static final boolean USE_SHARE_SEND_CONTENT_HTML_FILE = true;
	
	/** 赤外線通信終了ダイアログを出すか否か*/
	public static final boolean USE_OMMIUNICATION_TERMINATE_DIALOG = true;
	
	/** 赤外線通信終了時にトーストを出すか否か */
	public static final boolean USE_OMMIUNICATION_TERMINATE_TOAST = true;
	
	// 定数
	
	/** 各フォルダ（＝コンテント）のパス */
	public static final String FOLDER_TELECOM = "telecom/";
	
	/** 共有や受信したコンテントを開くのに使用する、仮作成ファイル名 */
	public static final String DEFAULT_FILENAME_VCONTENT = "irda_content_share.html";
	/** 固定ファイル名 */
	public static final String DEFAULT_FINENAME_VCARD = "pb.vcf";
	/**
	 * The vObject names end in the extensions that MimeType_Additional_List maps, so getMimeType
	 * can still resolve them when the platform MIME map knows none.
	 */
	public static final String DEFAULT_FINENAME_VMESSAGE = "vMessage.vmg";
	public static final String DEFAULT_FINENAME_VCALENDAR = "vCalendar.vcs";
	public static final String DEFAULT_FINENAME_VBOOKMARK = "vBookmark.vbm";
	/**
	 * The vNote name uses the "vnt" extension, which the additional MIME list maps to
	 * text/x-vnote.
	 */
	public static final String DEFAULT_FINENAME_VNOTE = "mypic.vnt";
	/** エンコードを行う vNote ファイルの最大の長さ（半角数） */
	public static final int VNOTE_FILENAME_MAX = 18;
	/** vNote エンコードで参照する拡張子リスト */
	public static final String[ ][ ] Vnote_Matching_FileList = {{ "jpg", "JPEG" },{ "jpeg", "JPEG" },{ "gif", "GIF" }};
	
	/** mime typeのうち足りないものをサポートするためのリスト */
	public static final String[ ][ ] MimeType_Additional_List = 
	{
		{"vcf", "text/x-vcard"},
		{"vmg", "text/x-vmessage"},
		{"vcs", "text/x-vcalendar"},
		{"vbm", "text/x-vbookmark"},
		{"vnt", "text/x-vnote"},
		{"jpg", "image/jpeg"},
		{"gif", "image/gif"}
	};
	
	/** デフォルトスキームなど */
	public static final String URI_SCHEME_FILE = "file://";
	
	/** 各フォルダ（＝コンテント）保存パス */
	public static final String FOLDER_NAME_SAVE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/IrDA";
}
