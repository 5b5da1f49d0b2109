package drarorex;

/**
 * Callbacks for the stages of parsing one property. Each receives the shared parse context; byte
 * arrays come with explicit lengths, so only that range of the buffer applies.
 */
public interface IPropertyParseEventListener 
{
	public boolean onBeginProp (PropertyParser.PropertyParseContext parseCtx, int depth, int vobjId);
	
	public void onPropName (PropertyParser.PropertyParseContext parseCtx, int depth, int prpId, byte[] name, int nameLength);
	
	public void onPropParam (PropertyParser.PropertyParseContext parseCtx, int depth, int prmId, byte[] name, int nameLength);
	
	public void onPropAttrib (PropertyParser.PropertyParseContext parseCtx, int depth, int atrId, byte[] name, int nameLength);
	
	public void onPropValSep (PropertyParser.PropertyParseContext parseCtx, int depth, int sepCount);
	
	public void onPropVal (PropertyParser.PropertyParseContext ctx, int depth, byte[] buff, int len);
	
	public void onPropValEnd (PropertyParser.PropertyParseContext ctx, int depth);
	
	public void onEndProp (PropertyParser.PropertyParseContext ctx, int depth);
	
	public void onErr (PropertyParser.PropertyParseContext ctx, int depth, int errCode, byte[] data, int size);
}
