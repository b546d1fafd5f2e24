/*
 * Checks a round trip through the report XML handling. A template with a note placeholder and an
 * item loop is filled from a bean list, and the output is checked for escaped text. The parser
 * then compares the template with the report, and the test reads the values back from the result
 * tree.
 */
package com.obnodor.report.xml;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnodor.report.bean.ListNode;
import com.obnodor.report.parser.AbstractParser;
import com.obnodor.util.xml.XmlNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link XmlWorker} of reports.
 */
public class XmlWorkerTest
{
	/** the template. */
	private static final String TEMPLATE = "<order><note>[NOTE]</note><items>[LOOP@item]<item><name>[NAME]</name></item>[LOOP@item]</items></order>";
	
	/**
	 * Fills an XML template in UTF-8 with escaped values, and reads the report back with the XmlParser.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillAndReadBack() throws Exception
	{
		// The note mixes '<', '&', '>' and a non-ASCII letter, so both XML escaping and UTF-8
		// encoding are exercised.
		ListNode data = new ListNode(bean("NOTE", "<\u00e4&>"));
		// Two rows under loop item should repeat the item block twice, Tea before Cake.
		data.setLoopDefinition("item", new ListNode(bean("NAME", "Tea"), bean("NAME", "Cake")));
		
		String sReport = fill("order.xml", TEMPLATE, data);
		
		assertEquals("<order><note>&lt;\u00e4&amp;&gt;</note><items><item><name>Tea</name></item><item><name>Cake</name></item></items></order>", 
		             sReport);
		
		// Both sides are encoded as UTF-8 bytes so the non-ASCII letter reaches the parser intact.
		XmlNode result = AbstractParser.getParser("order.xml").compare(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)), 
		                                                               new ByteArrayInputStream(sReport.getBytes(StandardCharsets.UTF_8)));
		
		XmlNode form = result.getNode("/result/databook/datarow");
		
		assertEquals("<\u00e4&>", form.getNodeValue("/column"));
		// Within the first datarow, a nested databook holds one datarow per loop pass, so index 1
		// is the second item.
		assertEquals("Cake", form.getNodes("/databook/datarow").get(1).getNodeValue("/column"));
		assertNull(result.getNode("/result/exceptions"));
	}
}
