/*
 * Shows the client demo menu and starts the matching sample for each tapped row. A row either
 * opens the vObject send screen directly, or asks the system picker for an image and forwards the
 * pick to the send screen. The static mAuthConnect flag links these two steps: it is set when the
 * row is tapped and read later in onActivityResult. There the picked URI is wrapped in an
 * ACTION_SEND intent for IrDASampleClientSendActivity.
 */
package com.belsatec.android.irdasample.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.utility.ResourceUtility;

/**
 * IrDA&reg;クライアントサンプルのメイン画面画面です。<br>
 * 各種サンプルへ移行するためのActivityを定義しています。
 *
 */
public class IrDASampleClientActivity extends Activity {
	/** デバッグログフラグ **/
	private static final boolean DBG				= false;
	/** タグ */
	private static final String TAG 				= "IrDASampleClientActivity";

	/** 画像取得完了通知 **/
	private static final int REQUEST_GALLERY	= 1;
	/** 共有確認画面完了通知 */
	private static final int REQUEST_SEND		= 2;

	/** 画像参照後、共有確認画面への送信時に認証コネクションで接続するか否か。 */	
	private static boolean mAuthConnect= false;
	
	/**
	 * 各メニュー、共有タイプ判定を押下時に対応したActivityを起動するためのクラス<br>
	 * static な導入とする場合、List_Itemに表示する順番とArrayをあわせて記述下さい。<br>
	 */
	private static final Class<?>[]	TRANSITION_CLASS = 			//ArrayAdapter<String> arrayAdapterの表示順に合わせて記述しください。
		{IrDASampleClientSendActivity.class,
			null,
			null,
		    IrDASampleClientSendvObjectActivity.class,
	};
	
	/**
	 * アプリケーション起動時の初期化処理
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_main"));

		//タイトルに表示するテキストを設定する
		setTitle(ResourceUtility.getStringId(getBaseContext(), "irda_name"));
		
		final ListView listView = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "irda_list"));
		final int items = ResourceUtility.getStringArrayId(getBaseContext(), "client_listItem_demo");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(items));
		// The row order of the client_listItem_demo array must match the index checks in
		// MyClickAdapter, because actions are chosen by position alone.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyClickAdapter());
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 画像取得完了通知
		if (requestCode == REQUEST_GALLERY) {
			// Any result other than RESULT_OK, such as a cancelled pick, is dropped and nothing is
			// sent.
			if (resultCode == RESULT_OK) {
				// "image/*"での取得
				try{
					final Uri uri = data.getData();
					if(uri != null) {
						final Intent intent_send = new Intent(this, IrDASampleClientSendActivity.class);
						intent_send.setAction(IrDASampleIntent.ACTION_SEND);
						// The type is always image/jpg, whatever image the picker returned, and
						// the same URI also goes as EXTRA_STREAM.
						intent_send.setDataAndType(uri, "image/jpg");
						intent_send.putExtra(Intent.EXTRA_STREAM, uri);
						// 認証VERで接続するかどうかの判断状態を保持し、intentに付加します。
						if (true == mAuthConnect)
						{
							// The extra is added only when mAuthConnect is true; a normal
							// connection adds no AUTH_CONNECT extra at all.
							intent_send.putExtra(IrDASampleIntent.AUTH_CONNECT, IrDASampleIntent.AUTH_CONNECT_OP_AUTHDIALOG_START);	// intentに認証コネクションフラグをON。
						}
						startActivityForResult(intent_send,REQUEST_SEND);
					}
				}catch(final ActivityNotFoundException e){
					// Only a missing send screen is caught here; it is logged and the picked image
					// is not sent.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * List_Item押下時の動作を定義している
	 */
	class MyClickAdapter implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			try {
				// Rows are shifted by one before matching. List row 0 becomes 1 (image, normal
				// connection), row 1 becomes 2 (image, authenticated connection), and row 2
				// becomes 3, which starts TRANSITION_CLASS[3].
				final int _position = position + 1;
				if(_position == 0) {
					// 対応するActivityを起動する。
					final Intent intent = new Intent(IrDASampleClientActivity.this,TRANSITION_CLASS[_position]);
					startActivity(intent);
				} else if(_position == 1) {
					// 画像取得後、共有確認画面への送信時に通常コネクションで接続を選択した場合。
					mAuthConnect = false;	// フラグをOFFで初期化。
					// 画像取得取得イベントコール
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The pick comes back through onActivityResult with REQUEST_GALLERY, which
					// reads the flag set on the line above.
					startActivityForResult(intent, REQUEST_GALLERY);
				} else if(_position == 2) {
					// 画像取得後、共有確認画面への送信時に認証コネクションで接続を選択した場合。
					mAuthConnect = true;	// フラグをONステートに設定。
					// 画像取得取得イベントコール
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				} else if(_position == 3) {
					final Intent intent = new Intent(IrDASampleClientActivity.this,TRANSITION_CLASS[_position]);
					startActivity(intent);
				}
			}catch(final ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
	}
}
