/*
 * Opens the frames screen with a picture in Constants.resultFrames or with the intent the enhance
 * screen starts, then taps items in its horizontal frame list. A frame counts as laid when the
 * overlay's pixel at (3,3) matches that of the tapped item's thumbnail. Lock icons and the
 * shop_preference purchase flag decide which items can be laid.
 */
package com.jalbevia.picfirefx.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.jalbevia.horizontal.listview.HorizontalListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {
	Bitmap pic = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
	FramesActivity f;

	void start(Intent i) {
		f = Robolectric.buildActivity(FramesActivity.class, i).setup().get();
		// Idling lets the posted layout and list population finish before children are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startWithPic() { Constants.resultFrames = pic; start(null); }
	HorizontalListView list() { return f.findViewById(R.id.frames_lst); }
	View item(int i) { return list().getChildAt(i); }
	void pick(int i) { list().performItemClick(item(i), i, 0); }
	ImageView img(int id) { return f.findViewById(id); }

	Bitmap frame() {
		Drawable d = img(R.id.frame_img).getDrawable();
		return d == null ? null : ((BitmapDrawable) d).getBitmap();
	}

	/** Whether the frame laid has the colour of the thumbnail at position i. */
	boolean isFrame(int i) {
		Bitmap thumb = ((BitmapDrawable) ((ImageView) item(i).findViewById(R.id.item_img)).getDrawable()).getBitmap();
		return frame().getPixel(3, 3) == thumb.getPixel(3, 3);
	}

	int lock(int i) { return item(i).findViewById(R.id.item_lock_img).getVisibility(); }

	@Test
	public void opensFromEnhanceShowingEnhancedPicture() {
		pic.eraseColor(Color.rgb(100, 100, 100));
		Constants.resultEnhamce = pic;
		EnhanceActivity e = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
		e.findViewById(R.id.brightness_btn).performClick();
		((SeekBar) e.findViewById(R.id.seekbar)).setProgress(300);
		e.findViewById(R.id.apply_btn).performClick();
		e.findViewById(R.id.fx_btn).performClick();
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(FramesActivity.class.getName(), i.getComponent().getClassName());
		start(i);
		Bitmap shown = ((BitmapDrawable) img(R.id.sketch_img).getDrawable()).getBitmap();
		assertEquals(145, Color.red(shown.getPixel(3, 3)));
		// No overlay exists until a frame is picked, and the list holds one child per FRAME_ITEMS
		// entry.
		assertNull(frame());
		assertEquals(ResourceModel.FRAME_ITEMS.length, list().getChildCount());
	}

	@Test
	public void tapOnFreeFrameLaysItOver() {
		startWithPic();
		View c = item(1);
		float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves only 3 px between down and up, which must still count as a tap on item
		// 1.
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 3, y, 0));
		assertTrue(isFrame(1));
		assertFalse(isFrame(0));
		// The picture stays the same object, because the frame is drawn in a separate overlay
		// view.
		assertSame(pic, ((BitmapDrawable) img(R.id.sketch_img).getDrawable()).getBitmap());
	}

	@Test
	public void lockedFrameChangesNothingAndSaysWhy() {
		startWithPic();
		// Item 4 is shown free and item 5 locked.
		assertEquals(View.INVISIBLE, lock(4));
		assertEquals(View.VISIBLE, lock(5));
		pick(4);
		Bitmap before = frame();
		pick(5);
		// Picking a locked item keeps the current frame object and explains why in a toast.
		assertSame(before, frame());
		assertEquals("This frame is locked.", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.back_btn).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void purchaseUnlocksEveryFrame() {
		RuntimeEnvironment.getApplication().getSharedPreferences("shop_preference", 0).edit().putBoolean("eft_purchased", true).commit();
		startWithPic();
		for (int i = 0; i < ResourceModel.FRAME_ITEMS.length; i++) {
			// Cleared each round so that isFrame can pass only through this pick, not through an
			// earlier frame.
			img(R.id.frame_img).setImageDrawable(null);
			pick(i);
			assertTrue(isFrame(i));
			assertEquals(View.INVISIBLE, lock(i));
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
