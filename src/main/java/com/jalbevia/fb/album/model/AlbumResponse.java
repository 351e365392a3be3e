/*
 * Gson target for an albums reply; data stays null if absent.
 */
package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumResponse
{
	@SerializedName("data")
	public List<AlbumData> data ;
}
