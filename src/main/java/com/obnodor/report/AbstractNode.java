package com.obnodor.report;

import com.obnodor.util.log.ILogger;
import com.obnodor.util.log.LoggerFactory;
import com.obnodor.util.type.DateUtil;
import com.obnodor.util.type.FileUtil;
import com.obnodor.util.type.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.rad.io.IFileHandle;

/**
 * Base class for most implementations.
 */
public abstract class AbstractNode implements INode
{
	
	//-----------------------------------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------------------------------

	/** CheckBox formatting */
	public static final String TYPE_CHECKBOX = "CHECKBOX";
	/** Date formatting */
	public static final String TYPE_DATE     = "DATE"; 
	/** Number formatting */
	public static final String TYPE_NUMBER   = "NUMBER";
	/** List of Values formatting */
	public static final String TYPE_LIST     = "LIST";
	/** Image for document */
	public static final String TYPE_IMAGE    = "IMAGE";
	
	//-----------------------------------------------------------------------------------------------------------------
	// Classes
	//----------------------------------------------------------------------------------------------------------------- 
	
	/**
	 * Represents the name part of a tag.
	 */
	public static class Name
	{
		/** the original name */
		private String sOrigName;
		
		/** the short name part of a name */
		private String sShortName;

		/** the name part of a Name */
		private String sName;

		/** the parameter part of a tag */
		private String sParameter;

		/** the record identifier */
		private String sRecord;

		/**
		 * Creates a new instance of Name with the given content.
		 * 
		 * @param pName the name part of a tag representing a data source
		 */
		public Name(String pName)
		{
			sOrigName = pName;

			sName = pName;

			// The record part is split off first, at the first '#'. For "detail(x)#3" the record
			// identifier is "3", the name "detail(x)", the short name "detail" and the parameter
			// "x".
			int iPos = sName.indexOf('#');
			if (iPos >= 0)
			{
				sRecord = sName.substring(iPos + 1);
				sName = sName.substring(0, iPos);
			}

			iPos = sName.indexOf('(');
			if (iPos >= 0)
			{
				sShortName = sName.substring(0, iPos);
				// A '(' without a later ')' makes substring throw.
				sParameter = sName.substring(iPos + 1, sName.lastIndexOf(')'));
			}
			else
				sShortName = sName;
		}

		/**
		 * {@inheritDoc}
		 */
		public String toString()
		{
			return sOrigName;
		}

		/**
		 * Gets the short name part of a name, that is the part till the first '('.
		 * 
		 * @return the short name
		 */
		public String getShortName()
		{
			return sShortName;
		}

		/**
		 * Gets the name part of the name, that is the part till the first '#'.
		 * 
		 * @return the name
		 */
		public String getName()
		{
			return sName;
		}

		/**
		 * Gets the parameter part of the name, that is the part between '(' and the last ')'.
		 * 
		 * @return the parameter
		 */
		public String getParameter()
		{
			return sParameter;
		}

		/**
		 * Gets the record identifier which is an optional part of a name by ending the name with # [recordIdentifier].
		 * 
		 * @return the record identifier
		 */
		public String getRecordIdentifier()
		{
			return sRecord;
		}
	}

	/**
	 * Represents the key part of a tag.
	 */
	public static class Key
	{
		/** the original key */
		private String sOrigKey;

		/** the identifier part of a key */
		private String sName;

		/** the type part of a key */
		private String sType;

		/** the parameter part of a key */
		private String sParameter;

		/**
		 * Creates a new instance of Key with the given content.
		 * 
		 * @param pKey the key definition
		 */
		public Key(String pKey)
		{
			sOrigKey = pKey;

			sName = pKey;

			int iPos = sName.indexOf('(');
			if (iPos >= 0)
			{
				// For "AMOUNT(NUMBER=#,##0.00)" the name is "AMOUNT", the type "NUMBER" and the
				// parameter "#,##0.00". Only the first '=' splits, so the parameter may contain
				// more.
				sType = sName.substring(iPos + 1, sName.lastIndexOf(')'));
				sName = sName.substring(0, iPos);

				iPos = sType.indexOf('=');
				if (iPos >= 0)
				{
					sParameter = sType.substring(iPos + 1);
					sType = sType.substring(0, iPos);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public String toString()
		{
			return sOrigKey;
		}

		/**
		 * Gets the identifier part of a key, that is the part till the first '('.
		 * 
		 * @return the name
		 */
		public String getName()
		{
			return sName;
		}

		/**
		 * Gets the type part of the key, that is the part between '(' and the last ')'.
		 * 
		 * @return the type
		 */
		public String getType()
		{
			return sType;
		}

		/**
		 * Gets the type parameter of the key, that is the part between '(' and the last ')' after '='.
		 * 
		 * @return the type parameter
		 */
		public String getParameter()
		{
			return sParameter;
		}
	}

	/**
	 * Represents a pre-processed tag.
	 */
	public static class Tag
	{
		/** name part of a tag */
		private Name name;

		/** key part of a tag */
		private Key key;

		/** original tag */
		private String sOrigTag;

		/**
		 * Creates a new instance of Tag with the given parameter.
		 * 
		 * @param pTag the unprocessed tag definition
		 */
		public Tag(String pTag)
		{
			sOrigTag = pTag;

			String sKey = pTag;

			int iExclMarkPos = 0;

			// Finds the first '!' at bracket depth 0; a '!' inside brackets belongs to the name or
			// key. "detail(a!b)!NAME" gives the name "detail(a!b)" and the key "NAME". Without
			// such a '!' the name stays null and the whole tag is the key.
			while (iExclMarkPos >= 0 && name == null)
			{
				iExclMarkPos = sKey.indexOf('!', iExclMarkPos);

				if (iExclMarkPos >= 0)
				{
					int bracketCount = 0;

					// Depth is recounted from the start for each candidate '!'.
					for (int i = 0; i < iExclMarkPos; i++)
					{
						char ch = sKey.charAt(i);

						if (ch == '(')
						{
							bracketCount++;
						}
						else if (ch == ')')
						{
							bracketCount--;
						}
					}

					if (bracketCount == 0)
					{
						name = new Name(sKey.substring(0, iExclMarkPos));
						sKey = sKey.substring(iExclMarkPos + 1);
					}

					iExclMarkPos++;
				}
			}

			key  = new Key(sKey);
		}

		/**
		 * {@inheritDoc}
		 */
		public String toString()
		{
			return sOrigTag;
		}

		/**
		 * Gets the name part of a tag, that is the part before the first '!' outside of brackets.
		 * 
		 * @return the name
		 */
		public Name getName()
		{
			return name;
		}

		/**
		 * Gets the key part of a tag.
		 * 
		 * @return the key
		 */
		public Key getKey()
		{
			return key;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------------------------------------------------
	
	/** 	the logger */
	private ILogger logger = null;

	/** the null-value */
	private String sNullValue;
	
	//-----------------------------------------------------------------------------------------------------------------
	// Protected methods
	//-----------------------------------------------------------------------------------------------------------------
	
    /**
	 * Debug output.
	 * 
	 * @param pInfo the information to log
	 */
	protected void debug(Object... pInfo)
	{
		if (logger == null)
		{
			// Created on first use, for the runtime subclass.
			logger = LoggerFactory.getInstance(getClass());
		}

		logger.debug(pInfo);
	}

	/**
	 * Information output.
	 * 
	 * @param pInfo the information to log
	 */
	protected void info(Object... pInfo)
	{
		if (logger == null)
		{
			logger = LoggerFactory.getInstance(getClass());
		}

		logger.info(pInfo);
	}
	
	/**
	 * Error output.
	 * 
	 * @param pInfo the information to log
	 */
	protected void error(Object... pInfo)
	{
		if (logger == null)
		{
			logger = LoggerFactory.getInstance(getClass());
		}

		logger.error(pInfo);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// Implementation for INode
	//-----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Sets the null-value string for this node.
	 * 
	 * @param pValue the string to use instead of the object's string when null was set as value
	 * @see #getNullValue()
	 */
	public void setNullValue(String pValue)
	{
		sNullValue = pValue;
	}
	
	/**
	 * Gets the null-value string for this node.
	 * 
	 * @return the string to use instead of the object's string when null was set as value
	 * @see #setNullValue(String)
	 */
	public String getNullValue()
	{
		return sNullValue;
	}

	/**
	 * Formats a value.
	 * 
	 * @param pTag the tag which contains the formatting information
	 * @param pValue the value to format
	 * @return the formatted value
	 */
	protected Object formatValue(Tag pTag, Object pValue)
	{
		if (pValue == null)
		{
			// Checkbox and list types still return an element marked as having no value, so the
			// caller can render the null-value; other types give the null-value string, which may
			// itself be null.
			if (pTag.key.sType != null)
			{
				if (TYPE_CHECKBOX.equals(pTag.key.sType))
				{
					CheckBox cbx = new CheckBox(pTag.key.sParameter);
					cbx.setSelection(getNullValue());
					cbx.setHasValue(false);
					return cbx;
				}
				else if (TYPE_LIST.equals(pTag.key.sType))
				{
					ListOfValues lov = new ListOfValues(getNullValue(), pTag.key.sParameter);
					lov.setHasValue(false);
					return lov;
				}
			}

			return getNullValue();
		}
		else if (pTag.key.sType == null)
		{
			// Without a type the value passes through unchanged.
			return pValue;
		}

		if (TYPE_CHECKBOX.equals(pTag.key.sType))
		{
			CheckBox cbx = new CheckBox(pTag.key.sParameter);
			cbx.setSelection(pValue);
			return cbx;
		}
		else if (TYPE_LIST.equals(pTag.key.sType))
		{
			String sValue;

			if (pValue instanceof String)
			{
				sValue = (String)pValue;
			}
			else
			{
				sValue = pValue.toString();
			}

			return new ListOfValues(sValue, pTag.key.sParameter);
		}
		else if (TYPE_IMAGE.equals(pTag.key.sType))
		{
			// Image values of any other class fall through and are returned unchanged.
			if (pValue instanceof byte[])
			{
				return new Image((byte[])pValue);
			}
			else if (pValue instanceof InputStream)
			{
				return new Image(FileUtil.getContent((InputStream)pValue));
			}
			else if (pValue instanceof File)
			{
				try
				{
					return new Image(FileUtil.getContent((File)pValue));
				}
				catch (IOException ioe)
				{
					// Wrapped because this method declares no checked exceptions.
					throw new RuntimeException(ioe);
				}
			}
			else if (pValue instanceof IFileHandle)
			{
				try
				{
					return new Image(FileUtil.getContent(((IFileHandle)pValue).getInputStream()));
				}
				catch (IOException ioe)
				{
					throw new RuntimeException(ioe);
				}
			}
		}
		else if (TYPE_DATE.equals(pTag.key.sType) && pValue instanceof Date)
		{
			// Dates and numbers are formatted only when the value has the matching class;
			// otherwise it is returned as is.
			return new DateUtil(pTag.key.sParameter).format((Date)pValue);
		}
		else if (TYPE_NUMBER.equals(pTag.key.sType) && pValue instanceof Number)
		{
			return new NumberUtil(pTag.key.sParameter).format((Number)pValue);
		}

		return pValue;
	}
}
