package com.obnodor.report.xls;

import com.obnodor.report.AbstractWorker;
import com.obnodor.report.INode;
import com.obnodor.report.Image;

import java.awt.Color;
import java.awt.Dimension;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellCopyPolicy;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;

/**
 * The <code>XlsWorker</code> fills Excel workbooks, xls and xlsx. The text cells of all sheets are
 * filled as {@link com.obnodor.report.AbstractTextWorker} fills text, and the rows between two cells
 * holding <code>[LOOP@name]</code> are written once for each node of the loop.
 */
public class XlsWorker extends AbstractWorker
{
	/** the workbook to fill. */
	private Workbook workbook = null;
	
	//****************************************************************
	// Implementation of AbstractWorker
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public void loadDocument(InputStream pInput) throws Exception
	{
		// Reads both formats; the workbook writes the format it was read in.
		workbook = WorkbookFactory.create(pInput);
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillInData(INode pData)
	{
		for (Sheet sheet : workbook)
		{
			fillInData(sheet, 0, sheet.getLastRowNum(), pData);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveDocument(OutputStream pOutput) throws Exception
	{
		workbook.write(pOutput);
	}
	
	//****************************************************************
	// Private methods
	//****************************************************************

	/**
	 * Fills the rows of a sheet from pFirst to pLast with the data.
	 * 
	 * @param pSheet the sheet
	 * @param pFirst the first row
	 * @param pLast the last row
	 * @param pData the data
	 * @return the last row of the filled rows, as loops change their count
	 */
	private int fillInData(Sheet pSheet, int pFirst, int pLast, INode pData)
	{
		int iLast = pLast;
		int iRow = pFirst;
		
		while (iRow <= iLast)
		{
			Row row = pSheet.getRow(iRow);
			int iNext = iRow + 1;
			
			if (row != null)
			{
				for (Cell cell : row)
				{
					String sText = getText(cell);
					
					if (sText != null && sText.startsWith("[LOOP@") && sText.indexOf(']') == sText.length() - 1)
					{
						// A loop ends at the next row below with the same tag.
						Cell cellEnd = findCell(pSheet, sText, iRow + 1, iLast);
						
						if (cellEnd == null)
						{
							setColor(cell, COL_MISSING);
						}
						else
						{
							int iEnd = cellEnd.getRowIndex();
							Enumeration<INode> enNodes = pData.getNodes(sText.substring(6, sText.length() - 1));
							
							if (enNodes == null)
							{
								// An unknown loop stays unfilled, with both tags highlighted.
								setColor(cell, COL_UNDEFINEDLOOP);
								setColor(cellEnd, COL_UNDEFINEDLOOP);
								
								iNext = iEnd + 1;
							}
							else
							{
								// The rows below the loop move by as many rows as the loop changed.
								iNext = fillLoop(pSheet, iRow, iEnd, enNodes);
								iLast += iNext - iEnd - 1;
							}
							
							// The rest of the row belongs to the loop.
							break;
						}
					}
					else if (sText != null)
					{
						fillCell(cell, pData);
					}
				}
			}
			
			iRow = iNext;
		}
		
		return iLast;
	}
	
	/**
	 * Writes the body rows of a loop once for each node and removes the rows of the loop. 
	 * 
	 * @param pSheet the sheet
	 * @param pStart the row of the start tag
	 * @param pEnd the row of the end tag
	 * @param pNodes the nodes of the loop
	 * @return the row after the written rows
	 */
	private int fillLoop(Sheet pSheet, int pStart, int pEnd, Enumeration<INode> pNodes)
	{
		int iCount = pEnd - pStart - 1;
		int iPos = pStart;
		
		// Each copy goes above the loop rows, so later moves never touch filled rows, whose
		// pictures would not move with them.
		while (pNodes.hasMoreElements())
		{
			// The node may be the enumeration itself, so it is filled before the next
			// hasMoreElements.
			INode node = pNodes.nextElement();
			
			shiftRows(pSheet, iPos, iCount);
			
			for (int i = 0; i < iCount; i++)
			{
				Row row = pSheet.getRow(iPos + iCount + 1 + i);
				
				if (row != null)
				{
					copyRow(row, pSheet.createRow(iPos + i));
				}
			}
			
			iPos = fillInData(pSheet, iPos, iPos + iCount - 1, node) + 1;
		}
		
		// Removes the start tag, the body and the end tag.
		for (int i = iPos; i <= iPos + iCount + 1; i++)
		{
			Row row = pSheet.getRow(i);
			
			if (row != null)
			{
				pSheet.removeRow(row);
			}
		}
		
		shiftRows(pSheet, iPos + iCount + 2, -iCount - 2);
		
		return iPos;
	}
	
	/**
	 * Moves all rows from a row on, with their heights.
	 * 
	 * @param pSheet the sheet
	 * @param pRow the first row to move
	 * @param pCount the number of rows to move down, negative to move up
	 */
	private void shiftRows(Sheet pSheet, int pRow, int pCount)
	{
		int iLast = pSheet.getLastRowNum();
		
		if (pCount != 0 && pRow <= iLast)
		{
			pSheet.shiftRows(pRow, iLast, pCount, true, false);
			
			// HSSF leaves an empty row where a row moved away and none moved in.
			for (int i = pRow; i <= iLast; i++)
			{
				Row row = pSheet.getRow(i);
				
				if (row != null && (i < pRow + pCount || i > iLast + pCount))
				{
					pSheet.removeRow(row);
				}
			}
		}
	}
	
	/**
	 * Copies a row with its cells, styles and height.
	 * 
	 * @param pSource the row to copy
	 * @param pTarget the new row
	 */
	private void copyRow(Row pSource, Row pTarget)
	{
		// Row itself has no copyRowFrom.
		if (pTarget instanceof HSSFRow)
		{
			((HSSFRow)pTarget).copyRowFrom(pSource, new CellCopyPolicy());
		}
		else
		{
			((XSSFRow)pTarget).copyRowFrom(pSource, new CellCopyPolicy());
		}
	}

	/**
	 * Finds the first cell with a text in the rows from pFirst to pLast.
	 * 
	 * @param pSheet the sheet
	 * @param pText the text
	 * @param pFirst the first row
	 * @param pLast the last row
	 * @return the cell, or <code>null</code> if no cell holds the text
	 */
	private Cell findCell(Sheet pSheet, String pText, int pFirst, int pLast)
	{
		for (int i = pFirst; i <= pLast; i++)
		{
			Row row = pSheet.getRow(i);
			
			if (row != null)
			{
				for (Cell cell : row)
				{
					if (pText.equals(getText(cell)))
					{
						return cell;
					}
				}
			}
		}
		
		return null;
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
	 * Replaces the tags of a text cell with their values.
	 * 
	 * @param pCell the text cell
	 * @param pData the data
	 */
	private void fillCell(Cell pCell, INode pData)
	{
		String sText = pCell.getStringCellValue();
		StringBuilder sbText = new StringBuilder();
		boolean bNull = false;
		
		int iLast = 0;
		int iPos = sText.indexOf('[');
		int iEnd = sText.indexOf(']', iPos + 1);
		
		while (iPos >= 0 && iEnd >= 0)
		{
			Object oValue = pData.get(sText.substring(iPos + 1, iEnd));
			
			// A cell that is one tag takes typed values with their type.
			if (iPos == 0 && iEnd == sText.length() - 1 && setValue(pCell, oValue))
			{
				return;
			}
			
			sbText.append(sText, iLast, iPos);
			
			if (oValue != null)
			{
				sbText.append(oValue);
			}
			else if (isHighlightNull())
			{
				bNull = true;
				
				sbText.append(sText, iPos, iEnd + 1);
			}
			
			iLast = iEnd + 1;
			iPos = sText.indexOf('[', iLast);
			iEnd = sText.indexOf(']', iPos + 1);
		}
		
		if (iLast > 0)
		{
			sbText.append(sText, iLast, sText.length());
			
			if (sbText.length() == 0)
			{
				pCell.setBlank();
			}
			else
			{
				pCell.setCellValue(sbText.toString());
			}
		}
		
		if (bNull)
		{
			setColor(pCell, COL_NOVALUE);
		}
	}
	
	/**
	 * Sets a number, date, boolean or image value with its type.
	 * 
	 * @param pCell the cell
	 * @param pValue the value
	 * @return <code>true</code> if the value was set, <code>false</code> if it has no such type
	 */
	private boolean setValue(Cell pCell, Object pValue)
	{
		if (pValue instanceof Number)
		{
			pCell.setCellValue(((Number)pValue).doubleValue());
		}
		else if (pValue instanceof Date)
		{
			pCell.setCellValue((Date)pValue);
			
			// 0x16 is the built-in format "m/d/yy h:mm"; a date format of the template is kept.
			if (!DateUtil.isCellDateFormatted(pCell))
			{
				copyStyle(pCell).setDataFormat((short)0x16);
			}
		}
		else if (pValue instanceof Boolean)
		{
			pCell.setCellValue(((Boolean)pValue).booleanValue());
		}
		else if (pValue instanceof Image)
		{
			addPicture(pCell, (Image)pValue);
			
			pCell.setBlank();
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds an image as picture anchored at a cell.
	 * 
	 * @param pCell the cell
	 * @param pImage the image
	 */
	private void addPicture(Cell pCell, Image pImage)
	{
		byte[] byData = pImage.getData();
		
		// A JPEG starts with 0xFF, any other image is added as PNG.
		int iPicture = workbook.addPicture(byData, byData.length > 0 && byData[0] == (byte)0xFF ? Workbook.PICTURE_TYPE_JPEG : Workbook.PICTURE_TYPE_PNG);
		
		ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
		anchor.setCol1(pCell.getColumnIndex());
		anchor.setRow1(pCell.getRowIndex());
		
		Picture picture = pCell.getSheet().createDrawingPatriarch().createPicture(anchor, iPicture);
		Dimension dimImage = picture.getImageDimension();
		
		// Scales the image's own size to the width and height that are set.
		picture.resize(pImage.getWidth() < 0 ? 1 : (double)pImage.getWidth() / dimImage.width, 
		               pImage.getHeight() < 0 ? 1 : (double)pImage.getHeight() / dimImage.height);
	}
	
	/**
	 * Fills a cell with a colour.
	 * 
	 * @param pCell the cell
	 * @param pColor the colour
	 */
	private void setColor(Cell pCell, Color pColor)
	{
		CellStyle style = copyStyle(pCell);
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		
		if (workbook instanceof HSSFWorkbook)
		{
			style.setFillForegroundColor(((HSSFWorkbook)workbook).getCustomPalette().findSimilarColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue()).getIndex());
		}
		else
		{
			style.setFillForegroundColor(new XSSFColor(pColor, null));
		}
	}
	
	/**
	 * Gives a cell a copy of its style, to change it for this cell only.
	 * 
	 * @param pCell the cell
	 * @return the new style of the cell
	 */
	private CellStyle copyStyle(Cell pCell)
	{
		CellStyle style = workbook.createCellStyle();
		style.cloneStyleFrom(pCell.getCellStyle());
		
		pCell.setCellStyle(style);
		
		return style;
	}
}
