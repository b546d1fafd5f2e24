package com.obnodor.report.bean;

import com.obnodor.report.AbstractNode;
import com.obnodor.report.INode;
import com.obnodor.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Iterator;

import javax.rad.type.bean.Bean;
import javax.rad.type.bean.IBean;

/**
 * Implementation of the {@link INode} interface based on the {@link IBean} as data. The 
 * implementation supports two cases of {@link INode#get(String)}:
 * <ul>
 *   <li>
 *      For a simple value object, the value will be extracted directly out of the bean via the given key.
 *   </li>
 *   <li>
 *      If the key contains a record identifier, the method {@link INode#getNodes(String)} will used 
 *      and the value will be taken from the first item of the result.
 *   </li>
 * </ul>
 * The implementation of {@link INode#getNodes(String)} supports two cases:
 * <ul>
 *   <li>
 *      A key with a numeric record identifier indicates to take only the item with this index from the
 *      list of the bean.
 *   </li>
 *   <li>
 *      If no record identifier is defined in the key, all items of the list will be used. {@link IBean} items
 *      are wrapped into a <code>BeanNode</code>, all other items are returned as {@link INode}.
 *   </li>
 * </ul>
 */
public class BeanNode extends AbstractNode
{
	/** Holds the bean data. */
	private IBean bean;
	
	public BeanNode(IBean pBean)
	{
		bean = pBean;
	}

	/**
     * {@inheritDoc}
     */
    public Object get(String pKey)
	{
		Tag tag = new Tag(pKey);
		Name name = tag.getName();
		
		// A key with a record identifier is resolved through getNodes on the name part. The key
		// part is then looked up in the first matching node.
		if (name != null && name.getRecordIdentifier() != null) 
		{
		    Enumeration<INode> enNodes = getNodes(name.toString());
		    
		    // Null means the property is not a list. Both that case and an empty result yield the
		    // formatted null value.
		    if (enNodes == null)
		    {
		    	return formatValue(tag, null);
		    }
		    else if (enNodes.hasMoreElements())
		    {
		    	INode node = enNodes.nextElement();
		    	// The child's value is returned as is; this node does not format it again.
		    	return node.get(tag.getKey().toString());
		    }
		    else
		    {
				return formatValue(tag, null);
		    }
		}
		else
		{
			return formatValue(tag, bean.get(tag.getKey().getName()));
		}
	}

	/**
     * {@inheritDoc}
     */
	@SuppressWarnings("unchecked")
    public Enumeration<INode> getNodes(String pKey)
	{
	  Name name = new Name(pKey);		
		
	  long lIndex = -1;
	  
	  if (name.getRecordIdentifier() != null) 
	  {
	  	try 
	  	{
	  		// A non-numeric identifier leaves the index at -1, so all records are returned.
	  		lIndex = Long.parseLong(name.getRecordIdentifier()); 
	  	}
	  	catch (NumberFormatException nfe)
	  	{
	  		// not a numeric index, all records are used
	  	}
	  }
	  
		Object obj = bean.get(name.getName());

		// A declared property holding null counts as an empty list, so the caller gets an empty
		// enumeration instead of null.
		if (obj == null && bean.getBeanType().getPropertyIndex(name.getName()) >= 0)
		{
			obj = new ArrayUtil(0);
		}
		
		final Object objList = obj;
					
		if (objList instanceof Iterable)
		{
			if (lIndex < 0)
			{
				return new Enumeration<INode>()
				{
					Iterator<IBean> i = ((Iterable<IBean>)objList).iterator();
					
          			public boolean hasMoreElements()
          			{
          				return i.hasNext();
          			}
          				
          			public INode nextElement()
          			{
          				Object oNext = i.next();
          				
          				if (oNext instanceof IBean)
          				{
          					BeanNode bn = new BeanNode((IBean)oNext);
          					// Children inherit this node's null value, so missing values render
          					// the same at every nesting level.
          					bn.setNullValue(getNullValue());
        					return bn; 
          				}
          				else
          				{
          					// Items that are not beans must implement INode, or this cast throws
          					// ClassCastException.
          					return (INode)oNext;
          				}
          			}
				};
			}
			else
			{
				Iterator<IBean> it = ((Iterable<IBean>)objList).iterator(); 
				
				long lPos = -1;
				
				IBean bnTemp = null;
			  
				// Walks to the zero-based position: index 2 stops on the third item. A shorter
				// list leaves lPos below lIndex.
				while (lPos < lIndex && it.hasNext())
				{
					lPos++;
					
					bnTemp = it.next();
				}
				
				final IBean bnIndexData;
				
				if (lPos == lIndex)
				{
					bnIndexData = bnTemp;
				}
				else
				{
					// An index past the end yields one empty bean, so its tags render as null
					// values instead of failing.
					bnIndexData = new Bean();
				}
				
				// delivers exactly one node
				return new Enumeration<INode>()
			    {
					// hasMoreElements advances the counter itself, so it is true only on its first
					// call. A second check before nextElement already reports no elements.
					short shIndex = -1;
					
	        		public boolean hasMoreElements()
	        		{
	        			shIndex++;
	        			
	        			return shIndex < 1;
	        		}
	        			
	        		public INode nextElement()
	        		{
	        			BeanNode bn = new BeanNode(bnIndexData);
	        			bn.setNullValue(getNullValue());
	        			return bn;
	        		}
			    };
			}
		}
		else
		{
			// Null marks a non-list property; get() turns it into the formatted null value.
			return null;
		}
	}
	
	/**
	 * Gets the bean for which this node holds the data.
	 * @return the bean
	 */
	public IBean getBean()
	{
		return bean;
	}
}
