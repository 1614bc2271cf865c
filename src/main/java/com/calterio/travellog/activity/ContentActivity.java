/*
 * Shows one book as a list of text pieces and pictures under a header of title, author, date and
 * mdd, and lets the pictures be saved. onCreate starts a worker that fetches the Content, posts it
 * to mHandler, then loads each picture and posts it too. mHandler builds mItems from the Content
 * and fills mImages slot by slot, and ContentAdapter reads both. The download button starts one
 * DownloadThread per picture, and their listener posts to mHandler, which counts the results.
 * Fields change only on the main thread, inside mHandler or onClick.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.travellog.R;
import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.connect.download.DownloadInfo;
import com.calterio.travellog.connect.download.DownloadListener;
import com.calterio.travellog.connect.download.DownloadThread;
import com.calterio.travellog.connect.response.Content;
import com.calterio.travellog.connect.response.ResponseAd;
import com.calterio.travellog.database.DbMannager;
import com.calterio.travellog.ui.DownProgressDialog;
import com.calterio.travellog.util.ImageHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Reads one book: its title, author, date and mdd from the intent, then its text pieces and pictures
 * from the server in their order. Download stores every picture as <n>.png in the book's folder and
 * marks the book downloaded. Worker threads post MSG_ codes to mHandler.
 */
public class ContentActivity extends Activity implements View.OnClickListener {
	/**
	 * MSG_CONTENT carries the Content in obj; MSG_CONTENT_FAILED carries nothing useful; MSG_IMAGE
	 * carries a picture's index in arg1 and its Bitmap, or null, in obj.
	 */
	private static final int MSG_CONTENT = 0;
	private static final int MSG_CONTENT_FAILED = 1;
	private static final int MSG_IMAGE = 2;
	/**
	 * Posted once per finished download, with arg1 1 for a failure and 0 for a success.
	 */
	private static final int MSG_PICTURE_DOWN = 3;

	private String mId;
	private ListView mListView;
	private ContentAdapter mAdapter = new ContentAdapter();
	private View mLoadingLayout;
	private View mDownBt;
	private DownProgressDialog mDownDialog;

	private Content mContent;
	/** The book in order: a String for a text piece, an Integer for the index of a picture. */
	private ArrayList<Object> mItems = new ArrayList<Object>();
	/**
	 * One slot per picture URL, allocated on MSG_CONTENT; a slot stays null until its MSG_IMAGE
	 * arrives, and stays null for good when that picture could not be loaded.
	 */
	private Bitmap[] mImages;
	/**
	 * Finished downloads since the last tap, successes and failures alike; the dialog closes when
	 * this reaches mImages.length.
	 */
	private int mDownDone;
	private boolean mDownFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.content_page);

		// Names the book on the server and its picture folder on the card.
		mId = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.content_title)).setText(title);
		findViewById(R.id.back_bt).setOnClickListener(this);
		mDownBt = findViewById(R.id.down_bt);
		mDownBt.setOnClickListener(this);
		// A downloaded book isn't offered again.
		mDownBt.setVisibility(getIntent().getIntExtra("isDown", 0) == 1 ? View.GONE : View.VISIBLE);
		mLoadingLayout = findViewById(R.id.loading_layout);

		mListView = (ListView) findViewById(R.id.content_listview);
		View head = LayoutInflater.from(this).inflate(R.layout.content_head, mListView, false);
		((TextView) head.findViewById(R.id.content_title_txt)).setText(title);
		((TextView) head.findViewById(R.id.content_info_txt)).setText(getIntent().getStringExtra("author") + "  "
				+ getIntent().getStringExtra("postDate") + "  " + getIntent().getStringExtra("mdd"));
		// isSelectable false keeps the header row from being picked; ContentAdapter positions
		// still start at the first item of mItems.
		mListView.addHeaderView(head, null, false);
		mListView.setAdapter(mAdapter);

		new Thread() {
			public void run() {
				Content content = ConnectMannager.getInstance().getContent(mId);
				// MSG_CONTENT is posted before any MSG_IMAGE from this thread, and one Handler
				// handles its messages in order, so mImages exists before any picture is stored in
				// it.
				mHandler.obtainMessage(content != null ? MSG_CONTENT : MSG_CONTENT_FAILED, content).sendToTarget();
				if (content != null) {
					loadImages(content.getImgUrl());
				}
			}
		}.start();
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

	/**
	 * Example: for mId 1001 and index 2 this gives travelDiary/1001/2.png; the download writes to
	 * this path plus .tmp first.
	 */
	private String picturePath(int index) {
		return "/sdcard/mfw/travelDiary/" + mId + "/" + index + ".png";
	}

	/**
	 * Runs on the worker thread: a downloaded picture comes from its file, any other from the server.
	 */
	private void loadImages(String[] urls) {
		for (int i = 0; i < urls.length; i++) {
			// decodeFile gives null for a missing or undecodable file, and only then is the
			// picture fetched from the server.
			Bitmap bmp = BitmapFactory.decodeFile(picturePath(i));
			try {
				if (bmp == null) {
					bmp = ImageHelper.bytesToBitmap(ResponseAd.getImage(urls[i]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A picture that could not be had is still posted, as null, so its slot stays empty
			// and the list refreshes.
			mHandler.obtainMessage(MSG_IMAGE, i, 0, bmp).sendToTarget();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONTENT:
				mLoadingLayout.setVisibility(View.GONE);
				mContent = (Content) msg.obj;
				String[] texts = mContent.getContent();
				mImages = new Bitmap[mContent.getImgUrl().length];
				// Text piece i comes before picture i; a book that starts with a picture has an
				// empty first piece.
				for (int i = 0; i < Math.max(texts.length, mImages.length); i++) {
					// Example: 3 text pieces and 2 pictures give text0, 0, text1, 1, text2; with
					// isImgFirst the empty text0 is skipped, giving 0, text1, 1, text2.
					if (i < texts.length && !(i == 0 && mContent.isImgFirst())) {
						mItems.add(texts[i]);
					}
					if (i < mImages.length) {
						// The Integer box is what tells getView that this item is a picture.
						mItems.add(i);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_CONTENT_FAILED:
				mLoadingLayout.setVisibility(View.GONE);
				Toast.makeText(ContentActivity.this, R.string.geting_content_exception, Toast.LENGTH_LONG).show();
				break;
			case MSG_IMAGE:
				// A valid slot, because mImages was sized from the same URL array before this
				// message was handled.
				mImages[msg.arg1] = (Bitmap) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_PICTURE_DOWN:
				// Download threads only post here, so the count and flag change on the main thread
				// alone and need no lock.
				mDownDone++;
				// arg1 is 1 for a picture that failed
				mDownFailed |= msg.arg1 == 1;
				mDownDialog.setProgress(mDownDone);
				// Equals the number of threads onClick started, since both come from
				// mContent.getImgUrl().
				if (mDownDone == mImages.length) {
					mDownDialog.dismiss();
					// The book counts as downloaded only when every picture is there.
					if (!mDownFailed) {
						new DbMannager().updateBookDownState(mId, true);
						mDownBt.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_bt) {
			finish();
		} else if (v == mDownBt && mContent != null) {
			String[] urls = mContent.getImgUrl();
			mDownDone = 0;
			mDownFailed = false;
			mDownDialog = new DownProgressDialog(this);
			mDownDialog.setDownItemCount(urls.length);
			mDownDialog.show();
			for (int i = 0; i < urls.length; i++) {
				new DownloadThread(new DownloadInfo(mId, urls[i], picturePath(i) + ".tmp", picturePath(i)),
						mDownListener).start();
			}
		}
	}

	/**
	 * Called on each DownloadThread; it only posts to mHandler, so the count and the views change
	 * on the main thread.
	 */
	private DownloadListener mDownListener = new DownloadListener() {
		public void onStarted(DownloadInfo info) {
		}

		public void onProgressUpdate(long current, long length) {
		}

		public void onException(DownloadInfo info, String message) {
			mHandler.obtainMessage(MSG_PICTURE_DOWN, 1, 0).sendToTarget();
		}

		public void onComplete(DownloadInfo info) {
			mHandler.sendEmptyMessage(MSG_PICTURE_DOWN);
		}
	};

	private class ContentAdapter extends BaseAdapter {

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is never reused: rows are text views or image views, and a recycled view
		 * could be of the other kind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = mItems.get(position);
			if (item instanceof String) {
				TextView text = (TextView) getLayoutInflater().inflate(R.layout.reader_list_content, parent, false);
				text.setText((String) item);
				return text;
			}
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.reader_list_image, parent, false);
			// Shows nothing while the slot is still null, and refreshes when MSG_IMAGE fills it.
			image.setImageBitmap(mImages[(Integer) item]);
			return image;
		}
	}
}
