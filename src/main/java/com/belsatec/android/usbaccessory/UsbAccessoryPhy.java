/*
 * Drives a USB accessory adapter as the physical layer beneath the inherited IrDA code, moving
 * packets between the accessory's file descriptor and the IrAPI_* methods. open() creates the
 * inner UsbAccessoryManager, which opens the first attached accessory and starts a ReadThread that
 * passes received bytes to IrAPI_PhyDataReceive. open() also starts a send thread that polls
 * IrAPI_PhyDataSend, runs each packet through parseTag to track QoS settings, and writes it to the
 * accessory. The send thread and the receive paths share the mSending flag: receivers spin while a
 * FINAL packet is written and waited on. Connection events reach the main-thread Handler as
 * messages, where READY reads the firmware protocol and, for protocol 2, sends a connect packet
 * that close() later matches with a disconnect packet.
 */
package com.belsatec.android.usbaccessory;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommon;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
import com.belsatec.android.utility.ResourceUtility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The IrAPI_PhyDataSend, IrAPI_PhyDataReceive, IrAPI_PhyDataSendConfirm and logShow calls below
 * are inherited from Dc3pIrSimpleCommon.
 */
public class UsbAccessoryPhy extends Dc3pIrSimpleCommon{

    /**
     * checkAttach and checkHasPermission accept the first listed accessory only when both its
     * manufacturer and its model equal these strings exactly.
     */
    public static final String USBACCESSORY_G0070_MANUFACTURER = "E-Globaledge Corporation";
    public static final String USBACCESSORY_G0070_MODEL = "Basic Accessory IrDA Adapter";
	
	private Context mContext;
    /**
     * Set true by the READY message for firmware protocol 1 or 2; here it is read only by
     * disconnectAccessory, which logs but never clears it.
     */
    private boolean deviceAttached = false;
    /**
     * Integer part of the accessory version string, set on READY; close() sends the disconnect
     * packet only when this is 2.
     */
    private int firmwareProtocol = 0;
    /**
     * baudrate, abof, mta and mpi are QoS values that parseTag updates from SETQOS packets. open()
     * resets all four to 0, so the initial 10s are replaced. getWaitTime reads baudrate and abof.
     */
    private int baudrate = 0;
    private int abof = 0;
    private int mta=10;
    private int mpi=10;
    private String TAG = "UsbAccessoryPhy";

	/**
	 * Message what code passed to UsbAccessoryManager and matched in handleMessage to pick out its
	 * messages.
	 */
	private static final int USBAccessoryWhat = 0;
    /**
     * Cast to byte as the first byte of the 3-byte connect and disconnect packets, so 0x00FE is
     * sent as 0xFE.
     */
    public static final int APP_CONNECT	= 0x00FE;
    public static final int APP_DISCONNECT = 0x00FF;
    
    private Thread mSendThread = null;
    /**
     * The send thread loops while this is true, and close() does its work only when it is true.
     */
    private boolean mAccessoryDriverOpen = false;
    
    /**
     * Inner tag values inside a SETQOS record body, matched by parseTag; only ABOF, BAUD, MTT and
     * MPI are read there.
     */
    private static final int		I_MODEL				= 16;
    private static final int	 	I_CMDVER			= 17;
    private static final int		I_BOARD				= 18;
    private static final int		I_FWVER				= 19;
    private static final int		I_DATE				= 20;

    private static final int		I_EYE				= 21;
    private static final int		I_EYECNF			= 22;
    private static final int		I_BAUD				= 23;
    private static final int		I_BAUDMAP			= 24;
    private static final int		I_MTT				= 25;
    private static final int		I_MPI				= 26;
    private static final int		I_ABOF				= 27;
    private static final int	 	I_SETCNF			= 28;
    private static final int	 	I_TXLEN				= 29;
    private static final int	 	I_CHKFREQUE			= 30;
    private static final int	 	I_CHKWRIQUE			= 31;
    private static final int	 	I_RXLEN				= 32;
    private static final int	 	I_INFRM				= 33;
    private static final int	 	I_RXINTERVAL		= 34;
    private static final int	 	I_RCDATA			= 35;
    private static final int	 	I_RCSEND_COMP		= 36;
    private static final int	 	I_RCVFRM			= 37;

    /**
     * Compared with the first byte of a packet: parseTag acts on SETQOS records, and the send
     * thread acts on FINAL packets.
     */
    public static final int	 	PHY_OPCODE_SETQOS	= 0x05;
    public static final int	 	PHY_OPCODE_GETQOS	= 0x06;
    public static final int	 	PHY_OPCODE_TX		= 0x40;
    public static final int	 	PHY_OPCODE_RX		= 0x41;
    public static final int		PHY_OPCODE_ACK 		= 0x50;
	public static final int		PHY_OPCODE_FINAL 	= 0x51;
	
	/**
	 * Set by the send thread from just before a FINAL packet is written until after its wait and
	 * confirm; ReadThread and the READ handler sleep in 1 ms steps while it is set.
	 */
	private boolean mSending = false;
	
    public boolean checkAttach(Context context)
    {
    	boolean bRet = false;
        UsbManager deviceManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
        if(deviceManager == null)
        {
            return bRet;
        }

        UsbAccessory[] accessories = deviceManager.getAccessoryList();
        if (accessories == null)
        {
            Log.v(TAG, "accessories==null");
            return bRet;
        }

        // Only the first accessory in the list is examined.
        UsbAccessory accessory = accessories[0];
        
        Log.v(TAG, "accessory.getManufacturer()=" + accessory.getManufacturer());
        Log.v(TAG, "accessory.getModel()=" + accessory.getModel());

        if (accessory.getManufacturer().equals(USBACCESSORY_G0070_MANUFACTURER) &&
                accessory.getModel().equals(USBACCESSORY_G0070_MODEL))
        {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Applies the same manufacturer and model match as checkAttach, but returns true only when
     * permission is already granted. Otherwise it asks UsbManager for permission and returns
     * false; the user's answer comes back later as a broadcast.
     */
    public boolean checkHasPermission(Context context) {
    	boolean bRet = false;
        UsbManager deviceManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
        if(deviceManager == null)
        {
            return bRet;
        }

        UsbAccessory[] accessories = deviceManager.getAccessoryList();
        if (accessories == null)
        {
            return bRet;
        }

        UsbAccessory accessory = accessories[0];
        if (accessory.getManufacturer().equals(USBACCESSORY_G0070_MANUFACTURER) &&
                accessory.getModel().equals(USBACCESSORY_G0070_MODEL))
        {
            if (deviceManager.hasPermission(accessory))
            {
                bRet = true;
            }
	        else
            {
                // The permission result is delivered as a broadcast carrying this package-specific
                // action.
                String actionString = context.getPackageName() + ".action.USB_PERMISSION";
                PendingIntent pendingIntent_recv = PendingIntent.getBroadcast(context, 0, new Intent(actionString), 0);
                deviceManager.requestPermission(accessory, pendingIntent_recv);
            }
        }
        
        return bRet;
        
    }
	
    /**
     * Must run before any other method that touches accessoryManager or mContext. Returns -1 only
     * when checkForOpenAccessoryFramework() fails, otherwise 0. The result of enable() is not
     * checked; writes do nothing until the manager reports itself connected.
     */
    public int open(Context context) {
    	logShow(TAG, "open");

        int nRet = 0;

    	mContext = context;

    	// Gives the manager this class's handler and USBAccessoryWhat, so its READY and
    	// DISCONNECTED messages arrive at handleMessage below.
    	accessoryManager = new UsbAccessoryManager(handler, USBAccessoryWhat);
    	baudrate=0;
    	abof=0;
    	mta=0;
    	mpi=0;
		
        if (!checkForOpenAccessoryFramework())
        {
            showErrorPage(ErrorMessageCode.ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING);
            nRet = -1;
	    } 
		else
        {
            accessoryManager.enable(context);
            // Set before the thread starts because the thread's loop condition reads it.
            mAccessoryDriverOpen = true;

            // Each pass asks IrAPI_PhyDataSend for the next packet, filters it through parseTag
            // and writes it. A positive result carries the length in its low 16 bits and a flag in
            // bit 16.
            mSendThread = new Thread()
            {
				public void run()
                {
	                // One 2060-byte buffer is reused for every packet, so each packet is written
	                // before the next call overwrites it.
	                byte[] sendcommandPacket = new byte[2060];
					boolean bNeedWait=false;
					while(mAccessoryDriverOpen == true)
					{
						int iRet = IrAPI_PhyDataSend(sendcommandPacket, sendcommandPacket.length);
						// A zero or negative result means nothing is sent, and the loop asks again
						// at once.
						if( iRet > 0)
						{
							// bit 16 set means no wait after the final frame is needed
							if((iRet & 0x00010000) == 0)
							{
								bNeedWait = true;
							}
							else
							{
								bNeedWait = false;
							}
							
							// Keeps only the length: for example 0x0001000C becomes 12 bytes, with
							// no wait after sending.
							iRet = iRet & 0x0000FFFF;
						
							// parseTag returns 0 for a SETQOS packet that changes no setting, and
							// such a packet is not written.
							if(parseTag(sendcommandPacket, iRet) == 1)
							{	
								if(sendcommandPacket[0] == (byte)PHY_OPCODE_FINAL)
								{
									// Raised before the write so the receive paths hold off until
									// the confirm below is done.
									mSending=true;
								}
								
								accessoryManager.write(sendcommandPacket,0,iRet);

								if(sendcommandPacket[0] == (byte)PHY_OPCODE_FINAL)
								{
									if(bNeedWait)
									{
										try
										{
											// Passes the packet length minus 7 as nlen. For a
											// 17-byte FINAL at baudrate 0 and abof 0 this gives
											// 2082*(4+0+10)=29148, then 29148/1000+1 = 30 ms of
											// sleep.
											sleep(getWaitTime(iRet-7));
										} 
										catch (InterruptedException e) 
										{
											e.printStackTrace();
										}
									}
						
									// The confirm runs only after the optional wait, and mSending
									// is cleared last so the receivers resume after it.
									IrAPI_PhyDataSendConfirm();
									mSending=false;
								}
							}
						}						
					}
				}
            };

            mSendThread.setPriority(Thread.MIN_PRIORITY);
            mSendThread.start();
        }
        
        return nRet;
    }
    
    private boolean checkForOpenAccessoryFramework()
    {
        return true;
    }

    /**
     * Does nothing unless open() has succeeded. For protocol 2 it first sends a disconnect packet,
     * then polls isClosed(), closes the manager, and clears mAccessoryDriverOpen, which ends the
     * send thread's loop.
     */
    public void close() {
    	logShow(TAG, "close");
    	
    	if( mAccessoryDriverOpen == true )
    	{
    		if (!checkForOpenAccessoryFramework())
    		{
				showErrorPage(ErrorMessageCode.ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING);
			}	
			else 
			{
			
				switch (firmwareProtocol)
				{
				    case 2:
				    	// Bytes 1 and 2 hold 3 as a big-endian length that covers the 3 header
				    	// bytes, which is the same header form parseTag reads.
				    	byte[] commandPacket = new byte[3];
				    	commandPacket[0] = (byte) APP_DISCONNECT;
				    	commandPacket[1] = 0;
				    	commandPacket[2] = 3;
				    	accessoryManager.write(commandPacket);
				        break;
				}
        	
		    	try {
		    		// Per isClosed(), this exits at once while the read thread is alive or absent.
		    		// When the thread has ended, the first call clears the reference and returns
		    		// false, so exit comes after one 2 s sleep.
		    		while(accessoryManager.isClosed() == false) {
		    			Thread.sleep(2000);
		    		}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	    	
	        	accessoryManager.disable(mContext);
	        	disconnectAccessory();
	        	mAccessoryDriverOpen = false;
			}
    	}
    }

    public void disconnectAccessory()
    {
        if(deviceAttached == true)
        {
            Log.d(TAG, "disconnectAccessory()");
        }

    }
    
	/**
	 * Created in open(); every method that uses it assumes open() has already run.
	 */
	private UsbAccessoryManager accessoryManager;

    /**
     * Parses the digits before the first '.' ("2.1" gives 2). A version with no dot gives 0. A
     * non-numeric prefix makes the Integer constructor throw NumberFormatException.
     */
    private int getFirmwareProtocol(String versionString)
    {
        String integerPart = "0";
        int positionOfDot = versionString.indexOf('.');
        if (positionOfDot != -1) 
    	{
           	integerPart = versionString.substring(0, positionOfDot);
        }

        return new Integer(integerPart).intValue();
    }

    private enum ErrorMessageCode
    {
        ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING,
        ERROR_FIRMWARE_PROTOCOL
    }

    /**
     * Shows a dialog whose listener ignores both confirm and cancel. The text is looked up by
     * resource name through ResourceUtility, so mContext must be an Activity set by open().
     */
    private void showErrorPage(ErrorMessageCode error)
    {
        Log.d(TAG, "showErrorPage");
        
        OnConfirmListener lCL = new OnConfirmListener() {
    		@Override
    		public void onConfirm(EBOOLEAN opt_flag) {
    			return;
    		}

    		@Override
    		public void onCancel() {
    			return;
    		}
    	};
    	
		mMessageDialog = new IrDAMessageDialog(
				mContext,
				lCL
		);
		
        switch(error)
        {
            case ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING:
			    Log.d(TAG, "ERROR_OPEN_ACCESSORY_FRAMEWORK_MISSING");
				mMessageDialog.show(mContext, ((Activity)mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_missing_open_accessory_framework")));
                break;
            case ERROR_FIRMWARE_PROTOCOL:
			    Log.d(TAG, "ERROR_FIRMWARE_PROTOCOL");
				mMessageDialog.show(mContext, ((Activity)mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_firmware_protocol")));
                break;
  	        default:
			    Log.d(TAG, "default");
				mMessageDialog.show(mContext, ((Activity)mContext).getResources().getString(ResourceUtility.getStringId(mContext, "error_default")));
                break;
	    }
	}
    
	/**
	 * Non-static inner class, so its ReadThread can call the outer IrAPI_PhyDataReceive and read
	 * mSending. It owns the accessory descriptor, the output stream, the read thread and a chunk
	 * queue read through available, read, peek and ignore.
	 */
	public class UsbAccessoryManager {
		
		/**
		 * Gates the debug logging in this class and in ReadThread.
		 */
		private static final boolean DBG = true;
		
		class USBAccessoryManagerException extends RuntimeException {
			private static final long serialVersionUID = 2329617898883120248L;
			String errorMessage;
			
			public USBAccessoryManagerException( String errorMessage ) {
				this.errorMessage = errorMessage;
			}
			
			public String toString() {
				return this.errorMessage;
			}
		}
		
		/**
		 * The receiver calls actionString.equals(action) first for every broadcast, so this must
		 * be non-null whenever the receiver can be called.
		 */
		private String actionString=null;
		
		// USBManager handler
        private Handler handler;
        
        // USBManager handler message id
        private int what;
        
        /**
         * enabled makes enable() a no-op once open; open backs isConnected() and so gates every
         * read and write.
         */
        private boolean enabled = false;
        private boolean open = false;
		
        /**
         * One descriptor backs both outputStream and the ReadThread's input stream; closeAccessory
         * and ReadThread.cancel close it.
         */
        private ParcelFileDescriptor parcelFileDescriptor = null;
        private FileOutputStream outputStream = null;
        
        private ReadThread readThread = null;
        /**
         * Queue of received chunks, guarded by synchronizing on the list itself. read removes
         * whole chunks from the front, ignore drops bytes, and peek copies without removing.
         */
        private ArrayList<byte[]> readData = new ArrayList<byte[]>();
        
        private String TAG = "UsbAccessoryManager";

        /**
         * Handles a permission result, an attach and a detach. The first two open the accessory,
         * start a reader and post READY; a detach closes everything and posts DISCONNECTED.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                if (actionString.equals(action))
                {
                    // The literal extra names equal UsbManager.EXTRA_PERMISSION_GRANTED and
                    // UsbManager.EXTRA_ACCESSORY.
                    if (intent.getBooleanExtra("permission", false))
                    {
                        UsbManager deviceManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
                        if(deviceManager == null)
                        {
                            return;
                        }
                        
                        UsbAccessory accessory = intent.getParcelableExtra("accessory");
                        parcelFileDescriptor = deviceManager.openAccessory(accessory);
                        if(parcelFileDescriptor == null)
                        {
                            return;
                        }
                        
                        enabled = true;
                        open = true;
            			outputStream = new FileOutputStream( parcelFileDescriptor.getFileDescriptor() );
            			readThread = new ReadThread( parcelFileDescriptor );
            			readThread.setPriority( Thread.MIN_PRIORITY );
            			readThread.start();
        				Log.d( TAG, "USBAccessoryManager:BroadcastReceiver()-1" );
    					handler.obtainMessage( what, new UsbAccessoryManagerMessage( UsbAccessoryManagerMessage.MessageType.READY, accessory ) ).sendToTarget();
                    }
                }

                // Not chained with else to the permission branch, so a permission broadcast is
                // also tested here and matches none of these actions.
                if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
                {
                    UsbManager deviceManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
                    if(deviceManager == null)
                    {
                        return;
                    }
                    UsbAccessory[] accessories = deviceManager.getAccessoryList();
                    if (accessories == null)
                    {
                        return;
                    }
                    UsbAccessory accessory = accessories[0];
                    
                    parcelFileDescriptor = deviceManager.openAccessory(accessory);
                    if (parcelFileDescriptor != null)
                    {
                        enabled = true;
                        open = true;
            			outputStream = new FileOutputStream( parcelFileDescriptor.getFileDescriptor() );
            			readThread = new ReadThread( parcelFileDescriptor );
            			readThread.setPriority( Thread.MIN_PRIORITY );
            			readThread.start();
    					Log.d( TAG, "USBAccessoryManager:BroadcastReceiver()-2" );
        				handler.obtainMessage( what, new UsbAccessoryManagerMessage( UsbAccessoryManagerMessage.MessageType.READY, accessory ) ).sendToTarget();
                    }
                }
                else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
                {
                	// Closes before posting, so by the time the handler runs disconnectAccessory,
                	// isConnected() is already false.
                	closeAccessory();
    				handler.obtainMessage( what, new UsbAccessoryManagerMessage( UsbAccessoryManagerMessage.MessageType.DISCONNECTED ) ).sendToTarget();
                }
                else if ("permission".equals(action))
                {

                }
            }
        };
        
        public UsbAccessoryManager(Handler handler, int what) {
        	this.handler = handler;
        	this.what = what;
        }
        
		/**
		 * Returns SUCCESS without doing anything when already enabled. Otherwise it opens the
		 * first accessory if permission is held, starts a MAX_PRIORITY reader, creates the output
		 * stream, sets both flags and posts READY. A missing permission is reported as
		 * ACCESSORIES_LIST_IS_EMPTY.
		 */
		public RETURN_CODES enable(Context context) {
			
			RETURN_CODES retVal = RETURN_CODES.SUCCESS;
			
			if (!this.enabled) {
				UsbManager deviceManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
				if (deviceManager == null) {
					retVal = RETURN_CODES.DEVICE_MANAGER_IS_NULL;
				} else {
					UsbAccessory[] accessories = deviceManager.getAccessoryList();
					if (accessories == null) {
						retVal = RETURN_CODES.ACCESSORIES_LIST_IS_EMPTY;
					} else {
						UsbAccessory accessory = accessories[ 0 ];
						if ( (accessory != null) && deviceManager.hasPermission( accessory ) ) {
							this.parcelFileDescriptor = deviceManager.openAccessory( accessory );
							if (parcelFileDescriptor != null) {
								// The reader starts before outputStream exists and before open is
								// set; ReadThread does not check either one.
								readThread = new ReadThread( parcelFileDescriptor );
							    readThread.setPriority( Thread.MAX_PRIORITY );
							    readThread.start();
							    if ( this.parcelFileDescriptor == null) {
									if (DBG) Log.d( TAG, "USBAccessoryManager:enable() parcelFileDescriptor == null");									
							    	retVal = RETURN_CODES.FILE_DESCRIPTOR_WOULD_NOT_OPEN;
							    } else {
									this.outputStream = new FileOutputStream( this.parcelFileDescriptor.getFileDescriptor() );
			        				if ( this.outputStream == null ) {
			        					if (DBG) Log.d( TAG, "USBAccessoryManager:enable() outputStream == null" );
			        					try {
											this.parcelFileDescriptor.close();
										} catch( IOException e ) {
											e.printStackTrace();
										}
			        					retVal = RETURN_CODES.FILE_DESCRIPTOR_WOULD_NOT_OPEN;
			        				} else {
			        					if (DBG) Log.d( TAG, "USBAccessoryManager:enable() outputStream open" );
										this.enabled = true;
										this.open = true;
										// READY is posted to the handler rather than handled
										// inline, so the firmware check runs on the handler's
										// thread.
										this.handler.obtainMessage( this.what, new UsbAccessoryManagerMessage( UsbAccessoryManagerMessage.MessageType.READY, accessory ) ).sendToTarget();
										if (DBG) Log.d( TAG, "USBAccessoryManager:enable() device ready" );
			        				}
							    }
							} else {
								retVal = RETURN_CODES.FILE_DESCRIPTOR_WOULD_NOT_OPEN;
			    			}
						} else {
							retVal = RETURN_CODES.ACCESSORIES_LIST_IS_EMPTY;
						}
					}
				}
			}
			return retVal;
		}
		
		/**
		 * The context argument is not used; this only calls closeAccessory.
		 */
		public void disable(Context context) {
			this.closeAccessory();
		}
		
		public boolean isConnected() {
			return this.open;
		}
		
	    /**
	     * Drops num bytes from the front of the queue, splitting a chunk if needed. With chunks of
	     * 5 and 4 bytes and num 7, the 5-byte chunk is removed and the 4-byte chunk is replaced by
	     * its last 2 bytes. If the queue empties first, it returns quietly.
	     */
	    void ignore( int num ) {
	    	
	    	int amountRead = 0;
	    	
	    	if (isConnected() && (num > 0) ) {
	    	
	    		synchronized (this.readData) {
	    			
	    			while (this.readData.size() != 0) {
	    				if (amountRead == num ) {
	    					return;
	    				} else {
	    					if ( ( num - amountRead ) >= this.readData.get(0).length ) {
	    						amountRead = amountRead + this.readData.get(0).length;    						
	    						this.readData.remove(0);
	    					} else {
	    						int amountRemoved = num - amountRead;
	    						byte[] newData = new byte[ this.readData.get(0).length - amountRemoved ];	    						
        						for (int i=0; i < newData.length; i++) {
        							newData[i] = this.readData.get(0)[ i + amountRemoved ];
        						}
        						this.readData.remove( 0 );
        						this.readData.add( 0, newData );
        						return;
	    					}
	    				}
	    			}
	    		}
	    	}
	    	
	    }
	    
	    /**
	     * Copies up to buffer.length bytes from the front chunks without removing them. With
	     * chunks of 5 and 4 bytes and a 7-byte buffer, it copies all 5 and then the first 2 of the
	     * next chunk, returning 7.
	     */
	    int peek(byte[] buffer) {
	    	
	    	int amountRead = 0;
	    	
	    	if (this.isConnected() && (buffer.length != 0) ) {
	    		
	    		synchronized (this.readData) {
	    			
	    			for (int i=0; i < this.readData.size(); i++) {
	    				if (amountRead == buffer.length) {
	    					return amountRead;
	    				} else {
	    					if (buffer.length - amountRead >= this.readData.get(i).length) {
	    						for (int j=0; j < this.readData.get(i).length; j++) {
	    							buffer[amountRead++]=this.readData.get(i)[j];
	    						}
	    					} else {
	    						int remaining = buffer.length - amountRead;
	    						for (int j=0; j < remaining; j++) {
	    							buffer[amountRead++]=this.readData.get(i)[j];
	    						}
	    						return amountRead;
	    					}
	    				}
	    			}
	    		}
	    	}
	    	return amountRead;
	    }
	    
	    /**
	     * Total bytes across all queued chunks; 0 when not connected.
	     */
	    public int available() {
	    	
	    	int available = 0;
	    	
	    	if ( this.isConnected() ) {

	    		int sum = 0;
	    		
	    		synchronized (readData) {
	    			
		    		for (byte[] b:this.readData) {
						sum = sum + b.length;
					}
		    		available = sum;
		    		
	    		}
	    	}
	    	return available;
	    }
	    
		/**
		 * Returns exactly one whole front chunk. The buffer must be at least that chunk's length,
		 * or System.arraycopy throws IndexOutOfBoundsException; an empty queue or an empty buffer
		 * returns 0.
		 */
		public int read(byte[] buffer) {
	    	
			int amountRead = 0;
			
			if ( this.isConnected() && (buffer.length != 0) ) {
				
				synchronized (readData) {
					
					if (this.readData.size() == 0) {
						amountRead = 0;
					} else {
						amountRead = this.readData.get(0).length;						
						if (amountRead > 0) {
							System.arraycopy( this.readData.get(0), 0, buffer, 0, amountRead);
							this.readData.remove(0);
						}
					}
				}
			}
			return amountRead;
	    }
		
		/**
		 * Makes at most two attempts, sleeping 2 s after an IOException. Failures are logged and
		 * dropped, not thrown, so a caller can block for about 4 s and never learn the data was
		 * lost.
		 */
		public void write(byte[] buffer) {
			
			if ( this.isConnected() && (this.outputStream != null) ) {
				
				int tries=2;
				
				while (tries-- > 0) {
					try {	
						if 	(this.outputStream != null) {
							this.outputStream.write(buffer);
							// Setting tries to 0 makes the post-decrement test fail, which ends
							// the loop after a successful write.
							tries=0;
						} else {
							break;
						}

					} catch (IOException e) {
						Log.e( TAG, "USBAccessoryManager:write():IOException: " + e.toString() );
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Same retry rules as write(byte[]), but only byteCount bytes starting at byteOffset are
		 * sent.
		 */
		public void write(byte[] buffer, int byteOffset, int byteCount) {
			
			if ( this.isConnected() && (this.outputStream != null) ) {
				
				int tries=2;
				
				while (tries-- > 0) {

					try {
						if 	(this.outputStream != null) {
							this.outputStream.write(buffer, byteOffset, byteCount);
							tries=0;
						} else {
							break;
						}
						
					} catch (IOException e) {
						Log.e( TAG, "USBAccessoryManager:write():IOException: " + e.toString() );
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Acts only once per open. It clears both flags first so isConnected() turns false before
		 * the streams close, then cancels the reader and closes the stream and descriptor,
		 * ignoring IOExceptions. The readThread reference is kept for isClosed().
		 */
		private void closeAccessory() {
			Log.d(TAG, "closeAccessory open=" + open );
			
			if (this.open == true) {
				this.open = false;
				this.enabled = false;
				
				if (this.readThread != null) {
					this.readThread.cancel();
				}
				if ( this.outputStream != null ) {
					try {
						this.outputStream.close();
					} catch ( IOException ignore ) {
					}
				}
				if ( this.parcelFileDescriptor != null ) {
					try {
						this.parcelFileDescriptor.close();
					} catch ( IOException ignore ) {
					}
				}
				this.outputStream = null;
				this.parcelFileDescriptor = null;
			}
		}
		
		// returns true while the read thread is still alive, or when there is none
		public boolean isClosed() {
			// For example, a live thread gives true; an ended thread gives false once and clears
			// the reference, and the next call gives true.
			boolean isClosed = false;
			
			if (this.readThread != null) {
				isClosed = this.readThread.isAlive();
		        if (isClosed == false) {
			        this.readThread = null;
		        }
			} else {
				isClosed = true;
			}
			return isClosed;
		}
		
		/**
		 * Reads from its own FileInputStream on the shared descriptor and hands each chunk
		 * straight to IrAPI_PhyDataReceive; nothing is queued into readData here.
		 */
		private class ReadThread extends Thread {
			
			private ParcelFileDescriptor myparcelFileDescriptor;
			private FileInputStream inputStream;
			/**
			 * cancel() clears this and closes the streams; the loop ends at its next check or when
			 * a read throws IOException.
			 */
			private boolean continueRunning = true;
			
			public ReadThread( ParcelFileDescriptor parcelFileDescriptor ) {
				this.myparcelFileDescriptor = parcelFileDescriptor;
				inputStream = new FileInputStream( parcelFileDescriptor.getFileDescriptor() );
			}
			
			public void run() {
				int bytes = 0;
				// One 2164-byte buffer is reused; an unaccepted chunk stays in it until
				// IrAPI_PhyDataReceive returns 0.
				byte[] buffer = new byte[2164];
				if (DBG) Log.d( TAG, "ReadThread:start" );
				
				while (this.continueRunning == true) {

					try {
						// read again only after the previous data was accepted
						if ( bytes == 0 ) {
							bytes = inputStream.read( buffer );
							if (DBG) Log.d( TAG, "inputStream.read bytes="+bytes );							
						}

						// Holds the received chunk while the send thread is writing a FINAL packet
						// and waiting on it.
						while(mSending)
						{
							try
							{
								Thread.sleep(1);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
						
						if (DBG) Log.d( TAG, "IrAPI_PhyDataReceive():En" );
						
						int iRet = IrAPI_PhyDataReceive(buffer, bytes);
							
						if (DBG) Log.d( TAG, "IrAPI_PhyDataReceive():Lv iRet=" + iRet );

						// With a non-zero result bytes stays set, so the next pass skips the read
						// and offers the same chunk again.
						if(iRet == 0)
						{
							bytes=0;								
						}
						
					} catch ( IOException e ) {
						// Any IOException from the read ends the thread.
						break;
					}
				}
				if (DBG) Log.d( TAG, "ReadThread:Terminate" );
			}
			
			/**
			 * Each close is tried independently, and IOExceptions are ignored so both are
			 * attempted.
			 */
			public void cancel() {
				continueRunning = false;
				try {
					inputStream.close();
				} catch ( IOException ignore ) {
				}
				try {
					myparcelFileDescriptor.close();
				} catch ( IOException ignore ) {
				}
			}
		}
	}
	
    /**
     * Result of enable(); open() does not check it.
     */
    public enum RETURN_CODES {
    	DEVICE_MANAGER_IS_NULL,
    	ACCESSORIES_LIST_IS_EMPTY,
    	FILE_DESCRIPTOR_WOULD_NOT_OPEN,
    	PERMISSION_PENDING,
    	SUCCESS;
    }

    /**
     * Replaced with a new dialog on each showErrorPage call.
     */
    private IrDAMessageDialog mMessageDialog = null;
    
    // returns 0 when a SETQOS packet does not change any setting, 1 otherwise
    private int parseTag(byte [] commandPacket, int packetLength)
    {
    	// Walks records made of a tag byte and a 2-byte big-endian length that includes the 3-byte
    	// header. Inside SETQOS, inner records are a tag byte and a 1-byte length that includes
    	// their 2 header bytes. Example: 05 00 0A | 17 03 04 | 19 04 01 F4 sets baudrate to 4 and
    	// mta to 500. Single-byte values are sign-extended, so 0xFF is stored as -1.
    	int ava_len=1;
    	// Snapshots taken at entry; SETQOS results are compared against these to decide whether
    	// anything changed.
    	int baudrate_bk=baudrate;
    	int abof_bk=abof;
    	int mta_bk=mta;
    	int mpi_bk=mpi;
    	
		logShow(TAG, "parseTag size="+packetLength);
		
    	int packetWriteIndex = 0;
		while(packetLength>0)
		{
			logShow(TAG, "nRecvLen="+packetLength);
			
			int tag = 0;
			int len = 0;
			// Stops walking when a 3-byte record header would not fit in the buffer.
			if(packetWriteIndex < 0 || packetWriteIndex+3 > commandPacket.length)
			{
				break;
			}
			tag = commandPacket[packetWriteIndex];
        	// For example, bytes 00 0A give 10, and subtracting the header leaves 7 value bytes.
        	len = (((commandPacket[packetWriteIndex+1]<<8)&0xff00)|(commandPacket[packetWriteIndex+2]&0x00ff));

        	len  -= 3;
        	// Stops when a length is shorter than its header or when the record would run past the
        	// buffer.
        	if(len < 0 || packetWriteIndex+3+len > commandPacket.length)
        	{
        		break;
        	}
        	switch(tag)
            {
        		case PHY_OPCODE_TX:
        			logShow(TAG, "PHY_OPCODE_TX\n");
        			break;
        		case PHY_OPCODE_SETQOS:
                	logShow(TAG, "PHY_OPCODE_SETQOS\n");

        			if(len>0)
        			{
						int in_len=len;
						int tmp_len=0;
						while(in_len>0)
						{
							int in_pos = packetWriteIndex+3+tmp_len;
							if(in_pos+1 >= commandPacket.length)
							{
								break;
							}
							int in_tag = commandPacket[in_pos+0];
							int in_lentmp = commandPacket[in_pos+1];
							// A zero or negative inner length would never advance the loop, so it
							// stops; a length byte above 127 also reads as negative.
							if(in_lentmp <= 0)
							{
								break;
							}
							switch(in_tag)
	        				{
								case I_ABOF:
									if(in_pos+2 < commandPacket.length)
									{
										abof = commandPacket[in_pos+2];
										logShow(TAG, "I_ABOF "+abof);
									}
									break;
								case I_BAUD:
									if(in_pos+2 < commandPacket.length)
									{
										baudrate = commandPacket[in_pos+2];
							            logShow(TAG, "I_BAUD "+baudrate);
									}
									break;
								case I_MTT:
									if(in_pos+3 < commandPacket.length)
									{
										mta = ((commandPacket[in_pos+2]&0x000000FF)<<8)|(commandPacket[in_pos+3]&0x000000FF);
										logShow(TAG, "I_MTT "+mta);
									}
									break;
								case I_MPI:
									if(in_pos+3 < commandPacket.length)
									{
										mpi = ((commandPacket[in_pos+2]&0x000000FF)<<8)|(commandPacket[in_pos+3]&0x000000FF);
							            logShow(TAG, "I_MPI "+mpi);
									}
									break;
							}
							in_len-=in_lentmp;
							tmp_len+=in_lentmp;
						}
						// Once a SETQOS record matches the snapshot, ava_len stays 0 for the rest
						// of the packet.
						if(baudrate == baudrate_bk && abof == abof_bk &&
							mta == mta_bk && mpi == mpi_bk)
						{
							ava_len = 0;
						}
        			}
        			break;
            }
        	
        	// Advances past the whole record, header included.
        	packetLength -= (len+3);
        	packetWriteIndex += (len+3);
		}
		
    	return ava_len;
    }
    
    /**
     * Picks a per-baudrate factor (codes 0 to 8, and any other code uses the code 1 factor),
     * multiplies it by 4+abof+nlen, divides by 1000 and adds 1, giving the milliseconds passed to
     * sleep. Example: baudrate 3, abof 0, nlen 20 gives 260*24=6240, then 6+1 = 7.
     */
    private int getWaitTime(int nlen)
    {
    	int nTmp;
    	if(baudrate==0)
    	{
    		nTmp=2082;
    	}
    	else if(baudrate==1)
    	{
    		nTmp=1041;
    	}
    	else if(baudrate==2)
    	{
    		nTmp=520;
    	}
    	else if(baudrate==3)
    	{
    		nTmp=260;
    	}
    	else if(baudrate==4)
    	{
    		nTmp=173;
    	}
    	else if(baudrate==5)
    	{
    		nTmp=86;
    	}
    	else if(baudrate==6)
    	{
    		nTmp=13;
    	}
    	else if(baudrate==7)
    	{
    		nTmp=7;
    	}
    	else if(baudrate==8)
    	{
    		nTmp=2;
    	}
    	else
    	{
    		nTmp=1041;
    	}
    	
    	nTmp = nTmp*(4+abof+nlen);

    	nTmp=(nTmp/1000)+1;
    	
		logShow(TAG, "getWaitTime "+nTmp);
    	
    	return nTmp;
    }
    
  /**
   * Created with the no-argument Handler constructor during field initialization, so it is bound
   * to the Looper of the thread that constructs UsbAccessoryPhy. Each message's obj is a
   * UsbAccessoryManagerMessage.
   */
  private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	// New buffers are made for each message; recvPacket must be at least as long as any
        	// chunk read() returns.
        	byte [] recvPacket = new byte[2160];
            byte [] commandPacket = new byte[3];
	        logShow(TAG, "handleMessage msg.what="+msg.what);
            switch (msg.what)
            {
                case USBAccessoryWhat:
    		        logShow(TAG, "USBAccessoryWhat");
    		        
    				switch ( ( (UsbAccessoryManagerMessage) msg.obj ).type )
    				{
                    	case READ:
        	                logShow(TAG, "READ");
        					
                            if (accessoryManager.isConnected() )
                            {
                        		int len=0;
                        		// Drains the queue while at least one 3-byte header's worth is
                        		// available; each read takes one whole chunk, whatever its size.
                        		while(accessoryManager.available() >= 3)
                        		{
                        			len = accessoryManager.read(recvPacket);
                        			logShow(TAG, "accessoryManager.read() nRead="+len);
                        			
                        			// While a FINAL packet is being sent, this sleeps on the
                        			// handler's thread itself.
                        			while(mSending)
                        			{
                        				try 
                        				{
											Thread.sleep(1);
										} 
                        				catch (InterruptedException e) 
										{
											e.printStackTrace();
										}
                        			}
                        			
                        			logShow(TAG, "IrAPI_PhyDataReceive():En");
                    				int iRet = IrAPI_PhyDataReceive(recvPacket, len);
                    				logShow(TAG, "IrAPI_PhyDataReceive():Lv iRet="+iRet);
                        		}
                            }
    		        	
                            break;

        		        case CONNECTED:
        	                logShow(TAG, "CONNECTED");
        		        	break;

        				case DISCONNECTED:
        	                logShow(TAG, "DISCONNECTED");
        		        	disconnectAccessory();
        		            break;

                    	case READY:
        	                logShow(TAG, "READY");
        					
                            Log.d(TAG, "BasicAccessoryDemo:Handler:READY");
                            UsbAccessory accessory = ((UsbAccessoryManagerMessage) msg.obj).accessory;
                            String version = accessory.getVersion();
                            // For example, version "2.0" selects protocol 2; a version with no dot
                            // gives 0 and reaches the error branch.
                            firmwareProtocol = getFirmwareProtocol(version);
                            switch (firmwareProtocol)
                            {
                                case 1:
                                    deviceAttached = true;
                                    break;

                                case 2:
                                    deviceAttached = true;
                                    // Same 3-byte header form as the disconnect packet in close(),
                                    // with length 3.
                                    commandPacket[0] = (byte) APP_CONNECT;
                                    commandPacket[1] = 0;
                                    commandPacket[2] = 3;
                                    Log.d(TAG, "sending connect message.");
                                    accessoryManager.write(commandPacket);
                                    Log.d(TAG, "connect message sent.");
                                    break;

                                default:
                                    // Any protocol other than 1 or 2 leaves deviceAttached
                                    // unchanged and shows the firmware error dialog.
                                    showErrorPage(ErrorMessageCode.ERROR_FIRMWARE_PROTOCOL);
                                    break;
                            }
                            break;
                        }
                    break;
            }
        }
    };

}
