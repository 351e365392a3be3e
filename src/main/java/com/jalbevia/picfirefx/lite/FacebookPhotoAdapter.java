/*
 * Binds a list of photos to grid cells, hiding the caption and passing each photo's picture value
 * to ImageLoader directly as the image address. Unlike the album adapter, it builds no Graph URL
 * from an ID.
 */
package com.jalbevia.picfirefx.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevia.fb.album.model.PhotoData;
import com.jalbevia.lazyadapter.ImageLoader;

import java.util.List;

public class FacebookPhotoAdapter extends BaseAdapter
{

    private List<PhotoData> items;
    private LayoutInflater inflater;
    private int layoutResource;
    private String accessToken;
    private Context context;
    private ImageLoader imageLoader;
    public FacebookPhotoAdapter(Context context, List<PhotoData> items, int layoutResource,String accessToken )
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
        // Returns null, so callers identify photos by position in the list they passed in.
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView( int position, View convertView, ViewGroup parent )
    {
        View v = convertView;
        if (v == null)
        {

            // Inflated without a parent, so layout params on the XML root are not applied.
            v = inflater.inflate(layoutResource, null );
        }
        ImageView img = (ImageView)v.findViewById( R.id.album_img );
        TextView txt = (TextView)v.findViewById( R.id.album_txt );
        // GONE removes the caption from layout, so the image can use its space; it is set on every
        // call because recycled cells pass through here too.
        txt.setVisibility(View.GONE);
        String url = items.get(position).picture;
        imageLoader.DisplayImage(url, img);
        return v;
    }
    
}
