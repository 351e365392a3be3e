/*
 * Clicks each of the main screen's three buttons in turn and checks that it starts the expected
 * activity, with the expected ImageLocation extra or none for the Facebook screen.
 */
package com.jalbevia.picfirefx.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonStartsItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertStarts(activity, R.id.camera_btn, SketchActivity.class, "from_camera");
		assertStarts(activity, R.id.gallery_btn, SketchActivity.class, "from_gallery");
		assertStarts(activity, R.id.fb_gallery_btn, FacebookAlbum.class, null);
	}

	private static void assertStarts(MainActivity activity, int button, Class<?> screen, String imageLocation) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the queue, so each check sees only the
		// intent its own click started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(imageLocation, started.getStringExtra("ImageLocation"));
	}
}
