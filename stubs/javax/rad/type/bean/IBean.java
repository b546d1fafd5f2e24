/*
 * The project's stand-in for the framework interface javax.rad.type.bean.IBean: a record of named
 * values.
 */
package javax.rad.type.bean;

/**
 * The <code>IBean</code> is a record of values, accessed by property name.
 * 
 * @see BeanType
 */
public interface IBean
{
	/**
	 * Gets the value of a property.
	 * 
	 * @param pPropertyName the property name
	 * @return the value, <code>null</code> if the bean has no such property
	 */
	public Object get(String pPropertyName);

	/**
	 * Sets the value of a property. A property that the bean's type does not know is added to it.
	 * 
	 * @param pPropertyName the property name
	 * @param pValue the value
	 * @return the previous value
	 */
	public Object put(String pPropertyName, Object pValue);

	/**
	 * Gets the type of the bean, with its property names.
	 * 
	 * @return the bean type
	 */
	public BeanType getBeanType();
	
}	// IBean
