// Stand-in for the Aviary editor SDK's FeatherActivity, which can't be had. It does not edit:
// it copies the picture at the intent's data Uri to the "output" Uri and returns that Uri.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Uri input = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");

		if (input != null && output != null && copy(input, output))
		{
			setResult(RESULT_OK, new Intent().setData(output));
		}
		else
		{
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * The whole picture is read and the input closed before the output is opened: the caller
	 * passes the same file as input and output, and opening the output truncates it. The output
	 * must be a file: Uri.
	 */
	private boolean copy(Uri input, Uri output)
	{
		try
		{
			byte[] bytes;
			try (InputStream in = getContentResolver().openInputStream(input))
			{
				if (in == null)
				{
					return false;
				}
				bytes = in.readAllBytes();
			}

			// A plain file stream rather than the resolver's: under Robolectric on JDK 17 closing
			// the resolver's file stream fails unless java.io is opened to it.
			try (OutputStream out = new FileOutputStream(output.getPath()))
			{
				out.write(bytes);
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
