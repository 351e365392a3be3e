// Stand-in for the Aviary editor SDK's ImageLoader, which can't be had. It only holds the
// ImageSizes type that DecodeUtils.decode takes; nothing is loaded here.
package com.aviary.android.feather.library.utils;

public class ImageLoader {

	public static class ImageSizes {

		public ImageSizes()
		{
		}
	}
}
