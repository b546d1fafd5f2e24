/*
 * The project's stand-in for the framework class com.obnodor.util.type.DateUtil: date formatting
 * and parsing, handed on to the JDK's SimpleDateFormat.
 */
package com.obnodor.util.type;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The <code>DateUtil</code> formats and parses dates with a pattern in the default locale.
 * 
 * @see LocaleUtil#getDefault()
 */
public class DateUtil
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the date format. */
	private SimpleDateFormat sdfFormat;
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance of <code>DateUtil</code> for a date pattern.
	 * 
	 * @param pPattern the pattern (see {@link SimpleDateFormat}), <code>null</code> for the locale's default 
	 *                 medium date and time pattern
	 */
	public DateUtil(String pPattern)
	{
		if (pPattern == null)
		{
			sdfFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, LocaleUtil.getDefault());
		}
		else
		{
			sdfFormat = new SimpleDateFormat(pPattern, LocaleUtil.getDefault());
		}
	}
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Formats a date.
	 * 
	 * @param pDate the date
	 * @return the date as text
	 */
	public String format(Date pDate)
	{
		return sdfFormat.format(pDate);
	}

	/**
	 * Parses a date.
	 * 
	 * @param pText the date as text
	 * @return the date
	 * @throws ParseException if the text does not match the pattern
	 */
	public Date parse(String pText) throws ParseException
	{
		return sdfFormat.parse(pText);
	}

	/**
	 * Gets the date pattern.
	 * 
	 * @return the pattern used for formatting and parsing
	 */
	public String getDatePattern()
	{
		return sdfFormat.toPattern();
	}
	
}	// DateUtil
