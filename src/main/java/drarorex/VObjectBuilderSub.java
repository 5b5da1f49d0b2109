package drarorex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

//
// Property builder
//
// The writing half of PropertyParser: objects, properties, parameters and values are written
// in the form PropertyParser reads back. Symbols come from VObjectDefinitionTable by code,
// relative to the innermost open object.
//
public class VObjectBuilderSub
{
	private static final Charset CHRSET_ASCII = Charset.forName("US-ASCII");

	private static final byte[] CRLF = { (byte)'\r', (byte)'\n' };

	// No property is open (the value setCurrentPropertyId takes after a custom builder has
	// written a whole line by itself).
	private static final int PRPCD_NONE = 0xFFFF;

	// Invalid object id, as in PropertyParser
	private static final int OID_NONE = 65535;

	// A quoted-printable line gets a soft line break ("=" CRLF) once it reaches this length, so
	// no line exceeds 76 characters with its escape and the '='.
	private static final int QP_LINE_LIMIT = 73;

	// Base64 lines are folded at this length; the continuation line starts with a space.
	private static final int B64_LINE_LIMIT = 76;

	private OutputStream strm;
	private VObjectDefinitionTable symTbl;
	private Stack<Integer> oidStack;
	private QPEncoder qpEnc;
	private Base64Encoder b64Enc;

	private int currOid;
	private int currPrpCode;
	private int currPrmCode;
	private String currPrmSym;
	private int encoding;
	// true while a property with no definition is being skipped
	private boolean isSkipping;
	// true once the ':' before the values has been written
	private boolean isValueStarted;
	// A value separator is written only when another value follows, so "a", "b" give "a;b".
	private boolean isSepPending;
	private int lineLength;

	VObjectBuilderSub() {
		this.symTbl = VObjectDefinitionTable.getInstance();
		this.oidStack = new Stack<Integer>();
		this.qpEnc = new QPEncoder();
		this.b64Enc = new Base64Encoder();
		init(null);
	}

	//
	// Initialize builder
	//
	//	 param	strm		output stream (not closed by the builder)
	//
	public void init(OutputStream strm) {
		this.strm = strm;
		this.oidStack.clear();
		this.currOid = OID_NONE;
		this.currPrpCode = PRPCD_NONE;
		this.currPrmCode = 0;
		this.currPrmSym = null;
		this.encoding = 0;
		this.isSkipping = false;
		this.isValueStarted = false;
		this.isSepPending = false;
		this.lineLength = 0;

		// ';' splits values when read back, so it is escaped too ('=' the encoder escapes itself).
		this.qpEnc.init();
		this.qpEnc.setChar((byte)';', true);
		this.b64Enc.init();
	}

	public OutputStream getOutputStream() {
		return this.strm;
	}

	/**
	 * PRPCD_NONE (0xFFFF) tells the builder that the current line has already been ended.
	 */
	public void setCurrentPropertyId(int prpId) {
		this.currPrpCode = prpId;
	}

	//
	// BEGIN:XXX
	//
	public void buildBeginProperty(int vobjId) throws IOException {
		closeProperty();

		VObjectDefinition vobjDef = this.symTbl.getVObjDefRep().findVObjDefByCode(vobjId);
		if (vobjDef != null) {
			writeAscii(VObjectDefinitionConstants.PRPSTR_BEGIN + vobjDef.symbol);
			writeCrlf();
		}
		// Pushed even when unknown, so the matching buildEndProperty pops it.
		this.oidStack.push(vobjId);
		this.currOid = vobjId;
	}

	//
	// END:XXX of the innermost open object
	//
	public void buildEndProperty() throws IOException {
		closeProperty();

		int vobjId = this.oidStack.pop();
		VObjectDefinition vobjDef = this.symTbl.getVObjDefRep().findVObjDefByCode(vobjId);
		if (vobjDef != null) {
			writeAscii(VObjectDefinitionConstants.PRPSTR_END + vobjDef.symbol);
			writeCrlf();
		}
		this.currOid = this.oidStack.isEmpty() ? OID_NONE : this.oidStack.peek();
	}

	//
	// Property name: only the symbol is written, so parameters or the value follow directly.
	//
	//	 param	prpId		property code within the current object
	//	 param	enc			encoding of the values (ATRCD_ENC_*)
	//
	public void buildPropertyById(int prpId, int enc) throws IOException {
		closeProperty();

		this.currPrpCode = prpId;
		this.encoding = enc;
		this.currPrmCode = 0;
		this.currPrmSym = null;
		this.isValueStarted = false;
		this.isSepPending = false;
		this.b64Enc.init();

		// A property the current object does not define could not be read back: it is skipped
		// up to its endPropertyValue.
		PropertyDefinition prpDef = this.symTbl.findPrpByCode(this.currOid, prpId);
		this.isSkipping = (prpDef == null);
		if (!this.isSkipping) {
			writeAscii(prpDef.symbol);
		}
	}

	//
	// Parameter name: written with its attribute, since a TYPE attribute goes out alone
	// (vCard 2.1 "TEL;HOME:").
	//
	public void buildParameterById(int prmId) {
		PropertyParameterDefinition prmDef = this.symTbl.findPrmByCode(this.currOid, this.currPrpCode, prmId);
		this.currPrmCode = prmId;
		this.currPrmSym = (prmDef != null) ? prmDef.symbol : null;
	}

	public void buildParameterByStr(String prm) {
		this.currPrmCode = VObjectDefinitionConstants.PRMCD_OTHER;
		this.currPrmSym = (prm != null) ? prm : "";
	}

	public void buildAttributeById(int atrId) throws IOException {
		if (this.currPrmSym == null) {
			return;
		}

		PropertyAttributeDefinition atrDef = this.symTbl.findAttrByCode(this.currOid, this.currPrpCode, this.currPrmCode, atrId);
		if (atrDef == null) {
			// no such attribute: the parameter goes out alone
			writeParameter(this.currPrmSym, null);
		}
		else if (this.currPrmCode == VObjectDefinitionConstants.PRMCD_TYP) {
			// PropertyParser reads a bare attribute of the TYPE table as TYPE=attribute
			writeParameter("", atrDef.symbol);
		}
		else {
			writeParameter(this.currPrmSym, atrDef.symbol);
		}
		this.currPrmSym = null;
	}

	public void buildAttributeByStr(String atr) throws IOException {
		if (this.currPrmSym == null) {
			return;
		}
		writeParameter(this.currPrmSym, atr);
		this.currPrmSym = null;
	}

	//
	// One value, encoded as buildPropertyById was told
	//
	public void buildPropertyValue(byte[] data, int length) throws IOException {
		if (this.isSkipping) {
			return;
		}
		startValue();
		if (this.isSepPending) {
			writeAscii(VObjectDefinitionConstants.STR_SEP);
			this.isSepPending = false;
		}

		if ((data == null) || (length <= 0)) {
			return;
		}

		switch (this.encoding) {
		case VObjectDefinitionConstants.ATRCD_ENC_QUOT:
			for (int index = 0; index < length; index++) {
				if (this.lineLength >= QP_LINE_LIMIT) {
					// soft line break
					writeAscii(VObjectDefinitionConstants.STR_EQUAL);
					writeCrlf();
				}
				this.lineLength += this.qpEnc.encodeSeq(this.strm, data[index]);
			}
			break;
		case VObjectDefinitionConstants.ATRCD_ENC_B64:
			// The data starts on a line of its own, as PropertyParser lets base64 lines run on
			// until a blank line.
			writeCrlf();
			writeAscii(" ");
			for (int index = 0; index < length; index++) {
				if (this.lineLength >= B64_LINE_LIMIT) {
					writeCrlf();
					writeAscii(" ");
				}
				this.lineLength += this.b64Enc.callEncoder(this.strm, data[index]);
			}
			this.lineLength += this.b64Enc.endEncode(this.strm);
			break;
		default:
			write(data, 0, length);
			this.lineLength += length;
			break;
		}
	}

	public void insertValueSeparator() {
		this.isSepPending = true;
	}

	//
	// End of the property line. A base64 value is closed by a blank line.
	//
	public void endPropertyValue() throws IOException {
		if (this.currPrpCode == PRPCD_NONE) {
			return;
		}
		startValue();
		writeCrlf();
		if (this.encoding == VObjectDefinitionConstants.ATRCD_ENC_B64) {
			writeCrlf();
		}
		this.currPrpCode = PRPCD_NONE;
		this.isSepPending = false;
		this.isSkipping = false;
	}

	//
	// Body of a VBODY: written line by line with CRLF; a line reading END:VBODY is escaped
	// with a leading '/'.
	//
	public void buildVBodyContent(byte[] data, int length) throws IOException {
		closeProperty();

		int start = 0;
		while (start < length) {
			int end = start;
			while ((end < length) && (data[end] != '\n')) {
				end++;
			}
			int lineEnd = end;
			if ((lineEnd > start) && (data[lineEnd - 1] == '\r')) {
				lineEnd--;
			}
			if (!PropertyParser.isNotEndVBody(data, start, lineEnd - start)) {
				writeAscii("/");
			}
			write(data, start, lineEnd - start);
			writeCrlf();
			start = end + 1;
		}
	}

	private void closeProperty() throws IOException {
		if (this.currPrpCode != PRPCD_NONE) {
			endPropertyValue();
		}
		this.isSkipping = false;
	}

	private void startValue() throws IOException {
		if (!this.isValueStarted) {
			writeAscii(VObjectDefinitionConstants.STR_COLON);
			this.isValueStarted = true;
		}
	}

	private void writeParameter(String prm, String atr) throws IOException {
		writeAscii(VObjectDefinitionConstants.STR_SEP);
		if (prm.length() > 0) {
			writeAscii(prm);
			if (atr != null) {
				writeAscii(VObjectDefinitionConstants.STR_EQUAL);
			}
		}
		if (atr != null) {
			writeAscii(atr);
		}
	}

	private void writeAscii(String str) throws IOException {
		byte[] bytes = str.getBytes(CHRSET_ASCII);
		write(bytes, 0, bytes.length);
		this.lineLength += bytes.length;
	}

	private void writeCrlf() throws IOException {
		write(CRLF, 0, CRLF.length);
		this.lineLength = 0;
	}

	private void write(byte[] data, int offset, int length) throws IOException {
		if (!this.isSkipping) {
			this.strm.write(data, offset, length);
		}
	}
}
