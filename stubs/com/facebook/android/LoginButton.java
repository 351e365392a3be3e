// Stand-in for the Facebook sample class LoginButton: a plain Button whose tap logs in at once
// through the stand-in Facebook when there is no valid session and logs out otherwise. Its text
// says which it will do next.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {

	private Facebook facebook;

	public LoginButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity activity, final Facebook facebook, final String[] permissions) {
		this.facebook = facebook;
		updateText();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (facebook.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					facebook.logout();
					SessionStore.clear(activity);
					updateText();
					SessionEvents.onLogoutFinish();
				} else {
					facebook.authorize(activity, permissions);
					SessionStore.save(facebook, activity);
					updateText();
					SessionEvents.onLoginSuccess();
				}
			}
		});
	}

	private void updateText() {
		setText(facebook.isSessionValid() ? "Log out" : "Log in");
	}
}
