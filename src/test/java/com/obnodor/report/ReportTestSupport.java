package com.obnodor.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.rad.type.bean.Bean;

/**
 * Helpers for the report tests: beans from key/value pairs and filling a text template.
 */
public final class ReportTestSupport
{
	/**
	 * Invisible constructor, because the <code>ReportTestSupport</code> only has static methods.
	 */
	private ReportTestSupport()
	{
	}

	/**
	 * Creates a bean from key/value pairs.
	 * 
	 * @param pKeyValues the keys and values, alternating
	 * @return the bean
	 */
	public static Bean bean(Object... pKeyValues)
	{
		Bean bean = new Bean();
		
		for (int i = 0; i < pKeyValues.length; i += 2)
		{
			bean.put((String)pKeyValues[i], pKeyValues[i + 1]);
		}
		
		return bean;
	}

	/**
	 * Fills a text template.
	 * 
	 * @param pFileName the file name that selects the worker
	 * @param pTemplate the template text
	 * @param pData the data
	 * @param pHighlightNull whether null values are highlighted
	 * @return the report text
	 * @throws Exception if the report could not be made
	 */
	public static String fill(String pFileName, String pTemplate, INode pData, boolean pHighlightNull) throws Exception
	{
		return new String(fill(pFileName, pTemplate.getBytes(StandardCharsets.UTF_8), pData, pHighlightNull), StandardCharsets.UTF_8);
	}

	/**
	 * Fills a template as a caller does: the worker for the file name loads, fills and saves it.
	 * 
	 * @param pFileName the file name that selects the worker
	 * @param pTemplate the template content
	 * @param pData the data
	 * @param pHighlightNull whether null values are highlighted
	 * @return the report content
	 * @throws Exception if the report could not be made
	 */
	public static byte[] fill(String pFileName, byte[] pTemplate, INode pData, boolean pHighlightNull) throws Exception
	{
		AbstractWorker worker = AbstractWorker.getWorker(pFileName);
		worker.setHightlightNull(pHighlightNull);
		worker.loadDocument(new ByteArrayInputStream(pTemplate));
		worker.fillInData(pData);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		worker.saveDocument(out);
		
		return out.toByteArray();
	}

	/**
	 * Fills a text template with null values highlighted.
	 * 
	 * @param pFileName the file name that selects the worker
	 * @param pTemplate the template text
	 * @param pData the data
	 * @return the report text
	 * @throws Exception if the report could not be made
	 */
	public static String fill(String pFileName, String pTemplate, INode pData) throws Exception
	{
		return fill(pFileName, pTemplate, pData, true);
	}
}
