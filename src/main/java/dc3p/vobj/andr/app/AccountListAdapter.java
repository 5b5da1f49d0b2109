/*
 * Shows a checkbox row per account and tracks which ones are checked. The constructor copies each
 * account's type and name into an unchecked item. getView binds a row to its item and writes
 * checkbox changes back to it, and getSelectedAccounts returns the names of checked items in list
 * order.
 */
package dc3p.vobj.andr.app;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {
	
	/**
	 * Built in the same order as the accounts passed in, so a row position is also the item index.
	 */
	private ArrayList<AccountListAdapterItem> items;
	private Context context;

	public AccountListAdapter(Context context, int resource, int textViewResourceId,
			List<Account> objects) {
		
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		
		items = new ArrayList<AccountListAdapterItem>();
		
		int count = objects.size();
		for (int index = 0; index < count; index++) {
			Account wAccount = objects.get(index);
			AccountListAdapterItem wItem = new AccountListAdapterItem(wAccount.type, wAccount.name, false);
			items.add(wItem);
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			// 表示行ビューの作成
			convertView = new AccountListRowView(context);
		}
		// 「行」クリック時
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountListRowView wRow = (AccountListRowView)v;
				CheckBox wChk = wRow.chk;
				wChk.setChecked(!wChk.isChecked());
			}
		});
		
		AccountListAdapterItem wItem = items.get(position);
		
		CheckBox wChk = ((AccountListRowView)convertView).chk;
		wChk.setText(wItem.name);
		// チェック
		wChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items.get(position).isChecked = isChecked;
				
			}
		});
		// The listener is rebound before the state is set, so on a recycled row the change is
		// written to this position's item and not to the one the row last showed.
		wChk.setChecked(wItem.isChecked);
		wChk.setFocusable(false);
		
		return convertView;
	}
	
	protected ArrayList<String> getSelectedAccounts()
	{
		ArrayList<String> funcRet = new ArrayList<String>();
		
		Iterator<AccountListAdapterItem> wIterator = items.iterator();
		while (wIterator.hasNext())
		{
			AccountListAdapterItem wItem = wIterator.next();
			
			if (wItem.isChecked)
				funcRet.add(wItem.name);
		}
		
		return funcRet;
	}

}
