package com.obnodor.report;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnodor.report.bean.ListNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.rad.io.IFileHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the typed values and the tag parts of {@link AbstractNode}.
 */
public class AbstractNodeTest
{
	/**
	 * Typed tags format dates, numbers, checkboxes and lists, and read images from bytes, streams, 
	 * files and file handles.
	 * 
	 * @param pDir a temporary directory
	 * @throws Exception if the test fails
	 */
	@Test
	public void testTypedValues(@TempDir File pDir) throws Exception
	{
		File file = new File(pDir, "c.png");
		Files.write(file.toPath(), new byte[] {12});
		
		IFileHandle handle = () -> new ByteArrayInputStream(new byte[] {13});
		
		ListNode data = new ListNode(bean("D", new GregorianCalendar(2024, 11, 24).getTime(), "N", 1234.5, "C", "yes", "L", 2, 
		                                  "I1", new byte[] {10}, "I2", new ByteArrayInputStream(new byte[] {11}), "I3", file, "I4", handle));
		
		assertEquals("24.12.2024 1234.50 Yes 2 (1:One;2:Two) 0a 0b 0c 0d", 
		             fill("r.xml", "[D(DATE=dd.MM.yyyy)] [N(NUMBER=0.00)] [C(CHECKBOX=Yes;No)] [L(LIST=1:One;2:Two)] "
		                           + "[I1(IMAGE)] [I2(IMAGE)] [I3(IMAGE)] [I4(IMAGE)]", data));
	}

	/**
	 * A tag splits at the first '!' outside brackets into name and key; the name into record, short 
	 * name and parameter; the key into name, type and parameter.
	 */
	@Test
	public void testTagParts()
	{
		AbstractNode.Tag tag = new AbstractNode.Tag("detail(a!b)#3!AMOUNT(NUMBER=#,##0.00)");
		
		assertEquals("detail(a!b)", tag.getName().getName());
		assertEquals("detail", tag.getName().getShortName());
		assertEquals("a!b", tag.getName().getParameter());
		assertEquals("3", tag.getName().getRecordIdentifier());
		assertEquals("AMOUNT", tag.getKey().getName());
		assertEquals("NUMBER", tag.getKey().getType());
		assertEquals("#,##0.00", tag.getKey().getParameter());
		
		tag = new AbstractNode.Tag("PIC(IMAGE)");
		
		assertNull(tag.getName());
		assertEquals("PIC", tag.getKey().getName());
		assertEquals("IMAGE", tag.getKey().getType());
		assertNull(tag.getKey().getParameter());
	}
}
