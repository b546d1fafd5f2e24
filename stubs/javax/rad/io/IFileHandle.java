/*
 * The project's stand-in for the framework interface javax.rad.io.IFileHandle: a handle to file
 * content, implemented by the library's caller.
 */
package javax.rad.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>IFileHandle</code> gives access to the content of a file.
 */
public interface IFileHandle
{
	/**
	 * Gets the content of the file as stream.
	 * 
	 * @return the stream to read the content from
	 * @throws IOException if the content could not be opened
	 */
	public InputStream getInputStream() throws IOException;
	
}	// IFileHandle
