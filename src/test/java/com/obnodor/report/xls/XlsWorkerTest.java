package com.obnodor.report.xls;

import static com.obnodor.report.ReportTestSupport.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnodor.report.INode;
import com.obnodor.report.ReportTestSupport;
import com.obnodor.report.bean.ListNode;
import com.obnodor.util.type.NumberUtil;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.StringJoiner;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Tests of {@link XlsWorker}; its helpers serve the parser tests too.
 */
public class XlsWorkerTest
{
	/**
	 * Fills tags, a typed tag, a number and a loop, and checks the rows below the loop.
	 * 
	 * @param pFile the file name of the format
	 * @throws Exception if the test fails
	 */
	@ParameterizedTest
	@ValueSource(strings = {"report.xls", "report.xlsx"})
	void testFill(String pFile) throws Exception
	{
		Workbook template = book(pFile, new String[] {"Dear [NAME]!", "[AMOUNT(NUMBER=#,##0.00)]", "[AMOUNT]"}, new String[] {"[LOOP@item]"},
		                        new String[] {"[ITEM]", "[QTY]"}, new String[] {null, "[LOOP@item]"}, new String[] {"Total"});
		template.getSheetAt(0).getRow(4).setHeight((short)600);
		
		ListNode root = new ListNode(bean("NAME", "Ann", "AMOUNT", 1234.5));
		root.setLoopDefinition("item", new ListNode(bean("ITEM", "a", "QTY", 1), bean("ITEM", "b", "QTY", 2)));
		
		Sheet sheet = fill(pFile, template, root, true);
		
		assertEquals("Dear Ann!|" + new NumberUtil("#,##0.00").format(1234.5) + "|1234.5", text(sheet, 0));
		assertEquals(1234.5, sheet.getRow(0).getCell(2).getNumericCellValue());
		assertEquals(2, sheet.getRow(2).getCell(1).getNumericCellValue());
		assertEquals("a|1", text(sheet, 1));
		assertEquals("b|2", text(sheet, 2));
		assertEquals("Total", text(sheet, 3));
		assertEquals(600, sheet.getRow(3).getHeight());
		assertEquals(3, sheet.getLastRowNum());
	}
	
	/**
	 * Null values, a loop without end and a loop that the data doesn't know are highlighted; 
	 * without highlighting null values are removed.
	 * 
	 * @param pFile the file name of the format
	 * @throws Exception if the test fails
	 */
	@ParameterizedTest
	@ValueSource(strings = {"report.xls", "report.xlsx"})
	void testHighlight(String pFile) throws Exception
	{
		String[][] saRows = {{"[NONE]", "a [NONE] b"}, {"[LOOP@open]"}, {"[LOOP@other]"}, {"[X]"}, {"[LOOP@other]"}};
		
		Sheet sheet = fill(pFile, book(pFile, saRows), new ListNode(bean("X", 1)), true);
		
		assertEquals("[NONE]|a [NONE] b", text(sheet, 0));
		assertEquals("[LOOP@open]", text(sheet, 1));
		assertEquals("[X]", text(sheet, 3));
		assertEquals(Color.YELLOW, color(sheet, 0, 0));
		assertEquals(Color.YELLOW, color(sheet, 0, 1));
		assertEquals(Color.RED, color(sheet, 1, 0));
		assertEquals(Color.CYAN, color(sheet, 2, 0));
		assertEquals(Color.CYAN, color(sheet, 4, 0));
		
		sheet = fill(pFile, book(pFile, saRows), new ListNode(bean("X", 1)), false);
		
		assertEquals("|a  b", text(sheet, 0));
		assertEquals(FillPatternType.NO_FILL, sheet.getRow(0).getCell(1).getCellStyle().getFillPattern());
	}
	
	/**
	 * Creates a workbook with one sheet of text cells.
	 * 
	 * @param pFile the file name, "x" at its end gives xlsx
	 * @param pRows the texts of the rows, <code>null</code> for no cell
	 * @return the workbook
	 */
	public static Workbook book(String pFile, String[]... pRows)
	{
		Workbook book = pFile.endsWith("x") ? new XSSFWorkbook() : new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		
		for (int i = 0; i < pRows.length; i++)
		{
			Row row = sheet.createRow(i);
			
			for (int j = 0; j < pRows[i].length; j++)
			{
				if (pRows[i][j] != null)
				{
					row.createCell(j).setCellValue(pRows[i][j]);
				}
			}
		}
		
		return book;
	}
	
	/**
	 * Writes a workbook.
	 * 
	 * @param pBook the workbook
	 * @return the file content
	 * @throws Exception if writing fails
	 */
	public static byte[] bytes(Workbook pBook) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pBook.write(out);
		
		return out.toByteArray();
	}
	
	/**
	 * Fills a template with the worker of the file name, saves and reads it.
	 * 
	 * @param pFile the file name
	 * @param pTemplate the template
	 * @param pData the data
	 * @param pHighlight whether null values are highlighted
	 * @return the first sheet of the saved report
	 * @throws Exception if filling fails
	 */
	public static Sheet fill(String pFile, Workbook pTemplate, INode pData, boolean pHighlight) throws Exception
	{
		return WorkbookFactory.create(new ByteArrayInputStream(ReportTestSupport.fill(pFile, bytes(pTemplate), pData, pHighlight))).getSheetAt(0);
	}
	
	/**
	 * Gets the shown texts of a row.
	 * 
	 * @param pSheet the sheet
	 * @param pRow the row
	 * @return the texts of the cells, separated by "|"
	 */
	private static String text(Sheet pSheet, int pRow)
	{
		StringJoiner sjText = new StringJoiner("|");
		
		for (Cell cell : pSheet.getRow(pRow))
		{
			sjText.add(new DataFormatter().formatCellValue(cell));
		}
		
		return sjText.toString();
	}
	
	/**
	 * Gets the fill colour of a cell.
	 * 
	 * @param pSheet the sheet
	 * @param pRow the row
	 * @param pColumn the column
	 * @return the colour
	 */
	private static Color color(Sheet pSheet, int pRow, int pColumn)
	{
		Object oColor = pSheet.getRow(pRow).getCell(pColumn).getCellStyle().getFillForegroundColorColor();
		
		if (oColor instanceof HSSFColor)
		{
			short[] shRgb = ((HSSFColor)oColor).getTriplet();
			
			return new Color(shRgb[0], shRgb[1], shRgb[2]);
		}
		
		byte[] byRgb = ((XSSFColor)oColor).getRGB();
		
		return new Color(byRgb[0] & 255, byRgb[1] & 255, byRgb[2] & 255);
	}
}
