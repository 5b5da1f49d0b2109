/*
 * Holds the numeric codes, names and lookup tables that describe a vCard: property codes with
 * their names, attribute codes for each property's parameter values, and the index positions of
 * the parts of an address value. The tables nest. Each property entry may point to a parameter
 * table, and each parameter entry points to an attribute table that pairs attribute codes with
 * names. Every table ends with an entry whose code is 65535 and whose name is null, so new entries
 * must go before it. vcardDef wraps the property table under the VCARD begin name with object code
 * 0, and VMessageDefinitionConstants reuses both props and BGNSTR_VCARD for the vCard nested in a
 * message.
 */
package drarorex;

public class VCardDefinitionConstants {
	/**
	 * Property codes, each paired with its name in the props table below. Codes need only be
	 * unique within one property table: VMessageDefinitionConstants gives its own properties 32,
	 * 33 and 34, the same values as FN, N and PHOTO here.
	 */
	public final static int PRPCD_ADR = 40;
	public final static int PRPCD_LBL = 41;
	public final static int PRPCD_TEL = 48;
	public final static int PRPCD_EMAIL = 49;
	public final static int PRPCD_MAILER = 50;
	public final static int PRPCD_TZ = 56;
	public final static int PRPCD_GEO = 57;
	public final static int PRPCD_TITLE = 64;
	public final static int PRPCD_ROLE = 65;
	public final static int PRPCD_LOGO = 66;
	public final static int PRPCD_ORG = 68;
	public final static int PRPCD_NOTE = 72;
	public final static int PRPCD_SND = 76;
	public final static int PRPCD_URL = 77;
	public final static int PRPCD_REV = 96;
	public final static int PRPCD_UID = 97;
	public final static int PRPCD_KEY = 98;
	/**
	 * PHOTO, BDAY, FN and N are declared out of numeric order; their values, 32 to 35, are lower
	 * than ADR's 40.
	 */
	public final static int PRPCD_PHOTO = 34;
	public final static int PRPCD_BDAY = 35;
	public final static int PRPCD_FN = 32;
	public final static int PRPCD_N = 33;
	/**
	 * Codes 112 to 115 belong to the extension properties whose names start with X-.
	 */
	public final static int PRPCD_XCLASS = 112;
	public final static int PRPCD_XGNO = 113;
	public final static int PRPCD_XGN = 114;
	public final static int PRPCD_XREDUC = 115;

	/**
	 * Attribute codes for TEL type values, 4 to 13. The values 65, 66 and 67 used for PREF, WORK
	 * and HOME in telAtrDef have no named constant and are shared with the e-mail, address and
	 * organization tables.
	 */
	public final static int ATRCD_TEL_VOICE = 4;
	public final static int ATRCD_TEL_FAX = 5;
	public final static int ATRCD_TEL_MSG = 6;
	public final static int ATRCD_TEL_CELL = 7;
	public final static int ATRCD_TEL_PAGER = 8;
	public final static int ATRCD_TEL_BBS = 9;
	public final static int ATRCD_TEL_MODEM = 10;
	public final static int ATRCD_TEL_CAR = 11;
	public final static int ATRCD_TEL_ISDN = 12;
	public final static int ATRCD_TEL_VIDEO = 13;

	/**
	 * Address attribute codes start again at 1, so ATRCD_ADR_PARC and ATRCD_TEL_VOICE are both 4.
	 * An attribute code means something only together with the table it is looked up in.
	 */
	public final static int ATRCD_ADR_DOM = 1;
	public final static int ATRCD_ADR_INTL = 2;
	public final static int ATRCD_ADR_POST = 3;
	public final static int ATRCD_ADR_PARC = 4;

	/**
	 * The constant names are abbreviated and differ from the names in emailAtrDef; for example,
	 * ATRCD_EMAIL_INET pairs with INTERNET and ATRCD_EMAIL_PSHARE with POWERSHARE.
	 */
	public final static int ATRCD_EMAIL_AOL = 1;
	public final static int ATRCD_EMAIL_APPLE = 2;
	public final static int ATRCD_EMAIL_ATT = 3;
	public final static int ATRCD_EMAIL_CIS = 4;
	public final static int ATRCD_EMAIL_EWORLD = 5;
	public final static int ATRCD_EMAIL_INET = 6;
	public final static int ATRCD_EMAIL_IBM = 7;
	public final static int ATRCD_EMAIL_MCI = 8;
	public final static int ATRCD_EMAIL_PSHARE = 9;
	public final static int ATRCD_EMAIL_PRODIGY = 10;
	public final static int ATRCD_EMAIL_TLX = 11;
	public final static int ATRCD_EMAIL_X400 = 12;
	public final static int ATRCD_EMAIL_CELL = 13;

	/**
	 * Key type codes, used by keyAtrDef under the TYPE parameter of KEY.
	 */
	public final static int ATRCD_KEY_X509 = 1;
	public final static int ATRCD_KEY_PGP = 2;

	/**
	 * Photo format codes 1 to 16, each paired with its format name in photoAtrDef.
	 */
	public final static int ATRCD_PHOTO_GIF = 1;
	public final static int ATRCD_PHOTO_CGM = 2;
	public final static int ATRCD_PHOTO_WMF = 3;
	public final static int ATRCD_PHOTO_BMP = 4;
	public final static int ATRCD_PHOTO_MET = 5;
	public final static int ATRCD_PHOTO_PMB = 6;
	public final static int ATRCD_PHOTO_DIB = 7;
	public final static int ATRCD_PHOTO_PICT = 8;
	public final static int ATRCD_PHOTO_TIFF = 9;
	public final static int ATRCD_PHOTO_PS = 10;
	public final static int ATRCD_PHOTO_JPEG = 11;
	public final static int ATRCD_PHOTO_MPEG = 12;
	public final static int ATRCD_PHOTO_MPEG2 = 13;
	public final static int ATRCD_PHOTO_AVI = 14;
	public final static int ATRCD_PHOTO_QTIME = 15;
	public final static int ATRCD_PHOTO_PNG = 16;

	/**
	 * Sound codes skip 3 to 8, and the extension codes are not declared in ascending order.
	 */
	public final static int ATRCD_SOUND_WAVE = 1;
	public final static int ATRCD_SOUND_PCM = 2;
	public final static int ATRCD_SOUND_AIFF = 9;
	public static final int ATRCD_SOUND_XPALMN = 10;
	public static final int ATRCD_SOUND_XPALMORG = 12;
	public static final int ATRCD_SOUND_XIRMCN = 11;
	public static final int ATRCD_SOUND_XIRMCORG = 13;

	/**
	 * Positions of the seven parts of a structured ADR value, 0 to 6, post office first and
	 * country last. The ADR entry in props carries the byte 7, which equals this count.
	 */
	public final static int ADRVALIDX_POSTOFFICE = 0;
	public final static int ADRVALIDX_EXTENDED = 1;
	public final static int ADRVALIDX_STREET = 2;
	public final static int ADRVALIDX_LOCALITY = 3;
	public final static int ADRVALIDX_REGION = 4;
	public final static int ADRVALIDX_POSTALCODE = 5;
	public final static int ADRVALIDX_COUNTRY = 6;

	/**
	 * Begin name of the vCard object. vmsgDef shares it, so a vCard nested in a message has the
	 * same name and property table.
	 */
	final static String BGNSTR_VCARD = "VCARD";

	/**
	 * Property names that props refers to by constant. TZ, GEO, TITLE, URL and UID are written as
	 * literals in props instead.
	 */
	final static String PRPSTR_EMAIL = "EMAIL";
	final static String PRPSTR_MAILER = "MAILER";
	final static String PRPSTR_ADR = "ADR";
	final static String PRPSTR_TEL = "TEL";
	final static String PRPSTR_SND = "SOUND";
	final static String PRPSTR_BDAY = "BDAY";
	final static String PRPSTR_LBL = "LABEL";
	final static String PRPSTR_PHOTO = "PHOTO";
	final static String PRPSTR_FN = "FN";
	final static String PRPSTR_N = "N";
	final static String PRPSTR_ORG = "ORG";
	/**
	 * PRPSTR_GNO and PRPSTR_GN pair with PRPCD_XGNO and PRPCD_XGN, although their constant names
	 * drop the X.
	 */
	final static String PRPSTR_XCLASS = "X-CLASS";
	final static String PRPSTR_GNO = "X-GNO";
	final static String PRPSTR_GN = "X-GN";
	final static String PRPSTR_REDUC = "X-REDUCTION";
	final static String PRPSTR_REV = "REV";
	final static String PRPSTR_NOTE = "NOTE";
	final static String PRPSTR_LOGO = "LOGO";
	final static String PRPSTR_KEY = "KEY";
	final static String PRPSTR_ROLE = "ROLE";

	/**
	 * Entries are in ascending code order, 1 to 16. LOGO uses this same table through photoPrmDef.
	 */
	final static PropertyAttributeDefinition[] photoAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_GIF,
					"GIF"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_CGM,
					"CGM"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_WMF,
					"WMF"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_BMP,
					"BMP"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_MET,
					"MET"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_PMB,
					"PMB"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_DIB,
					"DIB"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_PICT,
					"PICT"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_TIFF,
					"TIFF"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_PS,
					"PS"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_JPEG,
					"JPEG"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_MPEG,
					"MPEG"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_MPEG2,
					"MPEG2"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_AVI,
					"AVI"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_QTIME,
					"QTIME"),
			new PropertyAttributeDefinition(
					ATRCD_PHOTO_PNG,
					"PNG"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * The table lists the extension entries as 10, 12, 11, 13, so its order does not follow the
	 * codes.
	 */
	static final PropertyAttributeDefinition[] soundAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					ATRCD_SOUND_WAVE,
					"WAVE"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_PCM,
					"PCM"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_AIFF,
					"AIFF"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_XPALMN,
					"X-PALM-N"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_XPALMORG,
					"X-PALM-ORG"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_XIRMCN,
					"X-IRMC-N"),
			new PropertyAttributeDefinition(
					ATRCD_SOUND_XIRMCORG,
					"X-IRMC-ORG"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * Both the TYPE entry (code 67) and the code 255 entry point to soundAtrDef. An attribute
	 * value under either entry is therefore matched against the same codes.
	 */
	static final PropertyParameterDefinition[] soundPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					soundAtrDef),
			new PropertyParameterDefinition(
					255,
					"",
					soundAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * Photo parameters have only the TYPE entry, without the code 255 entry that the sound,
	 * address, organization, telephone and e-mail tables carry. keyPrmDef has the same shape.
	 */
	static final PropertyParameterDefinition[] photoPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					photoAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * Address attributes mix the address-only codes 1 to 4 with the shared WORK (66) and HOME (67)
	 * codes.
	 */
	static final PropertyAttributeDefinition[] adrAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					ATRCD_ADR_DOM,
					"DOM"),
			new PropertyAttributeDefinition(
					ATRCD_ADR_INTL,
					"INTL"),
			new PropertyAttributeDefinition(
					ATRCD_ADR_POST,
					"POSTAL"),
			new PropertyAttributeDefinition(
					ATRCD_ADR_PARC,
					"PARCEL"),
			new PropertyAttributeDefinition(
					66,
					"WORK"),
			new PropertyAttributeDefinition(
					67,
					"HOME"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * Organizations accept only WORK, code 66.
	 */
	static final PropertyAttributeDefinition[] orgAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					66,
					"WORK"),
					new PropertyAttributeDefinition(
							65535,
							null)
	};

	/**
	 * PREF, WORK and HOME (65, 66, 67) come before the telephone kinds 4 to 13. The same three
	 * lead emailAtrDef, so PREF is code 65 in both tables.
	 */
	static final PropertyAttributeDefinition[] telAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					65,
					"PREF"),
			new PropertyAttributeDefinition(
					66,
					"WORK"),
			new PropertyAttributeDefinition(
					67,
					"HOME"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_VOICE,
					"VOICE"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_FAX,
					"FAX"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_MSG,
					"MSG"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_CELL,
					"CELL"),
					new PropertyAttributeDefinition(
							ATRCD_TEL_PAGER,
							"PAGER"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_BBS,
					"BBS"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_MODEM,
					"MODEM"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_CAR,
					"CAR"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_ISDN,
					"ISDN"),
			new PropertyAttributeDefinition(
					ATRCD_TEL_VIDEO,
					"VIDEO"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * CELL appears here with code 13 and in telAtrDef with code 7, so the same name maps to a
	 * different code depending on the property.
	 */
	static final PropertyAttributeDefinition[] emailAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					65,
					"PREF"),
			new PropertyAttributeDefinition(
					66,
					"WORK"),
			new PropertyAttributeDefinition(
					67,
					"HOME"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_AOL,
					"AOL"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_APPLE,
					"APPLELINK"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_ATT,
					"ATTMAIL"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_CIS,
					"CIS"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_EWORLD,
					"EWORLD"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_INET,
					"INTERNET"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_IBM,
					"IBMMAIL"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_MCI,
					"MCIMAIL"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_PSHARE,
					"POWERSHARE"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_PRODIGY,
					"PRODIGY"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_TLX,
					"TLX"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_X400,
					"X400"),
			new PropertyAttributeDefinition(
					ATRCD_EMAIL_CELL,
					"CELL"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * KEY accepts only the X509 and PGP types.
	 */
	static final PropertyAttributeDefinition[] keyAtrDef = new PropertyAttributeDefinition[] {
			new PropertyAttributeDefinition(
					ATRCD_KEY_X509,
					"X509"),
			new PropertyAttributeDefinition(
					ATRCD_KEY_PGP,
					"PGP"),
			new PropertyAttributeDefinition(
					65535,
					null)
	};

	/**
	 * LABEL uses this table as well as ADR, so a change here affects both properties.
	 */
	static final PropertyParameterDefinition[] adrPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					adrAtrDef),
			new PropertyParameterDefinition(
					255,
					"",
					adrAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * Both TYPE and the code 255 entry lead to orgAtrDef.
	 */
	static final PropertyParameterDefinition[] orgPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					orgAtrDef),
			new PropertyParameterDefinition(
					255,
					"",
					orgAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * Same two-entry layout as adrPrmDef, with both entries pointing at telAtrDef.
	 */
	static final PropertyParameterDefinition[] telPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					telAtrDef),
			new PropertyParameterDefinition(
					255,
					"",
					telAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	static final PropertyParameterDefinition[] emailPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					emailAtrDef),
			new PropertyParameterDefinition(
					255,
					"",
					emailAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * KEY has only the TYPE parameter.
	 */
	static final PropertyParameterDefinition[] keyPrmDef = new PropertyParameterDefinition[] {
			new PropertyParameterDefinition(
					67,
					"TYPE",
					keyAtrDef),
			new PropertyParameterDefinition(
					65535,
					null,
					null)
	};

	/**
	 * vCard property table. VERSION (code 10) has its PRPCD constant in VObjectDefinitionConstants
	 * (PRPCD_VER), which buildVCard in VMessageDefinitionConstants uses. LABEL reuses the ADR
	 * parameters, and LOGO reuses the PHOTO ones.
	 */
	static final PropertyDefinition[] props = new PropertyDefinition[] {
			new PropertyDefinition(
					10,
					"VERSION",
					null,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_N,
					PRPSTR_N,
					null,
					0,
					(byte) 5),
			new PropertyDefinition(
					PRPCD_SND,
					PRPSTR_SND,
					soundPrmDef,
					0,
					(byte) 5),
			new PropertyDefinition(
					PRPCD_TEL,
					PRPSTR_TEL,
					telPrmDef,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_EMAIL,
					PRPSTR_EMAIL,
					emailPrmDef,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_XCLASS,
					PRPSTR_XCLASS,
					null,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_XGNO,
					PRPSTR_GNO,
					null,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_XGN,
					PRPSTR_GN,
					null,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_XREDUC,
					PRPSTR_REDUC,
					null,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_ADR,
					PRPSTR_ADR,
					adrPrmDef,
					0,
					(byte) 7),
			new PropertyDefinition(
					PRPCD_ORG,
					PRPSTR_ORG,
					orgPrmDef,
					0,
					(byte) 2),
			new PropertyDefinition(
					PRPCD_FN,
					PRPSTR_FN,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_BDAY,
					PRPSTR_BDAY,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_LBL,
					PRPSTR_LBL,
					adrPrmDef,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_PHOTO,
					PRPSTR_PHOTO,
					photoPrmDef,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_MAILER,
					PRPSTR_MAILER,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_TZ,
					"TZ",
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_GEO,
					"GEO",
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_TITLE,
					"TITLE",
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_ROLE,
					PRPSTR_ROLE,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_LOGO,
					PRPSTR_LOGO,
					photoPrmDef,
					1,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_NOTE,
					PRPSTR_NOTE,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_REV,
					PRPSTR_REV,
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_URL,
					"URL",
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_UID,
					"UID",
					null,
					0,
					(byte) 1),
			new PropertyDefinition(
					PRPCD_KEY,
					PRPSTR_KEY,
					keyPrmDef,
					1,
					(byte) 1),
			new PropertyDefinition(
					65535,
					null,
					null,
					0,
					(byte) 0)
	};


	/**
	 * Object table for a standalone vCard: one VCARD entry with code 0 and the full props table,
	 * followed by the 65535 end entry.
	 */
	public final static VObjectDefinition[] vcardDef = new VObjectDefinition[] {
			new VObjectDefinition(
					0,
					BGNSTR_VCARD,
					props),
			new VObjectDefinition(
					65535,
					null,
					null)
    };
}
