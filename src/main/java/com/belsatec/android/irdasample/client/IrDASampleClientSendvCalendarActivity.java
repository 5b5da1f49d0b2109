/*
 * Lets the user pick calendar data and sends it as a vCalendar file. Each list row opens the
 * DraroRexVCalendarSelect picker with an IS_VEVENT flag. The listener callbacks write the returned
 * VObject through temporaryOutStream and start the send screen on a file under dataDir. Both
 * completion callbacks close temporaryOutStream, so it must be open, and dataDir set, before
 * either one runs. Every activity result is passed back to this screen's caller, and the screen
 * then closes.
 */
package com.belsatec.android.irdasample.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.DraroRexGetAndVCalendar;
import dc3p.vobj.andr.DraroRexVCalendarMultiBuilder;
import dc3p.vobj.andr.IDraroRexGetCompletedEventListener;
import dc3p.vobj.andr.IDraroRexMultiBuildCompletedEventListener;
import dc3p.vobj.andr.app.DraroRexVCalendarSelect;

import drarorex.VObject;
import drarorex.VObjectBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * vCalendarファイルを送信するサンプルです。
 *
 */
public class IrDASampleClientSendvCalendarActivity extends Activity implements IDraroRexMultiBuildCompletedEventListener,
		IDraroRexGetCompletedEventListener, DialogInterface.OnClickListener {
    
    private static final boolean   			DBG = false;
	private static final String                 TAG = "IrDASampleClientSendvCalendarActivity";

    /** Builder instance for make set of DraroRexBuilder */
    DraroRexVCalendarMultiBuilder multiBuilder;
    /** Builder instance for non kind of set */
    DraroRexGetAndVCalendar singleBuilder; 

	/**
	 * Joined directly with "tmp.txt" to form the path of the file that is sent.
	 */
	File dataDir;		//一時ファイル保管フォルダ
	FileOutputStream temporaryOutStream;	//一時ファイル保管ストリーム
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_main"));

		final ListView listView = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "irda_list"));
		final int items = ResourceUtility.getStringArrayId(getBaseContext(), "vobj_calendar_listItem_demo");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(items));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyClickAdapter());
	}
	
	/**
	 * 呼び出し先Activityの結果をそのまま返して終了する。
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a return from either the picker (code 1) or the send
		// screen (code 5) ends this screen with that result.
		setResult(resultCode, data);
		finish();
	}
	
	/**
	 * リストアイテムをタッチ押下時の動作を定義
	 *
	 */
    class MyClickAdapter implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                final long id) {
            try {
                boolean v_event_selected = true;
                final Intent intent = new Intent(
                        IrDASampleClientSendvCalendarActivity.this, DraroRexVCalendarSelect.class);
               
            	// Row 0 asks for events and row 1 for the other kind; any later row keeps the
            	// initial true.
            	if(position == 0){
            		v_event_selected = true;
            	} else if(position == 1){
            		v_event_selected = false;
            	}

                intent.setAction(Intent.ACTION_GET_CONTENT).setType("text/x-vcalendar").addCategory(
	                Intent.CATEGORY_DEFAULT);
                intent.putExtra("IS_VEVENT", v_event_selected);
                // The picked data does not come back through this request code's result; that
                // result only ends the screen, as onActivityResult shows.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onMultiBuildCompleted(final int result, final int index, final int allcount){
        try {
            // The stream is closed before the result is checked, so it is closed on success and on
            // failure alike; a non-zero result only shows a toast.
            temporaryOutStream.close();

            if (0 == result) {
            	// 作成成功時は何もしない
            } else {
				    // Toast
					Toast.makeText(this, "Error:failed create vCalendar", Toast.LENGTH_SHORT).show();
			}
		} catch(final IOException e) {
			// Toast
			Toast.makeText(this, "Error:failed create vCalendar", Toast.LENGTH_SHORT).show();
		}
	}
	   /**
    * 取得したVObjectからvCalendarファイルを作成し、送信画面を起動する
    * */
	   @Override
	   public void onGetFromContentProviderCompleted(final VObject result){
	       if (result != null) {
	           try {
	           	final VObjectBuilder builder = new VObjectBuilder();
					// Any exception from building, closing or starting the intent that is not
					// ActivityNotFoundException ends in the same error toast.
					builder.build(temporaryOutStream, result);
					temporaryOutStream.close();
			       //AttachFileUriへパスをセット
		        	try{
		        		final Intent intent = new Intent(IrDASampleClientSendvCalendarActivity.this, IrDASampleClientSendActivity.class);
		        		intent.setAction(IrDASampleIntent.ACTION_SEND);
		        		intent.setData(Uri.parse("file://"+dataDir+"tmp.txt"));
		        		// Intent.setType resets the data set on the line above, so the file path
		        		// reaches the send screen only through EXTRA_STREAM.
		        		intent.setType("image/jpg");
		        		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+dataDir+"tmp.txt"));
		        		startActivityForResult(intent,5);
		        	}catch(final ActivityNotFoundException e){
		        		e.printStackTrace();
		        	}
				} catch (final Exception e) {
					Toast.makeText(this, "Error:failed create vCalendar", Toast.LENGTH_SHORT).show();
				}
	       } else {
				try {
					// With no VObject, the stream is still closed so the file handle is released;
					// a close failure is ignored.
					temporaryOutStream.close();	//ファイルストリーム終了
				} catch (final IOException e) {
					//nothing to do.
				}
				// Toast
				Toast.makeText(this, "Error:failed create vCalendar", Toast.LENGTH_SHORT).show();
	       }
	   }
	   
	   //キャンセルボタン押下からメイン画面へ
	   public void onBack(){
		   // onClick ignores both of its arguments, so passing null and 0 just shows the cancel
		   // toast.
		   onClick(null, 0);
	   }

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			Toast.makeText(this, "Process was canceled", Toast.LENGTH_SHORT).show();
		}


	@Override
	public void onStart() {
		super.onStart();	
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}
	
	@Override
	public void onStop() {
		super.onStop();	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

}
