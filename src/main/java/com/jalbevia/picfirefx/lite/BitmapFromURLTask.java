package com.jalbevia.picfirefx.lite;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalbevia.lazyadapter.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the picture at params[0] into a new file in PicFireTemp and returns its Uri, or null
 * if the download fails. Callers override onPostExecute to use the Uri.
 */
public class BitmapFromURLTask extends AsyncTask<String, Void, Uri> {

	@Override
	protected Uri doInBackground(final String... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "PicFireTemp");
		// The result is ignored: an existing folder is fine, and a missing one makes the download
		// throw.
		dir.mkdirs();
		// A millisecond timestamp names each download.
		File file = new File(dir, "fb_" + System.currentTimeMillis() + ".jpg");
		try {
			ImageLoader.download(params[0], file);
			return Uri.fromFile(file);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "Download failed: " + params[0], e);
			// Removes the partly written file, so a failed download leaves nothing behind.
			file.delete();
			return null;
		}
	}
}
