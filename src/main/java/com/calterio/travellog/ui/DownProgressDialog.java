/*
 * Dialog with a progress bar and percentage text that turns a count of finished items into a
 * percentage of the total set through setDownItemCount.
 */
package com.calterio.travellog.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.travellog.R;

public class DownProgressDialog extends Dialog {

	private ProgressBar mProgressBar;
	
	private TextView mProgressText;
	
	private int mDownItemCount;
	
	public DownProgressDialog(Context context) {
		super(context);
	}
	
	public void setDownItemCount(int downItemCount) {
		this.mDownItemCount = downItemCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_progress_dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressBar.setMax(100);
		mProgressText = (TextView) findViewById(R.id.progress_text);
		setTitle("正在下载...");
	}
	
	/**
	 * Needs onCreate to have run and a nonzero item count; for example, 3 of 12 items gives
	 * 3/12*100 = 25, shown as 25% on a bar whose max is 100.
	 */
	public void setProgress(int progress) {
		mProgressBar.setProgress((int)((float)progress/mDownItemCount * 100));
		mProgressText.setText(String.valueOf((int)((float)progress/mDownItemCount * 100)) + "%");
	}

}
