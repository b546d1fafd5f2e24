package com.obnodor.report;

/**
 * The inteface for dynamic filling a tag with a value, which is not inside the data, during report generation.
 * 
 * @see AbstractDesign
 */
public interface ICalculatedValue
{
	/**
	 * Gets a value for the tag. The return will be replaced as value for the tag.
	 * @param pTagName the name of tag
	 * @param pFirstNode the data
	 * @return the value for the tag, can be a formatable object
	 */
	public Object getValue(String pTagName, INode pFirstNode);
}
