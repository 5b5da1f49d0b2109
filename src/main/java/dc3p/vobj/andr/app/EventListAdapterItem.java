/*
 * Holds one listed event or task: its row id, title, formatted date text and a selection flag that
 * starts false.
 */
package dc3p.vobj.andr.app;

/**
 * イベントリスト用モデルアイテム
 */
public class EventListAdapterItem{
	//ID
	protected int id;
	//スケジュールタイトル
	protected String title;
	//スケジュール開始日時
	protected String date;
	//選択フラグ
	protected boolean isSelected;
	//コンストラクタ
	protected EventListAdapterItem(int _id, String _title, String _date){
		this.id = _id;
		this.title = _title;
		this.date = _date;
		this.isSelected = false;
	}
}
