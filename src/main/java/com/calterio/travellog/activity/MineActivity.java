/*
 * Lists the saved books from the database with cover, title and mdd, and opens one in
 * ContentActivity on tap. mList is read once in onCreate, and MineAdapter and onItemClick both
 * index it, so a list position maps straight to a book. The intent extras are the ones
 * ContentActivity reads, including isDown, which hides its download button.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.database.BookInfo;
import com.calterio.travellog.database.DbMannager;
import com.calterio.travellog.ui.BottomTabView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The downloaded books as a list of cover, title and mdd; a tap opens the book.
 */
public class MineActivity extends Activity implements AdapterView.OnItemClickListener {

	private ArrayList<BookInfo> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Marks this page as the current tab for BottomTabView.
		BottomTabView.sCurrentPageId = BottomTabView.MY_BOOK_PAGE_ID;
		setContentView(R.layout.mine_page);

		// Read only here, so a book saved later appears only when this activity is created again.
		mList = new DbMannager().getInfoList(2);
		ListView listView = (ListView) findViewById(R.id.mine_list_view);
		listView.setAdapter(new MineAdapter());
		listView.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views, so position indexes mList directly.
		BookInfo info = mList.get(position);
		Intent intent = new Intent(this, ContentActivity.class);
		intent.putExtra("id", info.getId());
		intent.putExtra("title", info.getTitle());
		// ContentActivity reads this with getIntExtra and hides its download button when it is 1.
		intent.putExtra("isDown", info.getIsDown());
		intent.putExtra("author", info.getUserName());
		intent.putExtra("postDate", info.getPostDate());
		intent.putExtra("mdd", info.getMddName());
		startActivity(intent);
	}

	private class MineAdapter extends BaseAdapter {

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// All rows share one layout, so a recycled row is refilled rather than inflated again.
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.mine_list_item, parent, false);
			// The cover comes from cover.png in the book's folder on every call; a missing file
			// gives a null bitmap and an empty image.
			BookInfo info = mList.get(position);
			((ImageView) v.findViewById(R.id.item_image)).setImageBitmap(
					BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/" + info.getId() + "/cover.png"));
			((TextView) v.findViewById(R.id.item_title)).setText(info.getTitle());
			((TextView) v.findViewById(R.id.item_info)).setText(info.getMddName());
			return v;
		}
	}
}
