/*
 * Holds bitmaps in static fields, shared process-wide by any code reading them.
 */
package com.jalbevia.picfirefx.lite;

import android.graphics.Bitmap;

public class Constants {	
	
	public static Bitmap resultEnhamce;
	public static Bitmap resultFX;
	public static Bitmap resultText;
	public static Bitmap resultFrames;
	public static Bitmap originalEnhance;
}
