/*
 * Builds vCalendar 1.0 VObjects from the values held in a VCalendarParameter, the reverse of
 * VCalendarFieldSetter. createVCalendar_VEvent and createVCalendar_VTodo create the object,
 * optionally inside a VCALENDAR carrying VERSION 1.0. They point the parameter's inner at the
 * VEVENT or VTODO and then call one setProperty_ method per field, each adding a property to
 * inner. Millisecond times become UTC text of the form yyyyMMddTHHmmssZ, and non-empty free text
 * gets the PRM_SJIS and PRM_QUOT parameters. The static date formats are shared, and each date
 * setter sets SDF_TEMP's zone afresh before using it.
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
import static drarorex.VObjectDefinitionConstants.ATRCD_CHR_ISO1;
import static drarorex.VObjectDefinitionConstants.ATRCD_CHR_SJIS;
import static drarorex.VObjectDefinitionConstants.ATRCD_ENC_QUOT;
import static drarorex.VObjectDefinitionConstants.PRMCD_CHR;
import static drarorex.VObjectDefinitionConstants.PRMCD_ENC;
import static drarorex.VObjectDefinitionConstants.PRPCD_VER;

import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VCalendarDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectDefinitionTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * パラメータの値をVObjectに属性としてセットする処理をまとめたクラス
 */
public class VCalendarPropertySetter {
	/**
	 * Reads back the text that SDF_TEMP writes for alarm, due and completed times, using the
	 * default zone and the Japan locale's medium date-time pattern. If that pattern can't read
	 * yyyy/MM/dd HH:mm:ss, the setter takes its ParseException path and adds no property.
	 */
	private static final DateFormat DATEFORMAT_JA = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.JAPAN);
	/**
	 * Its zone is not set here because each date setter assigns one just before formatting.
	 */
	private static final SimpleDateFormat SDF_TEMP = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static final SimpleDateFormat SDF_DAY = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HHmmss");
	private static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");
	/**
	 * This is the default zone as it was when the class loaded.
	 */
	private static final TimeZone TZ_LOCAL = TimeZone.getDefault();

	private static final PropertyParameter PRM_SJIS;
	private static final PropertyParameter PRM_QUOT;

	static{
		// The day and time halves are always printed in UTC, which is why the assembled text ends
		// with Z.
		SDF_DAY.setTimeZone(TZ_UTC);
		SDF_TIME.setTimeZone(TZ_UTC);

		// These shared parameter instances are added to every non-empty Description, Location and
		// Summary property.
		PRM_SJIS = new PropertyParameter(PRMCD_CHR, ATRCD_CHR_SJIS);
		PRM_QUOT = new PropertyParameter(PRMCD_ENC, ATRCD_ENC_QUOT);
	}
	
	/**
	 * VCalendarのVEventオブジェクトを作成
	 * @param vCalendarParameter パラメータ
	 * @param isCreateVCalendar true:VCalendar含む / false:VCalendarなし
	 * @return 作成したVObject
	 */
	protected static VObject createVCalendar_VEvent(VCalendarParameter vCalendarParameter, boolean isCreateVCalendar){
		VObject vobj = null;
		
		// With isCreateVCalendar, the returned object is the outer VCALENDAR and inner is the
		// VEVENT found inside it; without it, both are the same object.
		vobj = VObjectDefinitionTable.createVEvent(isCreateVCalendar);
		if(isCreateVCalendar){
			// VERSION 1.0 goes only on the outer VCALENDAR, before inner is located.
			vobj.addElem(new Property(PRPCD_VER, "1.0"));
			
			vCalendarParameter.inner = VCalendarDefinitionConstants.getVEvent(vobj);
		}
		else{
			vCalendarParameter.inner = vobj;
		}
		
		// Empty CAT, AALARM and DALARM properties are added to every VEVENT built here, and no
		// setter for those fields runs on this path.
		vCalendarParameter.inner.addElem(new Property(PRPCD_CAT));
		vCalendarParameter.inner.addElem(new Property(PRPCD_AALARM));
		vCalendarParameter.inner.addElem(new Property(PRPCD_DALARM));
		
		// Class属性を設定
		setProperty_Class(vCalendarParameter);
		// RRule属性を設定
		setProperty_RRule(vCalendarParameter);
		// DtStart属性を設定
		setProperty_DtStart(vCalendarParameter);
		// Summary属性を設定
		setProperty_Summary(vCalendarParameter);
		// Description属性を設定
		setProperty_Description(vCalendarParameter);
		// Location属性を設定
		setProperty_Location(vCalendarParameter);
		// DtEnd属性を設定
		setProperty_DtEnd(vCalendarParameter);
		
		// The outer object is returned, while the parameter's inner still points at the element
		// just filled.
		return vobj;
	}

	/**
	 * VCalendarのVTodoオブジェクトを作成
	 * @param vCalendarParameter パラメータ
	 * @param isCreateVCalendar true:VCalendar含む / false:VCalendarなし
	 * @return 作成したVObject
	 */
	protected static VObject createVCalendar_VTodo(VCalendarParameter vCalendarParameter, boolean isCreateVCalendar){
		VObject vobj = null;
		
		// Unlike the VEVENT path, no placeholder properties are added here; the setters below add
		// a bare property themselves when their value is missing.
		vobj = VObjectDefinitionTable.createVTodo(isCreateVCalendar);
		if(isCreateVCalendar){
			vobj.addElem(new Property(PRPCD_VER, "1.0"));
			vCalendarParameter.inner = VCalendarDefinitionConstants.getVTodo(vobj);
		}
		else{
			vCalendarParameter.inner = vobj;
		}
		
		// Description属性を設定
		setProperty_Description(vCalendarParameter);
		// Summary属性を設定
		setProperty_Summary(vCalendarParameter);
		// DtDue属性を設定
		setProperty_DtDue(vCalendarParameter);
		// DtCompleted属性を設定
		setProperty_DtCompleted(vCalendarParameter);
		// Categories属性を設定
		setProperty_Categories(vCalendarParameter);
		// Priority属性を設定
		setProperty_Priority(vCalendarParameter);
		// Status属性を設定
		setProperty_Status(vCalendarParameter);
		// DtAAlarm属性を設定
		setProperty_DtAAlarm(vCalendarParameter);
		// DAlarm属性を設定
		setProperty_DAlarm(vCalendarParameter);
		
		return vobj;
	}
	
	/**
	 * Categories属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Categories(VCalendarParameter vCalendarParameter){
		Property prp = null;
		// Categories text is stored as a single plain value, with no charset or encoding
		// parameters.
		if((vCalendarParameter.categories != null) && (vCalendarParameter.categories.length() > 0)){
			prp = new Property(PRPCD_CAT, vCalendarParameter.categories);
			
			vCalendarParameter.inner.addElem(prp);
		}
		else{
			vCalendarParameter.inner.addElem(new Property(PRPCD_CAT));
		}
	}
	
	/**
	 * Class属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Class(VCalendarParameter vCalendarParameter){
		Property prp = null;
		// PUBLIC is also the fallback, so visibility 0 or any other unknown number is exported as
		// PUBLIC and reads back as 1 through setField_Visibility.
		String value = "PUBLIC";
		
		switch(vCalendarParameter.visibility){
			case 1:
			{
				value = "PUBLIC";
				break;
			}
			case 2:
			{
				value = "PRIVATE";
				break;
			}
			case 3:
			{
				value = "CONFIDENTIAL";
				break;
			}
		}
		
		prp = new Property(PRPCD_CLASS, value);
		vCalendarParameter.inner.addElem(prp);
	}
	
	/**
	 * DAlarm属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DAlarm(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		// 0 means no alarm and yields a bare DALARM property.
		if(vCalendarParameter.dtDAlarm == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_DALARM));
		}
		else{
			Date date = null;
			try{
				// The time is written as local wall-clock text, read back with DATEFORMAT_JA, and
				// the resulting instant is printed in UTC by SDF_DAY and SDF_TIME.
				SDF_TEMP.setTimeZone(TZ_LOCAL);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtDAlarm));
				date = DATEFORMAT_JA.parse(value);
				// When DATEFORMAT_JA reads the text in the zone it was written in, 1000 ms gives
				// "19700101T000001Z".
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				// On a parse failure this setter adds no DALARM property at all, not even a bare
				// one.
				return;
			}
			prp = new Property(PRPCD_DALARM, value);
			// 未使用のデータ
			prp.addValue(null);
			prp.addValue(null);
			// メッセージ
			if((vCalendarParameter.dalarmMessage != null) && (vCalendarParameter.dalarmMessage.length() > 0)){
				prp.addValue(vCalendarParameter.dalarmMessage, ATRCD_CHR_SJIS);
			}
			else{
				// A null fourth value still keeps the value count at four when there is no
				// message.
				prp.addValue(null);
			}
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * Description属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Description(VCalendarParameter vCalendarParameter){
		Property prp = null;
		
		if((vCalendarParameter.description != null) && (vCalendarParameter.description.length() > 0)){
			// Non-empty text carries the PRM_SJIS and PRM_QUOT parameters and a value tagged
			// ATRCD_CHR_SJIS; null or empty text gets a bare property.
			prp = new Property(PRPCD_DESC);
			prp.addParam(PRM_SJIS);
			prp.addParam(PRM_QUOT);
			prp.addValue(vCalendarParameter.description, ATRCD_CHR_SJIS);
			
			vCalendarParameter.inner.addElem(prp);
		}
		else{
			vCalendarParameter.inner.addElem(new Property(PRPCD_DESC));
		}
	}
	
	/**
	 * DtAAlarm属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DtAAlarm(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		if(vCalendarParameter.dtAAlarm == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_AALARM));
		}
		else{
			Date date = null;
			try{
				SDF_TEMP.setTimeZone(TZ_LOCAL);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtAAlarm));
				date = DATEFORMAT_JA.parse(value);
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				return;
			}
			prp = new Property(PRPCD_AALARM, value);
			// 未使用のデータ
			prp.addValue(null);
			prp.addValue(null);
			prp.addValue(null);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * DtCompleted属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DtCompleted(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		// Same conversion as setProperty_DAlarm, but the property carries only the time value.
		if(vCalendarParameter.dtCompleted == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_COMP));
		}
		else{
			Date date = null;
			try{
				SDF_TEMP.setTimeZone(TZ_LOCAL);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtCompleted));
				date = DATEFORMAT_JA.parse(value);
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				return;
			}
			prp = new Property(PRPCD_COMP, value);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * DtDue属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DtDue(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		// Same conversion again; a parse failure returns without adding a DUE property.
		if(vCalendarParameter.dtDue == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_DUE));
		}
		else{
			Date date = null;
			try{
				SDF_TEMP.setTimeZone(TZ_LOCAL);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtDue));
				date = DATEFORMAT_JA.parse(value);
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				return;
			}
			prp = new Property(PRPCD_DUE, value);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * DtEnd属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DtEnd(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		if(vCalendarParameter.dtEnd == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_DTEND));
		}
		else{
			Date date = null;
			try{
				// Same round trip as setProperty_DtStart: the time is written and read back in the
				// event's zone with SDF_TEMP itself rather than DATEFORMAT_JA.
				TimeZone tz = (vCalendarParameter.eventTimezone == null) ? TZ_LOCAL : TimeZone.getTimeZone(vCalendarParameter.eventTimezone);
				SDF_TEMP.setTimeZone(tz);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtEnd));
				date = SDF_TEMP.parse(value);
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				return;
			}
			prp = new Property(PRPCD_DTEND, value);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}

	/**
	 * DtStart属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_DtStart(VCalendarParameter vCalendarParameter){
		Property prp = null;
		String value = null;
		
		if(vCalendarParameter.dtStart == 0){
			vCalendarParameter.inner.addElem(new Property(PRPCD_DTSTART));
		}
		else{
			Date date = null;
			try{
				// The wall clock is written and read back in the event's zone, so the UTC text is the
				// event's own instant whatever the default zone: 1000 ms becomes "19700101T000001Z".
				// A null zone is taken as the default zone, and an unknown zone ID yields GMT.
				TimeZone tz = (vCalendarParameter.eventTimezone == null) ? TZ_LOCAL : TimeZone.getTimeZone(vCalendarParameter.eventTimezone);
				SDF_TEMP.setTimeZone(tz);
				value = SDF_TEMP.format(new Date(vCalendarParameter.dtStart));
				date = SDF_TEMP.parse(value);
				value = SDF_DAY.format(date) + "T" + SDF_TIME.format(date) + "Z";
			}
			catch(ParseException e){
				e.printStackTrace();
				return;
			}
			prp = new Property(PRPCD_DTSTART, value);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * Location属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Location(VCalendarParameter vCalendarParameter){
		Property prp = null;
		
		// Unlike Description and Summary, a missing location adds no LOCATION property at all.
		if((vCalendarParameter.location != null) && (vCalendarParameter.location.length() > 0)){
			prp = new Property(PRPCD_LOC);
			prp.addParam(PRM_SJIS);
			prp.addParam(PRM_QUOT);
			prp.addValue(vCalendarParameter.location, ATRCD_CHR_SJIS);
			
			vCalendarParameter.inner.addElem(prp);
		}
	}
	
	/**
	 * Priority属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Priority(VCalendarParameter vCalendarParameter){
		Property prp = null;
		
		if((vCalendarParameter.priority != null) && (vCalendarParameter.priority.length() > 0)){
			prp = new Property(PRPCD_PRIO, vCalendarParameter.priority);
			vCalendarParameter.inner.addElem(prp);
		}
		else{
			vCalendarParameter.inner.addElem(new Property(PRPCD_PRIO));
		}
	}
	
	/**
	 * RRule属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_RRule(VCalendarParameter vCalendarParameter){
		VEventRRule veventRRule = null;
		if((vCalendarParameter.rRule != null) && (vCalendarParameter.rRule.length() > 0)){
			// The stored RFC 2445 rule is converted to a vCalendar 1.0 rule. If parsing or
			// conversion yields null, the RRULE property is still added, but with no value.
			Rfc2445RRule rfc2445RRule = Rfc2445RRuleParser.parse(vCalendarParameter.rRule);
			if(rfc2445RRule != null){
				veventRRule = rfc2445RRule.toVEventRRule();
			}
		}
		
		Property prp = new Property(PRPCD_RRULE);
		if(veventRRule != null){
			// The rule text is tagged ATRCD_CHR_ISO1 rather than the SJIS code used for free text.
			prp.addValue(veventRRule.toString(), ATRCD_CHR_ISO1);
		}
		
		vCalendarParameter.inner.addElem(prp);
	}
	
	/**
	 * Summary属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Summary(VCalendarParameter vCalendarParameter){
		Property prp = null;
		
		// The title becomes SUMMARY, which setField_Title reads back into the title column.
		if((vCalendarParameter.title != null) && (vCalendarParameter.title.length() > 0)){
			prp = new Property(PRPCD_SUMMARY);
			prp.addParam(PRM_SJIS);
			prp.addParam(PRM_QUOT);
			prp.addValue(vCalendarParameter.title, ATRCD_CHR_SJIS);
			
			vCalendarParameter.inner.addElem(prp);
		}
		else{
			vCalendarParameter.inner.addElem(new Property(PRPCD_SUMMARY));
		}
	}
	
	/**
	 * Status属性を設定
	 * @param vCalendarParameter パラメータ
	 */
	private static void setProperty_Status(VCalendarParameter vCalendarParameter){
		Property prp = null;
		
		if((vCalendarParameter.status != null) && (vCalendarParameter.status.length() > 0)){
			// Status is stored as plain text with no parameters; null or empty text gives a bare
			// STATUS property.
			prp = new Property(PRPCD_STATUS, vCalendarParameter.status);
			vCalendarParameter.inner.addElem(prp);
		}
		else{
			vCalendarParameter.inner.addElem(new Property(PRPCD_STATUS));
		}
	}
}
