/*
 * The project's stand-in for the framework class com.obnodor.util.type.StringParser: it splits a
 * text at a separator that is not quoted.
 */
package com.obnodor.util.type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>StringParser</code> splits a text into the parts between separators. A separator
 * inside single or double quotes does not split, e.g. "'2:x':Two" at ':' gives "2:x" and "Two".
 */
public class StringParser
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the separator. */
	private char chSeparator;
	
	/** whether the quotes are removed from the parts. */
	private boolean bRemoveQuotes = true;
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance of <code>StringParser</code> for a separator.
	 * 
	 * @param pSeparator the separator
	 */
	public StringParser(char pSeparator)
	{
		chSeparator = pSeparator;
	}
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Sets whether the quotes are removed from the parts.
	 * 
	 * @param pRemoveQuotes <code>true</code> to remove the quotes (default), <code>false</code> to keep them
	 */
	public void setRemoveQuotes(boolean pRemoveQuotes)
	{
		bRemoveQuotes = pRemoveQuotes;
	}

	/**
	 * Parses a text into the parts between the separators, each trimmed.
	 * 
	 * @param pText the text
	 * @return the parts
	 * @throws IOException if a quote is not closed
	 */
	public String[] parse(String pText) throws IOException
	{
		List<String> liParts = new ArrayList<String>();
		StringBuilder sbPart = new StringBuilder();
		
		char chQuote = 0;
		
		for (int i = 0, iLength = pText.length(); i < iLength; i++)
		{
			char ch = pText.charAt(i);
			
			if (chQuote != 0)
			{
				// inside quotes, only the closing quote counts
				if (ch == chQuote)
				{
					chQuote = 0;
					
					if (bRemoveQuotes)
					{
						continue;
					}
				}
				sbPart.append(ch);
			}
			else if (ch == '\'' || ch == '"')
			{
				chQuote = ch;
				
				if (!bRemoveQuotes)
				{
					sbPart.append(ch);
				}
			}
			else if (ch == chSeparator)
			{
				liParts.add(sbPart.toString().trim());
				sbPart.setLength(0);
			}
			else
			{
				sbPart.append(ch);
			}
		}
		
		if (chQuote != 0)
		{
			throw new IOException("Quote " + chQuote + " is not closed: " + pText);
		}
		
		liParts.add(sbPart.toString().trim());
		
		return liParts.toArray(new String[liParts.size()]);
	}
	
}	// StringParser
