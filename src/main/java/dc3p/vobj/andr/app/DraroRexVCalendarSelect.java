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
 * スケジュール・TODOの選択アクティビティを表すクラスです.<br>
 */
public class DraroRexVCalendarSelect extends Activity implements AccountSelector.OnSelectionCompletedEventListener{
	// イベントプロバイダ
	private static final String EVENT_PROVIDER_URI = "content://com.android.calendar/events";
	// タスクプロバイダ
	private static final String TASK_PROVIDER_URI = "content://dc3p.vobj.andr.vtodocontentprovider/main";
	// リストビューインスタンス
	private ListView list;
	//リストアダプタ
	private EventListAdapter adapter;
	// スケジュール(true)かTODO(false)か
	private boolean isVEvent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers that send no IS_VEVENT extra get schedule mode.
		this.isVEvent = getIntent().getBooleanExtra("IS_VEVENT", true);
		AccountSelector accSelector = new AccountSelector(this, 0);
		accSelector.inflateView(false);
		accSelector.setOnSelectionCompletedEventListener(this);
		setContentView(accSelector.getView());
		Toast.makeText(this, getString(ResourceUtility.getStringId(getBaseContext(), "toast_account_select")), Toast.LENGTH_SHORT).show();
	}

	public void onSelectionCompleted(String[] _activeAccounts, int _operationCode){
		String selection = "";
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "content_list"));
		int accCnt = _activeAccounts.length;
		// Builds one placeholder per account, joined by OR, so the i-th "?" is bound to the i-th
		// account in the args array. For three accounts in event mode this gives "(ownerAccount=?)
		// OR (ownerAccount=?) OR (ownerAccount=?)". With no accounts the selection stays empty and
		// the args array is empty too.
		for(int i=0; i < accCnt; i++){
			if(this.isVEvent){
				selection = selection.concat("(ownerAccount=?)");
			}else{
				selection = selection.concat("(account_name=?)");
			}
			// Adds the separator only while another account follows, so no trailing OR is left.
			if(accCnt - i > 1){
				selection = selection.concat(" OR ");
			}
		}
		Cursor cr = null;
		// 選択されたアカウントのデータを取得
		if(this.isVEvent){
			// Events are read by id, start time and title. The adapter takes the date column from
			// its from array and reads "_id" and "title" by fixed name.
			cr = managedQuery(
					Uri.parse(EVENT_PROVIDER_URI), 
					new String[]{"_id", "dtstart", "title"}, 
					selection, 
					_activeAccounts,
					null);
		}else{
			cr = managedQuery(
					Uri.parse(TASK_PROVIDER_URI), 
					new String[]{"_id", "dtdue", "title"}, 
					selection, 
					_activeAccounts,
					null);
		}
		// リストビューの取得とデータのセット
		this.list = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "lstContents"));
		// Both branches bind the date column to the row checkbox. Only the column name differs:
		// dtstart for events and dtdue for tasks.
		if(this.isVEvent){
			adapter =
				new EventListAdapter(
						this, 
						ResourceUtility.getLayoutId(getBaseContext(), "content_list_item"), 
						cr, 
						new String[] {"dtstart"}, 
						new int[] {ResourceUtility.getId(getBaseContext(), "chkContentListItem")});
		}else{
			adapter =
				new EventListAdapter(
						this, 
						ResourceUtility.getLayoutId(getBaseContext(), "content_list_item"), 
						cr, 
						new String[] {"dtdue"}, 
						new int[] {ResourceUtility.getId(getBaseContext(), "chkContentListItem")});
		}
		this.list.setAdapter(adapter);
		//全選択フラグ
		this.mSelect = false;
		// ボタンのテキストを設定
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectOk")))
			.setText(ResourceUtility.getStringId(getBaseContext(), "select_ok"));
		((Button)this.findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
			.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
		// ボタンにリスナを設定
		View.OnClickListener mlistenerOk = new View.OnClickListener(){
			public void onClick(View _v){
				// リストのアダプタから選択済みの情報を上位にセットして閉じる
				 ListView lstv = 
					 (ListView) findViewById(
							 ResourceUtility.getId(getBaseContext(), "lstContents"));
				// アダプタを取得
				EventListAdapter adpt = 
					 (EventListAdapter)lstv.getAdapter();
				// 選択された内容を取得する
				ArrayList<EventListAdapterItem> lst = adpt.getSelectedEvents();
				// 選択されたデータのIDをＵＲＩ形式でリストにセットする
				ArrayList<String> uriList = new ArrayList<String>();
				// Each selected id is appended to its provider URI, so id 42 becomes
				// EVENT_PROVIDER_URI + "/42". The ids keep the cursor order.
				if(isVEvent){
					Iterator<EventListAdapterItem> ite = lst.iterator();
					while(ite.hasNext()){
						uriList.add(EVENT_PROVIDER_URI + "/" + ite.next().id);
					}
				}else{
					Iterator<EventListAdapterItem> ite = lst.iterator();
					while(ite.hasNext()){
						uriList.add(TASK_PROVIDER_URI + "/" + ite.next().id);
					}
				}
				// 親アクティビティに渡すIntentを取得する
				Intent data = new Intent();
				// The caller reads the URI list under this extra key. If nothing is checked, the
				// list is empty.
				data.setAction(Intent.ACTION_GET_CONTENT)
					.addCategory(Intent.CATEGORY_DEFAULT)
					.putStringArrayListExtra("dc3p.vobj.DRAROREX_VCALENDAR_SELECTED", uriList);
				// 選択した項目をセットして親アクティビティに返す
				setResult(Activity.RESULT_CANCELED, data);
				//自アクティビティを閉じる
				finish();
			}
		};
		// 全選択ボタンにリスナーを設定
		View.OnClickListener mlistenerAll = new View.OnClickListener(){
			public void onClick(View _v){
				// Toggles between marking and unmarking all rows. The button label names the next
				// action, not the current state.
				if(mSelect){
					mSelect = false;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
						.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
				}else{
					mSelect = true;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
						.setText(ResourceUtility.getStringId(getBaseContext(), "select_unmark_all"));
				}
				// Overwrites every item's flag, including ones the user set by hand, then redraws
				// the list.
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
