package com.obnodor.report;

import com.obnodor.util.type.StringUtil;

/**
 * An element printed as one of two configured strings, or as the raw selection value when the
 * element has no own value.
 */
public class CheckBox extends Element
{
	/** is this checkbox selected. */
	private boolean bSelected = false;
	
	/** the value for selected. */
	private String sSelectedValue;
	
	/** the value for deselected. */
	private String sDeselectedValue;
	
	/** the original value of the selection. */
    private Object oSelection;

	public CheckBox()
	{
		this(null);
	}	
	
	public CheckBox(boolean pSelected)
	{
		this(null);
		setSelected(pSelected);
	}
	
	public CheckBox(String pValues, boolean pSelected)
	{
		this(pValues);
		setSelected(pSelected);
	}
	
	/**
	 * Creates a new checkbox with the selected and deselected values, separated by "," or ";".
	 * Missing values default to "Y" and "N".
	 * 
	 * @param pValues the selected and deselected values
	 */
	public CheckBox(String pValues)
	{
		String[] saValues;
		
		if (StringUtil.isEmpty(pValues))
		{
			sSelectedValue = "Y";
			sDeselectedValue = "N";
		}
		else
		{
			// A comma takes precedence over ";". For example, "Ja, Nein" gives "Ja"/"Nein", and
			// "X" alone gives "X"/"N".
			if (pValues.indexOf(",") >= 0)
			{
				saValues = pValues.split(",");
			}
			else
			{
				saValues = pValues.split(";");
			}
			
			if (saValues.length >= 2)
			{
				sSelectedValue = saValues[0].trim();
				sDeselectedValue = saValues[1].trim();
			}
			else
			{
				sSelectedValue = saValues[0].trim();
				sDeselectedValue = "N";
			}
			
			// Blank parts fall back to the defaults, so ",Off" gives "Y"/"Off".
			if (sSelectedValue.length() == 0)
			{
				sSelectedValue = "Y";
			}
			
			if (sDeselectedValue.length() == 0)
			{
				sDeselectedValue = "N";
			}			
		}
	}	

	@Override
	public String toString()
	{
	    if (!hasValue() && oSelection != null)
	    {
	        return oSelection.toString();
	    }
	    
        if (bSelected)
        {
            return sSelectedValue;
        }
        else
        {
            return sDeselectedValue;
        }
	}
    
    public void setSelection(Object pValue)
    {
        // Only a case-insensitive match with the selected value selects; null or any other value
        // deselects. oSelection is assigned after setSelected because setSelected clears it.
        setSelected(pValue != null && sSelectedValue.equalsIgnoreCase(pValue.toString()));
        oSelection = pValue;
    }
    
    public Object getSelection()
    {
        return oSelection;
    }    
    
    public void setSelected(boolean pSelected)
    {
        bSelected = pSelected;
        // Setting the flag directly discards any raw selection given through setSelection.
        oSelection = null;
    }
    
    public boolean isSelected()
    {
        return bSelected;
    }
	
    public String getSelectedValue()
	{
		return sSelectedValue;
	}
	
	public String getDeselectedValue()
	{
		return sDeselectedValue;
	}
}
