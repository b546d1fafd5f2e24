/*
 * The project's stand-in for the framework class com.obnodor.util.type.FileUtil: the file helpers
 * that the report code calls.
 */
package com.obnodor.util.type;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The <code>FileUtil</code> contains file helper methods.
 */
public final class FileUtil
{
	//****************************************************************
	// Initialization
	//****************************************************************

	/**
	 * Invisible constructor, because the <code>FileUtil</code> only has static methods.
	 */
	private FileUtil()
	{
	}
	
	//****************************************************************
	// Static methods
	//****************************************************************

	/**
	 * Gets the extension of a file name, the text after the last '.' of the name part. 
	 * "Report.RTF" gives "RTF", "c:\design.xls" gives "xls".
	 * 
	 * @param pFileName the file name, with or without path
	 * @return the extension, or <code>null</code> if the name has none (e.g. "rtf")
	 */
	public static String getExtension(String pFileName)
	{
		if (pFileName == null)
		{
			return null;
		}
		
		String sName = pFileName.substring(Math.max(pFileName.lastIndexOf('/'), pFileName.lastIndexOf('\\')) + 1);
		
		int iPos = sName.lastIndexOf('.');
		
		if (iPos < 0)
		{
			return null;
		}
		
		return sName.substring(iPos + 1);
	}

	/**
	 * Reads all bytes of a stream and closes it.
	 * 
	 * @param pStream the stream
	 * @return the content of the stream
	 * @throws RuntimeException if the stream could not be read
	 */
	public static byte[] getContent(InputStream pStream)
	{
		try (InputStream stream = pStream)
		{
			return stream.readAllBytes();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Reads all bytes of a file.
	 * 
	 * @param pFile the file
	 * @return the content of the file
	 * @throws IOException if the file could not be read
	 */
	public static byte[] getContent(File pFile) throws IOException
	{
		return Files.readAllBytes(pFile.toPath());
	}
	
}	// FileUtil
