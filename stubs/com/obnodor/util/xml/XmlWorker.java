/*
 * The project's stand-in for the framework class com.obnodor.util.xml.XmlWorker: it reads an XML
 * document into XmlNodes with the JDK's SAX parser.
 */
package com.obnodor.util.xml;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The <code>XmlWorker</code> reads an XML document into a declaration node that holds the root element. 
 * The attributes of an element are its first sub nodes, its child elements follow. Its text parts 
 * are trimmed and joined as its value, <code>null</code> when blank. Comments and processing 
 * instructions are dropped.
 * 
 * @see XmlNode
 */
public class XmlWorker
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** whether the document is validated against the XML Schema that it names. */
	private boolean bValidationEnabled = false;
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Sets whether the document is validated against the XML Schema that it names 
	 * (xsi:noNamespaceSchemaLocation).
	 * 
	 * @param pValidationEnabled <code>true</code> to validate
	 */
	public void setValidationEnabled(boolean pValidationEnabled)
	{
		bValidationEnabled = pValidationEnabled;
	}

	/**
	 * Reads an XML document.
	 * 
	 * @param pInput the stream of the document
	 * @return the declaration node, that holds the root element
	 * @throws Exception if the document could not be read, or is not valid
	 */
	public XmlNode read(InputStream pInput) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(bValidationEnabled);
		// keeps the xmlns attributes as attributes
		factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		
		SAXParser parser = factory.newSAXParser();
		
		if (bValidationEnabled)
		{
			parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		}
		
		final XmlNode xmnDeclaration = XmlNode.createXmlDeclaration();
		
		parser.parse(pInput, new DefaultHandler()
		{
			/** the open elements. */
			private Deque<XmlNode> deqOpen = new ArrayDeque<XmlNode>();
			
			/** the current text part. */
			private StringBuilder sbText = new StringBuilder();
			
			/** the position of the reader. */
			private Locator locator;
			
			@Override
			public void setDocumentLocator(Locator pLocator)
			{
				locator = pLocator;
			}
			
			@Override
			public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes)
			{
				XmlNode parent = xmnDeclaration;
				
				if (!deqOpen.isEmpty())
				{
					endText();
					parent = deqOpen.peek();
				}
				
				XmlNode node = new XmlNode(pQName);
				
				if (locator != null)
				{
					node.iLineNumber = locator.getLineNumber();
					node.iColumnNumber = locator.getColumnNumber();
				}
				
				for (int i = 0, iLength = pAttributes.getLength(); i < iLength; i++)
				{
					node.add(new XmlNode(XmlNode.TYPE_ATTRIBUTE, pAttributes.getQName(i), pAttributes.getValue(i)));
				}
				
				parent.add(node);
				
				deqOpen.push(node);
			}
			
			@Override
			public void endElement(String pUri, String pLocalName, String pQName)
			{
				endText();
				
				deqOpen.pop();
			}
			
			@Override
			public void characters(char[] pChars, int pStart, int pLength)
			{
				sbText.append(pChars, pStart, pLength);
			}
			
			@Override
			public void error(SAXParseException pException) throws SAXParseException
			{
				throw pException;
			}
			
			/**
			 * Adds the current text part, trimmed, to the value of the open element; blank parts add nothing.
			 */
			private void endText()
			{
				String sText = sbText.toString().trim();
				
				if (sText.length() > 0)
				{
					XmlNode node = deqOpen.peek();
					
					node.setValue(node.getValue() == null ? sText : node.getValue() + sText);
				}
				
				sbText.setLength(0);
			}
		});
		
		return xmnDeclaration;
	}
	
}	// XmlWorker
