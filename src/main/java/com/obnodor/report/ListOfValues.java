package com.obnodor.report;

import com.obnodor.util.OrderedHashtable;
import com.obnodor.util.type.StringParser;

import java.io.IOException;

/**
 * The <code>ListOfValues</code> contains the value and possible values of a field.
 */
public class ListOfValues extends Element
{
	//****************************************************************
	// Instance member variables
	//****************************************************************
	
	/** the current value. */
	private String sValue;

	/** the possible values. */
	private String sAllowedValues;
	
	//****************************************************************
	// Implementation
	//****************************************************************	
	
	/**
	 * Creates a new instance of a value.
	 * @param pValue the current value
	 * @param pAllowedValues the list of values
	 */
	public ListOfValues(String pValue, String pAllowedValues)
	{
		this.sValue = pValue;
		this.sAllowedValues = pAllowedValues;
	}
	
    /** 
     * {@inheritDoc}
     */
	@Override
    public String toString()
    {
	    // A null value prints as "null", and null allowed values as empty parentheses, e.g. "A
	    // ()".
	    return sValue + " (" + (sAllowedValues != null ? sAllowedValues : "") + ")";
    }

	/**
	 * Sets the value.
	 * 
	 * @param pValue the current value.
	 */
	public void setValue(String pValue)
	{
		sValue = pValue;
	}
	
	/**
	 * Gets the current value.
	 * 
	 * @return the value.
	 */
	public String getValue()
	{
		return sValue;
	}
	
	/**
	 * Sets the allowed values.
	 * 
	 * @param pValues the possible values.
	 */
	public void setAllowedValues(String pValues)
	{
		sAllowedValues = pValues;
	}
	
	/**
	 * Gets the allowed values.
	 * 
	 * @return the possible values.
	 */
	public String getAllowedValues()
	{
		return sAllowedValues;
	}
	
	/**
	 * Helper method to parse a string to a key-value pair structure. Entries are separated by ";",
	 * key and value by ":".
	 * @param pParameter the parameter string
	 * @param pValueAsKey the value should put as key. 
	 * @return the mapped values
	 */
	public static OrderedHashtable<String, String> getKeyValueMapping(String pParameter, boolean pValueAsKey)
	{
		OrderedHashtable<String, String> ohtValues = new OrderedHashtable<String, String>();
		
		// Null input yields an empty mapping, never null.
		if (pParameter != null)
		{
			StringParser parser = new StringParser(';');
			// Quotes stay inside each entry, so the ':' split below sees them unchanged.
			parser.setRemoveQuotes(false);
			
			try
			{
				String[] saEntries = parser.parse(pParameter);
				parser = new StringParser(':');			
				
				for (String sEntry : saEntries)
				{
					String[] saValues = parser.parse(sEntry);
					// An entry without ':' maps to itself, e.g. "A" gives A -> A. A lone entry
					// starting with "=" is dropped.
					if (saValues.length == 1)
					{
						if (!saValues[0].startsWith("="))
						{
							ohtValues.put(saValues[0], saValues[0]);
						}
					}
					else if (saValues.length > 1)
					{
						// For "1:One;2:Two", true maps 1 -> One and 2 -> Two, while false maps One
						// -> 1 and Two -> 2. Parts after the second are ignored.
						if (pValueAsKey)
						{
							ohtValues.put(saValues[0], saValues[1]);
						}
						else
						{
							ohtValues.put(saValues[1], saValues[0]);
						}
					}
				}
			}
			catch (IOException e)
			{
				// Parse failures are rethrown unchecked, so callers need no IOException handling.
				throw new RuntimeException(e);
			}
		}
		
		return ohtValues;
	}
}
