package drarorex;

/**
 * Callbacks for the stages of parsing one property. Each receives the shared parse context; byte
 * arrays come with explicit sizes and offsets, so only that range of the buffer applies.
 */
public interface IPropertyParseEventListener 
{
	public boolean onBeginProp (PropertyParser.PropertyParseContext parseCtx, int total, int nameOffset);
	
	public void onPropName (PropertyParser.PropertyParseContext parseCtx, int nameSize, int offset, byte[] data, int dataSize);
	
	public void onPropParam (PropertyParser.PropertyParseContext parseCtx, int paramSize, int offset, byte[] data, int dataSize);
	
	public void onPropAttrib (PropertyParser.PropertyParseContext parseCtx, int attribSize, int attribPos, byte[] data, int dataSize);
	
	public void onPropValSep (PropertyParser.PropertyParseContext parseCtx, int idx, int offset);
	
	public void onPropVal (PropertyParser.PropertyParseContext ctx, int valSize, byte[] buff, int len);
	
	public void onPropValEnd (PropertyParser.PropertyParseContext ctx, int total);
	
	public void onEndProp (PropertyParser.PropertyParseContext ctx, int total);
	
	public void onErr (PropertyParser.PropertyParseContext ctx, int stage, int offset, byte[] data, int size);
}
