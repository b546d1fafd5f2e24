import com.obnodor.report.AbstractWorker;
import com.obnodor.report.bean.BeanNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import javax.rad.type.bean.Bean;

/**
 * Fills a template with departments and their employees: 
 * <code>java Example template report</code>.
 */
public class Example
{
	/**
	 * Creates a bean from key/value pairs.
	 * 
	 * @param pKeyValues the keys and values, alternating
	 * @return the bean
	 */
	private static Bean bean(Object... pKeyValues)
	{
		Bean bean = new Bean();
		
		for (int i = 0; i < pKeyValues.length; i += 2)
		{
			bean.put((String)pKeyValues[i], pKeyValues[i + 1]);
		}
		
		return bean;
	}
	
	/**
	 * Fills the template named by the first argument and writes the report to the file named by the second.
	 * 
	 * @param pArgs the template and the report file
	 * @throws Exception if the report could not be made
	 */
	public static void main(String[] pArgs) throws Exception
	{
		Bean report = bean("TITLE", "Departments", "CREATED", new Date(), "departments", List.of(
		    bean("NAME", "Sales", "employees", List.of(bean("NAME", "Anna Berger", "SALARY", 4250.5), 
		                                               bean("NAME", "Ben Cole", "SALARY", 3900))),
		    bean("NAME", "Research", "employees", List.of(bean("NAME", "Clara Diaz", "SALARY", 5120.75)))));
		
		AbstractWorker worker = AbstractWorker.getWorker(pArgs[0]);
		worker.loadDocument(new FileInputStream(pArgs[0]));
		worker.fillInData(new BeanNode(report));
		worker.saveDocument(new FileOutputStream(pArgs[1]));
		
		System.out.println("Report written to " + pArgs[1]);
	}
}
