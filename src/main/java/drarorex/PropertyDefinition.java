/*
 * Describes a property by code, symbol and value count, along with its own parameter definitions
 * keyed by symbol. The constructor and copyTo store copies of the given definitions, while
 * addPrmDef stores the passed object itself. Both lookups try the global parameter table in
 * VObjectDefinitionConstants first and consult the local map only when that yields null, so a
 * global entry hides a local one with the same code or symbol.
 */
package drarorex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PropertyDefinition 
{
	public int code;
	public String symbol;
	public byte valCnt;
	private HashMap<String, PropertyParameterDefinition> params;
	
	public PropertyDefinition ()
	{
		this.code = 0;
		this.symbol = "";
		this.params = new HashMap<String, PropertyParameterDefinition>(); 
		this.valCnt = 0;
	}
	
	protected PropertyDefinition (int code, String symbol, PropertyParameterDefinition[] params, int flags, byte valCnt)
	{
		this.code = code;
		if (symbol != null)
			this.symbol = new String (symbol);
		else
			this.symbol = "";
		
		this.valCnt = valCnt;
		this.params = new HashMap<String, PropertyParameterDefinition>();
		this.params.clear ();
		
		int cnt;
		if (params != null)
			cnt = params.length;
		else
			cnt = 0;
		
		// Copying stops at the first entry whose code is 0xffff, so later entries are ignored;
		// entries sharing a symbol overwrite each other, keeping the last.
		for (int i = 0; i < cnt; i++)
		{
			if (params[i].code == 0xffff)
				break;
			PropertyParameterDefinition prm = new PropertyParameterDefinition();
			params[i].copyTo(prm);
			this.params.put(prm.symbol, prm);
		}
	}
	
	/**
	 * Unlike the constructor, a symbol already present is rejected with false and the map is left
	 * unchanged.
	 */
	public boolean addPrmDef (PropertyParameterDefinition prm)
	{
		boolean ret = true;
		if (this.params.containsKey(prm.symbol))
			ret = false;
		else
			this.params.put(prm.symbol, prm);
		
		return ret;
	}
	
	protected void copyTo (PropertyDefinition dst)
	{
		if (dst != null)
		{
			dst.code = this.code;
			dst.symbol = new String (this.symbol);
			
			dst.valCnt = this.valCnt;
			
			// Entries are added to dst's map without clearing it, so dst keeps any parameters
			// whose symbols this definition lacks.
			Set<Map.Entry<String, PropertyParameterDefinition>> collection = this.params.entrySet();
			Iterator<Map.Entry<String, PropertyParameterDefinition>> iter = collection.iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, PropertyParameterDefinition> mapEntry = iter.next();
				PropertyParameterDefinition prm = new PropertyParameterDefinition();
				mapEntry.getValue().copyTo(prm);
				dst.params.put(prm.symbol, prm);
			}
		}
	}
	
	PropertyParameterDefinition findParamByCode (int code)
	{
		Set<Map.Entry<String, PropertyParameterDefinition>> collection = this.params.entrySet();

		PropertyParameterDefinition prm = VObjectDefinitionConstants.findPrmByCode(code);
		if (prm != null)
			return prm;
		
		// Linear scan; if several local entries share the code, HashMap iteration order decides
		// which is returned.
		Iterator<Map.Entry<String, PropertyParameterDefinition>> iter = collection.iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, PropertyParameterDefinition> mapEntry = iter.next();
			PropertyParameterDefinition prm_cand = mapEntry.getValue();
			if (prm_cand.code == code)
			{
				prm = prm_cand;
				break;
			}
		}
		
		return prm;
	}
	
	PropertyParameterDefinition findParamBySymbol (String symbol)
	{
		PropertyParameterDefinition ret = null;
		
		ret = VObjectDefinitionConstants.findPrmBySym(symbol);
		if (ret != null)
			return ret;
		
		if (this.params.containsKey(symbol))
			ret = this.params.get(symbol);
		
		return ret;
	}
}
