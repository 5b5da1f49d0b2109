package drarorex;

import java.io.File;
import java.io.InputStream;

/**
 * 
 * VCalendarのパーサクラス
 *
 */
public class DraroRexVCalendarParser implements IPropertyParseEventListener {

	/**
	 * Listeners are stored on the wrapped parser. This class keeps no parse state of its own.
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

	/**
	 * Each callback forwards its arguments unchanged, so registering this listener behaves exactly
	 * like registering the wrapped parser. The return value here comes from it too.
	 */
	@Override
	public boolean onBeginProp(PropertyParser.PropertyParseContext tok, int depth, int propId) {
		return parser.onBeginProp(tok, depth, propId);
	}

	@Override
	public void onEndProp(PropertyParser.PropertyParseContext tok, int depth) {
		parser.onEndProp(tok, depth);
	}

	@Override
	public void onErr(PropertyParser.PropertyParseContext tok, int depth, int code, byte[] buffer,
			int pos) {
		parser.onErr(tok, depth, code, buffer, pos);
	}

	@Override
	public void onPropAttrib(PropertyParser.PropertyParseContext tok, int depth, int _paramNumbId,
			byte[] buffer, int pos) {
		parser.onPropAttrib(tok, depth, _paramNumbId, buffer, pos);
	}

	@Override
	public void onPropName(PropertyParser.PropertyParseContext tok, int depth, int id, byte[] buffer, int pos) {
		parser.onPropName(tok, depth, id, buffer, pos);
	}

	@Override
	public void onPropParam(PropertyParser.PropertyParseContext tok, int depth, int _propParam,
			byte[] buffer, int pos) {
		parser.onPropParam(tok, depth, _propParam, buffer, pos);
	}

	@Override
	public void onPropVal(PropertyParser.PropertyParseContext tok, int depth, byte[] buffer, int pos) {
		parser.onPropVal(tok, depth, buffer, pos);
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
