package com.jalbevia.picfirefx.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbevia.horizontal.listview.HorizontalListView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Frames screen: shows the picture the enhance screen left in Constants.resultFrames and lays the
 * tapped frame over it. Frames past the fifth need the edit, frames and text purchase.
 */
public class FramesActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private static final String PREFERENCE_NAME = "shop_preference";
	/**
	 * Read in shop_preference. This one flag unlocks frames, edit and text together.
	 */
	private static final String EDIT_FRAMES_TEXT_PURCHASED = "eft_purchased";

	private Button backButton;
	private ImageView frameImageView;
	private String[] frames;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames_layout);

		try
		{
			// Lists the files under assets/frames. The item position indexes this array in getFrame.
			frames = getAssets().list("frames");
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		((ImageView) findViewById(R.id.sketch_img)).setImageBitmap(Constants.resultFrames);
		frameImageView = (ImageView) findViewById(R.id.frame_img);

		HorizontalListView framesListView = (HorizontalListView) findViewById(R.id.frames_lst);
		framesListView.setOnItemClickListener(this);
		// The adapter gets the purchase state once, when the screen is created.
		framesListView.setAdapter(new CustomAdapter(this, ResourceModel.FRAME_ITEMS, isFramesPurchased()));
	}

	private boolean isFramesPurchased()
	{
		return getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(EDIT_FRAMES_TEXT_PURCHASED, false);
	}

	private Bitmap getFrame(int position)
	{
		Bitmap bmp = null;
		try
		{
			// A decode or read failure leaves bmp null. The frame view then shows nothing.
			InputStream is = getAssets().open("frames/" + frames[position]);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// only the first five frames are free
		if (isFramesPurchased() || position < 5)
		{
			frameImageView.setImageBitmap(getFrame(position));
		}
		else
		{
			Toast.makeText(this, "This frame is locked.", Toast.LENGTH_SHORT).show();
		}
	}
}
