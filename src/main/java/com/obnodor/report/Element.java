package com.obnodor.report;

/** 
 * The object which defines a design element, which has to have a special behaviour during report generation.
 * 
 * @see ICalculatedValue
 */
public abstract class Element
{
    //****************************************************************
    // Instance member variables
    //****************************************************************
    
    /** has the element a value or has it to calculated. */
    private boolean bHasValue = true;
    
    //****************************************************************
    // User-Interface
    //****************************************************************
        
    /**
     * Sets if this element has any value. An element without any value will be replaced by an
     * implementation of the generating logic or plugins.
     * 
     * @param pHasValue the value indicator, if <code>true</code> the {@link #toString} will used for
     *                  the result.
     */
    public void setHasValue(boolean pHasValue)
    {
        // Defaults to true. CheckBox.toString prints its raw selection only when this is false.
        bHasValue = pHasValue;
    }
    
    /**
     * Checks if the element has a calculated value or should treated special by the generating logic.
     * 
     * @return <code>true</code> if the element has his own defined value.
     * @see #setHasValue(boolean)
     */
    public boolean hasValue()
    {
        return bHasValue;
    }
}
