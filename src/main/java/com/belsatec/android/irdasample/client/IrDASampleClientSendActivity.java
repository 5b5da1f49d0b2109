/*
 * Runs an infrared OBEX client session that puts one or more files, gets one file, or sends a
 * set-path request to a remote device, started either from this screen's buttons or from a send or
 * send-multiple intent. onCreate loads settings into fields, prepares the USB link when emulator
 * mode uses one, then wires the buttons or starts the intent transfer at once. Each operation runs
 * on its own worker thread in a fixed order: evtOpen, an optional wait for a password, evtConnect,
 * the put, get or set-path, disConnect, evtClose, then a result-dialog request. The worker and the
 * client's status callback reach the UI thread mostly through mHandler messages whose Bundle
 * carries a Display_Id ordinal, and they share the progress, result and abort fields with
 * handleMessage. onPause cancels any session and finishes the activity, and onDestroy waits for
 * mThreadAlive to clear before releasing the USB PHYs.
 */
package com.belsatec.android.irdasample.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.file.FileListDialog;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;
import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.irdasample.IrDASampleCommon;
import com.belsatec.android.irdasample.IrDASampleConfig;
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
import java.util.Arrays;

/**
 * Acts as the file-picker listener, the status callback handed to the client at open, and the
 * callback of its own mHandler, so progress and result messages end in handleMessage on the thread
 * that created the activity.
 */
public class IrDASampleClientSendActivity extends Activity implements FileListDialog.onFileListDialogListener, IDc3pIrSimpleStatusCallBack, Handler.Callback
{
	private static final String TAG = "IrDASampleClientSendActivity";
	
	/**
	 * check_result stores one of these strings in mOperationErrorInformation when a call returns a
	 * matching failure code; a later failure overwrites an earlier one.
	 */
	private static final String MSG_RESULT_CANCEL = "RESULT_CANCEL";
	private static final String MSG_RESULT_ERROR = "RESULT_ERROR";
	private static final String MSG_RESULT_UNAUTH = "RESULT_UNAUTH";
	private static final String MSG_RESULT_NOTFOUND = "RESULT_NOTFOUND";
	private static final String MSG_RESULT_LINKDOWN = "RESULT_LINKDOWN";
	
	/**
	 * Same use as the result strings above, but for OBEX response codes returned by the remote
	 * device.
	 */
	private static final String MSG_RESPONSE_NOTFOUND = "RESPONSE_NOTFOUND";
	private static final String MSG_RESPONSE_NOTACCEPTABLE = "RESPONSE_NOTACCEPTABLE";
	private static final String MSG_RESPONSE_UNAUTH = "RESPONSE_UNAUTH";
	private static final String MSG_RESPONSE_BADREQUEST = "RESPONSE_BADREQUEST";
	private static final String MSG_RESPONSE_FORBIDDEN = "RESPONSE_FORBIDDEN";
	private static final String MSG_RESPONSE_DBLOCKED = "RESPONSE_DBLOCKED";
	private static final String MSG_RESPONSE_DBFULL = "RESPONSE_DBFULL";
	private static final String MSG_RESPONSE_SERVICEUNAVAIL = "RESPONSE_SERVICEUNAVAIL";
	
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Running total of bytes reported by STATUS_SEND or STATUS_RECV callbacks; showProgress and
	 * sendFileProcess reset it so each object's percentage starts from zero.
	 */
	private long mProgressSize = 0;
	private String mProgressFileName = null;
	/**
	 * Denominator for the send percentage; while it is 0 the bar stays at 0 and indeterminate.
	 */
	private long mProgressSendFileSize = 0;
	/**
	 * Denominator for the receive percentage; 0 means the length header has not been read yet,
	 * which makes handleMessage ask the client for it.
	 */
	private long mProgressRecvFileSize = 0;
	/**
	 * Set by the worker when any object or request succeeds and read by the result dialog;
	 * showProgress clears it before each operation.
	 */
	private boolean mOperationSuccess = false;
	private String mOperationErrorInformation = null;
	/**
	 * Starts true in showProgress and turns false once, on the first nonzero percentage, so the
	 * bar switches from spinning to filling.
	 */
	private boolean mProgressIndeterminate = false;
	/**
	 * Created by evtOpen on the worker thread and set to null by evtClose; cancelProcess and
	 * handleMessage also read it from other threads.
	 */
	private Dc3pIrSimpleClient mDc3pClient = null;
	/**
	 * True only between a successful open and evtClose, so close is called only on a client whose
	 * open returned 0.
	 */
	private boolean mOpen = false;
	/**
	 * Built on the thread that constructs the activity with this as callback; onDestroy sets it to
	 * null and every sender checks for null, so messages posted after that are dropped.
	 */
	private Handler mHandler = new Handler(this);
	private IrDASampleSetting mSetting = new IrDASampleSetting();

	/**
	 * These settings fields are filled from IrDASampleSetting in onCreate after the intent is
	 * parsed, so DBG still holds its default false while the intent branches run.
	 */
	private boolean DBG;
	private boolean EMULATOR;
	private String DEVICEIPADDRESS;
	private int DEVICEKIND;
	private int DEVICEIPPORTNUMBER;
	private String DEVICE_FILE;
	private boolean DBG_FORCETPDISC;
	private boolean DBG_ABORTBUFFER;
	/**
	 * Polled by the buffer send and receive loops between blocks; set by cancelProcess when
	 * DBG_ABORTBUFFER is on and by a failed vNote block, cleared by evtConnect and after an
	 * accepted abort.
	 */
	private boolean mAbortReq = false;
	/**
	 * True between the STATUS_LINKUP and STATUS_LINKDOWN callbacks; cancelProcess uses it to
	 * choose between an OBEX abort and a plain transport disconnect.
	 */
	private boolean mConnecting = false;
	/**
	 * Set by the worker only after evtOpen returns 0 and cleared when the operation ends;
	 * onDestroy spins on it, so it is volatile for cross-thread visibility.
	 */
	private volatile boolean mThreadAlive = false;
		
	private String SHORT_DEVICENAME;
	private String LONG_DEVICENAME;

	/**
	 * Connection options passed to evtConnect; usbDeviceSetting may force CONNECT_MODE to IrDA,
	 * and the password dialog may replace CONNECT_AUTHPASSWORD.
	 */
	private int CONNECT_MODE;
	private int CONNECT_TIMEOUT;
	private boolean CONNECT_ACKLESS;
	private boolean CONNECT_AUTH;
	private String CONNECT_AUTHPASSWORD;
	
	private boolean SEND_DATAMODEFILE;
	/**
	 * Chunk size for buffer-mode sends; usbDeviceSetting raises it to 64000 for the USB host link.
	 */
	private int SEND_BUFFERSIZE;
	
	private boolean RECV_DATAMODEFILE;
	private int RECV_BUFFERSIZE;

	/**
	 * Per-object metadata reset and refilled by fileInfoSet before each object is put.
	 */
	private String mSendFilename = null;
	private int mSendFilesize = 0;
	private String mSendFiletime = null;
	private String mSendFiletype = null;
	private String mSendFilepathname = null;
	/**
	 * Holds the name the object had before it was renamed for vNote encoding, so the progress text
	 * can show both names.
	 */
	private String mSendFilenameVnoteOriginal = null;
	private boolean mSendFileVnoteEnable = false;
	/**
	 * True when the object is sent vNote-encoded; it forces buffer mode and makes
	 * sendFileBufferMode run the encoder.
	 */
	private boolean mSendFileVnotePartial = false;
	private String mRecvFilename = null;
	private String mSetPathname = null;	
	private String mLinkProtocol = null;
	private String mDestinationDeviceName = null;
	/**
	 * True when the activity was launched without an action, meaning the button layout is shown
	 * and files picked from the app's own directory are allowed.
	 */
	private boolean mNormalStart = true;
	/**
	 * Objects to put; filled from the intent or, for a button start, with the single picked file.
	 */
	private ArrayList<Uri> mUriArray = null;
	private int mSendMultiMax = 0;
	private Context mContext = null;
	/**
	 * Intent extra choosing when vNote encoding applies; fileInfoSet compares it against the
	 * VNOTE_ENCODE_OP constants.
	 */
	private int mSendVnoteOperation = 0;
	private String tmpFilePath = null;
	/**
	 * While true, waitPasswordInput keeps the worker from connecting; the password listener and
	 * onPause clear it.
	 */
	private boolean mPasswordDialogEnable = false;
	/**
	 * Intent extra; AUTHDIALOG_START makes every operation ask for a password first, and any value
	 * above 0 also renames vcf files in fileInfoSet.
	 */
	private int mAuth_Connect = 0;
	private String mMimeType = null;
	/**
	 * URI of the object being put, read by sendFileBufferMode to open content streams.
	 */
	private Uri mSendNowUri = null;
	private IrDAPasswordDialog mPasswordDialog = null;
	private IrDAMessageDialog mMessageDialog = null;
	private IrDAMessageDialog mUsbMessageDialog = null;
	/**
	 * Turns true on the first cancel; later cancel requests are ignored and the result dialog is
	 * not shown.
	 */
	private boolean mCancelProcess = false;
	/**
	 * Opened by usbDeviceSetting when the emulator link uses the USB accessory or USB host;
	 * released by evtClose or onDestroy.
	 */
	private UsbAccessoryPhy mUsbAccessoryPhy = null;
	private UsbHostPhyG0049 mUsbHostPhyG0049 = null;

	
	/**
	 * Kinds of UI message; senders store the ordinal as a long under the id key and handleMessage
	 * compares it against the ordinals again.
	 */
	private enum Display_Id
	{
		linkUp,
		linkDown,
		sendProgress,
		recvProgress,
		password,
		resultDialog,
	}
	
	/**
	 * Bundle keys, used through toString, so each key is the constant's own name.
	 */
	private enum DispParam
	{
		id,
		fileName,
		fileSize,
		fileTime,
		fileType,
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on for the whole session, since a transfer can outlast the screen
		// timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mUriArray = null;
		mSendMultiMax = 0;
		mContext = this;
		mSendVnoteOperation = 0;
		mPasswordDialogEnable = false;
		mAuth_Connect = 0;
		
		// No action means a normal start with buttons; the send and send-multiple actions start a
		// transfer from the intent, and any other action finishes at once.
		Intent intent = getIntent();
		String action =  intent.getAction();
		if (DBG) Log.v(TAG, "action =" + action);
		
		if(action != null)
		{
			mUriArray = new ArrayList<Uri>();

			mMimeType = intent.getType();
			if (DBG) Log.v(TAG, "mMimeType = " + mMimeType);
			
			if (IrDASampleIntent.ACTION_SEND.equals(action))
			{
				if(DBG) Log.v(TAG, "Intent Start(DC3PIRSIMPLESEND)");
				mNormalStart = false;
				// The send action carries one stream, so the list holds exactly one URI.
				mUriArray.add((Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM));
				mSendMultiMax = 1;
				// Missing extras fall back to no vNote encoding and no authentication.
				mSendVnoteOperation = intent.getIntExtra(IrDASampleIntent.VNOTE_ENCODE,IrDASampleIntent.VNOTE_ENCODE_OP_NOENCODE);
				mAuth_Connect = intent.getIntExtra(IrDASampleIntent.AUTH_CONNECT,IrDASampleIntent.AUTH_CONNECT_OP_NOAUTH);
				if(DBG) Log.v(TAG, "mSendVnoteOperation=" + mSendVnoteOperation);
				if(DBG) Log.v(TAG, "mAuth_Connect=" + mAuth_Connect);	
			}
			else if (IrDASampleIntent.ACTION_SENDMULTIPLE.equals(action))
			{
				if(DBG) Log.v(TAG, "Intent Start(DC3PIRSIMPLESENDMULTIPLE)");
				mNormalStart = false;
				String mimeType = intent.getType();
			    // Replaces the empty list made above with the intent's list, which may be null.
			    mUriArray = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			    mSendMultiMax = (mUriArray == null) ? 0 : mUriArray.size();
			    mSendVnoteOperation = intent.getIntExtra(IrDASampleIntent.VNOTE_ENCODE,IrDASampleIntent.VNOTE_ENCODE_OP_NOENCODE);
			    mAuth_Connect = intent.getIntExtra(IrDASampleIntent.AUTH_CONNECT,IrDASampleIntent.AUTH_CONNECT_OP_NOAUTH);
			    if(DBG) Log.v(TAG, "mSendVnoteOperation=" + mSendVnoteOperation);
			    if(DBG) Log.v(TAG, "mAuth_Connect=" + mAuth_Connect);	
			    
			    // Without a MIME type or stream list there is nothing to send, so the activity
			    // finishes before any layout or setting is loaded.
			    if (mimeType == null || mUriArray == null) 
			    {
			    	if(DBG) Log.e(TAG, "type is null; or sending files URIs are null" );
		            finish();
		            return;
			    }
		        if(DBG) Log.v(TAG, "Get ACTION_SENDMULTIPLE intent: uris " + mUriArray + "\n Type= " + mimeType +
		        		"\n mSendMultiMax=" + mSendMultiMax);
			}
			else
			{
				if(DBG) Log.v(TAG, "action isn't match action=" + action);
				finish();
				return;
			}
		}
		else
		{
			mNormalStart = true;
			if(DBG) Log.v(TAG, "Normal Start");
			// Only a normal start gets a layout; an intent start shows nothing but the progress,
			// password and result dialogs.
			setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_obex_client"));
		}

		// Receive target directory for recvFileProcess and a temporary directory, created before
		// any session can run.
		String recvFilePath = "/data/data/" + getPackageName() + "/files/recv/";
		File dirs = new File(recvFilePath);
		if(!dirs.exists())
		{
			dirs.mkdirs();
		}

		tmpFilePath = "/data/data/" + this.getPackageName() + "/files/tmp/";
		File dirs1 = new File(tmpFilePath);
		if(!dirs1.exists())
		{
			dirs1.mkdirs();
		}
	
		// Settings are read here, after the intent is parsed, so the debug flag and link options
		// apply from this point on.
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
		CONNECT_MODE = mSetting.get_client_connect_mode(this);
		CONNECT_TIMEOUT = mSetting.get_client_connect_timeout(this);
		CONNECT_ACKLESS = mSetting.get_client_connect_ackless(this);
		CONNECT_AUTH = mSetting.get_client_connect_auth(this);
		CONNECT_AUTHPASSWORD = mSetting.get_client_connect_pass(this);
		SEND_DATAMODEFILE = mSetting.get_client_send_file(this);
		SEND_BUFFERSIZE = mSetting.get_client_send_buffersize(this);
		RECV_DATAMODEFILE = mSetting.get_client_recv_file(this);
		RECV_BUFFERSIZE = mSetting.get_client_recv_buffersize(this);
		
		// Mode 2 forces authentication and drops the saved password. evtConnect then gets the
		// password only from the dialog raised by sendMessagePasswordRequest.
		if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
		{
			// Mode 2 is AUTH_CONNECT_OP_AUTHDIALOG_START; every start path sets
			// mPasswordDialogEnable for it, so the worker waits for the dialog before evtConnect.
			CONNECT_AUTH = true;
			CONNECT_AUTHPASSWORD = null;
		}
		
		mConnecting = false;
		mAbortReq = false;
		mThreadAlive = false;
		mPasswordDialogEnable = false;
		mCancelProcess = false;
		// sample payloads offered in the send file list
		byte[] dataBuf = new byte[100000];
		try
		{
			Arrays.fill(dataBuf, (byte)0x00);
			FileOutputStream output = openFileOutput("small.bin", MODE_WORLD_READABLE);
			output.write(dataBuf, 0, 100);
			output.close();

			Arrays.fill(dataBuf, (byte)0xAA);
			output = openFileOutput("middle.bin", MODE_WORLD_READABLE);
			output.write(dataBuf, 0, 1000);
			output.close();
			
			Arrays.fill(dataBuf, (byte)0x55);
			output = openFileOutput("large.bin", MODE_WORLD_READABLE);
			output.write(dataBuf, 0, 10000);
			output.close();

			Arrays.fill(dataBuf, (byte)0x11);
			output = openFileOutput("huge.bin", MODE_WORLD_READABLE);
			output.write(dataBuf, 0, 100000);
			output.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			dataBuf = null;
		}
		
		mOpen = false;
		// Result 1 finishes the activity now; result 2 leaves it up under the USB error dialog,
		// whose buttons finish it; only 0 goes on to the buttons or the intent transfer.
		int nRet = usbDeviceSetting();
		if(nRet == 1)
		{
			finish();
			if(DBG)
				Log.v(TAG, "onCreate:finish:Lv");
		}
		else if(nRet == 2)
		{
			if(DBG)
				Log.v(TAG, "onCreate:Lv");
		}
		else if(mNormalStart)
		{
			// The three buttons start a put of a picked file, a get of the name typed in
			// client_get_name, and a set-path to the name typed in client_setpath_name.
			Button btn = (Button) findViewById(ResourceUtility.getId(getBaseContext(), "client_put_operation"));
			btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					fileSelect();
				}
			});

			Button btn1 = (Button) findViewById(ResourceUtility.getId(getBaseContext(), "client_get_operation"));
			btn1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					recvStart();
				}
			});
			
			Button btn2 = (Button) findViewById(ResourceUtility.getId(getBaseContext(), "client_setpath_operation"));
			btn2.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					setPathStart();
				}
			});
		}
		else
		{
			// An intent start begins the transfer as soon as onCreate ends its setup, with no user
			// action.
			onIntentStart();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if(DBG) Log.v(TAG, "onStart()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(DBG) Log.v(TAG, "onResume()");
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(DBG) Log.v(TAG, "onPause()");

		// A live client means a session may be running, so it is cancelled before the activity
		// goes away.
		if(mDc3pClient != null)
			cancelProcess();
		
		// Clearing the flag lets a worker blocked in waitPasswordInput move on instead of polling
		// forever.
		mPasswordDialogEnable = false;
		if(mPasswordDialog != null)
		{
			// Each dialog is dismissed and dropped so none outlives the finishing activity.
			mPasswordDialog.dismiss();
			mPasswordDialog = null;
		}
			
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if(mMessageDialog != null) 
		{
			mMessageDialog.dismiss();
			mMessageDialog = null;
		}

		if(mUsbMessageDialog != null)
		{
			mUsbMessageDialog.dismiss();
			mUsbMessageDialog = null;
		}
   
		// Pausing always ends the activity, so leaving the screen ends the infrared session and
		// tells the user with a toast.
		finish();
		Toast.makeText(this, getResources().getString(
			ResourceUtility.getStringId(getBaseContext(), "toast_infrared_communication_terminate")),
			Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(DBG) Log.v(TAG, "onStop()");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(DBG) Log.v(TAG, "onDestroy():En");
		
		// wait until the worker thread has finished
		while(mThreadAlive != false);
		
		// The worker has ended here, so nulling the handler only stops late status callbacks from
		// posting.
		mHandler = null;

		// The PHYs are closed here as well because evtClose is skipped when no session ran or
		// evtOpen failed.
		if(mUsbAccessoryPhy != null)
		{
			mUsbAccessoryPhy.close();
			mUsbAccessoryPhy = null;
		}
		
		if(mUsbHostPhyG0049 != null)
		{
			mUsbHostPhyG0049.close();
			mUsbHostPhyG0049 = null;
		}

		if(DBG) Log.v(TAG, "onDestroy():Lv");
	}


	public void fileSelect()
	{
		// Lists the app's files directory, where onCreate wrote the sample files; the choice
		// arrives in onClickFileList.
		FileListDialog dlg = new FileListDialog(this);
		dlg.setOnFileListDialogListener(this);
		String path = getFilesDir().getPath() + "/";
		dlg.show(path,"Send File List");
	}

	@Override
	public void onClickFileList(File file)
	{
		// A null file is the picker's error case, answered with a toast and no session.
		if(file == null)
		{
			Toast.makeText(this, getResources().getString(
					ResourceUtility.getStringId(getBaseContext(), "toast_fileselect_error")),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			mUriArray = new ArrayList<Uri>();
			// Wrapping the path as a file URI lets the picked file take the same fileInfoSet and
			// send path as intent URIs; mNormalStart is true here, so the data-directory check
			// does not refuse it.
			mUriArray.add(Uri.parse("file://" + file.getPath()));
			if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
			{
				// Set before the worker starts so waitPasswordInput already sees it and blocks
				// until the dialog answers.
				mPasswordDialogEnable = true;
			}

			// Open, optional password wait, put of every URI, close, then the result dialog, all
			// off the UI thread because the client calls block.
			final Thread th = new Thread()
			{
				public void run()
				{
					if(evtOpen() == 0)
					{
						// Only a successful open marks the worker alive, so onDestroy never waits
						// on a thread that failed to open.
						mThreadAlive = true;
						if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
							waitPasswordInput();
						sendFileProcess(mUriArray);
						evtClose();
						if(DBG) Log.v(TAG, "sendMessageResultDialogRequest()");
						sendMessageResultDialogRequest();
						if(DBG) Log.v(TAG, "Thread::sendFileProcess::finished");
						mThreadAlive = false;
					}
					else
						sendMessageResultDialogRequest();	// a failed open ends with the fail dialog
				}
			};
			th.start();
			// Spins until the worker has started, then shows the progress dialog; the password
			// request is posted to the handler, so its dialog opens after this method returns and
			// above the progress dialog.
			while(!th.isAlive())
			{}
			showProgress();
			if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
				sendMessagePasswordRequest();
		}
	}

	/**
	 * Resets the per-object fields, fills name, size and path from the URI's scheme, decides on
	 * vNote encoding and the MIME type, and returns 0 or RESULT_NODATA when no name was found or
	 * the file was refused.
	 */
	public int fileInfoSet(Uri uri)
	{
		int nRet = 0;
		File file = null;
		
		ContentResolver contentResolver = mContext.getContentResolver();
		
		mSendFilename = null;
		mSendFilesize = 0;
		mSendFiletime = null;
		mSendFiletype = null;
		mSendFilepathname = null;
		mSendFilenameVnoteOriginal = null;
		mSendFileVnoteEnable = false;
		mSendFileVnotePartial = false;
		String scheme = uri.getScheme();
		if(DBG) Log.v(TAG, "scheme=" + scheme);
		// For a content URI the name and size come from the provider's OpenableColumns row; with
		// no row the name stays null and the method returns RESULT_NODATA.
		if (scheme.equals("content")) 
		{
			Cursor metadataCursor = contentResolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE }, null, null, null);
			if (metadataCursor != null) 
			{
				try 
				{
					if (metadataCursor.moveToFirst()) 
					{
						mSendFilename = metadataCursor.getString(0);
						mSendFilesize = metadataCursor.getInt(1);
						if (DBG) Log.v(TAG, "mSendFilename = " + mSendFilename + " mSendFilesize = " + mSendFilesize);
					}
				} 
				finally 
				{
					metadataCursor.close();
				}
			}
		}
		else if (scheme.equals("file"))
		{
			// For a file URI the name is the last path segment and the size is the file length
			// narrowed to int.
			mSendFilename = uri.getLastPathSegment();
			file = new File(uri.getPath());
			// An intent start may not send files from inside this app's data directory; a button
			// start may, since its picker lists only that directory.
			if(mNormalStart == false && isInsideDataDir(file))
			{
				if(DBG) Log.v(TAG, "file uri inside application data directory");
				return Dc3pIrSimpleCommonConstants.RESULT_NODATA;
			}
			mSendFilesize = (int)file.length();
			mSendFilepathname = file.getPath();

			String extension = IrDASampleCommon.getExtension(mSendFilename);
			{
				// With any authentication mode above 0, a vcf file is sent under FOLDER_TELECOM
				// plus DEFAULT_FINENAME_VCARD instead of its own name.
				if(extension.equals("vcf"))
				{
					if(mAuth_Connect > 0)
					{
						mSendFilename = IrDASampleConfig.FOLDER_TELECOM + IrDASampleConfig.DEFAULT_FINENAME_VCARD;
					}
				}
			}
		}
		else
			{
			// This runs on the worker thread, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(mContext, getResources().getString(
							ResourceUtility.getStringId(getBaseContext(), "toast_fileselect_error")),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		boolean vnoteEncodeEnabled = false;
		boolean vnoteExtensionMatched = false;
		// 1: always encode as vNote, 2: only for DoCoMo destinations
		if(mSendVnoteOperation == IrDASampleIntent.VNOTE_ENCODE_OP_ENCODE)
		{
			vnoteEncodeEnabled = true;
		}
		else if(mSendVnoteOperation == IrDASampleIntent.VNOTE_ENCODE_OP_ENCODE_DOCOMO)
		{
			// mDestinationDeviceName is set by evtConnect, which sendFileProcess runs before any
			// fileInfoSet call; the prefix is checked in both spellings.
			if(mDestinationDeviceName.startsWith("DoCoMo/") || mDestinationDeviceName.startsWith("DOCOMO/"))
			{
				vnoteEncodeEnabled = true;
			}
		}
		else
		{
			vnoteEncodeEnabled = false;
		}
		
		if(vnoteEncodeEnabled == true)
		{
			// The file name's extension is checked only when encoding is enabled; it decides
			// whether this object is actually encoded.
			vnoteExtensionMatched = IrDASampleCommon.check_vnote_encode_file(mSendFilename);
		}
		
		if(vnoteExtensionMatched == true)
			mSendFileVnoteEnable = true;

		if(DBG) Log.v(TAG, "mSendFileVnoteEnable=" + mSendFileVnoteEnable);
		// A non-encoded object gets a MIME type from its name; a null type leaves the type header
		// unset in sendFileProcess.
		if(mSendFileVnoteEnable == false)
		{
			String mimetype = IrDASampleCommon.getMimeType(mSendFilename);
			if (mimetype != null) 
			{
				mSendFiletype = mimetype;
			}
		}
		else
		{
			// An encoded object is sent under DEFAULT_FINENAME_VNOTE, the original name is kept
			// for the progress text, and the partial flag sends it through the encoder in buffer
			// mode.
			mSendFilenameVnoteOriginal = mSendFilename;
			mSendFilename = IrDASampleConfig.DEFAULT_FINENAME_VNOTE;
			// file is null for content URIs, so their path stays null.
			if(file != null)
				mSendFilepathname = file.getPath();
			mSendFileVnotePartial = true;
		}
			
		if(DBG) Log.v(TAG, "mSendFilename=" + mSendFilename);
		if(DBG) Log.v(TAG, "mSendFilesize=" + mSendFilesize);
		if(DBG) Log.v(TAG, "mSendFiletime=" + mSendFiletime);
		if(DBG) Log.v(TAG, "mSendFiletype=" + mSendFiletype);
		if(DBG) Log.v(TAG, "mSendFilenameVnoteOriginal=" + mSendFilenameVnoteOriginal);
		if(DBG) Log.v(TAG, "mSendFileVnotePartial=" + mSendFileVnotePartial);
		
		if(mSendFilename == null)
			return Dc3pIrSimpleCommonConstants.RESULT_NODATA;

		return nRet;
	}

	/**
	 * Canonical paths resolve dot segments and symbolic links before the prefix test, and the
	 * trailing separator stops a sibling such as /data/data/pkgX from matching the base
	 * /data/data/pkg.
	 */
	private boolean isInsideDataDir(File file)
	{
		try
		{
			String path = file.getCanonicalPath() + File.separator;
			// Both the reported data directory and the usual /data/data path are checked, since
			// the two can differ.
			String[] bases = { getApplicationInfo().dataDir, "/data/data/" + getPackageName() };
			for(String base : bases)
			{
				if(base != null && path.startsWith(new File(base).getCanonicalPath() + File.separator))
					return true;
			}
			return false;
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as inside, so fileInfoSet refuses it.
			return true;
		}
	}

	/**
	 * Runs the same worker sequence as onClickFileList over the intent's URIs; an empty list
	 * starts no session.
	 */
	public void onIntentStart()
	{
		if(DBG) Log.v(TAG, "mUriArray.size()="+mUriArray.size());
		if(mUriArray.size() != 0)
		{
			if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
			{
				mPasswordDialogEnable = true;
			}

			final Thread th = new Thread()
			{
				public void run()
				{
					if(evtOpen() == 0)
					{
						mThreadAlive = true;
						if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
							waitPasswordInput();
						sendFileProcess(mUriArray);
						evtClose();
						if(DBG) Log.v(TAG, "sendMessageResultDialogRequest()");
						sendMessageResultDialogRequest();
						if(DBG) Log.v(TAG, "Thread::sendFileProcess::finished");
						mThreadAlive = false;
					}
					else
						sendMessageResultDialogRequest();	// a failed open ends with the fail dialog
				}
			};	
			th.start();
			while(!th.isAlive())
			{}
			showProgress();
			if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
				sendMessagePasswordRequest();
		}
	}
	
	

	public void recvStart()
	{
		// The default name is overwritten by the text field, so the typed name, even an empty one,
		// is what gets requested.
		mRecvFilename = "large.bin";
		mProgressRecvFileSize = 0;

		EditText file;
		file = (EditText)findViewById(ResourceUtility.getId(getBaseContext(), "client_get_name"));
		SpannableStringBuilder sb = (SpannableStringBuilder)file.getText();
		mRecvFilename = sb.toString();

		if(DBG) Log.v(TAG, "mRecvFilename=" + mRecvFilename);
			
		if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
		{
			mPasswordDialogEnable = true;
		}
		// Open, optional password wait, get, close, then the result dialog.
		final Thread th = new Thread()
		{
			public void run()
			{
				if(evtOpen() == 0)
				{
					mThreadAlive = true;
					if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
						waitPasswordInput();
					recvFileProcess(mRecvFilename);
					evtClose();
					if(DBG) Log.v(TAG, "sendMessageResultDialogRequest()");
					sendMessageResultDialogRequest();
					if(DBG) Log.v(TAG, "Thread::recvFileProcess::finished");
					mThreadAlive = false;
				}
				else
					sendMessageResultDialogRequest();	// a failed open ends with the fail dialog
			}
		};
		th.start();
		while(!th.isAlive())
		{}
		showProgress();
		if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
			sendMessagePasswordRequest();
	}

	public void setPathStart()
	{
		// The default path is overwritten by the text field, so the typed name is what gets sent.
		mSetPathname = "/data/data/" + this.getPackageName() + "/files/";
		mProgressRecvFileSize = 0;

		EditText file;
		file = (EditText)findViewById(ResourceUtility.getId(getBaseContext(), "client_setpath_name"));
		SpannableStringBuilder sb = (SpannableStringBuilder)file.getText();
		mSetPathname = sb.toString();

		if(DBG) Log.v(TAG, "mSetPathname=" + mSetPathname);
			
		if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
		{
			mPasswordDialogEnable = true;
		}
		// Open, optional password wait, set-path, close, then the result dialog.
		final Thread th = new Thread()
		{
			public void run()
			{
				if(evtOpen() == 0)
				{
					mThreadAlive = true;
					if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
						waitPasswordInput();
					setPathProcess(mSetPathname);
					evtClose();
					if(DBG) Log.v(TAG, "sendMessageResultDialogRequest()");
					sendMessageResultDialogRequest();
					if(DBG) Log.v(TAG, "Thread::setPathProcess::finished");
					mThreadAlive = false;
				}
				else
					sendMessageResultDialogRequest();	// a failed open ends with the fail dialog
			}
		};
		th.start();
		while(!th.isAlive())
		{}
		showProgress();
		if(mAuth_Connect == IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START)
			sendMessagePasswordRequest();
	}

	/**
	 * Resets the progress and result fields for the new operation and shows a 0 to 100 bar that
	 * spins until the first nonzero percentage arrives.
	 */
	private void showProgress()
	{
		mProgressSize = 0;
		mOperationSuccess = false;
		mOperationErrorInformation = null;
		mProgressRecvFileSize = 0;
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_send_title")));
		mProgressDialog.setIcon(ResourceUtility.getDrawableId(getBaseContext(), "irdasample"));
		mProgressDialog.setMessage(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_wait")));
		// Not cancelable, so a touch outside cannot dismiss it; only the Cancel button and the
		// back key below cancel the session.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressIndeterminate = true;
		mProgressDialog.setIndeterminate(mProgressIndeterminate);
		mProgressDialog.setButton(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"irda_cancel")), new DialogInterface.OnClickListener()
		{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						cancelProcess();
					}
		});
		// The back key is consumed and turned into a cancel; other keys fall through to the
		// dialog's default handling.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				boolean lblRet = false;
				if(DBG) Log.v(TAG, "onKey KEYCODE = " + keyCode);
				switch (keyCode) 
				{
					case KeyEvent.KEYCODE_BACK:
					{
						cancelProcess();
						lblRet =true;
						break;
					}
					default:
					{
						break;
					}
				}
				return lblRet;
			}
		});
		
		mProgressDialog.show();
		if(DBG) Log.v(TAG, "mProgressDialog.show()");
	}

	/**
	 * Single-shot: the first call stops the session on a new thread, because the client calls can
	 * block, and then finishes the activity without waiting for them.
	 */
	private void cancelProcess()
	{
		if(mCancelProcess == false)
		{
			mCancelProcess = true;
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					if(DBG) Log.v(TAG, "transportDisConnect START");
					if(DBG) Log.v(TAG, "onClick DBG_FORCETPDISC=" + DBG_FORCETPDISC + " DBG_ABORTBUFFER=" + DBG_ABORTBUFFER);
					if(mDc3pClient != null)
					{
						int iTpDiscRet;
						// While linked, the debug flags choose a forced transport disconnect or a
						// flag for the buffer loop; otherwise an OBEX abort is tried and a
						// transport disconnect follows when the abort is not answered with
						// RESPONSE_OK.
						if(mConnecting == true)
						{
							if(DBG_FORCETPDISC == true)
							{
								iTpDiscRet = mDc3pClient.transportDisConnect();
								check_result("transportDisConnect:UserEvent",iTpDiscRet,false,false);
							}
							else if(DBG_ABORTBUFFER == true)
							{
								mAbortReq = true;
							}
							else
							{
								int iRet = mDc3pClient.abort();
								check_result("abort:UserEvent",iRet,false,false);
								if(iRet != Dc3pIrSimpleCommonConstants.RESPONSE_OK)
								{
									iRet = mDc3pClient.transportDisConnect();
									check_result("transportDisConnect",iRet,false,false);
								}
							}
						}
						else
						{
							// Before link-up or after link-down there is no exchange to abort, so
							// only the transport is dropped.
							iTpDiscRet = mDc3pClient.transportDisConnect();
							check_result("transportDisConnect",iTpDiscRet,false,false);
						}
					}
					if(DBG) Log.v(TAG, "transportDisConnect END");
				}
			}).start();


			finish();
		}
	}
	

	/**
	 * Connects once, puts every URI in order over that connection, then disconnects; a failed
	 * connect drops the transport and posts linkDown instead.
	 */
	public void sendFileProcess(ArrayList<Uri> uriarrays)
	{
		boolean bContents = false;
		
		int nObjectMax = uriarrays.size();
		int nObjectIndex = 0;
		if(nObjectMax != 0)
		{
			int nRet;
			int nRetDis;
			
			// The password used here is the one the dialog stored, since the worker only reaches
			// this call after waitPasswordInput returns.
			nRet = evtConnect(CONNECT_MODE,CONNECT_TIMEOUT,CONNECT_ACKLESS,CONNECT_AUTH,CONNECT_AUTHPASSWORD);
			if(DBG) Log.v(TAG, "evtConnect() nRet=" + nRet);
			if(nRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
			{
				while(nObjectIndex < nObjectMax)
				{
					// A URI that fileInfoSet rejects stops the loop, so later URIs are not sent,
					// but the disconnect below still runs.
					nRet = fileInfoSet(uriarrays.get(nObjectIndex));
					if(nRet == 0)
					{
						if(DBG) Log.v(TAG, "setName() " + mSendFilename);
						// The name, length and type headers are set before the body is sent.
						nRet = mDc3pClient.setName(mSendFilename);
						check_result("setName",nRet,false,false);
						
						if(mSendFilenameVnoteOriginal != null)
							mProgressFileName = mSendFilename + "(" + mSendFilenameVnoteOriginal + ")";
						else
							mProgressFileName = mSendFilename;
						
						if(DBG) Log.v(TAG, "setLength filesize=" + mSendFilesize);
						nRet = mDc3pClient.setLength(mSendFilesize);
						check_result("setLength",nRet,false,false);
						mProgressSize = 0;
						// Each object resets the running byte count and sets its own size as the
						// percentage denominator.
						mProgressSendFileSize = mSendFilesize;
						
						if(DBG) Log.v(TAG, "setType() " + mSendFiletype);
						if(mSendFiletype != null)
						{
							nRet = mDc3pClient.setType(mSendFiletype);
							check_result("setType",nRet,false,false);
						}
						mSendNowUri = uriarrays.get(nObjectIndex);
						if(DBG) Log.v(TAG, "nObjectIndex=" + nObjectIndex);
						if(DBG) Log.v(TAG, "tmpUri.toString()=" + mSendNowUri.toString());
						// A content URI has no file path, so it always goes to buffer mode, which
						// opens it through the ContentResolver.
						if (mSendNowUri.getScheme().equals("content")) 
						{
							bContents = true;
						}
						// The client sends the whole file by path only for a plain file that needs
						// no vNote encoding; everything else is streamed in chunks.
						if(SEND_DATAMODEFILE == true && mSendFileVnoteEnable == false && mSendFileVnotePartial == false &&
						   bContents == false)
						{
							if(DBG) Log.v(TAG, "File Mode");
							try
							{
								nRet = mDc3pClient.send(mSendFilepathname);
								check_result("send(sendfile)",nRet,false,false);
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
								if(DBG) Log.v(TAG, "send(file):FileNotFoundException");
							}
							catch (IOException e)
							{
								e.printStackTrace();
								if(DBG) Log.v(TAG, "send(file):IOException");
							}
						}
						else
						{
							if(DBG) Log.v(TAG, "Buffer Mode");
							try
							{
								nRet = sendFileBufferMode(mSendFilepathname,bContents);
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
								if(DBG) Log.v(TAG, "send(buff):FileNotFoundException");
							}
							catch (IOException e)
							{
								e.printStackTrace();
								if(DBG) Log.v(TAG, "send(buff):IOException");
							}
						}
						
						check_result("sendFileBufferMode",nRet,false,false);
						// A success on any object marks the whole session successful; a link-down
						// returns at once with no disconnect, and other failures move on to the
						// next object.
						if(nRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
						{
							mOperationSuccess = true;
							if(DBG) Log.v(TAG, "send OK");
						}
						else if(nRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN)
						{
							if(DBG) Log.v(TAG, "send LINKDOWN");
							return;
						}
						
						nObjectIndex++;
					}
					else
					{
						if(DBG) Log.v(TAG, "fileInfoSet::error");
						break;
					}
				}
				
				if(DBG) Log.v(TAG, "sleep");
				try
				{
					// A short pause before the disconnect request.
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				nRet = mDc3pClient.disConnect();
				check_result("disConnect",nRet,false,false);
			}
			else
			{
				// The connect failed, so the transport is dropped, the progress dialog closed and
				// a linkDown message posted; the caller still closes the client and shows the
				// result dialog.
				nRetDis = mDc3pClient.transportDisConnect();
				check_result("transportDisConnect",nRetDis,false,false);
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putLong( DispParam.id.toString() , Display_Id.linkDown.ordinal());
				msg.setData(data);
				if(mHandler != null)
					mHandler.sendMessage(msg);
			}
		}
	}
	
	
	public void recvFileProcess(String filename)
	{
		int nRet;
		
		nRet = evtConnect(CONNECT_MODE,CONNECT_TIMEOUT,CONNECT_ACKLESS,CONNECT_AUTH,CONNECT_AUTHPASSWORD);
		if(DBG) Log.v(TAG, "evtConnect() nRet=" + nRet);
		if(nRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
		{
			if(DBG) Log.v(TAG, "setName() " + filename);
			nRet = mDc3pClient.setName(filename);
			check_result("setName" + filename,nRet,false,false);
			
			mProgressFileName = filename;
			
			// The received object is written under the receive directory made in onCreate, using
			// the requested name.
			String writefile = "/data/data/" + this.getPackageName() + "/files/recv/" + filename;
			if(RECV_DATAMODEFILE == true)
			{
				if(DBG) Log.v(TAG, "FileWrite Mode");
				try
				{
					// File mode lets the client write the object straight to the path.
					nRet = mDc3pClient.read(writefile);
					check_result("read(writefile)",nRet,false,true);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					if(DBG) Log.v(TAG, "send(file):FileNotFoundException");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					if(DBG) Log.v(TAG, "send(file):IOException");
				}
			}
			else
			{
				if(DBG) Log.v(TAG, "BufferRead Mode");
				try
				{
					nRet = recvFileBufferMode(writefile);
					check_result("recvFileBufferMode(writefile)",nRet,false,true);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					if(DBG) Log.v(TAG, "FileNotFoundException");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					if(DBG) Log.v(TAG, "IOException");
				}
			}

			if(DBG) Log.v(TAG, "read() nRet=" + nRet);
			// A positive result is the number of bytes received and counts as success; a link-down
			// returns with no disconnect.
			if(nRet > 0)
			{
				mOperationSuccess = true;
				if(DBG) Log.v(TAG, "recv OK");
			}
			else if(nRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN)
			{
				if(DBG) Log.v(TAG, "recv LINKDOWN");
				return;
			}

			nRet = mDc3pClient.disConnect();
			check_result("disConnect",nRet,false,false);
		}
		else
		{
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.linkDown.ordinal());
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
	}
	
	
	public void setPathProcess(String setPathname)
	{
		int nRet;
		
		nRet = evtConnect(CONNECT_MODE,CONNECT_TIMEOUT,CONNECT_ACKLESS,CONNECT_AUTH,CONNECT_AUTHPASSWORD);
		if(DBG) Log.v(TAG, "evtConnect() nRet=" + nRet);
		if(nRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
		{
			if(DBG) Log.v(TAG, "setName() " + setPathname);
			// The name header carries the path typed by the user.
			nRet = mDc3pClient.setName(setPathname);
			check_result("setName",nRet,false,false);
			
			mProgressFileName = setPathname;
			
			// SETPATH_CREATE is passed as the set-path flag; a positive result marks success.
			byte flag = Dc3pIrSimpleCommonConstants.SETPATH_CREATE;
			nRet = mDc3pClient.setPath(flag);
			check_result("setPath",nRet,false,false);

			if(nRet > 0)
			{
				mOperationSuccess = true;
				if(DBG) Log.v(TAG, "recv OK");
			}
			else if(nRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN)
			{
				if(DBG) Log.v(TAG, "recv LINKDOWN");
				return;
			}

			nRet = mDc3pClient.disConnect();
			check_result("disConnect",nRet,false,false);
		}
		else
		{
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.linkDown.ordinal());
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Creates a client and opens it over IP in emulator mode or through the device file otherwise;
	 * after a successful open, nRet holds the setLongDeviceName result, so that result decides
	 * whether callers go on.
	 */
	private int evtOpen()
	{
			int nRet = Dc3pIrSimpleCommonConstants.RESULT_ERROR;

			mDc3pClient = new Dc3pIrSimpleClient();
			if(mDc3pClient != null)
			{
				if(EMULATOR == true)
				{
					nRet = mDc3pClient.open(this, DEVICEIPADDRESS,DEVICEKIND,DEVICEIPPORTNUMBER);
				}

				else
				{
					if(DBG) Log.v(TAG, "open DEVICE_FILE=" + DEVICE_FILE);
					nRet = mDc3pClient.open(this, DEVICE_FILE);
				}	
				check_result("open",nRet,false,false);
				if(nRet == 0)
				{
					mOpen = true;
					// The USB accessory link gets a 500 ms pause after open before the device
					// names are set.
					if(DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070)
					{
						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					nRet = mDc3pClient.setShortDeviceName(SHORT_DEVICENAME);
					check_result("setShortDeviceName",nRet,false,false);
					nRet = mDc3pClient.setLongDeviceName(LONG_DEVICENAME);
					check_result("setLongDeviceName",nRet,false,false);
				}
			}
				
			return(nRet);
	}
		
	/**
	 * Waits 500 ms, then closes the accessory PHY, the client and the host PHY in that order, and
	 * drops the client whether or not it had opened.
	 */
	private void evtClose()
	{	
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if(mDc3pClient != null)
		{
			if(mOpen == true)
			{
				if(mUsbAccessoryPhy != null)
				{
					mUsbAccessoryPhy.close();
					mUsbAccessoryPhy = null;
				}
				mDc3pClient.close();
					
				check_result("close()", 0, false, false);
					
				mOpen = false;

				if(mUsbHostPhyG0049 != null)
				{
					mUsbHostPhyG0049.close();
					mUsbHostPhyG0049 = null;
				}
			}
			mDc3pClient = null;
		}
	}
	
	/**
	 * Clears the link state from any earlier session, then connects plainly or with authentication
	 * and, on RESPONSE_OK, records the link protocol and the remote device name that fileInfoSet
	 * reads.
	 */
	private int evtConnect(int protocol,int timeout,boolean ackless,boolean authFlg,String password)
	{
		int iRet;
		mConnecting = false;
		mAbortReq = false;
		mLinkProtocol = null;
		mDestinationDeviceName = null;
			
		if(authFlg == false)
		{
			if(DBG) Log.v(TAG, "connect");
			
			iRet = mDc3pClient.connect(protocol,timeout,ackless);
			
			check_result("connect",iRet,false,false);
		}
		else
		{
			if(DBG) Log.v(TAG, "auth password=" + (password == null ? "null" : "****"));
			// Authentication needs a password; a null one returns RESULT_PARAM without contacting
			// the device, which is the case when the dialog returned none.
			if(password == null) return Dc3pIrSimpleCommonConstants.RESULT_PARAM;
				
			iRet = mDc3pClient.auth(protocol,password,timeout,ackless);
				
			check_result("auth",iRet,false,false);
		}

		if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
		{
			// Protocols other than IrSimple and IrDA leave mLinkProtocol null.
			int iProtocol = mDc3pClient.getLinkProtcol();
			if(iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRSIMPLE)
			{
				mLinkProtocol = new String("IrSimple");
			}
			else if(iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA)
			{
				mLinkProtocol = new String("IrDA");
			}
			if(DBG) Log.v(TAG, "mLinkProtocol=" + mLinkProtocol);
				
			mDestinationDeviceName = mDc3pClient.getDeviceName();
			if(DBG) Log.v(TAG, "mDestinationDeviceName=" + mDestinationDeviceName);
		}
		return(iRet);
	}
	
	
	/**
	 * Turns client status events into handler messages; link-up and link-down also set
	 * mConnecting, and send or receive events carry the byte count of that step, which
	 * handleMessage adds up.
	 */
	public void onCallBackStatus(int status,long dataSize)
	{
		if(status == Dc3pIrSimpleCommonConstants.STATUS_LINKUP)
		{
			if(DBG) Log.v(TAG, "STATUS_LINKUP");
			mConnecting = true;			

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.linkUp.ordinal());
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
		else if(status == Dc3pIrSimpleCommonConstants.STATUS_LINKDOWN)
		{
			if(DBG) Log.v(TAG, "STATUS_LINKDOWN");
			mConnecting = false;			

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.linkDown.ordinal());
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
		else if(status == Dc3pIrSimpleCommonConstants.STATUS_SEND)
		{
			if(DBG) Log.v(TAG, "STATUS_SEND");
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.sendProgress.ordinal());
			data.putLong( DispParam.fileSize.toString() , dataSize);
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
		else if(status == Dc3pIrSimpleCommonConstants.STATUS_RECV)
		{
			if(DBG) Log.v(TAG, "STATUS_RECV");

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong( DispParam.id.toString() , Display_Id.recvProgress.ordinal());
			data.putLong( DispParam.fileSize.toString() , dataSize);
			msg.setData(data);
			if(mHandler != null)
				mHandler.sendMessage(msg);
		}
		else
		{
			if(DBG) Log.v(TAG, "OTHER");

		}
	}
	
	/**
	 * Runs on the handler's thread and acts on the message kind; messages that arrive after
	 * onDestroy nulls mHandler are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{

		if(mHandler != null)
		{
			Bundle data = msg.getData();
			long id = data.getLong( DispParam.id.toString() );

			if(id == Display_Id.sendProgress.ordinal())
			{
				// Example: for a 10000-byte object with callbacks of 4000, 4000 and 2000 bytes the
				// percentages are 40, 80 and 100, and the first one ends the spinning state.
				mProgressSize += data.getLong(DispParam.fileSize.toString());
				int nSet = 0;
				if(mProgressSendFileSize > 0)
					nSet = (int)((mProgressSize * 100) / mProgressSendFileSize);
				if(DBG) Log.v(TAG, "handleMessage::sendProgress mProgressSize=" + mProgressSize + " nSet=" + nSet);
				if(mProgressDialog != null)
				{
					mProgressDialog.setMessage(mProgressFileName + "  \n" + mProgressSendFileSize + " bytes");
					if(mProgressIndeterminate && nSet > 0)
					{
						mProgressIndeterminate = false;
						mProgressDialog.setIndeterminate(mProgressIndeterminate);
					}
					mProgressDialog.setProgress(nSet);
				}
			}
			else if(id == Display_Id.recvProgress.ordinal())
			{
				mProgressSize += data.getLong(DispParam.fileSize.toString());
				int nSet = 0;
				if(DBG) Log.v(TAG, "handleMessage::recvProgress mProgressSize=" + mProgressSize);
				if(mProgressRecvFileSize == 0)
				{
					// The receive size is not known in advance, so the length header is read from
					// the client at the first progress step; a value of 0 or less keeps the bar
					// spinning while the byte count still grows.
					Long lengthHeaderValue = mDc3pClient.getLength();
					check_result("getLength" + lengthHeaderValue.toString(), 0, false, false);
					if(lengthHeaderValue > 0)
					{
						mProgressRecvFileSize = lengthHeaderValue;
					}
				}
				if(mProgressRecvFileSize > 0)
					nSet = (int)((mProgressSize * 100) / mProgressRecvFileSize);
				if(mProgressDialog != null)
				{
					// The receive text shows bytes received so far, while the send text shows the
					// object's total size.
					mProgressDialog.setMessage(mProgressFileName + "  " + mProgressSize + " bytes");
					if(mProgressIndeterminate && nSet > 0)
					{
						mProgressIndeterminate = false;
						mProgressDialog.setIndeterminate(mProgressIndeterminate);
					}
					mProgressDialog.setProgress(nSet);
				}
			}
			else if(id == Display_Id.linkUp.ordinal())
			{
				if(DBG) Log.v(TAG, "handleMessage::linkUp");
			}
			else if(id == Display_Id.linkDown.ordinal())
			{
				if(DBG) Log.v(TAG, "handleMessage::linkDown");

			}
			else if(id == Display_Id.resultDialog.ordinal())
			{
				if(DBG) Log.v(TAG, "handleMessage::resultDialog");
				// The progress dialog is closed first so the result dialog replaces it; either
				// button of the result dialog finishes the activity.
				if(mProgressDialog != null)
					mProgressDialog.dismiss();
				if(mHandler != null)
				{
					if(DBG) Log.v(TAG, "IrDAMessageDialog");
					OnConfirmListener lCL = new OnConfirmListener() 
					{			
						@Override
						public void onConfirm(EBOOLEAN ebool) 
						{		
							if(ebool == EBOOLEAN.OK) 
							{
								finish();
							}
						}

						@Override
						public void onCancel()
						{
							finish();
						}				
					};
					
					// After a user cancel the activity is already finishing, so no result dialog
					// is shown.
					if(mCancelProcess == false)
					{
						mMessageDialog = new IrDAMessageDialog(this, lCL);
						if(mOperationSuccess) 
						{
							mMessageDialog.show(this, getResources().getString(
									ResourceUtility.getStringId(getBaseContext(), "communication_success")));
						}
						else
						{
				    		mMessageDialog.show(this, getResources().getString(
				    		ResourceUtility.getStringId(getBaseContext(), "communication_fail")));
						}
					}
				}
				// An intent start reports success or failure back to its caller through the
				// activity result.
				if(mNormalStart == false)
				{
					if(mOperationSuccess) 
					{
						setResult(Activity.RESULT_OK);
					}
					else
					{
						setResult(Activity.RESULT_CANCELED);
					}
				}
			}
			else if(id == Display_Id.password.ordinal())
			{
				// The listener stores the password where sendFileProcess and the other steps read
				// it and releases the waiting worker; a null password cancels the session.
				OnPasswordSetListener lPSL = new OnPasswordSetListener()
				{
					@Override
					public void onPasswordSet(String password)
					{
						if(DBG) Log.v(TAG, "onPasswordSet() password=" + (password == null ? "null" : "****"));
						CONNECT_AUTHPASSWORD = password;
						mPasswordDialogEnable = false;
						if(password == null)
							cancelProcess();
					}
				};
				mPasswordDialog = new IrDAPasswordDialog(this, lPSL);
				mPasswordDialog.show(this);
			}
		}
		return true;
	}
	
	/**
	 * First pass opens the stream and sets the length header; each pass then checks for an abort,
	 * reads up to SEND_BUFFERSIZE bytes, and sends them with the final flag once everything is
	 * read, looping while the device answers RESPONSE_OK or RESPONSE_CONTINUE.
	 */
	public int sendFileBufferMode(String sendFilePathName,boolean content) throws FileNotFoundException, IOException
	{
		int iRet;
		int iCopySize = 0;
		FileInputStream fis = null;
		byte[] sendData = null;
		boolean openFlg = false;
		int iFileSize = 0;
		int iFileReadSize = 0;
		boolean bFinal = false;
		try
		{
			while(true)
			{
				if(openFlg == false)
				{
					bFinal = false;
					if(content)
					{
						ContentResolver resolver = mContext.getContentResolver();
						// Content URIs are opened through the ContentResolver, and their name
						// header is set again from the provider's display name.
						fis = (FileInputStream)resolver.openInputStream(mSendNowUri);
						Cursor metadataCursor = resolver.query(mSendNowUri, new String[] {OpenableColumns.DISPLAY_NAME,
								OpenableColumns.SIZE }, null, null, null);
						if (metadataCursor != null) 
						{
							try 
							{
								if (metadataCursor.moveToFirst()) 
								{
									mSendFilename = metadataCursor.getString(0);
									long length = metadataCursor.getInt(1);
									if (DBG) Log.v(TAG, "mSendFilename = " + mSendFilename + " length = " + length);
								}
							} 
							finally 
							{
								metadataCursor.close();
							}
						}
						iRet = mDc3pClient.setName(mSendFilename);
						check_result("setName",iRet,false,false);
						mProgressFileName = mSendFilename;
					}
					else
					{
						fis = new FileInputStream(sendFilePathName);
					}
					if(DBG) Log.v(TAG, "openFileInput");
					openFlg = true;
					// The size comes from available() on the opened stream and replaces the header
					// set earlier. Example: 10000 bytes with a 4096-byte buffer go out as 4096,
					// 4096 and 1808 bytes, the last with the final flag.
					iFileSize = fis.available();
					if(DBG) Log.v(TAG, "iFileSize=" + iFileSize);
					
					mSendFilesize = iFileSize;
					iRet = mDc3pClient.setLength(iFileSize);
					check_result("setLength",iRet,false,false);
					mProgressSendFileSize = mSendFilesize;
					// For vNote the encoder is started and set up from the file path, and its
					// encoded object size becomes the length header under DEFAULT_FINENAME_VNOTE;
					// a negative result ends the loop.
					if(mSendFileVnotePartial == true)
					{
						int iRet_vnote = mDc3pClient.vNoteEncodeBlockStart();
						if(DBG) Log.v(TAG, "vNoteEncodeBlockStart() iRet_vnote=" + iRet_vnote);
						if(iRet_vnote < 0)
							break;
						if(DBG) Log.v(TAG, "sendFilePathName=" + sendFilePathName);
						int iRet_vnote1 = IrDASampleCommon.encodeSetup(mDc3pClient,sendFilePathName);
						if(DBG) Log.v(TAG, "encodeSetup() nRet_vnote=" + iRet_vnote1);
						if(iRet_vnote1 < 0)
							break;

						iRet_vnote1 = mDc3pClient.vNoteEncodeGetObjectSize();
						if(DBG) Log.v(TAG, "mClient.vNoteEncodeGetObjectSize()nRet=" + iRet);
						iRet = mDc3pClient.setName(IrDASampleConfig.DEFAULT_FINENAME_VNOTE);
						check_result("setName",iRet,false,false);
						if(DBG) Log.v(TAG, "setLength filesize=" + iRet_vnote1);
						iRet = mDc3pClient.setLength(iRet_vnote1);
						check_result("setLength",iRet,false,false);
						mProgressSendFileSize = mSendFilesize;
					}
				}
				// An accepted abort turns the result into RESULT_CANCEL; otherwise the abort's own
				// result is returned.
				if(check_abort_request() == true)
				{
					iRet = mDc3pClient.abort();
					check_result("abort:Thread",iRet,false,false);
					if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
					{
						mAbortReq = false;
						iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
					}
					break;
				}
					
				if(iFileSize > iFileReadSize)
				{
					if(DBG) Log.v(TAG, "iFileSize=" + iFileSize + " iFileReadSize=" + iFileReadSize);
					iCopySize = iFileSize - iFileReadSize;
					if(iCopySize > SEND_BUFFERSIZE)
						iCopySize = SEND_BUFFERSIZE;
					
					if(mSendFileVnotePartial == false)
					{
						sendData = new byte[iCopySize];
						int iFileReadTmp = fis.read(sendData);
						iFileReadSize += iFileReadTmp;
						if(DBG) Log.v(TAG, "iFileReadSize" + iFileReadSize + " iCopySize=" + iCopySize);
					}
					else
					{
						
						// vNote reads a full buffer regardless of iCopySize, and the encoded block
						// may grow up to twice the input, hence the doubled output buffer.
						byte[] sendDataTmp = new byte[SEND_BUFFERSIZE];
						byte[] sendDataVnote = new byte[SEND_BUFFERSIZE*2];
						int iFileReadTmp = fis.read(sendDataTmp);
						iFileReadSize += iFileReadTmp;
						if(DBG) Log.v(TAG, "iFileReadSize" + iFileReadSize + " iCopySize=" + iCopySize);
						
						int iRet_vnote = mDc3pClient.vNoteEncodeBlockBuild(sendDataVnote,sendDataVnote.length,sendDataTmp,iFileReadTmp);
						if(DBG) Log.v(TAG, "vNoteEncodeBlockBuild() iRet_vnote=" + iRet_vnote);
						if(iRet_vnote <= 0)
						{
							// encoding failed: abort the transfer on the next pass
							mAbortReq = true;
							continue;
						}
						
						sendData = new byte[iRet_vnote];
						System.arraycopy( sendDataVnote , 0 , sendData , 0 , iRet_vnote );
					}
				}
				
				// For an empty stream no read happens, so the single send carries a null buffer
				// with the final flag.
				if(iFileSize == iFileReadSize)
					bFinal = true;
				
				iRet = mDc3pClient.send(sendData,bFinal);
				check_result("send(buffer)",iRet,false,false);
				sendData = null;
				if((iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK  ||
					iRet == Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE) &&
					bFinal == false)
				{
				}
				else
				{
					break;
				}
			}
		}
		finally
		{
			// The stream is closed even when a read or send throws.
			if (fis != null) 
			{
				if(DBG) Log.v(TAG, "fis.close");
				fis.close();
			}
		}
		// The encoder is stopped after the loop for every vNote object, whatever ended the loop.
		if(mSendFileVnotePartial == true)
		{
			int iRet_vnote = mDc3pClient.vNoteEncodeBlockStop();
			if(DBG) Log.v(TAG, "vNoteEncodeBlockStop() iRet_vnote=" + iRet_vnote);
		}
		return iRet;
	}

	/**
	 * Creates the target file, reads blocks of up to RECV_BUFFERSIZE bytes and appends each, and
	 * returns the total byte count at RESULT_EOF or the first other non-positive result unchanged.
	 */
	public int recvFileBufferMode(String recvFilePathName) throws FileNotFoundException, IOException
	{
		int iReadSize= 0;
		int iRet;
		FileOutputStream fos = null;
		byte[] buff = null;

		try
		{
			boolean openFlg = false;
			while(true)
			{
				try
				{
					if(openFlg == false)
					{
						fos = new FileOutputStream(recvFilePathName);
						if(DBG) Log.v(TAG, "FileOutputStream()");
						openFlg = true;
					}

					// An abort is honored only after some data has arrived; before that the loop
					// keeps reading.
					if(check_abort_request() == true && iReadSize > 0)
					{
						iRet = mDc3pClient.abort();
						check_result("abort:Thread",iRet,false,false);
						if(iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK)
						{
							mAbortReq = false;
							iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
						}
						break;
					}
					
					buff = new byte[RECV_BUFFERSIZE];
					iRet = mDc3pClient.read(buff);
					check_result("read(buffer)",iRet,false,true);
					if(iRet > 0)
					{
						fos.write(buff, 0, iRet);
						iReadSize += iRet;
						if(DBG) Log.v(TAG, "fos.write iRet=" + iRet + " iReadSize=" + iReadSize);
					}
					else if(iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF)
					{
						if(DBG) Log.v(TAG, "RESULT_EOF");
						iRet = iReadSize;
						break;
					}
					else
					{
						break;
					}
				}
				catch(OutOfMemoryError outOfMemoryError)
				{
					// If a buffer cannot be allocated, the exchange is aborted and RESULT_NOBUFFER
					// returned.
					if(DBG) Log.v(TAG, "outOfMemoryError");
					int iRetAbort = mDc3pClient.abort();
					check_result("abort",iRetAbort,false,true);
					iRet = Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER;
					break;
				}
			}
		}
		finally
		{
			// The output file is closed on every exit, including exceptions, and keeps whatever
			// was written.
			if (fos != null) 
			{
				if(DBG) Log.v(TAG, "fos.close()");
				fos.close();
			}
			buff = null;
		}
		return(iRet);
	}
	
	
	public boolean check_abort_request()
	{
		return(mAbortReq);
	}
	
	/**
	 * Logs the named result when DBG is on and, for error codes, records the matching message
	 * string; every call in this activity passes false for operation, so the operation block is
	 * skipped here, and read makes unknown positive values log as byte counts.
	 */
	public void check_result(String function,int result,boolean operation,boolean read)
	{
		if(operation == true)
		{
			switch(result)
			{
			case Dc3pIrSimpleCommonConstants.OPERATION_CONNECT:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_CONNECT");
				break;

			case Dc3pIrSimpleCommonConstants.OPERATION_DISCONNECT:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_DISCONNECT");
				break;

			case Dc3pIrSimpleCommonConstants.OPERATION_PUT:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_PUT");
				break;

			case Dc3pIrSimpleCommonConstants.OPERATION_GET:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_GET");
				break;

			case Dc3pIrSimpleCommonConstants.OPERATION_SETPATH:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_SETPATH");
				break;

			case Dc3pIrSimpleCommonConstants.OPERATION_ABORT:
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "OPERATION_ABORT");
				break;
			}
		}
		
		switch(result)
		{
			case Dc3pIrSimpleCommonConstants.RESULT_SUCCESS:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_SUCCESS");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_ERROR:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_ERROR");
				mOperationErrorInformation = MSG_RESULT_ERROR;
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_INUSE:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_INUSE");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_EOF:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_EOF");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_NOTFOUND");
				mOperationErrorInformation = MSG_RESULT_NOTFOUND;
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_CANCEL:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_CANCEL");
				mOperationErrorInformation = MSG_RESULT_CANCEL;
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_BADSTATE:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_BADSTATE");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_UNAUTH:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_UNAUTH");
				mOperationErrorInformation = MSG_RESULT_UNAUTH;
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_LINKDOWN");
				mOperationErrorInformation = MSG_RESULT_LINKDOWN;
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_NOBUFFER");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_NOHW:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_NOHW");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_NODATA:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_NODATA");
		break;

			case Dc3pIrSimpleCommonConstants.RESULT_PARAM:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESULT_PARAM");
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_OK:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_OK");
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_BADREQUEST");
				mOperationErrorInformation = MSG_RESPONSE_BADREQUEST;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_UNAUTH:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_UNAUTH");
				mOperationErrorInformation = MSG_RESPONSE_UNAUTH;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_FORBIDDEN:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_FORBIDDEN");
				mOperationErrorInformation = MSG_RESPONSE_FORBIDDEN;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_NOTFOUND");
				mOperationErrorInformation = MSG_RESPONSE_NOTFOUND;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_NOTACCEPTABLE:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_NOTACCEPTABLE");
				mOperationErrorInformation = MSG_RESPONSE_NOTACCEPTABLE;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_DBFULL:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_DBFULL");
				mOperationErrorInformation = MSG_RESPONSE_DBFULL;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_DBLOCKED:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_DBLOCKED");
				mOperationErrorInformation = MSG_RESPONSE_DBLOCKED;
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_CONTINUE:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_CONTINUE");
		break;

			case Dc3pIrSimpleCommonConstants.RESPONSE_SERVICEUNAVAIL:
		if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "RESPONSE_SERVICEUNAVAIL");
				mOperationErrorInformation = MSG_RESPONSE_SERVICEUNAVAIL;
		break;

		default:
			if(read == true)
			{
				if(DBG) Log.v(TAG, function + "() iRet=" + result + " " + "bytes");
				break;
			}
			if(operation == false && DBG) Log.v(TAG, function + "() iRet=" + result + " " + "Other Error");
		break;

		}

	}

	/**
	 * Polls once a second until the password listener or onPause clears the flag, so the worker
	 * may connect up to a second after the answer.
	 */
	private void waitPasswordInput()
	{
		while(mPasswordDialogEnable != false)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Asks the handler to open the password dialog; nothing is shown once mHandler is null.
	 */
	private void sendMessagePasswordRequest()
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong( DispParam.id.toString() , Display_Id.password.ordinal());
		msg.setData(data);
		if(mHandler != null)
			mHandler.sendMessage(msg);	
	}
	
	/**
	 * Asks the handler to show the result dialog; every worker path calls this as its last step.
	 */
	private void sendMessageResultDialogRequest()
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong( DispParam.id.toString() , Display_Id.resultDialog.ordinal());
		msg.setData(data);
		if(mHandler != null)
			mHandler.sendMessage(msg);		
	}

	
	/**
	 * Both the confirm and cancel paths finish the activity, because no session can run without
	 * the USB link.
	 */
	private void showUsbErrorDialog(String msg)
	{
		OnConfirmListener lCL = new OnConfirmListener() 
		{			
			@Override
			public void onConfirm(EBOOLEAN ebool) 
			{		
				if(ebool == EBOOLEAN.OK) 
				{
					finish();
				}
			}

			@Override
			public void onCancel()
			{
				finish();
			}				
		};
		mUsbMessageDialog = new IrDAMessageDialog(this, lCL);
		mUsbMessageDialog.show( this, msg );
	}
	
	
	// returns 0 when ready, 1 when the USB permission is missing, 2 when an error dialog is shown
	private int usbDeviceSetting()
	{
		int iRet = 0;
		// Only emulator mode uses a USB link; the IP and device-file paths need no setup and
		// return 0.
		if(EMULATOR == true)
		{	
			// Accessory path: attach check, permission check, then open; a missing permission
			// returns 1 with no dialog, and a successful open forces the IrDA protocol.
			if(DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070)
			{
				mUsbAccessoryPhy = new UsbAccessoryPhy();
				boolean lbRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
				if(lbRet == false)
				{
					mUsbAccessoryPhy = null;
					showUsbErrorDialog(
       						getResources().getString(ResourceUtility.getStringId(
       								getBaseContext(), "error_usb_not_attach_accessory_g0070")));
					iRet = 2;
				}
				else
				{
					lbRet = mUsbAccessoryPhy.checkHasPermission(getBaseContext());
					if(lbRet == false)
					{
						mUsbAccessoryPhy = null;
						iRet = 1;
					}
					else
					{

						int iRetOpen = mUsbAccessoryPhy.open(this);
						if(iRetOpen != 0)
						{
							mUsbAccessoryPhy = null;
							showUsbErrorDialog(
		       						getResources().getString(ResourceUtility.getStringId(
		       								getBaseContext(), "error_usb_not_attach_accessory_g0070")));
							iRet = 2;
						}
						else
						{
							CONNECT_MODE = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
						}
					}
				}
			}
			else if(DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049)
			{
				mUsbHostPhyG0049 = new UsbHostPhyG0049();
				boolean lbRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
				if(lbRet == false)
				{
					mUsbHostPhyG0049 = null;
					showUsbErrorDialog(
       						getResources().getString(ResourceUtility.getStringId(
       								getBaseContext(), "error_usb_not_attach_device_g0049")));
					iRet = 2;
				}
				else
				{
					lbRet = mUsbHostPhyG0049.checkHasPermission(getBaseContext());
					if(lbRet == false)
					{
						mUsbHostPhyG0049 = null;
						iRet = 1;
					}
					else
					{
						int iRetOpen = mUsbHostPhyG0049.open(getBaseContext());
						if(iRetOpen != 0)
						{
							mUsbHostPhyG0049 = null;
							showUsbErrorDialog(
		       						getResources().getString(ResourceUtility.getStringId(
		       								getBaseContext(), "error_usb_not_attach_device_g0049")));
							iRet = 2;
						}
						else
						{
							// The USB host link sends in 64000-byte chunks.
							SEND_BUFFERSIZE = 64*1000;
						}
					}
				}
			}
			else if(DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_AUTO)
			{
				// Auto mode tries the accessory first and the host second, and on success rewrites
				// DEVICEKIND so evtOpen and later steps see the concrete kind, for example the 500
				// ms pause after an accessory open.
				mUsbAccessoryPhy = new UsbAccessoryPhy();
				boolean lbRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
				if(DBG) Log.v(TAG, "Auto Usb mUsbAccessoryPhy.checkAttach()=" + lbRet);
				if(lbRet)
				{
					lbRet = mUsbAccessoryPhy.checkHasPermission(getBaseContext());
					if(lbRet == false)
					{
						mUsbAccessoryPhy = null;
						iRet = 1;
						if(DBG) Log.v(TAG, "Auto mUsbAccessoryPhy.checkHasPermission()=false");
					}
					else
					{
						int iRetOpen = mUsbAccessoryPhy.open(getBaseContext());
						if(iRetOpen != 0)
						{
							mUsbAccessoryPhy = null;
							showUsbErrorDialog(
		       						getResources().getString(ResourceUtility.getStringId(
		       								getBaseContext(), "error_usb_not_attach_accessory_g0070")));
							iRet = 2;
							if(DBG) Log.v(TAG, "Auto mUsbAccessoryPhy.open() != 0");
						}
						else
						{
							CONNECT_MODE = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
							DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070;
							if(DBG) Log.v(TAG, "Auto mUsbAccessoryPhy.open() = 0");
						}
					}
				}
				else
				{
					mUsbAccessoryPhy = null;
					mUsbHostPhyG0049 = new UsbHostPhyG0049();
					lbRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
					if(DBG) Log.v(TAG, "Auto Usb mUsbHostPhyG0049.checkAttach()=" + lbRet);
					if(lbRet)
					{
						lbRet = mUsbHostPhyG0049.checkHasPermission(getBaseContext());
						if(lbRet == false)
						{
							mUsbHostPhyG0049 = null;
							iRet = 1;
						}
						else
						{
							int iRetOpen = mUsbHostPhyG0049.open(getBaseContext());
							if(iRetOpen != 0)
							{
								mUsbHostPhyG0049 = null;
								showUsbErrorDialog(
			       						getResources().getString(ResourceUtility.getStringId(
			       								getBaseContext(), "error_usb_not_attach_device_g0049")));
								iRet = 2;
							}
							else
							{
								DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049;
								SEND_BUFFERSIZE = 64*1000;
							}
						}
					}
					else
					{
						mUsbHostPhyG0049 = null;
						// Neither link is attached, so one dialog names both.
						showUsbErrorDialog(
	       						getResources().getString(ResourceUtility.getStringId(
	       								getBaseContext(), "error_usb_not_attach_accessory_G0070_and_device_g0049")));
						iRet = 2;
					}
				}
			}
			else
			{
				iRet = 0;
			}
		}
		else
		{	
			iRet = 0;
		}
		return(iRet);	
	}

}
