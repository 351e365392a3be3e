package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

/**
 * One photo from an album's "photos" reply; picture is the grid thumbnail URL and source the
 * full-size picture's URL.
 */
public class PhotoData
{
	/**
	 * Gson leaves either field null when the reply lacks that key.
	 */
	@SerializedName("picture")
	public String picture;
	@SerializedName("source")
	public String source;
}
