/*
 * The project's stand-in for the framework class javax.rad.type.bean.Bean: a record of named
 * values.
 */
package javax.rad.type.bean;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The <code>Bean</code> is an {@link IBean} that keeps its values by property name.
 */
public class Bean implements IBean
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the type of the bean. */
	private BeanType beanType;
	
	/** the values by property name. */
	private HashMap<String, Object> hmpValues = new HashMap<String, Object>();
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance of <code>Bean</code> with an empty type of its own.
	 */
	public Bean()
	{
		this(new BeanType());
	}

	/**
	 * Creates a new instance of <code>Bean</code> with a type.
	 * 
	 * @param pBeanType the bean type
	 */
	public Bean(BeanType pBeanType)
	{
		beanType = pBeanType;
	}
	
	//****************************************************************
	// Interface implementation
	//****************************************************************

	/**
	 * {@inheritDoc}
	 */
	public Object get(String pPropertyName)
	{
		return hmpValues.get(pPropertyName);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object put(String pPropertyName, Object pValue)
	{
		if (beanType.getPropertyIndex(pPropertyName) < 0)
		{
			// a new type, so that a type shared with other beans stays as it is
			String[] saNames = beanType.getPropertyNames();
			String[] saNewNames = Arrays.copyOf(saNames, saNames.length + 1);
			saNewNames[saNames.length] = pPropertyName;
			
			beanType = new BeanType(saNewNames);
		}
		
		return hmpValues.put(pPropertyName, pValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public BeanType getBeanType()
	{
		return beanType;
	}
	
}	// Bean
