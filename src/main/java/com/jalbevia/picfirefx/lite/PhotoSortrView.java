package com.jalbevia.picfirefx.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Fire images the user arranges over the photo. Layers are drawn in list order (last on top).
 * The selected layer is outlined and is the one the edit bar acts on.
 */
public class PhotoSortrView extends View
{
	/**
	 * One fire image: centre, scale and mirroring, plus its applied opacity and colour factors
	 * (0..1) and a preview on top of them. The paint draws applied times preview.
	 */
	private static class FireLayer
	{
		Bitmap bitmap;
		float centerX, centerY, scale = 1;
		boolean flipX, flipY;
		float alpha = 1, red = 1, green = 1, blue = 1;
		float previewAlpha = 1, previewRed = 1, previewGreen = 1, previewBlue = 1;
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		RectF getBounds() {
			// The bounds ignore flipping: mirroring about the centre keeps the same box.
			float halfWidth = bitmap.getWidth() * scale / 2;
			float halfHeight = bitmap.getHeight() * scale / 2;
			return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		}

		void updatePaint() {
			// Example: alpha 0.5 with preview 0.5 gives 255 * 0.25 = 63.75, set as 64.
			paint.setAlpha(Math.round(255 * alpha * previewAlpha));
			ColorMatrix matrix = new ColorMatrix();
			// The alpha factor 1 keeps the bitmap's own alpha; opacity comes from the paint alpha
			// instead.
			matrix.setScale(red * previewRed, green * previewGreen, blue * previewBlue, 1);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}

		void draw(Canvas canvas) {
			canvas.save();
			canvas.translate(centerX, centerY);
			canvas.scale(flipX ? -scale : scale, flipY ? -scale : scale);
			// Drawn centred on the moved origin, so scale and mirroring act about the layer's
			// centre.
			canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
			canvas.restore();
		}
	}

	private final ArrayList<FireLayer> layers = new ArrayList<FireLayer>();
	private FireLayer selected;
	private boolean fireFXEnable = true;
	private final Paint outlinePaint = new Paint();
	private final int touchSlop;

	// Gesture state. pinchStartDistance is above 0 only while two fingers scale the selection.
	private float downX, downY, lastX, lastY;
	private boolean moved;
	private float pinchStartDistance, pinchStartScale;

	public PhotoSortrView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setColor(Color.WHITE);
	}

	/** Adds the fire as the new top layer, centred and scaled to fit the view, and selects it. */
	public void addFireFX(Context context, Bitmap bitmap)
	{
		// getFire in the activity returns null when the asset cannot be read.
		if (bitmap == null) {
			return;
		}
		FireLayer layer = new FireLayer();
		layer.bitmap = bitmap;
		int width = getWidth();
		int height = getHeight();
		// Example: a 400x200 fire in an 800x600 view gets scale min(2, 3) = 2. Before the first
		// layout the view has no size, so the fire keeps scale 1 and is centred on its own size.
		if (width > 0 && height > 0) {
			layer.scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		layer.centerX = width / 2f;
		layer.centerY = height / 2f;
		layers.add(layer);
		selected = layer;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (FireLayer layer : layers) {
			layer.draw(canvas);
		}
		FireLayer current = selected; // updateImage may clear it from another thread
		if (current != null) {
			canvas.drawRect(current.getBounds(), outlinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false lets the touches reach whatever lies under this view.
		if (!fireFXEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			// Cleared so a pinch from an earlier gesture never carries over.
			pinchStartDistance = 0;
			// A touch on empty space clears the selection, which hides the outline.
			selected = findLayerAt(downX, downY);
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes this a pinch, never a tap.
			moved = true;
			// Only the second finger starts a pinch; a third finger leaves the running pinch as it
			// is.
			if (selected != null && event.getPointerCount() == 2) {
				pinchStartDistance = distance(event);
				pinchStartScale = selected.scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Scale is taken relative to the pinch start, so it does not drift. Example: scale 1
			// at 100 px apart, then fingers 150 px apart, gives 1.5.
			if (pinchStartDistance > 0 && event.getPointerCount() >= 2) {
				selected.scale = pinchStartScale * distance(event) / pinchStartDistance;
				invalidate();
				break;
			}
			float x = event.getX(), y = event.getY();
			if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				moved = true;
			}
			if (moved) {
				if (selected != null) {
					// Moves by the change since the last event. The first step after the slop
					// catches up from the down point, so the layer stays under the finger.
					selected.centerX += x - lastX;
					selected.centerY += y - lastY;
					invalidate();
				}
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The pinch ends; dragging goes on from the finger that stays down.
			pinchStartDistance = 0;
			// With two fingers down, this is the finger that is not lifting.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// A tap with no drag and no pinch, on a layer or on empty space, goes to
				// openFireEnhance.
				SketchActivity.openFireEnhance();
			}
			break;
		}
		return true;
	}

	/** Topmost layer whose bounds contain the point, or null. */
	private FireLayer findLayerAt(float x, float y)
	{
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).getBounds().contains(x, y)) {
				return layers.get(i);
			}
		}
		return null;
	}

	private static float distance(MotionEvent event)
	{
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	public boolean getIsPhotoSelected()
	{
		return selected != null;
	}

	public void setFireFXEnable(boolean isEnable)
	{
		fireFXEnable = isEnable;
	}

	/** 0 mirrors the selected fire left to right, 1 top to bottom. */
	public void setFlipImage(Context context, int direction)
	{
		if (selected == null) {
			return;
		}
		if (direction == 0) {
			selected.flipX = !selected.flipX;
		} else {
			selected.flipY = !selected.flipY;
		}
		invalidate();
	}

	/** Previews an opacity (0..255) on the selected fire, relative to its applied opacity. */
	public void setOpacity(Context context, int opacity)
	{
		if (selected == null) {
			return;
		}
		// Example: 128 gives a preview of 0.50. With applied alpha 1, the paint alpha is 128.
		selected.previewAlpha = opacity / 255f;
		selected.updatePaint();
		invalidate();
	}

	/** Previews each channel multiplied by value/255 on the selected fire, relative to its applied colour. */
	public void setColorFilter(Context context, int red, int green, int blue)
	{
		if (selected == null) {
			return;
		}
		selected.previewRed = red / 255f;
		selected.previewGreen = green / 255f;
		selected.previewBlue = blue / 255f;
		selected.updatePaint();
		invalidate();
	}

	/** Folds the preview into the applied values, so resetting the bars to 255 afterwards keeps the look. */
	public void applyChanges()
	{
		if (selected == null) {
			return;
		}
		// Example: applied 0.5 with preview 0.5 becomes 0.25. The preview then goes back to 1.
		selected.alpha *= selected.previewAlpha;
		selected.red *= selected.previewRed;
		selected.green *= selected.previewGreen;
		selected.blue *= selected.previewBlue;
		selected.previewAlpha = selected.previewRed = selected.previewGreen = selected.previewBlue = 1;
		selected.updatePaint();
		invalidate();
	}

	public void sendToBack()
	{
		if (selected == null) {
			return;
		}
		// Moved to index 0, so it is drawn first, under every other layer.
		layers.remove(selected);
		layers.add(0, selected);
		invalidate();
	}

	@Override
	public void bringToFront()
	{
		if (selected == null) {
			return;
		}
		// This replaces View.bringToFront, which would raise the whole view among its siblings.
		// Here only the selected layer moves to the top.
		layers.remove(selected);
		layers.add(selected);
		invalidate();
	}

	public void removeImage()
	{
		layers.remove(selected); // removing null (nothing selected) changes nothing
		selected = null;
		invalidate();
	}

	/** Runs off the UI thread before the snapshot: drops the selection so no outline is drawn. */
	public void updateImage()
	{
		// This write comes from another thread while onDraw reads the field. postInvalidate may be
		// called off the UI thread.
		selected = null;
		postInvalidate();
	}
}
