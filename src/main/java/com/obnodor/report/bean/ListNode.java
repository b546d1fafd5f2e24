package com.obnodor.report.bean;

import com.obnodor.report.AbstractDataNode;
import com.obnodor.util.ArrayUtil;

import java.util.Iterator;
import java.util.List;

import javax.rad.type.bean.Bean;
import javax.rad.type.bean.BeanType;
import javax.rad.type.bean.IBean;

/**
 * The <code>ListNode</code> provides access to an list of {@link IBean} objects
 * throug the {@link AbstractDataNode} interface.
 * 
 * @see BeanNode
 */
public class ListNode extends AbstractDataNode implements Iterable<IBean>
{
	//****************************************************************
	// Instance members
	//****************************************************************

	/** the nodes. */
	private List<IBean> liNodes;
	
	/** the union bean type. */
	private BeanType beanType;
	
	/** the current position. */
	private int iPosition = -1;

	//****************************************************************
	// Constructor
	//****************************************************************
	
	/**
	 * Creates a new instance of <code>ListNode</code> with a array of records.
	 * @param pBeans the records as beans
	 */
	public ListNode(IBean... pBeans)
	{
		if (pBeans != null)
		{
			// A null array gives an empty list, so the other methods never meet a null list.
			liNodes = new ArrayUtil<IBean>(pBeans);
		}
		else
		{
			liNodes = new ArrayUtil<IBean>();
		}
	}

	/**
	 * Creates a new instance of <code>ListNode</code> with a list of records.
	 * @param pBeans the records as beans
	 */
	public ListNode(List<IBean> pBeans)
	{
		liNodes = new ArrayUtil<IBean>(pBeans);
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
		// getRow is valid only after this returned true. At position -1, list access fails.
		if (iPosition + 1 < liNodes.size())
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
		// Reads the backing list at the current position, so add or remove calls during iteration
		// shift which record is returned.
		return liNodes.get(iPosition);
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected IBean createEmptyBean()
	{
		// The union of property names over all records, in first-seen order, e.g. {a,b} and {b,c}
		// give a,b,c. It is computed once and cached, so records added later do not extend it.
		if (beanType == null)
		{
			ArrayUtil<String> liProperties = new ArrayUtil<String>();
			
			for (IBean bean : liNodes)
			{
				for (String sName : bean.getBeanType().getPropertyNames())
				{
					if (liProperties.indexOf(sName) < 0)
					{
						liProperties.add(sName);
					}
				}
			}
			
			beanType = new BeanType(liProperties.toArray(new String[liProperties.size()]));
		}
		
		return new Bean(beanType);
	}

	/**
     * {@inheritDoc}
     */
    public Iterator<IBean> iterator()
	{
		return liNodes.iterator();
	}
	
	/**
	 * Adds a record.
	 * @param pBean the bean for the record
	 */
	public void add(IBean pBean)
	{
		liNodes.add(pBean);
	}
	
	/**
	 * Removes a record.
	 * @param pBean a bean with the same data as record
	 */
	public void remove(IBean pBean)
	{
		liNodes.remove(pBean);
	}
	
	/**
	 * Removes the record with the given index.
	 * @param pIndex the index of the record (0-n)
	 */
	public void remove(int pIndex)
	{
		liNodes.remove(pIndex);
	}
	
	/**
	 * Removes all records.
	 */
	public void clear()
	{
	    liNodes.clear();
	}
}
