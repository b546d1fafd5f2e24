package com.obnodor.report.bean;

import com.obnodor.report.AbstractDataNode;

import javax.rad.type.bean.Bean;
import javax.rad.type.bean.IBean;

/**
 * The <code>EmptyNode</code> can used as fallback data source for generation, if no
 * other data is available.
 * 
 * @see BeanNode
 */
public class EmptyNode extends AbstractDataNode
{
	//****************************************************************
	// Instance members
	//****************************************************************

	/** the empty bean. */
	private static IBean bean;

	/** the records. */
	private int iRowCount;

	/** the current position. */
	private int iPosition = -1;

	//****************************************************************
	// Constructor
	//****************************************************************
	
	/**
	 * Creates a new instance of <code>EmptyNode</code> with a record count.
	 * @param pRowCount the number of records
	 */
	public EmptyNode(int pRowCount)
	{
		// The bean is static, so each construction replaces the instance shared by all EmptyNode
		// objects.
		bean = new Bean();
		iRowCount = pRowCount;
	}

	//****************************************************************
	// Implementation of AbstractDataNode
	//****************************************************************	
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected boolean initialize() throws Exception
	{
		iPosition = -1;
		return true;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected void reset()
	{
		iPosition = -1;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected boolean next()
	{
		// Yields exactly pRowCount rows, e.g. 3 gives positions 0, 1, 2. Zero or a negative count
		// gives none.
		if (iPosition + 1 < iRowCount)
		{
			iPosition++;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected IBean getRow()
	{
		// Every position returns the same empty bean, so all tags resolve to null values.
		return bean;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected IBean createEmptyBean()
	{
		return new Bean();
	}
}
