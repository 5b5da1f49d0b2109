/*
 * Wraps a list of accounts in an adapter that draws each row as a single CheckBox and remembers
 * which rows the user ticked. The constructor builds items in step with the accounts list, one
 * unchecked entry per account. getView reads and writes that state by position, so recycled rows
 * show the right tick. getSelectedAccounts then walks items to collect the ticked accounts for the
 * caller.
 */
package com.belsatec.android.irdasample.server;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {

	/**
	 * Per-position state holding the account shown and whether its box is ticked; it outlives row
	 * recycling because the row views themselves are reused.
	 */
	public class AccountListAdapterItem {
		Account account = null;		
		protected boolean isChecked = false;
		
		protected AccountListAdapterItem(Account account, boolean isChecked) {
			this.account = account;
			this.isChecked = isChecked;
		}
	}

	/**
	 * Row view holding only one CheckBox that spans the row's width; getView and the row click
	 * handler reach it through chk.
	 */
	public class AccountListRowView extends LinearLayout {
		protected CheckBox chk = null;

		public AccountListRowView(Context context) {
			super(context);
			chk = new CheckBox(context);
			ViewGroup.LayoutParams params = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			chk.setLayoutParams(params);
			addView(chk);
		}
	}	
	
	private Context context = null;
	private ArrayList<AccountListAdapterItem> items = null;
	
	public AccountListAdapter(Context context, int resourceId, int textViewResourceId, List<Account> objects) {
		super(context, resourceId, textViewResourceId, objects);

		this.context = context;
		// Index i of items matches index i of objects, which getView relies on when it looks up
		// items.get(position).
		items = new ArrayList<AccountListAdapterItem>();
		int n = objects.size();
		for (int i = 0; i < n; ++i) {
			Account account = objects.get(i);
			items.add(new AccountListAdapterItem(account, false));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountListRowView view = null;

		// A recycled convertView is cast to AccountListRowView, the only row type this adapter
		// creates.
		if (convertView == null) {
			view = new AccountListRowView(context);
		} else {
			view = (AccountListRowView)convertView;
		}
		
		// Clicking anywhere on the row flips the box, and that flip goes through the
		// checked-change listener set below, so items is updated as well.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox chk = ((AccountListRowView)v).chk;
				chk.setChecked(!chk.isChecked());
			}           
        });

		AccountListAdapterItem item = items.get(position);
		CheckBox chk = view.chk;
		chk.setText(item.account.name);
		// The listener is replaced on each bind before setChecked runs. The state restored by setChecked
		// is then written back to this position rather than to the row's previous one.
		chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items.get(position).isChecked = isChecked;
			}    
		});
		chk.setChecked(item.isChecked);
		// Keeps the CheckBox from taking focus away from the list row, so the row can receive
		// clicks.
		chk.setFocusable(false);
		
		return view;
	}

	/**
	 * Returns the ticked accounts in list order, or an empty list when nothing is ticked or there
	 * are no accounts.
	 */
	protected ArrayList<Account> getSelectedAccounts() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		for (Iterator<AccountListAdapterItem> it = items.iterator(); it.hasNext();) {
			AccountListAdapterItem item = it.next();
			if (item.isChecked) {
				accounts.add(item.account);
			}
		}
		return accounts;
	}
}
