/*
 * Lists contacts from a cursor as checkboxes and tracks which ones are checked. The constructor
 * copies the lookup key and display name of each row into items, and getCount, getView, isChecked
 * and iterator all work on items rather than on the cursor. setCheckState marks every item and
 * redraws. A checkbox change writes back into the item at its position.
 */
package dc3p.vobj.andr.app;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;

import com.belsatec.android.utility.ResourceUtility;

import java.util.Iterator;
import java.util.Vector;

public class ContactListAdapter extends SimpleCursorAdapter {
	
	private LayoutInflater	inflater;
	private Vector<ContactListAdapterItem> items;

	private Context	context;

	public ContactListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		if (c != null) {
			
			int iLookup = c.getColumnIndex(Contacts.LOOKUP_KEY);
			int iName = c.getColumnIndex(Contacts.DISPLAY_NAME);
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new Vector<ContactListAdapterItem>();
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String wLookup = c.getString(iLookup);
				// Rows without a lookup key are skipped, so item positions can fall behind cursor
				// positions; getCount reports the item count to keep the list in step.
				if (wLookup != null) {
					String wName = c.getString(iName);
					// A missing name shows as an empty label.
					if (wName == null)
						wName = "";
					items.addElement(new ContactListAdapterItem(wLookup, wName, false));
				}
				c.moveToNext();
			}
			
			this.context = context;
		}
	}

	/**
	 * Walks the items in cursor order, so callers can read each lookup key together with its
	 * checked state.
	 */
	public Iterator<ContactListAdapterItem> iterator() {
		return items.iterator();
	}
	
	@Override
	public int getCount() {
		
		return items.size();
	}
	
	public boolean isChecked(int pos) {
		
		return items.get(pos).isChecked;
	}

	protected void setCheckState(boolean check) {
		
		int count = items.size();
		for (int index = 0; index < count; index++) {
			ContactListAdapterItem wItem = items.get(index);
			wItem.isChecked = check;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View wRetView = convertView;
		
		if (wRetView == null) {
			
			// 表示行ビューの作成
			wRetView = inflater.inflate(ResourceUtility.getLayoutId(this.context, "content_list_item"), null);
		}
		// 「行」クリック時
		wRetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox wChk = (CheckBox)v.findViewById(ResourceUtility.getId(ContactListAdapter.this.context, "chkContentListItem"));
				// Toggling the checkbox fires its listener, which stores the new state.
				wChk.setChecked(!wChk.isChecked());
			}
		});
		
		
		CheckBox wChk = (CheckBox)wRetView.findViewById(ResourceUtility.getId(this.context, "chkContentListItem"));

		ContactListAdapterItem wItem = items.get(position);
		// チェック
		wChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items.get(position).isChecked = isChecked;
				
			}
		});
		// Set after the listener is rebound, so a recycled row updates this position's item and
		// not the one it showed earlier.
		wChk.setChecked(wItem.isChecked);
		wChk.setText(wItem.display_name);
		
		wChk.setFocusable(false);

		return wRetView;
	}

}
