/*
 * Supplies custom output for two bookmark properties during a build: the VBKM URL and the ENV
 * X-IRMC-URL. The builder asks isCustomPropertyExists and isCustomProperty which pairs of object
 * id and property code go through build. build remembers the URL value in the url field when the
 * VBKM URL is written, and reuses it when writing X-IRMC-URL. On one instance the VBKM URL must
 * therefore be built before the ENV property, or the ENV value comes out empty.
 */
package drarorex;

import java.io.OutputStream;
import java.util.ArrayList;

public class VBookmarkPropertyCustomBuilder implements IPropertyCustomBuilder
{
	private static final byte SEMI_COLON[] = {
		(byte)0x3B	// ';'
	};
	private static final byte COLON[] = {
		(byte)0x3A	// ':'
	};
	private static final byte CRLF[] = {
		(byte)0x0D, (byte)0x0A		// '\r\n'
	};
	private static final byte EQUAL[] = {
		(byte)0x3D	// '='
	};
	private static final byte ENCODING_QP[] = {
		(byte)0x45, (byte)0x4E, (byte)0x43, (byte)0x4F, (byte)0x44
		, (byte)0x49, (byte)0x4E, (byte)0x47, (byte)0x3D
		, (byte)0x51, (byte)0x55, (byte)0x4F, (byte)0x54, (byte)0x45, (byte)0x44
		, (byte)0x2D, (byte)0x50, (byte)0x52, (byte)0x49, (byte)0x4E, (byte)0x54, (byte)0x41, (byte)0x42
		, (byte)0x4C, (byte)0x45 		// "ENCODING=QUOTED-PRINTABLE"
	};
	private static final byte INTERNET_SHORTCUT[] = {
		(byte)0x5B, (byte)0x49, (byte)0x6E, (byte)0x74, (byte)0x65, (byte)0x72, (byte)0x6E, (byte)0x65, (byte)0x74
		, (byte)0x53, (byte)0x68, (byte)0x6F, (byte)0x72, (byte)0x74
		, (byte)0x63, (byte)0x75, (byte)0x74, (byte)0x5D		// "[InternetShortcut]"
	};
	private static final byte URL[] = {
		(byte)0x55, (byte)0x52, (byte)0x4C					// "URL"
	};
	
	/**
	 * Set from the first value of the VBKM URL property; read when X-IRMC-URL is written.
	 */
	private String url;
	
	@Override
	public int build(VObjectBuilderSub objBuilder, VObject vobj, ArrayList<Property> props, IPropertyCustomBuilder prpBuilder)
	{
		if( vobj == null ) return 0;
		// Only props.get(0) is examined; null or empty input writes nothing and returns 0.
		if( (props == null) || props.isEmpty() ) return 0;
		
		switch( vobj.getId() )
		{
			case VObjectDefinitionTable.VOBJDEFID_VBKM:		// VBKM
			{
				switch( props.get(0).getId() )
				{
					case VBookmarkDefinitionConstants.PRPCD_URL:	// URL
					{
						Property prop = props.get(0);
						url = prop.getValueAt(0);
						try
						{
							// The URL itself is written by the property's own onBuild; this case
							// only records the value first, and any exception turns into -1.
							prop.onBuild(objBuilder, prpBuilder);
							return 0;
						}
						catch(Exception e)
						{ return -1; }
					}
					default:
					{
						return 0;
					}
				}
			}
			case VObjectDefinitionTable.VOBJDEFID_VBKMENV:		// ENV
			{
				switch( props.get(0).getId() )
				{
					case VBookmarkDefinitionConstants.PRPCD_XIRMCURL:	// X-IRMC-URL
					{
						if( url == null ) url = "";
						// The property header comes from buildPropertyById, and the parameter and
						// value bytes are then written straight to the builder's underlying
						// stream.
						OutputStream stream = objBuilder.getOutputStream();
						Property prop = props.get(0);
						try
						{
							// Output is ";ENCODING=QUOTED-PRINTABLE:=" CRLF "[InternetShortcut]="
							// CRLF "URL=3D" value CRLF. Each "=" before a CRLF is a quoted-printable
							// soft line break, so the three lines form one value; the "=" after URL
							// and the value are quoted-printable encoded.
							objBuilder.buildPropertyById(prop.getId(), prop.getEncoding());
							stream.write(SEMI_COLON, 0, SEMI_COLON.length);
							stream.write(ENCODING_QP, 0, ENCODING_QP.length);
							stream.write(COLON, 0, COLON.length);
							stream.write(EQUAL, 0, EQUAL.length);
							stream.write(CRLF, 0, CRLF.length);
							stream.write(INTERNET_SHORTCUT, 0, INTERNET_SHORTCUT.length);
							stream.write(EQUAL, 0, EQUAL.length);
							stream.write(CRLF, 0, CRLF.length);
							stream.write(URL, 0, URL.length);
							QPEncoder qpEnc = new QPEncoder();
							qpEnc.init();
							qpEnc.encodeSeq(stream, EQUAL[0]);
							// Characters of url outside US-ASCII become '?' in this conversion, so
							// every byte passed to encodeSeq is ASCII.
							byte value[] = url.getBytes("US-ASCII");
							for (byte b : value) qpEnc.encodeSeq(stream, b);
							stream.write(CRLF, 0, CRLF.length);
						}
						catch(Exception e)
						{
							e.printStackTrace(System.out);
							return -1;
						}
						// Sets the current property id to 0xFFFF, the same value that closes the
						// definition tables.
						objBuilder.setCurrentPropertyId(0xFFFF);
						return 0;
					}
					default:
					{
						return 0;
					}
				}
			}
			default:
			{
				return 0;
			}
		}
	}

	@Override
	public boolean isCustomPropertyExists(int vobjId)
	{
		switch( vobjId )
		{
			case VObjectDefinitionTable.VOBJDEFID_VBKMENV:		// ENV
			{
				return true;
			}
			case VObjectDefinitionTable.VOBJDEFID_VBKM:		// VBKM
			{
				return true;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

	@Override
	public boolean isCustomProperty(int vobjId, int prpId)
	{
		// Both handled properties have code 0x20, so vobjId decides; code 0x20 under any other
		// object id returns false.
		switch( vobjId )
		{
			case VObjectDefinitionTable.VOBJDEFID_VBKM:		// VBKM
			{
				switch( prpId )
				{
					case VBookmarkDefinitionConstants.PRPCD_URL:
					{
						return true;
					}
					default:
					{
						break;
					}
				}
				break;
			}
			case VObjectDefinitionTable.VOBJDEFID_VBKMENV:		// ENV
			{
				switch( prpId )
				{
					case VBookmarkDefinitionConstants.PRPCD_XIRMCURL:
					{
						return true;
					}
					default:
					{
						break;
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

}
