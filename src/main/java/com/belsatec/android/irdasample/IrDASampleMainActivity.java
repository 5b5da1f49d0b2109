/*
 * Shows the sample's start list and starts the activity chosen by list position, using the demo or
 * full class table depending on IrDASampleConfig.DEMO_APPLICAITON_RELEASE. On creation it also
 * makes sure the package's folder under external storage exists, showing a toast if it cannot be
 * created.
 */
package com.belsatec.android.irdasample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belsatec.android.irdasample.client.IrDASampleClientActivity;
import com.belsatec.android.irdasample.frmtest.IrDASampleFrmtestActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerActivity;
import com.belsatec.android.setting.IrDASampleSettingActivity;
import com.belsatec.android.utility.ResourceUtility;

import java.io.File;

/**
 * IrDAサンプルの初期画面（クライアント／サーバー デモ用）
 */
public class IrDASampleMainActivity extends Activity
{
	// メニュー
	private static final int MENU_SETTING = 0;
	/**
	 * The index must match the order of the items in the "irda_listItem" string array, since the
	 * tapped position picks the class.
	 */
	private static final Class<?>[] TRANSITION_CLASS = 
		{ 
		IrDASampleClientActivity.class, IrDASampleServerActivity.class
        ,IrDASampleFrmtestActivity.class
		};

	/**
	 * Used while DEMO_APPLICAITON_RELEASE is true; its two entries must line up with
	 * "irda_listItem_demo".
	 */
	private static final Class<?>[] TRANSITION_CLASS_DEMO = 
		{ 
		IrDASampleClientActivity.class, IrDASampleServerActivity.class
		};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layout, title and list view are looked up by resource name through ResourceUtility
		// instead of R constants.
		setContentView( ResourceUtility.getLayoutId( this, "irda_main" ) );
		setTitle(
				getResources().getString( ResourceUtility.getStringId( this, "irda_name" ) ) );
		
		ListView listView = (ListView)findViewById( ResourceUtility.getId( this, "irda_list" ) );
		
		// リストビューにアダプタを登録する
		ArrayAdapter<String> arrayAdapter =
			new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray( ResourceUtility.getStringArrayId( getBaseContext(), (IrDASampleConfig.DEMO_APPLICAITON_RELEASE == true) ? "irda_listItem_demo" : "irda_listItem"  )  ) );

		listView.setAdapter(arrayAdapter);
		// The listener reads position 0 as the client screen and 1 as the server screen.
		listView.setOnItemClickListener(new MyClickAdapter());
		
	    // 外部ストレージに保存（/mnt/sdcard以下）
	    if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
	    {
	        File dir_temp =
	        	new File( Environment.getExternalStorageDirectory(),
	        			"/Android/data/" + getPackageName() );
	        
	        // mkdirs runs only when the folder is missing, so an existing folder gives no toast.
	        if ( !dir_temp.exists() )
	        {
	            // mkdirs creates the missing parent folders too and returns false on failure.
	            if ( !dir_temp.mkdirs() ) // 複数階層分一括作成
	            {
	                Toast.makeText(this, ResourceUtility.getStringId( getBaseContext(), "toast_error_create_temporary_directory" ), Toast.LENGTH_SHORT ).show();
	            }
	        }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_SETTING:
			Intent intent = new Intent(this,
					IrDASampleSettingActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    class MyClickAdapter implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick( AdapterView<?> adapter, View view, int position, long id )
		{
			// 上から順
			try
			{
				// The same flag that chose the string array here chooses the class table, so the
				// list and the table stay paired.
				Intent intent =
					new Intent(
							IrDASampleMainActivity.this,
							(IrDASampleConfig.DEMO_APPLICAITON_RELEASE == true) ?
									TRANSITION_CLASS_DEMO[ position ]
									:
									TRANSITION_CLASS[ position ] );

				startActivity(intent);
			}
			catch( ArrayIndexOutOfBoundsException e )
			{
				// A tapped position past the end of the table is caught here and only logged; no
				// activity starts.
				e.printStackTrace();
			}
		}

    }

}
