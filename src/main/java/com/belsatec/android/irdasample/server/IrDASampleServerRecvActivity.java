/*
 * Runs an infrared OBEX-style server session inside an activity. onCreate loads the settings,
 * creates the receive folders and, in emulator mode, opens a USB link; serverOperationStart then
 * starts a worker thread that opens the server, accepts connections and handles PUT, GET, SETPATH,
 * DISCONNECT and ABORT requests in a loop. Server status callbacks and worker requests reach the
 * UI thread as Handler messages keyed by Display_Id ordinals, and these drive the progress,
 * password and result dialogs. Cancelling goes through cancelProcess, which either disconnects the
 * transport, answers with a bad-request response, or sets mAbortReq for the buffer loops to
 * notice. When the activity was started by the receive intent, the received files are gathered as
 * Uris and returned as the activity result.
 */
package com.belsatec.android.irdasample.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;
import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.IrDAPasswordDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
import com.belsatec.android.msgdlg.OnPasswordSetListener;
import com.belsatec.android.setting.IrDASampleSetting;
import com.belsatec.android.usbaccessory.UsbAccessoryPhy;
import com.belsatec.android.usbhost.UsbHostPhyG0049;
import com.belsatec.android.utility.ResourceUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as both the server's status callback and its own Handler callback, so one object posts and
 * consumes the UI messages. The worker thread, the cancel thread and the UI thread all read and
 * write the fields below.
 */
public class IrDASampleServerRecvActivity extends Activity implements
		IDc3pIrSimpleStatusCallBack, Handler.Callback {
	private static final String TAG = "IrDASampleServerRecvActivity";
	/**
	 * Starts false and is replaced from the settings only after the receive folders exist, so the
	 * early onCreate logging is off unless this initial value changes.
	 */
	private boolean DBG = false;

	/**
	 * Tags that check_result stores in mOperationErrorInformation when a matching result code is
	 * seen.
	 */
	private static final String MSG_RESULT_LINKDOWN = "RESULT_LINKDOWN";
	private static final String MSG_RESULT_CANCEL = "RESULT_CANCEL";
	private static final String MSG_RESULT_ERROR = "RESULT_ERROR";
	private static final String MSG_RESULT_UNAUTH = "RESULT_UNAUTH";
	private static final String MSG_RESULT_NOTFOUND = "RESULT_NOTFOUND";
	/**
	 * Created by showProgress and dismissed by the result handling, by a failed single-mode
	 * accept, or by onPause; every use checks for null because the worker can reach it after a
	 * dismissal.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Running byte count built by adding each callback's dataSize in handleMessage; evtPut and
	 * evtGet reset it to 0 for each transfer.
	 */
	private long mProgressSize = 0;
	private String mProgressFileName = null;
	/**
	 * Denominator for send percentages: the file size measured in evtGet, or the header length in
	 * evtPut.
	 */
	private long mProgressSendFileSize = 0;
	/**
	 * Denominator for receive percentages, taken from the PUT header length in serverProcess
	 * before evtPut runs.
	 */
	private long mProgressRecvFileSize = 0;
	/**
	 * Set when any request in the session succeeds; it selects the success or failure text and
	 * gates recvAnalysisActivityStart, which clears it once the result intent is built.
	 */
	private boolean mOperationSuccess = false;
	private String mOperationErrorInformation = null;
	/**
	 * Starts true in showProgress and is cleared the first time a computed percentage exceeds 0,
	 * so the bar switches to determinate mode only once.
	 */
	private boolean mProgressIndeterminate = false;

	private IrDAPasswordDialog mPasswordDialog = null;
	private IrDAMessageDialog mMessageDialog = null;
	private IrDAMessageDialog mUsbMessageDialog = null;
	private Dc3pIrSimpleServer mDc3pServer = null;

	/**
	 * True only between a successful open and evtClose, so close is skipped when the open failed.
	 */
	private boolean mOpen = false;
	/**
	 * Message kinds carried as a long under the DispParam.id key; both the senders and
	 * handleMessage compare ordinals, so both sides must use the same enum.
	 */
	private enum Display_Id {
		/* 0 */linkUp,
		/* 1 */linkDown,
		/* 2 */sendProgress,
		/* 3 */recvProgress,
		/* 4 */password,
		/* 5 */resultDialog,
	}

	/**
	 * Bundle keys made with toString(); only id and fileSize are used by the code here.
	 */
	private enum DispParam {
		/* 0 */id,
		/* 1 */fileName,
		/* 2 */fileSize,
		/* 3 */fileTime,
		/* 4 */fileType,
	}

	/**
	 * Debug switches that choose how cancelProcess stops a session while a link is up.
	 */
	private boolean DBG_FORCETPDISC = false;
	private boolean DBG_ABORTBUFFER = false;

	/**
	 * Bound to the thread that constructs the activity, with this activity as its callback;
	 * onDestroy sets it to null, and every sender checks for null before posting.
	 */
	private Handler mHandler = new Handler(this);

	private IrDASampleSetting mSetting = new IrDASampleSetting();

	// Local settings
	private boolean EMULATOR;
	private String DEVICEIPADDRESS;
	/**
	 * May be rewritten by usbDeviceSetting in auto mode, so evtOpen sees the USB kind that was
	 * actually detected.
	 */
	private int DEVICEKIND;
	private int DEVICEIPPORTNUMBER;
	private String DEVICE_FILE;

	/**
	 * Forced to the IrDA protocol by usbDeviceSetting when the USB accessory link is used.
	 */
	private int CONNECT_MODE;
	private int CONNECT_TIMEOUT;

	private String SHORT_DEVICENAME;
	private String LONG_DEVICENAME;
	private boolean CONNECT_AUTH;
	/**
	 * Null means no password; the password dialog listener sets it, and either dialog auth mode
	 * clears it in onCreate.
	 */
	private String CONNECT_AUTHPASSWORD;

	private boolean CONTINUANCE_CONNECTION; // Continuance
											// connection=true

	// DataModeFile : false=BufferMode
	private boolean SEND_DATAMODEFILE;
	/**
	 * Upper bound on each chunk sent by sendFileBufferMode.
	 */
	private int SEND_BUFFERSIZE;
	private boolean RECV_DATAMODEFILE;
	/**
	 * Size of each read buffer in recvFileBufferMode; set to 64000 when the USB host link is
	 * opened.
	 */
	private int RECV_BUFFERSIZE;

	/**
	 * Set by the LINKUP callback and cleared by LINKDOWN and by evtAccept; cancelProcess uses it
	 * to choose how to stop the session.
	 */
	private boolean mConnecting = false;
	/**
	 * Polled through check_abort_request by both buffer loops, which answer with a bad request and
	 * clear it once that response succeeds.
	 */
	private boolean mAbortReq = false;
	/**
	 * Volatile because onDestroy spins on it from the UI thread while the worker clears it.
	 */
	private volatile boolean mThreadAlive = false;

	/**
	 * Loop condition for continuous mode; cancelProcess clears it so the worker stops after the
	 * current serverProcess call.
	 */
	private boolean mContinuanceConnecting = false;
	private String mLinkProtocol = null;
	private String mDestinationDeviceName = null;

	/**
	 * False when the activity was started with ACTION_RECV; in that case no layout is shown and
	 * the session starts at once.
	 */
	private boolean mNormalStart = true;
	private String mRecvPath = null;
	/**
	 * Path of the most recent PUT target, updated when a decoded vNote is renamed, and used by
	 * serverProcess to record the received Uri.
	 */
	private String writeFilePath = null;
	/**
	 * Files received on the current connection; replaced with a new list on each accepted
	 * connection.
	 */
	private ArrayList<Uri> uris = null;
	private int mRecvVnoteOperation;
	private boolean mVntEncode;
	/**
	 * Set once by cancelProcess, so later cancels do nothing; it also replaces the result dialog
	 * with finish() at the end of the worker.
	 */
	private boolean mCancelProcess = false;
	private String vNoteType = null;
	private String vNoteSize = null;
	private String vNoteFileSize = null;
	private String vNoteFileName = null;
	private String vNoteSummary = null;
	private String vNoteDate = null;
	/**
	 * The worker sleeps in waitPasswordInput while this is true; the password listener and onPause
	 * clear it.
	 */
	private boolean mPasswordDialogEnable = false;
	/**
	 * Authentication option from the starting intent; 0 for a normal start.
	 */
	private int mAuth_Connect = 0;

	private UsbAccessoryPhy mUsbAccessoryPhy = null;
	private UsbHostPhyG0049 mUsbHostPhyG0049 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden and the screen on while the activity waits for or carries
		// out transfers.
		super.onCreate(savedInstanceState);
		if (DBG)
			Log.v(TAG, "onCreate:En");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mRecvVnoteOperation = 0;
		mVntEncode = false;
		mPasswordDialogEnable = false;
		mAuth_Connect = 0;

		{
			Intent intent = getIntent();
			String action = intent.getAction();
			if (DBG)
				Log.v(TAG, "action =" + action);
			// An ACTION_RECV intent supplies the receive folder through its data Uri (which must
			// be non-null) plus the vNote and authentication options, falling back to the
			// no-decode and no-auth defaults.
			if (IrDASampleIntent.ACTION_RECV.equals(intent
					.getAction())) {
				if (DBG)
					Log.v(TAG, "Intent Start");
				mNormalStart = false;
				mRecvPath = intent.getData().getPath();
				mRecvVnoteOperation = intent.getIntExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_NODECODE);
				mAuth_Connect = intent.getIntExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_NOAUTH);
				if (DBG)
					Log.v(TAG, "mRecvPath" + mRecvPath);
			} else {
				mNormalStart = true;
				// A normal start receives into the app's private recv folder and shows the layout
				// with the start button.
				mRecvPath = "/data/data/" + getPackageName() + "/files" + "/"
						+ "recv";
				if (DBG)
					Log.v(TAG, "Normal Start");
				setContentView(ResourceUtility.getLayoutId(
						getBaseContext(), "irda_obex_server"));
			}
		}
		{
			// Creates recv and recv/telecom under the app files folder; a SecurityException ends
			// onCreate before the settings load, so no server is started.
			String recvFilePath = "/data/data/" + getPackageName() + "/files"
					+ "/" + "recv" + "/";
			File dirs = new File(recvFilePath);
			try {
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			}
			recvFilePath = recvFilePath + "telecom";
			dirs = new File(recvFilePath);
			try {
				if (!dirs.exists()) {
					dirs.mkdirs();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			}
		}

		// Get local settings
		DBG = mSetting.get_hw_debugout(this);
		EMULATOR = mSetting.get_hw_emulator(this);
		DEVICEIPADDRESS = mSetting.get_hw_ipaddress(this);
		DEVICEKIND = mSetting.get_hw_devicekind(this);
		DEVICEIPPORTNUMBER = mSetting.get_hw_ipportno(this);
		DEVICE_FILE = mSetting.get_hw_devicefile(this);
		DBG_FORCETPDISC = mSetting.get_hw_forcetpdisc(this);
		DBG_ABORTBUFFER = mSetting.get_hw_abortbuffer(this);

		SHORT_DEVICENAME = mSetting.get_irda_shortdevicename(this);
		LONG_DEVICENAME = mSetting.get_irda_longdevicename(this);
		CONNECT_MODE = mSetting.get_server_connect_mode(this);
		CONNECT_TIMEOUT = mSetting.get_server_connect_timeout(this);
		CONNECT_AUTH = mSetting.get_server_connect_auth(this);
		CONNECT_AUTHPASSWORD = mSetting.get_server_connect_pass(this);
		CONTINUANCE_CONNECTION = mSetting
				.get_server_continuance_connection(this);

		SEND_DATAMODEFILE = mSetting.get_server_send_file(this);
		SEND_BUFFERSIZE = mSetting.get_server_send_buffersize(this);
		RECV_DATAMODEFILE = mSetting.get_server_recv_file(this);
		RECV_BUFFERSIZE = mSetting.get_server_recv_buffersize(this);

		// Sessions started by intent are single-shot, whatever the continuance setting says.
		if (mNormalStart == false) {
			CONTINUANCE_CONNECTION = false;
		}

		// Either password-dialog mode forces authentication and drops the stored password, so only
		// the dialog can supply one.
		if ((mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_CONN) || (mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)) {
			CONNECT_AUTH = true;
			CONNECT_AUTHPASSWORD = null;
		}

		mConnecting = false;
		mAbortReq = false;
		mThreadAlive = false;
		mContinuanceConnecting = false;
		mCancelProcess = false;
		mOpen = false;
		// usbDeviceSetting returns 1 to finish at once, 2 to stay open behind the error dialog
		// (whose listener finishes the activity), and 0 to go on.
		if (EMULATOR) {
			int nRet = usbDeviceSetting();
			if (nRet == 1) {
				finish();
				if (DBG)
					Log.v(TAG, "onCreate:finish:Lv");
				return;
			} else if (nRet == 2) {
				if (DBG)
					Log.v(TAG, "onCreate:Lv");
				return;
			}
		}

		// A normal start waits for the start button; an intent start begins the session
		// immediately.
		if (mNormalStart) {
			Button btn = (Button) findViewById(ResourceUtility.getId(this,
					"server_start"));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					serverOperationStart();
				}
			});
		} else {
			serverOperationStart();
		}

		if (DBG)
			Log.v(TAG, "onCreate:Lv");

	}

	public void onStart() {
		super.onStart();

		if (DBG)
			Log.v(TAG, "onStart()");
	}

	public void onResume() {
		super.onResume();

		if (DBG)
			Log.v(TAG, "onResume()");
	}

	public void onPause() {
		super.onPause();

		if (DBG)
			Log.v(TAG, "onPause():En");
		// Leaving the foreground cancels a running session, closes every dialog and shows the
		// termination toast.
		if (mDc3pServer != null) {
			cancelProcess();
		}
		
		mPasswordDialogEnable = false;
		if (mPasswordDialog != null) {
			mPasswordDialog.dismiss();
			mPasswordDialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mMessageDialog != null) {
			mMessageDialog.dismiss();
			mMessageDialog = null;
		}
		if (mUsbMessageDialog != null) {
			mUsbMessageDialog.dismiss();
			mUsbMessageDialog = null;
		}
		Toast.makeText(IrDASampleServerRecvActivity.this,
				getResources().getString(ResourceUtility.getStringId(
						getBaseContext(), "toast_infrared_communication_terminate")),
				Toast.LENGTH_SHORT).show();

		if (DBG)
			Log.v(TAG, "onPause():Lv");
	}

	public void onStop() {
		super.onStop();

		if (DBG)
			Log.v(TAG, "onStop()");
	}

	public void onDestroy() {
		super.onDestroy();

		if (DBG)
			Log.v(TAG, "onDestroy():En");
		// Spins until the worker clears mThreadAlive, so the Handler and the USB links are not
		// released while the worker may still use them.
		while (mThreadAlive) {
        }
        mHandler = null;
		if (mUsbAccessoryPhy != null) {
			mUsbAccessoryPhy.close();
			mUsbAccessoryPhy = null;
		}
		if (mUsbHostPhyG0049 != null) {
			mUsbHostPhyG0049.close();
			mUsbHostPhyG0049 = null;
		}
		if (DBG)
			Log.v(TAG, "onDestroy():Lv");
	}

	/**
	 * Must run on the UI thread, because it builds the progress dialog after starting the worker.
	 */
	public void serverOperationStart() {
		mProgressSendFileSize = 0;
		mProgressRecvFileSize = 0;
		mProgressFileName = null;
		// Set before the worker starts, so its waitPasswordInput call blocks until the dialog
		// posted below has been answered.
		if (mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START) {
			mPasswordDialogEnable = true;
		}
		Thread th = new Thread() {
			public void run() {
				// When open fails, the thread ends without closing and without setting
				// mThreadAlive; it only asks for the result dialog.
				if (evtOpen() == 0) {
					// Marked alive only after a successful open; onDestroy waits on this flag.
					mThreadAlive = true;
					if (mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START) {
						waitPasswordInput();
						// A null password means the dialog was cancelled, so the server is closed
						// and the activity finishes without a result dialog.
						if (CONNECT_AUTHPASSWORD == null) {
							evtClose();
							finish();
							mThreadAlive = false;
							return;
						}
					}
					// In continuous mode serverProcess repeats, accepting one connection per call,
					// until cancelProcess clears mContinuanceConnecting.
					if (CONTINUANCE_CONNECTION) {
						mContinuanceConnecting = true;
						while (mContinuanceConnecting) {
							serverProcess();
						}
					}
					else {
						serverProcess();
					}
					evtClose();
					if (DBG)
						Log.v(TAG, "Thread::serverProcess::finished");
					mThreadAlive = false;
					// After a user cancel no result is shown and the worker finishes the activity
					// itself.
					if (mCancelProcess == false) {
						sendMessageResultDialogRequest();
					}
					else {
						IrDASampleServerRecvActivity.this.finish();
					}
				}
				else
					sendMessageResultDialogRequest();
			}
		};
		th.start();
		// Shown on the calling thread while the worker runs; in startup-dialog mode the password
		// request is then queued behind it.
		showProgress();
		if (mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START) {
			sendMessagePasswordRequest();
		}
	}

	private void showProgress() {
		// Resets the success state, so a new run starts out as a failure until a request succeeds.
		mProgressSize = 0;
		mOperationSuccess = false;
		mOperationErrorInformation = null;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(ResourceUtility.getDrawableId(
				getBaseContext(), "irdasample48x48"));
		mProgressDialog
				.setTitle(getResources().getString(
						ResourceUtility.getStringId(
								getBaseContext(), "irda_recv_title")));
		mProgressDialog.setMessage(getResources().getString(
				ResourceUtility.getStringId(
						getBaseContext(), "irda_wait")));
		// Not cancelable, so Back reaches the key listener below and goes through cancelProcess.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 matches the percentages computed in handleMessage.
		mProgressDialog.setMax(100);
		mProgressIndeterminate = true;
		mProgressDialog.setIndeterminate(mProgressIndeterminate);
		mProgressDialog
				.setButton(
						getResources().getString(
								ResourceUtility.getStringId(
										getBaseContext(), "irda_cancel")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cancelProcess();
							}
						});

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean lblRet = false;
				if (DBG)
					Log.v(TAG, "onKey KEYCODE = " + keyCode);
				// HOME and BACK cancel the session and consume the key; all other keys return
				// false and go on to the default handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
					cancelProcess();
					lblRet = true;
				default:
					break;
				}
				return lblRet;
			}
		});

		mProgressDialog.show();
		if (DBG)
			Log.v(TAG, "mProgressDialog.show()");
	}

	private void cancelProcess() {
    	// Cleared on every call so continuous mode stops; the disconnect work below runs only on
    	// the first call.
    	mContinuanceConnecting = false;

		if (mCancelProcess == false) {
			mCancelProcess = true;
			// Runs on its own thread so the server calls below do not block the UI thread.
			new Thread(new Runnable() {
				public void run() {
					int iRet;
					if (DBG)
						Log.v(TAG, "transportDisConnect START");
					if (mDc3pServer != null) {
						// With a link up there are three strategies: a forced transport
						// disconnect, an abort flag for the buffer loops, or, by default, a
						// bad-request response. With no link up, transportDisConnect is used
						// whatever the debug settings are.
						if (mConnecting) {
							if (DBG_FORCETPDISC) {
								iRet = mDc3pServer.transportDisConnect();
								check_result("transportDisConnect", iRet, false, false);
							} else if (DBG_ABORTBUFFER) {
								mAbortReq = true;
							} else {
								iRet = mDc3pServer
										.response(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
								check_result("response(RESPONSE_BADREQUEST)", iRet, false, false);
							}
						} else {
							iRet = mDc3pServer.transportDisConnect();
							check_result("transportDisConnect", iRet, false, false);
						}
					}
					if (DBG)
						Log.v(TAG, "transportDisConnect END");
				}
			}).start();
		}
	}

	/**
	 * Handles one connection: accept, then serve requests until a disconnect, a link down or a
	 * failed response ends the link.
	 */
	public void serverProcess() {

		int nOperation;

		// Accept
		if (DBG) 
			Log.v(TAG, "evtAccept protocol=" + CONNECT_MODE + "timeout=" + CONNECT_TIMEOUT);
		int iRet = evtAccept(CONNECT_MODE, CONNECT_TIMEOUT);
		if (DBG) Log.v(TAG, "evtAccept iRet=" + iRet + "protocol=" + CONNECT_MODE + "timeout=" + CONNECT_TIMEOUT);
		// A failed accept dismisses the progress dialog only in single mode; the linkDown message
		// it posts is only logged by handleMessage.
		if (iRet != 0) {
			if (!CONTINUANCE_CONNECTION && mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong(DispParam.id.toString(), Display_Id.linkDown.ordinal());
			msg.setData(data);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			if (uris != null) {
				uris = null;
			}
			// A new list for each connection, so in continuous mode the files from earlier
			// connections are no longer held here.
			uris = new ArrayList<Uri>();
			boolean bLinkUp = true;
			while (bLinkUp) {

				// waitRequest returns either an operation code or RESULT_LINKDOWN; any other value
				// leaves bLinkUp unchanged and the loop waits again.
				iRet = mDc3pServer.waitRequest();
				check_result("waitRequest", iRet, true, false);
				nOperation = iRet;
				if (nOperation == Dc3pIrSimpleCommonConstants.OPERATION_PUT) {

					if (DBG) Log.v(TAG, "waitRequest PUT START");
					// The PUT header length becomes the receive-progress denominator; check_result
					// is passed 0 here, so it only logs.
					mProgressRecvFileSize = mDc3pServer.getLength();
					check_result("getLength" + mProgressRecvFileSize, 
							0, false, false);
					try {
						iRet = evtPut();
						check_result("evtPut", iRet, false, true);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (DBG) Log.v(TAG, "evtPut FileNotFoundException");
						// After an exception the peer gets a bad request, and iRet is replaced so
						// the branches below see RESULT_NOTFOUND rather than an old value.
						bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
						iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
					} catch (IOException e) {
						e.printStackTrace();
						if (DBG) Log.v(TAG, "evtPut IOException");
						bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
						iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
					}
					// Any non-negative PUT result (a byte count) counts as success, and the Uri
					// uses writeFilePath, which a vNote rename may already have changed.
					if (iRet >= 0) {
						mOperationSuccess = true;
						if (DBG) 
							Log.v(TAG, "read SUCCESS");
						File file = new File(writeFilePath);
						uris.add(Uri.fromFile(file));
					} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
						if (DBG)
							Log.v(TAG, "read LINKDOWN");
						bLinkUp = false;
					}
					if (DBG)
						Log.v(TAG, "PUT END");

				} else if (nOperation == Dc3pIrSimpleCommonConstants.OPERATION_GET) {

					if (DBG)
						Log.v(TAG, "waitRequest GET START");
					try {
						iRet = evtGet();
						if (DBG)
							Log.v(TAG, "evtGet iRet=" + iRet);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (DBG)
							Log.v(TAG, "evtGet FileNotFoundException");
						bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND);
						iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
					} catch (IOException e) {
						e.printStackTrace();
						if (DBG)
							Log.v(TAG, "evtGet IOException");
						bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
						iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
					}
					check_result("evtGet", iRet, false, false);
					// GET counts as success only when the result is exactly 0.
					if (iRet == 0) {
						mOperationSuccess = true;
						if (DBG) 
							Log.v(TAG, "evtGet SUCCESS");
					} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
						if (DBG)
							Log.v(TAG, "evtGet LINKDOWN");
						bLinkUp = false;
					}

					if (DBG) Log.v(TAG, "GET END");

				} else if (nOperation == Dc3pIrSimpleCommonConstants.OPERATION_SETPATH) {

					if (DBG) Log.v(TAG, "waitRequest SETPATH");

					String headName = mDc3pServer.getName();
					if (DBG) Log.v(TAG, "SETPATH::getName=" + headName);

					// The SETPATH body is read into a 10-byte buffer and thrown away; a
					// non-negative read is answered with OK.
					byte buff[] = new byte[10];
					iRet = mDc3pServer.read(buff);
					check_result("read(buff)", iRet, false, true);
					if (DBG) Log.v(TAG, "SETPATH iRet=" + iRet);
					if (iRet >= 0) {
						if (DBG) Log.v(TAG, "read SUCCESS");
						bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);
						mOperationSuccess = true;
					} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
						if (DBG) Log.v(TAG, "read LINKDOWN");
						bLinkUp = false;
					}

					buff = null;

					if (DBG)
						Log.v(TAG, "SETPATH END");

				} else if (nOperation == Dc3pIrSimpleCommonConstants.OPERATION_DISCONNECT) {

					if (DBG)
						Log.v(TAG, "waitRequest DISCONNECT");

					// DISCONNECT is answered with OK and ends the loop whatever the response
					// returns.
					evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);
					bLinkUp = false;

				} else if (nOperation == Dc3pIrSimpleCommonConstants.OPERATION_ABORT) {

					if (DBG)
						Log.v(TAG, "waitRequest ABORT");

					// ABORT is answered with OK, and the link stays up unless that response
					// reports a link down.
					bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);

				} else if (nOperation == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
					if (DBG)
						Log.v(TAG, "waitRequest LINKDOWN");
					bLinkUp = false;
				}

			}

			// Continuous mode pauses one second before the next accept.
			if (CONTINUANCE_CONNECTION == true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
		return;
	}

	/**
	 * Returns the open result when the open fails; when it succeeds, it returns the result of
	 * setLongDeviceName, because that call's result overwrites the short-name result.
	 */
	private int evtOpen() {
		int iRet = 0;
		mDc3pServer = new Dc3pIrSimpleServer();
		if (mDc3pServer != null) {
			// The emulator uses the IP address, device kind and port from settings; otherwise the
			// device file is opened.
			if (EMULATOR) {
				iRet = mDc3pServer.open(this, DEVICEIPADDRESS, DEVICEKIND,
						DEVICEIPPORTNUMBER);
			} else {
				iRet = mDc3pServer.open(this, DEVICE_FILE);
			}
			check_result("open", iRet, false, false);
			if (iRet == 0) {
				mOpen = true;
				// The USB accessory link gets a 500 ms pause after open before the device names
				// are set.
				if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				iRet = mDc3pServer.setShortDeviceName(SHORT_DEVICENAME);
				check_result("setShortDeviceName", iRet, false, false);
				iRet = mDc3pServer.setLongDeviceName(LONG_DEVICENAME);
				check_result("setLongDeviceName", iRet, false, false);
			}
		}
		return (iRet);
	}

	private void evtClose() {
		// Waits 500 ms before closing, then closes the accessory link, the server and the host
		// link in that order; the server reference is set to null so cancelProcess skips it
		// afterwards.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mDc3pServer != null) {
			if (mOpen) {
				if (mUsbAccessoryPhy != null){
					mUsbAccessoryPhy.close();
					mUsbAccessoryPhy = null;
				}
				mDc3pServer.close();
				check_result("close()", 0, false, false);
				mOpen  = false;
				if (mUsbHostPhyG0049 != null){
					mUsbHostPhyG0049.close();
					mUsbHostPhyG0049 = null;
				}
			}
			mDc3pServer = null;
		}

		return;
	}

	/**
	 * Clears the per-connection state so that cancelProcess and the progress code do not act on
	 * the previous link.
	 */
	private int evtAccept(int protocol, int timeout) {
		int iRet = 0;
		mAbortReq = false;
		mConnecting = false;
		mLinkProtocol = null;
		mDestinationDeviceName = null;
		if (DBG) Log.v(TAG, "mDc3pServer.accept() protocol" + protocol + "timeout" + timeout);
		// Returns accept's result, or authAccept's result when the authentication path is taken;
		// the caller treats only 0 as a connection.
		iRet = mDc3pServer.accept(protocol, timeout);
		check_result("accept", iRet, false, false);
		if (iRet == 0) {
			if (DBG) Log.v(TAG, "accept()=SUCCESS");
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_UNAUTH) {
			if (DBG) 
				Log.v(TAG, "accept() UNAUTH + CONNECT_AUTH=" + CONNECT_AUTH);
			// In per-connection dialog mode, a peer asking for authentication opens the password
			// dialog and waits; a null answer turns authentication off, so the connection is
			// rejected with a bad request below.
			if (mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_CONN) {
				mPasswordDialogEnable = true;
				sendMessagePasswordRequest();
				waitPasswordInput();
				if (CONNECT_AUTHPASSWORD == null) {
					CONNECT_AUTH = false;
				}
				else {
					CONNECT_AUTH = true;
				}
				if (DBG)
					Log.v(TAG, "CONNECT_AUTHPASSWORD=" + (CONNECT_AUTHPASSWORD != null ? "***" : null));
			}
			// authAccept failures are answered with an UNAUTH response for UNAUTH, with nothing
			// for LINKDOWN, and with a bad request for every other code.
			if (CONNECT_AUTH) {
				iRet = mDc3pServer.authAccept(CONNECT_AUTHPASSWORD,
						CONNECT_TIMEOUT);
				check_result("authAccept", iRet, false, false);
				if (iRet == 0) {
					if (DBG)
						Log.v(TAG, "authAccept()=SUCCESS");
				} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_BADSTATE) {
					if (DBG) 
						Log.v(TAG, "authAccept()=BADSTATE");
					evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
				} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND) {
					if (DBG) 
						Log.v(TAG, "authAccept()=NOTFOUND");
					evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
				} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
					if (DBG) 
						Log.v(TAG, "authAccept()=LINKDOWN");
				} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_UNAUTH) {
					if (DBG) 
						Log.v(TAG, "authAccept()=UNAUTH");
					evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_UNAUTH);
				} else {
					if (DBG) 
						Log.v(TAG, "authAccept()=OTHER iRet=" + iRet);
					evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
				}
			} else {
				if (DBG) 
					Log.v(TAG, "UNAUTH reject accept() OTHER iRet=" + iRet);
				evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
			}
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_BADSTATE) {
			if (DBG) Log.v(TAG, "accept()=BADSTATE");
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND) {
			if (DBG) Log.v(TAG, "accept()=NOTFOUND");
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
			if (DBG) Log.v(TAG, "accept()=LINKDOWN");
		} else {
			if (DBG) Log.v(TAG, "accept()=OTHER iRet=" + iRet);
		}

		// On success the link protocol and peer name are recorded; a protocol other than IrSimple
		// or IrDA leaves mLinkProtocol null.
		if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {

			int iProtocol;
			iProtocol = mDc3pServer.getLinkProtcol();
			if (iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRSIMPLE) {
				mLinkProtocol = new String("IrSimple");
			} else if (iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA) {
				mLinkProtocol = new String("IrDA");
			}
			if (DBG) Log.v(TAG, "mLinkProtocol=" + mLinkProtocol);

			mDestinationDeviceName = mDc3pServer.getDeviceName();
			if (DBG) Log.v(TAG, "mDestinationDeviceName="
					+ mDestinationDeviceName);

		}
		return (iRet);
	}

	/**
	 * Returns false only when the response reports RESULT_LINKDOWN; other failures are logged and
	 * the link is treated as still up.
	 */
	private boolean evtResponse(int responseCode) {
		boolean bLinkUp = true;
		int iRet = mDc3pServer.response(responseCode);
		if (iRet == 0) {
			if (DBG) Log.v(TAG, "response()=SUCCESS");
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
			bLinkUp = false;
			if (DBG) Log.v(TAG, "response()=LINKDOWN");
		} else {
			if (DBG) Log.v(TAG, "response()=OTHER" + " iRet=" + iRet);
		}
		return (bLinkUp);
	}

	/**
	 * Reads the PUT headers, builds the target path under mRecvPath, rejects names that resolve
	 * outside it, and then receives in file mode or buffer mode.
	 */
	private int evtPut() throws FileNotFoundException, IOException {

		if (DBG) Log.v(TAG, "evtPut");

		String headName;
		String headType;
		String headTime;
		long headLength;

		headName = mDc3pServer.getName();
		headType = mDc3pServer.getType();
		headTime = mDc3pServer.getTime();
		headLength = mDc3pServer.getLength();
		if (DBG) Log.v(TAG, "evtPut::getName=" + headName);
		if (DBG) Log.v(TAG, "evtPut::getType=" + headType);
		if (DBG) Log.v(TAG, "evtPut::getTime=" + headTime);
		if (DBG) Log.v(TAG, "evtPut::getLength=" + headLength);

		mProgressFileName = headName;
		mProgressSendFileSize = headLength;
		if (mProgressDialog != null) mProgressDialog.setProgress(0);
		mProgressSize = 0;
		mOperationSuccess = false;

		vNoteType = null;
		vNoteSize = null;
		vNoteFileSize = null;
		vNoteFileName = null;
		vNoteSummary = null;
		vNoteDate = null;

		// A name such as "../x" resolves outside mRecvPath, so the FileNotFoundException leads
		// serverProcess to answer with a bad request.
		writeFilePath = mRecvPath + "/" + headName;
		if (DBG) Log.v(TAG, "writeFilePath=" + writeFilePath);
		if (!isInsideFolder(mRecvPath, writeFilePath)) {
			throw new FileNotFoundException(writeFilePath);
		}
		if (DBG) Log.v(TAG, "mRecvVnoteOperation=" + mRecvVnoteOperation);
		// Matches any name ending in vnt or VNT; decided anew for each PUT.
		mVntEncode = (headName.endsWith("vnt") || headName.endsWith("VNT"))
				&& (mRecvVnoteOperation == IrDASampleIntent.VNOTE_DECODE_OP_DECODE);
		int iRet;
		// A name ending in vnt with decoding requested always goes through buffer mode, even when
		// file mode is configured, because decoding happens block by block there.
		if ((RECV_DATAMODEFILE == true) && (mVntEncode == false)) {
			if (DBG) Log.v(TAG, "evtPut read(file)");
			iRet = mDc3pServer.read(writeFilePath);
			check_result("read(file)" + writeFilePath, iRet, false, true);

		} else {
			if (DBG) Log.v(TAG, "evtPut read(buffer)");
			iRet = recvFileBufferMode(writeFilePath);
			check_result("recvFileBufferMode", iRet, false, true);
		}

		return (iRet);
	}

	/**
	 * Serves a file from the app files folder: it checks the resolved path, measures the size with
	 * available(), announces it through setLength, and then sends in file mode or buffer mode.
	 */
	private int evtGet() throws FileNotFoundException, IOException {

		if (DBG) Log.v(TAG, "evtGet");

		String headName;
		String headType;
		String headTime;
		long headLength;

		headName = mDc3pServer.getName();
		headType = mDc3pServer.getType();
		headTime = mDc3pServer.getTime();
		headLength = mDc3pServer.getLength();
		if (DBG) Log.v(TAG, "evtGet::getName=" + headName);
		if (DBG) Log.v(TAG, "evtGet::getType=" + headType);
		if (DBG) Log.v(TAG, "evtGet::getTime=" + headTime);
		if (DBG) Log.v(TAG, "evtGet::getLength=" + headLength);

		mProgressFileName = headName;
		if (mProgressDialog != null) mProgressDialog.setProgress(0);
		mProgressSize = 0;
		mOperationSuccess = false;
		String readBasePath = "/data/data/" + getPackageName() + "/files/";
		String readFilePath = readBasePath + headName;
		if (!isInsideFolder(readBasePath, readFilePath)) {
			throw new FileNotFoundException(readFilePath);
		}
		mProgressSendFileSize = 0;
		{
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(readFilePath);
				// A missing file throws FileNotFoundException from this open, which serverProcess
				// answers with a NOTFOUND response.
				mProgressSendFileSize = fis.available();
			} finally {
				if (fis != null) fis.close();
			}
		}

		int iRet = 0;
		// An empty file skips setLength, and the send-progress percentage then stays 0.
		if (mProgressSendFileSize > 0) {
			iRet = mDc3pServer.setLength(mProgressSendFileSize);
			check_result("setLength", iRet, false, false);
		}

		if (headName.length() == 0) {
			iRet = mDc3pServer.response(Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND);
			check_result("response", iRet, false, false);
			// The NOTFOUND response code is returned instead of 0, so serverProcess does not count
			// the request as a success.
			iRet = Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND;
		} else {
			if (SEND_DATAMODEFILE == true) {
				if (DBG) Log.v(TAG, "send(file)");
				iRet = mDc3pServer.send(readFilePath);
				check_result("send(file)" + readFilePath, iRet, false, false);

			} else {
				if (DBG) Log.v(TAG, "send(buff)");
				iRet = sendFileBufferMode(readFilePath);
				check_result("sendFileBufferMode", iRet, false, false);
			}
		}
		return (iRet);
	}

	// IDc3pIrSimpleStatusCallBack
	@Override
	public void onCallBackStatus(int status, long dataSize) {
		// Turns server status into Handler messages so the dialogs are updated on the Handler's
		// thread; LINKUP and LINKDOWN also set mConnecting, which cancelProcess reads.
		if (status == Dc3pIrSimpleCommonConstants.STATUS_LINKUP) {
			if (DBG) Log.v(TAG, "STATUS_LINKUP");
			mConnecting = true;
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong(DispParam.id.toString(), Display_Id.linkUp.ordinal());
			msg.setData(data);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			return;

		} else if (status == Dc3pIrSimpleCommonConstants.STATUS_LINKDOWN) {
			if (DBG) Log.v(TAG, "STATUS_LINKDOWN");
			mConnecting = false;

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong(DispParam.id.toString(), Display_Id.linkDown.ordinal());
			msg.setData(data);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		} else if (status == Dc3pIrSimpleCommonConstants.STATUS_SEND) {
			if (DBG) Log.v(TAG, "STATUS_SEND");

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong(DispParam.id.toString(),
					Display_Id.sendProgress.ordinal());
			// dataSize is added to a running total in handleMessage, so each callback is treated
			// as an increment and not as a total.
			data.putLong(DispParam.fileSize.toString(), dataSize);
			msg.setData(data);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		} else if (status == Dc3pIrSimpleCommonConstants.STATUS_RECV) {
			if (DBG) Log.v(TAG, "STATUS_RECV");

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong(DispParam.id.toString(),
					Display_Id.recvProgress.ordinal());

			data.putLong(DispParam.fileSize.toString(), dataSize);

			msg.setData(data);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		} else {
			if (DBG) Log.v(TAG, "OTHER");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after onDestroy has cleared the Handler are dropped.
		if (mHandler != null) {
			Bundle data = msg.getData();
			long id = data.getLong(DispParam.id.toString());
			if (id == Display_Id.sendProgress.ordinal()) {
				mProgressSize += data.getLong(DispParam.fileSize
						.toString());
				if (DBG) Log.v(TAG, "handleMessage::sendProgress mProgressSize=" + mProgressSize);

				int nSet = 0;
				if (mProgressSendFileSize > 0) {
					// Uses long arithmetic before the int cast, so for example 3000 of 12000 bytes
					// gives 300000/12000 = 25.
					nSet = (int) (mProgressSize * 100 / mProgressSendFileSize);
				}
				if (DBG) Log.v(TAG, mProgressFileName + " mProgressSendFileSize="
						+ mProgressSendFileSize + "nSet=" + nSet);

				if (mProgressDialog != null) {
					if (mProgressSendFileSize > 0) {
						mProgressDialog.setMessage(mProgressFileName + "\r\n"
								+ mProgressSendFileSize + " bytes");
					} else {
						mProgressDialog.setMessage(mProgressFileName);
					}
					// Switches the bar to determinate mode the first time the percentage is
					// positive, and never switches it back.
					if (mProgressIndeterminate && nSet > 0) {
						mProgressIndeterminate = false;
						mProgressDialog
								.setIndeterminate(mProgressIndeterminate);
					}
					mProgressDialog.setProgress(nSet);
				}
			} else if (id == Display_Id.recvProgress.ordinal()) {
				mProgressSize += data.getLong(DispParam.fileSize
						.toString());
				if (DBG) Log.v(TAG, "handleMessage::recvProgress mProgressSize=" + mProgressSize);

				int nSet = 0;
				if (mProgressRecvFileSize > 0) {
					// Same calculation against the PUT header length; for example 1500 of 6000
					// bytes gives 25.
					nSet = (int) (mProgressSize * 100 / mProgressRecvFileSize);
				}
				if (DBG) Log.v(TAG, "mProgressSize=" + mProgressSize + " mRecvFileSize="
						+ mProgressRecvFileSize + " nSet=" + nSet);
				if (DBG) Log.v(TAG, "mProgressFileName=" + mProgressFileName);

				if (mProgressDialog != null) {
					if (mProgressRecvFileSize > 0) {
						mProgressDialog.setMessage(mProgressFileName + "\r\n"
								+ mProgressRecvFileSize + " bytes");
					} else {
						mProgressDialog.setMessage(mProgressFileName);
					}

					if (mProgressIndeterminate && nSet > 0) {
						mProgressIndeterminate = false;
						mProgressDialog
								.setIndeterminate(mProgressIndeterminate);
					}
					mProgressDialog.setProgress(nSet);
				}
			} else if (id == Display_Id.linkUp.ordinal()) {
				if (DBG) Log.v(TAG, "handleMessage::linkUp");

			} else if (id == Display_Id.linkDown.ordinal()) {
				if (DBG) Log.v(TAG, "handleMessage::linkDown");

			} else if (id == Display_Id.resultDialog.ordinal()) {
				if (DBG) Log.v(TAG, "handleMessage::resultDialog");
				// In continuous mode the result request is ignored and the progress dialog stays
				// up.
				if (CONTINUANCE_CONNECTION == false) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// Confirming only finishes the activity; cancelling first builds the result
					// intent through recvAnalysisActivityStart and then finishes.
					OnConfirmListener lCL = new OnConfirmListener() {
						@Override
						public void onConfirm(EBOOLEAN ebool) {
							if (DBG) Log.v(TAG, "onConfirm ebool=" + ebool);
							IrDASampleServerRecvActivity.this.finish();
						}

						@Override
						public void onCancel() {
							IrDASampleServerRecvActivity.this.recvAnalysisActivityStart();
							IrDASampleServerRecvActivity.this.finish();
						}
					};
					if (mCancelProcess == false) {
						mMessageDialog = new IrDAMessageDialog(this, lCL);
						if (mOperationSuccess) {
							mMessageDialog.show(
									IrDASampleServerRecvActivity.this,
									getResources().getString(
											ResourceUtility.getStringId(
													getBaseContext(), "communication_success")));
						} else {
							mMessageDialog.show(
									IrDASampleServerRecvActivity.this,
									getResources().getString(
											ResourceUtility.getStringId(
													getBaseContext(), "communication_fail")));
						}
					}
				}
			} else if (id == Display_Id.password.ordinal()) {
				if (DBG) Log.v(TAG, "Display_Id.password.ordinal()");
				// Storing the password and clearing mPasswordDialogEnable releases the waiting
				// worker; a null password also cancels the session.
				OnPasswordSetListener lPSL = new OnPasswordSetListener() {
					@Override
					public void onPasswordSet(String password) {
						if (DBG) Log.v(TAG, "onPasswordSet() password=" + (password != null ? "***" : null));
						CONNECT_AUTHPASSWORD = password;
						mPasswordDialogEnable = false;
						if (password == null) {
							cancelProcess();
						}
					}
				};
				mPasswordDialog = new IrDAPasswordDialog(this, lPSL);
				mPasswordDialog.show(IrDASampleServerRecvActivity.this);
			}
		}
		return true;
	}

	/**
	 * Builds the result only for an intent start with at least one success; for example, one file
	 * gives the single-item action with the Uri as data, while two files, or a success from
	 * SETPATH with no files, gives the multiple action with the whole list.
	 */
	public void recvAnalysisActivityStart() {
		if ((mNormalStart == false) && (mOperationSuccess == true)) {
			if (uris != null) {
				// Cleared first so the result is built only once for each success.
				mOperationSuccess = false;
				Intent intent = new Intent();
				intent.setClass(IrDASampleServerRecvActivity.this,
						IrDASampleServerAnalysisActivity.class);
				if (uris.size() == 1) {
					intent.setAction(IrDASampleIntent.ACTION_RECV_ANALYSIS);
					intent.setData(uris.get(0));
					intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));

				} else {
					intent.setAction(IrDASampleIntent.ACTION_RECVMULTIPLE_ANALYSIS);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uris);
				}
				intent.putExtra(IrDASampleIntent.PARAM_TOAST, true);
				intent.putExtra(IrDASampleIntent.RECV_PATH,
						Uri.parse("file://" + mRecvPath));
				try {
					if (DBG) Log.v(TAG, "setResult");
					// Returns the intent to the caller as the activity result; no activity is
					// started here.
					setResult(RESULT_OK, intent);
				} catch (ActivityNotFoundException e) {
					if (DBG) Log.v(TAG, "no activity for handling ACTION_RECV_ANALYSYS");
				}
			}
		}
	}

	/**
	 * Receives one PUT body into the given file. It returns the total number of bytes written at
	 * EOF (decoded bytes for a vNote), RESULT_CANCEL on a successful abort, NOBUFFER or LINKDOWN
	 * on memory failure, or the failing read code. For example, reads of 4000, 4000 and 1500 bytes
	 * followed by EOF return 9500.
	 */
	public int recvFileBufferMode(String recvFilePathName)
			throws FileNotFoundException, IOException {
		byte buff_dec[] = null;
		FileOutputStream fos = null;
		int iRet;
		try {
			boolean openFlg = false;
			int iReadSize = 0;
			byte buff[];

			if (DBG) Log.v(TAG, "mVntEncode=" + mVntEncode); 
			if (mVntEncode == true) {
				// The decoder is started before the first block and stopped after the loop, so it
				// keeps its state across blocks.
				mDc3pServer.vNoteDecodeBlockStart();
			}

			while (true) {

				if (openFlg == false) {
					try {
						fos = new FileOutputStream(recvFilePathName);

						if (DBG) Log.v(TAG, "FileOutputStream() recvFilePathName=" + recvFilePathName);
						openFlg = true;
					} catch (OutOfMemoryError e) {
						if (DBG) Log.v(TAG, "outOfMemoryError");
						if (evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_DBFULL) == true) {
							iRet = Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER;
						} else {
							iRet = Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN;
						}
						break;
					}
				}

				try {
					if (check_abort_request()) {
						iRet = mDc3pServer
								.response(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
						check_result("response(RESPONSE_BADREQUEST)", iRet, false, false);
						// mAbortReq is cleared and RESULT_CANCEL returned only when the
						// bad-request response succeeds; otherwise the response's own code is
						// returned and the flag stays set.
						if (iRet == 0) {
							mAbortReq = false;
							iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
						}
						break;
					}

					// A new buffer is allocated for each block, which is why the out-of-memory
					// handler also covers this step.
					buff = new byte[RECV_BUFFERSIZE];
					if (mVntEncode == true) {
						buff_dec = new byte[RECV_BUFFERSIZE];
					}

					iRet = mDc3pServer.read(buff);
					check_result("read(buffer)", iRet, false, true);

					if (iRet > 0) {
						if (mVntEncode == true) {
							// The decoded output can differ in length from the raw block; only the
							// count returned by the parser is written.
							iRet = mDc3pServer.vNoteDecodeBlockParse(
									buff_dec, buff_dec.length, buff, iRet);
							if (DBG) Log.v(TAG, "vdecodeBlockParse iRet=" + iRet);
							if (iRet > 0) {
								fos.write(buff_dec, 0, iRet);
							}

							// The decoded file name is looked up once and appended to the progress
							// label, so a later block does not append it again.
							if (vNoteFileName == null) {
								vNoteFileName = mDc3pServer
										.vNoteDecodeGetData("X-DOCOMO-FILENAME");
								if (DBG) Log.v(TAG, "vNoteFileName=" + vNoteFileName);
								mProgressFileName = mProgressFileName + "("
										+ vNoteFileName + ")";
							}

						} else {
							fos.write(buff, 0, iRet);
						}
						iReadSize += iRet;
						if (DBG) Log.v(TAG, "fos.write iRet=" + iRet + " iReadSize=" + iReadSize);
					} else {
						// EOF replaces the result with the running total; any other non-positive
						// result ends the loop and is returned as it is.
						if (iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF) {
							if (DBG) Log.v(TAG, "RESULT_EOF");

							iRet = iReadSize;
							if (mVntEncode == true) {
								buff_dec = null;
							}
							break;
						} else {
							if (mVntEncode == true) {
								buff_dec = null;
							}
							break;
						}
					}
				
				} catch (OutOfMemoryError e) {
					if (DBG) Log.v(TAG, "outOfMemoryError");
					if (evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_DBFULL) == true) {
						iRet = Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER;
					} else {
						iRet = Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN;
					}
					break;
				}
			}
		} finally {
			// The stream is closed even when a write throws, and the IOException then goes on to
			// serverProcess.
			if (fos != null) {
				if (DBG) Log.v(TAG, "fos.close()");
				fos.close();
				fos = null;
			}
		}

		// After decoding, the vNote fields are collected and the file is renamed to the decoded
		// name when that name resolves inside mRecvPath; writeFilePath follows, so serverProcess
		// records the new name.
		if (mVntEncode == true) {
			mDc3pServer.vNoteDecodeBlockStop();
			vNoteType = mDc3pServer.vNoteDecodeGetData("X-DOCOMO-TYPE");
			vNoteSize = mDc3pServer.vNoteDecodeGetData("X-DOCOMO-SIZE");
			vNoteFileSize = mDc3pServer
					.vNoteDecodeGetData("X-DOCOMO-FILESIZE");
			vNoteFileName = mDc3pServer
					.vNoteDecodeGetData("X-DOCOMO-FILENAME");
			vNoteSummary = mDc3pServer.vNoteDecodeGetData("SUMMARY");
			vNoteDate = mDc3pServer.vNoteDecodeGetData("DATE");
			if (DBG) Log.v(TAG, "vNoteType=" + vNoteType);
			if (DBG) Log.v(TAG, "vNoteSize=" + vNoteSize);
			if (DBG) Log.v(TAG, "vNoteFileSize=" + vNoteFileSize);
			if (DBG) Log.v(TAG, "vNoteFileName=" + vNoteFileName);
			if (DBG) Log.v(TAG, "vNoteSummary=" + vNoteSummary);
			if (DBG) Log.v(TAG, "vNoteDate=" + vNoteDate);

			if (vNoteFileName != null
					&& isInsideFolder(mRecvPath, mRecvPath + "/" + vNoteFileName)) {
				File srcfile = new File(recvFilePathName);
				File desfile = new File(mRecvPath + "/" + vNoteFileName);
				try {
					srcfile.renameTo(desfile);
					writeFilePath = mRecvPath + "/" + vNoteFileName;
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}

		return (iRet);
	}

	/**
	 * Sends the file in chunks of at most SEND_BUFFERSIZE bytes, with the final flag on the last
	 * chunk. For example, 10000 bytes with a 4096-byte buffer go out as 4096, 4096 and 1808. An
	 * empty file goes out as a single send of null data with the final flag.
	 */
	public int sendFileBufferMode(String sendFilePathName)
			throws FileNotFoundException, IOException {
		FileInputStream fis = null;
		try {
			byte sendData[] = null;
			boolean openFlg = false;
			int iRet;
			int iFileReadSize = 0;
			int iFileSize = 0;
			boolean bFinal = false;

			while (true) {

				if (openFlg == false) {
					bFinal = false;
					fis = new FileInputStream(sendFilePathName);
					if (DBG) Log.v(TAG, "openFileInput " + sendFilePathName);
					openFlg = true;
					fis.available();
					iFileSize = fis.available();
				}

				// An abort is answered with a bad request; only if that succeeds is the flag
				// cleared and RESULT_CANCEL returned.
				if (check_abort_request()) {
					iRet = mDc3pServer
							.response(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
					check_result("response(RESPONSE_BADREQUEST)", iRet, false, false);
					if (iRet == 0) {
						mAbortReq = false;
						iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
					}
					break;
				}

				if (iFileSize > iFileReadSize) {
					if (DBG) Log.v(TAG, "iFileSize=" + iFileSize + " iFileReadSize=" + iFileReadSize);
					int iCopySize = iFileSize - iFileReadSize;
					if (iCopySize > SEND_BUFFERSIZE) {
						iCopySize = SEND_BUFFERSIZE;
					}
					sendData = new byte[iCopySize];
					// Adds the count actually read, so a short read leaves bytes for the next pass
					// instead of marking the file finished.
					iFileReadSize += fis.read(sendData);
					if (DBG) Log.v(TAG, "iFileReadSize" + iFileReadSize + " iCopySize=" + iCopySize);
				}

				if (iFileSize == iFileReadSize) {
					bFinal = true;
				}

				iRet = mDc3pServer.send(sendData, bFinal);
				check_result("send(buffer) bFinal=" + bFinal, iRet, false, false);

				sendData = null;

				// Stops at the first non-zero send result and returns it; otherwise the loop ends
				// after the final chunk with 0.
				if (iRet != 0) {
					break;
				} else if (bFinal == true) {
					break;
				}
			}

			return (iRet);

		} finally {
			if (fis != null) {
				if (DBG) Log.v(TAG, "fis.close");
				fis.close();
			}
		}
	}

	/**
	 * Read by both buffer loops between blocks; the flag is set only by cancelProcess in
	 * abort-buffer mode.
	 */
	public boolean check_abort_request() {
		return (mAbortReq);
	}

	/**
	 * Compares canonical paths, which resolve ".." and links, and accepts the base itself or
	 * anything under base plus a separator. For example, with base /f/recv, the path /f/recv2/x is
	 * rejected because the prefix is "/f/recv/". getCanonicalPath can throw IOException, which
	 * callers treat as a failed request.
	 */
	private static boolean isInsideFolder(String basePath, String filePath)
			throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Mostly logging: when operation is true the value is first matched against operation codes,
	 * then against result codes. Five failure codes also record a tag in
	 * mOperationErrorInformation. Unmatched values are logged as a byte count when read is true.
	 */
	public void check_result(String functionname, int iRet, boolean operation, boolean read) {
		if (operation) {
			switch (iRet) {
			case Dc3pIrSimpleCommonConstants.OPERATION_CONNECT:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_CONNECT");
				break;
	
			case Dc3pIrSimpleCommonConstants.OPERATION_DISCONNECT:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_DISCONNECT");
				break;
			case Dc3pIrSimpleCommonConstants.OPERATION_PUT:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_PUT");
				break;
	
			case Dc3pIrSimpleCommonConstants.OPERATION_GET:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_GET");
				break;
	
			case Dc3pIrSimpleCommonConstants.OPERATION_SETPATH:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_SETPATH");
				break;
			case Dc3pIrSimpleCommonConstants.OPERATION_ABORT:
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "OPERATION_ABORT");
				break;
			}
		}

		switch (iRet) {
		case Dc3pIrSimpleCommonConstants.RESULT_SUCCESS:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_SUCCESS");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_BADSTATE:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_BADSTATE");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_INUSE:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_INUSE");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_LINKDOWN");
			mOperationErrorInformation = MSG_RESULT_LINKDOWN;
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_NOHW:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_NOHW");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_NOBUFFER");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_NODATA:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_NODATA");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_NOTFOUND");
			mOperationErrorInformation = MSG_RESULT_NOTFOUND;
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_EOF:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_EOF");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_CANCEL:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_CANCEL");
			mOperationErrorInformation = MSG_RESULT_CANCEL;
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_PARAM:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_PARAM");
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_ERROR:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_ERROR");
			mOperationErrorInformation = MSG_RESULT_ERROR;
			break;
		case Dc3pIrSimpleCommonConstants.RESULT_UNAUTH:
			if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "RESULT_UNAUTH");
			mOperationErrorInformation = MSG_RESULT_UNAUTH;
			break;
		default:
			if (read) {
				if (DBG) Log.v(TAG, functionname + "() iRet=" + iRet + " " + "bytes");
			} else if (!operation && DBG) {
				Log.v(TAG, functionname + "() iRet=" + iRet + " " + "Other Error");
			}
			break;
		}
	}

	/**
	 * Polls once a second while mPasswordDialogEnable is true; callers set the flag before posting
	 * the dialog request so the wait cannot end early.
	 */
	private void waitPasswordInput() {
        while (mPasswordDialogEnable) { 
        	try {
        		Thread.sleep(1000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Asks the UI thread to show the password dialog.
	 */
	private void sendMessagePasswordRequest() {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong(DispParam.id.toString(), Display_Id.password.ordinal());
		msg.setData(data);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the UI thread for the result dialog once the worker is done.
	 */
	private void sendMessageResultDialogRequest() {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong(DispParam.id.toString(), Display_Id.resultDialog.ordinal());
		msg.setData(data);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Confirming with OK or cancelling finishes the activity; any other confirm value leaves it
	 * open.
	 */
	private void showUsbErrorDialog(String msg) {
		OnConfirmListener lCL = new OnConfirmListener() {
			@Override
			public void onConfirm(EBOOLEAN ebool) {
				if (ebool == EBOOLEAN.OK) {
					IrDASampleServerRecvActivity.this.finish();
				}
			}

			@Override
			public void onCancel() {
				IrDASampleServerRecvActivity.this.finish();
			}
		};
		mUsbMessageDialog = new IrDAMessageDialog(this, lCL);
		mUsbMessageDialog.show(this, msg);
	}

	/**
	 * Opens the USB link for the configured kind and returns 0 on success, 1 when permission is
	 * missing, and 2 after showing an error dialog. The accessory link forces the IrDA protocol,
	 * and the host link sets a 64000-byte receive buffer. Auto mode tries the accessory first,
	 * then the host, and writes the chosen kind back into DEVICEKIND.
	 */
	private int usbDeviceSetting() {
		int nRet = 0;
		if (EMULATOR) {
			if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070) {
				mUsbAccessoryPhy = new UsbAccessoryPhy();
				if (mUsbAccessoryPhy.checkAttach(getBaseContext()) == false) {
					mUsbAccessoryPhy = null;
					showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
									getBaseContext(), "error_usb_not_attach_accessory_g0070")));
					nRet = 2;
				} else {
					if (mUsbAccessoryPhy.checkHasPermission(getBaseContext()) == false) {
						mUsbAccessoryPhy = null;
						nRet = 1;
					} else {
						if (mUsbAccessoryPhy.open(this) != 0) {
							mUsbAccessoryPhy = null;
							showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
											getBaseContext(), "error_usb_not_attach_accessory_g0070")));
							nRet = 2;
						} else {
							CONNECT_MODE = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
							nRet = 0;
						}
					}
				}
			} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049) {
				mUsbHostPhyG0049 = new UsbHostPhyG0049();
				if (mUsbHostPhyG0049.checkAttach(getBaseContext()) == false) {
					mUsbHostPhyG0049 = null;
					showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
									getBaseContext(), "error_usb_not_attach_device_g0049")));
					nRet = 2;
				} else {
					if (mUsbHostPhyG0049.checkHasPermission(getBaseContext()) == false) {
						mUsbHostPhyG0049 = null;
						nRet = 1;
					} else {
						if (mUsbHostPhyG0049.open(getBaseContext()) != 0) {
							mUsbHostPhyG0049 = null;
							showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
											getBaseContext(), "error_usb_not_attach_device_g0049")));
							nRet = 2;
						} else {
							RECV_BUFFERSIZE = 64000;
							nRet = 0;
						}
					}
				}
			} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_AUTO) { // Auto USB Setting
				mUsbAccessoryPhy = new UsbAccessoryPhy();
				boolean bRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
				if (DBG)
					Log.v(TAG, "Auto Usb mUsbAccessoryPhy.checkAttach()=" + bRet);
				if (bRet == false) {
					mUsbAccessoryPhy = null;
					mUsbHostPhyG0049 = new UsbHostPhyG0049();
					bRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
					if (DBG)
						Log.v(TAG, "Auto Usb mUsbHostPhyG0049.checkAttach()=" + bRet);
					if (bRet == false) {
						mUsbHostPhyG0049 = null;
						showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
							getBaseContext(), "error_usb_not_attach_accessory_G0070_and_device_g0049")));
						nRet = 2;
					} else {
						boolean bHasPermission = (mUsbHostPhyG0049.checkHasPermission(getBaseContext()));
						if (bHasPermission == false) {
							mUsbHostPhyG0049 = null;
							nRet = 1;
						} else {
							if (mUsbHostPhyG0049.open(getBaseContext()) != 0) {
								mUsbHostPhyG0049 = null;
								showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
									getBaseContext(), "error_usb_not_attach_device_g0049")));
								nRet = 2;
							} else {
								DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049;
								RECV_BUFFERSIZE = 64000;
								nRet = 0;
							}
						}
					}
				} else {
					// In auto mode a missing accessory permission shows an error dialog before
					// returning 1; the explicit modes return 1 without a dialog.
					if (mUsbAccessoryPhy.checkHasPermission(getBaseContext()) == false) {
						mUsbAccessoryPhy = null;
						showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
								getBaseContext(), "error_usb_not_application_permission_accessory_g0070")));
						nRet = 1;
					} else {
						if (mUsbAccessoryPhy.open(getBaseContext()) != 0) {
							mUsbAccessoryPhy = null;
							showUsbErrorDialog(getResources().getString(ResourceUtility.getStringId(
									getBaseContext(), "error_usb_not_attach_accessory_g0070")));
							nRet = 2;
							if (DBG)
								Log.v(TAG, "Auto mUsbAccessoryPhy.open() != 0");
						} else {
							DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070;
							CONNECT_MODE = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
							nRet = 0;
							if (DBG)
								Log.v(TAG, "Auto mUsbAccessoryPhy.open() = 0");
						}
					}
				}
			}
		}
		return nRet;
	}
}
