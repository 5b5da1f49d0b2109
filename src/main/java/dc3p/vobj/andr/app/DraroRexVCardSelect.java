/*
 * Lets the user pick contacts and returns a lookup URI for each checked one to the caller. After
 * the AccountSelector view reports through onSelectionCompleted, the activity queries name rows in
 * the contacts Data table for the chosen accounts. It sorts them by display name and lists them
 * with checkboxes. The OK button builds a URI under PATH_PREFIX from the lookup key of each
 * checked item, then finishes. The select-all button flips mSelect and applies it to every adapter
 * item.
 */
package dc3p.vobj.andr.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 名刺の選択アクティビティを表すクラスです.<br>
 */
public class DraroRexVCardSelect extends Activity implements AccountSelector.OnSelectionCompletedEventListener{
	// パスプレフィックス
	private static final String PATH_PREFIX = ContactsContract.Contacts.CONTENT_URI.toString() + "/lookup/";
	// リストビューインスタンス
	private ListView list;
	//リストアダプタ
	private ContactListAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountSelector accSelector = new AccountSelector(this, 0);
		accSelector.inflateView(false);
		accSelector.setOnSelectionCompletedEventListener(this);
		setContentView(accSelector.getView());
		Toast.makeText(this, getString(ResourceUtility.getStringId(getBaseContext(), "toast_account_select")), Toast.LENGTH_SHORT).show();
	}

	public void onSelectionCompleted(String[] _activeAccounts, int _operationCode){
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "content_list"));
		Cursor cr = null;
		int accCnt = _activeAccounts.length;
		// With at least one account, the query is limited to those accounts and to name rows.
		// Otherwise only the mimetype filter applies.
		if(accCnt > 0){
			String selection = "";
			// アカウントが１件の場合
			if(accCnt == 1){
				// The single-account form needs no parentheses. The trailing AND joins the
				// mimetype clause added below.
				selection = "account_name = ? AND ";
			}else{// アカウントが複数の場合
				selection = "(";
				// Two accounts give "((account_name = ?) OR (account_name = ?) ) AND mimetype =
				// ?". The outer parentheses keep the ORed account tests together, since AND binds
				// tighter than OR.
				for(int i=0; i < accCnt; i++){
					selection += "(account_name = ?) ";
					if(accCnt - i > 1){
						selection += "OR ";
					}
				}
				selection += ") AND ";
			}
			selection += "mimetype = ?";
			// Holds one slot per account plus one for the mimetype, in placeholder order. For
			// accounts a and b the array is {a, b, "vnd.android.cursor.item/name"}.
			String[] selectionArgs = new String[accCnt + 1];
			for(int i=0; i < accCnt; i++){
				selectionArgs[i] = _activeAccounts[i];
			}
			selectionArgs[accCnt] = "vnd.android.cursor.item/name";
			// COLLATE LOCALIZED makes SQLite order the display names by the device locale.
			cr = managedQuery(
					ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
					selection,
					selectionArgs,
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		}else{// アカウントがセットされない場合
			// With no accounts there is no account filter. The name rows of every account are
			// returned.
			cr = managedQuery(
					ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
					"mimetype = ?", 
					new String[]{"vnd.android.cursor.item/name"}, 
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		}
		// リストビューの取得とデータのセット
		this.adapter =
			new ContactListAdapter(
					this, 
					ResourceUtility.getLayoutId(getBaseContext(), "content_list_item"), 
					cr, 
					new String[] {ContactsContract.Data.DISPLAY_NAME}, 
					new int[] {ResourceUtility.getId(getBaseContext(), "chkContentListItem")});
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
				// 選択されたデータのlookupキーをＵＲＩ形式でリストにセットする
				ArrayList<String> pathLst = new ArrayList<String>();
				ListView lstv = 
				 (ListView) findViewById(
						 ResourceUtility.getId(getBaseContext(),
						 "lstContents"));
				// アダプタを取得
				ContactListAdapter adpt = 
					 (ContactListAdapter)lstv.getAdapter();
				// Walks the adapter's own iterator and keeps only items whose isChecked is set, so
				// the result follows the adapter's order.
				Iterator<ContactListAdapterItem> ite = adpt.iterator();
				ContactListAdapterItem curr = null;
				while(ite.hasNext()){
					curr = ite.next();
					if(curr.isChecked){
						// A lookup key k becomes the contacts content URI followed by "/lookup/k".
						pathLst.add(PATH_PREFIX + curr.lookup);
					}
				}
				// 親アクティビティに渡すIntentを取得する
				Intent data = new Intent();
				// The caller reads the lookup URI list under this extra key.
				data.setAction(Intent.ACTION_GET_CONTENT)
					.addCategory(Intent.CATEGORY_DEFAULT)
					.putStringArrayListExtra("dc3p.vobj.DRAROREX_VCARD_SELECTED", pathLst);
				// 選択した項目をセットして親アクティビティに返す
				setResult(Activity.RESULT_CANCELED, data);
				// 自身のアクティビティを閉じる
				finish();
			}
		};
		// 全選択ボタンにリスナーを設定
		View.OnClickListener mlistenerAll = new View.OnClickListener(){
			public void onClick(View _v){
				// The label shows the next action: after marking all, it offers to unmark all.
				if(mSelect){
					mSelect = false;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
						.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
				}else{
					mSelect = true;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
						.setText(ResourceUtility.getStringId(getBaseContext(), "select_unmark_all"));
				}
				// Sets every item to the new state, overriding any single checks.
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
