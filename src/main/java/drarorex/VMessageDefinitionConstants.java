/*
 * Defines the property and object tables for a message that wraps vCards and a body. It also
 * builds a skeleton message tree and finds the body in such a tree. vmsgDef lists the VMSG, VCARD,
 * VENV and VBODY objects with codes 4, 0, 5 and 6, reusing the vCard property table. getVBody
 * searches a tree depth first for the first body element.
 */
package drarorex;

import java.nio.charset.Charset;

public class VMessageDefinitionConstants {
	public final static int PRPCD_XIRMCSTAT = 32;
	public final static int PRPCD_XIRMCTYPE = 33;
	public final static int PRPCD_XIRMCBOX = 34;

	final static String PRPSTR_XIRMCSTAT = "X-IRMC-STATUS";
	final static String PRPSTR_XIRMCTYPE = "X-IRMC-TYPE";
	final static String PRPSTR_XIRMCBOX = "X-IRMC-BOX";

	public final static String VALSTR_XIRMCBOX_IN = "INBOX";

	public final static String VALSTR_XIRMCBOX_OUT = "OUTBOX";
	public final static String VALSTR_XIRMCBOX_SENT = "SENTBOX";

	/**
	 * Fixes the encoding of the version string, so "2.1" becomes three ASCII bytes whatever the
	 * platform's default charset.
	 */
	private final static Charset CHRSET_ASCII = Charset.forName("US-ASCII");

	final static String BGNSTR_VBODY = "VBODY";

	final static PropertyDefinition[] vmsgProps = new PropertyDefinition[]{
		new PropertyDefinition(
			10,
			"VERSION",
			null,
			1,
			(byte) 1),

		new PropertyDefinition(
			PRPCD_XIRMCSTAT,
			PRPSTR_XIRMCSTAT,
			null,
			1,
			(byte) 1),

		new PropertyDefinition(
			PRPCD_XIRMCTYPE,
			PRPSTR_XIRMCTYPE,
			null,
			1,
			(byte) 1),

		new PropertyDefinition(
			PRPCD_XIRMCBOX,
			PRPSTR_XIRMCBOX,
			null,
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
	 * VENV and VBODY have null property tables, unlike VMSG and VCARD.
	 */
	final static VObjectDefinition[] vmsgDef = new VObjectDefinition[]{
		new VObjectDefinition(
			4,
			"VMSG",
			vmsgProps),

		new VObjectDefinition(
			0,
			VCardDefinitionConstants.BGNSTR_VCARD,
			VCardDefinitionConstants.props),

		new VObjectDefinition(
			5,
			"VENV",
			null),

		new VObjectDefinition(
			6,
			BGNSTR_VBODY,
			null),
		new VObjectDefinition(
			65535,
			null,
			null)
	};

	/**
	 * Builds a VMSG holding a vCard and an outer VENV. The outer VENV holds its own vCard and an
	 * inner VENV, and the inner VENV holds the body. Each buildVCard call makes a new vCard, so
	 * the two vCards are separate objects.
	 */
	public static VObject buildEmptyVObj() {
		VObject innerVEnv=new VObject();
		innerVEnv.setId(VObjectDefinitionTable.VOBJDEFID_VENV);
		innerVEnv.addElem(new VBodyContent());

		VObject outerVEnv=new VObject();
		outerVEnv.setId(VObjectDefinitionTable.VOBJDEFID_VENV);
		outerVEnv.addElem(buildVCard());
		outerVEnv.addElem(innerVEnv);

		VObject vmsg = new VObject();
		vmsg.setId(VObjectDefinitionTable.VOBJDEFID_VMSG);
		vmsg.addElem(buildVCard());
		vmsg.addElem(outerVEnv);

		return vmsg;
	}

	private static VObject buildVCard() {
		VObject vcard = new VObject();
		vcard.setId(VObjectDefinitionTable.VOBJDEFID_VCD);

		Property version = new Property();
		version.setId(VObjectDefinitionConstants.PRPCD_VER);
		// VERSION gets one value; the N and TEL properties below are added with no values.
		version.addValue("2.1".getBytes(CHRSET_ASCII));
		vcard.addElem(version);

		Property name = new Property();
		name.setId(VCardDefinitionConstants.PRPCD_N);
		vcard.addElem(name);

		Property tel = new Property();
		tel.setId(VCardDefinitionConstants.PRPCD_TEL);
		vcard.addElem(tel);

		return vcard;
	}

	public static VBodyContent getVBody(VObject vmessage) {
		return getVBodySub(vmessage);
	}

	/**
	 * Searches in insertion order and goes into a nested object before moving to later siblings.
	 * For the buildEmptyVObj tree, the first vCard holds only properties and gives null, the outer
	 * VENV's vCard does too, and the inner VENV returns its VBodyContent.
	 */
	private static VBodyContent getVBodySub(VObject vobj) {
		if (vobj == null) {
			return null;
		}

		for (IVObjectElement elem: vobj) {
			VBodyContent subRet;

			if (elem.getType() == EVObjectElementTypes.VBodyContents) {
				// The cast relies on every element that reports VBodyContents being a
				// VBodyContent.
				subRet = (VBodyContent)elem;
				return subRet;
			}
			else if (elem.getType() == EVObjectElementTypes.VObject) {
				subRet = VMessageDefinitionConstants.getVBodySub((VObject)elem);
				if (subRet != null) {
					return subRet;
				}
			}
		}

		return null;
	}
}
