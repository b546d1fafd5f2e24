package com.obnodor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Tests the key/value lists of {@link ListOfValues}.
 */
public class ListOfValuesTest
{
	/**
	 * Entries split at ";", key and value at ":", quotes protect separators, a lone entry maps to 
	 * itself unless it starts with "=".
	 */
	@Test
	public void testGetKeyValueMapping()
	{
		assertEquals("{1=One, 2:x=Two, 3=3}", ListOfValues.getKeyValueMapping("1:One; '2:x':Two;3;=4", true).toString());
		assertEquals("{One=1, Two=2:x, 3=3}", ListOfValues.getKeyValueMapping("1:One; '2:x':Two;3;=4", false).toString());
		assertEquals("{}", ListOfValues.getKeyValueMapping(null, true).toString());
		
		assertThrows(RuntimeException.class, () -> ListOfValues.getKeyValueMapping("1:'One", true));
	}
}
