/*
 * Names three element kinds; toString returns each constant's stored label, which matches its
 * name.
 */
package drarorex;

public enum EVObjectElementTypes {

	VObject("VObject"), Property("Property"), VBodyContents("VBodyContents");
	
	String str;
	
	EVObjectElementTypes(String _str) {
		str = _str;
	}
	
    @Override
    public String toString() {
    	return this.str;
    }
    
	
	
}
