package com.zaltarix.ixmat.core;

/** 
 * Describes objects that contain decodable image data.
 * <br><br> <i><b>Note:</b> This API belongs to the Symbol SDK (ISS), an interface library for setting up symbol decoder systems on mobile devices. </i>
 * 
 * @see ISymbolDecoder.decodeSymbol(IDecodableImage) 
 */
public interface IDecodableImage 
{
	/**
	 * Returns the height of the image in pixels.
	 * 
	 * @return The image's height. 
	 */
	public int getHeight(); 
		
	/**
	 * Returns the pixel data of this image.
	 * 
	 * @param rgbData The array that is to be filled with the pixel data.
	 * @param offset The offset into the destination array.
	 * @param scanlength The offset scanline stride for the source rectangular region.
	 * @param x The x position of the region start in pixels.
	 * @param y The y position of the region start in pixels.
	 * @param width The width of the region in pixels.
	 * @param height The height of the region in pixels.
	 * @see Image.getRGB
	 */		
	 public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);

	/**
	 * Returns the width of the image in pixels.
	 * 
	 * @return The image's width. 
	 */
	public int getWidth();
	
	/** 
	 * Returns a resized version of this image.
	 * 
	 * <p>Warning: This function may use a lot of memory if the image behind this IDecodableImage is very large. 
	 * You usually don't need to call this function manually, since image resizing is done on demand by the decode methods.</p>
	 * 
	 * @param width The new image's width in pixels. 
	 * @param height The new image's height in pixels. 
	 * 
	 * @return The resized image. 
	 */
	public IDecodableImage resize(int width, int height);

	/**
	 * Returns a reference to this image's decode source object. 
	 * 
	 * This is the object that was used by the programmer to create this IDecodableImage and may be of mutable type. Use with caution. 
	 * 
	 * @return The image's source object, e.g. a javax.microedition.lcdui.Image. 
	 */
	public Object getImageSource(); 
}
