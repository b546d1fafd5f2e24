/*
 * The project's stand-in for the framework class com.obnodor.util.type.NumberUtil: number
 * formatting and parsing, handed on to the JDK's DecimalFormat.
 */
package com.obnodor.util.type;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The <code>NumberUtil</code> formats and parses numbers with a pattern in the default locale.
 * 
 * @see LocaleUtil#getDefault()
 */
public class NumberUtil
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the number format. */
	private DecimalFormat dfFormat;
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance of <code>NumberUtil</code> for a number pattern.
	 * 
	 * @param pPattern the pattern (see {@link DecimalFormat}), <code>null</code> for the locale's default 
	 *                 number pattern
	 */
	public NumberUtil(String pPattern)
	{
		if (pPattern == null)
		{
			dfFormat = (DecimalFormat)NumberFormat.getNumberInstance(LocaleUtil.getDefault());
		}
		else
		{
			dfFormat = new DecimalFormat(pPattern, DecimalFormatSymbols.getInstance(LocaleUtil.getDefault()));
		}
	}
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Formats a number.
	 * 
	 * @param pNumber the number
	 * @return the number as text
	 */
	public String format(Number pNumber)
	{
		return dfFormat.format(pNumber);
	}

	/**
	 * Parses a number.
	 * 
	 * @param pText the number as text
	 * @return the number
	 * @throws ParseException if the text does not start with a number
	 */
	public Number parse(String pText) throws ParseException
	{
		return dfFormat.parse(pText);
	}

	/**
	 * Gets the number pattern.
	 * 
	 * @return the pattern used for formatting and parsing
	 */
	public String getNumberPattern()
	{
		return dfFormat.toPattern();
	}
	
}	// NumberUtil
