/*
 * The project's stand-in for the framework class com.obnodor.util.xml.XmlNode: a node of an XML
 * tree, with the path access that the report code calls.
 */
package com.obnodor.util.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The <code>XmlNode</code> is an element, an attribute or the declaration of an XML document. 
 * Paths are relative to the node: "/a/b" steps to the sub nodes named a, then to theirs named b.
 * 
 * @see XmlWorker
 */
public class XmlNode
{
	//****************************************************************
	// Constants
	//****************************************************************

	/** the node type of an element. */
	public static final short TYPE_ELEMENT = 1;
	
	/** the node type of an attribute. */
	public static final short TYPE_ATTRIBUTE = 2;
	
	/** the node type of the xml declaration. */
	private static final short TYPE_DECLARATION = 7;
	
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the node type. */
	private short shType;
	
	/** the name of the node. */
	private String sName;
	
	/** the value of the node. */
	private String sValue;
	
	/** the parent node. */
	private XmlNode xmnParent;
	
	/** the sub nodes, attributes included. */
	private List<XmlNode> liSubNodes;
	
	/** the line where the reader found the node. */
	int iLineNumber = -1;

	/** the column where the reader found the node. */
	int iColumnNumber = -1;
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new element.
	 * 
	 * @param pName the element name
	 */
	public XmlNode(String pName)
	{
		this(TYPE_ELEMENT, pName, null);
	}

	/**
	 * Creates a new node.
	 * 
	 * @param pType the node type, {@link #TYPE_ELEMENT} or {@link #TYPE_ATTRIBUTE}
	 * @param pName the node name
	 * @param pValue the node value
	 */
	public XmlNode(short pType, String pName, String pValue)
	{
		shType = pType;
		sName = pName;
		sValue = pValue;
	}
	
	/**
	 * Creates the document node, that writes the xml declaration and holds the root element.
	 * 
	 * @return the declaration node
	 */
	public static XmlNode createXmlDeclaration()
	{
		return new XmlNode(TYPE_DECLARATION, null, null);
	}
	
	//****************************************************************
	// Overwritten methods
	//****************************************************************

	/**
	 * Gets the node and its sub nodes as XML text.
	 * 
	 * @return the XML text
	 */
	@Override
	public String toString()
	{
		StringBuilder sbXml = new StringBuilder();
		
		toString(sbXml, "");
		
		return sbXml.toString();
	}
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Gets the node type.
	 * 
	 * @return 1 element, 2 attribute, 7 xml declaration
	 */
	public short getType()
	{
		return shType;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name of the node
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value of the node
	 */
	public String getValue()
	{
		return sValue;
	}

	/**
	 * Sets the value.
	 * 
	 * @param pValue the value of the node
	 */
	public void setValue(String pValue)
	{
		sValue = pValue;
	}

	/**
	 * Gets the parent node.
	 * 
	 * @return the parent, <code>null</code> if the node was not added to another
	 */
	public XmlNode getParent()
	{
		return xmnParent;
	}

	/**
	 * Gets the line where the reader found the node.
	 * 
	 * @return the line number, -1 for a node made in code
	 */
	public int getLineNumber()
	{
		return iLineNumber;
	}

	/**
	 * Gets the column where the reader found the node.
	 * 
	 * @return the column number, -1 for a node made in code
	 */
	public int getColumnNumber()
	{
		return iColumnNumber;
	}

	/**
	 * Appends a sub node.
	 * 
	 * @param pNode the sub node
	 */
	public void add(XmlNode pNode)
	{
		if (liSubNodes == null)
		{
			liSubNodes = new ArrayList<XmlNode>();
		}
		
		liSubNodes.add(pNode);
		pNode.xmnParent = this;
	}

	/**
	 * Removes a sub node.
	 * 
	 * @param pNode the sub node
	 */
	public void remove(XmlNode pNode)
	{
		if (liSubNodes != null && liSubNodes.remove(pNode))
		{
			pNode.xmnParent = null;
		}
	}

	/**
	 * Gets the sub nodes, attributes included.
	 * 
	 * @return the sub nodes in order, <code>null</code> while there are none
	 */
	public List<XmlNode> getSubNodes()
	{
		if (liSubNodes == null || liSubNodes.isEmpty())
		{
			return null;
		}
		
		return liSubNodes;
	}

	/**
	 * Gets all nodes that a path reaches.
	 * 
	 * @param pPath the path, e.g. "/databook/datarow"
	 * @return the nodes in order, <code>null</code> when none
	 */
	public List<XmlNode> getNodes(String pPath)
	{
		List<XmlNode> liNodes = new ArrayList<XmlNode>();
		liNodes.add(this);
		
		for (String sStep : pPath.split("/"))
		{
			if (sStep.length() > 0)
			{
				List<XmlNode> liNext = new ArrayList<XmlNode>();
				
				for (XmlNode node : liNodes)
				{
					if (node.liSubNodes != null)
					{
						for (XmlNode subNode : node.liSubNodes)
						{
							if (sStep.equals(subNode.sName))
							{
								liNext.add(subNode);
							}
						}
					}
				}
				
				liNodes = liNext;
			}
		}
		
		return liNodes.isEmpty() ? null : liNodes;
	}

	/**
	 * Gets the first node that a path reaches.
	 * 
	 * @param pPath the path
	 * @return the node, or <code>null</code>
	 */
	public XmlNode getNode(String pPath)
	{
		List<XmlNode> liNodes = getNodes(pPath);
		
		return liNodes == null ? null : liNodes.get(0);
	}

	/**
	 * Gets the value of the first node that a path reaches.
	 * 
	 * @param pPath the path
	 * @return the value, or <code>null</code>
	 */
	public String getNodeValue(String pPath)
	{
		XmlNode node = getNode(pPath);
		
		return node == null ? null : node.sValue;
	}

	/**
	 * Gets the position of a node by the value of its sub node. For "/databook/name", it is the position 
	 * within getNodes("/databook") of the first databook whose "name" sub node has the value.
	 * 
	 * @param pPath the path, its last step names the sub node
	 * @param pValue the value
	 * @return the position, -1 when none
	 */
	public int indexOf(String pPath, String pValue)
	{
		int iPos = pPath.lastIndexOf('/');
		
		List<XmlNode> liNodes = getNodes(pPath.substring(0, iPos));
		
		if (liNodes != null)
		{
			for (int i = 0, iSize = liNodes.size(); i < iSize; i++)
			{
				XmlNode node = liNodes.get(i).getNode(pPath.substring(iPos));
				
				if (node != null && Objects.equals(pValue, node.sValue))
				{
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Inserts a node with a value. The missing steps of the path are made, at each step the first 
	 * existing node is used, and a new node is always appended for the last step.
	 * 
	 * @param pPath the path, e.g. "/result/exceptions/message"
	 * @param pValue the value of the new node
	 * @return the new node
	 */
	public XmlNode insertNode(String pPath, String pValue)
	{
		String[] saSteps = pPath.substring(pPath.indexOf('/') + 1).split("/");
		
		XmlNode node = this;
		
		for (int i = 0; i < saSteps.length - 1; i++)
		{
			XmlNode next = node.getNode("/" + saSteps[i]);
			
			if (next == null)
			{
				next = new XmlNode(saSteps[i]);
				node.add(next);
			}
			
			node = next;
		}
		
		XmlNode xmnNew = new XmlNode(TYPE_ELEMENT, saSteps[saSteps.length - 1], pValue);
		node.add(xmnNew);
		
		return xmnNew;
	}

	/**
	 * Removes the first node that a path reaches from its parent.
	 * 
	 * @param pPath the path
	 * @return the removed node, or <code>null</code>
	 */
	public XmlNode removeNode(String pPath)
	{
		XmlNode node = getNode(pPath);
		
		if (node != null)
		{
			node.xmnParent.remove(node);
		}
		
		return node;
	}
	
	/**
	 * Escapes a text for XML.
	 * 
	 * @param pText the text
	 * @return the text with &amp;, &lt;, &gt;, &quot; and &apos; escaped
	 */
	public static String getXmlValue(String pText)
	{
		if (pText == null)
		{
			return null;
		}
		
		StringBuilder sbValue = new StringBuilder(pText.length());
		
		for (int i = 0, iLength = pText.length(); i < iLength; i++)
		{
			char ch = pText.charAt(i);
			
			switch (ch)
			{
				case '&':
					sbValue.append("&amp;");
					break;
				case '<':
					sbValue.append("&lt;");
					break;
				case '>':
					sbValue.append("&gt;");
					break;
				case '"':
					sbValue.append("&quot;");
					break;
				case '\'':
					sbValue.append("&apos;");
					break;
				default:
					sbValue.append(ch);
			}
		}
		
		return sbValue.toString();
	}
	
	//****************************************************************
	// Private methods
	//****************************************************************

	/**
	 * Writes the node and its sub nodes as XML text, one element a line.
	 * 
	 * @param pXml the XML text
	 * @param pIndent the indentation of the node
	 */
	private void toString(StringBuilder pXml, String pIndent)
	{
		if (shType == TYPE_DECLARATION)
		{
			pXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			
			if (liSubNodes != null)
			{
				for (XmlNode node : liSubNodes)
				{
					node.toString(pXml, pIndent);
				}
			}
			
			return;
		}
		
		pXml.append(pIndent);
		pXml.append('<');
		pXml.append(sName);
		
		boolean bElements = false;
		
		if (liSubNodes != null)
		{
			for (XmlNode node : liSubNodes)
			{
				if (node.shType != TYPE_ATTRIBUTE)
				{
					bElements = true;
				}
				else if (node.sValue != null)
				{
					pXml.append(' ');
					pXml.append(node.sName);
					pXml.append("=\"");
					pXml.append(getXmlValue(node.sValue));
					pXml.append('"');
				}
			}
		}
		
		if (sValue == null && !bElements)
		{
			pXml.append("/>\n");
			
			return;
		}
		
		pXml.append('>');
		
		if (sValue != null)
		{
			pXml.append(getXmlValue(sValue));
		}
		
		if (bElements)
		{
			pXml.append('\n');
			
			for (XmlNode node : liSubNodes)
			{
				if (node.shType != TYPE_ATTRIBUTE)
				{
					node.toString(pXml, pIndent + "  ");
				}
			}
			
			pXml.append(pIndent);
		}
		
		pXml.append("</");
		pXml.append(sName);
		pXml.append(">\n");
	}
	
}	// XmlNode
