/*
 * Runs an infrared OBEX receive server as an Android started service. A receive intent loads the
 * settings, prepares the USB link, posts an ongoing notification and starts a worker thread; that
 * thread opens a Dc3pIrSimpleServer, accepts connections and serves PUT, GET, SETPATH, DISCONNECT
 * and ABORT requests until the link drops, a countdown expires or a stop intent clears the loop.
 * The library reports link and transfer events through onCallBackStatus, which repackages them as
 * Bundle messages for handleMessage on the Handler's thread, where progress notifications, dialogs
 * and end-of-receive notifications are produced. Received files land under the intent's data path,
 * optionally decoded from vNote form and renamed, and their URIs are collected per connection. The
 * fields are shared by the worker thread, the library callback and the main thread, so onStart
 * must fill them before serverOperationStart launches the worker.
 */
package com.belsatec.android.irdasample.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;
import com.belsatec.android.io.obex.server.Dc3pIrSimpleServer;
import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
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
 * Started-only service that is both the library's status callback target and the callback of its
 * own Handler, so link and progress events from the worker thread end up in handleMessage.
 */
public class IrDASampleServerService extends Service
implements
IDc3pIrSimpleStatusCallBack,
Handler.Callback
{

	private static final String TAG = "IrDASampleServerService";
	/**
	 * Starts false and is only loaded from settings inside onStart's receive branch, so the log
	 * calls in onCreate, onBind and similar lifecycle methods of a fresh instance never fire.
	 */
	private boolean DBG;
	private static final boolean DBG_TOAST = true;
	/**
	 * The hardware and server settings from here through SERVICE_TIMEOUT are copied from
	 * IrDASampleSetting on each receive start; usbDeviceSetting may then overwrite CONNECT_MODE,
	 * DEVICEKIND and RECV_BUFFERSIZE.
	 */
	private boolean EMULATOR = false;
	private boolean DBG_FORCETPDISC = false;
	private boolean DBG_ABORTBUFFER = false;
	private String DEVICEIPADDRESS 	= null;
	private int DEVICEKIND 			= 0;
	private int DEVICEIPPORTNUMBER 	= 0;
	private String DEVICE_FILE = null;
	private String SHORT_DEVICENAME = null;
	private String LONG_DEVICENAME = null;
	private int CONNECT_MODE		= 0;
	private int CONNECT_TIMEOUT		= 0;
	private boolean CONNECT_AUTH;
	private String CONNECT_AUTHPASSWORD = null;
	/**
	 * Whatever the stored setting says, onStart sets this to true right after loading it, so the
	 * worker repeats accept and serve until stopped or timed out.
	 */
	private boolean CONTINUANCE_CONNECTION = false;
	private boolean SEND_DATAMODEFILE;
	private int SEND_BUFFERSIZE = 0;
	private boolean RECV_DATAMODEFILE;
	private int RECV_BUFFERSIZE = 0;
	/**
	 * Passed to CountDownTimer as its length, so it is in milliseconds.
	 */
	private int SERVICE_TIMEOUT	= 0;

	/**
	 * Running byte count built from the dataSize deltas of send and receive callbacks; reset to
	 * zero at the start of each PUT and GET.
	 */
	private long mProgressSize 				= 0;
	private String mProgressFileName 		= null;
	/**
	 * Total used for send percentages; evtGet sets it from the local file size, and evtPut sets it
	 * from the incoming Length header.
	 */
	private long mProgressSendFileSize 		= 0;
	/**
	 * Expected receive total, taken from the Length header in serverProcess before evtPut runs;
	 * zero means the percentage stays at 0.
	 */
	private long mProgressRecvFileSize 		= 0;
	/**
	 * Bundle keys for Handler messages; each is used through toString, which gives the constant's
	 * name.
	 */
	private enum DispParam {
		id,
		fileName,
		fileSize,
		fileTime,
		fileType
	}


	/**
	 * Event kinds carried in the "id" Bundle entry as a long ordinal, e.g. linkDown is stored as
	 * 1.
	 */
	private enum Display_Id {
		linkUp,
		linkDown,
		sendProgress,
		recvProgress
	}


	/**
	 * Set true after any successful operation and reset at the start of each PUT and GET;
	 * handleMessage reads it on link down to pick the success or failure dialog and to post the
	 * receive-finished notification.
	 */
	private boolean mOperationSuccess 	= false;
	/**
	 * Written by check_result only for the ERROR, UNAUTH, CANCEL, LINKDOWN and NOTFOUND results;
	 * other results leave the previous text in place.
	 */
	private String mOperationErrorInformation = null;

	private Dc3pIrSimpleServer mDc3pServer = null;
	/**
	 * True between a successful open in evtOpen and the close in evtClose; evtClose only closes
	 * the server and USB links while it is set.
	 */
	private boolean mOpen = false;
	private static final String MSG_RESULT_CANCEL				= "RESULT_CANCEL";
	private static final String MSG_RESULT_UNAUTH				= "RESULT_UNAUTH";
	private static final String MSG_RESULT_NOTFOUND				= "RESULT_NOTFOUND";
	private static final String MSG_RESULT_ERROR				= "RESULT_ERROR";
	private static final String MSG_RESULT_LINKDOWN				= "RESULT_LINKDOWN";

	/**
	 * Created when the service object is constructed, so its messages are handled on that thread's
	 * looper; every message goes to handleMessage because the service is its callback.
	 */
	private Handler mHandler=new Handler(this);
	private IrDASampleSetting mSetting = new IrDASampleSetting();

	/**
	 * Set from the library's link-up and link-down callbacks and cleared at each accept.
	 */
	private boolean mConnecting = false;
	/**
	 * Polled through check_abort_request by the buffered send and receive loops; cleared at each
	 * accept and after an abort response succeeds.
	 */
	private boolean mAbortReq = false;

	/**
	 * Volatile because the worker thread writes it and onStart's stop branch reads it in a loop on
	 * another thread; it is set only after evtOpen succeeds and cleared after evtClose.
	 */
	private volatile boolean mThreadAlive = false;
	/**
	 * Keeps the worker's accept loop running; the stop intent clears it.
	 */
	private boolean mContinuanceConnecting = false;
	private String mLinkProtocol = null;
	private String mDestinationDeviceName = null;


	/**
	 * Directory taken from the path of the starting intent's data URI; every received file name is
	 * resolved inside it.
	 */
	private String  mRecvPath = null;
	/**
	 * Path of the file written by the most recent PUT, updated when a decoded vNote is renamed;
	 * serverProcess adds its URI and NotifyRecvEnd links to it.
	 */
	private String writeFilePath = null;

 	/**
 	 * Milliseconds left on the service countdown, refreshed each tick and passed to accept, so
 	 * later connections only wait for what remains.
 	 */
 	private long mServiceTimeOut;
  	private boolean mServiceTimerExpired = false;

  	/**
  	 * URIs of files received on the current connection; a new list replaces it at each accepted
  	 * connection.
  	 */
  	private ArrayList<Uri> uris = null;

	/**
	 * Decode mode from the starting intent's extra; only VNOTE_DECODE_OP_DECODE turns on vNote
	 * decoding for matching file names.
	 */
	private int mRecvVnoteOperation = 0;
	/**
	 * True while the current PUT is being decoded as a vNote; evtPut decides it per request.
	 */
	private boolean mVntEncode = false;


	/**
	 * Metadata fields fetched from the decoder after a decoded receive; evtPut clears all six
	 * before each PUT.
	 */
	private String vNoteType=null ;
	private String vNoteSize = null;
	private String vNoteFileSize = null;
	private String vNoteFileName = null;
	private String vNoteSummary = null;
	private String vNoteDate = null;

  	private Notification mNotificationRecvStatus = null;

  	private Notification mNotificationRecvProgress = null;
	private NotificationManager        mNotificationManager;

	/**
	 * Id for the next receive-finished notification; starting at 100 keeps these ids apart from
	 * the Notification_Id ordinals 0 to 3, and incrementing it lets each finished file keep its
	 * own entry.
	 */
	private int mNotificationRecvCount = 100;

 	/**
 	 * Cleared when the service is started by a receive intent; handleMessage only posts
 	 * receive-finished and stop notifications while it is false.
 	 */
 	private boolean mNormalStart = true;

 	private UsbAccessoryPhy mUsbAccessoryPhy = null;
 	private UsbHostPhyG0049 mUsbHostPhyG0049 = null;

    /**
     * Ordinals serve as notification ids: Start is 0 and ProgressRecv is 3.
     */
    private enum Notification_Id{
        Start,
        ProgressSend,
        RecvStart,
        ProgressRecv,
    }

    /**
     * Earliest time in milliseconds at which the next receive progress notification may be posted.
     */
    private long mNotifyLatTime = 0;
    /**
     * Minimum gap in milliseconds between two progress notification updates.
     */
    private static long PROGRESS_UPDATE_INTERVAL = 1000L;

 	@Override
	public void onCreate() {
		if (DBG) {
			// DBG is still false here on a new instance because only onStart loads it.
			if (DBG) Log.v(TAG, "onCreate()");
   		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (DBG) {
			if (DBG) Log.v(TAG, "onBind()");
   		}
		// Returning null means clients cannot bind; the service is only driven by start intents.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (DBG) {
			if (DBG) Log.v(TAG, "onUnbind()");
   		}
		// False means onRebind is not requested when a client binds again.
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		if (DBG) {
			if (DBG) Log.v(TAG, "onRebind()");
   		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (DBG) {
			if (DBG) Log.v(TAG, "onStart():En");
   		}

   		// Fetched on every start because both branches use it, the receive branch for the ongoing
   		// notification and the stop branch to cancel it.
   		mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);


		// A null intent does nothing at all.
		if (intent != null) {
			String action = intent.getAction();
			Log.v(TAG, "action =" + action);
			/* 初期The動作がINTENTならばイベント処理を行う */
            if (IrDASampleIntent.ACTION_RECV.equals(intent.getAction())) {

    			if (DBG) {
    				Log.v(TAG, "Intent Start");
    	   		}
    			/* server threadが起動していたならば抜ける */
   	         	if (mThreadAlive == true) {
   			        Toast.makeText(IrDASampleServerService.this, new String("IrDA Service is starting"), Toast.LENGTH_SHORT).show();
    			     if (DBG) {Log.v(TAG, "onStart():Lv");}
    				return;
   	         	}

				// Per-session state is reset before anything else so a previous session's decode
				// flag or progress throttle does not carry over.
				mRecvVnoteOperation = 0;
				mVntEncode = false;
				mNotifyLatTime = 0;
   	         	mNormalStart = false;

   	         	// The intent must carry a data URI; its path is the directory for received files.
   	         	mRecvPath  = intent.getData().getPath();
				mRecvVnoteOperation = intent.getIntExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_NODECODE);
				if (DBG) {
					Log.v(TAG, "mRecvPath" + mRecvPath);
	     		}

				// Creates the recv directory under the app's files directory; a SecurityException
				// abandons the start before any setting is read.
				String recvFilePath = "/data/data/" + getPackageName() + "/files/recv/" ;
				File dirs = new File(recvFilePath);
				try {
            		if (! dirs.exists()) {
					    dirs.mkdirs();
	   				}
  				} catch (SecurityException e) {
					e.printStackTrace();
					return;
    			}

				// Same for the telecom subdirectory; mkdirs returning false is not checked, only a
				// SecurityException stops the start.
				recvFilePath = "/data/data/" + getPackageName() + "/files/recv/telecom";
				dirs = new File(recvFilePath);
				try {
            		if (! dirs.exists()) {
            			dirs.mkdirs();
	   				}
  				} catch (SecurityException e) {
					e.printStackTrace();
					return;
    			}
 	   			// Settings are reread on every receive start, so changes take effect on the next
 	   			// start without recreating the service.
 	   			DBG = mSetting.get_hw_debugout(this);
	   			EMULATOR = mSetting.get_hw_emulator(this);

	   			DEVICEIPADDRESS	= mSetting.get_hw_ipaddress(this);
	   			DEVICEKIND	= mSetting.get_hw_devicekind(this);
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
		   		CONTINUANCE_CONNECTION = mSetting.get_server_continuance_connection(this);
		   		SEND_DATAMODEFILE = mSetting.get_server_send_file(this);
		   		SEND_BUFFERSIZE = mSetting.get_server_send_buffersize(this);
		   		RECV_DATAMODEFILE = mSetting.get_server_recv_file(this);
		   		RECV_BUFFERSIZE = mSetting.get_server_recv_buffersize(this);
		   		SERVICE_TIMEOUT = mSetting.get_server_service_timeout(this);
			   	CONTINUANCE_CONNECTION = true;
		   		mConnecting = false;
				mAbortReq = false;
				mThreadAlive = false;
				mContinuanceConnecting = false;
				mServiceTimerExpired = false;
				// The first accept may wait for the whole service timeout; the countdown shortens
				// this for later accepts.
				mServiceTimeOut = SERVICE_TIMEOUT;
	  			mOpen = false;


	  		    // Result 1 means the USB link lacks permission and 2 means it is absent or failed
	  		    // to open; either way the start ends before any notification or worker thread.
	  		    int nRet = usbDeviceSetting();
	  		    if (nRet == 1) {
		  	         	return;
	  		    } else if (nRet == 2) {
		  	         	return;
	  		    }


		        // Order matters: the ongoing notification is posted before the worker starts, so a
		        // quick link-down cannot cancel a notification that does not yet exist.
		        Toast.makeText(IrDASampleServerService.this, new String("Start IrDA Service"), Toast.LENGTH_SHORT).show();
		        NotifyService();
				serverOperationStart();
	   		} else if (IrDASampleIntent.ACTION_RECV_STOP.equals(action)) {
	   			if (mThreadAlive == true) {
	   		        mContinuanceConnecting = false;

	   		        mServiceTimerExpired = true;          	// set before the transport is disconnected

		        	// Marked expired above, the worker's loop exits once serverProcess returns
		        	// instead of accepting again.
		        	int iTpDiscRet = mDc3pServer.transportDisConnect();
	    			check_result("transportDisConnect", iTpDiscRet, false, false);

	            	// Removes the ongoing notification right away rather than waiting for the
	            	// timer path in handleMessage.
	            	NotifyCancel(Notification_Id.Start.ordinal());
	   		        // Blocks this thread until the worker clears mThreadAlive, which happens only
	   		        // after evtClose, so the stop intent returns with the server closed.
	   		        while (mThreadAlive) {

	   		        }
	   			}

    			if (DBG) {Log.v(TAG, "onStart():Lv"); }
	   		} else {
	    		if (DBG) {
	    			Log.v(TAG, "onStart():LV");
	      		}
	   		}
		}
	}

    /**
     * Resets progress totals, starts the service countdown, then launches the worker thread that
     * owns the whole open, serve and close cycle.
     */
    public void serverOperationStart() {
		mProgressSendFileSize = 0;
		mProgressRecvFileSize = 0;
		mProgressFileName = null;

        // Ticks every 1000 ms and stores the remaining time; e.g. with SERVICE_TIMEOUT 60000,
        // after about 15 seconds mServiceTimeOut is roughly 45000, and onFinish marks the service
        // expired, which ends the accept loop after the current session.
        new CountDownTimer((SERVICE_TIMEOUT  ), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            	mServiceTimeOut = millisUntilFinished;
            }
            @Override
            public void onFinish() {
            	mServiceTimerExpired = true;
            }
       }.start();

		// Everything on this thread may block in the library; UI work reaches the main thread only
		// through mHandler.
		Thread th = new Thread() {
	        @Override
	        public void run() {

				int iRet;
				iRet = evtOpen();
				// If the open fails the thread ends at once, leaving mThreadAlive false and
				// skipping evtClose.
				if (iRet ==0) {
					mThreadAlive = true;

					// Each pass runs one accept and one request loop; the loop ends when the
					// countdown expires or the stop intent clears mContinuanceConnecting.
					if (CONTINUANCE_CONNECTION == true) {
						mContinuanceConnecting = true;
				        while (mContinuanceConnecting == true) {

						    if (mServiceTimerExpired == true) {
						    	break;
						    }

							    /* サーバメイン処理 */
						    serverProcess();
 				       }
				    } else {
					    serverProcess();
				    }
					// mThreadAlive is cleared only after closing, which is what onStart's stop
					// branch waits for.
					evtClose();
					if (DBG) {Log.v(TAG, "Thread::serverProcess::finished");}
					mThreadAlive = false;
				}

				return;
	        }
		};
		th.start();
        return;
     }

    /**
     * Waits for one connection and then serves requests on it until a disconnect or link loss; if
     * the accept fails it posts a linkDown message so handleMessage still runs its end-of-session
     * handling.
     */
    public void serverProcess() {
    	int iRet;
    	boolean bLinkUp = true;

    	if (DBG) {Log.v(TAG, "evtAccept protocol=" + CONNECT_MODE + "timeout=" + CONNECT_TIMEOUT); }
    	iRet = evtAccept(CONNECT_MODE, CONNECT_TIMEOUT);
    	if (DBG) {Log.v(TAG, "evtAccept iRet=" + iRet + "protocol=" + CONNECT_MODE + "timeout=" + CONNECT_TIMEOUT); }
 		if (iRet == 0) {

		    // Each accepted connection starts a fresh URI list, so the list only holds files from
		    // this connection.
		    if (uris != null) {
	            uris = null;
		    }

		    uris = new ArrayList<Uri>();
		    // bLinkUp turns false on DISCONNECT, on any link-down result, or when a response
		    // reports link loss.
		    while (bLinkUp == true) {
	    	    // Returns either an operation code or a negative result such as RESULT_LINKDOWN;
	    	    // the branches below test both kinds.
	    	    iRet = mDc3pServer.waitRequest();
	    	    check_result("waitRequest", iRet, true, false);

	    	    if (iRet == Dc3pIrSimpleCommonConstants.OPERATION_PUT) {
	    			if (DBG) {Log.v(TAG, "waitRequest PUT START"); }
 	    			// The Length header is read before evtPut so the receive percentage has a
 	    			// total; e.g. a header of 120000 with 30000 bytes received gives 25.
 	    			mProgressRecvFileSize = mDc3pServer.getLength();
        			Long nLen = mProgressRecvFileSize;
         			// Passing 0 makes check_result log the length as a success.
         			check_result("getLength" + nLen.toString(), 0, false, false);

     	    		try {
                        iRet = evtPut();
    	    			check_result("evtPut", iRet, false, true);
    		    	} catch (FileNotFoundException e) {
            	        e.printStackTrace();
            	        if (DBG) {Log.v(TAG, "evtPut FileNotFoundException");}
		 				bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
		 				iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
		    		} catch (IOException e) {
		    	        e.printStackTrace();
		    	        if (DBG) {Log.v(TAG, "evtPut IOException");}
		 				bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
		 				iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
            		}

    				// Zero or a positive byte count counts as success, and the file's URI is
    				// recorded using writeFilePath, which already points to the renamed file after
    				// a vNote decode.
    				if (iRet >= 0) {
    					mOperationSuccess = true;
        			    if (DBG) {Log.v(TAG, "read SUCCESS");}
        			    uris.add(Uri.fromFile(new File(writeFilePath)));
    	    			} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
    					bLinkUp = false;
    	    			if (DBG) {Log.v(TAG, "read LINKDOWN");}
    	    		}
			    	if (DBG) {Log.v(TAG, "PUT END"); }
	    	    } else if (iRet == Dc3pIrSimpleCommonConstants.OPERATION_GET) {
	    			if (DBG) {Log.v(TAG, "waitRequest GET START"); }
    	    		try {
    	    			iRet = evtGet();
    	    			if (DBG) {Log.v(TAG, "evtGet iRet=" + iRet);}

		    		} catch (FileNotFoundException e) {
            	        e.printStackTrace();
       		 	        if (DBG) {Log.v(TAG, "evtGet FileNotFoundException");}
		 				// A missing file gets NOTFOUND while other I/O failures get BADREQUEST;
		 				// both set the result to RESULT_NOTFOUND.
		 				bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND);
  		 			    iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
		    		} catch (IOException e) {
		    	        e.printStackTrace();
		    	        if (DBG) {Log.v(TAG, "evtGet IOException");}
 		 				bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
  		 			    iRet = Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND;
    	    		}
            		check_result("evtGet", iRet, false, false);

    				if (iRet == 0) {
    					mOperationSuccess = true;

    	    			if (DBG) {Log.v(TAG, "evtGet SUCCESS"); }
    	    		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
     					bLinkUp = false;
			   	        if (DBG) {Log.v(TAG, "evtGet LINKDOWN");}
   	    		}
			    	if (DBG) {Log.v(TAG, "GET END"); }
	    	    } else if (iRet == Dc3pIrSimpleCommonConstants.OPERATION_SETPATH) {
	    			if (DBG) {Log.v(TAG, "waitRequest SETPATH"); }
	    			// The SETPATH body is read into a 10-byte buffer and the name is only logged;
	    			// no directory changes, and any non-negative read result is acknowledged with
	    			// OK.
	    			byte buff[]= new byte[10];

	    			String headName = mDc3pServer.getName();
		    		if (DBG) {Log.v(TAG, "SETPATH::getName=" + headName);}
	    			iRet = mDc3pServer.read(buff);
	    			check_result("read(buff)", iRet, false, true);
	    			if (DBG) {Log.v(TAG, "SETPATH iRet=" + iRet); }

 	    	    	if (iRet >= 0) {
        			    if (DBG) {Log.v(TAG, "read SUCCESS");}
   		 				bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);
   		 				mOperationSuccess = true;
    	    		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
     					bLinkUp = false;
			   	        if (DBG) {Log.v(TAG, "read LINKDOWN");}
   	    		}
			    	if (buff != null) {
			    		buff = null;
			    	}
			    	if (DBG) {Log.v(TAG, "SETPATH END"); }
	    	    } else if (iRet == Dc3pIrSimpleCommonConstants.OPERATION_DISCONNECT) {
	    			if (DBG) {Log.v(TAG, "waitRequest DISCONNECT"); }
	 				// The response result is ignored because the link is treated as ended after a
	 				// disconnect either way.
	 				evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);
		    		bLinkUp = false;
	    	    } else if (iRet == Dc3pIrSimpleCommonConstants.OPERATION_ABORT) {
			    	if (DBG) {Log.v(TAG, "waitRequest ABORT"); }
			    	// An abort arriving between requests is acknowledged; the connection stays up
			    	// unless the response reports link loss.
			    	bLinkUp = evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_OK);
	    	    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
			    	if (DBG) {Log.v(TAG, "waitRequest LINKDOWN"); }
			    	bLinkUp = false;
			     }
    	    }

		    // In continuance mode a one-second pause separates the end of one session from the
		    // next accept.
		    if (CONTINUANCE_CONNECTION == true) {
			    try {
				    Thread.sleep(1000);
   			    } catch (InterruptedException e) {
   			    }
 		    }

    	} else {
    		Message msg= new Message();
    		Bundle data = new Bundle();
    		data.putLong(DispParam.id.toString(), Display_Id.linkDown.ordinal());
    		msg.setData(data);
    		if(mHandler != null) {
    			mHandler.sendMessage(msg);
    		}
    	}


    	return;
    }

    /**
     * Creates a new server object and opens it over the IP emulator transport or the device file,
     * depending on the emulator setting, then sets both device names; when the open succeeds, the
     * returned value is the result of setLongDeviceName.
     */
    private int evtOpen() {
		int iRet = 0;

		mDc3pServer = new Dc3pIrSimpleServer();
 		if ( mDc3pServer != null ) {
   			if (EMULATOR == true) {
    			iRet = mDc3pServer.open(this, DEVICEIPADDRESS, DEVICEKIND, DEVICEIPPORTNUMBER);
   			} else {
    			iRet = mDc3pServer.open(this, DEVICE_FILE);
   			}
			check_result("open", iRet, false, false);

   			if (iRet == 0) {
   	  			mOpen = true;

				// The USB accessory kind waits 500 ms after opening before the device names are
				// set.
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

		return iRet;
    }

 	/**
 	 * Waits 500 ms, then closes the USB accessory before the server and the USB host link after
 	 * it, and drops the server object even when it was never opened.
 	 */
 	private void evtClose() {

 		try {
				   Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		  if (mDc3pServer != null) {
			 if (mOpen == true) {
	        	if (mUsbAccessoryPhy != null) {
	        		mUsbAccessoryPhy.close();
	        		mUsbAccessoryPhy = null;
	        	}

 				 mDc3pServer.close();
				 check_result("close()", 0, false, false);
		         mOpen = false;
	          	 if (mUsbHostPhyG0049 != null) {
		        		mUsbHostPhyG0049.close();
		        		mUsbHostPhyG0049 = null;
		        	}
			 }
			 mDc3pServer = null;
   	   	  }
		  return;
  	}

	/**
	 * Clears the per-connection flags and peer details, waits for a peer, and handles a password
	 * challenge; on success it records the link protocol and the peer's device name for this
	 * connection.
	 */
	private int evtAccept(int protocol, int timeout) {

		mAbortReq = false;
		mConnecting = false;
		mLinkProtocol = null;
		mDestinationDeviceName = null;

 		if (DBG) {Log.v(TAG, "mDc3pServer.accept() protocol" + protocol + "timeout" + mServiceTimeOut); }

   	    // The timeout is whatever is left on the service countdown, narrowed to int, not
   	    // CONNECT_TIMEOUT.
   	    int iRet = mDc3pServer.accept(protocol, (int)mServiceTimeOut);
   	    check_result("accept", iRet, false, false);
		if (iRet == 0) {
			if (DBG) {Log.v(TAG, "accept()=SUCCESS");  }
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_UNAUTH) {
			if (DBG) {Log.v(TAG, "accept() UNAUTH + CONNECT_AUTH=" + CONNECT_AUTH); }

			// With authentication enabled the password exchange uses CONNECT_TIMEOUT; any failure
			// except link loss is answered with BADREQUEST, and with authentication disabled the
			// connection is always rejected with BADREQUEST.
			if (CONNECT_AUTH == true) {
	  		    iRet = mDc3pServer.authAccept(CONNECT_AUTHPASSWORD, CONNECT_TIMEOUT);
     		    check_result("authAccept", iRet, false, false);

     		   	if (iRet == 0) {
  				 	if (DBG) {Log.v(TAG, "authAccept()=SUCCESS"); }
       		    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_BADSTATE) {
           		    if (DBG) {Log.v(TAG, "authAccept()=BADSTATE"); }
       			    evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
       		    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND) {
       			    if (DBG) {Log.v(TAG, "authAccept()=NOTFOUND"); }
       			    evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
       		    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
       			    if (DBG) {Log.v(TAG, "authAccept()=LINKDOWN"); }
       		    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_UNAUTH) {
       			    if (DBG) {Log.v(TAG, "authAccept()=UNAUTH"); }
  			        evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
       		    } else {
       			    if (DBG) {Log.v(TAG, "authAccept()=OTHER iRet=" + iRet); }
  			        evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
     		    }
 			} else {
 				if (DBG) {Log.v(TAG, "UNAUTH reject accept() OTHER iRet=" + iRet); }
		        evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
			}
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_BADSTATE) {
			if (DBG) {Log.v(TAG, "accept()=BADSTATE"); }
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND) {
			if (DBG) {Log.v(TAG, "accept()=NOTFOUND"); }
		} else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
			if (DBG) {Log.v(TAG, "accept()=LINKDOWN"); }
  		} else {
			if (DBG) {Log.v(TAG, "accept()=OTHER iRet=" + iRet); }
 		}

		// When iRet equals RESPONSE_OK, the protocol name is set to IrSimple or IrDA and stays
		// null for any other protocol value.
		if (iRet == Dc3pIrSimpleCommonConstants.RESPONSE_OK) {
			int iProtocol = mDc3pServer.getLinkProtcol();
		    if (iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRSIMPLE) {
		    	mLinkProtocol = new String ("IrSimple");
		    } else if (iProtocol == Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA) {
		    	mLinkProtocol = new String ("IrDA");
		    }
 			if (DBG) {Log.v(TAG, "mLinkProtocol=" + mLinkProtocol); }

 			mDestinationDeviceName = mDc3pServer.getDeviceName();
 			if (DBG) {Log.v(TAG, "mDestinationDeviceName=" + mDestinationDeviceName); }
 		}

		return iRet;
   	}

	/**
	 * Sends one response code and reports whether the link is still up; only RESULT_LINKDOWN
	 * yields false, so other failures leave the request loop running.
	 */
	private boolean evtResponse(int responseCode) {
		boolean bLinkUp = true;


		int iRet = mDc3pServer.response(responseCode);
		if (iRet == 0) {
  	    	if (DBG) {Log.v(TAG, "response()=SUCCESS");}
	    } else if (iRet == Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN) {
	    	bLinkUp = false;
  	    	if (DBG) {Log.v(TAG, "response()=LINKDOWN");}
	    }  else {
  	    	if (DBG) {Log.v(TAG, "response()=OTHER iRet=" + iRet);}
	    }

		return bLinkUp;
 	}

	/**
	 * Reads the PUT headers, resolves the target path inside mRecvPath, opens the receive progress
	 * notification and then receives the body either straight to file or through the buffered
	 * loop; a name that escapes the receive directory throws FileNotFoundException before anything
	 * is written.
	 */
	private int evtPut() throws FileNotFoundException, IOException {
	    if (DBG) {Log.v(TAG, "evtPut");}

    	String headName = mDc3pServer.getName();
    	String headType = mDc3pServer.getType();
    	String headTime = mDc3pServer.getTime();
    	long headLength = mDc3pServer.getLength();
		if (DBG) {Log.v(TAG, "evtPut::getName=" + headName);}
 		if (DBG) {Log.v(TAG, "evtPut::getType=" + headType);}
 		if (DBG) {Log.v(TAG, "evtPut::getTime=" + headTime);}
 		if (DBG) {Log.v(TAG, "evtPut::getLength=" + headLength); }

  		mProgressFileName = headName;
		mProgressSendFileSize = headLength;

 	    mProgressSize = 0;
 	    mOperationSuccess = false;

  	    vNoteType = null;
  		vNoteSize = null;
  		vNoteFileSize = null;
  		vNoteFileName = null;
  		vNoteSummary = null;
  		vNoteDate = null;

  		writeFilePath = resolveInside(mRecvPath, headName);
    	if (DBG) {Log.v(TAG, "writeFilePath=" + writeFilePath); }

  		if (DBG) {Log.v(TAG, "mRecvVnoteOperation=" + mRecvVnoteOperation); }

		// Decoding needs both the file suffix and the intent option; e.g. "memo.vnt" or "MEMO.VNT"
		// with the decode option is decoded, while "memo.Vnt" is not because neither suffix
		// matches.
		mVntEncode = ((headName.endsWith("vnt")) || (headName.endsWith("VNT")))
				&& (mRecvVnoteOperation == IrDASampleIntent.VNOTE_DECODE_OP_DECODE);

		// The progress notification is built before any data arrives so recvProgress messages have
		// a notification to update.
		NotifyProgressRecvInit();

		int iRet;
	    // The library writes the file itself only in file mode without decoding; a decoded vNote
	    // always goes through the buffered loop because its bytes must pass through the decoder.
	    if ((RECV_DATAMODEFILE == true) && (mVntEncode == false)) {
	    	if (DBG) {Log.v(TAG, "evtPut read(file)"); }
		    iRet = mDc3pServer.read(writeFilePath);
		    check_result("read(file)" + writeFilePath, iRet, false, true);
	    } else {
	    	if (DBG) {Log.v(TAG, "evtPut read(buffer)"); }
	    	iRet = recvFileBufferMode(writeFilePath);
	    	check_result("recvFileBufferMode", iRet, false, true);
		}

	    return iRet;
	}

	/**
	 * Resolves the requested name inside the app's files directory, takes its size for the Length
	 * header and progress, then sends it in file or buffered mode; a missing file throws
	 * FileNotFoundException from the open, which serverProcess answers with NOTFOUND.
	 */
	private int evtGet() throws FileNotFoundException, IOException {
	    if (DBG) {Log.v(TAG, "evtGet");}

    	String headName = mDc3pServer.getName();
    	String headType = mDc3pServer.getType();
    	String headTime = mDc3pServer.getTime();
    	long headLength = mDc3pServer.getLength();
		if (DBG) {Log.v(TAG, "evtGet::getName=" + headName);}
 		if (DBG) {Log.v(TAG, "evtGet::getType=" + headType);}
 		if (DBG) {Log.v(TAG, "evtGet::getTime=" + headTime);}
 		if (DBG) {Log.v(TAG, "evtGet::getLength=" + headLength); }

 		mProgressFileName = headName;
 		mProgressSize = 0;
 		mOperationSuccess = false;

 		String readFilePath = resolveInside("/data/data/" + getPackageName() + "/files", headName);
 	   	//evtGet mProgressSendFileSize = file size;
		mProgressSendFileSize = 0;
    	FileInputStream fis = null;
    	try {
   	    	fis = new FileInputStream(readFilePath);
   	    	// available() on the freshly opened stream serves as the file size; the stream is
   	    	// closed at once because the send step opens the file again.
   	    	mProgressSendFileSize = fis.available();
    	} finally {
    		if (fis != null) {
    	    	fis.close();
    		}
    	}

    	int iRet;
     	// The Length header is set only for a non-empty file; an empty file is sent without one.
     	if (mProgressSendFileSize > 0) {
       	    iRet = mDc3pServer.setLength(mProgressSendFileSize);
       	    check_result("setLength", iRet, false, false);
    	}

 	   	if (headName.length() == 0) {
    	   	iRet = mDc3pServer.response(Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND);
		    check_result("response", iRet, false, false);

	    	iRet = Dc3pIrSimpleCommonConstants.RESPONSE_NOTFOUND;
     	   	return iRet;
       	} else if (SEND_DATAMODEFILE == true) {
	    	if (DBG) {Log.v(TAG, "send(file)"); }
            iRet = mDc3pServer.send(readFilePath);
	    	check_result("send(file)" + readFilePath, iRet, false, false);
		} else {
	    	if (DBG) {Log.v(TAG, "send(buff)"); }
	    	iRet = sendFileBufferMode(readFilePath);
	    	check_result("sendFileBufferMode", iRet, false, false);
		}

	    return iRet;
	}

	/**
	 * Called by the library while it works; each recognized status becomes a Message carrying a
	 * Display_Id ordinal, plus the byte delta for send and receive, so notification and dialog
	 * work runs on the Handler's thread.
	 */
	@Override
	public void onCallBackStatus(int status, long dataSize) {
 		if (status == Dc3pIrSimpleCommonConstants.STATUS_LINKUP) {
 			if (DBG) {Log.v(TAG, "STATUS_LINKUP");	}
  		    // Link state flags are set here directly, before the message is queued.
  		    mConnecting = true;

     		Message msg= new Message();
     		Bundle data = new Bundle();
     		data.putLong(DispParam.id.toString(), Display_Id.linkUp.ordinal());
     		msg.setData(data);
     		if(mHandler != null) mHandler.sendMessage(msg);

     	} else if (status == Dc3pIrSimpleCommonConstants.STATUS_LINKDOWN) {
    	    if (DBG) {Log.v(TAG, "STATUS_LINKDOWN");}
    	    mConnecting = false;

    		Message msg= new Message();
     		Bundle data = new Bundle();
     		data.putLong(DispParam.id.toString(), Display_Id.linkDown.ordinal());
     		msg.setData(data);
     		if(mHandler != null) mHandler.sendMessage(msg);

     	} else if (status == Dc3pIrSimpleCommonConstants.STATUS_SEND) {
    	    if (DBG) {Log.v(TAG, "STATUS_SEND");}

    		Message msg= new Message();
     		Bundle data = new Bundle();
     		data.putLong(DispParam.id.toString(), Display_Id.sendProgress.ordinal());
       		data.putLong(DispParam.fileSize.toString(), dataSize);
			msg.setData(data);
     		if(mHandler != null) mHandler.sendMessage(msg);
     	} else if (status == Dc3pIrSimpleCommonConstants.STATUS_RECV) {
    	    if (DBG) {Log.v(TAG, "STATUS_RECV");}

    		Message msg= new Message();
     		Bundle data = new Bundle();
     		data.putLong(DispParam.id.toString(), Display_Id.recvProgress.ordinal());
       		data.putLong(DispParam.fileSize.toString(), dataSize );
			msg.setData(data);
     		if(mHandler != null) mHandler.sendMessage(msg);
     	} else {
     		if (DBG) {Log.v(TAG, "OTHER");	}
  	    }
  	}

	/**
	 * Applies the queued events: send and receive deltas grow mProgressSize and yield a percentage
	 * (nSet, only logged), receive progress refreshes the notification, and link-down shows the
	 * result dialog and posts the end-of-receive notifications; it always reports the message as
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
    	if(mHandler != null) {

    	    int nSet = 0;
    	    Bundle params = msg.getData();
        	long id = params.getLong(DispParam.id.toString());
        	if (id == Display_Id.sendProgress.ordinal()) {
  		         mProgressSize = mProgressSize + params.getLong(DispParam.fileSize.toString());
  			    if (DBG) {Log.v(TAG, "handleMessage::sendProgress mProgressSize=" + mProgressSize);}

 			    if (mProgressSendFileSize > 0) {
    				   // Integer percentage of the send total; e.g. 30000 of 120000 bytes gives
    				   // 25, and with no known total it stays 0.
    				   nSet = (int)((mProgressSize * 100) / mProgressSendFileSize);
    			}

      			if (DBG) {Log.v(TAG, mProgressFileName + " mProgressSendFileSize=" + mProgressSendFileSize + "nSet=" + nSet);}

        	} else if (id == Display_Id.recvProgress.ordinal()) {
   		         mProgressSize = mProgressSize + params.getLong(DispParam.fileSize.toString());
   			    if (DBG) {Log.v(TAG, "handleMessage::recvProgress mProgressSize=" + mProgressSize);}

 			    if (mProgressRecvFileSize > 0) {
    				   nSet = (int)((mProgressSize * 100) / mProgressRecvFileSize);
    			}

      			if (DBG) {Log.v(TAG, "mProgressSize=" + mProgressSize + " mRecvFileSize=" + mProgressRecvFileSize + " nSet=" + nSet);}
       	 		// Only receive progress updates a notification; send progress is just counted and
       	 		// logged.
       	 		NotifyProgressRecvUpdate();
        	} else if (id == Display_Id.linkUp.ordinal()) {
  			    if (DBG) {Log.v(TAG, "handleMessage::linkUp");}
        	} else if (id == Display_Id.linkDown.ordinal()) {
  			    if (DBG) {Log.v(TAG, "handleMessage::linkDown");}

 				 // The success or failure dialog appears only when not in continuance mode; its
 				 // listener ignores both answers.
 				 if (CONTINUANCE_CONNECTION == false) {

					OnConfirmListener lCL = new OnConfirmListener() {
						@Override
						public void onConfirm(EBOOLEAN result) {

						}
						@Override
						public void onCancel() {
						}
					};
					IrDAMessageDialog msgDialog  =
							new IrDAMessageDialog(this, lCL);
					if (mOperationSuccess == true) {
					msgDialog.show(this, getResources().getString(ResourceUtility.getStringId(getBaseContext(),
							"communication_success")));
					} else {
					msgDialog.show(this, getResources().getString(ResourceUtility.getStringId(getBaseContext(),
							"communication_fail")));
					}
 				 }

        		// For intent-started sessions, a successful receive gets a finished notification
        		// and its progress notification is removed; mOperationSuccess is cleared first so
        		// a later link-down does not post it again.
        		if (mNormalStart == false) {
 			        if ((mOperationSuccess == true) && (uris != null)) {
				          mOperationSuccess = false;
				          NotifyRecvEnd();
				          NotifyCancel(Notification_Id.ProgressRecv.ordinal());
			        }
  				    if (DBG) {Log.v(TAG, "mServiceTimerExpired=" + mServiceTimerExpired); }
  				    // Once the countdown has expired or a stop was requested, the ongoing service
  				    // notification is removed along with a toast.
  				    if (mServiceTimerExpired == true) {
  				    	if (DBG) {Log.v(TAG, "cancelNotification()"); }
  				        Toast.makeText(IrDASampleServerService.this, new String("Stop IrDA Service"), Toast.LENGTH_SHORT).show();
  				        NotifyCancel(Notification_Id.Start.ordinal());
  				    }
        		}
        	}
    	}
		return true;
	}

 	/**
 	 * Receives the PUT body in chunks of RECV_BUFFERSIZE, writing raw or vNote-decoded bytes to
 	 * the file, and returns the byte total at EOF or the failing result code; e.g. reads of 64000,
 	 * 64000 and 1200 bytes followed by EOF return 129200. An OutOfMemoryError answers the peer
 	 * with DBFULL and returns RESULT_LINKDOWN if that response saw link loss, otherwise
 	 * RESULT_NOBUFFER.
 	 */
 	public int recvFileBufferMode(String recvFilePathName) throws FileNotFoundException, IOException {
    	FileOutputStream fos = null;
    	boolean openFlg = false;
    	int iRet;
   		byte[] buff_dec = null;
		int iReadSize = 0;

		if (DBG) {Log.v(TAG, "mVntEncode=" + mVntEncode); }

		if (mVntEncode == true) {
	 	    // The decoder is started before the first block and stopped after the loop, so block
	 	    // parsing always runs between the two.
	 	    mDc3pServer.vNoteDecodeBlockStart();
		}

		try {
			while(true) {
		        if (openFlg == false) {
	    		    // The output file is created on the first pass, before any data is read, so
	    		    // even an aborted or empty transfer leaves a file behind.
	    		    fos = new FileOutputStream(recvFilePathName);
		    	    if (DBG) {Log.v(TAG, "FileOutputStream() recvFilePathName=" + recvFilePathName); }
	    	        openFlg = true;
		        }

		        // A pending abort is answered with BADREQUEST; only a successful response converts
		        // the result to RESULT_CANCEL and clears the request, otherwise the response's own
		        // code is returned.
		        if (check_abort_request() == true) {
					iRet = mDc3pServer.response(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
				    check_result("response(RESPONSE_BADREQUEST)", iRet, false, false);
				    if (iRet == 0) {
                        mAbortReq = false;
						iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
					}
					break;
		        }

		        // Fresh buffers are allocated for every block; the decode buffer matches the raw
		        // buffer's size.
		        byte[] buff = new byte[RECV_BUFFERSIZE];
  		      	if (mVntEncode == true) {
   		      		buff_dec = new byte[RECV_BUFFERSIZE];
		      	}

	            iRet = mDc3pServer.read(buff);
 	            check_result("read(buffer)", iRet, false, true);

	            if (iRet > 0) {
     			    if (mVntEncode == true) {
                        // The parse result replaces the read count, so iReadSize totals decoded
                        // bytes and only positive counts are written.
                        iRet = mDc3pServer.vNoteDecodeBlockParse(buff_dec, buff_dec.length, buff, iRet);
 		 	     	    if (DBG) {Log.v(TAG, "vdecodeBlockParse iRet=" + iRet);    }
	     			    if (iRet > 0) {
   		     		      	fos.write(buff_dec,0,iRet);
    	   			    }

	           			// While the decoded file name is still unknown each block queries it, and
	           			// the name is appended in parentheses to the progress label, e.g.
	           			// "a.vnt(b.jpg)".
	           			if (vNoteFileName == null) {
   		    			    vNoteFileName =  mDc3pServer.vNoteDecodeGetData("X-DOCOMO-FILENAME");
   		    			    if (DBG) {Log.v(TAG, "vNoteFileName=" + vNoteFileName); }
  		    			    mProgressFileName = mProgressFileName + "(" + vNoteFileName + ")";
	     			    }
     		      	} else {
    	      			fos.write(buff, 0, iRet);
	      		    }
	      		    iReadSize = iReadSize + iRet;
	      		    if (DBG) {Log.v(TAG, "fos.write iRet=" + iRet + " iReadSize=" + iReadSize); }

	      		    if (mVntEncode == true) {
   	      			    buff_dec = null;
		       	    }
				} else {
					// EOF turns into the accumulated byte count; any other non-positive result is
					// returned as it is.
					if (iRet == Dc3pIrSimpleCommonConstants.RESULT_EOF) {
	        		    if (DBG) {Log.v(TAG, "RESULT_EOF"); }

	        		    iRet = iReadSize;
					}
   	    		    break;
		   	    }
 		    }
		} catch (OutOfMemoryError outofmemoryError) {
			if (DBG) {Log.v(TAG, "outOfMemoryError");}

			if (evtResponse(Dc3pIrSimpleCommonConstants.RESPONSE_DBFULL) == false) {
				iRet = Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN;
			} else {
				iRet = Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER;
			}
		} finally {
			if (fos != null) {
				if (DBG) {Log.v(TAG, "fos.close()"); }
				fos.close();
			}
		}

      	// After decoding, the vNote metadata is collected; if it carries a file name the received
      	// file is moved to that name inside mRecvPath and writeFilePath follows it, and a name
      	// rejected by resolveInside leaves the file where it is.
      	if (mVntEncode == true) {
        	mDc3pServer.vNoteDecodeBlockStop();
  		 	vNoteType=  mDc3pServer.vNoteDecodeGetData("X-DOCOMO-TYPE");
  		 	vNoteSize = mDc3pServer.vNoteDecodeGetData("X-DOCOMO-SIZE");
  		 	vNoteFileSize = mDc3pServer.vNoteDecodeGetData("X-DOCOMO-FILESIZE");
  		 	vNoteFileName =  mDc3pServer.vNoteDecodeGetData("X-DOCOMO-FILENAME");
  		 	vNoteSummary =  mDc3pServer.vNoteDecodeGetData("SUMMARY");
  		 	vNoteDate = mDc3pServer.vNoteDecodeGetData("DATE");

  		 	if (DBG) {Log.v(TAG, "vNoteType=" + vNoteType); }
  		 	if (DBG) {Log.v(TAG, "vNoteSize=" + vNoteSize); }
  		 	if (DBG) {Log.v(TAG, "vNoteFileSize=" + vNoteFileSize); }
  		 	if (DBG) {Log.v(TAG, "vNoteFileName=" + vNoteFileName); }
  		 	if (DBG) {Log.v(TAG, "vNoteSummary=" + vNoteSummary); }
  		 	if (DBG) {Log.v(TAG, "vNoteDate=" + vNoteDate); }


    		if (vNoteFileName != null) {
    			File srcfile = new File(recvFilePathName);
    			try {
    				String desPath = resolveInside(mRecvPath, vNoteFileName);
    				File desfile = new File(desPath);
    				srcfile.renameTo(desfile);
    		        writeFilePath = desPath;
     			} catch (FileNotFoundException e) {
    				e.printStackTrace();
     			} catch (SecurityException e) {
    				e.printStackTrace();
    			}
    		}
       }

      	return iRet;
     }

   	/**
   	 * Sends the file in chunks of at most SEND_BUFFERSIZE and flags the chunk that completes the
   	 * file as final; e.g. a 10000-byte file with a 4096-byte buffer goes out as 4096, 4096 and
   	 * 1808 bytes, the last with bFinal true.
   	 */
   	public int sendFileBufferMode(String sendFilePathName) throws FileNotFoundException, IOException {
		FileInputStream fis = null;
  		byte[] sendData = null;
		boolean openFlg = false;
		int iRet;
		int iFileReadSize = 0;
		int iFileSize = 0;
		boolean bFinal = false;
   	   	try {
   	        while(true) {
   	    	    if (openFlg == false) {
   	    	    	bFinal = false;
   	    	        fis = new FileInputStream(sendFilePathName);
      	    	    if (DBG) {Log.v(TAG, "openFileInput " + sendFilePathName); }
   	                openFlg = true;

  	    	        fis.available();
  	    	        iFileSize = fis.available();
 				}

				if (check_abort_request() == true ) {
					iRet = mDc3pServer.response(Dc3pIrSimpleCommonConstants.RESPONSE_BADREQUEST);
	    	        check_result("response(RESPONSE_BADREQUEST)", iRet, false, false);
    		        if (iRet == 0) {
 	                    mAbortReq = false;
						iRet = Dc3pIrSimpleCommonConstants.RESULT_CANCEL;
		            }
					break;
	            }

   	            // For an empty file nothing is read, so the first send carries a null array with
   	            // bFinal already true.
   	            if (iFileSize > iFileReadSize){
     	    	    if (DBG) {Log.v(TAG, "iFileSize=" + iFileSize + " iFileReadSize=" + iFileReadSize); }
     	    	    int iCopySize = iFileSize - iFileReadSize;
     	    	    if (iCopySize > SEND_BUFFERSIZE) {
      			        iCopySize = SEND_BUFFERSIZE;
      			    }

     	    	    sendData = new byte[iCopySize];

	        	    // The running total adds the bytes actually read, so a short read is followed
	        	    // by another pass that reads the remainder.
	        	    iFileReadSize = iFileReadSize + fis.read(sendData);
     	    	    if (DBG) {Log.v(TAG, "iFileReadSize" + iFileReadSize+ " iCopySize=" + iCopySize); }
   	    	    }

   	    	    if (iFileSize == iFileReadSize) {
   			    	bFinal = true;
   			    }
 	            iRet = mDc3pServer.send(sendData, bFinal);
    		    check_result("send(buffer) bFinal=" + bFinal, iRet, false, false);

 	            sendData = null;
 	            // Any nonzero send result or the final chunk ends the loop, and the stream is
 	            // closed in the finally block either way.
 	            if ((iRet != 0) || (bFinal == true)) {
 	                break;
 	            }
	        }
	 	 } finally {
   	    	if(fis != null) {
   			    if (DBG) {Log.v(TAG, "fis.close"); }
		        fis.close();
	        }
    	}

	    return iRet;
    }


 	/**
 	 * Reports whether an abort has been requested; the buffered send and receive loops check it
 	 * before every chunk.
 	 */
 	public boolean check_abort_request() {
 		return mAbortReq;
 	}

 	/**
 	 * Joins base and name, then checks that the canonical form of the result lies strictly below
 	 * the canonical base; e.g. base "/base" with "a.txt" returns "/base/a.txt", while "../x" or an
 	 * empty name, which resolves to the base itself, throws FileNotFoundException.
 	 * Canonicalization failures are also reported as FileNotFoundException, so the callers'
 	 * existing handlers cover them. The returned path is the joined one, not the canonical one.
 	 */
 	private static String resolveInside(String base, String name) throws FileNotFoundException {
 		String path = base + "/" + name;
 		try {
 			String basePath = new File(base + "/").getCanonicalPath();
 			String targetPath = new File(path).getCanonicalPath();
 			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
 			if (!targetPath.startsWith(prefix)) {
 				throw new FileNotFoundException(path);
 			}
 		} catch (FileNotFoundException e) {
 			throw e;
 		} catch (IOException e) {
 			throw new FileNotFoundException(path);
 		}
 		return path;
 	}

 	/**
 	 * Logs a library result by name and records a short error text for some failures; with
 	 * operation true it first names the request code, and with read true an unknown value is
 	 * logged as a byte count rather than an error.
 	 */
 	public void check_result(String functionname, int iRet, boolean operation, boolean read) {
 		if (operation == true) {
     		switch (iRet) {
     		    case Dc3pIrSimpleCommonConstants.OPERATION_CONNECT:
     		    	if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_CONNECT" );}
     			    break;
     		    case Dc3pIrSimpleCommonConstants.OPERATION_DISCONNECT:
     		    	if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_DISCONNECT" );}
     			    break;
     		    case Dc3pIrSimpleCommonConstants.OPERATION_PUT:
     		    	if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_PUT" );}
     			    break;
     		    case Dc3pIrSimpleCommonConstants.OPERATION_GET:
     		    	if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_GET" );}
     			    break;
     		    case Dc3pIrSimpleCommonConstants.OPERATION_SETPATH:
     		    	if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_SETPATH" );}
     			    break;
     		    case Dc3pIrSimpleCommonConstants.OPERATION_ABORT:
     			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "OPERATION_ABORT" );}
     			    break;
     			default:
     				break;
     		}
 		}

	    // A value that matches both an operation code and a result code is logged by both
	    // switches.
	    switch (iRet) {
 		    case Dc3pIrSimpleCommonConstants.RESULT_PARAM:
    			if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_PARAM" );}
    			break;
		    case Dc3pIrSimpleCommonConstants.RESULT_ERROR:
			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_ERROR" );}
 				mOperationErrorInformation = MSG_RESULT_ERROR;
 				break;
 		    case Dc3pIrSimpleCommonConstants.RESULT_UNAUTH:
    			if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_UNAUTH" );}
   				mOperationErrorInformation = MSG_RESULT_UNAUTH;
       			break;
    		case Dc3pIrSimpleCommonConstants.RESULT_CANCEL:
    			if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_CANCEL" );}
   				mOperationErrorInformation = MSG_RESULT_CANCEL;
   				break;
		    case Dc3pIrSimpleCommonConstants.RESULT_EOF:
			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_EOF" );}
  			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_NOBUFFER:
			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_NOBUFFER" );}
  			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_NODATA:
  			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_NODATA" );}
 			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_NOHW:
  			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_NOHW" );}
 			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_LINKDOWN:
  			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_LINKDOWN" );}

  			    mOperationErrorInformation = MSG_RESULT_LINKDOWN;
       		    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_INUSE:
  			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_INUSE" );}
  			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_NOTFOUND:
 			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_NOTFOUND" );}

   				mOperationErrorInformation = MSG_RESULT_NOTFOUND;
  			    break;
		    case Dc3pIrSimpleCommonConstants.RESULT_SUCCESS:
			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_SUCCESS" );}
 				break;
		    case Dc3pIrSimpleCommonConstants.RESULT_BADSTATE:
 			    if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "RESULT_BADSTATE" );}
  			    break;
 			default:
 				if (read == true) {
  			        if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet + " " + "bytes"); }
 				} else if (operation == true) {
 				} else {
 					if (DBG) {Log.v(TAG, functionname + "()" + " iRet=" + iRet  + " " + "Other Error"); }
 				}
				break;
 		}

  		return;
  	}

    /**
     * Posts the ongoing service notification under the Start id; tapping it opens the server
     * activity.
     */
    private void NotifyService() {
	    Notification notification = new Notification(ResourceUtility.getDrawableId(getBaseContext(), "irdasample32x32"),
	    "IrDA Service Starting..."	, System.currentTimeMillis());
	    notification.flags = Notification.FLAG_ONGOING_EVENT;

        Intent intent = new Intent(this, IrDASampleServerActivity.class);
        PendingIntent pend = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(
        		getApplicationContext(),	                 // context
        		getString(ResourceUtility.getStringId(getBaseContext(), "app_name")),        // title
        		"IrDA Service Running...",        // text
        		pend
                );

        mNotificationManager.notify(Notification_Id.Start.ordinal(), notification);
    }

    /**
     * Posts a separate notification for each finished receive, under an increasing id, that opens
     * the receive view with the received file's URI as data when a path is known.
     */
    private void NotifyRecvEnd()
    {
        mNotificationRecvStatus = new Notification(ResourceUtility.getDrawableId(getBaseContext(), "irdasample32x32"),
        		"IrDA Receive Finished" , System.currentTimeMillis());
	    Intent intent  = new Intent(getApplicationContext(), IrDASampleServerRecvView.class);
	    if (writeFilePath != null) {
    	    File file = new File(writeFilePath);
   		    intent.setData(Uri.fromFile(file));
	    }
 	    PendingIntent pend = PendingIntent.getActivity(this, 0, intent, 0);

	    mNotificationRecvStatus.setLatestEventInfo(
	         getApplicationContext(),	                 // context
	    	 "Receive File Complete",        // title
	    	  writeFilePath,        // text
	    	  pend
 		    );
	    mNotificationManager.notify(mNotificationRecvCount, mNotificationRecvStatus);
	    mNotificationRecvCount++;
    }


	    /**
	     * Builds the ongoing receive progress notification from a custom layout at 0%, posts it
	     * under the ProgressRecv id and keeps it so later updates change the same views.
	     */
	    private void NotifyProgressRecvInit(){
	    Notification outNtf;
	    RemoteViews outNtfView;
	    Intent intent = new Intent(this, IrDASampleServerRecvView.class);

	    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
	    		intent, 0);
	    outNtf = new Notification(ResourceUtility.getDrawableId(getBaseContext(), "irdasample32x32"),
				 "IrDA Start Receiving...", System.currentTimeMillis());
	    outNtf.flags = Notification.FLAG_ONGOING_EVENT;
	    outNtfView = new RemoteViews(getApplicationContext().getPackageName(),
	    		ResourceUtility.getLayoutId(getBaseContext(), "irda_status_bar_event_progress_bar"));
	    outNtf.contentView = outNtfView;
	    outNtf.contentIntent = pendingIntent;

	    mNotificationRecvProgress = outNtf;
		outNtf = null;

        mNotificationRecvProgress.contentView.setImageViewResource(ResourceUtility.getId(getBaseContext(), "appIcon"), ResourceUtility.getDrawableId(getBaseContext(), "irdasample32x32"));
	    mNotificationRecvProgress.contentView.setTextViewText(ResourceUtility.getId(getBaseContext(), "description"), "IrDA " + mProgressFileName + "  " + mProgressSize + "/" + mProgressRecvFileSize);

		mNotificationRecvProgress.contentView.setProgressBar(ResourceUtility.getId(getBaseContext(), "progress_bar"),
				100, 0, false);
		mNotificationRecvProgress.contentView.setTextViewText(ResourceUtility.getId(getBaseContext(), "progress_text"),
				formatProgressText(mProgressRecvFileSize, mProgressSize));

        mNotificationManager.notify(Notification_Id.ProgressRecv.ordinal(), mNotificationRecvProgress);


        // The first update is held off for a full interval after the notification is created.
        mNotifyLatTime = System.currentTimeMillis() + PROGRESS_UPDATE_INTERVAL;
    }

	/**
	 * Refreshes the receive progress notification at most once per PROGRESS_UPDATE_INTERVAL; e.g.
	 * 45000 of 90000 bytes sets the bar to 50, and calls inside the interval return without doing
	 * anything.
	 */
	private void NotifyProgressRecvUpdate() {
		long nIndex = 0;

	    // throttle updates to one per PROGRESS_UPDATE_INTERVAL
	    if (mNotifyLatTime > System.currentTimeMillis()) {
	    	return;
	    }

	    mNotifyLatTime = System.currentTimeMillis() + PROGRESS_UPDATE_INTERVAL;

	    if (mProgressSize > 0 && mProgressRecvFileSize > 0) {

			nIndex = (mProgressSize * 100) / mProgressRecvFileSize;
	    }
		mNotificationRecvProgress.contentView.setTextViewText(ResourceUtility.getId(getBaseContext(), "description"), "IrDA " + mProgressFileName + "  " + mProgressSize + "/" + mProgressRecvFileSize);
		mNotificationRecvProgress.contentView.setProgressBar(ResourceUtility.getId(getBaseContext(), "progress_bar"),
				100, (int)nIndex, false);
		mNotificationRecvProgress.contentView.setTextViewText(ResourceUtility.getId(getBaseContext(), "progress_text"),
				formatProgressText(mProgressRecvFileSize, mProgressSize));
        mNotificationManager.notify(Notification_Id.ProgressRecv.ordinal(), mNotificationRecvProgress);

		return;
	}

    private void NotifyCancel(int id) {
    	mNotificationManager.cancel(id);
    }



	/**
	 * Whole-number percentage, truncated; e.g. 2 of 3 bytes gives "66%", and a total of zero or
	 * less gives "0%".
	 */
	public static String formatProgressText(long totalBytes, long currentBytes) {
		if (totalBytes <= 0) {
			return "0%";
		}
		long progress = currentBytes * 100 / totalBytes;
		return progress + "%";
	}

	    /**
	     * Broadcasts the receive-error action with the text under the "message" extra, used when
	     * the USB link is missing or fails to open.
	     */
	    private void sendErrorIntent(String msg) {
		    Intent broadcastIntent = new Intent();
		    broadcastIntent.putExtra("message", msg);
		    broadcastIntent.setAction(IrDASampleIntent.ACTION_RECV_ERROR);
				getBaseContext().sendBroadcast(broadcastIntent);
		    return;
	   }

	   /**
	    * Prepares the USB link for the emulator transport and returns 0 when the server may start,
	    * 1 when the device lacks permission, or 2 when it is absent or fails to open, in which
	    * case an error broadcast has been sent. Without the emulator, or for any other device
	    * kind, it returns 0 untouched. The auto kind tries the accessory first and uses the host
	    * device only when no accessory is attached, replacing DEVICEKIND with the kind it opened.
	    */
	   private int usbDeviceSetting() {
		    boolean bRet;
		    int result = 2;

		    if (EMULATOR == true) {
				if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070) {
					mUsbAccessoryPhy = new UsbAccessoryPhy();
					bRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
					if (bRet == false) {
						mUsbAccessoryPhy = null;
						sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_accessory_g0070")));
					} else {
						bRet = mUsbAccessoryPhy.checkHasPermission(getBaseContext());
						if (bRet == false) {
							mUsbAccessoryPhy = null;
							result = 1;
						} else {
							if (mUsbAccessoryPhy.open(this) != 0) {
								mUsbAccessoryPhy = null;
								sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_accessory_g0070")));
							} else {
								// A successfully opened accessory forces the accept protocol to
								// IrDA regardless of the setting.
								CONNECT_MODE = Dc3pIrSimpleCommonConstants.PROTOCOL_IRDA;
								result = 0;
							}
						}
					}

				} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049) {
			        mUsbHostPhyG0049 = new UsbHostPhyG0049();
					bRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
					if (bRet == false) {
					    mUsbHostPhyG0049 = null;
						sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_device_g0049")));

 					} else {
						bRet = mUsbHostPhyG0049.checkHasPermission(getBaseContext());
						if (bRet == false) {
		 					mUsbHostPhyG0049 = null;
							result = 1;
						} else {
							if (mUsbHostPhyG0049.open(getBaseContext()) != 0) {
								mUsbHostPhyG0049 = null;
								sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_device_g0049")));
							} else {
			  					  // The host device fixes the receive buffer at 64000 bytes,
			  					  // overriding the setting.
			  					  RECV_BUFFERSIZE = 64000;
								  result = 0;
							}
						}
					}
				} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_AUTO) {

		        	mUsbAccessoryPhy = new UsbAccessoryPhy();
		        	bRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
		            if (DBG) {Log.v(TAG, "Auto Usb mUsbAccessoryPhy.checkAttach()=" + bRet); }
		           	// Once an accessory is attached the host device is not tried, even if
		           	// permission or opening then fails.
		           	if (bRet == true) {
	                        bRet = mUsbAccessoryPhy.checkHasPermission(getBaseContext());
	   						if (bRet == false) {
	    						mUsbAccessoryPhy = null;
								if (DBG) {Log.v(TAG, "Auto mUsbAccessoryPhy.checkHasPermission()=false"); }
	    						result = 1;

	 						} else {
	 							if (mUsbAccessoryPhy.open(getBaseContext()) != 0) {
		        					mUsbAccessoryPhy = null;
		 							sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_accessory_g0070")));
                					if (DBG) {Log.v(TAG, "Auto mUsbAccessoryPhy.open() != 0"); }
		 						} else {
		 		     		       	DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070;

               						if (DBG) {Log.v(TAG, "Auto mUsbAccessoryPhy.open() = 0"); 	}
								    result = 0;
	  							}

                			}

				    	} else {
		        			mUsbAccessoryPhy = null;

		        			mUsbHostPhyG0049 = new UsbHostPhyG0049();
		        			bRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
				            if (DBG) {Log.v(TAG, "Auto Usb mUsbHostPhyG0049.checkAttach()=" + bRet); }
		        		    if (bRet == false) {
							     mUsbHostPhyG0049 = null;
						         sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_accessory_G0070_and_device_g0049")));
                              } else {
     							  bRet = mUsbHostPhyG0049.checkHasPermission(getBaseContext());
	    						  if (bRet == false) {
									  mUsbHostPhyG0049 = null;
							          result = 1;
				  				  } else {
				      				  if (mUsbHostPhyG0049.open(getBaseContext()) != 0) {
		 	        						mUsbHostPhyG0049 = null;
								    		sendErrorIntent(getResources().getString(ResourceUtility.getStringId(getBaseContext(),"error_usb_not_attach_device_g0049")));
								    	} else {
								    		DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049;
              								RECV_BUFFERSIZE = 64000;
		 										result = 0;
				      					}
	  								}
				        		}
				    		}
				} else {
				  result = 0;
				}
		    } else {
			   result = 0;
		    }

		    return result;
    	}
}
