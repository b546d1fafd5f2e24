/*
 * The project's stand-in for the framework class com.obnodor.util.type.StringUtil: the string
 * helpers that the report code calls.
 */
package com.obnodor.util.type;

/**
 * The <code>StringUtil</code> contains string helper methods.
 */
public final class StringUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, because the <code>StringUtil</code> only has static methods.
	 */
	private StringUtil()
	{
	}
	
	//****************************************************************
	// Static methods
	//****************************************************************

	/**
	 * Gets the string representation of an object.
	 * 
	 * @param pObject the object
	 * @return <code>null</code> if the object is <code>null</code>, otherwise its toString()
	 */
	public static String toString(Object pObject)
	{
		if (pObject == null)
		{
			return null;
		}
		
		return pObject.toString();
	}

	/**
	 * Replaces every occurrence of a text with another text.
	 * 
	 * @param pText the text to change
	 * @param pOld the text to search
	 * @param pNew the replacement
	 * @return the changed text, or <code>null</code> if the text is <code>null</code>
	 */
	public static String replace(String pText, String pOld, String pNew)
	{
		if (pText == null)
		{
			return null;
		}
		
		return pText.replace(pOld, pNew);
	}

	/**
	 * Checks if a text is empty.
	 * 
	 * @param pText the text
	 * @return <code>true</code> if the text is <code>null</code> or ""
	 */
	public static boolean isEmpty(String pText)
	{
		return pText == null || pText.length() == 0;
	}
	
}	// StringUtil
