package com.obnodor.report.bean;

import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link EmptyNode}.
 */
public class EmptyNodeTest
{
	/**
	 * Empty rows fill a loop as often as asked, their tags with the null value.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillEmptyRows() throws Exception
	{
		EmptyNode data = new EmptyNode(1);
		data.setNullValue("_");
		data.setLoopDefinition("rows", new EmptyNode(3));
		data.setLoopDefinition("none", new EmptyNode(0));
		
		assertEquals("<_><_><_>", fill("r.html", "[LOOP@rows]<[NAME]>[LOOP@rows][LOOP@none]x[LOOP@none]", data));
	}
}
