/*
 * The project's stand-in for the framework class com.obnodor.util.log.LoggerFactory: it hands out
 * loggers that write to java.util.logging.
 */
package com.obnodor.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>LoggerFactory</code> creates {@link ILogger}s over java.util.logging. Debug is logged as
 * {@link Level#FINE}, info as {@link Level#INFO} and error as {@link Level#SEVERE}.
 */
public final class LoggerFactory
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, because the <code>LoggerFactory</code> only has static methods.
	 */
	private LoggerFactory()
	{
	}
	
	//****************************************************************
	// Static methods
	//****************************************************************

	/**
	 * Gets a logger for the given class.
	 * 
	 * @param pClass the class which logs
	 * @return the logger, named by the class
	 */
	public static ILogger getInstance(Class<?> pClass)
	{
		final Logger logger = Logger.getLogger(pClass.getName());
		
		return new ILogger()
		{
			public void debug(Object... pInfo)
			{
				log(logger, Level.FINE, pInfo);
			}

			public void info(Object... pInfo)
			{
				log(logger, Level.INFO, pInfo);
			}

			public void error(Object... pInfo)
			{
				log(logger, Level.SEVERE, pInfo);
			}
		};
	}
	
	/**
	 * Logs the information with the given level. A {@link Throwable} among the information is logged 
	 * as the thrown exception, the rest is joined as the message.
	 * 
	 * @param pLogger the logger
	 * @param pLevel the level
	 * @param pInfo the information to log
	 */
	private static void log(Logger pLogger, Level pLevel, Object... pInfo)
	{
		if (pInfo == null || !pLogger.isLoggable(pLevel))
		{
			return;
		}
		
		StringBuilder sbMessage = new StringBuilder();
		Throwable thrown = null;
		
		for (Object oInfo : pInfo)
		{
			if (oInfo instanceof Throwable && thrown == null)
			{
				thrown = (Throwable)oInfo;
			}
			else
			{
				if (sbMessage.length() > 0)
				{
					sbMessage.append(' ');
				}
				
				sbMessage.append(oInfo);
			}
		}
		
		pLogger.log(pLevel, sbMessage.toString(), thrown);
	}
	
}	// LoggerFactory
