/*
 * Renders report output as HTML for the text worker base. A color region becomes a span with an
 * rgb background, which the matching end call closes. A CheckBox becomes a disabled checkbox input
 * that shows its selection state. Any other value is formatted by the base class, passed through
 * XmlNode.getXmlValue, and has its newlines turned into br tags.
 */
package com.obnodor.report.html;

import com.obnodor.report.AbstractTextWorker;
import com.obnodor.report.CheckBox;
import com.obnodor.util.type.StringUtil;
import com.obnodor.util.xml.XmlNode;

import java.awt.Color;

/**
 * Interprets given {@link XmlNode} and captures extracted data into HTML format.
 */
public class HtmlWorker extends AbstractTextWorker
{

  @Override
  protected void writeColorStart(StringBuilder pDocument, Color pColor)
  {
    // Example: a Color of 255, 0, 0 yields <span style="background-color: rgb(255,0,0)">.
    pDocument.append("<span style=\"background-color: rgb(");
    pDocument.append(pColor.getRed());
    pDocument.append(",");
    pDocument.append(pColor.getGreen());
    pDocument.append(",");
    pDocument.append(pColor.getBlue());
    pDocument.append(")\">");
  }

  @Override
  protected void writeColorEnd(StringBuilder pDocument, Color pColor)
  {
    pDocument.append("</span>");
  }

  @Override
  public String formatValue(String pKey, Object pValue)
  {
    if (pValue != null && pValue instanceof CheckBox)
    {
      if (((CheckBox)pValue).isSelected())
      {
        return "<input type=\"checkbox\" disabled checked/>";
      }
      
      return "<input type=\"checkbox\" disabled/>";
    }
    
    // The br tags are inserted only after getXmlValue has run, so that call never sees them.
    String sValue = XmlNode.getXmlValue(super.formatValue(pKey, pValue));
    return StringUtil.replace(sValue, "\n", "<br/>");
  }
  
}   // HtmlWorker
