/*
 * Runs a chat-style feedback screen. At creation a worker thread fetches the past feedback from
 * the server through ConnectMannager, parses the JSON into ResponsePush entries and posts them to
 * mHandler, which puts them before any local entries and shows the list. Submitting sends the text
 * on another thread and appends a local entry at once, while the send's outcome comes back as
 * message codes. mHandler maps those codes to dialogs through showDialog, onCreateDialog and
 * onPrepareDialog. Worker threads never touch views; they only post to mHandler.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.connect.response.ResponseDataException;
import com.calterio.travellog.global.Global;
import com.calterio.travellog.push.RequestFeedback;
import com.calterio.travellog.push.RequestPush;
import com.calterio.travellog.push.ResponsePush;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener{
	/**
	 * Codes the worker threads post to mHandler, so every view and dialog change happens on the
	 * main thread.
	 */
	private static final int MSG_SENDING_FEED_BACK=0;
    private static final int MSG_FEED_BACK_FAILED=1;
    private static final int MSG_FEED_BACK_SUCCESS=2;
    private static final int MSG_FEED_BACK_NEED_CONTENT=3;
    private static final int MSG_FEED_BACK_DATA=4;
    
    /**
     * Ids for showDialog, a separate numbering from the message codes above even where the values
     * match.
     */
    private static final int DIALOG_SENDING_FEED_BACK=0;
    private static final int DIALOG_FEED_BACK_SUCCESS=1;    
    private static final int DIALOG_FEED_BACK_FAILED=2;
    private static final int DIALOG_FEED_BACK_NEED_CONTENT=3;
    
    private Button mBackBt;
    private Button mSubmitBt;
    
    private EditText mFeedBackText;
    private ListView feedbacklist;
    private ConnectMannager mConn;
    /**
     * Set while requestFeedback parses the response and copied into each entry by
     * processJsonMessage, so they must be filled before the message loop runs.
     */
    private String error = "";
    private boolean ret;
    
    // Touched on the main thread alone; a message sent before the history comes goes here too.
    private ArrayList<ResponsePush>list = new ArrayList<ResponsePush>();
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      setContentView(R.layout.feedback_page);
      
      mBackBt = (Button)findViewById(R.id.feedback_back);
      mBackBt.setOnClickListener(this);
      
      mSubmitBt=(Button)findViewById(R.id.feedback_submit);
      mSubmitBt.setOnClickListener(this);

      mFeedBackText=(EditText)findViewById(R.id.feedback_text);
      
      feedbacklist=(ListView)findViewById(R.id.feedback_list);
      
      mConn = ConnectMannager.getInstance();
      
  	// Loads the history off the main thread and hands it to mHandler; requestFeedback returns an
  	// empty list on failure.
  	new Thread(){  
		public void run(){  
			ArrayList<ResponsePush> history=requestFeedback();     
			
			// Keeps the handler's addAll from ever receiving null.
			if(history==null){
				history=new ArrayList<ResponsePush>();
			}
	        Message msg = mHandler.obtainMessage(MSG_FEED_BACK_DATA, history);   
	        mHandler.sendMessage(msg);
	        }    
	    }.start();
  }
  
	private Handler mHandler = new Handler(){
		public void handleMessage(final Message msg){
			switch(msg.what){
			case MSG_SENDING_FEED_BACK:
				// showDialog builds a dialog once through onCreateDialog and runs onPrepareDialog
				// on every show.
				showDialog(DIALOG_SENDING_FEED_BACK);
				break;
			case MSG_FEED_BACK_FAILED:
				// The progress dialog is dismissed and removed before the result dialog shows;
				// safeDissmissDialog ignores the case where it is not showing.
				safeDissmissDialog(DIALOG_SENDING_FEED_BACK);
				showDialog(DIALOG_FEED_BACK_FAILED);
				break;
			case MSG_FEED_BACK_SUCCESS:
				safeDissmissDialog(DIALOG_SENDING_FEED_BACK);				
				// The input is cleared only on success, so the text of a failed send stays for
				// another try.
				mFeedBackText.setText("");
				showDialog(DIALOG_FEED_BACK_SUCCESS);				
				break;
			case MSG_FEED_BACK_NEED_CONTENT:
				showDialog(DIALOG_FEED_BACK_NEED_CONTENT);				
				break;
			case MSG_FEED_BACK_DATA:
				// The history goes before the messages sent while it loaded.
				list.addAll(0, (ArrayList<ResponsePush>)msg.obj);
				if(list!=null){
					feedbacklist.setAdapter(new listAdapter(FeedBackActivity.this, list));
				}
				break;
			}
		}
	};
  
	@Override
	public void onClick(View v) {
		if (v == mBackBt) {
			finish();
		}else if(v==mSubmitBt){
			// Trimmed so text of only spaces counts as empty and brings up the need-content
			// dialog.
			final String strFeedback = mFeedBackText.getText().toString().trim();
			if(strFeedback!=null && strFeedback.length()>0){
				mHandler.sendEmptyMessage(MSG_SENDING_FEED_BACK);
				
				Thread thread = new Thread(){
					public void run(){
						try {
							PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
							String appVersion = info.versionName;
							// Success is taken from getRet() of the server's reply; any exception,
							// including a failed package lookup, is reported as a failure.
							if(mConn.sendFeedback(new RequestFeedback(Global.DEVICE_ID, "travelnotes", appVersion, strFeedback)).getRet()){
								SharedPreferences pre = getSharedPreferences("app_setting", MODE_PRIVATE);
								long tempTime = pre.getLong("lastTime_feedback", 0);
								SharedPreferences.Editor edit=pre.edit();
								// Saves the send time in seconds under "lastTime_feedback".
								edit.putLong("lastTime_feedback", System.currentTimeMillis()/1000);
								edit.commit();
								mHandler.sendEmptyMessage(MSG_FEED_BACK_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(MSG_FEED_BACK_FAILED);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(MSG_FEED_BACK_FAILED);
						}
					}
				};
				thread.start();
				// The local entry is shown whatever the send's outcome, with its time in seconds
				// to match the server entries, which the adapter converts to milliseconds.
				ResponsePush res = new ResponsePush();
				res.setMsgContent(strFeedback);
				res.setFrom_user(true);
				res.setTimestamp(System.currentTimeMillis()/1000);
				list.add(res);
				// A new adapter is set over the same list so the appended entry appears.
				feedbacklist.setAdapter(new listAdapter(this, list));
			}else{
				mHandler.sendEmptyMessage(MSG_FEED_BACK_NEED_CONTENT);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_SENDING_FEED_BACK:
			ProgressDialog pDialog = new ProgressDialog(this);
			// Not cancellable, so it closes only when mHandler gets the success or failure code.
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(true);
			pDialog.setTitle(R.string.hint);
			pDialog.setMessage(getString(R.string.sending_feedback));
			dialog = pDialog;
			break;
		case DIALOG_FEED_BACK_SUCCESS:
		case DIALOG_FEED_BACK_FAILED:
		case DIALOG_FEED_BACK_NEED_CONTENT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.hint);
			// A null listener makes the button only close the dialog.
			builder.setPositiveButton(getString(R.string.confirm), null);
			LayoutInflater flator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = flator.inflate(R.layout.download_dialog_view, null);
			builder.setView(v);
			dialog = builder.create();
			// Builds the views now, so onPrepareDialog finds the text even on a host that
			// prepares the dialog before it creates it.
			dialog.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView text;
		switch(id){
		case DIALOG_FEED_BACK_SUCCESS:
			// The three result dialogs share one layout; the text is set here on each show, so a
			// reused dialog gets the right message.
			text=(TextView)((AlertDialog)dialog).findViewById(R.id.download_dialog_text);
			text.setText(getString(R.string.feedback_success));
			break;
		case DIALOG_FEED_BACK_FAILED:
			text=(TextView)((AlertDialog)dialog).findViewById(R.id.download_dialog_text);
			text.setText(getString(R.string.feedback_failed));
			break;
		case DIALOG_FEED_BACK_NEED_CONTENT:
			text=(TextView)((AlertDialog)dialog).findViewById(R.id.download_dialog_text);
			text.setText(getString(R.string.feedback_need_content));
			break;
		}
	}

	/**
	 * dismissDialog throws for a dialog that is not showing, and the catch absorbs that;
	 * removeDialog makes the next showDialog build a fresh dialog.
	 */
	private void safeDissmissDialog(int id){
		try{
			dismissDialog(id);
			removeDialog(id);
		}catch(Exception e){
		}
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
	
	public class listAdapter extends BaseAdapter{
		
		
		ArrayList<ResponsePush>list;
		LayoutInflater inflater;
		public listAdapter(Context context,ArrayList<ResponsePush>list){
			this.list=list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated each time because a reused row would keep the right-aligned
			// params that server replies set below.
			View v = inflater.inflate(R.layout.more_feedbook_list, parent, false);
			LinearLayout layout=(LinearLayout)v.findViewById(R.id.feedback_list_item);
			TextView msg=(TextView)v.findViewById(R.id.feedback_list_msg);
			TextView from=(TextView)v.findViewById(R.id.feedback_list_from);
			ResponsePush res = list.get(position);
			
			// The user's own entries keep the layout's default alignment; replies are aligned to
			// the parent's right.
			if(res.getFrom_user()){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				// Timestamps are stored in seconds, so 90 becomes 90000 ms before formatting.
				Timestamp stamp1 = new Timestamp(res.getTimestamp() * 1000);
				String atime = df.format(stamp1);
				from.setText("我  "+atime);
			}else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				layout.setLayoutParams(params);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				Timestamp stamp1 = new Timestamp(res.getTimestamp() * 1000);
				String atime = df.format(stamp1);
				from.setText("示例团队回复  "+atime);
			}
			msg.setText(res.getMsgContent());
			return v;
		}
		
	}
	
	/**
	 * Reads the server's message array from last to first, so element n-1 becomes list index 0.
	 * Any failure returns what was collected so far: empty when it fails before the loop, and
	 * partial when it fails inside it.
	 */
	public ArrayList<ResponsePush> requestFeedback() {

		ArrayList<ResponsePush>list=new ArrayList<ResponsePush>();
		try {
			PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
			String appVersion = info.versionName;
			String feedbackjson = mConn.requestfeedback(new RequestPush(Global.DEVICE_ID, "travelnotes", appVersion, Build.MODEL, "feedback", 0L, null));
			
			JSONObject rootJson;
			try {
				rootJson = new JSONObject(feedbackjson);
			} catch (JSONException e) {
				throw new ResponseDataException("Response root json format error :" + e.getMessage());
			}
			
			JSONObject data = null;
			try {
				data = rootJson.getJSONObject("data");
				// ret is true when the "ret" string parses to 1 or more; a non-numeric value
				// throws, which the outer catch turns into an empty list.
				ret = Integer.parseInt(data.getString("ret")) >= 1;
				Log.e("Main", "----------"+ret);
				
			} catch (JSONException e) {
				throw new ResponseDataException("Response data json format error :" + e.getMessage());
			}
			
			JSONArray message=null;
			try {
				// When "message" is not an array, its string value is kept in error and an empty
				// list is returned.
				message=data.getJSONArray("message");
			} catch (JSONException e) {
				try {
					error = data.getString("message");
				} catch (JSONException e1) {
					
				}
				return list;
			}
			
			try {
				for(int i=message.length()-1;i>=0;i--){
					list.add(processJsonMessage(message.getJSONObject(i)));
				}
			} catch (JSONException e) {
				throw new ResponseDataException("Message data json format error : " + e.getMessage());
			}
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Throws JSONException when a field is missing; the timestamp is read as a string and then
	 * parsed, so a numeric JSON field is accepted too.
	 */
	protected ResponsePush processJsonMessage(JSONObject message) throws JSONException {
		ResponsePush res = new ResponsePush();
		res.setRet(ret);
		res.setError(error);
		res.setFrom_user(message.getBoolean("from_user"));
		res.setMsgContent(message.getString("msg_content"));
		res.setTimestamp(Long.parseLong(message.getString("timestamp")));
		return res;
	}
}
