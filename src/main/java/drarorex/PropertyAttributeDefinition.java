/*
 * Pairs an attribute code with its symbol; a null symbol becomes empty, and copyTo fills another
 * instance with the same code and a fresh symbol string.
 */
package drarorex;

public class PropertyAttributeDefinition 
{
	public int code;
	public String symbol;
	
	public PropertyAttributeDefinition ()
	{
		this.code = 0;
		this.symbol = "";
	}
	
	public PropertyAttributeDefinition (int code, String symbol)
	{
		this.code = code;
		if (symbol != null)
			this.symbol = symbol;
		else
			this.symbol = "";
	}
	
	protected void copyTo (PropertyAttributeDefinition dst)
	{
		if (dst != null)
		{
			dst.code = this.code;
			dst.symbol = new String (this.symbol);
		}
	}
}
