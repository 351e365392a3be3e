// Stand-in for the Aviary editor SDK's DecodeUtils, which can't be had. It decodes the picture at
// a Uri with a power-of-two inSampleSize so that it fits the given size; the ImageSizes argument
// is ignored.
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {

	/**
	 * Decodes the picture at uri so that it fits within maxW x maxH, halving it as often as
	 * needed (the sampled size is counted rounded up, as some decoders round it up). Returns null
	 * when the picture cannot be read or decoded.
	 */
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH, ImageLoader.ImageSizes sizes)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeStream(context, uri, options);

			int width = options.outWidth;
			int height = options.outHeight;
			if (width <= 0 || height <= 0)
			{
				return null;
			}

			int sample = 1;
			while ((width + sample - 1) / sample > maxW || (height + sample - 1) / sample > maxH)
			{
				sample *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decodeStream(context, uri, options);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException
	{
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null)
		{
			throw new IOException("No stream for " + uri);
		}
		try
		{
			return BitmapFactory.decodeStream(in, null, options);
		}
		finally
		{
			in.close();
		}
	}
}
