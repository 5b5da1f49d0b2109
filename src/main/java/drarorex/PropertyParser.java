package drarorex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Stack;

//
// Property parser
//
public class PropertyParser
{
	// Error code
	//    Property name or attribute name exceeds the buffer size.
	protected static final int ERRCD_OUTBOUNDPROP = -2;

	// Control flags
	// STOP_PARSE	Stop to parse (do nothing) due to some errors
	private static final int  FLAG_STOP_PARSE	  = 0x0001;

	// Decoder callback objects
	private static BeginPrpDecoder beginPrpDecoder = null;
	private static EndPrpDecoder endPrpDecoder = null;
	private static PrpAtrDecoder prpAtrDecoder = null;
	private static PrpNameDecoder prpNameDecoder = null;
	private static PrpPrmDecoder prpPrmDecoder = null;
	private static PrpPrmSkipper prpPrmSkipper = null;
	private static LineSkipper lineSkipper = null;
	private static FoldSkipper foldSkipper = null;
	private static PrpValDecoder prpValDecoder = null;
	private static PrpValUnfDecoder prpValUnfDecoder = null;
	private static VBodyDecoder vbodyDecoder = null;
	private static boolean isCallbacksInitialized = false;
	
	// Parsing context
	private PropertyParseContext parseContext;

	/**
	 * The decoders are created once and shared by every parser. They keep no state of their own;
	 * everything they change lives in the PropertyParseContext passed to them.
	 */
	PropertyParser() {
		if (!isCallbacksInitialized) {
			prpNameDecoder = new PrpNameDecoder();
			beginPrpDecoder = new BeginPrpDecoder();
			endPrpDecoder = new EndPrpDecoder();
			prpPrmDecoder = new PrpPrmDecoder();
			prpValDecoder = new PrpValDecoder();
			lineSkipper = new LineSkipper();
			vbodyDecoder = new VBodyDecoder();
			prpAtrDecoder = new PrpAtrDecoder();
			prpPrmSkipper = new PrpPrmSkipper();
			prpValUnfDecoder = new PrpValUnfDecoder();
			foldSkipper = new FoldSkipper();
			isCallbacksInitialized = true;
		}
		// init must run before decode, since reset() is what sets the first decoder and the
		// invalid object id.
		parseContext = new PropertyParseContext();
	}
	
	//
	// Initialize parser
	//
	public void init(IPropertyParseEventListener listener, byte[] buff, int buffLength, int depthLimit) {
		// The caller's buffer is reused for every name, parameter and value, so bytes handed to
		// the listener are overwritten by later input.
		if (parseContext != null) {
			parseContext.init(listener, buff, buffLength, depthLimit);
		}
	}

	/**
	 * Returns false exactly when the first length bytes spell END:VBODY, and true for any other
	 * content or length.
	 */
	static boolean isNotEndVBody(byte[] data, int length) {
		if (length == VObjectDefinitionConstants.PRPLEN_ENDVBODY) {
			return !(new String(data, 0, length).equals("END:VBODY"));
		}
		return true;
	}
	
	static boolean isNotEndVBody(byte[] data, int offset, int length) {
		if (length == VObjectDefinitionConstants.PRPLEN_ENDVBODY) {
			return !(new String(data, offset, length).equals("END:VBODY"));
		}
		return true;
	}
	
	static boolean isNotEndVBody(StringBuffer buff, int length) {
		if (length == VObjectDefinitionConstants.PRPLEN_ENDVBODY) {
			return !(buff.substring(0, length).equals("END:VBODY"));
		}
		return true;
	}
	
	//
	// Decode data from stream
	//
	//	 param	strm		property data stream
	//	 return	number of data decoded,
	//			or negative number when error occurred
	//
	public int decode(InputStream strm) {
		// PushbackInputStream holds one byte by default, which is enough because a decoder only
		// ever hands back the byte just read.
		PushbackInputStream reader = new PushbackInputStream(strm);
		int decodeCnt = 0;
		
		// The loop also ends when a listener calls stop() from a callback. The context keeps its
		// state, so a later decode call carries on mid-property.
		while ((this.parseContext.flags & FLAG_STOP_PARSE) == 0) {
			byte c;
			try {
				int read = reader.read();
				if (read == -1) {
					break;
				}
				c = (byte)read;
				// A carriage return never reaches the decoders but still counts and still shifts
				// prevChar1/prevChar2. With CRLF input, a blank line therefore leaves prevChar2 at
				// '\n' when the next LF arrives.
				if (c != '\r') {
					// discard \r
					if (!this.parseContext.pfnSeq.decode(this.parseContext, c)) {
						// this char is not processed by the decoder -- unread it
						reader.unread(c);
						// A decoder returning false has already switched pfnSeq, so the same byte
						// is read again and given to the new decoder. It is counted only once,
						// after it is consumed.
						continue;
					}
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
				return -1;
			}
			
			decodeCnt++;
			
			this.parseContext.prevChar2 = this.parseContext.prevChar1;
			this.parseContext.prevChar1 = c;
		}
		return decodeCnt;
	}

	//
	// Decode data from stream
	//
	//	 param	pData		property data stream
	//	 return	number of data decoded,
	//			or negative number when error occurred
	//
	public int decode(Reader pData) throws IOException {
		PushbackReader reader;
		// A null reader gives -1 without touching the context.
		int decodeCnt = -1;
		
		if (pData != null) {
			reader = new PushbackReader(pData);
			decodeCnt = 0;

			while ((this.parseContext.flags & FLAG_STOP_PARSE) == 0) {
				byte c;
				try {
					// Each char is cut to its low 8 bits before decoding.
					int read = reader.read();
					if (read == -1) {
						break;
					}
					c = (byte)read;
				}
				catch (Exception ex) {
					ex.printStackTrace();
					return -1;
				}
				if (c != '\r') {
					// discard \r
					if (!this.parseContext.pfnSeq.decode(this.parseContext, c)) {
						// this char is not processed by the decoder -- unread it
						reader.unread(c);
						continue;
					}
				}
				
				decodeCnt++;
				
				this.parseContext.prevChar2 = this.parseContext.prevChar1;
				this.parseContext.prevChar1 = c;
			}
		}
		return decodeCnt;
	}
	
	//
	// Properties parse context
	//
	protected class PropertyParseContext
	{
		// Current depth
		protected int depth;

		// Line with illegal property ID -- number of nested level
		protected int illegalOidCnt;

		// Parse control flags
		protected byte prevChar1;
		protected byte prevChar2;
		protected int flags;
		protected Decoder pfnSeq;
		protected IPropertyParseEventListener listener;

		protected Stack<Integer> oidStack;

		// Work buffer
		protected byte[] buff;
		protected int buffLength; // buffer size : bytes
		protected int stored; // number of characters stored

		protected int currOid;
		protected int currPrpCode;
		protected int currPrmCode;
		protected int valSepCnt;
		protected int encoding;
		protected Base64Decoder b64Dec;
		protected QPDecoder qpDec;
		protected VObjectDefinitionTable symTbl;

		protected PropertyParseContext() {
			this.oidStack = new Stack<Integer>();
			this.b64Dec = new Base64Decoder();
			this.qpDec = new QPDecoder();

			this.symTbl = VObjectDefinitionTable.getInstance();
		}

		//
		// Reset property parser
		//
		protected void reset() {
			this.flags = 0;
			this.pfnSeq = prpNameDecoder;
			this.stored = 0; // number of characters stored
			this.depth = 0;
			// 65535 marks no current object: until a BEGIN names a known object, property names
			// are reported as error 3 instead of being decoded.
			this.currOid = 65535; // invalid OID
			this.illegalOidCnt = 0;
		}

		//
		// Initialize parser
		//
		public void init(IPropertyParseEventListener listener, byte[] buff, int buffLength, int depthLimit) {
			this.listener = listener;
			this.buff = buff;
			// buffLength must not exceed buff.length, since storing writes up to index buffLength
			// - 1.
			this.buffLength = buffLength;
			if (depthLimit > 0) {
				oidStack.clear();
				oidStack.ensureCapacity(depthLimit);
			}
			reset();
		}

		void storePrpVal(byte c) {
			// A value longer than the buffer is not an error: the full buffer goes to onPropVal
			// and storing restarts. With buffLength 4, "ABCDEF" arrives as "ABCD" here and "EF" at
			// the next flush.
			if (stored >= buffLength) {
				flushPrpVal();
			}

			buff[stored++] = c;
		}

		void storeChar(byte c, DecErrHandler errHandler, int errCode) {
			// Only a-z are upper-cased, by clearing bit 0x20: 'b' (0x62) becomes 'B' (0x42), so
			// symbol lookups see one case.
			if (stored < buffLength) {
				byte b = c;
				// uppercase conversion
				if ((((byte)'a' <= c) && (c <= (byte)'z'))) {
					b &= (byte)(~0x20);
				}
				buff[stored++] = b;
			}
			else {
				// out of buffer -- range over
				pfnSeq = errHandler;
				int storeCnt = stored;
				stored = 0;
				// report buffer range over
				if (this.listener != null) {
					this.listener.onErr(this, this.depth,
									errCode, this.buff, storeCnt);
				}
			}
		}

		void flushPrpVal() {
			int length = stored;
	
			// An empty buffer produces no onPropVal call.
			if (length != 0) {
				stored = 0;
		
				if (this.listener != null) {
					this.listener.onPropVal(this, this.depth, this.buff, length);
				}
			}
		}
		
		void handlePrpPrm(int prmCode, char[] name, int length) {
			// Each char is narrowed to its low byte; length must not exceed name.length.
			if ((name == null) || (length < 0)) {
				return;
			}
			
			byte[] bytes = new byte[length];
			for (int index = 0; index < length; index++) {
				bytes[index] = (byte)name[index];
			}

			if (this.listener != null) {
				this.listener.onPropParam(this, this.depth, prmCode, bytes, length);
			}
		}

		void handlePrpPrm(int prmCode, byte[] name, int length) {
			if (this.listener != null) {
				this.listener.onPropParam(this, this.depth, prmCode, name, length);
			}
		}

		public void resume() {
			PropertyParser.this.parseContext.flags &= ~FLAG_STOP_PARSE;
		}
		
		public void stop() {
			// Checked before each byte, so the byte being processed is finished and decode then
			// returns; resume() clears the flag.
			PropertyParser.this.parseContext.flags |= FLAG_STOP_PARSE;
		}
	}
	//
	// Interface to sequential property decoders
	//
	private interface Decoder
	{
		/**
		 * True when c was consumed; false means pfnSeq has been switched and c must be handed to
		 * it.
		 */
		boolean decode(PropertyParseContext control, byte c);
	}

	//
	// Interface to property decoders that can handle error
	//
	private interface DecErrHandler extends Decoder
	{
		public boolean decode(PropertyParseContext control, byte c);
	}

	//
	// Property name decoder
	//
	private class PrpNameDecoder implements DecErrHandler
	{
		public PrpNameDecoder() {
		}

		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
			
			// The separator itself is never stored. BEGIN and END match only in upper case, which
			// storeChar guarantees.
			if ((c == ':') || (c == ';') || (c == '=')) {
				// end of the property name

				if (context.stored == VObjectDefinitionConstants.PRPLEN_BEGINCOLON - 1
					&& VObjectDefinitionConstants.PRPSTR_BEGIN_WITHOUT_COLON.equals(new String(context.buff, 0, context.stored))) {
					// BEGIN:
					context.stored = 0;
					context.pfnSeq = beginPrpDecoder;
					return isConsumed;
				}

				if (context.stored == VObjectDefinitionConstants.PRPLEN_ENDCOLON - 1
					&& VObjectDefinitionConstants.PRPSTR_END_WITHOUT_COLON.equals(new String(context.buff, 0, context.stored))) {
					// END:
					context.stored = 0;
					context.pfnSeq = endPrpDecoder;
					return isConsumed;
				}

				// illegal OID may be declared
				// the property is just skipped w/o processing
				if (context.currOid == 65535) {
					if (context.listener != null) {
						context.listener.onErr(context, context.depth,
										VObjectDefinitionConstants.ERRCD_OIDSTACK, context.buff, context.stored);
					}
					return isConsumed;
				}

				// retrieve property code from its symbol (given as string)
				int prpCode = VObjectDefinitionConstants.PRPCD_OTHER;
				if (context.currOid != 65535) {
					PropertyDefinition prpDef = context.symTbl.findPrpBySym(context.currOid, context.buff, context.stored);
					if (prpDef != null) {
						prpCode = prpDef.code;
					}
				}
		
				if (c == ';') {
					context.pfnSeq = prpPrmDecoder;
				}
				else {
					context.pfnSeq = prpValDecoder;
					context.valSepCnt = 0;
				}
		
				int storedCnt = context.stored;
				context.stored = 0;
	
				// the property code is stored as context
				context.currPrpCode = prpCode;
 				// the encoding method value is invalid(ENCODING= has not been found yet)
				context.encoding = -1;
				context.listener.onPropName(context, context.depth, prpCode, context.buff, storedCnt);
			} else if (c == '\n') {
				// naked LF found -- discard the storage
				context.pfnSeq = prpNameDecoder;
				// A line ending before any separator is dropped and reported as error 1; the next
				// line starts a new property name.
				context.stored = 0;
				// report the missing colon
				context.listener.onErr(context, context.depth, VObjectDefinitionConstants.ERRCD_SYNTAX, null, 0);
			} else {
				// naked character found -- store the character
				context.storeChar(c, lineSkipper, VObjectDefinitionConstants.ERRCD_PRPLEN);
			}

			return isConsumed;
		}
	}

	//
	// Property parameter attribute parser
	//
	private class PrpAtrDecoder implements Decoder
	{
		public PrpAtrDecoder() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
	
			// An attribute ends at ';' (another parameter) or ':' (the value); '=' is stored as
			// data and a bare LF is dropped.
			if ((c == ';') || (c == ':')) {
				// retrieve the current attribute definition
				PropertyAttributeDefinition atrDef = context.symTbl.findAttrBySym(context.currOid,
												context.currPrpCode,
												context.currPrmCode,
												context.buff,
												context.stored);

				int atrCode;
				if (atrDef != null) {
					atrCode = atrDef.code;
				}
				else {
					atrCode = VObjectDefinitionConstants.ATRCD_OTHER;
				}

				// determine the next sequence
				if (c == ';') {
					context.pfnSeq = prpPrmDecoder;
				}
				else {
					context.pfnSeq = prpValDecoder;
					context.valSepCnt = 0;
				}
		
				// retrieve the encoding method
				if (context.currPrmCode == VObjectDefinitionConstants.PRMCD_ENC
					&&
					context.encoding < 0) {
					// Only the first attribute of parameter 64 sets the encoding: 1 selects
					// quoted-printable, 2 base64, any other code leaves the value undecoded.
					context.encoding = atrCode;
		
					// initialize the decoder of the encoding method
					switch (context.encoding) {
					case VObjectDefinitionConstants.ATRCD_ENC_QUOT:
						// quoted-printable
						context.qpDec.init();
						break;
					case VObjectDefinitionConstants.ATRCD_ENC_B64:
						// base64
						context.b64Dec.init();
						break;
					default:
							break;
					}
				}
		
				// flush parameter attribute value
				int storedCnt = context.stored;
				context.stored = 0;
				// Cleared so the encoding check fires only for the parameter named just before
				// this attribute.
				context.currPrmCode = 0;
		
				if (context.listener != null) {
					context.listener.onPropAttrib(context, context.depth, atrCode,
									context.buff, storedCnt);
				}
			} else if (c != '\n') {
				// naked character found -- store the character
				context.storeChar(c, prpPrmSkipper, VObjectDefinitionConstants.ERRCD_ATRLEN);
			}
				
			return isConsumed;
		}
	}

	//
	// Property parameter name parser
	//
	private class PrpPrmDecoder implements Decoder
	{
		public PrpPrmDecoder() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
	
			// A bare parameter with no '=' is looked up as an attribute of parameter 67; if known,
			// it is reported as a TYPE parameter with that attribute.
			if ((c == ';') || (c == ':')) {
				// check whether it is vCard 2.1 or not
				PropertyAttributeDefinition atrDef = context.symTbl.findAttrBySym(context.currOid,
												context.currPrpCode,
												VObjectDefinitionConstants.PRMCD_TYP,
												context.buff,
												context.stored);
				if (atrDef != null) {
					// yes, it has a type attribute for each property :
					// manually process the parameter attribute
					context.currPrmCode = VObjectDefinitionConstants.PRMCD_TYP;
					context.pfnSeq = prpAtrDecoder;
					context.handlePrpPrm(VObjectDefinitionConstants.PRMCD_TYP, 
									"TYPE".toCharArray(),
									"TYPE".length());
					// stored is left intact and false returned, so PrpAtrDecoder re-reads this
					// separator and reports the buffered text as the attribute.
					return false;
				}
			}
			
			if ((c == '=') || (c == ';') || (c == ':')) {
				// retrieve the current parameter definition
				int prmCode;
				PropertyParameterDefinition prmDef = context.symTbl.findPrmBySym(context.currOid,
								context.currPrpCode,
								context.buff,
								context.stored);
				if (prmDef != null) {
					prmCode = prmDef.code;
				}
				else {
					// Unknown parameter names are still reported, with code 255.
					prmCode = VObjectDefinitionConstants.PRMCD_OTHER;
				}

				// determine the next sequence
				if (c == '=') {
					context.pfnSeq = prpAtrDecoder;
					context.currPrmCode = prmCode;
				}
				else if (c == ':') {
					context.pfnSeq = prpValDecoder;
					context.valSepCnt = 0;
				}
		
				// On ';' the state stays here for the next parameter name.
				int storedCnt = context.stored;
				context.stored = 0;

				// process the parameter
				context.handlePrpPrm(prmCode, context.buff, storedCnt);
			} else if (c != '\n') {
				// naked character found -- store the character
				context.storeChar(c, prpPrmSkipper, VObjectDefinitionConstants.ERRCD_PRMLEN);
			}
				
			return isConsumed;
		}
	}

	//
	// Property skipper for buffer range over errors
	//

	private class PrpPrmSkipper implements DecErrHandler
	{
		public PrpPrmSkipper() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			// Skips the rest of the property line, as LineSkipper does.
			boolean isConsumed = true;
			if (c == '\n') {
				// LF is found
				context.pfnSeq = foldSkipper;
			}
			return isConsumed;
		}
	}

	private class LineSkipper implements DecErrHandler
	{
		public LineSkipper() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			// Skips the rest of an over-long property name line, then lets FoldSkipper check for
			// folding.
			boolean isConsumed = true;
		
			if (c == '\n') {
				// LF is found
				context.pfnSeq = foldSkipper;
			}
				
			return isConsumed;
		}
	}
	
	private class FoldSkipper implements Decoder
	{
		public FoldSkipper() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			// Lines starting with space or tab continue the skipped line; any other byte is
			// returned unconsumed and starts the next property name.
			boolean isConsumed = false;

			if ((c == (byte)' ') || (c == (byte)'\t')) {	// WSP
				context.pfnSeq = lineSkipper;
				isConsumed = true;
			} else {
				// the line is not folded -- back to property begin
				context.pfnSeq = prpNameDecoder;
				context.stored = 0;
			}
				
			return isConsumed;
		}
	}

	//
	// Property value decoder (b64 or QP)
	//
	private class PrpValDecoder implements Decoder
	{
		public PrpValDecoder() {
		}

		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
		
			// check whether this separator is one of true separators or not
			if (c == ';') {
				// ';' splits fields only while valSepCnt + 1 < valCnt. With valCnt 3, the first
				// two ';' raise valSepCnt to 1 and 2; any further ';' is stored as data.
				PropertyDefinition prpDef = context.symTbl.findPrpByCode(context.currOid, context.currPrpCode);
				if ((prpDef != null) && (context.valSepCnt + 1 < prpDef.valCnt)) {
					// yes -- close current field and open a new field
					context.valSepCnt++;
					context.flushPrpVal();
					context.listener.onPropValSep(context, context.depth, context.valSepCnt);
					return isConsumed;
				}
			}

			// Quoted-printable runs before the LF check, so an '=' followed by LF is absorbed and
			// the value continues on the next line.
			if (context.encoding == VObjectDefinitionConstants.ATRCD_ENC_QUOT) {
				// quoted-printable
				int retcd = context.qpDec.decode(c);
				if (retcd < 0) {
					// no valid characters was found yet
					return isConsumed;
				} else if (c != retcd) {
					// encoded value is found
					context.storePrpVal((byte)retcd);
					return isConsumed;
				}
			}

			if (c == '\n') {
				// LF is found
				context.pfnSeq = prpValUnfDecoder;
				context.flushPrpVal();
			}
			else {
				if (context.encoding == VObjectDefinitionConstants.ATRCD_ENC_B64) {
					// base64
					int retcd = context.b64Dec.decode(c);
					if (retcd < 0) {
						// no valid characters was found yet
						return isConsumed;
					}
					else {
						c = (byte)retcd;
					}
				}
					
				// store the character
				context.storePrpVal(c);
			}
				
			return isConsumed;
		}
	}
		
	//
	// Property value unfolding decoder (b64 or QP)
	//
	private class PrpValUnfDecoder implements Decoder
	{
		public PrpValUnfDecoder() {
		}

		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = false;
	
			if ((c == ' ') || (c == '\t')) {
				context.pfnSeq = prpValDecoder;
				// The fold's whitespace is fed on as a single space; the LF itself is never
				// stored.
				prpValDecoder.decode(context, (byte)' ');
				isConsumed = true;
			}
			else {
				// Base64 lines may continue without leading whitespace. The LF of a blank line
				// (CRLF or LF alone) ends the value.
				if (context.encoding == VObjectDefinitionConstants.ATRCD_ENC_B64) {
					// check whether this character is the LF of a blank line
					// if it is true, this value is legally terminated
					if (c == '\n') {
						// legal termination
						isConsumed = true;
						context.encoding = 0;
					}
					else {
						context.pfnSeq = prpValDecoder;
						prpValDecoder.decode(context, c);
						isConsumed = true;
						return isConsumed;
					}
				}
				
				// flush current property data
				context.flushPrpVal();
				// Unless consumed above, the byte is returned unread and becomes the start of the
				// next property name.
				context.pfnSeq = prpNameDecoder;
		
				context.listener.onPropValEnd(context, context.depth);
			}
			return isConsumed;
		}
	}

	//
	// BEGIN:XXX parser
	//
	private class BeginPrpDecoder implements Decoder
	{
		public BeginPrpDecoder() {
		}

		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
		
			// The object name is buffered until LF; a name too long for the buffer is reported as
			// error 4 and parsing returns to property names.
			if (c == '\n') {
				// LF is found
				int storedCnt;
	
				// increase depth
				context.depth++;
	
				// next state is to find any property name
				context.pfnSeq = prpNameDecoder;
				// Depth rises even for an unknown object, keeping BEGIN/END depths paired; unknown
				// objects are counted in illegalOidCnt, not pushed.
				storedCnt = context.stored;
				context.stored = 0;
	
				// retrieve the OID from its symbol (given as string)
				VObjectDefinition vobjDef = context.symTbl.findVObjBySym(context.buff, storedCnt);
	
				if (vobjDef == null) {
					// ignore the property
					context.illegalOidCnt++;
					context.listener.onErr(context, context.depth,
									VObjectDefinitionConstants.ERRCD_OID, context.buff, storedCnt);
				}
				else {
					context.oidStack.push(vobjDef.code);
					context.currOid = vobjDef.code;

					// if the OID is VBODY, change procedure
					if (vobjDef.code  == VObjectDefinitionTable.VOBJDEFID_VBODY) {
						// Object code 6 switches to VBodyDecoder, which takes following lines as
						// raw text until END:VBODY.
						context.pfnSeq = vbodyDecoder;
					}
					context.listener.onBeginProp(context, context.depth, vobjDef.code);
				}				
			}
			else {
				// discard the storage -- go back to property begin
				context.storeChar(c, prpNameDecoder,
								VObjectDefinitionConstants.ERRCD_OIDLEN);
			}
				
			return isConsumed;
		}
	}

	//
	// END:XXXXX parser
	//
	
	private class EndPrpDecoder implements Decoder
	{
		public EndPrpDecoder() {
		}
	
		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;

			// Depth is decremented first, so callbacks get depth + 1, the same depth onBeginProp
			// gave this object.
			if (c == '\n') {
				context.pfnSeq = prpNameDecoder;
				// LF is found
				int storedCnt = context.stored;
				context.stored = 0;
	
				// set invalid vobject id
				context.currOid = 65535;
				context.depth--;
				// A positive illegalOidCnt means this END closes an unknown object, so its name is
				// not checked.
				if (context.illegalOidCnt > 0) {
					context.illegalOidCnt--;
					if (context.illegalOidCnt != 0) {
						// still 'begin-end' nest
					}
					else if (!context.oidStack.isEmpty()) {
						// the enclosing known object stays open
						context.currOid = context.oidStack.peek();
					}
					// report the end of the property
					context.listener.onEndProp(context, context.depth + 1);
				}
				else {
					// check the nest level
					if (context.oidStack.isEmpty()) {
						// nest is broken
						context.listener.onErr(context, context.depth + 1,
										VObjectDefinitionConstants.ERRCD_IGNEND, context.buff, storedCnt);
					}
					else {
						// retrieve the OID from its symbol (given as string)
						context.currOid = context.oidStack.pop();
						VObjectDefinition vobjDef = context.symTbl.findVObjBySym(context.buff, storedCnt);
						// An unknown END name or one differing from the innermost open object is
						// reported as error 8.
						if ((vobjDef == null) || (context.currOid != vobjDef.code)) {
							// nest is broken (not matched)
							context.listener.onErr(context, context.depth + 1,
											VObjectDefinitionConstants.ERRCD_IGNEND, context.buff, storedCnt);
						}
						else {
							// report the end of the property
							context.listener.onEndProp(context, context.depth + 1);
						}
						// the enclosing object is current again
						context.currOid = context.oidStack.isEmpty() ? 65535 : context.oidStack.peek();
					}
				}
			}
			else {
				// discard the storage -- go back to property begin
				context.storeChar(c, prpNameDecoder,
								VObjectDefinitionConstants.ERRCD_OIDLEN);
			}
				
			return isConsumed;
		}
	}

	//
	// END:VBODY decoder
	// It avoids to pass this special property to its EVENTS
	//
	private class VBodyDecoder implements Decoder
	{
		public VBodyDecoder() {
		}

		@Override
		public boolean decode(PropertyParseContext context, byte c) {
			boolean isConsumed = true;
		
			// Body lines are buffered unchanged (no upper-casing) and sent one line at a time.
			if (c == '\n') {
				// LF is found
				if (!isNotEndVBody(context.buff, context.stored)) {
					// discard the storage -- go back to property begin
					context.pfnSeq = prpNameDecoder;
					context.stored = 0;
			
					context.depth--;

					// BeginPrpDecoder pushed an entry before switching here, so this pop has one
					// to take; the enclosing object is current again.
					context.oidStack.pop();
					context.currOid = context.oidStack.isEmpty() ? 65535 : context.oidStack.peek();
					context.listener.onEndProp(context, context.depth + 1);
				}
				else {
					// adjust data
					if (context.buff[0] == '/') {
						// a line of 'END:VBODY' escaped with a leading '/'
						int index;
						for (index = 1; index < 2 && context.buff[index] == '/'; index++);
						
						if (!isNotEndVBody(context.buff, index, context.stored - index)) {
							// the escaping '/' is dropped
							System.arraycopy(context.buff, 1, context.buff, 0, --context.stored);
						}
					}
					// decode stripped the carriage return, so each body line is sent with CRLF
					// restored.
					context.storePrpVal((byte)'\r');
					context.storePrpVal((byte)'\n');
					context.flushPrpVal();
				}
			}
			else {
				// store the character
				context.storePrpVal(c);
			}
				
			return isConsumed;
		}
	}
}
