package com.obnodor.report.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obnodor.util.xml.XmlNode;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * Tests the parser registry of {@link AbstractParser}.
 */
public class AbstractParserTest
{
  /**
   * A caller's own parser, that reports its type.
   */
  public static class CsvParser extends AbstractParser
  {
    @Override
    public XmlNode compare(InputStream pTemplate, InputStream pSource)
    {
      return new XmlNode("csv");
    }
  }

  /**
   * A registered parser compares files of its type, the type is found case-insensitively, and an 
   * unknown type fails.
   * 
   * @throws Exception if the test fails
   */
  @Test
  public void testRegisterParserClass() throws Exception
  {
    AbstractParser.registerParserClass("CSV", CsvParser.class);
    
    assertEquals("csv", AbstractParser.getParser("c:\\data\\form.Csv").compare((InputStream)null, null).getName());
    assertInstanceOf(XmlParser.class, AbstractParser.getParser("form.XML"));
    
    RuntimeException ex = assertThrows(RuntimeException.class, () -> AbstractParser.getParser("form.pdf"));
    assertEquals("No parser found for file type 'form.pdf'", ex.getMessage());
  }
}
