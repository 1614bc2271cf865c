/*
 * List view whose constructors always add a footer holding a progress bar and a text label.
 * Tapping the label forwards to the registered refresh listener, and setFooterHidden removes or
 * re-adds that footer.
 */
package com.calterio.travellog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.travellog.R;

public class MainSmallListView extends ListView {
	
	private final static String TAG = "listview";

	private LinearLayout mFooter;
	
	private ProgressBar mFooterProgress;
	
	private TextView mFooterText;
	
	private OnRefreshListener refreshListener;
	
	private Context context;
	
	private boolean footerHidden = false;
	
	public MainSmallListView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}
	
	public MainSmallListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init(context);
	}
	
	private void addFooter(Context context) {
		mFooter = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.main_small_list_footer, null);
		mFooterProgress = (ProgressBar)mFooter.findViewById(R.id.footer_progress);
		mFooterText = (TextView)mFooter.findViewById(R.id.footer_text);
		// Only the footer text is clickable; the click reaches onRefresh, which does nothing when
		// no listener is set.
		mFooterText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onRefresh();
			}
		});
		addFooterView(mFooter);
	}

	public boolean isFooterHidden() {
		return footerHidden;
	}

	public void setFooterHidden(boolean footerHidden) {
		this.footerHidden = footerHidden;
		if(footerHidden){
			// The footer count check stops the footer from being removed twice, or added a second
			// time, when the same flag value is set repeatedly; the shown code adds no footer
			// other than mFooter.
			if(getFooterViewsCount() > 0)
				removeFooterView(mFooter);
		}else{
			if(getFooterViewsCount() == 0)
				addFooterView(mFooter);
		}
	}

	private void init(Context context) {
		addFooter(context);	
	}
	
	public interface OnRefreshListener{
		public void onRefresh();
	}
	
	/**
	 * Replaces any earlier listener; passing null turns footer taps into no-ops.
	 */
	public void setonRefreshListener(OnRefreshListener listener){
		refreshListener = listener;
	}
	
	private void onRefresh(){
		if(refreshListener != null)
			refreshListener.onRefresh();
	}
	
}
