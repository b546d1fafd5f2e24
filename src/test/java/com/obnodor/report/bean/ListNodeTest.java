package com.obnodor.report.bean;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link ListNode}.
 */
public class ListNodeTest
{
	/**
	 * Fills a template from a list of beans with a sub loop.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillRows() throws Exception
	{
		ListNode employees = new ListNode(bean("NAME", "Anna"));
		employees.add(bean("NAME", "Ben"));
		
		ListNode data = new ListNode(bean("TITLE", "Staff"));
		data.setLoopDefinition("employees", employees);
		
		assertEquals("Staff: Anna, Ben, ", fill("r.html", "[TITLE]: [LOOP@employees][NAME], [LOOP@employees]", data));
	}
}
