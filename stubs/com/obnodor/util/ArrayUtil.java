/*
 * The project's stand-in for the framework class com.obnodor.util.ArrayUtil: an ArrayList with the
 * constructors that the report code uses.
 */
package com.obnodor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The <code>ArrayUtil</code> is a list of elements, backed by an array.
 * 
 * @param <E> the type of the elements
 */
public class ArrayUtil<E> extends ArrayList<E>
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Creates an empty <code>ArrayUtil</code>.
	 */
	public ArrayUtil()
	{
		super();
	}

	/**
	 * Creates an empty <code>ArrayUtil</code> with an initial capacity.
	 * 
	 * @param pCapacity the initial capacity
	 */
	public ArrayUtil(int pCapacity)
	{
		super(pCapacity);
	}

	/**
	 * Creates an <code>ArrayUtil</code> with the elements of an array, in their order.
	 * 
	 * @param pElements the elements
	 */
	public ArrayUtil(E[] pElements)
	{
		super(Arrays.asList(pElements));
	}

	/**
	 * Creates an <code>ArrayUtil</code> with the elements of a collection, in its iteration order.
	 * 
	 * @param pElements the elements
	 */
	public ArrayUtil(Collection<? extends E> pElements)
	{
		super(pElements);
	}
	
}	// ArrayUtil
