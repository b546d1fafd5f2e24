package com.obnodor.report.html;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnodor.report.bean.ListNode;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link HtmlWorker}.
 */
public class HtmlWorkerTest
{
	/**
	 * Fills an HTML template: values escaped, new lines as breaks, checkboxes as disabled inputs, a loop.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillHtml() throws Exception
	{
		ListNode data = new ListNode(bean("NOTE", "a<b & \"c\"\nd", "DONE", "Y", "OPEN", "N"));
		data.setLoopDefinition("item", new ListNode(bean("NAME", "x"), bean("NAME", "y")));
		
		assertEquals("<p>a&lt;b &amp; &quot;c&quot;<br/>d</p><input type=\"checkbox\" disabled checked/>"
		             + "<input type=\"checkbox\" disabled/><ul><li>x</li><li>y</li></ul>", 
		             fill("Report.html", "<p>[NOTE]</p>[DONE(CHECKBOX=Y;N)][OPEN(CHECKBOX)]<ul>[LOOP@item]<li>[NAME]</li>[LOOP@item]</ul>", data));
	}
}
