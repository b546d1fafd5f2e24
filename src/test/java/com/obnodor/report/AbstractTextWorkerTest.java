package com.obnodor.report;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnodor.report.bean.ListNode;

import org.junit.jupiter.api.Test;

/**
 * Tests the tag rules of {@link AbstractTextWorker}, with the HTML colors.
 */
public class AbstractTextWorkerTest
{
	/** the start of a yellow highlight. */
	private static final String YELLOW = "<span style=\"background-color: rgb(255,255,0)\">";

	/** the start of a cyan highlight. */
	private static final String CYAN = "<span style=\"background-color: rgb(0,255,255)\">";

	/**
	 * A null value keeps its tag highlighted, or is dropped without highlighting.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testNullValue() throws Exception
	{
		ListNode data = new ListNode(bean("A", "a", "B", null));
		
		assertEquals("a " + YELLOW + "[B]</span> " + YELLOW + "[C]</span>", fill("r.html", "[A] [B] [C]", data));
		assertEquals("a  ", fill("r.html", "[A] [B] [C]", data, false));
		assertEquals("[open", fill("r.html", "[open", data));
	}

	/**
	 * A loop without its closing tag is highlighted red and the rest is filled; a loop that the data 
	 * doesn't know stays unfilled between cyan tags.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testUnclosedAndUnknownLoop() throws Exception
	{
		ListNode data = new ListNode(bean("A", "a"));
		
		assertEquals("<span style=\"background-color: rgb(255,0,0)\">[LOOP@x]</span> a", fill("r.html", "[LOOP@x] [A]", data));
		assertEquals(CYAN + "[LOOP@y]</span>[A]" + CYAN + "[LOOP@y]</span>a", fill("r.html", "[LOOP@y][A][LOOP@y][A]", data));
	}
}
