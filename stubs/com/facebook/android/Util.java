// Stand-in for Facebook's SDK class Util: only showAlert, a plain AlertDialog.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

	public static void showAlert(final Context context, final String title, final String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).show();
	}
}
