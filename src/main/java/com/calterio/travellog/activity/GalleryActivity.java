/*
 * Lists a saved book's pictures one per row under its title, reading them from the book's folder.
 * onCreate collects the file paths once; GalleryAdapter decodes a file each time its row is shown,
 * so no bitmaps are kept beyond the rows on screen.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a downloaded book's title and its pictures, 0.png, 1.png and so on from its folder.
 */
public class GalleryActivity extends Activity {

	private ArrayList<String> mPictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gallery_page);

		((TextView) findViewById(R.id.gallery_title)).setText(getIntent().getStringExtra("title"));
		// The id extra names the folder that ContentActivity's download filled.
		String dir = "/sdcard/mfw/travelDiary/" + getIntent().getStringExtra("id") + "/";
		// The pictures are numbered from 0 without gaps, so the first missing number ends them.
		for (int i = 0; new File(dir + i + ".png").exists(); i++) {
			// A missing or empty folder stops the loop at 0 and leaves the list empty.
			mPictures.add(dir + i + ".png");
		}
		((ListView) findViewById(R.id.gallery)).setAdapter(new GalleryAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class GalleryAdapter extends BaseAdapter {

		public int getCount() {
			return mPictures.size();
		}

		public Object getItem(int position) {
			return mPictures.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is the same kind of ImageView, so a recycled row can simply take the new
			// picture.
			ImageView image = (ImageView) (convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.gallery_item, parent, false));
			// A file removed since onCreate decodes to null and leaves the row blank.
			image.setImageBitmap(BitmapFactory.decodeFile(mPictures.get(position)));
			return image;
		}
	}
}
