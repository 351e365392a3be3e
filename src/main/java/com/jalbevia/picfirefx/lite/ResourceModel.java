/*
 * Holds the fixed drawable id lists for the fire and frame pickers; FramesActivity hands
 * FRAME_ITEMS to its frame row and uses a tapped position both as an index here and into its
 * frames/ asset listing.
 */
package com.jalbevia.picfirefx.lite;

/**
 * Thumbnails of the effect lists, in number order. A position here is also the position of the
 * full-size picture in the matching assets folder (fires/, frames/), whose files sort the same way.
 */
public class ResourceModel {

	/**
	 * The numbers in the names skip, so a position is not the number in the name: index 33 is
	 * fire_thumb_34, but index 34 is fire_thumb_48. The list has 59 entries.
	 */
	public static final int[] FIRE_ITEMS = {
			R.drawable.fire_thumb_1, R.drawable.fire_thumb_2, R.drawable.fire_thumb_3, R.drawable.fire_thumb_4, R.drawable.fire_thumb_5, R.drawable.fire_thumb_6,
			R.drawable.fire_thumb_7, R.drawable.fire_thumb_8, R.drawable.fire_thumb_9, R.drawable.fire_thumb_10, R.drawable.fire_thumb_11, R.drawable.fire_thumb_12,
			R.drawable.fire_thumb_13, R.drawable.fire_thumb_14, R.drawable.fire_thumb_15, R.drawable.fire_thumb_16, R.drawable.fire_thumb_17, R.drawable.fire_thumb_18,
			R.drawable.fire_thumb_19, R.drawable.fire_thumb_20, R.drawable.fire_thumb_21, R.drawable.fire_thumb_22, R.drawable.fire_thumb_23, R.drawable.fire_thumb_24,
			R.drawable.fire_thumb_25, R.drawable.fire_thumb_26, R.drawable.fire_thumb_27, R.drawable.fire_thumb_28, R.drawable.fire_thumb_29, R.drawable.fire_thumb_30,
			R.drawable.fire_thumb_31, R.drawable.fire_thumb_32, R.drawable.fire_thumb_33, R.drawable.fire_thumb_34, R.drawable.fire_thumb_48, R.drawable.fire_thumb_49,
			R.drawable.fire_thumb_50, R.drawable.fire_thumb_51, R.drawable.fire_thumb_52, R.drawable.fire_thumb_53, R.drawable.fire_thumb_54, R.drawable.fire_thumb_55,
			R.drawable.fire_thumb_56, R.drawable.fire_thumb_57, R.drawable.fire_thumb_58, R.drawable.fire_thumb_59, R.drawable.fire_thumb_99, R.drawable.fire_thumb_100,
			R.drawable.fire_thumb_101, R.drawable.fire_thumb_102, R.drawable.fire_thumb_103, R.drawable.fire_thumb_104, R.drawable.fire_thumb_105, R.drawable.fire_thumb_106,
			R.drawable.fire_thumb_107, R.drawable.fire_thumb_108, R.drawable.fire_thumb_109, R.drawable.fire_thumb_110, R.drawable.fire_thumb_111
	};

	/**
	 * Of these 27 entries, FramesActivity leaves only positions 0 to 4 free (frame_thumb_0 to
	 * frame_thumb_4); position 5 (frame_thumb_5) and every later one need the purchase. Number 6
	 * is skipped, so index 6 is frame_thumb_7.
	 */
	public static final int[] FRAME_ITEMS = {
			R.drawable.frame_thumb_0, R.drawable.frame_thumb_1, R.drawable.frame_thumb_2, R.drawable.frame_thumb_3, R.drawable.frame_thumb_4, R.drawable.frame_thumb_5,
			R.drawable.frame_thumb_7, R.drawable.frame_thumb_8, R.drawable.frame_thumb_9, R.drawable.frame_thumb_10, R.drawable.frame_thumb_11, R.drawable.frame_thumb_12,
			R.drawable.frame_thumb_13, R.drawable.frame_thumb_14, R.drawable.frame_thumb_15, R.drawable.frame_thumb_16, R.drawable.frame_thumb_18, R.drawable.frame_thumb_23,
			R.drawable.frame_thumb_25, R.drawable.frame_thumb_27, R.drawable.frame_thumb_28, R.drawable.frame_thumb_29, R.drawable.frame_thumb_30, R.drawable.frame_thumb_32,
			R.drawable.frame_thumb_33, R.drawable.frame_thumb_34, R.drawable.frame_thumb_35
	};
}
