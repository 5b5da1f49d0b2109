/*
 * Holds one property as a numeric id or string name, a list of parameter/attribute pairs and a
 * list of raw value byte arrays, and replays them into a VObjectBuilderSub through onBuild.
 * Strings are encoded to bytes when added and decoded when read, using the charset looked up from
 * the chrset code. Adding a charset or encoding parameter through addParam updates the chrset and
 * enc fields, which later reads and onBuild rely on.
 */
package drarorex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public class Property implements IVObjectElement
{	
	private final static Charset CHRSET_ISO1 = VObjectDefinitionConstants.getChrsetFromCode (VObjectDefinitionConstants.ATRCD_CHR_ISO1);
	
	/**
	 * One shared empty array stands for every null or empty value passed to addValue, so stored
	 * entries are never null.
	 */
	private final static byte[] NULL_VAL = {};
	
	private int id;
	private String idOther;
	private ArrayList<PropertyParameter> params;
	private ArrayList<byte[]> values;
	/**
	 * Charset code used to decode values in getAllValues and getValueAt; kept in step with the
	 * last charset parameter passed to addParam.
	 */
	private int chrset;
	/**
	 * Encoding code handed to the builder in onBuild, likewise updated by addParam.
	 */
	private int enc;
	
	public Property ()
	{
		this.id = 0;
		this.idOther = "";
		this.chrset = 0;
		this.enc = 0;
		this.params = new ArrayList<PropertyParameter>();
		this.values = new ArrayList<byte[]>();
	}
	
	public Property (int id)
	{
		this.id = id;
		this.idOther = "";
		this.chrset = 0;
		this.enc = 0;
		this.params = new ArrayList<PropertyParameter>();
		this.values = new ArrayList<byte[]>();
	}
	
	public Property (int id, String val)
	{
		this.id = id;
		this.idOther = "";
		this.chrset = 0;
		this.enc = 0;
		this.params = new ArrayList<PropertyParameter>();
		this.values = new ArrayList<byte[]>();
		// A null string adds no value at all, leaving the count at zero, whereas addValue(String,
		// int) would add an empty entry.
		if (val != null)
			this.values.add (val.getBytes (Property.CHRSET_ISO1));
	}
	
	public Property (int id, int chrset, int enc, String[] params, String[] vals)
	{
		this.id = id;
		this.idOther = "";
		this.chrset = chrset;
		this.enc = enc;
		
		this.params = new ArrayList<PropertyParameter>();
		if (params != null)
		{
			for (int idx = 0; idx < params.length; idx++)
			{
				// Each string becomes a parameter whose name is an empty string and whose
				// attribute is that string, both in string form.
				PropertyParameter prm = new PropertyParameter();
				prm.setParamOther("");
				prm.setAttribOther (params[idx]);
				this.addParam(prm);
			}
		}
		
		this.values = new ArrayList<byte[]>();
		if (vals != null)
		{
			// Values are encoded with the charset for the given code, falling back to CHRSET_ISO1
			// like addValue(String, int).
			Charset chset = VObjectDefinitionConstants.getChrsetFromCode(chrset);
			if (chset == null)
				chset = Property.CHRSET_ISO1;
			for (int idx = 0; idx < vals.length; idx++)
			{
				this.addValue(vals[idx].getBytes(chset));
			}
		}
	}
	
	public void addParam (PropertyParameter param)
	{
		if (param == null)
			return;
		
		int prm = param.getParamId();
		int atr = param.getAttribId();
		// 65 is the charset parameter, 64 the encoding parameter
		if (prm == VObjectDefinitionConstants.PRMCD_CHR)
			this.chrset = atr;
		else if (prm == VObjectDefinitionConstants.PRMCD_ENC)
			this.enc = atr;
		
		this.params.add (param);
	}
	
	public void addValue (byte[] val)
	{
		if (val == null || val.length <= 0)
			this.values.add (Property.NULL_VAL);
		else 
			this.values.add(val);
	}
	
	/**
	 * Encodes with the given code, not this property's charset; an unknown code falls back to
	 * ISO-8859-1.
	 */
	public void addValue (String val, int chrset)
	{
		Charset chset = VObjectDefinitionConstants.getChrsetFromCode(chrset);
		if (val == null || val.length() == 0)
		{
			this.values.add (Property.NULL_VAL);
			return;
		}
		
		if (chset != null)
			this.values.add(val.getBytes (chset));
		else
			this.values.add(val.getBytes(Property.CHRSET_ISO1));
	}
	
	public String getAllValues (String _separator)
	{
		String ret = "";
		// Each value is followed by the separator, the last included: values "a" and "b" with ","
		// give "a,b,". A code with no charset decodes with the platform default.
		Charset chset = VObjectDefinitionConstants.getChrsetFromCode(this.chrset);
		if (chset == null)
			chset = Charset.defaultCharset();
		
		Iterator<byte[]> iter = this.values.iterator();
		String separator = "";
		if (_separator != null)
			separator = _separator;
		
		while (iter.hasNext())
		{
			String cVal = new String(iter.next(), chset);
			ret += cVal;
			ret += separator;
		}
		
		return ret;
	}
	
	public int getEncoding ()
	{
		return this.enc;
	}
	
	public String getValueAt (int idx)
	{
		// An out-of-range index gives the same empty string as an empty value.
		if (this.values.size() == 0 ||
			idx > this.values.size() - 1 ||
			idx < 0)
			return "";
		
		byte[] data = this.values.get(idx);
		Charset chset = VObjectDefinitionConstants.getChrsetFromCode(this.chrset);
		if (chset == null)
			chset = Charset.defaultCharset();
		return new String (data, chset);
	}
	
	public byte[] getByteValueAt (int idx)
	{
		// Out of range gives null, while an empty value gives a zero-length array, so callers can
		// tell the two apart.
		if (this.values.size() == 0 ||
			idx > this.values.size() - 1 ||
			idx < 0)
			return null;
		
		return this.values.get(idx);
	}
	
	@Override
	public void onBuild (VObjectBuilderSub builder, IPropertyCustomBuilder custBuilder) throws Exception
	{		
		if (builder == null)
			return;
		
		// Builder calls follow a fixed order: property id and encoding, then each parameter
		// followed by its attribute, then the values, then endPropertyValue.
		builder.buildPropertyById (this.id, this.enc);
		
		Iterator<PropertyParameter> iterParam = this.params.iterator();
		while (iterParam.hasNext())
		{
			PropertyParameter param = iterParam.next();
			int prm = param.getParamId();
			int atr;
			
			// 255 marks a custom parameter / attribute given as a string
			if (prm == VObjectDefinitionConstants.PRMCD_OTHER)
				builder.buildParameterByStr(param.getParamOther());
			else
				builder.buildParameterById(prm);
			
			atr = param.getAttribId();
			if (atr == VObjectDefinitionConstants.ATRCD_OTHER)
				builder.buildAttributeByStr(param.getAttribOther());
			else
				builder.buildAttributeById (atr);
		}
		
		// With no values, one empty value is still emitted with no separator after it; otherwise
		// every value, empty or not, is followed by a separator.
		if (this.values.isEmpty())
		{
			byte[] data = new byte[0];
			builder.buildPropertyValue (data, 0);
		}
		else
		{
			Iterator<byte[]> iterVal = this.values.iterator();
			while(iterVal.hasNext())
			{
				byte[] data = iterVal.next();
				if (data.length > 0)
				{
					builder.buildPropertyValue(data, data.length);
					builder.insertValueSeparator();
				}
				else
				{
					builder.buildPropertyValue(data, 0);
					builder.insertValueSeparator();
				}
			}
		}
		
		builder.endPropertyValue ();
	}
	
	public int getValueCount ()
	{
		return this.values.size();
	}

	public int getId ()
	{
		return this.id;
	}
	
	public String getIdOther ()
	{
		return this.idOther;
	}
	
	public Iterator<PropertyParameter> getParamIterator ()
	{
		return this.params.iterator();
	}
	
	public Iterator<byte[]> getValueIterator ()
	{
		return this.values.iterator();
	}
	
	public void setId (int id)
	{
		this.id = id;
	}
	
	public void setIdOther (String name)
	{
		// Naming a property by string also switches its id to the OTHER code; setId does not clear
		// the name.
		this.id = VObjectDefinitionConstants.PRPCD_OTHER;
		this.idOther = name;
	}

	@Override
	public EVObjectElementTypes getType() 
	{
		return EVObjectElementTypes.Property;
	}
}
