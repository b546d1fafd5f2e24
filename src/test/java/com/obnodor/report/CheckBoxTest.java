package com.obnodor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the values of a {@link CheckBox}.
 */
public class CheckBoxTest
{
	/**
	 * The selected and deselected values split at "," before ";", blank parts default to "Y" and "N",
	 * and a selection matches the selected value case-insensitively.
	 */
	@Test
	public void testValues()
	{
		assertEquals("Ja", new CheckBox("Ja, Nein;x", true).toString());
		assertEquals("Nein;x", new CheckBox("Ja, Nein;x", false).toString());
		assertEquals("N", new CheckBox("X", false).toString());
		assertEquals("Y", new CheckBox(";Off", true).toString());
		
		CheckBox cbx = new CheckBox("Yes;No");
		cbx.setSelection("YES");
		
		assertEquals("Yes", cbx.toString());
		
		// without own value, the raw selection is shown until a selection flag is set
		cbx.setSelection("maybe");
		cbx.setHasValue(false);
		
		assertEquals("maybe", cbx.toString());
		
		cbx.setSelected(true);
		
		assertEquals("Yes", cbx.toString());
	}
}
