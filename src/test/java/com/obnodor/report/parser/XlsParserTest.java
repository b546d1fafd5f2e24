package com.obnodor.report.parser;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.xls.XlsWorkerTest.book;
import static com.obnodor.report.xls.XlsWorkerTest.bytes;
import static com.obnodor.report.xls.XlsWorkerTest.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnodor.report.bean.ListNode;
import com.obnodor.util.xml.XmlNode;

import java.io.ByteArrayInputStream;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Tests of {@link XlsParser}.
 */
public class XlsParserTest
{
  /** The template: a form row, a loop and a row below it. */
  private static final String[][] ROWS = {{"Name:", "[NAME]", "[AMOUNT]"}, {"[LOOP@item]"}, {null, "[ITEM]", "[QTY]"}, {"[LOOP@item]"}, {"End", null, "[TOTAL]"}};
  
  /**
   * Reads back an edited report that the worker filled.
   * 
   * @param pFile the file name of the format
   * @throws Exception if the test fails
   */
  @ParameterizedTest
  @ValueSource(strings = {"form.xls", "form.xlsx"})
  void testFilled(String pFile) throws Exception
  {
    ListNode root = new ListNode(bean("NAME", "Ann", "AMOUNT", 1234.5, "TOTAL", 3));
    root.setLoopDefinition("item", new ListNode(bean("ITEM", "a", "QTY", 1), bean("ITEM", "b", "QTY", 2)));
    
    Sheet sheet = fill(pFile, book(pFile, ROWS), root, true);
    sheet.getRow(0).getCell(1).setCellValue("Bob");
    
    XmlNode result = compare(pFile, book(pFile, ROWS), bytes(sheet.getWorkbook()));
    List<XmlNode> rows = result.getNodes("/result/databook/datarow/databook/datarow");
    
    assertEquals("form", result.getNodeValue("/result/databook/type"));
    assertEquals("NAME=Bob AMOUNT=1234.5 TOTAL=3", columns(result.getNode("/result/databook/datarow")));
    assertEquals("item", result.getNodeValue("/result/databook/datarow/databook/name"));
    assertEquals(2, rows.size());
    assertEquals("ITEM=a QTY=1", columns(rows.get(0)));
    assertEquals("ITEM=b QTY=2", columns(rows.get(1)));
    assertNull(result.getNode("/result/exceptions"));
  }
  
  /**
   * A literal that differs, a date cell and number cells.
   * 
   * @param pFile the file name of the format
   * @throws Exception if the test fails
   */
  @ParameterizedTest
  @ValueSource(strings = {"form.xls", "form.xlsx"})
  void testCells(String pFile) throws Exception
  {
    Workbook source = book(pFile, new String[] {"Nome:"});
    Row row = source.getSheetAt(0).getRow(0);
    row.createCell(1).setCellValue(new GregorianCalendar(2024, 1, 29, 13, 30).getTime());
    row.createCell(2).setCellValue(2.5);
    row.createCell(3).setCellValue(5);
    
    XmlNode result = compare(pFile, book(pFile, new String[] {"Name:", "[DAY(DATE=dd.MM.yyyy)]", "[RATE]", "[COUNT(NUMBER)]"}), bytes(source));
    
    assertEquals("DAY=2024-02-29 13:30:00 RATE=2.5 COUNT=5", columns(result.getNode("/result/databook/datarow")));
    assertEquals("Cell A1: template value \"Name:\" does not match value \"Nome:\"!", result.getNodeValue("/result/exceptions/message"));
  }
  
  /**
   * A loop without records gives an empty databook, and the rows below it are read.
   * 
   * @param pFile the file name of the format
   * @throws Exception if the test fails
   */
  @ParameterizedTest
  @ValueSource(strings = {"form.xls", "form.xlsx"})
  void testEmptyLoop(String pFile) throws Exception
  {
    ListNode root = new ListNode(bean("NAME", "Ann", "AMOUNT", 3, "TOTAL", 0));
    root.setLoopDefinition("item", new ListNode());
    
    XmlNode result = compare(pFile, book(pFile, ROWS), bytes(fill(pFile, book(pFile, ROWS), root, true).getWorkbook()));
    
    assertEquals("NAME=Ann AMOUNT=3 TOTAL=0", columns(result.getNode("/result/databook/datarow")));
    assertEquals("item", result.getNodeValue("/result/databook/datarow/databook/name"));
    assertNull(result.getNodes("/result/databook/datarow/databook/datarow"));
    assertNull(result.getNode("/result/exceptions"));
  }
  
  /**
   * Compares a source with a template, with the parser of the file name.
   * 
   * @param pFile the file name
   * @param pTemplate the template
   * @param pSource the source content
   * @return the result
   * @throws Exception if the compare fails
   */
  private static XmlNode compare(String pFile, Workbook pTemplate, byte[] pSource) throws Exception
  {
    return AbstractParser.getParser(pFile).compare(new ByteArrayInputStream(bytes(pTemplate)), new ByteArrayInputStream(pSource));
  }
  
  /**
   * Gets the columns of a data row as text.
   * 
   * @param pRow the data row
   * @return "name=value" of each column, separated by blanks
   */
  private static String columns(XmlNode pRow)
  {
    StringBuilder sbColumns = new StringBuilder();
    
    for (XmlNode column : pRow.getNodes("/column"))
    {
      sbColumns.append(' ').append(column.getNodeValue("/name")).append('=').append(column.getValue());
    }
    
    return sbColumns.substring(1);
  }
  
}   // XlsParserTest
