package com.jalbevia.picfirefx.lite;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the picture at params[0] into a new file in PicFireTemp and returns its Uri, or null
 * if the download fails. Callers override onPostExecute to use the Uri.
 */
public class BitmapFromURLTask extends AsyncTask<String, Void, Uri> {

	@Override
	protected Uri doInBackground(final String... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "PicFireTemp");
		dir.mkdirs();
		File file = new File(dir, "fb_" + System.currentTimeMillis() + ".jpg");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				conn.disconnect();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "Download failed: " + params[0], e);
			file.delete();
			return null;
		}
	}
}
