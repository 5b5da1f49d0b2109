/*
 * Describes a parameter by code and symbol together with its allowed attribute definitions, held
 * in a map keyed by symbol. The constructor and copyTo store copies of attribute definitions,
 * while addAtrDef keeps the given object. Lookup by symbol is a direct map access, and lookup by
 * code a linear scan.
 */
package drarorex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PropertyParameterDefinition 
{
	public int code;
	public String symbol;
	private HashMap<String, PropertyAttributeDefinition> attribs;
	
	public final static int IS_SINGLE_VALUE = 1;
	
	public PropertyParameterDefinition ()
	{
		this.code = 0;
		this.symbol = "";
		this.attribs = new HashMap<String, PropertyAttributeDefinition>();
	}
	
	protected PropertyParameterDefinition (int code, String symbol, PropertyAttributeDefinition[] attribs)
	{
		this.code = code;
		if (symbol != null)
			this.symbol = new String (symbol);
		else
			this.symbol = "";
		this.attribs = new HashMap<String, PropertyAttributeDefinition>();
		
		int cnt;
		if (attribs != null)
			cnt = attribs.length;
		else
			cnt = 0;
		
		for (int i = 0; i < cnt; i++)
		{
			//Terminate at sentinel
			if (attribs[i] == null || attribs[i].code == 0xffff)
				break;
			// Duplicate symbols overwrite, so the last entry with a given symbol wins.
			PropertyAttributeDefinition atr = new PropertyAttributeDefinition();
			attribs[i].copyTo(atr);
			this.attribs.put(atr.symbol, atr);
		}
	}
	
	public boolean addAtrDef (PropertyAttributeDefinition atr)
	{
		boolean ret = true;
		// A null argument adds nothing yet still returns true; only a duplicate symbol yields
		// false.
		if (atr != null) 
		{
			if  (this.attribs.containsKey(atr.symbol))
				ret = false;
			else
				this.attribs.put(atr.symbol, atr);
		}
		
		return ret; 
	}
	
	protected void copyTo (PropertyParameterDefinition dst)
	{
		if (dst != null)
		{
			dst.code = this.code;
			dst.symbol = new String(this.symbol);
			
			Set<Map.Entry<String, PropertyAttributeDefinition>> collection = this.attribs.entrySet();
			// Clearing first means dst afterwards holds exactly copies of this definition's
			// attributes.
			dst.attribs.clear();
			Iterator<Map.Entry<String, PropertyAttributeDefinition>> iter = collection.iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, PropertyAttributeDefinition> mapEntry = iter.next();
				PropertyAttributeDefinition attrib = new PropertyAttributeDefinition ();
				mapEntry.getValue().copyTo(attrib);
				dst.attribs.put(attrib.symbol, attrib);
			}
		}
	}
	
	public PropertyAttributeDefinition findAttribBySymbol (String symbol)
	{
		if (this.attribs.containsKey(symbol))
			return this.attribs.get(symbol);
		else
			return null;
	}
	
	public PropertyAttributeDefinition findAttribByCode (int code)
	{
		Set<Map.Entry<String, PropertyAttributeDefinition>> collection = this.attribs.entrySet();
		Iterator<Map.Entry<String, PropertyAttributeDefinition>> iter = collection.iterator();
		
		// If several attributes share a code, HashMap iteration order decides which is returned.
		while (iter.hasNext())
		{
			Map.Entry<String, PropertyAttributeDefinition> mapEntry = iter.next();
			PropertyAttributeDefinition atr_cand = mapEntry.getValue();
			if (atr_cand.code == code)
			{
				return atr_cand;
			}
		}
		
		return null;
	}
}
