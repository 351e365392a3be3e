/*
 * Binds a list of albums to a grid, showing each album's name and a cover thumbnail that
 * ImageLoader fetches from the Graph API. The list is kept by reference, so when FacebookAlbum
 * clears its list in place, this adapter's count drops to zero too.
 */
package com.jalbevia.picfirefx.lite;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevia.fb.album.model.AlbumData;
import com.jalbevia.lazyadapter.ImageLoader;

import java.util.List;

public class FacebookAlbumAdapter extends BaseAdapter
{

    private List<AlbumData> items;
    private LayoutInflater inflater;
    private int layoutResource;
    private String accessToken;
    private Context context;
    private ImageLoader imageLoader;
    public FacebookAlbumAdapter(Context context, List<AlbumData> items, int layoutResource, String accessToken )
    {
        this.context = context;
        this.items = items;
        this.layoutResource = layoutResource;
        this.accessToken = accessToken;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        // Returns null, so callers identify albums by position in the list they passed in.
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {

            // Inflated without a parent, so layout params on the XML root are not applied.
            v = inflater.inflate(layoutResource, null );
        }
        ImageView img = (ImageView)v.findViewById( R.id.album_img );
        TextView txt = (TextView)v.findViewById( R.id.album_txt );
        txt.setText( items.get(position).name );
        // Set on each call because a recycled cell may carry any earlier state.
        txt.setVisibility(View.VISIBLE);
        Log.e(getClass().getSimpleName(), "CoverPhoto: "+items.get(position).cover_photo);
        // The base is the Graph API host unless the system property facebook.graph.url overrides
        // it. A cover ID of 123 yields the path 123/picture, with type thumbnail and the access
        // token as query parameters.
        String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com/")+items.get(position).cover_photo+"/picture?type=thumbnail&access_token="+accessToken;
        imageLoader.DisplayImage(url, img);
        return v;
    }
    
}
