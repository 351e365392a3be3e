package com.jalbevia.picfirefx.lite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picture file given to execute off the UI thread. The result is null when the file
 * is missing or cannot be decoded; callers override onPostExecute to use it.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap>
{
	@Override
	protected Bitmap doInBackground(File... params)
	{
		// The activity passes null when external storage is not mounted.
		if (params[0] == null) {
			return null;
		}
		try
		{
			// Only the first file is read; any further arguments are ignored.
			InputStream is = new FileInputStream(params[0]);
			// decodeStream returns null for data that is not a picture, and the caller gets that
			// null as the result.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
