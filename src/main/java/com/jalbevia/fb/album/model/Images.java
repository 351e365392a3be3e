/*
 * Gson target for one image size; all three values stay strings.
 */
package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class Images
{
	@SerializedName("height")
	public String height ;
	
	@SerializedName("width")
	public String width ;
	@SerializedName("source")
	public String source ;
}
