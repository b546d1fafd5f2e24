package com.obnodor.report.bean;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link BeanNode}.
 */
public class BeanNodeTest
{
	/**
	 * Fills a template from hierarchical beans: list properties as loops and indexed records.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillHierarchy() throws Exception
	{
		BeanNode data = new BeanNode(bean("deps", List.of(bean("NAME", "Sales", "emps", List.of(bean("NAME", "Anna"), bean("NAME", "Ben"))))));
		
		assertEquals("Sales: Anna Ben (Ben) Anna", 
		             fill("r.xml", "[LOOP@deps][NAME]:[LOOP@emps] [NAME][LOOP@emps] ([emps#1!NAME])[LOOP@deps] [deps#0!emps#0!NAME]", data));
	}

	/**
	 * A list property holding null is an empty loop, also with a record identifier; a value that is no 
	 * list is an unknown loop.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testNullAndNoList() throws Exception
	{
		BeanNode data = new BeanNode(bean("list", null, "NAME", "x"));
		data.setNullValue("-");
		
		assertEquals("<><->[LOOP@NAME][LOOP@NAME] -", fill("r.xml", "<[LOOP@list]x[LOOP@list]><[LOOP@list#0][NAME][LOOP@list#0]>"
		                                                   + "[LOOP@NAME][LOOP@NAME] [list#3!NAME]", data));
	}
}
