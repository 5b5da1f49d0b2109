/*
 * Holds the fixed codes, keyword strings, charsets and definition arrays that the vObject code
 * shares, plus a code-to-charset mapping and two lookups in the common parameter table. Each
 * definition array here ends with an entry whose code is 65535, the marker at which the
 * VObjectDefinition and VObjectDefinitionSet constructors stop reading an array. The encoding and
 * charset attribute arrays are declared before cmnPrmDef, so textual static initialization order
 * fills them before cmnPrmDef refers to them. VObjectDefinitionTable takes cmnPrmDef as its
 * fallback parameter list.
 */
package drarorex;

import java.nio.charset.Charset;

//
// [概要]
//   vObject 定義の定数クラスです。
//   .
// [説明]
//   .
// [備考]
//   .
//
public class VObjectDefinitionConstants
{
	// その他のプロパティ型コード
	public static final int PRPCD_OTHER = 255;

	// プロパティの型コードを示します。
	public static final int PRPCD_VER = 10;		// VERSION:

	// その他のオブジェクトコード
	public static final int OCD_OTHER = 255;

	// プロパティパラメタのコードを示します。
	public static final int PRMCD_OTHER = 255;
	/**
	 * Parameter codes all set the 0b01000000 bit, giving 64 for ENCODING up to 68 for VALUE; TYPE
	 * is 67 although it is declared after VALUE, so declaration order and code order differ.
	 */
	public static final int PRMCD_ENC = 0b01000000;		// ENCODING= エンコード種別
	public static final int PRMCD_CHR = 0b01000001;		// CHARSET= 文字セット種別
	public static final int PRMCD_LNG = 0b01000010;		// LANGUAGE= 言語
	public static final int PRMCD_VAL = 0b01000100;		// VALUE= プロパティが示す値の表現型
	public static final int PRMCD_TYP = 0b01000011;		// TYPE= プロパティが示す値の種類
	/**
	 * Parameter keywords as they appear before '=' in a property line; findPrmBySym matches them
	 * with exact, case-sensitive equals.
	 */
	static final String PRMSTR_ENC = "ENCODING";
	static final String PRMSTR_CHR = "CHARSET";
	static final String PRMSTR_LNG = "LANGUAGE";
	static final String PRMSTR_VAL = "VALUE";
	static final String PRMSTR_TYP = "TYPE";
	static final String PRMSTR_WORK = "WORK";
	
	static final String BGNSTR_VENV = "VENV";
	
	// PRMCD_ENC の値
	public static final int ATRCD_ENC_7BIT = 0;			// 7BIT
	public static final int ATRCD_ENC_QUOT = 1;			// QUOTED-PRINTABLE
	public static final int ATRCD_ENC_B64 = 2;			// BASE64
	public static final int ATRCD_ENC_8BIT = 3;			// 8BIT
	public static final int ATRCD_ENC_OTHER = 255;
	
	// PRMCD_CHR の 値
	// 適宜追加してください
	public static final int ATRCD_CHR_DEF = 0;
	/**
	 * The ISO codes 1 to 9 equal the ISO-8859 part number, UTF-8 is 10, UNICODE is 15 and
	 * Shift_JIS is 128 (0b10000000).
	 */
	public static final int ATRCD_CHR_ISO1 = 1;
	public static final int ATRCD_CHR_ISO2 = 2;
	public static final int ATRCD_CHR_ISO3 = 3;
	public static final int ATRCD_CHR_ISO4 = 4;
	public static final int ATRCD_CHR_ISO5 = 5;
	public static final int ATRCD_CHR_ISO6 = 6;
	public static final int ATRCD_CHR_ISO7 = 7;
	public static final int ATRCD_CHR_ISO8 = 8;
	public static final int ATRCD_CHR_ISO9 = 9;
	public static final int ATRCD_CHR_UTF8 = 10;
	public static final int ATRCD_CHR_UNIC = 15;			// UNICODE
	public static final int ATRCD_CHR_SJIS = 0b10000000;	// ShiftJIS
	public static final int ATRCD_CHR_OTHER = 255;

	// TYPE の値
	public static final int ATRCD_TYP_PREF = 65;
	public static final int ATRCD_TYP_WORK = 66;
	public static final int ATRCD_TYP_HOME = 67;
	public static final int ATRCD_OTHER = 255;

	/**
	 * Charset.forName runs during class initialization, so a runtime lacking one of these names
	 * makes loading this class fail with ExceptionInInitializerError; ISO-8859-1, UTF-8 and UTF-16
	 * are among the charsets every Java platform must support, the others depend on the runtime.
	 */
	public static final Charset CHRSET_ISO1 = Charset.forName("ISO-8859-1");
	public static final Charset CHRSET_ISO2 = Charset.forName("ISO-8859-2");
	public static final Charset CHRSET_ISO3 = Charset.forName("ISO-8859-3");
	public static final Charset CHRSET_ISO4 = Charset.forName("ISO-8859-4");
	public static final Charset CHRSET_ISO5 = Charset.forName("ISO-8859-5");
	public static final Charset CHRSET_ISO6 = Charset.forName("ISO-8859-6");
	public static final Charset CHRSET_ISO7 = Charset.forName("ISO-8859-7");
	public static final Charset CHRSET_ISO8 = Charset.forName("ISO-8859-8");
	public static final Charset CHRSET_ISO9 = Charset.forName("ISO-8859-9");
	public static final Charset CHRSET_UNIC = Charset.forName("UTF-16");
	public static final Charset CHRSET_SJIS = Charset.forName("Shift_JIS");
	public static final Charset CHRSET_UTF8 = Charset.forName("UTF-8");
	
	static final String PRPSTR_VER = "VERSION";
	static final String PRPSTR_BEGIN = "BEGIN:";
	static final String PRPSTR_END = "END:";
	static final String PRPSTR_CAT = "CATEGORIES";
	static final String PRPSTR_CLASS = "CLASS";
	static final String PRPSTR_DAYL = "DAYLIGHT";
	static final String PRPSTR_DCREATED = "DCREATED";
	static final String PRPSTR_GEO = "GEO";
	static final String PRPSTR_LMOD = "LAST-MODIFIED";
	static final String PRPSTR_PRODID = "PRODID";
	static final String PRPSTR_SUMMARY = "SUMMARY";
	static final String PRPSTR_TITLE = "TITLE";
	static final String PRPSTR_TZ = "TZ";
	static final String PRPSTR_UID = "UID";
	static final String PRPSTR_URL = "URL";
	static final String ATRSTR_PREF = "PREF";
	static final String ATRSTR_HOME = "HOME";
	static final String STR_COLON = ":";
	static final String STR_SEP = ";";
	static final String STR_EQUAL = "=";
	/**
	 * Line terminator used between output lines.
	 */
	static final String STR_CRLF = "\r\n";

	/**
	 * Error codes are distinct values from 1 to 8, so a caller can tell each failure kind apart by
	 * its number.
	 */
	public static final int ERRCD_SYNTAX = 1;		// 構文エラー(項目欠如、選択肢定義の無い文字列)
	public static final int ERRCD_OID = 2;			// 想定外のオブジェクト
	public static final int ERRCD_OIDSTACK = 3;		// オブジェクトIDスタックエラー(オーバフローなど)
	public static final int ERRCD_OIDLEN = 4;		// オブジェクト長がマイナスか0
	public static final int ERRCD_PRPLEN = 5;		// プロパティ長がマイナスか0(バリュー部長が取れない)
	public static final int ERRCD_PRMLEN = 6;		// プロパティパラメタ長がマイナスか0(プロパティタイプ長が取れない)
	public static final int ERRCD_ATRLEN = 7;		// プロパティ属性長がマイナスか0
	public static final int ERRCD_IGNEND = 8;		// 内部END:オブジェクト無視中に最終END:が見つからなかった

	/**
	 * The WITHOUT_COLON forms drop the last character, so "BEGIN:" becomes "BEGIN" and "END:"
	 * becomes "END"; the length constants are 6, 4 and 9, e.g. the symbol after "BEGIN:" starts at
	 * index 6.
	 */
	public static final String PRPSTR_BEGINCOLON = PRPSTR_BEGIN;
	static final String PRPSTR_BEGIN_WITHOUT_COLON = PRPSTR_BEGIN.substring(0, PRPSTR_BEGIN.length() - 1);
	public static final String PRPSTR_ENDCOLON = PRPSTR_END;
	static final String PRPSTR_END_WITHOUT_COLON = PRPSTR_END.substring(0, PRPSTR_END.length() - 1);
	public static final String PRPSTR_ENDVBODY = "END:VBODY";
	static final String PRPSTR_ENDVBODY2 = "END:VBODY";
	public static final int PRPLEN_BEGINCOLON = PRPSTR_BEGIN.length();
	public static final int PRPLEN_ENDCOLON = PRPSTR_END.length();
	public static final int PRPLEN_ENDVBODY = PRPSTR_ENDVBODY.length();

	/**
	 * The protected constructor leaves symbol null when given null, and a null property array
	 * yields an empty property map, so this entry has code 65535, no symbol and no properties.
	 */
	final static VObjectDefinition[] nullObjDef =
		 {new VObjectDefinition(65535, null, null)};	// 番兵

	/**
	 * ENCODING attribute values, paired with codes 0 to 3 from ATRCD_ENC_*.
	 */
	final static PropertyAttributeDefinition[] encAtrDef =
		{
			new PropertyAttributeDefinition(ATRCD_ENC_7BIT, ""),
			new PropertyAttributeDefinition(ATRCD_ENC_QUOT, "QUOTED-PRINTABLE"),
			new PropertyAttributeDefinition(ATRCD_ENC_B64, "BASE64"),
			new PropertyAttributeDefinition(ATRCD_ENC_8BIT, "8BIT"),
			new PropertyAttributeDefinition(65535, null)					// 番兵
		};
	
	/**
	 * CHARSET attribute values for the listed codes only; ATRCD_CHR_UTF8 and ATRCD_CHR_DEF have no
	 * symbol entry here, while getChrsetFromCode still maps both codes to a Charset.
	 */
	final static PropertyAttributeDefinition[] chrAtrDef =
		{
			new PropertyAttributeDefinition(ATRCD_CHR_ISO1, "ISO-8859-1"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO2, "ISO-8859-2"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO3, "ISO-8859-3"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO4, "ISO-8859-4"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO5, "ISO-8859-5"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO6, "ISO-8859-6"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO7, "ISO-8859-7"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO8, "ISO-8859-8"),
			new PropertyAttributeDefinition(ATRCD_CHR_ISO9, "ISO-8859-9"),
			new PropertyAttributeDefinition(ATRCD_CHR_UNIC, "UNICODE"),
			new PropertyAttributeDefinition(ATRCD_CHR_SJIS, "SHIFT_JIS"),
			new PropertyAttributeDefinition(65535, null)					// 番兵
		};
	
	/**
	 * Common parameters: ENCODING and CHARSET carry the attribute arrays above, LANGUAGE and VALUE
	 * carry none, and TYPE is not in this list.
	 */
	final static PropertyParameterDefinition[] cmnPrmDef = 
		{
			new PropertyParameterDefinition(PRMCD_ENC, PRMSTR_ENC, encAtrDef),
			new PropertyParameterDefinition(PRMCD_CHR, PRMSTR_CHR, chrAtrDef),
			new PropertyParameterDefinition(PRMCD_LNG, PRMSTR_LNG, null),
			new PropertyParameterDefinition(PRMCD_VAL, PRMSTR_VAL, null),
			new PropertyParameterDefinition(65535, null, null)			// 番兵
		};

	// 文字セット種別コードにあった文字セットを返します
	// 対応していないコードなら null を返します
	public static Charset getChrsetFromCode(int code)
	{
		// Example: 10 returns UTF-8 and 128 returns Shift_JIS; a code with no case, such as
		// ATRCD_CHR_OTHER (255) or 11, leaves ret null, so callers must handle a null result.
		Charset ret = null;
		switch(code)
		{
		case ATRCD_CHR_ISO1:
			ret = CHRSET_ISO1;
			break;
		case ATRCD_CHR_ISO2:
			ret = CHRSET_ISO2;
			break;
		case ATRCD_CHR_ISO3:
			ret = CHRSET_ISO3;
			break;
		case ATRCD_CHR_ISO4:
			ret = CHRSET_ISO4;
			break;
		case ATRCD_CHR_ISO5:
			ret = CHRSET_ISO5;
			break;
		case ATRCD_CHR_ISO6:
			ret = CHRSET_ISO6;
			break;
		case ATRCD_CHR_ISO7:
			ret = CHRSET_ISO7;
			break;
		case ATRCD_CHR_ISO8:
			ret = CHRSET_ISO8;
			break;
		case ATRCD_CHR_ISO9:
			ret = CHRSET_ISO9;
			break;
		case ATRCD_CHR_UTF8:
			ret = CHRSET_UTF8;
			break;
		case ATRCD_CHR_UNIC:
			ret = CHRSET_UNIC;
			break;
		case ATRCD_CHR_SJIS:
			ret = CHRSET_SJIS;
			break;
		case ATRCD_CHR_DEF:			// 未定義は ShiftJIS
			ret = CHRSET_SJIS;
			break;
		}
		return ret;
	}
	
	// [機能]
	//   コードで“共通定義”のパラメタを検索します。
	// [仕様]
	//   動作：コードに該当するプロパティパラメタ定義を返します。
	//   事後条件：検索しました。
	// [引数]
	//   arg1    プロパティパラメタコード
	// [返値]
	//   PropertyParameterDefinition の参照(該当なしならnullです)。
	// [例外]
	//   .
	protected static PropertyParameterDefinition findPrmByCode(int code)
	{
		int i, len;
		PropertyParameterDefinition ret = null;

		// The loop runs over the full array length instead of stopping at the sentinel, so a code
		// of 65535 returns the sentinel entry itself; any other unmatched code returns null.
		len = cmnPrmDef.length;
		for(i = 0; i < len; i++)
		{
			if(cmnPrmDef[i].code == code)
			{
				ret = cmnPrmDef[i];
				break;
			}
		}
		return ret;
	}
	
	// [機能]
	//   シンボルで“共通定義”のパラメタを検索します。
	// [仕様]
	//   動作：シンボルに該当するプロパティパラメタ定義を返します。
	//   事後条件：検索しました。
	// [引数]
	//   arg1    プロパティパラメタシンボル
	// [返値]
	//   PropertyParameterDefinition の参照(該当なしならnullです)。
	// [例外]
	//   .
	protected static PropertyParameterDefinition findPrmBySym(String symbol)
	{
		int i, len;
		PropertyParameterDefinition ret = null;

		// A null symbol argument matches nothing, because equals(null) is false, and the method
		// returns null.
		len = cmnPrmDef.length;
		for(i = 0; i < len; i++)
		{
			// 番兵はシンボルが null
			if(cmnPrmDef[i].symbol != null && cmnPrmDef[i].symbol.equals(symbol))
			{
				ret = cmnPrmDef[i];
				break;
			}
		}
		return ret;
	}
	
}
