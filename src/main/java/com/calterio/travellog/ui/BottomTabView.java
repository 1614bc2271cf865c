/*
 * Draws a four-button bottom tab bar that switches between the home, my-book, settings and album
 * activities. A static page id is shared by every instance and records the last tab tapped.
 * onClick stores that id before it starts the target activity. initView runs from each constructor
 * and disables the button that matches the id, so the tab bar on the newly opened screen shows its
 * own tab as not tappable.
 */
package com.calterio.travellog.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calterio.travellog.R;
import com.calterio.travellog.activity.AlbumActivity;
import com.calterio.travellog.activity.MainPageActivity;
import com.calterio.travellog.activity.MineActivity;
import com.calterio.travellog.activity.SettingActivity;

public class BottomTabView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private Button mHomeBt;
	
	private Button mMyBookBt;

	private Button mMoreBt;
	
	private Button mAlbumBt;
	
	public BottomTabView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public BottomTabView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		initView();
	}
	
	private void initView(){
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated without a parent, so the root's own layout attributes are dropped; the params
		// below give it full width and content height before it is added.
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.bottom_tab_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);			
		addView(layout);
		mHomeBt = (Button) layout.findViewById(R.id.youji_bt);
		mHomeBt.setOnClickListener(this);
		// Each button is enabled unless its id equals sCurrentPageId; with the default value of 0,
		// the home button starts disabled.
		mHomeBt.setEnabled(sCurrentPageId != HOME_PAGE_ID);
		mMyBookBt = (Button) layout.findViewById(R.id.mine_bt);
		mMyBookBt.setOnClickListener(this);
		mMyBookBt.setEnabled(sCurrentPageId != MY_BOOK_PAGE_ID);
		mMoreBt = (Button) layout.findViewById(R.id.more_bt);
		mMoreBt.setOnClickListener(this);
		mMoreBt.setEnabled(sCurrentPageId != MORE_PAGE_ID);
		mAlbumBt = (Button) layout.findViewById(R.id.album_bt);
		mAlbumBt.setOnClickListener(this);
		mAlbumBt.setEnabled(sCurrentPageId != ALBUM_PAGE_ID);
	}
	
	public final static int HOME_PAGE_ID = 0;
	public final static int MY_BOOK_PAGE_ID = 1;
	public final static int MORE_PAGE_ID = 2;
	public final static int ALBUM_PAGE_ID = 3;
	
	
	/**
	 * Static, so onClick writes it on one screen and initView reads it on the next; for example,
	 * tapping album sets 3, and the next view disables mAlbumBt.
	 */
	public static int sCurrentPageId;
	
	@Override
	public void onClick(View v) {
		if(v == mHomeBt){
			sCurrentPageId = HOME_PAGE_ID;
			mContext.startActivity(new Intent(mContext,MainPageActivity.class));
		}else if(v == mAlbumBt){
			sCurrentPageId = ALBUM_PAGE_ID;
			mContext.startActivity(new Intent(mContext,AlbumActivity.class));
		}else if(v == mMyBookBt){
			sCurrentPageId = MY_BOOK_PAGE_ID;
			mContext.startActivity(new Intent(mContext,MineActivity.class));
		}else if(v == mMoreBt){
			sCurrentPageId = MORE_PAGE_ID;
			mContext.startActivity(new Intent(mContext,SettingActivity.class));
		}
	}

}
