/*
 * Holds the values of one calendar record between a Cursor row and the VObject built from it.
 * setValueForVEvent or setValueForVTodo copies one row's columns into the fields.
 * VCalendarPropertySetter then reads them and points inner at the VEVENT or VTODO it is filling.
 * The column indices come from static state in VCalendarContentProviderConstants, and they are
 * looked up only while its flag is unset.
 */
package dc3p.vobj.andr;

import android.database.Cursor;

import drarorex.VObject;

/**
 * Date fields hold milliseconds, with 0 meaning no date. Text fields may be null after a cursor
 * read even though clear() sets them to empty strings, so readers check for both.
 */
public class VCalendarParameter {
	/** 作成中のVEVENT若しくはVTODOオブジェクトを格納 */
	protected VObject inner;
	
	// 下記各種パラメータはVEVENT（タイトル、詳細はVTODO共通項目）
	/** 公開設定：0=未設定, 1=PUBLIC, 2=PRIVATE, 3=CONFIDENTIAL */
	protected int visibility;
	/** 繰り返し定義 */
	protected String rRule;
	/** タイムゾーン */
	protected String eventTimezone;
	/** タイトル */
	protected String title;
	/** 詳細 */
	protected String description;
	// 下記各種パラメータはVEVENT
	/** 日時From */
	protected long dtStart;
	/** 場所 */
	protected String location;
	/** 日時To */
	protected long dtEnd;
	// 下記各種パラメータはVTODO
	/** 期限日時 */
	protected long dtDue;
	/** 完了日時 */
	protected long dtCompleted;
	/** カテゴリ */
	protected String categories;
	/** 優先順位 */
	protected String priority;
	/** 状態 */
	protected String status;
	/** AALARM日時 */
	protected long dtAAlarm;
	/** DALARM日時 */
	protected long dtDAlarm;
	/** DALARMメッセージ */
	protected String dalarmMessage;
	
	/** パラメータをクリアする */
	protected void clear(){
		// clear() resets both the VEVENT and the VTODO fields and drops inner. Neither setValueFor
		// method touches the other kind's fields, so without clear() values from an earlier record
		// remain.
		this.visibility = 0;
		this.rRule = "";
		this.eventTimezone = "";
		this.dtStart = 0;
		this.title = "";
		this.description = "";
		this.location = "";
		this.dtEnd = 0;
		// inner is set again by createVCalendar_VEvent or createVCalendar_VTodo before any
		// setProperty_ method uses it.
		this.inner = null;

		this.dtDue = 0;
		this.dtCompleted = 0;
		this.categories = "";
		this.priority = "";
		this.status = "";
		this.dtAAlarm = 0;
		this.dtDAlarm = 0;
		this.dalarmMessage = "";
	}
	
	/**
	 * VEVENTの現在レコードから、値を保持変数にセット
	 * @param cursor カーソル
	 */
	protected void setValueForVEvent(Cursor cursor){
		// カラムインデックスの取得
		if(!VCalendarContentProviderConstants.isVEventColumnIndexSet){
			// Indices are looked up only while isVEventColumnIndexSet is false; once it is true,
			// later cursors are read with the stored indices.
			VCalendarContentProviderConstants.setVEventColumnIndices(cursor);
		}

		// 各フィールドの読み込み
		this.visibility = cursor.getInt(VCalendarContentProviderConstants.VEVENT_COLINDEX_VISIBILITY);
		// getString may return null for a NULL column, replacing the empty string that clear()
		// left.
		this.rRule = cursor.getString(VCalendarContentProviderConstants.VEVENT_COLINDEX_RRULE);
		this.eventTimezone = cursor.getString(VCalendarContentProviderConstants.VEVENT_COLINDEX_TIMEZONE);
		this.dtStart = cursor.getLong(VCalendarContentProviderConstants.VEVENT_COLINDEX_DTSTART);
		this.title = cursor.getString(VCalendarContentProviderConstants.VEVENT_COLINDEX_TITLE);
		this.description = cursor.getString(VCalendarContentProviderConstants.VEVENT_COLINDEX_DESCRIPTION);
		this.location = cursor.getString(VCalendarContentProviderConstants.VEVENT_COLINDEX_LOCATION);
		this.dtEnd = cursor.getLong(VCalendarContentProviderConstants.VEVENT_COLINDEX_DTEND);
	}

	/**
	 * VTODOの現在レコードから、値を保持変数にセット
	 * @param cursor カーソル
	 */
	protected void setValueForVTodo(Cursor cursor){
		// カラムインデックスの取得
		if(!VCalendarContentProviderConstants.isVTodoColumnIndexSet){
			// Same lazy lookup for the VTODO indices, which have their own flag separate from the
			// VEVENT ones.
			VCalendarContentProviderConstants.setVTodoColumnIndices(cursor);
		}

		// 各フィールドの読み込み
		this.description = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_DESCRIPTION);
		this.title = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_TITLE);
		this.dtDue = cursor.getLong(VCalendarContentProviderConstants.VTODO_COLINDEX_DTDUE);
		this.dtCompleted = cursor.getLong(VCalendarContentProviderConstants.VTODO_COLINDEX_DTCOMPLETED);
		this.categories = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_CATEGORIES);
		this.priority = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_PRIORITY);
		this.status = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_STATUS);
		this.dtAAlarm = cursor.getLong(VCalendarContentProviderConstants.VTODO_COLINDEX_DTAALARM);
		this.dtDAlarm = cursor.getLong(VCalendarContentProviderConstants.VTODO_COLINDEX_DTDALARM);
		this.dalarmMessage = cursor.getString(VCalendarContentProviderConstants.VTODO_COLINDEX_DALARMMESSAGE);
	}
}
