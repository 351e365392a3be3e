/*
 * Gson fills these public fields from one album object in a Graph API albums reply. The count and
 * both timestamps stay strings; can_upload is the only boolean.
 */
package com.jalbevia.fb.album.model;

import com.google.gson.annotations.SerializedName;

public class AlbumData
{
	@SerializedName("id")
    public String id;
	@SerializedName("from")
    public From from;
	@SerializedName("name")
    public String name;
	@SerializedName("link")
    public String link;
	/**
	 * This is an ID rather than an address: FacebookAlbumAdapter appends it to the Graph base to
	 * build the cover thumbnail URL.
	 */
	@SerializedName("cover_photo")
    public String cover_photo;
	@SerializedName("privacy")
    public String privacy;
	@SerializedName("count")
    public String count;
	@SerializedName("type")
    public String type;
	@SerializedName("created_time")
    public String created_time;
	@SerializedName("updated_time")
    public String updated_time;
	@SerializedName("can_upload")
    public boolean can_upload;
}
