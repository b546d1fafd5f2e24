package com.obnodor.report;

import com.obnodor.report.html.HtmlWorker;
import com.obnodor.report.rtf.RtfWorker;
import com.obnodor.report.xls.XlsWorker;
import com.obnodor.report.xml.XmlWorker;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.FileUtil;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The <code>AbstractWorker</code> class is the base class for output generation. All formated report
 * files ports must provides workers for all different output types. Protected static fields defines
 * the important worker colors which should be the same for all file formats.
 * 
 * @see AbstractDesign
 * @see AbstractNode
 */
public abstract class AbstractWorker
{
	/** the color of missing data. */
	protected static final Color COL_MISSING = Color.RED;

	/** the color of undefined loops. */
	protected static final Color COL_UNDEFINEDLOOP = Color.CYAN;

	/** the color of null values. */
	protected static final Color COL_NOVALUE = Color.YELLOW;
	
	/** the mapping of workers and their port implementation */
	private static Hashtable<String, Class<? extends AbstractWorker>> htRegisteredWorker = new Hashtable<String, Class<? extends AbstractWorker>>();
	
	/** default registry of worker classes */
	static 
	{
		// Keys are stored lowercased, and both "xls" and "xlsx" map to XlsWorker, so one worker
		// class serves both spreadsheet types.
		registerWorkerClass("rtf", RtfWorker.class);
		registerWorkerClass("html", HtmlWorker.class);
		registerWorkerClass("xml", XmlWorker.class);
		registerWorkerClass("xls", XlsWorker.class);
		registerWorkerClass("xlsx", XlsWorker.class);
	}	
	
	/** logger of worker ports */
	private ILogger logger = null;
	
	/** should null value tags highlighted */
	private boolean bHighlightNull = true;
	
	//****************************************************************
    // Abstract methods
    //****************************************************************

	/**
	 * Loads the document from a given stream. 
	 * 
	 * @param pInput the input stream of file
	 * @throws Exception if loading failed
	 */
	public abstract void loadDocument(InputStream pInput) throws Exception;

	/**
	 * Fills out all tags with the data.
	 * 
	 * @param pFirstNode
	 *          the first data node
	 */
	public abstract void fillInData(INode pFirstNode);

	/**
	 * Saves the document to a stream.
	 * @param pOutput the output stream to write the content into
	 * @throws Exception if saving failed
	 */
	public abstract void saveDocument(OutputStream pOutput) throws Exception;
	
	//****************************************************************
	// Static implementation
	//****************************************************************		
	
	/**
	 * Register the worker class for a report file type. An instance of the worker class is created
	 * on detection of a report file of this type. 
	 * @param pFileType the report file type, either extension or full filename
	 * @param pClass the worker class
	 */
	public static void registerWorkerClass(String pFileType, Class<? extends AbstractWorker> pClass)
	{
		// A full file name such as "Report.RTF" and a bare type such as "rtf" register under the
		// same key. If no extension is returned, the whole argument is used as the type.
		String sExt = FileUtil.getExtension(pFileType);
		if (sExt == null)
		{
			sExt = pFileType;
		}
		// Registering a known type again replaces the earlier class, so later registrations
		// override the defaults.
		htRegisteredWorker.put(sExt.toLowerCase(), pClass);
	}
	
	/**
	 * Gets the worker for a given file name. The file name must contains of a name and an extension,
	 * for example a path "c:\design.xls" and the return will be an instance of XlsWorker.
	 * @param pFileName the name of design file
	 * @return the worker object used during report creation
	 */
	public static AbstractWorker getWorker(String pFileName)
	{
		Class<? extends AbstractWorker> clazz = getWorkerClass(pFileName);
		try
		{
			// Each call creates a new instance, so workers never share document state. The class
			// needs an accessible no-arg constructor; a reflection failure is rethrown unchecked.
			return clazz.newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Gets the worker class for a given file type.
	 * @param pFileType the file type to detect the worker class
	 * @return the class of worker for reading/writing design and content
	 */
	private static Class<? extends AbstractWorker> getWorkerClass(String pFileType)
	{
		String sExt = FileUtil.getExtension(pFileType);
		if (sExt == null)
		{
			sExt = pFileType;
		}
		// This must match the normalization in registerWorkerClass, or lookups would no longer be
		// case-insensitive.
		sExt = sExt.toLowerCase();		
		
		for (String sKey : htRegisteredWorker.keySet())
		{
			if (sKey.equals(sExt))
			{
				return htRegisteredWorker.get(sKey);
			}
		}
		// An unknown type throws instead of returning null, so getWorker never calls newInstance
		// on null.
		throw new RuntimeException("No worker found for file type '" + pFileType + "'");		
	}	
	
	//****************************************************************
	// User-methods
	//****************************************************************
	
	/**
	 * Should null value tags highlighted.
	 * 
	 * @param pHighlight true if null values highlighted, otherwise no highlighting done
	 */
	public void setHightlightNull(boolean pHighlight)
	{
		bHighlightNull = pHighlight;
	}
	
	/**
	 * Checks if null values should highlighted or not.
	 * 
	 * @return true if the null value should highlighted
	 * @see #setHightlightNull(boolean)
	 */
	public boolean isHighlightNull()
	{
		return bHighlightNull;
	}
	
	//****************************************************************
	// Protected methods
	//****************************************************************

	/**
	 * Calls method debug of internal logger
	 * 
	 * @param pInfo object to log
	 * @see com.obnodor.util.log.ILogger#debug(Object...)
	 */
	protected void debug(Object... pInfo)
	{
		// The logger is created on first use and keyed on the runtime subclass, so messages carry
		// the concrete worker's class.
		if (logger == null)
		{
			logger = LoggerFactory.getInstance(getClass());
		}
		
		logger.debug(pInfo);
	}
	
	/**
	 * Calls method info of internal logger
	 * 
	 * @param pInfo object to log
	 * @see com.obnodor.util.log.ILogger#info(Object...)
	 */
	protected void info(Object... pInfo)
	{
		if (logger == null)
		{
			logger = LoggerFactory.getInstance(getClass());
		}
		
		logger.info(pInfo);
	}

	/**
	 * Calls method error of internal logger
	 * 
	 * @param pInfo object to log
	 * @see com.obnodor.util.log.ILogger#error(Object...)
	 */
	protected void error(Object... pInfo)
	{
		if (logger == null)
		{
			logger = LoggerFactory.getInstance(getClass());
		}
		
		logger.error(pInfo);
	}
}
