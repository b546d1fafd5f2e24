package com.obnodor.report.xml;

import com.obnodor.report.AbstractTextWorker;
import com.obnodor.report.Image;
import com.obnodor.util.xml.XmlNode;

import java.awt.Color;
import java.util.HexFormat;

/**
 * Fills XML templates. The document is read and written in UTF-8, unless {@link #setEncoding(String)}
 * says otherwise.
 */
public class XmlWorker extends AbstractTextWorker
{

  /**
   * Creates a new instance of <code>XmlWorker</code>, that reads and writes UTF-8.
   */
  public XmlWorker()
  {
    setEncoding("UTF-8");
  }
  
  @Override
  protected void writeColorStart(StringBuilder pDocument, Color pColor)
  {
    // XML has no color, the tag itself stays as the mark.
  }

  @Override
  protected void writeColorEnd(StringBuilder pDocument, Color pColor)
  {
  }

  @Override
  protected String formatValue(String pKey, Object pValue)
  {
    // Images are written as their data in hex, as the XmlParser marks IMAGE columns binary="hex".
    if (pValue instanceof Image)
    {
      return HexFormat.of().formatHex(((Image)pValue).getData());
    }
    
    return XmlNode.getXmlValue(super.formatValue(pKey, pValue));
  }
  
}   // XmlWorker
