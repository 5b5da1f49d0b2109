/*
 * Builds a screen of accounts for the user to pick from and reports the choice to a listener,
 * together with the caller's request code. inflateView must run first: it creates the root layout
 * and reads the device's accounts from AccountManager. It then fills either a RadioGroup for a
 * single choice or a ListView backed by AccountListAdapter for several, each with an OK button.
 * getView returns that layout for the caller to show. When OK is pressed, onClick gathers the
 * chosen accounts from whichever widget was built and hands them to the listener set through
 * setOnSelectionCompletedEventListener.
 */
package com.belsatec.android.irdasample.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class AccountSelector implements View.OnClickListener {

	public interface OnSelectionCompletedEventListener {
		public void onSelectionCompleted(ArrayList<Account> accounts, int requestCode);
	}

	private Activity activity;
	private RadioGroup rdg;
	private RelativeLayout view;
	private Button btn;
	private ListView list;
	private Account[] accounts;
	private OnSelectionCompletedEventListener listener; 
	/**
	 * Next view id to hand out in the single-choice layout; it starts at 1 and grows by one per
	 * view, so the RadioGroup gets 1, the button 2, and the radio buttons 3 onward.
	 */
	private int id;

	private int requestCode;
	private boolean isSelectSingleAccount;

	public AccountSelector(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		isSelectSingleAccount = false;
		id = 1;
	}

	public View getView() {
		return view;
	}

	/**
	 * Calling this again replaces the root view and reloads the accounts; the mode flag stored
	 * here also decides which branch onClick takes.
	 */
	public void inflateView(boolean isSelectSingleAccount) {
		this.isSelectSingleAccount = isSelectSingleAccount;

		if (isSelectSingleAccount) {
			// アカウント選択一覧を表示するViewをRadioGroupとする
			view = new RelativeLayout(activity);
			rdg = new RadioGroup(activity);
			rdg.setId(id++);
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;

			btn = new Button(activity);
			btn.setId(id++);
			btn.setText("OK");
			btn.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;

			params.addRule(RelativeLayout.ABOVE, btn.getId());
    		view.addView(rdg);
    		view.addView(btn);
		} else {
			// アカウント選択一覧を表示するViewをListViewとする
			view = new RelativeLayout(activity);
		}

		// The accounts are read after the layout is built, so both setup methods and onClick work
		// from this same array.
		accounts = AccountManager.get(activity).getAccounts();

		if (isSelectSingleAccount) {
			setupRadioGroup(accounts);			
		} else {
			setupListView(accounts);
		}
	}

	public void setOnSelectionCompletedEventListener(OnSelectionCompletedEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Each account gets one RadioButton labelled with its name, and the first button's id is saved
	 * so it can be pre-checked. With three accounts and id at 3, the buttons get ids 3, 4 and 5,
	 * and 3 is checked. With no accounts the loop never runs and nothing is checked.
	 */
	private void setupRadioGroup(Account[] accounts) {
		boolean isFirst = true;
		int firstId = 0;

		int n = accounts.length;
    	for (int i = 0; i < n; ++i) {
    		Account account = accounts[i];
    		RadioButton rdo = new RadioButton(activity);
    		rdo.setText(account.name);
    		if (isFirst) {
    			firstId = this.id;
    			isFirst = false;
    		}
    		rdo.setId(id++);
    		rdg.addView(rdo);
    	}

    	if (n > 0) {
    		rdg.check(firstId);
    	}

    	btn.setOnClickListener(this);
	}

	private void setupListView(Account[] source) {
		btn = new Button(activity);
		btn.setText("OK");
		// The list is placed above the button by its id, so the button's id must be set before the
		// list's layout rule names it.
		btn.setId(256);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		btn.setLayoutParams(params);

		list = new ListView(activity);
		list.setId(257);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		params.addRule(RelativeLayout.ABOVE, btn.getId());
	
		list.setLayoutParams(params);
    	view.addView(btn);
    	view.addView(list);

    	// Copies the array into a list because the adapter's constructor takes a List.
    	ArrayList<Account> accounts = new ArrayList<Account>();
    	int n = source.length;
    	for (int i = 0; i < n; ++i) {
    		accounts.add(source[i]);
    	}

		AccountListAdapter adapter = new AccountListAdapter(activity, 0, 0, accounts);
		list.setAdapter(adapter);
		
		btn.setOnClickListener(this);    	
	}

	@Override
	public void onClick(View v) {
		ArrayList<Account> selectedAccounts = new ArrayList<Account>();

		if (isSelectSingleAccount) {
			// The checked button is found by id within the root view, and the account is matched
			// back by the button's label. With two accounts of the same name, the first one in the
			// array is returned.
			RadioButton rdo = (RadioButton)view.findViewById(rdg.getCheckedRadioButtonId());
			// アカウントが無い場合はチェックされたボタンが存在しない
			if (rdo != null) {
				String accountName = rdo.getText().toString();
				int n = accounts.length;
				for (int i = 0; i < n; ++i) {
					if (accounts[i].name.equals(accountName)) {
						selectedAccounts.add(accounts[i]);
						break;
					}
				}
			}
		} else {
			// Multi-select reads the ticks that the adapter stored per position.
			AccountListAdapter adapter = (AccountListAdapter)list.getAdapter();
			selectedAccounts = adapter.getSelectedAccounts();
		}

		// Without a listener, the selection is gathered and then dropped.
		if (listener != null) {
			listener.onSelectionCompleted(selectedAccounts, requestCode);
		}
	}
}
