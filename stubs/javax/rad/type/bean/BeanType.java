/*
 * The project's stand-in for the framework class javax.rad.type.bean.BeanType: the property names
 * of a bean.
 */
package javax.rad.type.bean;

/**
 * The <code>BeanType</code> holds the property names of a bean, in their order.
 */
public class BeanType
{
	//****************************************************************
	// Instance member variables
	//****************************************************************

	/** the property names. */
	private String[] saPropertyNames;
	
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates a new instance of <code>BeanType</code> with property names.
	 * 
	 * @param pPropertyNames the property names
	 */
	public BeanType(String... pPropertyNames)
	{
		saPropertyNames = pPropertyNames == null ? new String[0] : pPropertyNames.clone();
	}
	
	//****************************************************************
	// User-Interface
	//****************************************************************

	/**
	 * Gets the index of a property.
	 * 
	 * @param pPropertyName the property name
	 * @return the index of the property, -1 if the type has no such property
	 */
	public int getPropertyIndex(String pPropertyName)
	{
		for (int i = 0; i < saPropertyNames.length; i++)
		{
			if (saPropertyNames[i].equals(pPropertyName))
			{
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Gets the property names.
	 * 
	 * @return the property names, in their order
	 */
	public String[] getPropertyNames()
	{
		return saPropertyNames.clone();
	}
	
}	// BeanType
