/*
 * Shows the server's main menu, a list of demo entries read from a string array. Each tap either
 * starts the receive activity for a result or starts or stops the receive service, after making
 * sure the save folders exist. Results from the receive activity come back through
 * onActivityResult. When the returned intent carries one of the two analysis actions, it is
 * started again so its files get handled. A broadcast receiver, registered in onCreate and removed
 * in onDestroy, listens for receive-error broadcasts and shows their message in a dialog.
 */
package com.belsatec.android.irdasample.server;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.irdasample.IrDASampleConfig;
import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
import com.belsatec.android.utility.ResourceUtility;

import java.io.File;

public class IrDASampleServerActivity extends Activity {
    private static final String TAG = "IrDASampleServerActivity";

    private static final boolean DBG = false;

	// MyClickAdapter#onItemClick() に対応する送受で使う Activity クラスを列挙
	//  各リソースファイル(values/string.xml)の<string-array name="server_listItem_demo">
	//  に対応
    //  (参考)MyClickAdapter#onItemClick()
    private static final Class<?> TRANSITION_CLASS[] = {
    	IrDASampleServerRecvActivity.class,
    	IrDASampleServerRecvActivity.class,
    	IrDASampleServerRecvActivity.class,
    	IrDASampleServerRecvActivity.class,
    	IrDASampleServerService.class,
    	IrDASampleServerService.class,
    };

    /** 受信 Activity リクエストコード */
    private static final int REQUEST_RECV = 1;

    /**
     * Holds the dialog most recently shown by showUsbErrorDialog; its listener dismisses through
     * this field, so a newer dialog replaces the one the field points to.
     */
    private IrDAMessageDialog mUsbMessageDialog = null;

	private BroadcastReceiver breceiver = new BroadcastReceiver() {

		@Override
		public void onReceive (Context context, Intent intent ){
			String ac = intent.getAction();
			// Only the error action is acted on, and its "message" extra becomes the dialog text.
			String msg = intent.getStringExtra("message");

			if(ac.equals(IrDASampleIntent.ACTION_RECV_ERROR)) {
		   		showUsbErrorDialog(msg);
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, string and view ids are looked up by resource name at run time through
        // ResourceUtility rather than through generated constants.
        setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_main"));
		
		setTitle(getResources().getString(ResourceUtility.getStringId(this, "irda_name")));

		// サンプルリストの各設定を行う
		ListView lvItem = (ListView) findViewById(ResourceUtility.getId(getBaseContext(), "irda_list"));
		int listItemDemo = ResourceUtility.getStringArrayId(getBaseContext(), "server_listItem_demo");
		ArrayAdapter<String> saItemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(listItemDemo) );
		lvItem.setAdapter(saItemAdapter);
		lvItem.setOnItemClickListener(new MyClickAdapter());
		
		// 受信時エラー取得用BroxcastReceiver登録処理
        IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(IrDASampleIntent.ACTION_RECV_ERROR);
		// This registration is paired with the unregisterReceiver call in onDestroy; the two must
		// stay together or the receiver stays registered after the activity is gone.
		this.registerReceiver(breceiver, iFilter);
    }

  @Override
	public void onDestroy(){
		super.onDestroy();
		 
		// 受信時エラー取得用BroxcastReceiver開放処理
		this.unregisterReceiver(breceiver);
	}

    // 各 Activity コール結果を受け取る
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_RECV:
        	if ( resultCode == Activity.RESULT_OK ) {
        		Uri VnoteUri = data.getParcelableExtra(Intent.EXTRA_STREAM);

        		// The returned Intent is started as-is, keeping its action and extras such as
        		// EXTRA_STREAM for the activity that handles that action. Results with other
        		// actions, or without RESULT_OK, are ignored.
        		if(   (data.getAction().equals(IrDASampleIntent.ACTION_RECV_ANALYSIS))
        			||(data.getAction().equals(IrDASampleIntent.ACTION_RECVMULTIPLE_ANALYSIS)))
        		{
        			startActivity( data );
        		}
        	}
            break;

        default:
            break;
        }
    }

	private void showUsbErrorDialog(String msg) {

		// Both OK and cancel close the dialog; any other confirm value leaves it open.
		OnConfirmListener lCL = new OnConfirmListener() {
			/* ダイアログ終了時処理：ＯＫボタン押下*/
			@Override
			public void onConfirm(EBOOLEAN ebool) {
				if(ebool == EBOOLEAN.OK ){
					mUsbMessageDialog.dismiss();
		        }
		    }
			/* ダイアログ終了時処理：キャンセルボタン押下*/
			@Override
			public void onCancel() {
				mUsbMessageDialog.dismiss();
			}
		};
		mUsbMessageDialog = new IrDAMessageDialog(this, lCL );
		mUsbMessageDialog.show(this, msg );
	}

    //各リストのボタン処理
    class MyClickAdapter implements AdapterView.OnItemClickListener{

    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

    		// The list position is shifted by one before the branches and TRANSITION_CLASS are
    		// indexed. Tapping the first list item (position 0) therefore runs the nlocalIdx == 1
    		// branch and uses TRANSITION_CLASS[1].
    		int nlocalIdx = position +1;

    		try{
    			// The save folder and its telecom subfolder are created before any receive starts,
    			// so the receiver has somewhere to write.
    			File filepath = new File(IrDASampleConfig.FOLDER_NAME_SAVE);
    			if(!filepath.exists()){
    				filepath.mkdirs();
    			}

    			File filepath2 = new File(IrDASampleConfig.FOLDER_NAME_SAVE + "/telecom/");
    			if(!filepath2.exists()){
    				filepath2.mkdirs();
    			}

    			if(nlocalIdx == 0){					
					Intent intent = new Intent( IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx] );
					startActivityForResult(intent, REQUEST_RECV);
				}
				if(nlocalIdx == 1){					
					// vnote受信
					Intent intent = new Intent(IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx]);
					intent.setAction( IrDASampleIntent.ACTION_RECV );
					intent.setData( Uri.parse("file://" + IrDASampleConfig.FOLDER_NAME_SAVE));
					// Every receive request asks for decoding; entries 2 and 3 differ from entry 1
					// only by the AUTH_CONNECT option they add.
					intent.putExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_DECODE);
                    startActivityForResult(intent, REQUEST_RECV);
				}
				if(nlocalIdx == 2){
					// vnote受信
					Intent intent = new Intent(IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx]);
					intent.setAction( IrDASampleIntent.ACTION_RECV );
					intent.setData( Uri.parse("file://" + IrDASampleConfig.FOLDER_NAME_SAVE));
					intent.putExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_DECODE);
					intent.putExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START);
                    startActivityForResult(intent, REQUEST_RECV);
				}
				if(nlocalIdx == 3){
					// vnote受信
					Intent intent = new Intent(IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx]);
					intent.setAction( IrDASampleIntent.ACTION_RECV );
					intent.setData( Uri.parse("file://" + IrDASampleConfig.FOLDER_NAME_SAVE));
					intent.putExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_DECODE);
					intent.putExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_CONN);
                    startActivityForResult(intent, REQUEST_RECV);
				}
				// 受信開始
				if(nlocalIdx == 4){
					Intent intent = new Intent(IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx]);
					intent.setAction( IrDASampleIntent.ACTION_RECV );
					intent.setData( Uri.parse("file://" + IrDASampleConfig.FOLDER_NAME_SAVE));
					intent.putExtra(IrDASampleIntent.VNOTE_DECODE, IrDASampleIntent.VNOTE_DECODE_OP_DECODE);
                    // The service receives in the background and returns no result, so it is
                    // started with startService instead of startActivityForResult.
                    startService(intent);
				}
				// 受信停止
				if(nlocalIdx == 5){
					Intent intent = new Intent(IrDASampleServerActivity.this, TRANSITION_CLASS[nlocalIdx]);
					// Stopping sends only the stop action to the same service class, with no
					// folder or decode extras.
					intent.setAction( IrDASampleIntent.ACTION_RECV_STOP );
                    startService(intent);
				}

    		}catch(ActivityNotFoundException acv){
    			// Only a missing activity is caught; in that case the tap does nothing except
    			// print the stack trace.
    			acv.printStackTrace();
    		}
    	}
    }
}
