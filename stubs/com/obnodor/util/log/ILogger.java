/*
 * The project's stand-in for the framework interface com.obnodor.util.log.ILogger: the logging
 * calls that the report code makes, nothing more.
 */
package com.obnodor.util.log;

/**
 * The <code>ILogger</code> is the logging facade that the report classes write to.
 * 
 * @see LoggerFactory
 */
public interface ILogger
{
	/**
	 * Logs debug information.
	 * 
	 * @param pInfo the information to log, a {@link Throwable} among it is logged as the thrown exception
	 */
	public void debug(Object... pInfo);

	/**
	 * Logs information.
	 * 
	 * @param pInfo the information to log, a {@link Throwable} among it is logged as the thrown exception
	 */
	public void info(Object... pInfo);

	/**
	 * Logs an error.
	 * 
	 * @param pInfo the information to log, a {@link Throwable} among it is logged as the thrown exception
	 */
	public void error(Object... pInfo);
	
}	// ILogger
