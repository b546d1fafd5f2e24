package com.obnodor.report.rtf;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnodor.report.Image;
import com.obnodor.report.bean.ListNode;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link RtfWorker}.
 */
public class RtfWorkerTest
{
	/** the start of an RTF document with a font table. */
	private static final String HEADER = "{\\rtf1{\\fonttbl{\\f0 Arial;}}";
	
	/**
	 * Fills an RTF template with a loop.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFillRtf() throws Exception
	{
		ListNode data = new ListNode(bean("TITLE", "Staff"));
		data.setLoopDefinition("emp", new ListNode(bean("NAME", "Anna"), bean("NAME", "Ben")));
		
		assertEquals(HEADER + "Staff\\par Anna\\par Ben\\par }", 
		             fill("report.rtf", HEADER + "[TITLE]\\par [LOOP@emp][NAME]\\par [LOOP@emp]}", data));
	}

	/**
	 * A highlight color is added to an existing color table, or a table is made after the font table.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testColorTable() throws Exception
	{
		ListNode data = new ListNode(bean("A", null));
		
		assertEquals("{\\rtf1{\\fonttbl{\\f0 Arial;}}{\\colortbl;\\red255\\green255\\blue0;}{\\highlight1 [A]}{\\highlight1 [B]}}", 
		             fill("report.rtf", HEADER + "[A][B]}", data));
		assertEquals("{\\rtf1{\\colortbl;\\red255\\green255\\blue0;\n\\red0\\green0\\blue0;\\red255\\green0\\blue0;}"
		             + "{\\highlight1 [A]}{\\highlight3 [LOOP@x]}}", 
		             fill("report.rtf", "{\\rtf1{\\colortbl;\\red255\\green255\\blue0;\n\\red0\\green0\\blue0;}[A][LOOP@x]}", data));
	}

	/**
	 * Values escape the RTF special characters, write new lines as line breaks and other characters 
	 * as unicode; images are pictures in hex.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testFormatValue() throws Exception
	{
		Image png = new Image(new byte[] {(byte)0x89, 'P', 'N', 'G'});
		png.setWidth(10);
		
		ListNode data = new ListNode(bean("T", "a{b}\\c\n\u00fc\u20ac", "P", png, "J", new Image(new byte[] {(byte)0xff, (byte)0xd8})));
		
		assertEquals("a\\{b\\}\\\\c\\line \\u252?\\u8364? {\\pict\\pngblip\\picwgoal150 89504e47} {\\pict\\jpegblip ffd8}", 
		             fill("report.rtf", "[T] [P] [J]", data));
	}
}
