package drarorex;

import java.util.Iterator;

/**
 * VCalendar定義
 */
public class VCalendarDefinitionConstants
{
	/**
	 * プロパティコード: DAYLIGHT（VCALENDAR）
	 */
	public static final int PRPCD_DAYL			= 0x20;
	/**
	 * プロパティコード: GEO（VCALENDAR）
	 */
	public static final int PRPCD_GEO			= 0x21;
	/**
	 * プロパティコード: PRODID（VCALENDAR）
	 */
	public static final int PRPCD_PRODID		= 0x22;
	/**
	 * プロパティコード: TZ（VCALENDAR）
	 */
	public static final int PRPCD_TZ			= 0x23;
	
	/**
	 * プロパティコード: AALARM
	 */
	public static final int PRPCD_AALARM		= 0x22;
	/**
	 * プロパティコード: ATTACH
	 */
	public static final int PRPCD_ATTACH		= 0x20;
	/**
	 * プロパティコード: ATTENDEE
	 */
	public static final int PRPCD_ATTEND		= 0x21;
	/**
	 * プロパティコード: CATEGORIES
	 */
	public static final int PRPCD_CAT			= 0x23;
	/**
	 * プロパティコード: CLASS
	 */
	public static final int PRPCD_CLASS			= 0x24;
	/**
	 * プロパティコード: DCREATED
	 */
	public static final int PRPCD_DCREATED		= 0x25;
	/**
	 * プロパティコード: COMPLETED
	 */
	public static final int PRPCD_COMP			= 0x26;
	/**
	 * プロパティコード: DESCRIPTION
	 */
	public static final int PRPCD_DESC			= 0x27;
	/**
	 * プロパティコード: DALARM
	 */
	public static final int PRPCD_DALARM			= 0x28;
	/**
	 * プロパティコード: DUE
	 */
	public static final int PRPCD_DUE			= 0x29;
	/**
	 * プロパティコード: DTEND
	 */
	public static final int PRPCD_DTEND			= 0x2A;
	/**
	 * プロパティコード: EXDATE
	 */
	public static final int PRPCD_EXDATE			= 0x2B;
	/**
	 * プロパティコード: EXRULE
	 */
	public static final int PRPCD_EXRULE			= 0x2C;
	/**
	 * プロパティコード: LAST-MODIFIED
	 */
	public static final int PRPCD_LMOD			= 0x2D;
	/**
	 * プロパティコード: LOCATION
	 */
	public static final int PRPCD_LOC			= 0x2E;
	/**
	 * プロパティコード: MALARM
	 */
	public static final int PRPCD_MALARM			= 0x2F;
	/**
	 * プロパティコード: RNUM
	 */
	public static final int PRPCD_RNUM			= 0x30;
	/**
	 * プロパティコード: PRIORITY
	 */
	public static final int PRPCD_PRIO			= 0x31;
	/**
	 * プロパティコード: PALARM
	 */
	public static final int PRPCD_PALARM			= 0x32;
	/**
	 * プロパティコード: RELATED-TO
	 */
	public static final int PRPCD_RELATED		= 0x33;
	/**
	 * プロパティコード: RDATE
	 */
	public static final int PRPCD_RDATE			= 0x34;
	/**
	 * プロパティコード: RRULE
	 */
	public static final int PRPCD_RRULE			= 0x35;
	/**
	 * プロパティコード: RESOURCES
	 */
	public static final int PRPCD_RES			= 0x36;
	/**
	 * プロパティコード: SEQUENCE
	 */
	public static final int PRPCD_SEQ			= 0x37;
	/**
	 * プロパティコード: DTSTART
	 */
	public static final int PRPCD_DTSTART		= 0x38;
	/**
	 * プロパティコード: STATUS
	 */
	public static final int PRPCD_STATUS			= 0x39;
	/**
	 * プロパティコード: SUMMARY
	 */
	public static final int PRPCD_SUMMARY		= 0x3A;
	/**
	 * プロパティコード: TRANSP
	 */
	public static final int PRPCD_TRANSP			= 0x3B;
	/**
	 * プロパティコード: URL
	 */
	public static final int PRPCD_URL			= 0x3C;
	/**
	 * プロパティコード: UID
	 */
	public static final int PRPCD_UID			= 0x3D;
	
	/**
	 * 属性値：機密
	 */
	public static final String VALSTR_CLASS_CONFIDENTIAL = "CONFIDENTIAL";
	/**
	 * 属性値：private
	 */
	public static final String VALSTR_CLASS_PRIVATE = "PRIVATE";
	/**
	 * 属性値：public
	 */
	public static final String VALSTR_CLASS_PUBLIC = "PUBLIC";

	/**
	 * VCALENDAR properties use the first code family, e.g. 0x22 here is PRODID while 0x22 in
	 * evtProps is AALARM. VERSION uses code 10, below both families, and DAYLIGHT is the only
	 * entry whose last argument is 6 rather than 1.
	 */
	static final PropertyDefinition calProps[] = {
		new PropertyDefinition(10,	"VERSION",	null,	1,(byte)1),
		new PropertyDefinition(PRPCD_DAYL, "DAYLIGHT", null, 0, (byte)6),
		new PropertyDefinition(PRPCD_GEO, "GEO", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_PRODID, "PRODID", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_TZ, "TZ", null, 0, (byte)1),
		new PropertyDefinition(0xFFFF, null, null, 0, (byte)0)
	};
	
	/**
	 * Shared by VEVENT and VTODO in vcalDef, so both objects accept the same property set. Each
	 * code from 0x20 to 0x3D appears exactly once, 30 entries before the terminator, though not in
	 * code order: DTSTART at 0x38 comes first. Unlike calProps there is no VERSION entry.
	 */
	static final PropertyDefinition evtProps[] = {
		new PropertyDefinition(PRPCD_DTSTART, "DTSTART", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_DTEND, "DTEND", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_DESC, "DESCRIPTION", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_SUMMARY, "SUMMARY", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_CLASS, "CLASS", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_CAT, "CATEGORIES", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_COMP, "COMPLETED", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_DUE, "DUE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_STATUS, "STATUS", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_PRIO, "PRIORITY", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_AALARM, "AALARM", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_DALARM, "DALARM", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_RRULE, "RRULE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_ATTACH, "ATTACH", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_ATTEND, "ATTENDEE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_DCREATED, "DCREATED", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_EXDATE, "EXDATE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_EXRULE, "EXRULE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_LMOD, "LAST-MODIFIED", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_LOC, "LOCATION", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_MALARM, "MALARM", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_RNUM, "RNUM", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_PALARM, "PALARM", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_RELATED, "RELATED-TO", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_RDATE, "RDATE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_RES, "RESOURCES", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_SEQ, "SEQUENCE", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_TRANSP, "TRANSP", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_URL, "URL", null, 0, (byte)1),
		new PropertyDefinition(PRPCD_UID, "UID", null, 0, (byte)1),
		new PropertyDefinition(0xFFFF, null, null, 0, (byte)0)
	};
	
	/**
	 * Ids 2 and 3 are matched in getVEvent and getVTodo through VObjectDefinitionTable.VOBJDEFID_VEVT
	 * and VOBJDEFID_VTD, so change them together. The 0xFFFF entry closes the list.
	 */
	static final VObjectDefinition vcalDef[] = {
		new VObjectDefinition(1, "VCALENDAR", calProps),
		new VObjectDefinition(2, "VEVENT", evtProps),
		new VObjectDefinition(3, "VTODO", evtProps),
		new VObjectDefinition(0xFFFF, null, null)
	};
	
	/**
	 * 渡されたVCALENDARオブジェクトからVEVENTオブジェクトを取得する。
	 * @param vcalendar VEVENTを取得するVCALENDARオブジェクト
	 * @return VEVENTオブジェクト。取得できない場合はnull
	 */
	public static VObject getVEvent(VObject vcalendar)
	{
		// Returns the first element yielded by the iterator that is a VObject with the VEVENT id;
		// later VEVENT children are ignored.
		if( vcalendar != null )
		{
			Iterator<IVObjectElement> itr = vcalendar.iterator();
			IVObjectElement obj;
			while( itr.hasNext() )
			{ 
				obj = itr.next(); 
				// The type check runs first, so the cast to VObject only happens on elements that
				// report the VObject type.
				if(	(obj.getType() == EVObjectElementTypes.VObject)	&& (((VObject)obj).getId() == VObjectDefinitionTable.VOBJDEFID_VEVT) )
				{ 
					return (VObject)obj; 
				}
			}
		}
		// Reached both for a null vcalendar and after the loop finds no match, so callers must
		// check the result for null.
		return null;
	}
	
	/**
	 * 渡されたVCALENDARオブジェクトからVTODOオブジェクトを取得する。
	 * @param vcalendar VTODOを取得するVCALENDARオブジェクト
	 * @return VTODOオブジェクト。取得できない場合はnull
	 */
	public static VObject getVTodo(VObject vcalendar)
	{
		// Same scan as getVEvent, matching the VTODO id instead, e.g. a calendar holding only
		// VEVENT children returns null here.
		if( vcalendar != null )
		{
			Iterator<IVObjectElement> itr = vcalendar.iterator();
			IVObjectElement obj;
			while( itr.hasNext() )
			{ 
				obj = itr.next(); 
				if(	(obj.getType() == EVObjectElementTypes.VObject)	&& (((VObject)obj).getId() == VObjectDefinitionTable.VOBJDEFID_VTD) )
				{ 
					return (VObject)obj; 
				}
			}
		}
		// Null for a null vcalendar or when no VTODO child is found.
		return null;
	}
	
}
