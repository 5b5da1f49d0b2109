package drarorex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import drarorex.PropertyParser.PropertyParseContext;

/**
 * Support class to parse vobject stream.
 * 
 * Parse the stream into VObject hierarchy.
 */
public class VObjectParser implements IPropertyParseEventListener {
	private static final Charset CHARSET_ASCII = Charset.forName("US-ASCII");
	private static final int BUFF_LENGTH = 4096;
	private static final int VOBJ_DEPTH_LIMIT = 16;
	
	/**
	 * Handle the error when error occur
	 * 
	 */
	public static interface ParseEventListener {
		/**
		 * On error occured, the tokenizer will stop automatically
		 * @param caller
		 * @param errCode
		 */
		void onError(VObjectParser caller, int errCode);
		/**
		 * On vobject property out of scope, the tokenizer will stop automatically
		 * @param caller
		 * @param prop
		 */
		void onOutOfBoundProp(VObjectParser caller, Property prop);
	}
	
	protected class PropVal {
		byte[] valArr;
		boolean isLong;
		ByteArrayOutputStream valStrm;
		
		PropVal(byte val[], int length) {
			// Only the first length bytes are copied, so the value no longer depends on the passed
			// array.
			valArr = Arrays.copyOf(val, length);
			isLong = false;
		}
		
		/**
		 * The first extra chunk moves storage into a stream. For example, 10 bytes followed by 5
		 * bytes gives a stream of initial capacity 15 and a 15-byte value.
		 */
		void add(byte val[], int length) {
			if (this.valStrm == null) {
				this.isLong = true;
				this.valStrm =  new ByteArrayOutputStream(this.valArr.length + length);
				this.valStrm.write(valArr, 0, valArr.length);
			}
			this.valStrm.write(val, 0, length);
		}
		
		/**
		 * With a single chunk, the copied array is returned without copying it again.
		 */
		byte[] getVal() {
			return this.isLong ? this.valStrm.toByteArray() : this.valArr;
		}
	}
	
	private IVObjParserEndVObjectListener endVObjListener;
	private ParseEventListener listener;
	private PropertyParser tok;
	
	private FileInputStream fileInput;
	
	private IVObjectElement currObj;
	private VObject parseRet;
	private Property currProp;
	private PropertyParameter currParam;
	private PropVal currVal;
	private byte[] buffer;

	public VObjectParser() {
		this.tok = new PropertyParser();
		this.buffer = new byte[BUFF_LENGTH];
	}
	
	/**
	 * Set end vobject listener
	 * 
	 * Will stop the tokenizer when the listener returns false.
	 * @param listener
	 */
	public void setEndVObjectListener(IVObjParserEndVObjectListener listener) {
		this.endVObjListener = listener;
	}
	
	/**
	 * Set the parsing event listener
	 * @param listener
	 */
	public void setParseEventListener(ParseEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Parse a file
	 * @param file the file to parse
	 * @return the parsed VObject, null if file is null
	 */
	public VObject parse(File file) throws Exception {
		if (file == null) {
			return null;
		}
		
		this.fileInput = new FileInputStream(file);
		
		try {
			this.tok.init(this, this.buffer, BUFF_LENGTH, VOBJ_DEPTH_LIMIT);
			this.tok.decode(this.fileInput);
		} finally {
			this.fileInput.close();
		}
		
		return this.parseRet;
	}
	
	/**
	 * Parse an opened stream
	 * @param strm Stream input
	 * @return the parsed VObject, null if strm is null
	 * @throws Exception
	 */
	public VObject parse(InputStream strm) throws Exception {
		if (strm == null) {
			return null;
		}
		
		// The caller owns strm, and it is not closed here. The shared buffer means one parser
		// serves one parse at a time.
		this.tok.init(this, this.buffer, BUFF_LENGTH, VOBJ_DEPTH_LIMIT);
		this.tok.decode(strm);
		
		return this.parseRet;
	}

	@Override
	public boolean onBeginProp(PropertyParseContext tok, int depth, int vobjId) {
		// A depth of 1 always starts a new root and replaces parseRet, so parse returns the last
		// top-level object.
		if (this.parseRet == null || depth == 1) { // first begun vobj
			this.currObj = new VObject();
			((VObject)this.currObj).setId(vobjId);
			parseRet = (VObject)this.currObj;
		} else {
			// Values inside a body-content element go to addCont and never become properties.
			if (vobjId == VObjectDefinitionTable.VOBJDEFID_VBODY) { // body content
				VBodyContent vbody = new VBodyContent();
				
				vbody.parent = (VObject)this.currObj;
				this.currObj = vbody;
			} else {
				VObject obj = new VObject();
				
				obj.setId(vobjId);
				obj.parent = (VObject)this.currObj;
				this.currObj = obj;
			}
		}
		
		return true;
	}

	@Override
	public void onEndProp(PropertyParseContext tok, int depth) {
		if (this.currObj != null) {
			switch (this.currObj.getType()) {
			case VObject:
				VObject vobj = (VObject)this.currObj;
				if ((vobj.getId() == VObjectDefinitionTable.VOBJDEFID_VEVT || vobj.getId() == VObjectDefinitionTable.VOBJDEFID_VTD)&&
						endVObjListener != null &&
						!endVObjListener.onEndVObject(vobj)) {
					tok.stop();
				}
				
				// The finished element is attached to its parent before moving up. A root keeps
				// currObj because it has no parent.
				if (((VObject)this.currObj).parent != null) {
					// push back the element
					((VObject)this.currObj).parent.addElem(this.currObj);
					this.currObj = ((VObject)this.currObj).parent;
				}
				break;
			case VBodyContents:
				if (((VBodyContent)this.currObj).parent != null) { // push back the element
					((VBodyContent)this.currObj).parent.addElem(this.currObj);
					this.currObj = ((VBodyContent)this.currObj).parent;
				}
				
				break;
			default:
				break;
			}
		}
		
		// The whole object is reported when its outermost level closes; returning false stops the
		// tokenizer.
		if (depth == 1 && // bottom of the object, return to caller
				endVObjListener != null && 
				!endVObjListener.onEndVObject(parseRet)) {
			tok.stop();
		}
	}

	@Override
	public void onErr(PropertyParseContext tok, int depth, int errCode,
			byte[] unparsed, int unparsedLen) {
		if (listener != null) {
			listener.onError(this, errCode);
		}
		// Parsing stops whether or not a listener is set.
		tok.stop(); // make sure stop here
	}

	@Override
	public void onPropAttrib(PropertyParseContext tok, int depth, int attribId,
			byte[] attribOther, int attribOtherLen) {
		// An attribute without a pending parameter is still stored as a pair.
		if (currParam == null) {
			currParam = new PropertyParameter();
			// The attrib always have pair of param
			currParam.setParam(VObjectDefinitionConstants.PRMCD_TYP);
		}
		
		if (attribId != VObjectDefinitionConstants.ATRCD_OTHER) { // 255 marks an attribute given by its text
			currParam.setAttrib(attribId);
		} else {
			currParam.setAttribOther(new String(attribOther, 0, attribOtherLen, CHARSET_ASCII));
		}
		
		if (currProp != null) {
			currProp.addParam(currParam);
		}
		
		// Each attribute completes its pair, so the next attribute starts a fresh one.
		currParam = null;
	}

	@Override
	public void onPropName(PropertyParseContext tok, int depth,
			int propNameId, byte[] propNameOther,
			int propNameOtherLen) {
		currProp = new Property();
		currProp.setId(propNameId);
	}

	@Override
	public void onPropParam(PropertyParseContext tok, int depth,
			int propParamId, byte[] propParamOther, int propParamOtherLen) {
		// A pending parameter with no attribute is kept before the next one begins.
		if (currParam != null) { // a group is ended
			if (currProp != null) {
				currProp.addParam(currParam);
			}
		}
		currParam = new PropertyParameter();
		if (propParamId != VObjectDefinitionConstants.PRMCD_OTHER) { // 255 marks a parameter given by its text
			currParam.setParam(propParamId);
		} else {
			currParam.setParamOther(new String(propParamOther, 0, propParamOtherLen, CHARSET_ASCII));
		}
	}

	@Override
	public void onPropVal(PropertyParseContext tok, int depth, byte[] value,
			int valueLen) {
		if (this.currObj != null) {
			switch (this.currObj.getType()) {
			case VObject:
				// A pending parameter is attached before value bytes accumulate, so it is not
				// lost.
				if (currParam != null && currProp != null) { // a stand alone param in prop
					currProp.addParam(currParam);
					this.currParam = null;
				}
				
				if (currVal == null) {
					currVal = new PropVal(value, valueLen);
				} else {
					currVal.add(value, valueLen);
				}
				break;
			case VBodyContents:
				((VBodyContent)currObj).addCont(value, valueLen, true);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onPropValEnd(PropertyParseContext tok, int depth) {
		// A property with no value bytes gets no value here.
		if (currVal != null && currProp != null) {
			currProp.addValue(currVal.getVal());
		}
		
		currVal = null;
		
		// A property outside any object is reported and stops parsing. Without a listener it is
		// dropped silently.
		if (depth == 0) { // a unowned prop on top level, error
			if (listener != null) {
				listener.onOutOfBoundProp(this, currProp);
				tok.stop();
			}
		} else { // add it to the current object
			if (this.currObj != null) {
				switch (this.currObj.getType()) {
				case VObject:
					((VObject)this.currObj).addElem(currProp);
					break;
				default:break;
				}
			}
		}
		
		// This is cleared so later values cannot attach to the finished property.
		this.currProp = null;
	}
	
	/**
	 * Two consecutive separators record a zero-length value, so positions are kept. For example, a
	 * value, two separators, then b gives "a", "", "b".
	 */
	@Override
	public void onPropValSep(PropertyParseContext tok, int depth, int count) {
		if (currVal == null) {
			if (currProp != null){
				currProp.addValue(new byte[0]);
			}
		} else if (currProp != null) {
			currProp.addValue(currVal.getVal());
		}
		
		currVal = null;
	}
}
