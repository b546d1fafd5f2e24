/*
 * The project's stand-in for the framework class com.obnodor.util.type.LocaleUtil: it gives the
 * JVM's default locale.
 */
package com.obnodor.util.type;

import java.util.Locale;

/**
 * The <code>LocaleUtil</code> gives the locale for formatting and parsing.
 */
public final class LocaleUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, because the <code>LocaleUtil</code> only has static methods.
	 */
	private LocaleUtil()
	{
	}
	
	//****************************************************************
	// Static methods
	//****************************************************************

	/**
	 * Gets the default locale.
	 * 
	 * @return the JVM's default locale
	 */
	public static Locale getDefault()
	{
		return Locale.getDefault();
	}
	
}	// LocaleUtil
