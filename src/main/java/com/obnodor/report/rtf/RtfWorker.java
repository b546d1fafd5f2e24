package com.obnodor.report.rtf;

import com.obnodor.report.AbstractTextWorker;
import com.obnodor.report.Image;

import java.awt.Color;
import java.util.HexFormat;

/**
 * Fills RTF templates.
 */
public class RtfWorker extends AbstractTextWorker
{

  @Override
  protected void writeColorStart(StringBuilder pDocument, Color pColor)
  {
    // The highlight refers to the color table in the document header, which is already written to
    // the result. A missing color is added to the table, a missing table is made after the font table.
    String sColor = "\\red" + pColor.getRed() + "\\green" + pColor.getGreen() + "\\blue" + pColor.getBlue();
    int iIndex = 1;
    
    int iTable = pDocument.indexOf("{\\colortbl");
    
    if (iTable < 0)
    {
      int iPos = pDocument.indexOf("{\\fonttbl");
      
      if (iPos < 0)
      {
        iPos = pDocument.indexOf("{\\rtf1") + 6;
      }
      else
      {
        // Moves to the end of the font table group, escaped braces don't count.
        int iDepth = 0;
        
        do
        {
          char ch = pDocument.charAt(iPos);
          
          if (ch == '\\')
          {
            iPos++;
          }
          else if (ch == '{')
          {
            iDepth++;
          }
          else if (ch == '}')
          {
            iDepth--;
          }
          
          iPos++;
        }
        while (iDepth > 0);
      }
      
      pDocument.insert(iPos, "{\\colortbl;" + sColor + ";}");
    }
    else
    {
      int iEnd = pDocument.indexOf("}", iTable);
      
      // Entry 0 is the text before the first ';', so the index of a color is its position.
      String[] saEntries = pDocument.substring(iTable + 10, iEnd).split(";", -1);
      
      iIndex = 0;
      
      while (iIndex < saEntries.length - 1 && !saEntries[iIndex].replaceAll("\\s", "").equals(sColor))
      {
        iIndex++;
      }
      
      if (iIndex == saEntries.length - 1)
      {
        pDocument.insert(iEnd, sColor + ";");
      }
    }
    
    pDocument.append("{\\highlight");
    pDocument.append(iIndex);
    pDocument.append(' ');
  }

  @Override
  protected void writeColorEnd(StringBuilder pDocument, Color pColor)
  {
    pDocument.append('}');
  }

  @Override
  protected String formatValue(String pKey, Object pValue)
  {
    if (pValue instanceof Image)
    {
      Image image = (Image)pValue;
      byte[] byData = image.getData();
      
      // PNG data starts with 0x89 "PNG", other data is written as JPEG. The size is given in twips,
      // 15 to a pixel.
      StringBuilder sbPicture = new StringBuilder("{\\pict");
      
      if (byData.length > 3 && byData[1] == 'P' && byData[2] == 'N' && byData[3] == 'G')
      {
        sbPicture.append("\\pngblip");
      }
      else
      {
        sbPicture.append("\\jpegblip");
      }
      
      if (image.getWidth() >= 0)
      {
        sbPicture.append("\\picwgoal");
        sbPicture.append(image.getWidth() * 15);
      }
      
      if (image.getHeight() >= 0)
      {
        sbPicture.append("\\pichgoal");
        sbPicture.append(image.getHeight() * 15);
      }
      
      sbPicture.append(' ');
      sbPicture.append(HexFormat.of().formatHex(byData));
      sbPicture.append('}');
      
      return sbPicture.toString();
    }
    
    String sValue = super.formatValue(pKey, pValue);
    StringBuilder sbValue = new StringBuilder(sValue.length());
    
    for (int i = 0, iLength = sValue.length(); i < iLength; i++)
    {
      char ch = sValue.charAt(i);
      
      if (ch == '\\' || ch == '{' || ch == '}')
      {
        sbValue.append('\\');
        sbValue.append(ch);
      }
      else if (ch == '\n')
      {
        sbValue.append("\\line ");
      }
      else if (ch > 127)
      {
        // RTF takes the signed 16-bit code, and '?' for readers without unicode
        sbValue.append("\\u");
        sbValue.append((short)ch);
        sbValue.append('?');
      }
      else
      {
        sbValue.append(ch);
      }
    }
    
    return sbValue.toString();
  }
  
}   // RtfWorker
