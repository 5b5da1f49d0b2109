/*
 * Builds, once at class load, the table that maps vObject set codes to VObjectDefinitionSet and
 * vObject symbols to VObjectDefinition, and answers lookups that walk from an object code to a
 * property, then a parameter, then an attribute definition. Parameter lookups try the property's
 * own parameters first and fall back to the common parameter array from
 * VObjectDefinitionConstants. Symbol lookups take raw bytes plus a length and decode them as
 * US-ASCII before an exact key match. Static factory methods build empty VObject trees for each
 * set without touching the table instance.
 */
package drarorex;

import java.nio.charset.Charset;
import java.util.HashMap;

//
// [概要]
//   vObject の VObjectDefinitionTable です。
//   .
// [説明]
//   .
// [備考]
//   .
//
public class VObjectDefinitionTable
{

	// ----- 定数系

	// vObject の型コード(適宜増やしてください)
	public static final int VOBJDEFID_USR = 0xff00;			// ユーザー定義のコード範囲はここから
	/**
	 * These codes are VObjectDefinition.code values; VOBJDEFID_OTHER (0xffff) equals the 65535 end
	 * marker, so a definition carrying it inside a definition array would end that array at that
	 * point.
	 */
	public static final int VOBJDEFID_VCD = 0x00;
	public static final int VOBJDEFID_VCL = 0x01;
	public static final int VOBJDEFID_VEVT = 0x02;
	public static final int VOBJDEFID_VTD = 0x03;
	public static final int VOBJDEFID_VMSG = 0x04;
	public static final int VOBJDEFID_VENV = 0x05;
	public static final int VOBJDEFID_VBODY = 0x06;
	public static final int VOBJDEFID_VBKM = 0x08;
	public static final int VOBJDEFID_VBKMENV = 0x09;
	public static final int VOBJDEFID_OTHER = 0xffff;
	
	// VObjectDefinitionSet.code 
	public static final int VOBJDEFSETID_USR = 0xf0;
	/**
	 * Set codes key the objs map and the switch in createEmptyObj; VOBJDEFSETID_USR (0xf0) has no
	 * case there, so createEmptyObj returns null for it.
	 */
	public static final int VOBJDEFSETID_VCD = 0x01;
	public static final int VOBJDEFSETID_VCL = 0x02;
	public static final int VOBJDEFSETID_VMSG = 0x03;
	public static final int VOBJDEFSETID_VBM = 0x04;		// vBookmark
	
	private static final Charset CHRSET_ASCII = Charset.forName("US-ASCII");

	// ----- 定義テーブル自体

	// シングルトンパターン
	private static VObjectDefinitionTable instance = new VObjectDefinitionTable();
	/**
	 * The instance field is set during class initialization, so every caller shares the same maps
	 * and repository.
	 */
	public static VObjectDefinitionTable getInstance()
	{
		return instance;
	}

	// セットコードを元に空のVObjectオブジェクトを生成します
	public static VObject createEmptyObj(int vobjSetCode)
	{
		VObject ret;
		
		// Only the vCard set yields a single bare object; the other known sets return a prebuilt
		// tree of nested objects.
		switch(vobjSetCode)
		{
		case VOBJDEFSETID_VCD:
			ret = new VObject(VOBJDEFID_VCD);
			break;
		case VOBJDEFSETID_VCL:
			ret = createEmptyVCalendar();
			break;
		case VOBJDEFSETID_VMSG:
			ret = createEmptyVMessage();
			break;
		case VOBJDEFSETID_VBM:
			ret = createEmptyVBookmark();
			break;
		default:
			ret = null;
		}
		return ret;
	}
	
	private static VObject createEmptyVCalendar()
	{
		VObject vcal = new VObject(VOBJDEFID_VCL);
		VObject vevent = new VObject(VOBJDEFID_VEVT);
		// The result is a VCALENDAR whose child is one empty VEVENT.
		vcal.addElem(vevent);
		return vcal;
	}
	
	// VCALENDAR で包むか指定できます
	public static VObject createVEvent(boolean packInVCal)
	{
		VObject ret;
		
		// With packInVCal true the returned object is the VCALENDAR wrapper, not the event, so
		// callers must descend to its VEVENT child to fill it.
		if(packInVCal) ret = createEmptyVCalendar();
		else ret = new VObject(VOBJDEFID_VEVT);
	
		return ret;
	}
	
	// VCALENDAR で包むか指定できます
	public static VObject createVTodo(boolean packInVCal)
	{
		VObject ret;
		
		if(packInVCal)
		{
			// Built inline because createEmptyVCalendar adds a VEVENT rather than a VTODO.
			ret = new VObject(VOBJDEFID_VCL);
			VObject vtodo = new VObject(VOBJDEFID_VTD);
			ret.addElem(vtodo);
		}
		else
		{
			ret = new VObject(VOBJDEFID_VTD);
		}
	
		return ret;
	}
	
	private static VObject createEmptyVMessage()
	{
		// The resulting tree is VMSG holding a sender VCARD and a VENV; that VENV holds a second
		// VCARD and an inner VENV whose child is the VBodyContent.
		VObject ret = new VObject(VOBJDEFID_VMSG);
		
		// 差出人の名刺
		VObject vcard00 = new VObject(VOBJDEFID_VCD);
		ret.addElem(vcard00);
		
		// 外側のVEnvironment
		VObject venv00 = new VObject(VOBJDEFID_VENV);
		ret.addElem(venv00);
		
		// 外側のVEnvironment内の名刺
		VObject vcard01 = new VObject(VOBJDEFID_VCD);
		venv00.addElem(vcard01);
		
		// 内側のVEnvironment(本文を格納します)
		VObject venv01 = new VObject(VOBJDEFID_VENV);
		venv00.addElem(venv01);
		
		VBodyContent vbodycont = new VBodyContent();
		venv01.addElem(vbodycont);
		
		return ret;
	}
	
	private static VObject createEmptyVBookmark()
	{
		// The result is a VBKM holding one ENV object (code VOBJDEFID_VBKMENV).
		VObject ret = new VObject(VOBJDEFID_VBKM);
		VObject envobj = new VObject(VOBJDEFID_VBKMENV);
		ret.addElem(envobj);
		return ret;
	}

	// テーブルの値
	HashMap<Integer, VObjectDefinitionSet> objs;
	// 全VObjectDefinition
	VObjectDefinitions rep;
	// 共通プロパティパラメタ
	PropertyParameterDefinition[] cmnPrm;
	
	/**
	 * Runs once through the static instance field and reads the static arrays of the vCard,
	 * vCalendar, vMessage and vBookmark definition classes, so those classes initialize here on
	 * first use.
	 */
	private VObjectDefinitionTable()
	{
		objs = new HashMap<Integer, VObjectDefinitionSet>();
		rep = new VObjectDefinitions();

		// 共通のパラメタ列挙型を格納します
		cmnPrm = VObjectDefinitionConstants.cmnPrmDef;
		
		// まずテーブル定義を行います
		VObjectDefinitionSet newvobjset;
		
		// Each set keeps only the codes from its definition array, read until a null entry or code
		// 65535; the map key is the set code, so a second set with the same code would replace the
		// first.
		newvobjset = new VObjectDefinitionSet(
				VOBJDEFSETID_VCD, "vCard", VCardDefinitionConstants.vcardDef);
		this.objs.put(newvobjset.code, newvobjset);
		
		newvobjset = new VObjectDefinitionSet(
				VOBJDEFSETID_VCL, "vCalendar", VCalendarDefinitionConstants.vcalDef);
		this.objs.put(newvobjset.code, newvobjset);

		newvobjset = new VObjectDefinitionSet(
				VOBJDEFSETID_VMSG, "vMessage", VMessageDefinitionConstants.vmsgDef);
		this.objs.put(newvobjset.code, newvobjset);
		
		newvobjset = new VObjectDefinitionSet(
				VOBJDEFSETID_VBM, "vBookmark", VBookmarkDefinitionConstants.vbkmDef);
		this.objs.put(newvobjset.code, newvobjset);
		
		// 全vObjectDefinitionも同様に登録します
		rep.vobjDefs.put("VCARD", new VObjectDefinition(
				VOBJDEFID_VCD, "VCARD", VCardDefinitionConstants.props));
		
		// Entries go straight into the repository map, skipping the duplicate-symbol and
		// duplicate-code checks of addVObjDef, so symbols and codes here must stay distinct by
		// hand; VTODO reuses VEVENT's property array, but the constructor builds new
		// PropertyDefinition objects through copyTo for each.
		rep.vobjDefs.put("VCALENDAR", new VObjectDefinition(
				VOBJDEFID_VCL, "VCALENDAR", VCalendarDefinitionConstants.calProps));
		rep.vobjDefs.put("VEVENT", new VObjectDefinition(
				VOBJDEFID_VEVT, "VEVENT", VCalendarDefinitionConstants.evtProps));
		rep.vobjDefs.put("VTODO", new VObjectDefinition(
				VOBJDEFID_VTD, "VTODO", VCalendarDefinitionConstants.evtProps));

		rep.vobjDefs.put("VMSG", new VObjectDefinition(
				VOBJDEFID_VMSG, "VMSG", VMessageDefinitionConstants.vmsgProps));
		// 環境とBODYそのものはプロパティなし
		rep.vobjDefs.put("VENV", new VObjectDefinition(
				VOBJDEFID_VENV, "VENV", null));
		// A null property array gives VENV and VBODY an empty property map, so every property
		// lookup under them returns null.
		rep.vobjDefs.put("VBODY", new VObjectDefinition(
				VOBJDEFID_VBODY, "VBODY", null));

		rep.vobjDefs.put("VBKM", new VObjectDefinition(
				VOBJDEFID_VBKM, "VBKM", VBookmarkDefinitionConstants.vbkmProps));
		rep.vobjDefs.put("ENV", new VObjectDefinition(
				VOBJDEFID_VBKMENV, "ENV", VBookmarkDefinitionConstants.envProps));
	}
	
	/**
	 * Returns the same array object as VObjectDefinitionConstants.cmnPrmDef, including its 65535
	 * entry; writing into it changes the common fallback for every lookup.
	 */
	public PropertyParameterDefinition[] getCmnPrpPrmDefs()
	{
		return this.cmnPrm;
	}
	
	/**
	 * Returns the live repository, so definitions added through it become visible to every lookup
	 * in this table.
	 */
	public VObjectDefinitions getVObjDefRep()
	{
		return this.rep;
	}
	
	public VObjectDefinitionSet getVObjDefSetByCode(int vobjdefsetcode)
	{
		// An unregistered set code returns null.
		if(this.objs.containsKey(vobjdefsetcode)) return this.objs.get(vobjdefsetcode);
		else return null;
	}
	
	// ----- ワンポイントメソッド

	// 値からプロパティ属性型を特定します
	public PropertyAttributeDefinition findAttrByCode(int vobjdef, int prpdef, int prmdef, int atrcode)
	{
		PropertyAttributeDefinition ret = null;
		
		// Each level returns null when its definition is unknown, so a null result does not say
		// whether the object, property, parameter or attribute was missing.
		PropertyParameterDefinition prmdef_obj = findPrmByCode(vobjdef, prpdef, prmdef);
		if(prmdef_obj == null) return ret;
		ret = prmdef_obj.findAttribByCode(atrcode);
	
		return ret;
	}
	
	// 文字列からプロパティ属性型を特定します(文字コード種別はASCIIでなければなりません)
	public PropertyAttributeDefinition findAttrBySym(int vobjdef, int prpdef, int prmdef, byte[] atrsym, int atrlen)
	{
		PropertyAttributeDefinition ret = null;
		
		PropertyParameterDefinition prmdef_obj = findPrmByCode(vobjdef, prpdef, prmdef);
		if(prmdef_obj == null) return ret;
		
		// 文字列は ASCII の想定
		String atrsym_str = new String(atrsym, 0, atrlen, CHRSET_ASCII);
		ret = prmdef_obj.findAttribBySymbol(atrsym_str);
		
		return ret;
	}
	
	// プロパティパラメタ型を特定します
	public PropertyParameterDefinition findPrmByCode(int vobjdef, int prpdef, int prmdefcode)
	{
		PropertyParameterDefinition prmdef = null;
		
		PropertyDefinition prpdef_obj = findPrpByCode(vobjdef, prpdef);
		// An unknown object or property returns null at once, so the common fallback below applies
		// only to properties that exist.
		if(prpdef_obj == null) return prmdef;
		prmdef = prpdef_obj.findParamByCode(prmdefcode);

		// プロパティ属性型に合致するものがない場合は共通型で補います
		if(prmdef == null)
		{
			// Example: a property without its own CHARSET parameter, asked for PRMCD_CHR (65),
			// gets the common CHARSET entry with its charset attribute list; the loop also reaches
			// the final 65535 entry.
			for(int i = 0; i < this.cmnPrm.length; i++)
			{
				if(this.cmnPrm[i].code == prmdefcode)
				{
					 prmdef = this.cmnPrm[i];
					 break;
				}
			}
		}
		return prmdef;
	}
	
	// 文字列からプロパティパラメタ型を特定します(文字コード種別はASCIIでなければなりません)
	public PropertyParameterDefinition findPrmBySym(int vobjdef, int prpdef, byte[] prmsym, int prmlen)
	{
		PropertyParameterDefinition ret = null;
		
		PropertyDefinition prpdef_obj = this.findPrpByCode(vobjdef, prpdef);
		if(prpdef_obj == null) return ret;
		
		// 文字列は ASCII の想定
		String prmsym_str = new String(prmsym, 0, prmlen, CHRSET_ASCII);
		ret = prpdef_obj.findParamBySymbol(prmsym_str);
		
		// プロパティ属性型に合致するものがない場合は共通型で補います
		if(ret == null)
		{
			for(int i = 0; i < this.cmnPrm.length; i++)
			{
				// The common array's last entry has a null symbol, which never equals prmsym_str;
				// e.g. bytes "ENCODING" with prmlen 8 return the common ENCODING entry when the
				// property defines none.
				if(prmsym_str.equals(this.cmnPrm[i].symbol))
				{
					 ret = this.cmnPrm[i];
					 break;
				}
			}
		}
		return ret;
	}
	
	// コードからプロパティ型を特定します
	public PropertyDefinition findPrpByCode(int vobjdef, int prpdef)
	{
		PropertyDefinition ret = null;
		
		// The repository is keyed by symbol, so a lookup by code scans its entries (nine
		// definitions are registered here).
		VObjectDefinition vobjdef_obj = this.rep.findVObjDefByCode(vobjdef);
		if(vobjdef_obj == null) return ret;
		ret = vobjdef_obj.findPropByCode(prpdef);
		
		return ret;
	}
	
	// 文字列からプロパティ型を特定します(文字コード種別はASCIIでなければなりません)
	public PropertyDefinition findPrpBySym(int vobjdef, byte[] prpsym, int prplen)
	{
		PropertyDefinition ret = null;
		
		VObjectDefinition vobjdef_obj = this.rep.findVObjDefByCode(vobjdef);
		if(vobjdef_obj == null) return ret;
		
		// 文字列は ASCII の想定
		String prpsym_str = new String(prpsym, 0, prplen, CHRSET_ASCII);
		// Exact, case-sensitive key match; a lowercase symbol or one with trailing spaces or CR
		// returns null.
		ret = vobjdef_obj.findPropBySymbol(prpsym_str);
		
		return ret;
	}
	
	// シンボルからオブジェクト種別を得ます(文字コード種別はASCIIでなければなりません)
	public VObjectDefinition findVObjBySym(byte[] vobjsym, int vobjlen)
	{
		VObjectDefinition ret = null;
		
		// 文字列は ASCII の想定
		String vobjsym_str = new String(vobjsym, 0, vobjlen, CHRSET_ASCII);
		ret = this.rep.findVObjDefBySymbol(vobjsym_str);
		
		return ret;
	}

}
