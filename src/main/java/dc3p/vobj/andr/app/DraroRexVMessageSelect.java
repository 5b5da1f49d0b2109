/*
 * Lets the user pick stored messages from one box and returns their content URIs to the caller.
 * The box number comes from the launching intent. After the AccountSelector view reports through
 * onSelectionCompleted, the activity queries the message provider for rows in that box that belong
 * to the chosen accounts. It lists their subjects with checkboxes. OK turns the adapter's selected
 * items into URIs and finishes. Select-all flips mSelect and pushes it to every adapter item.
 */
package dc3p.vobj.andr.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * メッセージの選択アクティビティを表すクラスです.<br>
 */
public class DraroRexVMessageSelect extends Activity implements AccountSelector.OnSelectionCompletedEventListener{
	// コンテントＵＲＩ定数
	protected static final Uri CONTENT_URI =  Uri.parse("content://dc3p.vobj.andr.vmessagecontentprovider/main");
	// 件名列名
	protected static final String COLNAME_SUBJECT = "subject";
	// 内容列名
	protected static final String COLNAME_BODY = "body";
	// 受信出力ボックス列名
	protected static final String COLNAME_BOX = "box";
	// IDフィールド名
	protected static final String COLNAME_ID = "_id";
	// アカウント列名
	protected static final String COLNAME_ACCOUNTNAME = "account_name"; 
	// 送信元フィールド名
	protected static final String COLNAME_ADDRESSFROM = "address_from";
	// 送信先フィールド名
	protected static final String COLNAME_ADDRESSTO = "address_to";
	// 日付フィールド名
	protected static final String COLNAME_DATE = "date";
	// 受信箱フィールド値
	protected static final int FIELDVALUE_BOX_IN = 1;
	// 送信箱フィールド値
	protected static final int FIELDVALUE_BOX_OUT = 2;
	// 送信済みフィールド値
	protected static final int FIELDVALUE_BOX_SENT = 3;
	// リストビューインスタンス
	private ListView list;
	// メッセージタイプ
	int vmessageType;
	//リストアダプタ
	private MailListAdapter adapter;

	/**
	 * Reads the box to list, with FIELDVALUE_BOX_IN (1) as the default, then shows the account
	 * picker. The list is built only when the picker calls back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// メッセージタイプ取得
		vmessageType = getIntent().getIntExtra("VMESSAGE_TYPE", FIELDVALUE_BOX_IN);
		AccountSelector accSelector = new AccountSelector(this, 0);
		accSelector.inflateView(false);
		accSelector.setOnSelectionCompletedEventListener(this);
		setContentView(accSelector.getView());
		Toast.makeText(this, getString(ResourceUtility.getStringId(getBaseContext(), "toast_account_select")), Toast.LENGTH_SHORT).show();
	}

	public void onSelectionCompleted(String[] _activeAccounts, int _operationCode){
		String selection = "";
		String[] selectionArgs = null;
		int accCnt = _activeAccounts.length;
		// 選択されたアカウントが一件の場合
		if(accCnt == 1){
			selection = "account_name = ? AND ";
		}else if(accCnt > 1){
			// 選択されたアカウントが複数の場合
			selection = "(";
			for(int i=0; i < accCnt; i++){
				selection += "(account_name = ?) ";
				if(accCnt - i > 1){
					selection += "OR ";
				}
			}
			selection += ") AND ";
		}
		// For two accounts and the sent box this gives "((account_name = ?) OR (account_name = ?)
		// ) AND box =?" with args {a, b, "3"}. With no accounts it gives "box =?" with {"3"}.
		selection += COLNAME_BOX + " =?";
		// The box value fills the last slot, after the accounts in their given order.
		selectionArgs = new String[accCnt + 1];
		for(int i=0; i < accCnt; i++){
			selectionArgs[i] = _activeAccounts[i];
		}
		selectionArgs[accCnt] = Integer.toString(vmessageType);
		// No sort order is passed, so rows come in the provider's default order.
		Cursor cr = managedQuery(
				CONTENT_URI, 
				new String[]{COLNAME_ID, COLNAME_SUBJECT, COLNAME_ADDRESSFROM, COLNAME_ADDRESSTO, COLNAME_DATE}, 
				selection, selectionArgs,
				null);
		this.adapter = 
			new MailListAdapter(
					this, 
					ResourceUtility.getLayoutId(getBaseContext(), "content_list_item"), 
					cr, 
					new String[] {COLNAME_SUBJECT}, 
					new int[] {ResourceUtility.getId(getBaseContext(), "chkContentListItem")}, 
					vmessageType);
		// The list layout must be set before the findViewById calls below, because those calls
		// search the current content view. The adapter built above does not depend on the layout.
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "content_list"));
		this.list = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "lstContents"));
		this.list.setAdapter(adapter);
		//全選択フラグ
		mSelect = false;
		// ボタンのテキストを設定
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectOk")))
			.setText(ResourceUtility.getStringId(getBaseContext(), "select_ok"));
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
			.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
		// ボタンにリスナを設定
		View.OnClickListener mlistenerOk = new View.OnClickListener(){
			public void onClick(View _v){
				// 選択された内容を取得する
				 ListView lstv = 
					 (ListView) findViewById(
							 ResourceUtility.getId(getBaseContext(),
							 "lstContents"));
				// アダプタを取得
				MailListAdapter adpt = 
					 (MailListAdapter)lstv.getAdapter();
				// Each selected item's id is appended to CONTENT_URI, so id 7 becomes CONTENT_URI
				// + "/7".
				ArrayList<MailListAdapterItem> lst = adpt.getSelectedItems();
				// 選択されたデータのIDをＵＲＩ形式でリストにセットする
				ArrayList<String> uriList = new ArrayList<String>();
				Iterator<MailListAdapterItem> ite = lst.iterator();
				while(ite.hasNext()){
					uriList.add(CONTENT_URI.toString() + "/" + ite.next().id);
				}
				// 親アクティビティに渡すIntentを取得する
				Intent data = new Intent();
				// The caller reads the URI list under this extra key.
				data.setAction(Intent.ACTION_GET_CONTENT)
					.addCategory(Intent.CATEGORY_DEFAULT)
					.putStringArrayListExtra("dc3p.vobj.DRAROREX_VMESSAGE_SELECTED", uriList);
				// 選択した項目をセットして親アクティビティに返す
				setResult(Activity.RESULT_CANCELED, data);
				// 自身のアクティビティを閉じる
				finish();
			}
		};
		// 全選択ボタンにリスナーを設定
		View.OnClickListener mlistenerAll = new View.OnClickListener(){
			public void onClick(View _v){
				// Toggles the flag and relabels the button with the next action.
				if(mSelect){
					mSelect = false;
					((Button)findViewById(
							ResourceUtility.getId(getBaseContext(), 
							"btnContentSelectAll")))
								.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
				}else{
					mSelect = true;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), 
							"btnContentSelectAll")))
								.setText(ResourceUtility.getStringId(getBaseContext(), "select_unmark_all"));
				}
				// Applies the flag to every item, replacing any checks the user made by hand.
				adapter.setCheckState(mSelect);
			}
		};
		// ボタンにリスナを設定
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectOk")))
	 		.setOnClickListener(mlistenerOk);
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
		.setOnClickListener(mlistenerAll);
	}
	// 全選択フラグ
	private boolean mSelect = false;
}
