package com.obnodor.report;

import static com.obnodor.report.ReportTestSupport.bean;
import static com.obnodor.report.ReportTestSupport.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnodor.report.AbstractDataNode.LoopCondition;
import com.obnodor.report.bean.EmptyNode;
import com.obnodor.report.bean.ListNode;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Tests the loop rules of {@link AbstractDataNode}, with {@link ListNode}s.
 */
public class AbstractDataNodeTest
{
	/**
	 * Creates a list of rows with the values "1", "2" and "3" for N.
	 * 
	 * @return the rows
	 */
	private static ListNode rows()
	{
		return new ListNode(bean("N", "1"), bean("N", "2"), bean("N", "3"));
	}

	/**
	 * Sub loops are used in the cycles of the parent loop that their condition names.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testLoopConditions() throws Exception
	{
		ListNode rows = rows();
		rows.setLoopDefinition("f", new ListNode(bean("V", "F")), LoopCondition.First);
		rows.setLoopDefinition("l", new ListNode(bean("V", "L")), LoopCondition.Last);
		rows.setLoopDefinition("ef", new ListNode(bean("V", "EF")), LoopCondition.ExceptFirst);
		rows.setLoopDefinition("el", new ListNode(bean("V", "EL")), LoopCondition.ExceptLast);

		EmptyNode data = new EmptyNode(1);
		data.setLoopDefinition("rows", rows);
		
		assertEquals("<1 F EL><2 EF EL><3 L EF>", fill("r.html", "[LOOP@rows]<[N][LOOP@f] [V][LOOP@f][LOOP@l] [V][LOOP@l]"
		             + "[LOOP@ef] [V][LOOP@ef][LOOP@el] [V][LOOP@el]>[LOOP@rows]", data));
	}

	/**
	 * The parent counts the rows of a sub loop per parent row (COUNT) and over all (OVERALLCOUNT).
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testCounts() throws Exception
	{
		ListNode dep = new ListNode(bean("D", "x"), bean("D", "y"));
		dep.setLoopDefinition("emp", rows());
		
		EmptyNode data = new EmptyNode(1);
		data.setLoopDefinition("dep", dep);
		
		assertEquals("x: 1/1 2/2 3/3 =3; y: 1/4 2/5 3/6 =3; 6", 
		             fill("r.html", "[LOOP@dep][D]:[LOOP@emp] [dep.emp.COUNT]/[dep.emp.OVERALLCOUNT][LOOP@emp] =[dep.emp.COUNT]; [LOOP@dep]"
		                            + "[*.emp.OVERALLCOUNT]", data));
	}

	/**
	 * A record identifier reads one row of a sub loop, as value or as loop; a row past the end is empty.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testIndexedRows() throws Exception
	{
		EmptyNode data = new EmptyNode(1);
		data.setLoopDefinition("rows", rows());

		assertEquals("2 1 <3> ", fill("r.html", "[rows#1!N] [rows#0!N] [LOOP@rows#2]<[N]>[LOOP@rows#2] [rows#5!N]", data, false));
	}

	/**
	 * Parameters come before row values, and a calculated value is evaluated with the current row.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testParameters() throws Exception
	{
		ListNode rows = rows();
		rows.setParameter("N", "param");
		rows.setParameter("CALC", (ICalculatedValue)(pTagName, pNode) -> pTagName + pNode.get("V"));
		rows.setLoopDefinition("sub", new ListNode(bean("V", "v")));
		
		assertEquals("param CALCnull", fill("r.html", "[N] [CALC]", rows));
		
		rows.removeParameter("N");
		
		assertEquals("1", fill("r.html", "[N]", rows));
	}

	/**
	 * Values fall through to the parent loop with their type, unless inheriting is off; then the 
	 * unknown parameter handler answers, and the null value stands for missing values.
	 * 
	 * @throws Exception if the test fails
	 */
	@Test
	public void testInheritedAndUnknownValues() throws Exception
	{
		ListNode sub = new ListNode(bean("V", "v"));
		
		ListNode data = new ListNode(bean("D", new Date(0), "P", "parent"));
		data.setLoopDefinition("sub", sub);
		
		assertEquals("<v 1970 parent>", fill("r.html", "[LOOP@sub]<[V] [D(DATE=yyyy)] [P]>[LOOP@sub]", data));

		sub.setInheritValues(false);
		sub.setNullValue("-");
		sub.setUnknownParameterHandler(new ListNode(bean("X", "handler")));

		assertEquals("<v handler>", fill("r.html", "[LOOP@sub]<[V] [X]>[LOOP@sub]", data));
		
		sub.setUnknownParameterHandler(null);
		
		assertNull(data.get("MISSING"));
		assertEquals("<v - ->", fill("r.html", "[LOOP@sub]<[V] [P] [X]>[LOOP@sub]", data));
	}
}
