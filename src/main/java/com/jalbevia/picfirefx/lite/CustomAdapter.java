/*
 * Fills a grid with drawable resource IDs, one image per cell, and shows a lock icon over later
 * cells unless the purchase flag given to the constructor is set. Cells are recycled through
 * convertView, so every branch sets the lock's visibility. That clears any lock left over from the
 * position the view showed before.
 */
package com.jalbevia.picfirefx.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CustomAdapter extends BaseAdapter {
	private int[] items;
	private LayoutInflater inflater;
	private boolean isPurchased;

	public CustomAdapter(Context context, int[] items,boolean isPurchased) {
		this.items = items;
		this.isPurchased = isPurchased;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers identify cells by position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fire_item, null);
		}
		ImageView lock = (ImageView)convertView.findViewById(R.id.item_lock_img);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		img.setImageResource(items[position]);
		// Without the purchase only the first five items are unlocked
		if (!isPurchased) {
			// Position 5, the sixth cell, is the first locked one.
			if (position > 4) {
				lock.setImageResource(R.drawable.item_lock_img);
				lock.setVisibility(View.VISIBLE);
			} else {
				lock.setVisibility(View.INVISIBLE);
				lock.invalidate();
			}
		} else {
			lock.setVisibility(View.INVISIBLE);
			lock.invalidate();
		}
		return convertView;
	}
}
