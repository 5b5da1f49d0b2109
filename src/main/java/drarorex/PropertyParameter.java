/*
 * Holds one parameter/attribute pair of a property, each side either a numeric code or, when its
 * code is the OTHER marker, a free string. Setters keep each side consistent: setting a code
 * clears the string, and setting a string sets the marker code.
 */
package drarorex;

public class PropertyParameter 
{
	private int paramId;
	private String paramOther;
	private int attribId;
	private String attribOther;
	
	public PropertyParameter ()
	{
		this.paramId = 0;
		this.paramOther = "";
		this.attribId = 0;
		this.attribOther = "";
	}
	
	public PropertyParameter (int prm, int atr)
	{
		this.paramId = prm;
		this.paramOther = "";
		this.attribId = atr;
		this.attribOther = "";
	}
	
	/**
	 * The attribute is stored in string form, while the parameter stays numeric.
	 */
	public PropertyParameter (int prm, String atr)
	{
		this.paramId = prm;
		this.paramOther = "";
		this.attribId = VObjectDefinitionConstants.ATRCD_OTHER;
		this.attribOther = atr;
	}
	
	public int getParamId ()
	{
		return this.paramId;
	}
	
	public String getParamOther ()
	{
		return this.paramOther;
	}
	
	public int getAttribId ()
	{
		return this.attribId;
	}
	
	public String getAttribOther ()
	{
		return this.attribOther;
	}
	
	public void setAttrib (int atr)
	{
		this.attribId = atr;
		this.attribOther = "";
	}
	
	public void setAttribOther (String atr)
	{
		// 255 marks an attribute given as a string
		this.attribId = VObjectDefinitionConstants.ATRCD_OTHER;
		this.attribOther = atr;
	}
	
	public void setParam (int prm)
	{
		this.paramId = prm;
		this.paramOther = "";
	}
	
	public void setParamOther (String prm)
	{
		// 255 marks a parameter given as a string
		this.paramId = VObjectDefinitionConstants.PRMCD_OTHER;
		this.paramOther = prm;
	}
}
