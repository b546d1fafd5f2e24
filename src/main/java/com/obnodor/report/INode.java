package com.obnodor.report;

import java.util.Enumeration;

/**
 * Supports random access of data to fill out the template in any order. The template consists of tags
 * and each tag is replaced with a value contained in a node. Nodes can have child nodes, which allows
 * hierarchical data, for example departments which have employees.
 */
public interface INode
{
	/**
	 * Gets the value.
	 * @param pKey the tag key
	 * @return the value
	 */
	public Object get(String pKey);
	
	/**
	 * Gets the child nodes of this node.
	 * @param pKey the name of child node
	 * @return the nodes with the child name
	 */
	public Enumeration<INode> getNodes(String pKey);
}
