/*
 * Builds an account-picking view and reports the chosen account names. inflateView must run first:
 * it fills the view from every account on the device, using either a radio group for one account
 * or a checkbox list for several, each with an OK button. A click on OK passes the names and the
 * constructor's request code to the listener set through setOnSelectionCompletedEventListener.
 * getView returns null until inflateView has run.
 */
package dc3p.vobj.andr.app;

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

	private Activity activity;
	private int requestCode;
	private boolean isSelectSingleAccount;
	private RelativeLayout view;
	private RadioGroup rdg;
	private ListView	list;
	private Button btn;
	
	private AccountSelector.OnSelectionCompletedEventListener listener;
	
	/**
	 * Next id for a view created in single mode: the radio group gets 1, the OK button 2, and the
	 * radio buttons 3 onward.
	 */
	private int	nextViewId;
	
	public AccountSelector(Activity act, int requestCode) {
		this.activity = act;
		this.requestCode = requestCode;
		this.isSelectSingleAccount = false;
		this.nextViewId = 0x01;
	}
	
	public View getView() {
		return this.view;
	}
	
	// call this first.
	public void inflateView(boolean isSelectSingleAccount) {
		this.isSelectSingleAccount = isSelectSingleAccount;
		if (isSelectSingleAccount) {
			
			// ラジオボタンのグループ、RadioGroupを作成。
			this.view = new RelativeLayout(this.activity);
			
			this.rdg = new RadioGroup(this.activity);
			this.rdg.setId(nextViewId++);
			RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// ＯＫボタンをビュー下部に配置する。
			btnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			btnLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			btnLayout.width = ViewGroup.LayoutParams.FILL_PARENT;
			
			
			// ＯＫボタンの作成
			this.btn = new Button(this.activity);
			this.btn.setId(this.nextViewId++);
			this.btn.setText("OK");
			this.btn.setLayoutParams(btnLayout);
			
			// ビュー上部、ＯＫボタンの上に配置するレイアウト（どのビューにも設定されない）。
			RelativeLayout.LayoutParams rdgLayout = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rdgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			rdgLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rdgLayout.width = ViewGroup.LayoutParams.FILL_PARENT;
			rdgLayout.addRule(RelativeLayout.ABOVE, this.btn.getId());
			
			this.view.addView(rdg);
			this.view.addView(this.btn);
			
		} else {
			this.view = new RelativeLayout(this.activity);
		}

		// Accounts of every type are listed, in the order the account manager returns them.
		Account [] wAccounts = AccountManager.get(this.activity).getAccounts();
		
		if (isSelectSingleAccount) {
			
			this.setupRadioGroup(wAccounts);
			
		} else {
			
			this.setupListView(wAccounts);
		}
	}

	public void setOnSelectionCompletedEventListener(OnSelectionCompletedEventListener listener) {
		this.listener = listener;
	}

	private void setupRadioGroup(Account [] accounts) {
		int selectId = 0x00;
		int count = accounts.length;
		boolean first = true;
		for (Account account : accounts) {
			RadioButton rdo = new RadioButton(this.activity);
			rdo.setText(account.name);
			// Only the first radio button's id is remembered, so with three accounts given ids 3,
			// 4 and 5, id 3 is checked at the start.
			if (first) {
				selectId = this.nextViewId;
				first = false;
			}
			rdo.setId(this.nextViewId++);
			rdg.addView(rdo);
		}
		// The check is skipped with no accounts, since selectId would still be 0 and not the id of
		// any button.
		if (count > 0) {
			rdg.check(selectId);	// 初期選択する。
		}
		btn.setOnClickListener(this);

	}
	private void setupListView(Account[] _accounts) {

		// List mode uses fixed ids 256 and 257 instead of nextViewId; the list's ABOVE rule refers
		// to the button's id so the list fills the space over the button.
		btn = new Button(this.activity);
		btn.setText("OK");
		btn.setId(256);
		RelativeLayout.LayoutParams wLayoutParamsOk = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		wLayoutParamsOk.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		btn.setLayoutParams(wLayoutParamsOk);
		
		list = new ListView(this.activity);
		list.setId(257);
		RelativeLayout.LayoutParams wLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		wLayoutParams.addRule(RelativeLayout.ABOVE, btn.getId());
		list.setLayoutParams(wLayoutParams);
		
		view.addView(btn);
		view.addView(list);
		
		// The adapter takes a List, so the array is copied element by element in the same order.
		ArrayList<Account> accounts = new ArrayList<Account>();
		int count = _accounts.length;
		for (int index = 0; index < count; index++) {
			accounts.add(_accounts[index]) ;
		}
		// The resource ids of 0 are not used to build rows, because the adapter's getView creates
		// its own AccountListRowView.
		AccountListAdapter wAdapter = new AccountListAdapter(activity, 0, 0, accounts);
		list.setAdapter(wAdapter);
		
		btn.setOnClickListener(this);

	}

	/**
	 * OK button click listener.
	 */
	@Override
	public void onClick(View v) {
		
		String [] selectedAccountNames;
		
		// Single mode reports the checked button's label, or no name when there is no account to
		// check. List mode reports the checked names in list order and may report none.
		if (this.isSelectSingleAccount) {

			RadioButton rdo = (RadioButton)view.findViewById(rdg.getCheckedRadioButtonId());
			selectedAccountNames = (rdo == null) ? new String[0] : new String[] { rdo.getText().toString() };

		} else {
			
			selectedAccountNames = new String[0];
			// This is the adapter set on the list in setupListView.
			AccountListAdapter ala = (AccountListAdapter)this.list.getAdapter();
			ArrayList<String> accounts = ala.getSelectedAccounts();
			selectedAccountNames = accounts.toArray(selectedAccountNames);
			
		}
		
		// Without a listener the selection is dropped.
		if (this.listener != null) {
			this.listener.onSelectionCompleted(selectedAccountNames, this.requestCode); 
		}

	}
	
	public interface OnSelectionCompletedEventListener {
		
		public void onSelectionCompleted(String[] selectedAccountNames, int requestCode);
		
	}

}
