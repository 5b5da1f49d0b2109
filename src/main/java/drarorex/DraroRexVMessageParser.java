/*
 * Wraps a VObjectParser created with this object and passes work straight to it. This covers
 * parsing, the two listener setters and every IPropertyParseEventListener callback, each with its
 * arguments unchanged. The object can serve as a property parser's listener while the wrapped
 * parser builds the VObject. It holds no state of its own.
 */
package drarorex;

import java.io.File;
import java.io.InputStream;

/**
 * 
 * VMessageのパーサクラス
 *
 */
public class DraroRexVMessageParser implements IPropertyParseEventListener {

	/**
	 * The wrapped parser keeps the listener; nothing is stored in this class.
	 */
	public void setEndVObjectListener(IVObjParserEndVObjectListener l) {
		
		parser.setEndVObjectListener(l);
	}
	
	public void setParseEventListener(VObjectParser.ParseEventListener l) {
		
		parser.setParseEventListener(l);
	}
	
	/**
	 * The result and any exception come straight from the wrapped parser.
	 */
	public VObject parse(File file) throws Exception {

		return parser.parse(file);
	}
	

	public VObject parse(InputStream strm) throws Exception {

		return parser.parse(strm);
	}
	
	// 親VObjectParserをさしこみ
	VObjectParser parser = new VObjectParser();

	@Override
	public boolean onBeginProp(PropertyParser.PropertyParseContext tok, int depth, int vobjId) {
		// Hands back the wrapped parser's boolean unchanged.
		return parser.onBeginProp(tok, depth, vobjId);
	}

	@Override
	public void onEndProp(PropertyParser.PropertyParseContext tok, int depth) {
		parser.onEndProp(tok, depth);
	}

	@Override
	public void onErr(PropertyParser.PropertyParseContext tok, int depth, int errCode, byte[] buffer,
			int length) {
		// The buffer and length are passed on as received; no copy is taken here.
		parser.onErr(tok, depth, errCode, buffer, length);
	}

	@Override
	public void onPropAttrib(PropertyParser.PropertyParseContext tok, int depth, int attribId,
			byte[] buffer, int length) {
		parser.onPropAttrib(tok, depth, attribId, buffer, length);
	}

	@Override
	public void onPropName(PropertyParser.PropertyParseContext tok, int depth, int propNameId, byte[] buffer, int length) {
		parser.onPropName(tok, depth, propNameId, buffer, length);
	}

	@Override
	public void onPropParam(PropertyParser.PropertyParseContext tok, int depth, int propParamId,
			byte[] buffer, int length) {
		parser.onPropParam(tok, depth, propParamId, buffer, length);
	}

	@Override
	public void onPropVal(PropertyParser.PropertyParseContext tok, int depth, byte[] buffer, int length) {
		parser.onPropVal(tok, depth, buffer, length);
	}

	@Override
	public void onPropValEnd(PropertyParser.PropertyParseContext tok, int depth) {
		parser.onPropValEnd(tok, depth);
	}

	@Override
	public void onPropValSep(PropertyParser.PropertyParseContext tok, int depth, int sepCount) {
		parser.onPropValSep(tok, depth, sepCount);
	}


}
