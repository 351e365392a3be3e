package com.jalbevia.picfirefx.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Start screen: picks where the photo comes from. Camera and gallery go to the effects screen
 * with the ImageLocation extra it reads; Facebook goes to the album screen first.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
	private Button cameraButton, galleryButton, fbGalleryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		cameraButton = (Button) findViewById(R.id.camera_btn);
		galleryButton = (Button) findViewById(R.id.gallery_btn);
		fbGalleryButton = (Button) findViewById(R.id.fb_gallery_btn);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		fbGalleryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are told apart by identity against the fields set in onCreate.
		if (v == cameraButton)
		{
			// from_camera and from_gallery are the values the effects screen reads from
			// ImageLocation. Renaming them here alone breaks that match.
			startSketch("from_camera");
		} else if (v == galleryButton)
		{
			startSketch("from_gallery");
		} else if (v == fbGalleryButton)
		{
			startActivity(new Intent(this, FacebookAlbum.class));
		}
	}

	private void startSketch(String imageLocation)
	{
		Intent intent = new Intent(this, SketchActivity.class);
		intent.putExtra("ImageLocation", imageLocation);
		startActivity(intent);
	}
}
