package com.obnodor.report;

import com.obnodor.util.type.StringUtil;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * Abstract implementation for text document workers.
 */
public abstract class AbstractTextWorker extends AbstractWorker
{
	
	//-----------------------------------------------------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * stores the document as text, it could contain tags which should be filled with
	 * data before returning the document.
	 */
	private String document = null;

	/** the encoding used for loading and saving the document */
	private String  encoding = "ISO-8859-1";
	
	//-----------------------------------------------------------------------------------------------------------------
	// Implementation for IWorker
	//-----------------------------------------------------------------------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	public void loadDocument(InputStream pInputStream) throws Exception
	{
		// Uses the worker's encoding, ISO-8859-1 unless changed.
		loadDocument(pInputStream, encoding);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void fillInData(INode pData)
	{
		// The filled text replaces the stored document, so a second call works on the already
		// filled result.
		StringBuilder result = new StringBuilder(document.length());
		
		fillInData(document, pData, result);
		
		setDocument(result.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveDocument(OutputStream pOutputStream) throws Exception
	{
		saveDocument(pOutputStream, encoding);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// Abstract methods
	//-----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Write color change to start the highlighting.
	 * 
	 * @param pResult the {@code StringBuilder} for adding the color change string
	 * @param pColor the color to use
	 */
	protected abstract void writeColorStart(StringBuilder pResult, Color pColor);
	
	/**
	 * Write color change to end the highlighting.
	 * 
	 * @param pResult the {@code StringBuilder} for adding the color change string
	 * @param pColor the color to use
	 */
	protected abstract void writeColorEnd(StringBuilder pResult, Color pColor);
	
	//-----------------------------------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Loads the document contents from a stream as text.
	 * 
	 * @param pInputStream the stream to load the document from
	 * @param pEncoding a specific encoding to use
	 * @throws Exception if the document could not be loaded
	 */
	public void loadDocument(InputStream pInputStream, String pEncoding) throws Exception
	{
		InputStreamReader reader = new InputStreamReader(pInputStream, pEncoding);

		char[] buffer = new char[8192];
		
		StringBuilder result = new StringBuilder(buffer.length);
		
		int len = reader.read(buffer);

		while (len > 0)
		{
			result.append(buffer, 0, len);
			
			len = reader.read(buffer);
		}

		// Closes the caller's stream.
		pInputStream.close();

		setDocument(result.toString());
	}

	/**
	 * Saves the current document to a stream.
	 * 
	 * @param pOutputStream the stream to save the document to
	 * @param pEncoding a specific encoding to use
	 * @throws Exception if the document could not be saved
	 */
	public void saveDocument(OutputStream pOutputStream, String pEncoding) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter(pOutputStream, pEncoding);

		writer.write(document);

		// Closing the writer flushes it and also closes the caller's stream.
		writer.close();
	}

	/**
	 * Replaces the placeholders in the document and stores the result in the buffer.
	 * 
	 * @param pDocument the document for processing
	 * @param pData the data root
	 * @param pResult the placeholder for the document
	 */
	private void fillInData(String pDocument, INode pData, StringBuilder pResult)
	{
		int last = 0;
		
		// A tag runs from '[' to the next ']'. An '[' with no later ']' ends the scan and the rest
		// is copied verbatim.
		int pos = pDocument.indexOf('[');
		while (pos >= 0)
		{
			int end = pDocument.indexOf(']', pos+1);

			if (end >= 0)
			{
				pResult.append(pDocument.substring(last, pos));
				
				String tag = pDocument.substring(pos, end+1);
				String key = pDocument.substring(pos+1, end);

				if (key.startsWith("LOOP@"))
				{
					// A loop ends at the next identical tag, so "[LOOP@x]body[LOOP@x]" repeats the
					// body once per row; an inner loop with the same tag would end the outer one
					// early.
					int endLoop = pDocument.indexOf(tag, end+1);
					if (endLoop < 0)
					{
						// Without a closing tag only the opening tag is highlighted, and the text
						// after it is processed as ordinary content.
						writeColorStart(pResult, COL_MISSING);
		
						pResult.append(tag);
		
						writeColorEnd(pResult, COL_MISSING);
					}
					else
					{
						Enumeration<INode> nodes = pData.getNodes(key.substring(5));
	
						String newDocument = pDocument.substring(end+1, endLoop);

						// Moves past the closing tag so scanning resumes after the loop.
						end = endLoop + tag.length() - 1;
	
						// An unknown loop is copied unfilled, with both tags highlighted.
						if (nodes == null)
						{
							writeColorStart(pResult, COL_UNDEFINEDLOOP);
			
							pResult.append(tag);
			
							writeColorEnd(pResult, COL_UNDEFINEDLOOP);
	
							pResult.append(newDocument);
	
							writeColorStart(pResult, COL_UNDEFINEDLOOP);
			
							pResult.append(tag);
			
							writeColorEnd(pResult, COL_UNDEFINEDLOOP);
						}
						else
						{
							// The body is filled once per row, with that row's node as data.
							while (nodes.hasMoreElements())
								fillInData(newDocument, nodes.nextElement(), pResult);
						}
					}
				}
				else
				{
					Object value = pData.get(key);
					// A missing value drops the tag unless null highlighting is on.
					if (value == null)
					{
						if (isHighlightNull())
						{
							writeColorStart(pResult, COL_NOVALUE);
	
							pResult.append(tag);
	
							writeColorEnd(pResult, COL_NOVALUE);
						}
					}
					else
					{
						String sFormattedValue = formatValue(key, value);
					
						// An element without a value, such as a checkbox for null, shows its
						// formatted text, or the tag itself when that text is null.
						if (value instanceof Element && !((Element)value).hasValue())
						{
							if (sFormattedValue != null)
							{
								pResult.append(sFormattedValue);
							}
							else
							{
								if (isHighlightNull())
								{
									writeColorStart(pResult, COL_NOVALUE);
								}
									
								pResult.append(tag);
								
								if (isHighlightNull())
								{
									writeColorEnd(pResult, COL_NOVALUE);
								}
							}
						}
						else
						{
							pResult.append(sFormattedValue);
						}
					}
				}

				last = end + 1;
				pos = pDocument.indexOf('[', last);
			}
			else
				pos = -1;
		}
		
		pResult.append(pDocument.substring(last));
	}

	/**
	 * Gets the document.
	 * 
	 * @return the document
	 */
	protected String getDocument()
	{
		return document;
	}
	
	/**
	 * Sets the document.
	 * 
	 * @param pDocument the document
	 */
	protected void setDocument(String pDocument)
	{
		document = pDocument;
	}
	
	/**
	 * Formats the value as string.
	 * 
	 * @param pKey the key (like data provider key)
	 * @param pValue the value
	 * @return the formatted value
	 */
	protected String formatValue(String pKey, Object pValue)
	{
		return StringUtil.toString(pValue);
	}
	
	/**
	 * Sets the encoding used when reading from and writing to streams.
	 * 
	 * @param pEncoding the encoding
	 * @see #getEncoding()
	 */
	public void setEncoding(String pEncoding)
	{
		encoding = pEncoding;
	}
	
	/**
	 * Gets the encoding used when reading from and writing to streams.
	 * 
	 * @return the encoding
	 * @see #setEncoding(String)
	 */
	public String getEncoding()
	{
		return encoding;
	}

}
