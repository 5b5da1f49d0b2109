package com.belsatec.android.io.obex;

/**
 * Shared numeric codes. Status values 0 to 3 match the list in callBackStatus. PROTOCOL_ALL 0x03
 * is PROTOCOL_IRSIMPLE 0x01 OR PROTOCOL_IRDA 0x02. Every RESULT_ error code is negative, so read
 * methods can return positive byte counts and errors in one int.
 */
public class Dc3pIrSimpleCommonConstants {

	/**
	 * Holds constants only; the private constructor prevents instances.
	 */
	private Dc3pIrSimpleCommonConstants() {
	}

	// Reason for StatusCallBack

	/** Link up */
	public static final int STATUS_LINKUP = 0;
	/** Link down */
	public static final int STATUS_LINKDOWN = 1;
	/** Send */
	public static final int STATUS_SEND = 2;
	/** Receive */
	public static final int STATUS_RECV = 3;

	/**
	 * Size in bytes of each buffer that createRecvFile allocates and hands to the native read.
	 */
	public static final int STANDARD_SIZE = 8000;

	/** IAS attribute value types */
	public static final byte IAS_TYPE_INT = 0x00;
	/**
	 * Only IAS_TYPE_INT is handled separately in addIasEntry; OCT and STR values both go through
	 * UTF-8 string conversion.
	 */
	public static final byte IAS_TYPE_OCT = 0x01;
	public static final byte IAS_TYPE_STR = 0x02;

	/** USB HOST */
	public static final long USB_HOST_SETCTRLCMD_JAVASINGLETHREAD = 0x01;

	/** Emulator types */
	// COM1 - Socket
	public static final int EMULATOR_SOCKET = 1;
	// COM2 - Serial
	public static final int EMULATOR_SERIAL = 2;
	// COM3
	public static final int EMULATOR_G0049 = 3;
	// COM4
	public static final int EMULATOR_USB_ACCESSORY_G0070 = 4;
	// COM5
	public static final int EMULATOR_USB_HOST_G0049 = 5;
	// COM6 AUTO Check
	public static final int EMULATOR_USB_AUTO = 6;
	/** Protocol: IrSimple only */
	public static final int PROTOCOL_IRSIMPLE = 0x01;
	/** Protocol: IrDA only */
	public static final int PROTOCOL_IRDA = 0x02;
	/** Protocol: IrSimple and IrDA */
	public static final int PROTOCOL_ALL = 0x03;

	/** PUT */
	public static final int OPERATION_PUT = 0x03;
	/** GET */
	public static final int OPERATION_GET = 0x04;
	/** SETPATH */
	public static final int OPERATION_SETPATH = 0x06;
	/** CONNECT */
	public static final int OPERATION_CONNECT = 0x01;
	/** DISCONNECT */
	public static final int OPERATION_DISCONNECT = 0x02;
	/** ABORT */
	public static final int OPERATION_ABORT = 0xFF;
	/** Sets current folder immediately above */
	public static final byte SETPATH_PARENT = 0x01;
	/** Creates or moves to the designated folder */
	public static final byte SETPATH_CREATE = 0x02;

	/**Response*/
	public static final int RESPONSE_CONTINUE = 0x10; //Duplicate of HTTP 100: Continue
	/**
	 * Response codes carry the HTTP class in the high nibble and the offset within it in the low
	 * nibble. For example, 0x44 is 404 and 0x4F is 415.
	 */
	public static final int RESPONSE_OK = 0x20; //Duplicate of HTTP 200: OK
	public static final int RESPONSE_CREATED = 0x21; //Duplicate of HTTP 201: Created
	public static final int RESPONSE_ACCEPTED = 0x22; //Duplicate of HTTP 202: Accepted
	public static final int RESPONSE_NONAUTINFO = 0X23;
	public static final int RESPONSE_NOCONTENT = 0X24; //Duplicate of HTTP 204: No Content
	public static final int RESPONSE_RESCONTENT = 0X25; //Duplicate of HTTP 205: Reset Content
	public static final int RESPONSE_PARTIALCONTENT = 0X26;//Partial Contents of HTTP 206: Partial Content

	/**
	 * 0x30 to 0x35 follow the same pattern for 300 to 305.
	 */
	public static final int RESPONSE_MULTICHOICE = 0x30; //Duplicate of HTTP 300: Multiple Choices
	public static final int RESPONSE_MVPERMANENTLY = 0x31;
	public static final int RESPONSE_MVTEMP = 0X32;
	public static final int RESPONSE_SEEOTHER = 0X33;
	public static final int RESPONSE_NOTMODIFIED = 0x34;
	public static final int RESPONSE_USEPROXY = 0X35;

	public static final int RESPONSE_BADREQUEST = 0x40; //Duplicate of HTTP 400: Bad Request
	public static final int  RESPONSE_UNAUTH = 0x41; //Duplicate of HTTP 401: Unauthorized
	public static final int  RESPONSE_PAYMENTREQUIRED = 0x42; //Duplicate of HTTP 402: Payment Required
	public static final int  RESPONSE_FORBIDDEN = 0x43; //Duplicate of HTTP 403: Forbidden
	public static final int  RESPONSE_NOTFOUND = 0x44; //Duplicate of HTTP 404: Not Found
	public static final int  RESPONSE_METHODNOTALLOWED = 0x45; //Duplicate of HTTP 405: Method Not Allowed
	public static final int  RESPONSE_NOTACCEPTABLE = 0x46; //Duplicate of HTTP 406: Not Acceptable
	public static final int  RESPONSE_PROXYAUTHREQUIRED = 0x47; //Duplicate of HTTP 407: Proxy Authentication Required
	public static final int  RESPONSE_REQTO = 0x48; //Duplicate of HTTP 408: Request Timeout
	public static final int  RESPONSE_CONFLICT = 0x49; //Duplicate of HTTP 409: Conflict
	public static final int  RESPONSE_GONE = 0x4A; //Duplicate of HTTP 410: Gone
	public static final int  RESPONSE_LENGTHREQUIRED = 0x4B; //Duplicate of HTTP 411: Length Required
	public static final int  RESPONSE_PRECONFAIL = 0x4C; //Duplicate of HTTP 412: Precondition Faild
	public static final int  RESPONSE_REQENTITYLARGE = 0x4D; //Duplicate of HTTP 413: Requested Entity Too Large
	public static final int  RESPONSE_REQURLLARGE = 0x4E; //Duplicate of HTTP 414: Requested URL Too Large
	public static final int  RESPONSE_UNSUPMEDIA = 0x4F; //Duplicate of HTTP 415: Unsupported Media Type

	public static final int  RESPONSE_INTERNALERR = 0x50; //Duplicate of HTTP 500: Internal Server Error
	public static final int  RESPONSE_NOTIMPLEMENT = 0x51; //Duplicate of HTTP 501: Not Implemented
	public static final int  RESPONSE_BADGW = 0x52; //Duplicate of HTTP 502: Bad Gateway
	public static final int  RESPONSE_SERVICEUNAVAIL = 0x53; //Duplicate of HTTP 503: Service Unavailable
	public static final int  RESPONSE_GWTO = 0x54; //Duplicate of HTTP 504: Gateway Timeout
	public static final int  RESPONSE_VERNOTSUP = 0x55; //Duplicate of HTTP 505: HTTP Version Not Supported

	/**
	 * 0x60 and 0x61 have no HTTP counterpart.
	 */
	public static final int  RESPONSE_DBFULL = 0x60;
	public static final int  RESPONSE_DBLOCKED = 0x61;

	// Return value
	/** Successful completion */
	public static final int RESULT_SUCCESS = 0x0;
	/** Bad state */
	public static final int RESULT_BADSTATE = -0x1;
	/** RESULT_INUSE */
	public static final int RESULT_INUSE = -0x10;
	/** No hardware */
	public static final int RESULT_NOHW = -0x40;
	/** No connection */
	public static final int RESULT_LINKDOWN = -0x21;
	/** No Data */
	public static final int RESULT_NODATA = -0x41;
	/** The buffer is not enough or the buffer is NULL */
	public static final int RESULT_NOBUFFER = -0x42;
	/** The parameter is not correct */
	public static final int RESULT_PARAM = -0x80;
	/** Processing was abnormal end */
	public static final int RESULT_ERROR = -0x7f;
	/** FILE end */
	public static final int RESULT_EOF = -0x60;
	/** Not Found */
	public static final int RESULT_NOTFOUND = -0x04;
	/** Cancel */
	public static final int RESULT_CANCEL = -0x61;
	/** UNAUTH */
	public static final int RESULT_UNAUTH = -0x62;

	/** IrDA Fix Device List Resource */
	public static final String[][] IrDA_Fix_Device_List = {{"MZ604", "HUBKDDI"}};
	/**
	 * Column indexes into each row of IrDA_Fix_Device_List: model first, product second. They are
	 * compared with Build.MODEL and Build.PRODUCT.
	 */
	public static final int IrDA_Fix_Device_List_Model = 0;
	public static final int IrDA_Fix_Device_List_Product = 1;
}
