/*
 * Gson target for a photos reply; data stays null if absent.
 */
package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoResponse
{
	@SerializedName("data")
	public List<PhotoData> data ;
}
