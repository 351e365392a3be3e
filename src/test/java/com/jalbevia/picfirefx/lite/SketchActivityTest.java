/*
 * Covers the sketch screen from picture intake to fire editing. start builds the activity with an
 * ImageLocation extra and returns the camera or picker request it fires on creation. toCrop and
 * cropped then answer that request, check the crop request, write a 600×600 picture to the crop
 * output and wait until the photo and fire list appear. Fires are added by tapping the list, then
 * selected, dragged, pinched and edited on the PhotoSortrView. px renders the final layout, so
 * checks see the photo and fires composited.
 */
package com.jalbevia.picfirefx.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.jalbevia.horizontal.listview.HorizontalListView;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchActivityTest {
	static final int BLUE = 0xFF0000FF, WHITE = -1, YELLOW = 0xFFFFFF00;
	SketchActivity a;
	ShadowActivity s;
	PhotoSortrView v;
	HorizontalListView list;

	@Before
	public void mount() {
		// The crop output file lives in external storage; one test unmounts storage after start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	Intent start(String from) {
		a = Robolectric.buildActivity(SketchActivity.class, new Intent().putExtra("ImageLocation", from)).setup().get();
		s = shadowOf(a);
		v = a.findViewById(R.id.photo_sortr_view);
		list = a.findViewById(R.id.fire_lst);
		// The camera or picker is launched during creation, so the first queued intent is that
		// request.
		return s.getNextStartedActivity();
	}

	static Uri out(Intent i) {
		return i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	static void write(Intent i, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(out(i).getPath())) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/**
	 * Returns the last result instead of failing, so a test can also assert that something never
	 * happens within n rounds of 20 ms.
	 */
	static boolean waitFor(BooleanSupplier c, int n) throws Exception {
		for (int i = 0; i < n && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return c.getAsBoolean();
	}

	Bitmap photo() {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.sketch_img)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/**
	 * Delivers the pick or capture result and expects a crop of the given source written to
	 * PicFireTemp/tempPhoto.jpg.
	 */
	Intent toCrop(Intent asked, Intent data, Uri source) {
		s.receiveResult(asked, Activity.RESULT_OK, data);
		Intent c = s.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", c.getAction());
		assertEquals(source, c.getData());
		assertTrue(out(c).getPath().endsWith("PicFireTemp/tempPhoto.jpg"));
		return c;
	}

	void cropped(Intent c) throws Exception {
		write(c, BLUE);
		// The extra gives the result a non-empty bundle; the last test shows that an empty result
		// intent loads no photo.
		s.receiveResult(c, Activity.RESULT_OK, new Intent().putExtra("k", 1));
		assertTrue(waitFor(() -> photo() != null && list.getChildCount() > 0, 500));
		assertEquals(600, photo().getWidth());
		assertEquals(BLUE, photo().getPixel(300, 300));
		// The photo keeps its full 600 width, and the composited view shows it at (120,120).
		assertEquals(BLUE, px(120, 120));
	}

	Intent pick() {
		Intent p = start("from_gallery");
		assertEquals(Intent.ACTION_PICK, p.getAction());
		Uri u = Uri.parse("content://media/external/images/media/7");
		return toCrop(p, new Intent().setData(u), u);
	}

	void load() throws Exception {
		cropped(pick());
	}

	/** Colour of the fire thumbnail at x in the list. */
	int thumb(float x) {
		// Stays 0 if no child spans x.
		int color = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			if (c.getLeft() <= x && x < c.getRight())
				color = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.item_img)).getDrawable()).getBitmap().getPixel(24, 24);
		}
		return color;
	}

	static void touch(View t, int action, float x, float y) {
		t.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View t, float x, float y) {
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(View t, float x, float y, float x2, float y2) {
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, MotionEvent.ACTION_MOVE, x2, y2);
		touch(t, MotionEvent.ACTION_UP, x2, y2);
	}

	static MotionEvent two(int action, float y, float x0, float x1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[1].x = x1;
		c[0].y = c[1].y = y;
		// Two pointers on one row, so only the gap between fingers changes; precisions are 1 and
		// the remaining fields are 0.
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	int px(int x, int y) {
		View f = a.findViewById(R.id.final_img_layout);
		// Drawing the whole final layout into a new bitmap gives what the user sees, photo plus
		// fires, in view coordinates.
		Bitmap b = Bitmap.createBitmap(f.getWidth(), f.getHeight(), Bitmap.Config.ARGB_8888);
		f.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	void click(int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	void bar(int id, int value) {
		((SeekBar) a.findViewById(id)).setProgress(value);
	}

	static Rect box(View v) {
		return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	static void buy(String flag) {
		RuntimeEnvironment.getApplication().getSharedPreferences("shop_preference", 0).edit().putBoolean(flag, true).commit();
	}

	@Test
	public void galleryEndsWithCroppedPictureShown() throws Exception {
		load();
		assertEquals(ResourceModel.FIRE_ITEMS.length, list.getChildCount());
	}

	@Test
	public void cameraEndsWithCroppedPictureShown() throws Exception {
		Intent cam = start("from_camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		write(cam, Color.RED);
		// The crop source is the camera's own output file, and the capture result carries no data
		// intent. The crop output is written blue, so the red capture never shows.
		cropped(toCrop(cam, null, out(cam)));
	}

	@Test
	public void freeItemAddsFireThatIsSelectedMovedAndScaled() throws Exception {
		load();
		int fire = thumb(108);
		// Items under x=36 and x=108 show different fires, so a colour tells which one was added.
		assertNotEquals(thumb(36), fire);
		tap(list, 108, 36);
		assertEquals(fire, px(120, 120));
		assertEquals(WHITE, px(0, 5));
		// Dragging by 60 px on each axis uncovers (40,40) and carries the fire's centre to
		// (180,180), so it reaches (230,230).
		drag(v, 120, 120, 180, 180);
		assertEquals(BLUE, px(40, 40));
		assertEquals(fire, px(230, 230));
		touch(v, MotionEvent.ACTION_DOWN, 140, 180);
		// The second finger goes down at x=220 with the first at 140, then both move to 160 and
		// 200. The gap falls from 80 to 40, shrinking the fire so that (100,180) shows the photo
		// while the middle stays fire.
		v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, 140, 220));
		v.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 180, 160, 200));
		assertEquals(BLUE, px(100, 180));
		assertEquals(fire, px(180, 180));
		// Moving and scaling must not open the edit bar.
		assertEquals(View.INVISIBLE, shown(R.id.edit_control_layout));
	}

	@Test
	public void lockedItemShowsBuyAlert() throws Exception {
		load();
		assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.item_lock_img).getVisibility());
		// Dragging the list 200 px left scrolls it without a dialog; x=196 then lies on the locked
		// fifth item.
		drag(list, 300, 36, 100, 36);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(list, 196, 36);
		assertEquals("Would you like to buy fire effects?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(BLUE, px(120, 120));
	}

	@Test
	public void purchasedEffectsAddLockedItems() throws Exception {
		buy("effects_purchased");
		load();
		assertEquals(View.INVISIBLE, list.getChildAt(5).findViewById(R.id.item_lock_img).getVisibility());
		drag(list, 300, 36, 100, 36);
		// Read after scrolling, so the colour matches the item now under x=196.
		int fire = thumb(196);
		tap(list, 196, 36);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(fire, px(120, 120));
	}

	@Test
	public void editToolsLockedWithoutPurchase() throws Exception {
		load();
		tap(list, 36, 36);
		// Without eft_purchased, selecting the fire opens the bar with its lock overlay, and the
		// five tools are disabled.
		tap(v, 120, 120);
		assertEquals(View.VISIBLE, shown(R.id.edit_control_layout));
		assertEquals(View.VISIBLE, shown(R.id.fire_enhance_lock));
		for (int id : new int[] {R.id.flip_btn, R.id.color_btn, R.id.opacity_btn, R.id.send_to_back_btn, R.id.bring_to_front_btn})
			assertFalse(a.findViewById(id).isEnabled());
		ViewGroup bar = a.findViewById(R.id.edit_control_layout);
		// Each bar child must lie within the bar's width and overlap no earlier child.
		for (int i = 0; i < bar.getChildCount(); i++) {
			Rect c = box(bar.getChildAt(i));
			assertTrue(c.left >= 0 && c.right <= bar.getWidth());
			for (int j = 0; j < i; j++)
				assertFalse(Rect.intersects(c, box(bar.getChildAt(j))));
		}
	}

	@Test
	public void editToolsFlipRecolourReorderFadeAndRemove() throws Exception {
		buy("eft_purchased");
		load();
		int fire = thumb(36);
		tap(list, 36, 36);
		// A 240×240 bitmap that is white only in its top-left 120×120 quarter, added on top, so
		// flips and colour changes show as that quarter moving or changing colour.
		Bitmap q = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(q);
		c.clipRect(0, 0, 120, 120);
		c.drawColor(WHITE);
		v.addFireFX(a, q);
		tap(v, 60, 60);
		assertEquals(View.INVISIBLE, shown(R.id.fire_enhance_lock));
		assertEquals(View.INVISIBLE, shown(R.id.fire_lst));
		click(R.id.flip_btn);
		click(R.id.flip_horizontal_btn);
		// The horizontal flip moves the white quarter to the top right and uncovers the first fire
		// at (60,60); the vertical flip then moves it to the bottom right.
		assertEquals(fire, px(60, 60));
		assertEquals(WHITE, px(180, 60));
		click(R.id.flip_vertical_btn);
		assertEquals(WHITE, px(180, 180));
		click(R.id.color_btn);
		bar(R.id.green_seekbar, 0);
		// Green at 0 turns white into magenta and cancel restores white; blue at 0 applied gives
		// yellow, which stays when the colour bar reopens.
		assertEquals(0xFFFF00FF, px(180, 180));
		click(R.id.cancel_btn);
		assertEquals(WHITE, px(180, 180));
		click(R.id.color_btn);
		bar(R.id.blue_seekbar, 0);
		click(R.id.apply_btn);
		click(R.id.color_btn);
		assertEquals(YELLOW, px(180, 180));
		click(R.id.cancel_btn);
		click(R.id.send_to_back_btn);
		// Sending to back lets the first fire cover (180,180); bringing to front shows yellow
		// again.
		assertEquals(fire, px(180, 180));
		click(R.id.bring_to_front_btn);
		assertEquals(YELLOW, px(180, 180));
		click(R.id.opacity_btn);
		bar(R.id.seekbar, 0);
		// Opacity 0 hides the fire until cancelled.
		assertEquals(fire, px(180, 180));
		click(R.id.opacity_cancel_btn);
		assertEquals(YELLOW, px(180, 180));
		click(R.id.trash_btn);
		// Trash removes the selected fire. The remaining one is then selected, faded to 0 and
		// applied, so reopening the opacity bar keeps it hidden and the photo shows.
		assertEquals(fire, px(180, 180));
		assertEquals(BLUE, px(0, 5));
		tap(v, 180, 180);
		click(R.id.opacity_btn);
		bar(R.id.seekbar, 0);
		click(R.id.opacity_apply_btn);
		click(R.id.opacity_btn);
		assertEquals(BLUE, px(180, 180));
	}

	@Test
	public void touchPicksTopmostFireAndIsIgnoredWhileBarOpen() throws Exception {
		buy("eft_purchased");
		load();
		tap(list, 36, 36);
		touch(v, MotionEvent.ACTION_DOWN, 120, 120);
		v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 120, 200));
		// Pinching the first fire from an 80 px gap to 40 px shrinks it before the second fire is
		// added.
		v.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 120, 120, 160));
		tap(list, 108, 36);
		// The drag from (120,120) to (220,120) must leave (40,120) showing the photo.
		drag(v, 120, 120, 220, 120);
		assertEquals(BLUE, px(40, 120));
		tap(v, 20, 20);
		// A tap on bare photo gives a toast, opens no bar, and leaves the colour button inert.
		assertEquals("Please select fire image to edit.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, shown(R.id.edit_control_layout));
		click(R.id.color_btn);
		assertEquals(View.INVISIBLE, shown(R.id.color_filter_control_layout));
		tap(v, 220, 120);
		click(R.id.color_btn);
		assertEquals(View.VISIBLE, shown(R.id.color_filter_control_layout));
		// While the colour bar is open, dragging the selected fire is ignored, so (40,120) still
		// shows the photo.
		drag(v, 220, 120, 120, 120);
		assertEquals(BLUE, px(40, 120));
	}

	@Test
	public void enhanceOpensEnhanceActivityWithPhotoAndFires() throws Exception {
		load();
		int fire = thumb(36);
		tap(list, 36, 36);
		Constants.resultEnhamce = null;
		click(R.id.enhance_btn);
		// The composite is built asynchronously, so the test waits for Constants.resultEnhamce to
		// be set and then checks that it holds both fire and photo.
		assertTrue(waitFor(() -> Constants.resultEnhamce != null, 500));
		assertEquals(EnhanceActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		Bitmap r = Constants.resultEnhamce;
		assertEquals(fire, r.getPixel(120, 120));
		assertEquals(BLUE, r.getPixel(0, 5));
	}

	@Test
	public void cropWithStorageUnmountedHasNoOutputFile() {
		Intent p = start("from_gallery");
		// Storage unmounted after start means the crop request carries no output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		s.receiveResult(p, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent c = s.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", c.getAction());
		assertNull(out(c));
	}

	@Test
	public void cropWithoutPictureOrCancelShowsNothing() throws Exception {
		Intent c = pick();
		// An OK result with no file written still fills the list but shows no photo.
		s.receiveResult(c, Activity.RESULT_OK, new Intent().putExtra("k", 1));
		assertTrue(waitFor(() -> list.getChildCount() > 0, 500));
		assertNull(photo());
		write(c, BLUE);
		// An empty result intent after the file is written shows no photo within 15 rounds and
		// keeps the screen open; only the cancelled crop finishes it.
		s.receiveResult(c, Activity.RESULT_OK, new Intent());
		assertFalse(waitFor(() -> photo() != null, 15));
		assertFalse(a.isFinishing());
		s.receiveResult(c, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}
}
