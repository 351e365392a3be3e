/*
 * Album owner; FacebookAlbum shows its name as the grid title.
 */
package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class From
{
	@SerializedName("id")
	public String id;
	@SerializedName("name")
    public String name;
}
