package dc3p.vobj.andr.app;

/**
 * アカウントリスト用モデルアイテム
 * One row of the account list. AccountListAdapter builds it from an account's type and name, and
 * isChecked mirrors the row checkbox.
 */
public class AccountListAdapterItem {

	// アカウント種別
	protected String	type;
	// アカウント名
	protected String	name;
	// チェック状態
	protected boolean	isChecked;
	
	protected AccountListAdapterItem(String type, String name, boolean isChecked) {
		
		this.type = type;
		this.name = name;
		this.isChecked = isChecked;
	}
}
