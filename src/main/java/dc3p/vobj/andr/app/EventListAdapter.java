/*
 * Backs the event or task checkbox list with an array of EventListAdapterItem, one per cursor row,
 * built once in the constructor. getView draws each row from that array instead of binding cursor
 * columns. Checkbox listeners write the user's choice back into the array. The array is the
 * selection state that getSelectedEvents reads and setCheckState overwrites.
 */
package dc3p.vobj.andr.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;

import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;
import java.util.Date;

/**
 * スケジュール・TODO選択Viewのためのリストアダプタクラスです.<br>
 */
public class EventListAdapter extends SimpleCursorAdapter {
	// モデルアイテム
	EventListAdapterItem[] items;
	// レイアウトインフレータ
	LayoutInflater inflater;
	// コンテキスト
	Context context;
	/**
	 * コンストラクタ
	 * 
	 * */
	public EventListAdapter(Context _context, int _layout, Cursor _c, String[] _from, int[] _to) {
		super(_context, _layout, _c, _from, _to);
		int len = 0;
		if(_c != null){
			len = _c.getCount();
		}else{
			// A null cursor leaves items, inflater and context null.
			return;
		}
		items = new EventListAdapterItem[len];
		int at = 0;
		boolean isFirst = true;
		int clmn_id = 0, clmn_subj = 0, clmn_date = 0;
		int _id = 0;
		String subj = "";
		long date = 0;
		// カーソル回す
		_c.moveToFirst();
		// Column indices are looked up once, on the first row. The date column is whatever the
		// caller put first in the from array, while "_id" and "title" are fixed names.
		while(!_c.isAfterLast()){
			if(isFirst){
				// カラムインデックスを取得
				clmn_id = _c.getColumnIndex("_id");
				clmn_date = _c.getColumnIndex(_from[0]);
				clmn_subj = _c.getColumnIndex("title");
				isFirst = false;
			}
			// データ取得
			_id = _c.getInt(clmn_id);
			subj = _c.getString(clmn_subj);
			// The date column is read as epoch milliseconds and shown as text in the default
			// locale's format.
			date = _c.getLong(clmn_date);
			Date dt = new Date(date);
			items[at] 
			   = new EventListAdapterItem(_id, subj, dt.toLocaleString());
			_c.moveToNext();
			at++;
		}
		// レイアウトインフレータを取得
		this.inflater = 
			(LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// コンテキストをセット
		this.context = _context;
		return;
	}

	/**
	 * Returns checked items in cursor order, or an empty list when the constructor got no cursor.
	 */
	protected ArrayList<EventListAdapterItem> getSelectedEvents(){
		ArrayList<EventListAdapterItem> ret = new ArrayList<EventListAdapterItem>();
		if(items != null){
			int len = items.length;
			for(int i=0; i < len; i++){
				if(items[i].isSelected){
					ret.add(items[i]);
				}
			}
		}
		return ret;
	}

	protected void setCheckState(boolean _state){
		int len = items.length;
		for(int i=0; i < len; i++){
			items[i].isSelected = _state;
		}
		// Makes visible rows redraw through getView, so their checkboxes pick up the new flags.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Only a null convertView inflates a new row; otherwise the recycled row is reused.
			convertView = inflater.inflate(ResourceUtility.getLayoutId(context, "content_list_item"), null);
		}
		// 行全体のクリックでチェックを切り替えるリスナーを設定
		convertView.setOnClickListener(new View.OnClickListener() {
			// A click anywhere on the row flips the checkbox. That fires the change listener
			// below, which updates the item.
			public void onClick(View v) {
				CheckBox chk = 
					(CheckBox) v.
						findViewById(ResourceUtility.getId(context,
								"chkContentListItem"));
				chk.setChecked(!chk.isChecked());
			}
		});
		// チェックボックスを取得
		CheckBox chk 
		   = (CheckBox)convertView
		   		.findViewById(ResourceUtility.getId(context, "chkContentListItem"));
		// 現在の項目を取得
		EventListAdapterItem item = items[position];
		// チェックボックスの状態変化時に選択フラグを更新するリスナを設定
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked){
				items[position].isSelected = _isChecked;
			}
		});
		// チェックボックスの表示テキストを設定
		chk.setText(item.date + "\n" + item.title);
		// The change listener is replaced before setChecked. On a recycled row, this stops the
		// restore of this item's state from writing into the item at the row's previous position.
		chk.setChecked(item.isSelected);
		chk.setFocusable(false);
		return convertView;
	}
}
