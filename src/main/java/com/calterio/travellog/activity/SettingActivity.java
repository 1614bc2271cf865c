/*
 * Shows the settings page, marks it as the current bottom tab and opens the feedback screen from
 * its one wired button. Like the other pages, it reports resume and pause to the analytics agent.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calterio.travellog.R;
import com.calterio.travellog.ui.BottomTabView;
import com.umeng.analytics.MobclickAgent;

/**
 * The "more" page; its feedback button opens FeedBackActivity.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set before setContentView, in the same place as the other tab pages.
		BottomTabView.sCurrentPageId = BottomTabView.MORE_PAGE_ID;
		setContentView(R.layout.setting_page);
		findViewById(R.id.feedback_bt).setOnClickListener(this);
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
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_bt) {
			startActivity(new Intent(this, FeedBackActivity.class));
		}
	}
}
