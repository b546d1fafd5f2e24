package com.obnodor.report;

/**
 * The <code>Image</code> class provides access to the image. Used when an image found
 * inside a design (see {@link AbstractDesign}) or the calculation process (see {@link ICalculatedValue}).
 */
public class Image extends Element
{
	/** the image given as byte array. */
	private byte[] byData;
	
	/** the width of image to replace. */
	private int iWidth = -1;
	
	/** the height of image to replace. */
	private int iHeight = -1;
	
	/**
	 * Creates a new instance of <code>Image</code> from a byte array.
	 * @param pData the image data
	 */
	public Image(byte[] pData)
	{
		// The array is kept as given, not copied, so later changes by the caller show up in
		// getData.
		byData = pData;
	}
	
	/**
	 * Gets the image as byte array.
	 * @return the image data
	 */
	public byte[] getData()
	{
		return byData;
	}
	
	/**
	 * Gets the width to replace the design image. Set it via {@link #setWidth(int)}
	 * to control the size of image during report generation.
	 * @return the width to replace, if -1 no size used
	 */
	public int getWidth()
	{
		return iWidth;
	}
	
	/**
	 * Sets the width to replace the design image.
	 * @param pWidth the width to replace, set it to -1 to disable the replacement
	 */
	public void setWidth(int pWidth)
	{
		// -1 (the default) keeps the design size. No range check is made, so 0 or other negatives
		// are stored as passed.
		iWidth = pWidth;
	}

	/**
	 * Gets the height to replace the design image. Set it via {@link #setHeight(int)}
	 * to control the size of image during report generation.
	 * @return the height to replace, if -1 no size used
	 */
	public int getHeight()
	{
		return iHeight;
	}
	
	/**
	 * Sets the height to replace the design image.
	 * @param pHeight the height to replace, set it to -1 to disable the replacement
	 */
	public void setHeight(int pHeight)
	{
		iHeight = pHeight;
	}	
}
