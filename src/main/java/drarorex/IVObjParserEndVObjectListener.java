/*
 * Callback contract that takes a VObject and answers with a boolean.
 */
package drarorex;

public interface IVObjParserEndVObjectListener 
{
	public boolean onEndVObject (VObject vobj);
}
