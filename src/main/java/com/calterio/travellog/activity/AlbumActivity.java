/*
 * Shows the books from the local database as a list whose rows each hold three framed thumbnails,
 * and opens GalleryActivity for the book whose thumbnail is tapped. AlbumAdapter reads the book
 * list once, in its constructor. On each row bind it maps slot k of row p to book p*3+k and
 * decodes that book's picture from storage. It then composes the picture onto a background,
 * optionally adds a pin overlay, and rotates the result by a random angle. The overlay index
 * mTuding is shared across all binds, so overlays cycle in render order.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.calterio.travellog.R;
import com.calterio.travellog.database.BookInfo;
import com.calterio.travellog.database.DbMannager;
import com.calterio.travellog.ui.BottomTabView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends Activity {

	private ListView mListView;
			
	/**
	 * Index into mTudings for the next overlay; advanced after each use and wrapped at 4, giving
	 * 0,1,2,3,0,… across all rows drawn.
	 */
	private int mTuding=0;
	private int[] mTudings={R.drawable.album_tuding1,R.drawable.album_tuding2,R.drawable.album_tuding3,R.drawable.album_tuding4};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		BottomTabView.sCurrentPageId = BottomTabView.ALBUM_PAGE_ID;
		setContentView(R.layout.album_page);

		mListView = (ListView)findViewById(R.id.album_list);
		
		updateListView();

	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	
    private void updateListView(){
    	// A new adapter is needed to see database changes, because AlbumAdapter reads its list
    	// only in its constructor.
    	mListView.setAdapter(new AlbumAdapter());
    }

	private class AlbumAdapter extends BaseAdapter implements View.OnClickListener{
		private LayoutInflater inflater;
		private ArrayList<BookInfo> mList;

		public AlbumAdapter(){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			DbMannager dm=new DbMannager();
			mList = dm.getInfoList(2);
		}

		@Override
		public int getCount() {
			// Rows of three, rounded up: 7 books give ceil(7/3f)=3 rows, the last holding one
			// book; an empty list gives 0 rows.
			return (int) Math.ceil(mList.size() / 3f);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Slot k of row position shows book position*3+k, so row 2 covers books 6, 7 and 8; a slot
		 * past the list end gets a null tag and a null picture, which onClick and generateImage
		 * both skip.
		 */
		private void setRowImage(View row, final int position) {
			ImageView image0 = (ImageView) row.findViewById(R.id.image1);
			image0.setOnClickListener(this);
			image0.setTag(position*3<mList.size()?mList.get(position*3):null);
			
			ImageView image1 = (ImageView) row.findViewById(R.id.image2);
			image1.setOnClickListener(this);
			image1.setTag(position*3+1<mList.size()?mList.get(position*3+1):null);

			ImageView image2 = (ImageView) row.findViewById(R.id.image3);
			image2.setOnClickListener(this);
			image2.setTag(position*3+2<mList.size()?mList.get(position*3+2):null);

			// Chooses one slot in 0..2 for the overlay; if that slot is empty, generateImage
			// returns null and the row gets no overlay.
			int tudiIndex=(int)(Math.random()*3);
			
			// Uses 0.png from the book's folder when it exists, otherwise cover.png; if decoding
			// fails the null bitmap leaves the slot blank.
			image0.setImageBitmap(generateImage((position*3<mList.size()?(new File("/sdcard/mfw/travelDiary/"+mList.get(position*3).getId()+"/0.png").exists()?BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3).getId()+"/0.png"):BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3).getId()+"/cover.png")):null),
					tudiIndex==0));
			
			image1.setImageBitmap(generateImage((position*3+1<mList.size()?(new File("/sdcard/mfw/travelDiary/"+mList.get(position*3+1).getId()+"/0.png").exists()?BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3+1).getId()+"/0.png"):BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3+1).getId()+"/cover.png")):null),
					tudiIndex==1));
			
			image2.setImageBitmap(generateImage((position*3+2<mList.size()?(new File("/sdcard/mfw/travelDiary/"+mList.get(position*3+2).getId()+"/0.png").exists()?BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3+2).getId()+"/0.png"):BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+mList.get(position*3+2).getId()+"/cover.png")):null),
					tudiIndex==2));
			
		}

		/**
		 * Returns null for a null picture; otherwise a square or wider picture gets the landscape
		 * background and a taller one the portrait background.
		 */
		private Bitmap generateImage(Bitmap pic,boolean needTuding){
			Bitmap res=null;
			
			if(pic!=null){
				Bitmap bg=null;
				if(pic.getWidth()>=pic.getHeight()){
					bg = BitmapFactory.decodeResource(getResources(), R.drawable.album_bg_lanscape);
				}else{
					bg = BitmapFactory.decodeResource(getResources(), R.drawable.album_bg_portrait);
				}
				
				res = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(res);

				canvas.drawBitmap(bg, 0, 0, null);
				
				if(pic!=null)
					canvas.drawBitmap(Bitmap.createScaledBitmap(pic, bg.getWidth()-20, bg.getHeight()-30, true), 10,15, null);
				
				if(needTuding){				
					Bitmap tuding = BitmapFactory.decodeResource(getResources(), mTudings[mTuding]);
					mTuding=(mTuding+1)%4;
					
					// x lies in [0, canvasWidth - overlayWidth), so the overlay stays inside the
					// top edge when it is narrower than the canvas.
					int rand=(int)(Math.random()*(canvas.getWidth()-tuding.getWidth()));
					
					canvas.drawBitmap(tuding, rand, 0, null);
				}

				Matrix matrix=new Matrix();
				
				// Math.random()*40-20 lies in [-20,20); the int cast truncates toward zero, giving
				// angles from -20 to 19 degrees about the centre.
				matrix.setRotate((int)(Math.random()*40-20), res.getWidth()/2, res.getHeight()/2);

				// The rotated bitmap grows to the bounding box of the rotated image, so its size
				// differs from the background's.
				res=Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix, true);				
			}
			
			return res;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is rebound in full, since setRowImage resets the tag and image of all
			// three slots.
			if (row == null) {
				row = inflater.inflate(R.layout.album_list_item, parent, false);
			}
			setRowImage(row, position);
			return row;
		}

		@Override
		public void onClick(View v) {
			// empty slots in the last row carry no book
			if (v instanceof ImageView && v.getTag() != null) {
				BookInfo item = (BookInfo) v.getTag();
				// Passes the book's fields to GalleryActivity as named extras.
				Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("author", item.getUserName());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("postDate", item.getPostDate());
				intent.putExtra("isDown", item.getIsDown());
				intent.putExtra("mdd", item.getMddName());
				startActivity(intent);
			}
		}

	}
}
