/*
 * Lets the user pick contacts or bookmarks from a list, writes the chosen items into a vObject
 * work file on external storage, and then passes that file to IrDASampleClientSendActivity. A list
 * tap records the kind in m_SelectType and opens a picker. onActivityResult opens the work file,
 * shows a cancelable spinner and starts either a multi builder (more than one item) or a single
 * getter (one item). The completion callbacks close the stream and launch the send screen. The
 * dialog's cancel button, the back key and onPause all stop the work through cancelProgressDialog
 * and cancelBuild; m_SelectType, temporaryOutStream and progressDialog must be set before any
 * callback arrives.
 */
package com.belsatec.android.irdasample.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.DraroRexGetAndVBookmark;
import dc3p.vobj.andr.DraroRexGetAndVCalendar;
import dc3p.vobj.andr.DraroRexGetAndVCard;
import dc3p.vobj.andr.DraroRexGetAndVMessage;
import dc3p.vobj.andr.DraroRexVBookmarkMultiBuilder;
import dc3p.vobj.andr.DraroRexVCalendarMultiBuilder;
import dc3p.vobj.andr.DraroRexVCardMultiBuilder;
import dc3p.vobj.andr.DraroRexVMessageMultiBuilder;
import dc3p.vobj.andr.IDraroRexGetCompletedEventListener;
import dc3p.vobj.andr.IDraroRexMultiBuildCompletedEventListener;
import dc3p.vobj.andr.app.DraroRexVBookmarkSelect;
import dc3p.vobj.andr.app.DraroRexVCardSelect;

import drarorex.VObject;
import drarorex.VObjectBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implements both completion-listener interfaces and both dialog listeners, so the builders and
 * the progress dialog all call back into this one instance.
 */
public class IrDASampleClientSendvObjectActivity extends Activity implements IDraroRexMultiBuildCompletedEventListener, IDraroRexGetCompletedEventListener, DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
	
	/**
	 * Gates the System.out traces in the dummy vCard write; while false they never print.
	 */
	private static final boolean	 DBG = false;
	private static final String TAG = "IrDASampleClientSendvObjectActivity";

	/**
	 * Request code for the send screen; onActivityResult ignores results carrying it, so returning
	 * from a send starts no new build.
	 */
	protected static final int	REQUEST_SEND = 5;
	protected static final int	REQUEST_SELECT = 4;
	
	/**
	 * Values stored in m_SelectType; each selects its own picker extra key, work file name and
	 * builder pair.
	 */
	protected static final int	TYPE_ADDRESS = 1;
	protected static final int	TYPE_CALENDAR = 2;
	protected static final int	TYPE_BOOKMARK = 3;
	protected static final int	TYPE_EMAIL = 4;

	protected static final int   OPERATIONTYPE_BUILD  = 1;
	protected static final int   OPERATIONTYPE_PARSE  = 2;
	protected static final int   OPERATIONTYPE_DELETE = 3;
	
	/**
	 * Because it is static, it keeps the chosen kind across activity instances in the same
	 * process, and it stays set after the picker returns.
	 */
	private static int m_SelectType = 0;

	/**
	 * Indexed by list position: 0 opens the vCard picker and 1 opens the bookmark picker.
	 */
	private static final Class<?>[] TRANSITION_CLASS = new Class[] {DraroRexVCardSelect.class, DraroRexVBookmarkSelect.class};

	/**
	 * Stays null when external storage is not mounted in onCreate.
	 */
	File dataDir;
	
	/**
	 * Opened in onActivityResult, written by a multi builder or in
	 * onGetFromContentProviderCompleted, and closed by whichever completion callback runs.
	 */
	FileOutputStream temporaryOutStream;
	/**
	 * Multi builders take the output stream and append each selected item to it, reporting
	 * progress through onMultiBuildCompleted.
	 */
	DraroRexVCardMultiBuilder multiBuildvCard;
	DraroRexVCalendarMultiBuilder multiBuildvCalendar;
	DraroRexVBookmarkMultiBuilder multiBuildvBookMark;   
	DraroRexVMessageMultiBuilder multiBuildvMessage;
	/**
	 * Single getters take no stream; they hand back one VObject through
	 * onGetFromContentProviderCompleted, which writes it.
	 */
	DraroRexGetAndVCard singleBuildvCard;
	DraroRexGetAndVCalendar singleBuildvCalendar;
	DraroRexGetAndVBookmark singleBuildvBookMark;   
	DraroRexGetAndVMessage singleBuildvMessage;
	
	/**
	 * Once a build has started, this holds the last dialog shown; onPause decides whether to
	 * cancel by checking whether it is null.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Set to true only when more than one contact is sent; it adds AUTH_CONNECT to the send
	 * intent.
	 */
	private boolean mNeedAuth = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_main"));
		 
		setTitle(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_name")));

		// The work files live under external storage, so without a mounted card dataDir stays
		// unset.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// If external storage is at /sdcard, this gives /sdcard/Android/data/<package>.
			dataDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/"+this.getPackageName());

			// If creation fails, dataDir is still assigned, so the later work-file open fails and
			// shows its own toast.
			if(!dataDir.exists() && !dataDir.mkdirs()) {
				Toast.makeText(this, "Error:failed create directory", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, "Please insert the SD card", Toast.LENGTH_SHORT).show();
		}

        // リストビューのアダプタを設定
        ListView listView = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "irda_list"));
        // The list rows come from a string-array resource looked up by name; their order must
        // match the positions handled in MyClickAdapter.
        int intResId = ResourceUtility.getStringArrayId(getBaseContext(), "vobj_listItem_demo");

        ArrayAdapter<String> mAdapter =
            new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_list_item_1,
                    this.getResources().getStringArray(intResId)
                    );
        listView.setAdapter(mAdapter);

        // リストアイテムタップ
        listView.setOnItemClickListener(new MyClickAdapter());
    }
	  
	/**
	 * Maps a tapped row to a selection kind and opens the matching picker for a result.
	 */
	class MyClickAdapter implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		    try {
				// Only positions 0 and 1 are handled, so TRANSITION_CLASS is never indexed past
				// its two entries.
				if(position == 0) {
					m_SelectType = TYPE_ADDRESS;
					mNeedAuth = false;

					Intent selection = new Intent(IrDASampleClientSendvObjectActivity.this, TRANSITION_CLASS[position]);
					selection.setAction(Intent.ACTION_GET_CONTENT).setType("text/x-vcard").addCategory(Intent.CATEGORY_DEFAULT);
					// Request code 1 differs from REQUEST_SEND, so the picker's result enters the
					// build branch of onActivityResult.
					startActivityForResult(selection, 1);
				}else if(position == 1) {
					// mNeedAuth is not reset here; it is only read for TYPE_ADDRESS sends.
					m_SelectType = TYPE_BOOKMARK;

					Intent selection = new Intent(IrDASampleClientSendvObjectActivity.this, TRANSITION_CLASS[position]);
					selection.setAction(Intent.ACTION_GET_CONTENT).setType("text/x-vbookmark").addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(selection, 1);
				}
			} catch (ActivityNotFoundException e) {
				// A missing picker activity is only logged, and nothing else changes.
				e.printStackTrace();
			}
		}
  	}	
	
    /**
     * 
     * makes Intent to send vCard, vCalendar, vBookMark, vMessage
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	ArrayList<String> uriStringList = null;

    	// resultCode is not checked; a result without data leaves uriStringList null, which leads
    	// to the "not chosen" toast.
    	if(requestCode != REQUEST_SEND)
    	{
			switch(m_SelectType)
			{
				case TYPE_ADDRESS:
				{
					if(data != null)
					{
						// The picker returns the chosen items as URI strings under a type-specific
						// extra key.
						uriStringList = data.getStringArrayListExtra("dc3p.vobj.DRAROREX_VCARD_SELECTED");
					}
					if((uriStringList == null) || (uriStringList.size() == 0))
					{
						Toast.makeText(this, "The contact was not chosen", Toast.LENGTH_SHORT).show();
						break;
					}

					try {
						// FileOutputStream(File) truncates an existing file, so each send starts
						// from an empty pb.vcf.
						temporaryOutStream = new FileOutputStream(new File(dataDir, "pb.vcf"));
					}
					catch(Exception e)
					{
						Toast.makeText(this, "Error:failed create work file", Toast.LENGTH_SHORT).show();
						break;
					}
					// The dialog is created before the build starts so that the progress and
					// completion callbacks have a dialog to update and dismiss.
					progressDialog = new ProgressDialog(IrDASampleClientSendvObjectActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_title"));
					progressDialog.setMessage(getString(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_content")));
					progressDialog.setCancelable(true);
					// The negative button routes to onClick, which cancels the build.
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_information_password_cancel")), this);
					progressDialog.setCanceledOnTouchOutside(false);
					// Key events on the dialog go to onKey so that the back key cancels the build.
					progressDialog.setOnKeyListener(this);
					progressDialog.show();

					// With three contacts chosen, the file gets one empty vCard followed by the
					// three built cards, and mNeedAuth adds AUTH_CONNECT to the send intent.
					if(uriStringList.size() > 1) {		// 2人以上の電話帳
						// 自授受用ダミーデータ
						mNeedAuth = true;
						StringBuilder mBuilder = new StringBuilder();
						mBuilder.append("BEGIN:VCARD\r\n");
						mBuilder.append("VERSION:2.1\r\n");
						mBuilder.append("N:\r\n");
						mBuilder.append("FN:\r\n");
						mBuilder.append("END:VCARD\r\n");
						String str = mBuilder.toString();
						try {
							// The text is plain ASCII, so its Shift_JIS bytes match ASCII. A write
							// failure is only logged, and the builder still runs.
							byte[] buf = str.getBytes("Shift_JIS");
							temporaryOutStream.write(buf);
						} catch (UnsupportedEncodingException e) {
							if (DBG) System.out.println(TAG + " Exception:" + e.getMessage());
							e.printStackTrace();
						} catch (IOException e) {
							if (DBG) System.out.println(TAG + " Exception:" + e.getMessage());
							e.printStackTrace();
						}
						
						// The builder gets the same stream, so its output follows the dummy
						// record.
						multiBuildvCard = new DraroRexVCardMultiBuilder(this, temporaryOutStream);
						multiBuildvCard.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						multiBuildvCard.execute(uriStringList.toArray(new String[0]));
					} else {	// 1人のみの電話帳
						// One contact: the stream is left open and is written later in
						// onGetFromContentProviderCompleted.
						singleBuildvCard = new DraroRexGetAndVCard(this);
						singleBuildvCard.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						singleBuildvCard.execute(uriStringList.toArray(new String[0]));
					}
					break;
				}
				// Same steps as the address case, with tmp.vcs as the file and no dummy record or
				// auth flag.
				case TYPE_CALENDAR:
				{
					if(data != null)
					{
						uriStringList = data.getStringArrayListExtra("dc3p.vobj.DRAROREX_VCALENDAR_SELECTED");
					}
					if((uriStringList == null) || (uriStringList.size() == 0))
					{
						Toast.makeText(this, "The contact was not chosen", Toast.LENGTH_SHORT).show();
						break;
					}

					try {
						temporaryOutStream = new FileOutputStream(new File(dataDir, "tmp.vcs"));
					}
					catch(Exception e)
					{
						Toast.makeText(this, "Error:failed create work file", Toast.LENGTH_SHORT).show();
						break;
					}
					progressDialog = new ProgressDialog(IrDASampleClientSendvObjectActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_title"));
					progressDialog.setMessage(getString(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_content")));
					progressDialog.setCancelable(true);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_information_password_cancel")), this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnKeyListener(this);
					progressDialog.show();

					if(uriStringList.size() > 1)
					{
						multiBuildvCalendar = new DraroRexVCalendarMultiBuilder(this, temporaryOutStream);
						multiBuildvCalendar.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						multiBuildvCalendar.execute(uriStringList.toArray(new String[0]));
					}
					else
					{
						singleBuildvCalendar = new DraroRexGetAndVCalendar(this);
						singleBuildvCalendar.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						singleBuildvCalendar.execute(uriStringList.toArray(new String[0]));
					}
					break;
				}
				// Same steps as the address case, with tmp.vbm as the file and no dummy record or
				// auth flag.
				case TYPE_BOOKMARK:
				{
					if(data != null)
					{
						uriStringList = data.getStringArrayListExtra("dc3p.vobj.DRAROREX_VBOOKMARK_SELECTED");
					}
					if((uriStringList == null) || (uriStringList.size() == 0))
					{
						Toast.makeText(this, "The bookmark was not chosen", Toast.LENGTH_SHORT).show();
						break;
					}

					try {
						temporaryOutStream = new FileOutputStream(new File(dataDir, "tmp.vbm"));
					}
					catch(Exception e)
					{
						Toast.makeText(this, "Error:failed create work file", Toast.LENGTH_SHORT).show();
						break;
					}
					progressDialog = new ProgressDialog(IrDASampleClientSendvObjectActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_title"));
					progressDialog.setMessage(getString(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_content")));
					progressDialog.setCancelable(true);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_information_password_cancel")), this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnKeyListener(this);
					progressDialog.show();

					if(uriStringList.size() > 1)
					{
						multiBuildvBookMark = new DraroRexVBookmarkMultiBuilder(this, temporaryOutStream);
						multiBuildvBookMark.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						multiBuildvBookMark.execute(uriStringList.toArray(new String[0]));
					}
					else
					{
						singleBuildvBookMark = new DraroRexGetAndVBookmark(this);
						singleBuildvBookMark.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						singleBuildvBookMark.execute(uriStringList.toArray(new String[0]));
					}
					break;
				}
				// Same steps as the address case, with tmp.vmg as the file and no dummy record or
				// auth flag.
				case TYPE_EMAIL:
				{
					if(data != null)
					{
						uriStringList = data.getStringArrayListExtra("dc3p.vobj.DRAROREX_VMESSAGE_SELECTED");
					}
					if((uriStringList == null) || (uriStringList.size() == 0))
					{
						Toast.makeText(this, "The e-mail was not chosen", Toast.LENGTH_SHORT).show();
						break;
					}

					try {
						temporaryOutStream = new FileOutputStream(new File(dataDir, "tmp.vmg"));
					}
					catch(Exception e)
					{
						Toast.makeText(this, "Error:failed create work file", Toast.LENGTH_SHORT).show();
						break;
					}
					progressDialog = new ProgressDialog(IrDASampleClientSendvObjectActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_title"));
					progressDialog.setMessage(getString(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_content")));
					progressDialog.setCancelable(true);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_information_password_cancel")), this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnKeyListener(this);
					progressDialog.show();

					if(uriStringList.size() > 1)
					{
						multiBuildvMessage = new DraroRexVMessageMultiBuilder(this, temporaryOutStream);
						multiBuildvMessage.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						multiBuildvMessage.execute(uriStringList.toArray(new String[0]));
					}
					else
					{
						singleBuildvMessage = new DraroRexGetAndVMessage(this);
						singleBuildvMessage.setOnCompletedEventListener(IrDASampleClientSendvObjectActivity.this);
						singleBuildvMessage.execute(uriStringList.toArray(new String[0]));
					}
					break;
				}
			}
    	}
	}
	
	/**
	 * cancels build / build single data
	 */
	public void cancelBuild()
	{
		// Chooses the builder pair by the current m_SelectType. Fields that are still null,
		// because that path never ran, are skipped.
		switch(m_SelectType)
		{
			case TYPE_ADDRESS:
				// Both builders of the current type are cancelled; the one left from an earlier,
				// finished build ignores the cancel.
				if(multiBuildvCard != null)
				{
					multiBuildvCard.cancel(false);
				}
				if(singleBuildvCard != null)
				{
					singleBuildvCard.cancel(false);
				}
				break;

			case TYPE_CALENDAR:
				if(multiBuildvCalendar != null)
				{
					multiBuildvCalendar.cancel(false);
				}
				if(singleBuildvCalendar != null)
				{
					singleBuildvCalendar.cancel(false);
				}
				break;

			case TYPE_BOOKMARK:
				if(multiBuildvBookMark != null)
				{
					multiBuildvBookMark.cancel(false);
				}
				if(singleBuildvBookMark != null)
				{
					singleBuildvBookMark.cancel(false);
				}
				break;

			case TYPE_EMAIL:
				if(multiBuildvMessage != null)
				{
					multiBuildvMessage.cancel(false);
				}
				if(singleBuildvMessage != null)
				{
					singleBuildvMessage.cancel(false);
				}
				break;


		}
	}
	
	
	/**
	 * build multi data process completed
	 * 
	 * @see dc3p.vobj.andr.IDraroRexMultiBuildCompletedEventListener#onMultiBuildCompleted(int, int, int)
	 */
	public void onMultiBuildCompleted(int result, int index, int allcount)
	{
		// Result 1 means progress, 0 means finished successfully, and any other value means
		// failure. For example, index 3 and allcount 10 add the line "3 / 10" under the message.
		if(result == 1)
		{
			progressDialog.setMessage(getString(ResourceUtility.getStringId(getBaseContext(), "builder_dialog_content")) + "\r\n" + index + " / " + allcount);
		}
		else
		{
			cancelProgressDialog();

			try {
				// The stream is closed before the send screen opens so that the file is complete
				// when it is read. If closing fails, the method returns without sending.
				temporaryOutStream.close();
			}
			catch(IOException e)
			{
				Toast.makeText(this, "Error:failed create", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(result != 0) {
				Toast.makeText(this, "Error:failed create", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Intent intentSend = new Intent(IrDASampleClientSendvObjectActivity.this, IrDASampleClientSendActivity.class);
					intentSend.setAction(IrDASampleIntent.ACTION_SEND);

					// The file names here must match the ones opened for the same type in
					// onActivityResult, or the send screen gets a different file.
					switch(m_SelectType)
					{
						case TYPE_ADDRESS:
							intentSend.setData(Uri.parse("file://" + dataDir + "/pb.vcf"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/pb.vcf"));
							// Only a multi-contact send sets this flag, so the send screen is
							// asked to start its auth dialog only in that case.
							if(mNeedAuth) {
								intentSend.putExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START);
							}
							break;
						case TYPE_CALENDAR:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vcs"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vcs"));
							break;
						case TYPE_BOOKMARK:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vbm"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vbm"));
							break;
						case TYPE_EMAIL:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vmg"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vmg"));
							break;
					}
					// Using REQUEST_SEND makes onActivityResult skip this result instead of
					// starting another build.
					startActivityForResult(intentSend, REQUEST_SEND);
				}catch(ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * build single data processing and send process completed
	 * 
	 * @see dc3p.vobj.andr.IDraroRexGetCompletedEventListener#onGetFromContentProviderCompleted(drarorex.VObject)
	 */
	public void onGetFromContentProviderCompleted(VObject vobj)
	{
		// The dialog is dismissed first, whatever the outcome, because no further progress events
		// follow a single get.
		cancelProgressDialog();

		if(vobj != null)
		{
			// If building, closing or creating the intent throws, the method ends with no toast
			// and no send.
			try {

				// The single getter returns only the object; its serialized form is written into
				// the stream opened in onActivityResult.
				VObjectBuilder builder = new VObjectBuilder();
				builder.build(temporaryOutStream, vobj);
				// Closed before the send intent so that the file is complete when the send screen
				// reads it.
				temporaryOutStream.close();

				try {
					Intent intentSend = new Intent(IrDASampleClientSendvObjectActivity.this, IrDASampleClientSendActivity.class);
					intentSend.setAction(IrDASampleIntent.ACTION_SEND);

					switch(m_SelectType)
					{
						case TYPE_ADDRESS:
							intentSend.setData(Uri.parse("file://" + dataDir + "/pb.vcf"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/pb.vcf"));
							if(mNeedAuth) {
								intentSend.putExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START);
							}
							break;
						case TYPE_CALENDAR:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vcs"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vcs"));
							break;
						case TYPE_BOOKMARK:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vbm"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vbm"));
							break;
						case TYPE_EMAIL:
							intentSend.setData(Uri.parse("file://" + dataDir + "/tmp.vmg"));
							intentSend.setType("text/x-vcard");
							intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dataDir + "/tmp.vmg"));
							break;
					}
					startActivityForResult(intentSend, REQUEST_SEND);
				}catch(ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			// A null object means the get failed; the stream is still closed, and close errors are
			// ignored so that the error toast always shows.
			try {
				temporaryOutStream.close();
			}
			catch(IOException e)
			{
			}
			Toast.makeText(this, "Error:failed create", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * back button
	 */
	public void onBack()
	{
		// Behaves like the dialog's cancel button; the null dialog is not used by onClick.
		onClick(null, 0);
	}

	/**
	 * cancels the build process when the dialog's cancel button is pressed
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is dismissed before the builders are cancelled, so no progress updates show
		// once a cancel starts.
		cancelProgressDialog();
		cancelBuild();
		Toast.makeText(this, "Process was canceled", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * cancels the build process when the back button is pressed
	 * 
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean lblRet = false;
		
		// Only the back key is handled; every other key returns false and keeps the dialog's
		// default handling.
		switch(keyCode)
		{	
		case KeyEvent.KEYCODE_BACK:
    		cancelProgressDialog();
    		cancelBuild();
    		Toast.makeText(this, "Process was canceled", Toast.LENGTH_SHORT).show();
    		// Returning true consumes the key, so the cancelable dialog does not also run its own
    		// back handling.
    		lblRet = true;
    		break;
		}
		
		return lblRet;
	}
	
	
	/**
	 * cancels progress dialog
	 */
	protected void cancelProgressDialog() {
		// Dismisses the dialog but keeps the reference, so progressDialog stays non-null
		// afterwards.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

    @Override
    public void onStart(){
    	super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Once a dialog has been created, pausing cancels the current type's builders and shows
        // the cancel toast.
        if(progressDialog != null)
        {
    		cancelProgressDialog();
    		cancelBuild();
    		Toast.makeText(this, "Process was canceled", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    /**
     * Nothing is released here; the builders are stopped only through onPause and the cancel
     * handlers.
     */
    @Override
    public void onDestroy(){
    	
    	super.onDestroy();
    }
}
