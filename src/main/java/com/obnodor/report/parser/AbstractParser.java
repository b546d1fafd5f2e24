package com.obnodor.report.parser;

import com.obnodor.report.AbstractNode;
import com.obnodor.report.ListOfValues;
import com.obnodor.util.OrderedHashtable;
import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.DateUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.LocaleUtil;
import com.obnodor.util.type.NumberUtil;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * The <code>AbstractParser</code> is the abstract base class for all different file type parsers. 
 */
public abstract class AbstractParser
{

  /** Default date format. */
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  
  /** All registered parsers indexed by file type. */
  private static Hashtable<String, Class<? extends AbstractParser>> htRegisteredParser = new Hashtable<String, Class<? extends AbstractParser>>();

  /**
   * Built-in parsers. Both Excel extensions map to the same parser class.
   */
  static
  {
    registerParserClass("xml", XmlParser.class);
    registerParserClass("xls", XlsParser.class);
    registerParserClass("xlsx", XlsParser.class);
  }

  /** The logger. */
  private ILogger logger = null;
  
  /** The default date format. */
  protected DateUtil defaultDateFormat = new DateUtil(DEFAULT_DATE_FORMAT);
  
  /**
   * Compares the given input streams.
   * 
   * @param pTemplate input stream 1 (template)
   * @param pSource input stream 2 (source)
   * @return differences when comparing both input streams (valid if no differences exist)
   * @throws Exception in case the compare fails
   */
  public abstract XmlNode compare(InputStream pTemplate, InputStream pSource) throws Exception;
  
  /**
   * Registers a parser.
   * 
   * @param pFileType the file type
   * @param pClass the parser class
   */
  public static void registerParserClass(String pFileType, Class<? extends AbstractParser> pClass)
  {
    // Accepts a file name or a bare extension. If no extension is found, the whole string is the
    // type. Keys are lower-cased, so "XLS" and "report.xls" find the same entry.
    String sExt = FileUtil.getExtension(pFileType);
    
    if (sExt == null)
    {
      sExt = pFileType;
    }

    htRegisteredParser.put(sExt.toLowerCase(), pClass);
  }
  
  /**
   * Gets the parser for given file type.
   * 
   * @param pFileName the file name containing the extension
   * @return the parser instance
   */
  public static AbstractParser getParser(String pFileName)
  {
    Class<? extends AbstractParser> clazz = getParserClass(pFileName);
    
    try
    {
      // A new parser is created on every call, so the class needs an accessible no-arg
      // constructor. Creation errors are rethrown unchecked.
      return clazz.newInstance();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Gets the parser for given file type.
   * 
   * @param pFileType the file extension
   * @return the parser registered for given extension
   */
  private static Class<? extends AbstractParser> getParserClass(String pFileType)
  {
    String sExt = FileUtil.getExtension(pFileType);
    
    if (sExt == null)
    {
      sExt = pFileType;
    }
    
    sExt = sExt.toLowerCase();

    // Only an exact match of the lower-cased extension counts. An unknown type throws and never
    // returns null.
    for (String sKey : htRegisteredParser.keySet())
    {
      if (sKey.equals(sExt))
      {
        return htRegisteredParser.get(sKey);
      }
    }    
    
    throw new RuntimeException("No parser found for file type '" + pFileType + "'");
  }

  /**
   * Gets the table with the given name and creates it,
   * if it does not exist.
   * 
   * @param pCurrentResult the result table group
   * @param pLoopName the loop name
   * @param pForm <code>true</code> if for a form
   * @return the data book table
   */
  protected XmlNode getDataBook(XmlNode pCurrentResult, AbstractNode.Name pLoopName, boolean pForm)
  {
    XmlNode xmnDataBook = null;
    List<XmlNode> dataBooks = pCurrentResult.getNodes("/databook");
    // With no loop name the index is always -1, so each call appends a new databook whose name is
    // null. The position from indexOf is used directly in the databook list.
    int index = pLoopName == null ? -1 : pCurrentResult.indexOf("/databook/name", pLoopName.getName());
    
    if (index < 0)
    {
      xmnDataBook = new XmlNode("databook");
      xmnDataBook.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, "name", pLoopName == null ? null : pLoopName.getName()));
      
      if (pForm == true)
      {
        xmnDataBook.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, "type", "form"));
      }
      
      pCurrentResult.add(xmnDataBook);
    }
    else
    {
      xmnDataBook = dataBooks.get(index);
    }
    
    return xmnDataBook;
  }

  /**
   * Gets the data row for the given row number. Creates
   * the data row, if the row does not exist.
   * 
   * @param pDataBook the data book
   * @param pRowNumber the number of the row to return
   * @return the requested data row
   */
  protected XmlNode getDataRow(XmlNode pDataBook, int pRowNumber)
  {
    XmlNode xmnDataRow = null;
    
    List<XmlNode> dataRows = pDataBook.getSubNodes();
    int offset;
    int size;
    int rowCount;
    if (dataRows == null)
    {
      rowCount = 0;
    }
    else
    {
      offset = 0;
      size = dataRows.size();
      
      // Skips any leading non-datarow children, such as the name and type attributes, so row
      // numbers count from the first datarow. For example, with name, type and 3 rows: size 5,
      // offset 2, row 1 is child 3.
      while ((offset < size) && !"datarow".equals(dataRows.get(offset).getName()))
      {
        offset++;
      }
      
      rowCount = size - offset;

      if (pRowNumber < rowCount)
      {
        return dataRows.get(pRowNumber + offset);
      }
    }

    // Missing rows are appended up to and including pRowNumber, and the last one is returned. For
    // example, with 3 rows and pRowNumber 5, rows 3, 4 and 5 are created and row 5 is returned.
    while (rowCount <= pRowNumber)
    {
      xmnDataRow = new XmlNode("datarow");
      pDataBook.add(xmnDataRow);    
      rowCount++;
    }
    
    return xmnDataRow;
  }
  
  /**
   * Compares the given files using the given template.
   * 
   * @param pTemplate the template to use for comparing the given two source files
   * @param pSource the source to compare
   * @return differences when comparing both files (valid if no differences exist)
   * @throws Exception in case the compare fails
   */
  public XmlNode compare(File pTemplate, File pSource) throws Exception
  {
    // Both streams are closed in finally, even if the second open fails. Close errors are
    // swallowed so they cannot replace the compare result or its exception.
    FileInputStream fisTemplate = null;
    FileInputStream fisSource = null;
    
    try
    {
      fisTemplate = new FileInputStream(pTemplate);
      fisSource = new FileInputStream(pSource);
      
      return compare(fisTemplate, fisSource);
    }
    finally
    {
      if (fisTemplate != null)
      {
        try
        {
          fisTemplate.close();
        }
        catch (Exception e)
        {
        }
      }
      
      if (fisSource != null)
      {
        try
        {
          fisSource.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Appends an exception log entry to the given result node.
   * 
   * @param pResult the result node
   * @param pMessage the exception message
   */
  public void addExceptionLog(XmlNode pResult, String pMessage)
  {
    // Every message is collected under result/exceptions, so one compare can report many problems
    // instead of stopping at the first.
    pResult.insertNode("/result/exceptions/message", pMessage);
  }
  
  /**
   * Drops the form databook when its row holds no column.
   * 
   * @param pCurrentResult the result node
   * @param pDataBook the form databook
   * @param pDataRow the row of the form databook
   */
  protected void removeEmptyForm(XmlNode pCurrentResult, XmlNode pDataBook, XmlNode pDataRow)
  {
    List<XmlNode> columns = pDataRow.getNodes("/column");
    
    // If no top-level column was found, the form databook is dropped and its nested databooks are
    // moved directly under result. Exceptions are removed and re-added so they stay after the
    // databooks.
    if (columns == null || columns.size() == 0)
    {
      List<XmlNode> dataBooks = pDataRow.getNodes("/databook");

      pCurrentResult.remove(pDataBook);

      XmlNode exceptions = pCurrentResult.removeNode("/exceptions");
      
      if (dataBooks != null)
      {
        for (int i = 0; i < dataBooks.size(); i++)
        {
          pCurrentResult.add(dataBooks.get(i));
        }
      }
      
      if (exceptions != null)
      {
        pCurrentResult.add(exceptions);
      }
    }
  }
  
  /**
   * Converts the given value to a standard value depending on the key type.
   * 
   * @param pTag the current tag
   * @param pValue the value to convert
   * @param pResult holds all logged exceptions
   * @return the converted value
   */
  protected String convertValueToStandard(AbstractNode.Tag pTag, String pValue, XmlNode pResult)
  {
    // Null passes through unchanged, with no conversion and no log entry.
    if (pValue == null)
    {
      return pValue;
    }
    
    AbstractNode.Key key = pTag.getKey();
    String sType = key.getType();
    
    if (AbstractNode.TYPE_DATE.equals(sType))
    {
      DateUtil dateUtil = new DateUtil(key.getParameter());
      
      try
      {
        // Dates are parsed with the tag's pattern and rewritten in DEFAULT_DATE_FORMAT, so all
        // sources share one format.
        return defaultDateFormat.format(dateUtil.parse(pValue));
      }
      catch (Exception pEx)
      {
        addExceptionLog(pResult, "Value \"" + pValue + "\" does not match date format \"" + dateUtil.getDatePattern() + "\" locale [" + LocaleUtil.getDefault() + "]!");
        
        return null;
      }
    }
    else if (AbstractNode.TYPE_NUMBER.equals(sType))
    {
      NumberUtil numberUtil = new NumberUtil(key.getParameter());
      
      try
      {
        String sValue = numberUtil.parse(pValue).toString();
        
        // A parsed whole number printed with a fraction, such as "5.0", is stored as "5".
        if (sValue.endsWith(".0"))
        {
          sValue = sValue.substring(0, sValue.length() - 2);
        }
        
        return sValue;
      }
      catch (Exception pEx)
      {
        addExceptionLog(pResult, "Value \"" + pValue + "\" does not match number format \"" + numberUtil.getNumberPattern() + "\" locale [" + LocaleUtil.getDefault() + "]!");
        
        return null;
      }
    }
    else if (AbstractNode.TYPE_LIST.equals(sType) && !StringUtil.isEmpty(pValue))
    {
      // Non-empty LIST values are mapped through the list parameter. Values without a mapping, and
      // any other types, are returned unchanged.
      OrderedHashtable<String, String> ohtValues = ListOfValues.getKeyValueMapping(key.getParameter(), true);
      String sMapped = ohtValues.get(pValue);
      
      if (sMapped != null)
      {
        return sMapped;
      }
    }
    
    return pValue;
  }
  
  /**
   * Provides the given debug information by using the <code>Logger</code>.
   * 
   * @param pInfo the information to log
   */
  protected void debug(Object... pInfo)
  {
    // The logger is created on first use, for the runtime subclass rather than AbstractParser.
    if (logger == null)
    {
      logger = LoggerFactory.getInstance(getClass());
    }
    
    logger.debug(pInfo);
  }

  /**
   * Provides the given information by using the <code>Logger</code>.
   * 
   * @param pInfo the information to log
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
   * Provides the given error information by using the <code>Logger</code>.
   * 
   * @param pInfo the information to log
   */
  protected void error(Object... pInfo)
  {
    if (logger == null)
    {
      logger = LoggerFactory.getInstance(getClass());
    }
    
    logger.error(pInfo);
  }
  
}   // AbstractParser
