/*
 * Keeps one row of adapter views and scrolls it sideways without recycling them. When the adapter
 * or its data changes, dataChanged is set and a layout is requested; the next onLayout rebuilds
 * the children through fillChildren, measures each at the row's inner height and places them with
 * positionChildren. The row takes every touch through onInterceptTouchEvent. A drag past the touch
 * slop changes the shared offset and re-places the children without measuring them again. A
 * release that never moved is hit-tested against the children and reported as a click at that
 * child's index.
 */
package com.jalbevia.horizontal.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Row of adapter views laid side by side, scrolled sideways by dragging. Every item view is
 * created at once (no recycling), so a child's index is its adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter adapter;
	/**
	 * Starts true so the first layout builds the children even if setAdapter was never called;
	 * with no adapter, the row just stays empty.
	 */
	private boolean dataChanged = true;
	/**
	 * Pixels by which the content is shifted left; positionChildren clamps it to 0..maxOffset, so
	 * a drag past either end stops there.
	 */
	private int offset;
	private float downX, downY, lastX;
	private boolean moved;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only marks the row dirty; the children are rebuilt later, in onLayout.
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching the old adapter stops its data changes from relaying out this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled to its first item.
		offset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Rebuilds the children from the adapter when the adapter or its data changed. */
	private void fillChildren() {
		if (!dataChanged) {
			return;
		}
		dataChanged = false;
		// Every child is recreated, and getView gets null as its convert view, so no old view is
		// reused.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Index -1 appends, which keeps a child's index equal to its adapter position; the
			// final true adds it without requesting another layout while one is running.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
	}

	private void measureItem(View child, int heightSpec) {
		// Never null here, because fillChildren always supplies params. A fixed width is used
		// exactly; MATCH_PARENT and WRAP_CONTENT are negative, so the child picks its own width.
		int w = child.getLayoutParams().width;
		int widthSpec = w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fillChildren();
		// Example: a row 120 px tall with 10 px padding at top and bottom measures each child
		// exactly 100 px tall.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i), heightSpec);
		}
		positionChildren();
	}

	/** Places the children side by side, shifted left by the scroll offset (clamped to the content). */
	private void positionChildren() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Example: three children 100 px wide in a 200 px inner width give maxOffset 100; content
		// narrower than the row gives 0.
		int maxOffset = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
		offset = Math.max(0, Math.min(offset, maxOffset));
		int x = getPaddingLeft() - offset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The row handles every touch itself: drags scroll it, taps click items.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement on either axis counts, and once moved is set the gesture can no longer
			// click.
			if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				moved = true;
			}
			if (moved) {
				// Moving the finger right lowers the offset, so the content follows it: lastX 50
				// and x 80 give offset -= 30.
				offset -= Math.round(x - lastX);
				lastX = x;
				positionChildren();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds already include the scroll shift, so they match the touch
					// coordinates.
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		// Claiming the event keeps the move and up events of this gesture coming here.
		return true;
	}
}
