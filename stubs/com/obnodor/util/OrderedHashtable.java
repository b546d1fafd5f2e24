/*
 * The project's stand-in for the framework class com.obnodor.util.OrderedHashtable: a map that
 * keeps the insertion order, handed on to the JDK's LinkedHashMap.
 */
package com.obnodor.util;

import java.util.LinkedHashMap;

/**
 * The <code>OrderedHashtable</code> is a map that keeps its keys in insertion order.
 * 
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class OrderedHashtable<K, V> extends LinkedHashMap<K, V>
{
}	// OrderedHashtable
