/*
 * Copies vCalendar properties from a VEVENT or VTODO VObject into a
 * ContentProviderOperation.Builder as column values. The two protected entry points,
 * setFieldsForVEvent and setFieldsForVTodo, chain the private setters with &&. Each setter reads
 * only the first property found for its code, and only one value index from it. Text values pass
 * through unchanged, date values of the form yyyyMMddTHHmmss are read as UTC milliseconds, RRULE
 * is rewritten through the rule converters, and CLASS is mapped to a visibility number. Only date
 * parsing can fail, and a failure stops the chain but keeps every column already written.
 */
package dc3p.vobj.andr;

import static drarorex.VCalendarDefinitionConstants.PRPCD_AALARM;
import static drarorex.VCalendarDefinitionConstants.PRPCD_CAT;
import static drarorex.VCalendarDefinitionConstants.PRPCD_CLASS;
import static drarorex.VCalendarDefinitionConstants.PRPCD_COMP;
import static drarorex.VCalendarDefinitionConstants.PRPCD_DALARM;
import static drarorex.VCalendarDefinitionConstants.PRPCD_DESC;
import static drarorex.VCalendarDefinitionConstants.PRPCD_DTEND;
import static drarorex.VCalendarDefinitionConstants.PRPCD_DTSTART;
import static drarorex.VCalendarDefinitionConstants.PRPCD_DUE;
import static drarorex.VCalendarDefinitionConstants.PRPCD_LOC;
import static drarorex.VCalendarDefinitionConstants.PRPCD_PRIO;
import static drarorex.VCalendarDefinitionConstants.PRPCD_RRULE;
import static drarorex.VCalendarDefinitionConstants.PRPCD_STATUS;
import static drarorex.VCalendarDefinitionConstants.PRPCD_SUMMARY;

import android.content.ContentProviderOperation;
import android.util.Log;

import drarorex.Property;
import drarorex.VObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * ContentProviderOperationのBuilderに値を設定する処理をまとめたクラス
 */
public class VCalendarFieldSetter {
	/**
	 * UTC is used both to read every date property and as the eventTimezone column value, so the
	 * stored milliseconds and the stored zone agree.
	 */
	private final static TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("UTC");

	/**
	 * 属性「Categories」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Categories(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(vtodo, builder, PRPCD_CAT, 0, "categories");
	}

	/**
	 * 属性「DALARM」（メッセージ属性）から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DAlarmMessage(VObject vtodo, ContentProviderOperation.Builder builder){
		// The message is the fourth value (index 3) of the DALARM property, the slot where
		// setProperty_DAlarm in VCalendarPropertySetter puts it after the time and two null
		// values.
		return setField_FromTextProperty(vtodo, builder, PRPCD_DALARM, 3, "dalarmmessage");
	}
	
	/**
	 * 属性「Description」から値を取得・設定
	 * @param innerVObject VTODO若しくはVEVENTのオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Description(VObject innerVObject, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(innerVObject, builder, PRPCD_DESC, 0, "description");
	}
	
	/**
	 * 属性「DtCompleted」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtCompleted(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromDateProperty(vtodo, builder, PRPCD_COMP, 0, "dtcompleted");
	}
	
	/**
	 * 属性「DTAALARM」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtAAlarm(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromDateProperty(vtodo, builder, PRPCD_AALARM, 0, "dtaalarm");
	}
	
	/**
	 * 属性「DTDALARM」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtDAlarm(VObject vtodo, ContentProviderOperation.Builder builder){
		// Reads index 0 of the same DALARM property whose index 3 feeds dalarmmessage, so one
		// property fills two columns.
		return setField_FromDateProperty(vtodo, builder, PRPCD_DALARM, 0, "dtdalarm");
	}

	/**
	 * 属性「DTDUE」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtDue(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromDateProperty(vtodo, builder, PRPCD_DUE, 0, "dtdue");
	}
	
	/**
	 * 属性「DTEND」から値を取得・設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtEnd(VObject vevent, ContentProviderOperation.Builder builder){
		return setField_FromDateProperty(vevent, builder, PRPCD_DTEND, 0, "dtend");
	}

	/**
	 * 属性「DTSTART」から値を取得・設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_DtStart(VObject vevent, ContentProviderOperation.Builder builder){
		return setField_FromDateProperty(vevent, builder, PRPCD_DTSTART, 0, "dtstart");
	}
	
	/**
	 * オブジェクトから日時属性値を設定
	 * @param vobject VOBJECT
	 * @param builder BatchOperationのインスタンス
	 * @param targetPropertyCode 属性コード
	 * @param targetValueIndex 値Index
	 * @param targetColumnName ContentProviderのカラム名
	 * @return true：正常
	 */
	private static boolean setField_FromDateProperty(VObject vobject, ContentProviderOperation.Builder builder, 
				int targetPropertyCode, int targetValueIndex, String targetColumnName){
		long timeInMillis = 0;
		
		// Only the first property with this code is used, and any later duplicates are ignored.
		ArrayList<Property> prpList = vobject.findPrpByCode(targetPropertyCode);
		if((prpList != null) && (prpList.size() > 0)){
			Property prp = prpList.get(0);
			// A missing value index is not an error: the column is left unset and true is
			// returned.
			if((prp != null) && (prp.getValueCount() > targetValueIndex)){
				String text = prp.getValueAt(targetValueIndex);
				if((text != null) && (text.length() > 0)){
					try{
						// The fixed offsets expect yyyyMMddTHHmmss. Index 8, the separator, is
						// skipped, and anything past index 15, such as a trailing Z, is dropped.
						// Text shorter than 15 characters throws StringIndexOutOfBoundsException,
						// which lands in the catch.
						String year = text.substring(0, 4);
						String month = text.substring(4, 6);
						String day = text.substring(6, 8);
						String hour = text.substring(9, 11);
						String minute = text.substring(11, 13);
						String second = text.substring(13, 15);
						// For example, "19700101T000100Z" becomes "1970/01/01 00:01:00", which
						// parses in UTC to 60000 ms.
						text = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
						SimpleDateFormat sdflocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						sdflocal.setTimeZone(DEFAULT_TIMEZONE);
						ParsePosition pos = new ParsePosition(0);
						// With a ParsePosition, parse returns null instead of throwing on
						// unreadable text; getTime then throws NullPointerException, which the
						// catch also turns into false.
						Date date = sdflocal.parse(text, pos);
						timeInMillis = date.getTime();
						
						// A parsed instant of exactly 0 ms, as from "19700101T000000", writes
						// nothing, matching the 0 that VCalendarParameter and
						// VCalendarPropertySetter treat as no date.
						if(timeInMillis != 0){
							builder.withValue(targetColumnName, timeInMillis);
						}
					}
					catch(Exception e){
						// The failure is logged under this class name and reported as false, which
						// stops the && chain in setFieldsForVEvent or setFieldsForVTodo.
						Log.e(VCalendarFieldSetter.class.getName(), Log.getStackTraceString(e));
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * オブジェクトからテキスト属性値を設定
	 * @param vobject VOBJECT
	 * @param builder BatchOperationのインスタンス
	 * @param targetPropertyCode 属性コード
	 * @param targetValueIndex 値Index
	 * @param targetColumnName ContentProviderのカラム名
	 * @return true：正常
	 */
	private static boolean setField_FromTextProperty(VObject vobject, ContentProviderOperation.Builder builder, 
				int targetPropertyCode, int targetValueIndex, String targetColumnName){
		// Same lookup as setField_FromDateProperty, but the value is copied as a string. Null or
		// empty text leaves the column unset, and the method returns true in every case.
		ArrayList<Property> prpList = vobject.findPrpByCode(targetPropertyCode);
		if((prpList != null) && (prpList.size() > 0)){
			Property prp = prpList.get(0);
			if((prp != null) && (prp.getValueCount() > targetValueIndex)){
				String text = prp.getValueAt(targetValueIndex);
				if((text != null) && (text.length() > 0)){
					builder.withValue(targetColumnName, text);
				}
			}
		}
		
		return true;
	}

	/**
	 * 属性「Location」から値を取得・設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Location(VObject vevent, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(vevent, builder, PRPCD_LOC, 0, "eventLocation");
	}
	
	/**
	 * 属性「Priority」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Priority(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(vtodo, builder, PRPCD_PRIO, 0, "priority");
	}
	
	/**
	 * 属性「RRule」から値を取得・設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_RRule(VObject vevent, ContentProviderOperation.Builder builder){
		ArrayList<Property> prpList = vevent.findPrpByCode(PRPCD_RRULE);
		if((prpList != null) && (prpList.size() > 0)){
			Property prp = prpList.get(0);
			if((prp != null) && (prp.getValueCount() > 0)){
				String text = prp.getValueAt(0);
				if((text != null) && (text.length() > 0)){
					// The vCalendar 1.0 rule text is parsed and converted to an RFC 2445 rule; if
					// either step yields null, the rrule column is left unset.
					VEventRRule veventRRule = VEventRRuleParser.parse(text);
					if(veventRRule != null){
						Rfc2445RRule rfc2445RRule = veventRRule.toRfc2445RRule();
						if(rfc2445RRule != null){
							builder.withValue("rrule", rfc2445RRule.toString());
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 属性「Status」から値を取得・設定
	 * @param vtodo VTODOオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Status(VObject vtodo, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(vtodo, builder, PRPCD_STATUS, 0, "status");
	}
	
	/**
	 * タイムゾーン設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Timezone(VObject vevent, ContentProviderOperation.Builder builder){
		// The zone is fixed to UTC whatever the event carries, because setField_DtStart and
		// setField_DtEnd read their times as UTC.
		builder.withValue("eventTimezone", DEFAULT_TIMEZONE.getID());
		
		return true;
	}

	/**
	 * 属性「Summary」から値を取得・設定
	 * @param innerVObject VTODO若しくはVEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Title(VObject innerVObject, ContentProviderOperation.Builder builder){
		return setField_FromTextProperty(innerVObject, builder, PRPCD_SUMMARY, 0, "title");		
	}
	
	/**
	 * 属性「Visibility」から値を取得・設定
	 * @param vevent VEVENTオブジェクト
	 * @param builder BatchOperationのインスタンス
	 * @return true：正常
	 */
	private static boolean setField_Visibility(VObject vevent, ContentProviderOperation.Builder builder){
		// 0 is written when there is no CLASS property, when its value is empty, or when the value
		// is not one of the three names below.
		int visibility = 0;
		
		ArrayList<Property> prpList = vevent.findPrpByCode(PRPCD_CLASS);
		if((prpList != null) && (prpList.size() > 0)){
			Property prp = prpList.get(0);
			if((prp != null) && (prp.getValueCount() > 0)){
				String text = prp.getValueAt(0);
				if((text != null) && (text.length() > 0)){
					// Matching is case-sensitive, so "public" maps to 0. The numbers match the
					// visibility codes listed in VCalendarParameter and read back by
					// setProperty_Class.
					if(text.equals("PUBLIC")){
						visibility = 1;
					}
					else if(text.equals("PRIVATE")){
						visibility = 2;
					}
					else if(text.equals("CONFIDENTIAL")){
						visibility = 3;
					}
				}
			}
		}
		// Unlike the other setters, this one writes its column in every case, even as 0.
		builder.withValue("visibility", visibility);
		
		return true;
	}

	/**
	 * VCALENDARのVEVENTから値を取得・設定
	 * @param vevent VEVENT
	 * @param builder ContentProviderOperationのBuilder
	 * @return true：正常
	 */
	protected static boolean setFieldsForVEvent(VObject vevent, ContentProviderOperation.Builder builder){
		// The && chain stops at the first false, and only the date setters can return false. A bad
		// DTSTART therefore leaves title, description, location and dtend unset, while visibility,
		// rrule and eventTimezone are already on the builder.
		return setField_Visibility(vevent, builder) &&
				setField_RRule(vevent, builder) &&
				setField_Timezone(vevent, builder) &&
				setField_DtStart(vevent, builder) &&
				setField_Title(vevent, builder) &&
				setField_Description(vevent, builder) &&
				setField_Location(vevent, builder) &&
				setField_DtEnd(vevent, builder);
	}
	
	/**
	 * VCALENDARのVTODOから値を取得・設定
	 * @param vtodo VTODO
	 * @param builder ContentProviderOperationのBuilder
	 * @return true：正常
	 */
	protected static boolean setFieldsForVTodo(VObject vtodo, ContentProviderOperation.Builder builder){
		// The same short-circuit applies: a bad DUE value skips dtcompleted and every setter after
		// it, while description and title stay set.
		return setField_Description(vtodo, builder) &&
				setField_Title(vtodo, builder) &&
				setField_DtDue(vtodo, builder) &&
				setField_DtCompleted(vtodo, builder) &&
				setField_Categories(vtodo, builder) &&
				setField_Priority(vtodo, builder) &&
				setField_Status(vtodo, builder) &&
				setField_DtAAlarm(vtodo, builder) &&
				setField_DtDAlarm(vtodo, builder) &&
				setField_DAlarmMessage(vtodo, builder);
	}
}
