/*
 * Holds the property and object definition tables for bookmark data: a VBKM object and a nested
 * ENV object, each with a property list closed by a 0xFFFF entry. getEnv finds the ENV child
 * inside a parsed VBKM object. Property codes overlap across the two objects, so a code only has
 * meaning together with the object id it is looked up under.
 */
package drarorex;

import java.util.Iterator;

/**
 * VBOOKMARK定義
 */
public class VBookmarkDefinitionConstants
{

	/**
	 * プロパティコード。URL
	 */
	public final static int PRPCD_URL					= 0x20;
	
	/**
	 * プロパティコード。X-IRMC-URL
	 */
	public final static int PRPCD_XIRMCURL				= 0x20;
	/**
	 * プロパティコード: タイトル／インターネットショートカット
	 */
	public final static int PRPCD_TITLE					= 0x21;
	/**
	 * プロパティコード: インターネットショートカット／タイトル
	 */
	public final static int PRPCD_INTERNETSHORTCUT		= 0x21;
	/**
	 * プロパティコード: X-KDDI-FOLDER
	 */
	public final static int PRPCD_XKDDIFOLDER			= 0x22;

	/**
	 * X-KDDI-FOLDER and [InternetShortcut] appear in both property lists below, so their names are
	 * shared here.
	 */
	static final String PRPSTR_XKDDIFOLDER			= "X-KDDI-FOLDER";
	static final String PRPSTR_URL					= "URL";
	static final String PRPSTR_INTERNETSHORTCUT		= "[InternetShortcut]";

	/**
	 * Under VBKM, code 0x20 is URL, and TITLE and [InternetShortcut] both carry code 0x21 in this
	 * list.
	 */
	static final PropertyDefinition vbkmProps[] = {
		new PropertyDefinition(10,	"VERSION",	null,	1,(byte)1),
		new PropertyDefinition(PRPCD_URL,		PRPSTR_URL,		null,	0,(byte)1),
		new PropertyDefinition(PRPCD_TITLE,		"TITLE",	null,	0,(byte)1),
		new PropertyDefinition(PRPCD_INTERNETSHORTCUT,PRPSTR_INTERNETSHORTCUT,null,	1,(byte)1),
		new PropertyDefinition(PRPCD_XKDDIFOLDER,PRPSTR_XKDDIFOLDER,null,	1,(byte)1),
		new PropertyDefinition(0xFFFF, null, null, 0, (byte)0)
	};
	
	/**
	 * Under ENV, code 0x20 is X-IRMC-URL, the same number that URL has in vbkmProps.
	 */
	static final PropertyDefinition envProps[] = {
		new PropertyDefinition(PRPCD_XIRMCURL,	"X-IRMC-URL",null,	0,(byte)1),
		new PropertyDefinition(PRPCD_INTERNETSHORTCUT,PRPSTR_INTERNETSHORTCUT,null,	0,(byte)1),
		new PropertyDefinition(PRPCD_XKDDIFOLDER,PRPSTR_XKDDIFOLDER,null,	0,(byte)1),
		new PropertyDefinition(0xFFFF, null, null, 0, (byte)0)
	};
	
	/**
	 * Ids 8 and 9 are matched in getEnv and in VBookmarkPropertyCustomBuilder through
	 * VObjectDefinitionTable.VOBJDEFID_VBKM and VOBJDEFID_VBKMENV, so change them together.
	 */
	static final VObjectDefinition vbkmDef[] = {
		new VObjectDefinition(8, "VBKM", vbkmProps),
		new VObjectDefinition(9, "ENV", envProps),
		new VObjectDefinition(0xFFFF, null, null)
	};
	
	/**
	 * 渡されたVBOOKMARKオブジェクトからENVオブジェクトを取得する。
	 * @param vbookmark ENVを取得するVBOOKMARKオブジェクト
	 * @return ENVオブジェクト。取得できない場合はnull
	 */
	public static VObject getEnv(VObject vbookmark)
	{
		VObject env;
		if( vbookmark != null )
		{
			// Returns the first element the iterator yields that is a VObject with the ENV id;
			// later matches are ignored.
			Iterator<IVObjectElement> itr = vbookmark.iterator();
			IVObjectElement obj;
			while( itr.hasNext() )
			{ 
				obj = itr.next(); 
				if( (obj.getType() == EVObjectElementTypes.VObject) && (((VObject)obj).getId() == VObjectDefinitionTable.VOBJDEFID_VBKMENV) )
				{
					env = (VObject)obj;
					 return env; 
				}
			}
			env = null;
		}
		else
		{
			env = null;
		}
		// Null results both when vbookmark is null and when no child matches.
		return env;
	}
	
}
