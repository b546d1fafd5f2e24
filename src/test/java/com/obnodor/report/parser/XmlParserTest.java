package com.obnodor.report.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obnodor.util.xml.XmlNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

/**
 * Tests the {@link XmlParser}.
 */
public class XmlParserTest
{
  /**
   * Compares a source with a template through the parser for XML files.
   * 
   * @param pTemplate the template
   * @param pSource the source
   * @return the result
   * @throws Exception if the compare fails
   */
  private static XmlNode compare(String pTemplate, String pSource) throws Exception
  {
    return AbstractParser.getParser("form.xml").compare(new ByteArrayInputStream(pTemplate.getBytes(StandardCharsets.UTF_8)),
                                                        new ByteArrayInputStream(pSource.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Reads a filled form: form values in standard form, an image column and loop rows.
   * 
   * @throws Exception if the test fails
   */
  @Test
  public void testCompareForm() throws Exception
  {
    XmlNode result = compare("<f><born>[BORN(DATE=dd.MM.yyyy)]</born><sum>[SUM(NUMBER=#,##0.00)]</sum><kind>[KIND(LIST=1:One;2:Two)]</kind>"
                             + "<pic>[PIC(IMAGE)]</pic><items>[LOOP@item]<item><n>[N]</n></item>[LOOP@item]</items></f>",
                             "<f><born>24.12.1990</born><sum>1,234.00</sum><kind>1</kind><pic>0a0b</pic>"
                             + "<items><item><n>a</n></item><item><n>b</n></item></items></f>");
    
    XmlNode form = result.getNode("/result/databook/datarow");
    
    assertEquals("form", result.getNodeValue("/result/databook/type"));
    assertEquals("1990-12-24 00:00:00", form.getNodeValue("/column"));
    assertEquals("1234", form.getNodes("/column").get(1).getValue());
    assertEquals("One", form.getNodes("/column").get(2).getValue());
    assertEquals("hex", form.getNodes("/column").get(3).getNodeValue("/binary"));
    assertEquals("item", form.getNodeValue("/databook/name"));
    assertEquals("b", form.getNodes("/databook/datarow/column").get(1).getValue());
    assertNull(result.getNode("/result/exceptions"));
  }

  /**
   * A form without columns outside loops gives the loop databook directly under result, after 
   * which the exceptions follow.
   * 
   * @throws Exception if the test fails
   */
  @Test
  public void testLoopOnly() throws Exception
  {
    XmlNode result = compare("<a><i>[LOOP@i]<v>[V]</v>[LOOP@i]</i><c>x</c></a>", "<a><i><v>1</v><v>2</v></i><c>y</c></a>");
    
    assertEquals("i", result.getNodeValue("/result/databook/name"));
    assertEquals(2, result.getNodes("/result/databook/datarow").size());
    assertEquals("exceptions", result.getNode("/result").getSubNodes().get(1).getName());
  }

  /**
   * Each mismatch is one message: literal values, tag names, missing and extra tags, and values that 
   * don't match their format.
   * 
   * @throws Exception if the test fails
   */
  @Test
  public void testMismatchMessages() throws Exception
  {
    XmlNode result = compare("<f><c>x</c><d>[D(DATE=dd.MM.yyyy)]</d><n>[N(NUMBER=#,##0)]</n><t/><m/></f>",
                             "<f><c>y</c><d>1990</d><n>z</n><u/></f>\n");
    
    assertEquals("[Value for template tag <c> \"x\" does not match value \"y\"!, "
                 + "Value \"1990\" does not match date format \"dd.MM.yyyy\" locale [en_US]!, "
                 + "Value \"z\" does not match number format \"#,##0\" locale [en_US]!, "
                 + "Tag <t> of template does not match tag <u>!, "
                 + "Tag <m> of template does not exist! (Line: 1, Column: 4)]", 
                 result.getNodes("/result/exceptions/message").stream().map(XmlNode::getValue).toList().toString());
    assertNull(result.getNodeValue("/result/databook/datarow/column"));
    
    result = compare("<f><c/></f>", "<f><c/><x/></f>");
    
    assertEquals("Tag <x> does not exist in template!", result.getNodeValue("/result/exceptions/message"));
  }

  /**
   * A source is validated against the schema that the template names.
   * 
   * @param pDir a temporary directory
   * @throws Exception if the test fails
   */
  @Test
  public void testSchemaValidation(@TempDir File pDir) throws Exception
  {
    File xsd = new File(pDir, "f.xsd");
    Files.writeString(xsd.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"f\">"
                                    + "<xs:complexType><xs:sequence><xs:element name=\"v\" type=\"xs:int\"/></xs:sequence>"
                                    + "</xs:complexType></xs:element></xs:schema>");
    
    String sRoot = "<f xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"" + xsd.toURI() + "\">";
    
    assertEquals("5", compare(sRoot + "<v>[V]</v></f>", sRoot + "<v>5</v></f>").getNodeValue("/result/databook/datarow/column"));
    assertThrows(SAXParseException.class, () -> compare(sRoot + "<v>[V]</v></f>", sRoot + "<v>x</v></f>"));
  }
}
