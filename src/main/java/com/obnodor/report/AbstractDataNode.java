package com.obnodor.report;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.rad.type.bean.IBean;

/**
 * Base class for all nodes which provide data to be placed in a document. The data is organized as loops, a loop in this terminology is just a
 * collection of data records with a list of data parameters in it's scope.
 */
public abstract class AbstractDataNode extends AbstractNode implements Enumeration<INode>
{

	//-----------------------------------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------------------------------

	/** Per default added parameter that includes the overall count for a loop. */
	public static final String PARAM_COUNT_OVERALL = "OVERALLCOUNT";
	/** Per default added parameter that includes the count for a loop. */
	public static final String PARAM_COUNT = "COUNT";

	//-----------------------------------------------------------------------------------------------------------------
	// Classes
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Defines in which loop cycles a sub loop should be used.
	 */
	public enum LoopCondition
	{
		/** Subloop should valid in any cycle */
		Always,
		/** Subloop should valid except the first cycle */
		ExceptFirst,
		/** Subloop should be used only in the first cycle */
		First,
		/** Subloop should valid except the last cycle */
		ExceptLast,
		/** Subloop should be used only in the last cycle */
		Last;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------------------------------------------------

	/** known sub-loops */
	private Hashtable<String, AbstractDataNode> loops = new Hashtable<String, AbstractDataNode>();

	/** the parent of this loop */
	private AbstractDataNode parent;

	/** the name of the loop, which could be referenced in a tag to access the loop data. */
	private String sLoopName = "*";

	/** the condition on which the sub loop is valid */
	private LoopCondition condition;

	/** has this loop definition been initialized? */
	private boolean bInitialized = false;

	/** parameter values used in field values */
	private HashMap<String, Object> htParameters;

	/** is data available for this loop? */
	private boolean bDataAvailable = false;

	/** is the data row of this loop the first row? */
	private boolean bFirst = false;

	/** is the data row of this loop the last row? */
	private boolean bLast = false;

	/** the current data row of the loop */
	private IBean bnRow;

	/** a node for handling unknown parameters. */
	private INode ndUnknownParameter;

	/** cache of the rows fetched for indexed access */
	private Hashtable<Long, IBean> htIndexedData = null;

	/** the index for the row to iterate (if the index is -1, all rows would be iterated) */
	private long lIndex = -1;

	/** the iteration position when a single row is iterated by index */
	private int iDataIndex = -1;

	/** values fall through to the parent loop if they are not set in the current loop */
	private boolean bInheritValues = true;

	//-----------------------------------------------------------------------------------------------------------------
	// Overwritten methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Errors from resetting are ignored so super.finalize() still runs.
		try
		{
			resetIntern();
		}
		catch (Throwable th)
		{
		}
		super.finalize();
	}

	/**
	 * {@inheritDoc}
	 */
	public final Object get(String pKey)
	{
		boolean bKeyFound = false;

		Tag tag = new Tag(pKey);

		try
		{
			String sKey = tag.getKey().getName();

			// Parameters take precedence over row values of the same name.
			if (isParameterSet(sKey))
			{
				return formatValue(tag, evalParameter(sKey));
			}

			// Fetches the first row lazily, so values can be read before any enumeration.
			initializeIntern(true);

			Name name = tag.getName();
			// A tag such as "detail#0!NAME" reads only from that indexed row of the sub loop.
			if (name != null && name.getRecordIdentifier() != null)
			{
				// get value in sub loop, do not search in any other loop
				Enumeration<INode> enNodes = getNodes(name.toString());
				if (enNodes.hasMoreElements())
				{
					INode node = enNodes.nextElement();
					return node.get(tag.getKey().toString());
				}
				else
				{
					return formatValue(tag, null);
				}
			}

			try
			{
				// Any failure while probing the row type counts as key not found.
				bKeyFound = (bnRow != null && bnRow.getBeanType().getPropertyIndex(sKey) >= 0);
			}
			catch (Exception ex)
			{
				// exception is ignored
				bKeyFound = false;
			}

			if (bKeyFound)
			{
				Object oValue = bnRow.get(sKey);

				return formatValue(tag, oValue);
			}
			else if (bInheritValues && parent != null)
			{
				// value not found in actual loop, look in parent loop(s)
				return parent.get(pKey);
			}
			else if (ndUnknownParameter != null)
			{
				return ndUnknownParameter.get(pKey);
			}
			else
			{
				return formatValue(tag, null);
			}
		}
		catch (Exception ex)
		{
			// Any failure yields the formatted null value instead of propagating.
			debug(ex);
			return formatValue(tag, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final Enumeration<INode> getNodes(String pKey)
	{
		Name name = new Name(pKey);

		AbstractDataNode loop = loops.get(name.getName());
		if (loop != null)
		{
			initializeIntern(true);

			boolean bEmpty = false;
			// The condition is checked against the row this loop currently stands on, not against
			// the sub loop's rows.
			switch (loop.condition)
			{
				case Always:
					break;
				case ExceptFirst:
					bEmpty = bFirst;
					break;
				case First:
					bEmpty = !bFirst;
					break;
				case ExceptLast:
					bEmpty = bLast;
					break;
				case Last:
					bEmpty = !bLast;
					break;

				default:
					throw new IllegalArgumentException("Invalid loop condition: " + condition);
			}

			if (bEmpty)
			{
				// A loop excluded by its condition yields no elements, whereas an unknown loop
				// yields null.
				return new Enumeration<INode>()
				{
					public boolean hasMoreElements()
					{
						return false;
					}

					public INode nextElement()
					{
						return null;
					}
				};
			}
			else
			{
				boolean bReset = false;

				// A definition reached from a different parent instance is reset and re-bound, so
				// parent lookups and counts go to the current parent.
				if (loop.parent != this)
				{
					bReset = true;
					loop.resetIntern();
					loop.parent = this;
				}

				if (!loop.isInitialized())
				{
					loop.initializeIntern(false);
				}

				if (name.getRecordIdentifier() != null)
				{
					// loop in loop
					if (!bReset && loop.getIndex() < 0)
					{
						loop.resetIntern();
						loop.initializeIntern(false);
					}
					try
					{
						// A record identifier that is not a number falls back to -1, which
						// iterates all rows.
						loop.setIndex(Long.parseLong(name.getRecordIdentifier()));
					}
					catch (NumberFormatException nfe)
					{
						loop.setIndex(-1);
					}
				}
				else
				{
					// Each plain loop request restarts the loop, so the same loop tag can be
					// iterated again from its first row.
					if (!bReset && loop.isInitialized())
					{
						loop.resetIntern();
						loop.initializeIntern(false);
					}
				}

				return loop;
			}
		}
		else if (ndUnknownParameter != null)
		{
			return ndUnknownParameter.getNodes(pKey);
		}
		else
		{
			// null marks an unknown loop.
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hasMoreElements()
	{
		if (lIndex >= 0)
		{
			// With an index set, iDataIndex starts at -1, so only the first call fills a row and
			// returns true: a "#n" loop yields exactly one element.
			iDataIndex++;
			if (iDataIndex < 1)
			{
				fillRow();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			try
			{
				return fillRow();
			}
			catch (Exception ex)
			{
				debug(ex);
				return false;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final INode nextElement()
	{
		// The node is its own cursor: hasMoreElements moves to the next row and nextElement
		// returns this node.
		return this;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Abstract methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Initializes the implementation.
	 * 
	 * @return true, when the initialization was successful, false otherwise
	 * @throws Exception if the initialization fails
	 */
	protected abstract boolean initialize() throws Exception;

	/**
	 * Resets the implementation.
	 */
	protected abstract void reset();

	/**
	 * Fetches the next row from the implementation.
	 * 
	 * @return <code>true</code> if new data available
	 */
	protected abstract boolean next();

	/**
	 * Returns the actual data row from the implementation.
	 * 
	 * @return the actual data row.
	 */
	protected abstract IBean getRow();

	/**
	 * Returns an empty data row to signal no row fetched.
	 * 
	 * @return an empty data row, a Bean without any data
	 */
	protected abstract IBean createEmptyBean();

	//-----------------------------------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Sets a global parameter (e.g. "var1") to a value (e.g "" - empty string) that could be read by the loop or a subloop (or subsubloop...). The
	 * value might be an instance of {@link ICalculatedValue} to enable calculation based on current loop state.
	 * 
	 * @param pName the name to read this parameter
	 * @param pValue any object
	 * @see #removeParameter(String)
	 */
	public synchronized void setParameter(String pName, Object pValue)
	{
		if (htParameters == null)
		{
			htParameters = new HashMap<String, Object>();
		}
		htParameters.put(pName, pValue);
	}

	/**
	 * Removes a global parameter from this object.
	 * 
	 * @param pName the name of the parameter (e.g. "var1")
	 * @return the object removed or <code>null</code> if parameter not found
	 * @see #setParameter(String, Object)
	 */
	public synchronized Object removeParameter(String pName)
	{
		Object obj;
		if (htParameters == null)
		{
			return null;
		}
		obj = htParameters.remove(pName);
		// The map is dropped once empty; a null map means no parameters.
		if (htParameters.size() == 0)
		{
			htParameters = null;
		}
		return obj;
	}

	/**
	 * Gets a global parameter from this object or <code>null</code> if the parameter does not exists.
	 * 
	 * @param pName the name of the parameter (e.g. "var1")
	 * @return a stored object value
	 * @see #setParameter(String, Object)
	 */
	public synchronized Object getParameter(String pName)
	{
		if (htParameters == null)
		{
			return null;
		}
		return htParameters.get(pName);
	}

	/**
	 * Evaluates the value of a parameter. If the parameter value is instance of {@link ICalculatedValue}, it calculates the current value and return
	 * it. To simply obtain the parameter value unmodified, call {@link #getParameter(String)}
	 * 
	 * @param pName the name of the parameter (e.g. "var1")
	 * @return a stored object value
	 * @see #getParameter(String)
	 * @see #setParameter(String, Object)
	 */
	protected Object evalParameter(String pName)
	{
		Object oValue = getParameter(pName);
		// A calculated value is evaluated on every read, with the current loop state.
		if (oValue != null && oValue instanceof ICalculatedValue)
		{
			return ((ICalculatedValue)oValue).getValue(pName, this);
		}
		return oValue;
	}

	/**
	 * Checks if the requested parameter is set.
	 * 
	 * @param pName the name of the parameter (e.g. "var1")
	 * @return true when the parameter exists, false otherwise
	 * @see #setParameter(String, Object)
	 */
	public synchronized boolean isParameterSet(String pName)
	{
		if (htParameters == null)
		{
			return false;
		}
		return htParameters.containsKey(pName);
	}

	/**
	 * Gets an enumeration of all parameter names
	 * 
	 * @return names of parameters (e.g. "var1")
	 */
	public synchronized Enumeration<String> getParameterNames()
	{
		// Names are copied into an array on the first hasMoreElements call, so removing parameters
		// during the enumeration, as removeCount does, does not disturb it.
		return new Enumeration<String>()
		{
			private String[] keys;

			private int iPos = 0;

			public boolean hasMoreElements()
			{
				if (keys == null)
				{
					if (htParameters == null)
					{
						return false;
					}

					keys = new String[htParameters.size()];
					int i = 0;
					for (Iterator<String> it = htParameters.keySet().iterator(); it.hasNext();)
					{
						keys[i] = it.next();
						i++;
					}
				}
				return iPos < keys.length;
			}

			public String nextElement()
			{
				return keys[iPos++];
			}
		};
	}

	/**
	 * Changes the row count.
	 * 
	 * @param pValue the value to add to the actual row count
	 */
	private void changeRowCount(int pValue)
	{
		// Besides this loop's own OVERALLCOUNT, every ancestor keeps counts for this loop under
		// its own prefix. A loop "detail" below "*" updates "*.detail.OVERALLCOUNT", which grows
		// across all parent rows, and "*.detail.COUNT", which the parent clears at each of its
		// rows.
		int iValue = getCount(PARAM_COUNT_OVERALL) + pValue;
		setCount(PARAM_COUNT_OVERALL, iValue);

		if (parent != null)
		{
			parent.changeLoopRowCount(sLoopName, pValue);
		}
	}

	/**
	 * Changes the row count at specific loop.
	 * 
	 * @param pLoopName the name of a parent loop
	 * @param pValue the value to add to the actual row count
	 */
	private void changeLoopRowCount(String pLoopName, int pValue)
	{
		int iValue = getCount(pLoopName + "." + PARAM_COUNT_OVERALL) + pValue;
		setCount(pLoopName + "." + PARAM_COUNT_OVERALL, iValue);

		iValue = getCount(pLoopName + "." + PARAM_COUNT) + pValue;
		setCount(pLoopName + "." + PARAM_COUNT, iValue);

		if (parent != null)
		{
			parent.changeLoopRowCount(pLoopName, pValue);
		}
	}

	/**
	 * Sets a count.
	 * 
	 * @param pParam the name of the count parameter
	 * @param iValue the count value
	 */
	private void setCount(String pParam, int iValue)
	{
		setParameter(sLoopName + "." + pParam, iValue);
	}

	/**
	 * Gets a count.
	 * 
	 * @param pParam the name of the count parameter
	 * @return the count value (0 or higher)
	 */
	private int getCount(String pParam)
	{
		// A missing count reads as 0; the cast requires count parameters to hold Integer values.
		Integer iValue = (Integer)getParameter(sLoopName + "." + pParam);
		if (iValue != null)
		{
			return iValue;
		}
		return 0;
	}

	/**
	 * Removes a count by identifier of the count type.
	 * 
	 * @param pParam the identifier name for the count
	 */
	private void removeCount(String pParam)
	{
		for (Enumeration<String> en = getParameterNames(); en.hasMoreElements();)
		{
			String sName = en.nextElement();
			if (sName.endsWith("." + pParam))
			{
				removeParameter(sName);
			}
		}
	}

	/**
	 * Fetches the actual row from implementation and set the counters to the values of the fetched row.
	 * 
	 * @return <code>true</code> if new data available
	 */
	private boolean fillRow()
	{
		bnRow = null;
		// Drops every parameter ending in ".COUNT", including the counts this loop holds for its
		// sub loops, so those restart at each row of this loop.
		removeCount(PARAM_COUNT);
		setCount(PARAM_COUNT, 0);

		// bDataAvailable is a look-ahead: next() always runs one row ahead, so the last row can be
		// flagged while it is current. With two rows, the first call primes with next() and reads
		// row 1, then next() finds row 2. The second call reads row 2, next() returns false and
		// bLast is set. The third call returns false.
		boolean bResult = bDataAvailable;

		if (isInitialized())
		{
			if (lIndex < 0 && !bDataAvailable)
			{
				// Primes the cursor on the first call after initialization; later calls reuse the
				// look-ahead result.
				bDataAvailable = next();
			}

			if (lIndex >= 0 || bDataAvailable)
			{
				changeRowCount(1);

				// OVERALLCOUNT is set to 0 when the loop initializes, so it equals 1 only for the
				// first row since then.
				bFirst = (getCount(PARAM_COUNT_OVERALL) == 1);

				if (lIndex >= 0)
				{
					IBean bnIndexedData = null;

					if (htIndexedData != null)
					{
						bnIndexedData = htIndexedData.get(Long.valueOf(lIndex));
					}

					if (bnIndexedData == null)
					{
						if (htIndexedData == null)
						{
							htIndexedData = new Hashtable<Long, IBean>();
						}

						// Cached rows sit under contiguous indexes 0..size-1, so fetching resumes
						// after the last cached one. For index 2 with an empty cache, next() runs
						// three times and caches rows 0, 1 and 2.
						long lCurrentIndex = htIndexedData.size() - 1;

						boolean bNext = true;

						while (lCurrentIndex < lIndex && bNext)
						{
							bNext = next();

							if (bNext)
							{
								bnIndexedData = getRow();

								lCurrentIndex++;

								htIndexedData.put(Long.valueOf(lCurrentIndex), bnIndexedData);
							}
							else
							{
								bnIndexedData = null;
							}
						}
					}

					// An index past the end yields an empty bean, so the loop still produces its
					// single element.
					if (bnIndexedData == null)
					{
						bnRow = createEmptyBean();
					}
					else
					{
						bnRow = bnIndexedData;
					}
				}
				else
				{
					bnRow = getRow();
				}

				// Sub loops are reset once the row has changed, so they are fetched again for the
				// new parent row.
				notifyParentChanged();

				bResult = true;

				// An indexed loop never reads ahead, so its one row is always flagged as last.
				if (lIndex >= 0)
				{
					bDataAvailable = false;
				}
				else
				{
					bDataAvailable = next();
				}

				if (!bDataAvailable)
				{
					bLast = true;
				}
			}
		}

		return bResult;
	}

	/**
	 * Tries to re-initialize all stuff.
	 */
	private void resetIntern()
	{
		// Parameters and counts are kept; only the cursor state is cleared before the
		// implementation resets.
		bDataAvailable = false;
		bFirst = false;
		bLast = false;
		bInitialized = false;
		htIndexedData = null;
		iDataIndex = -1;
		lIndex = -1;
		reset();
	}

	/**
	 * Tries to initialize the implementation only when needed.
	 */
	private void initializeIntern(boolean pMoveToFirst)
	{
		if (!isInitialized())
		{
			try
			{
				bInitialized = initialize();
				if (bInitialized)
				{
					bFirst = false;
					bLast = false;
					bDataAvailable = false;
					removeCount(PARAM_COUNT_OVERALL);
					removeCount(PARAM_COUNT);
					setCount(PARAM_COUNT_OVERALL, 0);
					// Sub loops pass false because their own hasMoreElements fetches the first
					// row.
					if (pMoveToFirst)
					{
						fillRow(); // fetch first row
					}
				}
			}
			catch (Exception ex)
			{
				// A failing initialize() leaves the loop reset and uninitialized; the error is
				// only logged.
				resetIntern();
				error(ex);
			}
		}
	}

	/**
	 * Get the state of this implementation.
	 * 
	 * @return the state of this implementation
	 */
	protected boolean isInitialized()
	{
		return bInitialized;
	}

	/**
	 * Gets the parent of this loop.
	 * 
	 * @return the parent
	 */
	protected AbstractDataNode getParent()
	{
		return parent;
	}

	/**
	 * Gets a loop by it's name.
	 * 
	 * @param pLoopName the name of the loop, e.g. "person.detail"
	 * @return the loop for the given name, null if no such loop is defined
	 */
	public AbstractDataNode getLoopDefinition(String pLoopName)
	{
		return loops.get(pLoopName);
	}

	/**
	 * Registers a sub loop in the actual loop.
	 * 
	 * @param pLoopName the name of the loop, e.g. "person.detail"
	 * @param pLoopDefinition the loop definition to use
	 */
	public void setLoopDefinition(String pLoopName, AbstractDataNode pLoopDefinition)
	{
		setLoopDefinition(pLoopName, pLoopDefinition, LoopCondition.Always);
	}

	/**
	 * Registers a sub loop in the actual loop.
	 * 
	 * @param pLoopName the name of the loop, e.g. "person.detail"
	 * @param pLoopDefinition the loop definition to use
	 * @param pCondition the loop condition
	 * @see LoopCondition
	 */
	public void setLoopDefinition(String pLoopName, AbstractDataNode pLoopDefinition, LoopCondition pCondition)
	{
		// The definition takes this name and condition; registering one instance under two names
		// keeps the last ones.
		loops.put(pLoopName, pLoopDefinition);
		pLoopDefinition.sLoopName = pLoopName;
		pLoopDefinition.condition = pCondition;
	}

	/**
	 * Sets a INode-implementation which should handle parameters that are not known in this loop.
	 * 
	 * @param pHandler handler to use if datapointers not understood
	 * @see #getUnknownParameterHandler()
	 */
	public void setUnknownParameterHandler(INode pHandler)
	{
		ndUnknownParameter = pHandler;
	}

	/**
	 * Gets the handler for this node to handle unknown parameters.
	 * 
	 * @return the handler instance, otherwise {@code null}
	 * @see #setUnknownParameterHandler(INode)
	 */
	public INode getUnknownParameterHandler()
	{
		return ndUnknownParameter;
	}

	/**
	 * Recursive method that signals it's sub-loops that data has changed in the parent loop.
	 */
	protected void notifyParentChanged()
	{
		AbstractDataNode node;

		for (Map.Entry<String, AbstractDataNode> entry : loops.entrySet())
		{
			node = entry.getValue();

			// Bound sub loops are notified depth-first before their own reset; definitions bound
			// to another parent are left alone.
			if (node.parent == this)
			{
				node.notifyParentChanged();
				node.resetIntern();
			}
		}
	}

	/**
	 * Sets the index for the row to iterate.
	 * 
	 * @param pIndex the row index, if the index is -1, all row will be iterated
	 */
	private void setIndex(long pIndex)
	{
		// Clearing the position lets an indexed loop yield its row again.
		iDataIndex = -1;
		lIndex = pIndex;
	}

	/**
	 * Gets the index for the row to iterate.
	 * 
	 * @return the row index, if the index is -1, all rows would be iterated
	 */
	private long getIndex()
	{
		return lIndex;
	}

	/**
	 * Sets whether the values will falls through, which also means that sub-elements will inherit parent template.
	 * 
	 * @param pInherit <code>true</code> if values will falls through.
	 */
	public void setInheritValues(boolean pInherit)
	{
		bInheritValues = pInherit;
	}

	/**
	 * Checks whether the values will falls through, which also means that sub-elements will inherit parent template.
	 * 
	 * @return <code>true</code> if values will falls through.
	 */
	public boolean isInheritValues()
	{
		return bInheritValues;
	}

}
