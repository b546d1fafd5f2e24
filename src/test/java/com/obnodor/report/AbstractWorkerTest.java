package com.obnodor.report;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obnodor.report.bean.ListNode;
import com.obnodor.report.html.HtmlWorker;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * Tests the worker registry of {@link AbstractWorker}.
 */
public class AbstractWorkerTest
{
	/**
	 * A caller's own worker, that writes colors as "*".
	 */
	public static class StarWorker extends AbstractTextWorker
	{
		@Override
		protected void writeColorStart(StringBuilder pResult, Color pColor)
		{
			pResult.append('*');
		}

		@Override
		protected void writeColorEnd(StringBuilder pResult, Color pColor)
		{
			pResult.append('*');
		}
	}

	/**
	 * A registered worker fills files of its type, and the type is found case-insensitively.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testRegisterWorkerClass() throws Exception
	{
		AbstractWorker.registerWorkerClass("Design.STAR", StarWorker.class);

		assertEquals("Hi Anna *[AGE]*", fill("c:\\letter.star", "Hi [NAME] [AGE]", new ListNode(bean("NAME", "Anna"))));
		assertInstanceOf(HtmlWorker.class, AbstractWorker.getWorker("Report.HTML"));
		assertInstanceOf(HtmlWorker.class, AbstractWorker.getWorker("html"));
		
		RuntimeException ex = assertThrows(RuntimeException.class, () -> AbstractWorker.getWorker("report.pdf"));
		assertEquals("No worker found for file type 'report.pdf'", ex.getMessage());
	}
}
