package com.obnodor.report.parser;

import com.obnodor.report.AbstractNode;
import com.obnodor.util.xml.XmlNode;

import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;

/**
 * The <code>XlsParser</code> reads Excel workbooks, xls and xlsx, that were filled from a template.
 */
public class XlsParser extends AbstractParser
{

  /** Gives the text of a cell as it is shown. */
  private DataFormatter formatter = new DataFormatter();
  
  /**
   * {@inheritDoc}
   */
  @Override
  public XmlNode compare(InputStream pTemplate, InputStream pSource) throws Exception
  {
    Workbook template = WorkbookFactory.create(pTemplate);
    Workbook source = WorkbookFactory.create(pSource);
    
    XmlNode result = XmlNode.createXmlDeclaration();
    XmlNode current = new XmlNode("result");
    result.add(current);
    
    // A form databook with a single row collects columns that appear outside any loop.
    XmlNode databook = getDataBook(current, null, true);
    XmlNode datarow = getDataRow(databook, 0);
    
    // Sheets are paired by position.
    for (int i = 0; i < template.getNumberOfSheets(); i++)
    {
      if (i < source.getNumberOfSheets())
      {
        compare(template.getSheetAt(i), source.getSheetAt(i), result, datarow);
      }
      else
      {
        addExceptionLog(result, "Sheet \"" + template.getSheetName(i) + "\" of template does not exist!");
      }
    }
    
    // The form databook is dropped as XmlParser drops it.
    removeEmptyForm(current, databook, datarow);
    
    return result;
  }
  
  /**
   * Compares a template sheet with a source sheet. Source rows follow the template rows, except
   * that the body of a loop is repeated once for each record.
   * 
   * @param pTemplate the template sheet
   * @param pSource the source sheet
   * @param pResult the result node
   * @param pDataRow the form data row
   */
  private void compare(Sheet pTemplate, Sheet pSource, XmlNode pResult, XmlNode pDataRow)
  {
    int iRow = 0;
    int iSource = 0;
    
    while (iRow <= pTemplate.getLastRowNum())
    {
      Row row = pTemplate.getRow(iRow);
      String sLoop = null;
      int iEnd = -1;
      
      if (row != null)
      {
        for (Cell cell : row)
        {
          String sText = getText(cell);
          
          if (sLoop == null && isTag(sText) && sText.startsWith("[LOOP@"))
          {
            sLoop = sText;
          }
        }
      }
      
      // A loop ends at the next row below with the same tag.
      for (int i = iRow + 1; sLoop != null && iEnd < 0 && i <= pTemplate.getLastRowNum(); i++)
      {
        if (pTemplate.getRow(i) != null)
        {
          for (Cell cell : pTemplate.getRow(i))
          {
            if (sLoop.equals(getText(cell)))
            {
              iEnd = i;
            }
          }
        }
      }
      
      if (iEnd < 0)
      {
        compare(row, pSource, iSource, pResult, pDataRow);
        
        iRow++;
        iSource++;
      }
      else
      {
        XmlNode dataBook = getDataBook(pDataRow, new AbstractNode.Name(sLoop.substring(6, sLoop.length() - 1)), false);
        
        // Records follow one another from the row of the start tag, until the rows below the
        // loop or a record without values.
        for (int iRecord = 0; iSource <= pSource.getLastRowNum()
                              && !isBelowLoop(pTemplate, iEnd + 1, iEnd - iRow - 1, pSource, iSource)
                              && hasValue(pTemplate, iRow + 1, iEnd, pSource, iSource); iRecord++)
        {
          XmlNode datarow = getDataRow(dataBook, iRecord);
          
          for (int i = iRow + 1; i < iEnd; i++, iSource++)
          {
            compare(pTemplate.getRow(i), pSource, iSource, pResult, datarow);
          }
        }
        
        iRow = iEnd + 1;
      }
    }
  }
  
  /**
   * Checks whether a source cell under a tag of the template rows from pFirst to before pEnd 
   * has a value.
   * 
   * @param pTemplate the template sheet
   * @param pFirst the first template row
   * @param pEnd the template row after the last one
   * @param pSource the source sheet
   * @param pSourceRow the source row of the first template row
   * @return <code>true</code> if a source cell under a tag is not blank
   */
  private boolean hasValue(Sheet pTemplate, int pFirst, int pEnd, Sheet pSource, int pSourceRow)
  {
    boolean bValue = false;
    
    for (int i = pFirst; i < pEnd; i++)
    {
      bValue |= compare(pTemplate.getRow(i), pSource, pSourceRow + i - pFirst, null, null);
    }
    
    return bValue;
  }
  
  /**
   * Checks whether the source rows from pSourceRow on are the template rows from pFirst on:
   * the template rows hold at least one text that is no tag, and each such text is the same in
   * the source.
   * 
   * @param pTemplate the template sheet
   * @param pFirst the first template row below the loop
   * @param pCount the number of template rows to check, fewer where the sheet ends
   * @param pSource the source sheet
   * @param pSourceRow the source row of the first template row
   * @return <code>true</code> if the source rows are the template rows below the loop
   */
  private boolean isBelowLoop(Sheet pTemplate, int pFirst, int pCount, Sheet pSource, int pSourceRow)
  {
    boolean bLiteral = false;
    boolean bSame = true;
    
    for (int i = pFirst; i < pFirst + pCount && i <= pTemplate.getLastRowNum(); i++)
    {
      Row rowSource = pSource.getRow(pSourceRow + i - pFirst);
      
      if (pTemplate.getRow(i) != null)
      {
        for (Cell cell : pTemplate.getRow(i))
        {
          String sText = getText(cell);
          
          if (sText != null && !isTag(sText))
          {
            bLiteral = true;
            bSame &= sText.equals(formatter.formatCellValue(rowSource == null ? null : rowSource.getCell(cell.getColumnIndex())));
          }
        }
      }
    }
    
    return bLiteral && bSame;
  }
  
  /**
   * Compares a template row with a source row. A cell that is one tag gives a column, any other
   * text cell must be the same in the source.
   * 
   * @param pTemplate the template row
   * @param pSource the source sheet
   * @param pSourceRow the source row
   * @param pResult the result node
   * @param pDataRow the data row for the columns, <code>null</code> to check the source only
   * @return <code>true</code> if a source cell under a tag is not blank
   */
  private boolean compare(Row pTemplate, Sheet pSource, int pSourceRow, XmlNode pResult, XmlNode pDataRow)
  {
    boolean bValue = false;
    Row rowSource = pSource.getRow(pSourceRow);
    
    if (pTemplate != null)
    {
      for (Cell cell : pTemplate)
      {
        String sText = getText(cell);
        Cell cellSource = rowSource == null ? null : rowSource.getCell(cell.getColumnIndex());
        
        if (isTag(sText) && !sText.startsWith("[LOOP@"))
        {
          bValue |= cellSource != null && cellSource.getCellType() != CellType.BLANK;
          
          if (pDataRow != null)
          {
            AbstractNode.Tag tag = new AbstractNode.Tag(sText.substring(1, sText.length() - 1));
            
            XmlNode xmnColumn = new XmlNode(XmlNode.TYPE_ELEMENT, "column", getValue(tag, cellSource, pResult));
            xmnColumn.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, "name", tag.getKey().getName()));
            pDataRow.add(xmnColumn);
          }
        }
        else if (sText != null && pDataRow != null && !sText.equals(formatter.formatCellValue(cellSource)))
        {
          addExceptionLog(pResult, "Cell " + new CellAddress(pSourceRow, cell.getColumnIndex()).formatAsString() + ": template value \"" + sText 
                                   + "\" does not match value \"" + formatter.formatCellValue(cellSource) + "\"!");
        }
      }
    }
    
    return bValue;
  }
  
  /**
   * Gets the value of a source cell as text.
   * 
   * @param pTag the tag of the template cell
   * @param pCell the source cell
   * @param pResult holds all logged exceptions
   * @return the value in standard format, or <code>null</code> if the cell is blank
   */
  private String getValue(AbstractNode.Tag pTag, Cell pCell, XmlNode pResult)
  {
    if (pCell == null || pCell.getCellType() == CellType.BLANK)
    {
      return null;
    }
    else if (pCell.getCellType() == CellType.NUMERIC)
    {
      if (AbstractNode.TYPE_DATE.equals(pTag.getKey().getType()))
      {
        return defaultDateFormat.format(pCell.getDateCellValue());
      }
      
      // Whole numbers without ".0", and no exponent.
      return BigDecimal.valueOf(pCell.getNumericCellValue()).stripTrailingZeros().toPlainString();
    }
    
    return convertValueToStandard(pTag, formatter.formatCellValue(pCell), pResult);
  }
  
  /**
   * Gets the text of a text cell.
   * 
   * @param pCell the cell
   * @return the text, or <code>null</code> if the cell holds no text
   */
  private String getText(Cell pCell)
  {
    return pCell.getCellType() == CellType.STRING ? pCell.getStringCellValue() : null;
  }
  
  /**
   * Checks whether a text is one tag.
   * 
   * @param pText the text
   * @return <code>true</code> if the text is one tag
   */
  private boolean isTag(String pText)
  {
    return pText != null && pText.startsWith("[") && pText.indexOf(']') == pText.length() - 1;
  }
  
}   // XlsParser
