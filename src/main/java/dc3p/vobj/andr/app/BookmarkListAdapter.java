/*
 * Lists bookmarks from a cursor as checkboxes and tracks which ones are selected. The constructor
 * copies each cursor row's id (column 0) and title (column 1) into an array indexed like the rows.
 * getView binds a row's checkbox to that array, getSelectedItems returns the selected entries in
 * row order, and setCheckState marks every entry at once.
 */
package dc3p.vobj.andr.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;

import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;

public class BookmarkListAdapter extends SimpleCursorAdapter {

	BookmarkListAdapterItem [] items;
	Context context;
	
	public BookmarkListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		
		if (c != null) {
			items = new BookmarkListAdapterItem[c.getCount()];

			int wIndex = 0;
			// The projection must put the id first and the title second, as the query in
			// DraroRexVBookmarkSelect does.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				BookmarkListAdapterItem wItem = new BookmarkListAdapterItem(c.getInt(0), c.getString(1));
				items[wIndex++] = wItem;
				c.moveToNext();
			}
			
			this.context = context;
		}
	}
	
	protected ArrayList<BookmarkListAdapterItem> getSelectedItems() {
		
		ArrayList<BookmarkListAdapterItem> funcRet = new ArrayList<BookmarkListAdapterItem>();
		
		int count = items.length;
		for (int index = 0; index < count; index++) {
			
			if (items[index].isSelected)
				funcRet.add(items[index]);
		}
		
		return funcRet;
	}
	
	protected void setCheckState(boolean check) {
		
		int count = items.length;
		for (int index = 0; index < count; index++) {
			items[index].isSelected = check;
		}
		
		// Redraws the visible rows so their checkboxes show the new state.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			// 表示行ビューの作成
			convertView = View.inflate(
					this.context,
					ResourceUtility.getLayoutId(this.context, "content_list_item"),
					null);
		}
		// 「行」クリック時
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles its checkbox, whose listener then stores the
				// state.
				CheckBox wChk = (CheckBox)v.findViewById(ResourceUtility.getId(BookmarkListAdapter.this.context, "chkContentListItem"));
				wChk.setChecked(!wChk.isChecked());
			}
		});
		
		
		CheckBox wChk = (CheckBox)convertView.findViewById(ResourceUtility.getId(this.context, "chkContentListItem"));
		// チェック
		wChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items[position].isSelected = isChecked;
				
			}
		});
		
		BookmarkListAdapterItem wItem = items[position];
		
		wChk.setText(wItem.title);
		// Set after the listener is rebound, so a recycled row writes into this position's entry,
		// not the one it showed before.
		wChk.setChecked(wItem.isSelected);
		
		wChk.setFocusable(false);

		return convertView;
	}

}
