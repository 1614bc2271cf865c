/*
 * Runs the home screen, which has three parts: a pager of up to three big covers that can be
 * swiped without end, a pull-to-refresh list with three covers per row under a search bar, and a
 * flipper of ads. onCreate reads the stored books from the database and draws them. It then starts
 * worker threads for the ads, the remote book list and the version check, and these report back
 * through mHandler on the main thread. Each cover image is built by drawing a downloaded cover.png
 * and then a background drawable over it. mDowningRecord counts the list's cover downloads still
 * pending; when it reaches zero, both views are rebuilt from the database. Push intents and newer
 * versions raise dialogs that can open a URL.
 */
package com.calterio.travellog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calterio.travellog.R;
import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.connect.download.DownloadInfo;
import com.calterio.travellog.connect.download.DownloadListener;
import com.calterio.travellog.connect.download.DownloadThread;
import com.calterio.travellog.connect.request.GetAd;
import com.calterio.travellog.connect.request.Update;
import com.calterio.travellog.connect.response.CheckUpdate;
import com.calterio.travellog.connect.response.ResponseAd;
import com.calterio.travellog.database.BookInfo;
import com.calterio.travellog.database.DbCreate;
import com.calterio.travellog.database.DbMannager;
import com.calterio.travellog.global.Global;
import com.calterio.travellog.push.ResponsePush;
import com.calterio.travellog.ui.BottomTabView;
import com.calterio.travellog.ui.MainSmallListView;
import com.calterio.travellog.util.NetStatusHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Serves as click and touch listener for the two top buttons; onClick also runs the search when
 * given mSearchEditText.
 */
public class MainPageActivity extends Activity implements OnClickListener ,OnTouchListener{
	/**
	 * mListBtn shows the small layout and mNewBtn the big one; whichever layout is showing has its
	 * own button disabled.
	 */
	private Button mListBtn,mNewBtn;  //顶部切换按钮
	private View mBigLayout,mSmallLayout;  //大图列表布局
	/**
	 * Index of the big page that updateCover last filled; generateCoverImg also uses it to choose
	 * the mCoverBgs background for a big cover, so it must be set before each big cover is drawn.
	 */
	private int mBigPosition = 0;//大图列表 的 图片id
	//小布局
	private ListView mSmallListView;
	/**
	 * Taken from the search row's view in SmallListAdapter.getView, so it stays null until that
	 * row is first built.
	 */
	private EditText mSearchEditText;
	private InputMethodManager mInputMgr;
	//bigcover
	private ImageView mCoverImg1,mCoverImg2,mCoverImg3;
	/**
	 * Title, author and mdd texts of the three big pages, bound in initSmallLayout.
	 */
	private TextView mCoverTitle1,mCoverTitle2,mCoverTitle3,mCoverAuthor1,mCoverAuthor2,mCoverAuthor3,mCoverMdd1,mCoverMdd2,mCoverMdd3;	//viewpager
	private ViewPager mViewPager;
	/**
	 * The three page views; the pager reuses them by taking the position modulo their count.
	 */
	private ArrayList<View> views;
	private ImageView mIndicator1,mIndicator2,mIndicator3;
	//smallcover
	private final int[] mSmallBgs = {R.drawable.bg_s1,R.drawable.bg_s2,R.drawable.bg_s3,
			R.drawable.bg_s4,R.drawable.bg_s5,R.drawable.bg_s6,R.drawable.bg_s7,R.drawable.bg_s8,R.drawable.bg_s9};
	/**
	 * One background per big page, picked by mBigPosition, so it needs an entry for each of the
	 * three pages.
	 */
	private final int[] mCoverBgs = {R.drawable.big_log_bg_1,R.drawable.big_log_bg_2,R.drawable.big_log_bg_3};
	private ImageButton mSearchDel;
	//db
	private DbMannager mDbMgr;
	/**
	 * mBigCoverList comes from getInfoList(0) and feeds the big pages; mList comes from
	 * getInfoList(1) and feeds the small list and the search.
	 */
	private ArrayList<BookInfo> mBigCoverList,mList;
	/**
	 * Copy of the last search result, or of all of mList when nothing matched.
	 */
	private ArrayList<BookInfo> mSearchList;
	// Empty until the first list comes, as a cover can finish downloading before it; getList puts
	// each new one here whole, since the download threads read it.
	private volatile ArrayList<BookInfo> mDownList = new ArrayList<BookInfo>();
	
	//广告部分	
	private ViewFlipper mAdFlipper;
	private LinearLayout mAdIndicator;
	/**
	 * Written by the worker thread in onCreate and read on the main thread after the post; a
	 * flipper child's id is its index here.
	 */
	private ArrayList<ResponseAd> adlist;
	/**
	 * Turns raw touches on the ad flipper into taps and flings handled by MyTouch.
	 */
	GestureDetector gd;// 屏幕手势操作类
	//下载部分
	private AtomicInteger mDowningRecord = new AtomicInteger(0);//正在下载记录
	/**
	 * A queued list cover finished, failed or was skipped; each one lowers mDowningRecord by one.
	 */
	private static final int MSG_COVER_DOWN = 0;
	private static final int MSG_UPDATING = 1;
	private static final int MSG_NEED_UPDATE = 2;
	private static final int MSG_UNNEED_UPDATE = 3;
	/**
	 * A lone cover asked for by generateCoverImg arrived; only the big covers are redrawn.
	 */
	private static final int MSG_SINGLE_COVER_DOWN = 4;
	//关键字搜索字符串
	private String mSearchText;
	/**
	 * Created on first use by showUpdatingDialog and reused after that.
	 */
	private ProgressDialog mUpdatingDialog;
	//网络状态
	private boolean mNetWorkStatus = false;
	//屏幕密度
	private float mDensity;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
        // Marks the home tab as the current page for the bottom tab bar.
        BottomTabView.sCurrentPageId = BottomTabView.HOME_PAGE_ID;
        setContentView(R.layout.main_page);
        // Stored in Global before any worker thread below is started.
        Global.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //网络状态
        mNetWorkStatus = NetStatusHelper.checkNetwork(MainPageActivity.this); 
        mInputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //顶部按钮
        mListBtn = (Button) findViewById(R.id.list_bt);
        mListBtn.setOnClickListener(this);
        // The touch listener only dims the background while the button is pressed and returns
        // false, so the click still fires.
        mListBtn.setOnTouchListener(this);
        mNewBtn = (Button) findViewById(R.id.new_bt);
        mNewBtn.setOnClickListener(this);
        mNewBtn.setOnTouchListener(this);
        //大图布局
        mBigLayout = findViewById(R.id.big_layout);
        //小布局
        initSmallLayout();

        //density;
        DisplayMetrics dm = new DisplayMetrics();
        // The density turns the dp margins in generateCoverImg into pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
        //广告初始化
        gd = new GestureDetector(new MyTouch());
        mAdFlipper = (ViewFlipper) findViewById(R.id.ad_flipper);
		mAdIndicator = (LinearLayout) findViewById(R.id.ad_indicator);
		// All flipper touches go to the gesture detector, which calls MyTouch for taps and flings.
		mAdFlipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		});
		// When the detector does not claim the down event, a long-clickable view does, so the move
		// and up events that a fling or tap needs keep arriving.
		mAdFlipper.setLongClickable(true);
		// The ads and their images are fetched off the main thread, then shown on it; without
		// them the flipper hides, so setAdView never asks the server from the main thread.
		new Thread(){
			@Override
			public void run(){
				// Without network no request is made; adlist stays null and the flipper is hidden.
				adlist = mNetWorkStatus ? getAd() : null;
				// Views may only be changed on the main thread, so the result is posted to
				// mHandler.
				mHandler.post(new Runnable(){
					public void run(){
						if(adlist == null){
							mAdFlipper.setVisibility(View.GONE);
						}else{
							setAdView();
						}
					}});
			}
		}.start();
		
		
        // The database is created before DbMannager and updateCover read from it.
        DbCreate dbCreate = new DbCreate();
        dbCreate.createDb();
        mDbMgr = new DbMannager();
        //get big cover
        updateCover();
        //get list and download  isNew
        getList(0);
        
        //检查更新
        checkUpdate();
        
        //push 处理
        if(getIntent()!=null){
        	// A push that launched the activity arrives in getIntent() rather than in onNewIntent,
        	// so it is passed on by hand here.
        	MainPageActivity.this.onNewIntent(getIntent());
        }
        //smalllist
        mList = mDbMgr.getInfoList(1);
    	mSmallListView.setAdapter(new SmallListAdapter(mList));
    	// In the adapter, position 0 is the search bar and position 1 is the first row of covers.
    	mSmallListView.setSelection(1);
    }
	
	private void initSmallLayout(){
		//小布局
		mSmallLayout = findViewById(R.id.small_layout);
		//小列表
		mSmallListView = (ListView) findViewById(R.id.small_list);
		((MainSmallListView) mSmallListView).setonRefreshListener(new MainSmallListView.OnRefreshListener(){
			public void onRefresh(){
				getList(1);
			}});

		// 初始化ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<View>();// 装载view 每页显示的view，用于展示的
        //
        LayoutInflater mLi=LayoutInflater.from(this);
        // Each page has its own layout and its own click listener; the listener's index chooses
        // the book in mBigCoverList.
        View view=mLi.inflate(R.layout.main_biglayout_1, null);
        view.setOnClickListener(new MyOnClickListener(0));
        mCoverImg1 = (ImageView) view.findViewById(R.id.cover_image1);
        //图片名称
        mCoverTitle1 =  (TextView) view.findViewById(R.id.cover_title1);
        mCoverAuthor1 =  (TextView) view.findViewById(R.id.author_text1);
        mCoverMdd1 =  (TextView) view.findViewById(R.id.mdd_text1);
        //
        View view1=mLi.inflate(R.layout.main_biglayout_2, null);
        view1.setOnClickListener(new MyOnClickListener(1));
        mCoverImg2 = (ImageView) view1.findViewById(R.id.cover_image2);
        //图片名称
        mCoverTitle2 =  (TextView) view1.findViewById(R.id.cover_title2);
        mCoverAuthor2 =  (TextView) view1.findViewById(R.id.author_text2);
        mCoverMdd2 =  (TextView) view1.findViewById(R.id.mdd_text2);
        //
        View view2=mLi.inflate(R.layout.main_biglayout_3, null);
        view2.setOnClickListener(new MyOnClickListener(2));
        mCoverImg3 = (ImageView) view2.findViewById(R.id.cover_image3);
        //图片名称
        mCoverTitle3 =  (TextView) view2.findViewById(R.id.cover_title3);
        mCoverAuthor3 =  (TextView) view2.findViewById(R.id.author_text3);
        mCoverMdd3 =  (TextView) view2.findViewById(R.id.mdd_text3);
        //
        views.add(view);
        views.add(view1);
        views.add(view2);
        
        mIndicator1=(ImageView)findViewById(R.id.indicator1);
        mIndicator2=(ImageView)findViewById(R.id.indicator2);
        mIndicator3=(ImageView)findViewById(R.id.indicator3);
        
        mViewPager.setAdapter(mPagerAdapter);// 设置适配器
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // 498 % 3 is 0, so the pager opens on the first page with hundreds of pages to swipe back
        // through.
        mViewPager.setCurrentItem(498);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		 super.onNewIntent(intent);
		 // A push carries its kind in "push_action" and its payload in "data".
		 if(intent.hasExtra("push_action")){
			 String pushAction = intent.getStringExtra("push_action");
			 // A notification whose command starts with "url:" asks before opening the address;
			 // for "url:page", split(":")[0] is "url" and split("url:")[1] is "page".
			 if(pushAction!=null && pushAction.endsWith("notification")){
				 final ResponsePush res = (ResponsePush)intent.getSerializableExtra("data");
	    		 String command  = res.getCommand();
	    		 if(command.split(":")[0].equals("url")){
	    			 new AlertDialog.Builder(MainPageActivity.this).setTitle(R.string.hint)
	    			 .setMessage(res.getMsgContent()).
	    			 	setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	    	        		public void onClick(DialogInterface dialog, int which) {
	    	        			Uri uri = Uri.parse(res.getCommand().split("url:")[1]);
	    	        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    	        			startActivity(i);
	    	        		}
	    	        }).
	    	        setNegativeButton(R.string.cancel, null).create().show();
	    		 }else{
	    			 // Any other command only shows its message.
	    			 new AlertDialog.Builder(MainPageActivity.this).setTitle(R.string.hint)
	    			 .setMessage(res.getMsgContent()).
	    			 	setPositiveButton(R.string.confirm, null).
	    			 	create().show();
	    		 }
			 }else if(pushAction!=null && pushAction.endsWith("checkupdate")){
				 // A pushed update opens the same kind of dialog that MSG_NEED_UPDATE opens.
				 final CheckUpdate update = (CheckUpdate)intent.getSerializableExtra("data");
				 new AlertDialog.Builder(MainPageActivity.this).setTitle("有新版上线啦")
    			 .setMessage(update.getIntro()).
    			 	setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    	        		public void onClick(DialogInterface dialog, int which) {
    	        			Uri uri = Uri.parse(update.getUrl().toString());
    	        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	        			startActivity(i);
    	        		}
    	        }).
    	        setNegativeButton(R.string.cancel, null).create().show();
			 }
		 }
	}

	//检查版本是否更新
	private void checkUpdate(){
		// Runs on a worker thread because ConnectMannager goes to the network.
		Thread t = new Thread(){
			
			@Override
			public void run(){
				try {
					ConnectMannager conn = new ConnectMannager();
					CheckUpdate updateInfo = conn.checkUpdate(new Update());
					if(updateInfo!=null && updateInfo.getRet()){
						// A version that is not a number throws NumberFormatException, which is
						// caught below, and no dialog appears.
						int ver = Integer.valueOf(updateInfo.getVer());
						// Only a version strictly newer than Global.VER_CODE starts the dialog.
						if(ver>Global.VER_CODE){
							Message msg = new Message();
							msg.obj = updateInfo;
							msg.what = MSG_NEED_UPDATE;
							MainPageActivity.this.mHandler.sendMessage(msg);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	@Override
	protected void onResume(){
		 super.onResume();
		 // The analytics session is opened here and closed in onPause.
		 MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		 super.onPause();
		 MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	private void updateCover(){
        //get cover and display
		mBigCoverList = mDbMgr.getInfoList(0);
		// With no stored covers, the three pages keep whatever they showed before.
		if(mBigCoverList!=null && mBigCoverList.size()>0){
	        if(mBigCoverList.size()>0){
	        	// mBigPosition is set before generateCoverImg runs, so page n gets background n:
	        	// with two books, page 0 uses big_log_bg_1 and page 1 uses big_log_bg_2.
	        	mBigPosition = 0;
	    		mCoverTitle1.setText(mBigCoverList.get(0).getTitle());
	    		mCoverAuthor1.setText(mBigCoverList.get(0).getUserName());
	    		mCoverMdd1.setText(mBigCoverList.get(0).getMddName());
	    		mCoverImg1.setImageBitmap(generateCoverImg(mBigCoverList.get(0),0,true));
			}
	        if(mBigCoverList.size()>1){
	        	mBigPosition = 1;
	        	mCoverTitle2.setText(mBigCoverList.get(1).getTitle());
	        	mCoverAuthor2.setText(mBigCoverList.get(1).getUserName());
	        	mCoverMdd2.setText(mBigCoverList.get(1).getMddName());
	        	mCoverImg2.setImageBitmap(generateCoverImg(mBigCoverList.get(1),0,true));
	        }
	        if(mBigCoverList.size()>2){
	        	mBigPosition = 2;
	        	mCoverTitle3.setText(mBigCoverList.get(2).getTitle());
	        	mCoverAuthor3.setText(mBigCoverList.get(2).getUserName());
	        	mCoverMdd3.setText(mBigCoverList.get(2).getMddName());
	        	mCoverImg3.setImageBitmap(generateCoverImg(mBigCoverList.get(2),0,true));
	        }
		}
	}
	
	/**
	 * Builds a cover of the background's size; type 0 gives a big page cover, any other type a
	 * small list cover, and isNew adds a red badge.
	 */
	private Bitmap generateCoverImg(BookInfo bookinfo,int type,boolean isNew){
		Bitmap coverImg = null;
		Bitmap bmpBg = null;
    	if(type==0){
    		bmpBg = BitmapFactory.decodeResource(this.getResources(), mCoverBgs[mBigPosition]);
    	}else{
    		// A random one of the nine small backgrounds (index 0 to 8) is chosen on every call,
    		// so a cover can change background each time its row is drawn.
    		bmpBg = BitmapFactory.decodeResource(this.getResources(), mSmallBgs[(int)(Math.random()*9)]);
    	}
    	coverImg = Bitmap.createBitmap(bmpBg.getWidth(),bmpBg.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(coverImg);
		// The cover lives in a folder named after the book id; decodeFile gives null when the file
		// is missing or cannot be decoded.
		Bitmap bmpImg = BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+bookinfo.getId()+"/cover.png");
		File f = new File("/sdcard/mfw/travelDiary/"+bookinfo.getId()+"/cover.png");
		if(bmpImg!=null){
			//imgwidth
			float imgWidth = bmpBg.getWidth()-(type==0?8:4)*mDensity;
			// The image is scaled to the background width less 8dp (big) or 4dp (small), keeping
			// its aspect ratio: for a 300px background at density 2, a 142x100 cover becomes 284
			// wide and 200 high.
			float imgHeight = (imgWidth/bmpImg.getWidth())*bmpImg.getHeight();
			// Small covers get 4dp of extra height.
			imgHeight += type==0?0:4*mDensity;
			bmpImg = Bitmap.createScaledBitmap(bmpImg, (int)imgWidth, (int)imgHeight, true);
			// Big covers are offset 2dp on both axes; small ones 1dp across and 0 down.
			canvas.drawBitmap(bmpImg, type==0?2*mDensity:1*mDensity, type==0?2*mDensity:0, null);
		}else if(isCoverDirChild(bookinfo.getId())){
			// Only an id that resolves to a direct child of the cover folder gets a download. An
			// existing file that cannot be decoded is emptied and filled again by downSingleCover;
			// a missing file goes through downListCover as a list of one.
			if(f.exists()){
				f.delete();
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				downSingleCover(f,bookinfo.getImgUrl(),bookinfo.getId());
			}else{
				ArrayList<BookInfo> list = new ArrayList<BookInfo>();
				list.add(bookinfo);
				downListCover(list);
			}
		}
		// The background is drawn after the cover, so it sits on top of it.
		canvas.drawBitmap(bmpBg, 0, 0, null);
		if(isNew){
			Bitmap rednew = null;
			if(type==0){
				rednew = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_new);
			}else{
				rednew = BitmapFactory.decodeResource(this.getResources(), R.drawable.rednew_small);
			}
			// The badge's right edge meets the background's right edge, at the top.
			canvas.drawBitmap(rednew, bmpBg.getWidth()-rednew.getWidth(), 0, null);
		}
		return coverImg;
	}
	
	//获取游记列表
	private void getList(final int index){
		// Fetches the remote list on a worker thread. Books that are not stored yet (compared with
		// all stored books) are queued for cover download.
		Thread t = new Thread(){
			// Compares the remote list with all stored books by id; each id that is not stored is
			// queued for a cover download.
			@Override
			public void run(){
				ConnectMannager manager = new ConnectMannager();
				// The list always comes from this fixed address.
				String url = "http://www.travelnotes.example/mobile/travelnotes/getlist.php";
				ArrayList<BookInfo> list = manager.getList(url).getList();
				ArrayList<BookInfo> downList = new ArrayList<BookInfo>();
				if(list!=null && list.size()>0){
					// Each remote book is checked against every stored one, so the cost grows with
					// the product of the two sizes.
					ArrayList<BookInfo> stored = mDbMgr.getInfoList(1);
					for(BookInfo item:list){
						boolean isDown = true;
						for(BookInfo tmp:stored){
							if(tmp.getId().equals(item.getId())){
								isDown = false;
								break;
							}
						}
						if(isDown){
							downList.add(item);
							// The counter is raised for each queued book before any download
							// starts, so no finishing download can bring it to zero too early.
							mDowningRecord.incrementAndGet();
						}
					}
					// Replaced whole and never changed afterwards, so a download thread that is
					// iterating it always sees a complete list.
					mDownList = downList;
					if(mDownList.size()>0){
						// The dialog is asked for before any download can finish, so it can't
						// outlive them.
						Message msg = new Message();
						msg.what = MSG_UPDATING;
						mHandler.sendMessage(msg);
						downListCover(mDownList);
					}else{
						// With nothing new, only a pull to refresh (index 1) gets a toast; an
						// empty or null remote list sends nothing at all.
						if(index==1){
							Message msg = new Message();
							msg.what = MSG_UNNEED_UPDATE;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		};
		t.start();
	}
	//下载封面
	private boolean downListCover(ArrayList<BookInfo> downList){
		// An id outside the cover folder is not downloaded but still counts as done, so
		// mDowningRecord still reaches zero.
		for(BookInfo item:downList){
			if(!isCoverDirChild(item.getId())){
				mHandler.sendEmptyMessage(MSG_COVER_DOWN);
				continue;
			}
			// Each download gets a cover.tmp path and the final cover.png path inside the book's
			// folder.
			DownloadInfo downInfo = new DownloadInfo(item.getId(), item.getImgUrl(), "/sdcard/mfw/travelDiary/"+item.getId()+"/cover.tmp","/sdcard/mfw/travelDiary/"+item.getId()+"/cover.png");
			DownloadThread dt = new DownloadThread(downInfo,mListener);
			dt.start();
		}
		// Returns true in every case.
		return true;
	}
	
	//游记目录须位于封面根目录之下
	private boolean isCoverDirChild(String id){
		// An empty or null id would name the base folder itself, so it is refused.
		if(id==null || id.length()==0){
			return false;
		}
		try {
			// Both paths are made canonical, which resolves ".." and links; "../x" resolves to a
			// sibling of the base, and "a/b" has parent base/a, so neither equals the base and
			// both are refused.
			File base = new File("/sdcard/mfw/travelDiary/").getCanonicalFile();
			File dir = new File(base, id).getCanonicalFile();
			return base.equals(dir.getParentFile());
		} catch (IOException e) {
			// A path that cannot be resolved is refused.
			return false;
		}
	}
	
	//文件下载线程监听
	private DownloadListener mListener = new DownloadListener() {
        // Listener shared by every DownloadThread this activity starts.
        @Override
        public void onStarted(DownloadInfo info) {
        }

        @Override
        public void onProgressUpdate(long current, long length) {
        }

        @Override
        public void onException(DownloadInfo info, String message) {
        	// Only the list's downloads are counted. A lone cover that generateCoverImg asked for is
        	// not, and its failure redraws nothing, so it isn't asked for again at once.
        	if(downListItem(info)!=null){
        		mHandler.sendEmptyMessage(MSG_COVER_DOWN);
        	}
        }

        @Override
        public void onComplete(DownloadInfo info) {
        	//更新数据里中的信息
        	ArrayList<BookInfo> tmpList = new ArrayList<BookInfo>();
        	// Only the book matching the finished download is written back to the database. A lone
        	// cover is not counted: it redraws the big covers alone.
        	BookInfo item = downListItem(info);
        	// Only a book from the current list is written back to the database.
        	if(item!=null){
        		tmpList.add(item);
        		// The write goes to the database, so the next getInfoList sees this book.
        		mDbMgr.updateBookInfo(tmpList);
        	}
        	// List downloads are counted toward the full refresh; a lone cover only redraws the
        	// big pages.
        	mHandler.sendEmptyMessage(item!=null ? MSG_COVER_DOWN : MSG_SINGLE_COVER_DOWN);
        }

        // The book of the list that a download is for; null for a lone cover.
        private BookInfo downListItem(DownloadInfo info){
        	// Reads mDownList once and walks that list; getList swaps in a new list instead of
        	// changing this one.
        	for(BookInfo item:mDownList){
        		if(item.getId().equals(info.getId())){
        			return item;
        		}
        	}
        	return null;
        }
    };
    //消息处理
    private Handler mHandler = new Handler(){
    	// The handler is created while the activity is constructed on the main thread, so every
    	// message is handled there and can touch views.
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what){
    			case MSG_COVER_DOWN:
    				// Lowered once for each queued cover, whether it was downloaded, failed or
    				// skipped.
    				mDowningRecord.decrementAndGet();
    				//全部下载结束后刷新视图
    				if(mDowningRecord.get()<=0){
	    				// The progress dialog stays up until the last cover is counted.
	    				if(mUpdatingDialog!=null && mUpdatingDialog.isShowing()){
	    					mUpdatingDialog.dismiss();
	    				}
	    				//更新界面信息
	    				updateCover();
	    				// Both views are reloaded from the database so that the new covers and
	    				// books appear.
	    				updateSmallListView();
    				}
    				break;
    			case MSG_UPDATING:
    				// Sent by getList before it starts any download.
    				showUpdatingDialog();
					break;
    			case MSG_NEED_UPDATE:
    				// A progress dialog still showing is closed first, so the update dialog is not
    				// covered.
    				if(mUpdatingDialog!=null && mUpdatingDialog.isShowing()){
    					mUpdatingDialog.dismiss();
    				}
    				// The message object carries the CheckUpdate that passed the version test.
    				final CheckUpdate update = (CheckUpdate)msg.obj;
    				new AlertDialog.Builder(MainPageActivity.this).setTitle("升级提示")
	    			 .setMessage(update.getIntro()).
	    			 	setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	    	        		public void onClick(DialogInterface dialog, int which) {
	    	        			Uri uri = Uri.parse(update.getUrl().toString());
	    	        			Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    	        			startActivity(i);
	    	        		}
	    	        }).
	    	        setNegativeButton(R.string.cancel, null).create().show();
    				break;
    			case MSG_UNNEED_UPDATE:
    				// Reached only by a pull to refresh that found no new books.
    				Toast.makeText(getApplicationContext(), "没有要更新的游记，请耐心等待。", Toast.LENGTH_LONG).show();
    				break;
    			// Redraws only the big pages, since a lone cover changes nothing in the list
    			// count.
    			case MSG_SINGLE_COVER_DOWN:
    				updateCover();
    				break;
    			default:
    				break;
    		}
    	}
    };
    /**
     * 搜索框文字变化监听
     */
    private TextWatcher mTextWatcher = new TextWatcher(){
    	// Shows the clear button while the box holds text and hides it when the box is empty;
    	// mSearchDel is set in getView before this watcher is added.
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		if(s.toString().length()!=0){
    			mSearchDel.setVisibility(View.VISIBLE);
    		}else{
    			mSearchDel.setVisibility(View.GONE);
    		}
    	}
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    	}
    	@Override
    	public void afterTextChanged(Editable s){
    	}
    };
    /**
     * 大布局拖动方法处理
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A near-endless page count lets the user keep swiping; instantiateItem maps each
            // position onto the three views by position modulo 3.
            return Integer.MAX_VALUE;
        }

        // Nothing is removed, since the same three views are added again as the pager moves.
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
                // addView throws when the view already has a parent; the empty catch lets a page
                // view that is still attached be returned as it is.
                try {
                    ((ViewPager) container).addView(views.get(position%views.size()), 0);
                    } catch (Exception e) {
                }
                // The view itself is the page key, which is what isViewFromObject compares
                // against.
                return views.get(position%views.size());
        }
    };
    
    /**
     * Lights the indicator of the selected page and turns off the other two.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 500 gives 500 % 3 = 2, so the third indicator lights.
			switch (position%views.size()) {
			case 0:
				mIndicator1.setImageResource(R.drawable.indicator_on);
				mIndicator2.setImageResource(R.drawable.indicator_off);
				mIndicator3.setImageResource(R.drawable.indicator_off);
				break;
			case 1:
				mIndicator1.setImageResource(R.drawable.indicator_off);
				mIndicator2.setImageResource(R.drawable.indicator_on);
				mIndicator3.setImageResource(R.drawable.indicator_off);
				break;
			case 2:
				mIndicator1.setImageResource(R.drawable.indicator_off);
				mIndicator2.setImageResource(R.drawable.indicator_off);
				mIndicator3.setImageResource(R.drawable.indicator_on);
				break;
			}
		}
    }
    
    //大列表处理CLICK事件包含
    public class MyOnClickListener implements OnClickListener{
    	/**
    	 * Page number from 0 to 2, used as the index into mBigCoverList.
    	 */
    	private int index=0;
    	public MyOnClickListener(int i){
    		index=i;
    	}
    	@Override
    	public void onClick(View v){
    		// A page without a book, while fewer than three are stored, opens nothing.
    		if(index>=mBigCoverList.size()){
    			return;
    		}
    		// The book's fields travel to ContentActivity as intent extras.
    		Intent intent = new Intent(MainPageActivity.this,ContentActivity.class);
    		//id,title,isDown,author,postdate,mdd 
    		intent.putExtra("id", mBigCoverList.get(index).getId());
    		intent.putExtra("title", mBigCoverList.get(index).getTitle());
    		intent.putExtra("isDown", mBigCoverList.get(index).getIsDown());
    		intent.putExtra("author", mBigCoverList.get(index).getUserName());
    		intent.putExtra("postDate", mBigCoverList.get(index).getPostDate());
    		intent.putExtra("mdd", mBigCoverList.get(index).getMddName());
    		MainPageActivity.this.startActivity(intent);
    	}
    }	
    
    /**
     * 小列表
     *
     */
    private class SmallListAdapter extends BaseAdapter implements OnClickListener{
    	/**
    	 * Inflates the search, today, yesterday and ordinary row layouts used in getView.
    	 */
    	private LayoutInflater inflater = (LayoutInflater)MainPageActivity.this.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    	private List<BookInfo> mSmallList;
    	/**
    	 * Fixed when the adapter is built, from mSearchText; in search mode rows 1 and 2 use the
    	 * ordinary layout instead of the today and yesterday layouts.
    	 */
    	private boolean isSearchMode;
    	
    	/**
    	 * A new adapter is built after every change to the list or the search, so the mode is read
    	 * again each time.
    	 */
    	public SmallListAdapter(List<BookInfo> list){
    		mSmallList = list;
    		if(mSearchText==null || mSearchText.length()<=0){
    			isSearchMode = false;
    		}else{
    			isSearchMode = true;
    		}
    	}

		public int getCount() {
			// One search row plus one row for each three books: 7 books give ceil(7/3) = 3 rows
			// and 4 in all; an empty list gives only the search row.
			return (int)(Math.ceil(mSmallList.size()/3f))+1;
		}

		public Object getItem(int position) {
			// Items are not looked up through the adapter; each row reads mSmallList directly in
			// setRowImage.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Row p (from 1) shows books 3p-3, 3p-2 and 3p-1; row 2 shows books 3, 4 and 5.
		 */
		private void setRowImage(View v,int position){
	    	ImageView img1 = ((ImageView)v.findViewById(R.id.image1) );
	    	TextView text1 = ((TextView)v.findViewById(R.id.mdd1) );
	    	TextView info1 = ((TextView)v.findViewById(R.id.info1) );
	    	
	    	ImageView img2 = ((ImageView)v.findViewById(R.id.image2) );
	    	TextView text2 = ((TextView)v.findViewById(R.id.mdd2) );
	    	TextView info2 = ((TextView)v.findViewById(R.id.info2) );
	    	
	    	ImageView img3 = ((ImageView)v.findViewById(R.id.image3) );
	    	TextView text3 = ((TextView)v.findViewById(R.id.mdd3) );
	    	TextView info3 = ((TextView)v.findViewById(R.id.info3) );
	    	
	    	View tag1 = v.findViewById(R.id.img1);
	    	View tag2 = v.findViewById(R.id.img2);
	    	View tag3 = v.findViewById(R.id.img3);
	    	
	    	View state1 = v.findViewById(R.id.isdown1);
	    	View state2 = v.findViewById(R.id.isdown2);
	    	View state3 = v.findViewById(R.id.isdown3);
	    	
	    	// A slot past the end of the list or holding a null book is blanked in the else
	    	// branch, because a recycled view may still show an old book.
	    	if(position*3-3<mSmallList.size() && mSmallList.get(position*3-3)!=null){
	    		// Only the first row's covers carry the "new" badge.
	    		img1.setImageBitmap(generateCoverImg(mSmallList.get(position*3-3),1,position==1));
	    		text1.setText(mSmallList.get(position*3-3).getMddName());
	    		info1.setText("\""+mSmallList.get(position*3-3).getTitle()+"\"");
	    		tag1.setVisibility(View.VISIBLE);
	    		BookInfo info = mSmallList.get(position*3-3);
	    		if(info.getIsDown()==1){
	    			state1.setVisibility(View.VISIBLE);
	    		}else{
	    			state1.setVisibility(View.GONE);
	    		}
	    		// The book is stored as the tag, so onClick can open it.
	    		img1.setTag(info);
	    		img1.setOnClickListener(this);
	    	}else{
    			// Every part of an empty slot is cleared, including its tag frame and its download
    			// mark.
    			img1.setImageBitmap(null);
    			tag1.setVisibility(View.GONE);
    			state1.setVisibility(View.GONE);
    			text1.setText("");
    			info1.setText("");
	    	}
	    	
	    	if((position*3-2)<mSmallList.size() && mSmallList.get(position*3-2)!=null){
	    		img2.setImageBitmap(generateCoverImg(mSmallList.get(position*3-2),1,position==1));
	    		BookInfo info = mSmallList.get(position*3-2);
	    		if(info.getIsDown()==1){
	    			state2.setVisibility(View.VISIBLE);
	    		}else{
	    			state2.setVisibility(View.GONE);
	    		}
	    		img2.setTag(info);
	    		img2.setOnClickListener(this);
	    		tag2.setVisibility(View.VISIBLE);
		    	text2.setText(mSmallList.get(position*3-2).getMddName());
		    	info2.setText("\""+mSmallList.get(position*3-2).getTitle()+"\"");
	    	}else{
    			img2.setImageBitmap(null);
    			tag2.setVisibility(View.GONE);
    			state2.setVisibility(View.GONE);
    			text2.setText("");
    			info2.setText("");
	    	}
	    	
	    	if((position*3-1)<mSmallList.size() && mSmallList.get(position*3-1)!=null){
	    		img3.setImageBitmap(generateCoverImg(mSmallList.get(position*3-1),1,position==1));
	    		BookInfo info = mSmallList.get(position*3-1);
	    		if(info.getIsDown()==1){
	    			state3.setVisibility(View.VISIBLE);
	    		}else{
	    			state3.setVisibility(View.GONE);
	    		}
	    		img3.setTag(info);
	    		img3.setOnClickListener(this);
	    		tag3.setVisibility(View.VISIBLE);
		    	text3.setText(mSmallList.get(position*3-1).getMddName());
		    	info3.setText("\""+mSmallList.get(position*3-1).getTitle()+"\"");
	    	}else{
    			img3.setImageBitmap(null);
    			tag3.setVisibility(View.GONE);
    			state3.setVisibility(View.GONE);
    			text3.setText("");
    			info3.setText("");
	    	}
		}

		/**
		 * Row 0 is the search bar, rows 1 and 2 are the today and yesterday rows outside search
		 * mode, and all others are plain rows of three.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			/**
			 * 搜索栏
			 */
			if(position==0){
	    		// A recycled view is reused for the search row only if it already is the search
	    		// layout.
	    		if (convertView == null
	    				|| convertView.findViewById(R.id.search_bar) == null) {
	    			convertView = inflater.inflate(R.layout.small_list_search, parent, false);
	    			// The clear button empties the box and the query, then shows the full mList
	    			// again.
	    			mSearchDel = ((ImageButton)convertView.findViewById(R.id.search_bar_del));
	    			mSearchDel.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							mSearchEditText.setText("");
							mSearchText = null;
							mSmallListView.setAdapter(new SmallListAdapter(mList));
						}});
		        	// Keeps the text of the old search box before the field is pointed at the new
		        	// one, so the query survives rebuilding the row.
		        	if(mSearchEditText != null){
		        		mSearchText = mSearchEditText.getText().toString().trim();
		        		if(mSearchText!=null && mSearchText.length()>0){
		        			mSearchDel.setVisibility(View.VISIBLE);
		        		}
		        	}
	    			// The new box's listener is added after setText, so restoring the text does
	    			// not run the watcher; the clear button was already shown above.
	    			mSearchEditText=((EditText)convertView.findViewById(R.id.search_bar));
	    			mSearchEditText.setText(mSearchText);
	    			mSearchEditText.addTextChangedListener(mTextWatcher);
	    		}
			}else if(!isSearchMode && position==1){
				// The today layout is reused only if the recycled view contains the today divider.
				if (convertView == null
	    				|| convertView.findViewById(R.id.today_divider) == null) {
	    			convertView = inflater.inflate(R.layout.small_list_today, parent, false);
				}
				setRowImage(convertView,position);
			}else if(!isSearchMode && position==2){
				if (convertView == null
	    				|| convertView.findViewById(R.id.yesterday_divider) == null) {
	    			convertView = inflater.inflate(R.layout.small_list_yesterday, parent, false);
				}
				setRowImage(convertView,position);
			}else{ //列表
	    		// With a single view type, the list may hand back a view of any layout, so one of
	    		// another kind is replaced.
	    		if (convertView == null
	    				|| convertView.findViewById(R.id.image1) == null || convertView.findViewById(R.id.search_bar) != null 
	    				|| convertView.findViewById(R.id.today_divider)!= null || convertView.findViewById(R.id.yesterday_divider)!= null) {
	    			convertView = inflater.inflate(R.layout.small_list_item, parent, false);
	    		}
	    		setRowImage(convertView,position);
	    	}
	    	return convertView;
		}

		public void onClick(View v) {
			// Only the cover images register this listener, and each carries its BookInfo as its
			// tag.
			if(v instanceof ImageView){
				//跳转到内容页面
				Intent intent = new Intent(MainPageActivity.this.getApplicationContext(),ContentActivity.class);
				BookInfo info = (BookInfo)v.getTag();
				intent.putExtra("id", info.getId());
	    		intent.putExtra("title", info.getTitle());
	    		intent.putExtra("isDown", info.getIsDown());
	    		intent.putExtra("author", info.getUserName());
	    		intent.putExtra("postDate", info.getPostDate());
	    		intent.putExtra("mdd", info.getMddName());
	    		MainPageActivity.this.startActivity(intent);
			}
		}
    }
    
    private void updateSmallListView(){
    	// Reloads from the database and builds a new adapter, which also reads the search mode
    	// again.
    	mList =  mDbMgr.getInfoList(1);
    	mSmallListView.setAdapter(new SmallListAdapter(mList));
    }
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// The pressed button is dimmed to alpha 100 of 255 on down and brought back to full on up.
    	if(v == this.mListBtn && event.getAction()==MotionEvent.ACTION_DOWN){
    		mListBtn.getBackground().setAlpha(100);
    	}else if(v == mListBtn && event.getAction()==MotionEvent.ACTION_UP){
    		mListBtn.getBackground().setAlpha(255);
    	}
    	if(v == this.mNewBtn && event.getAction()==MotionEvent.ACTION_DOWN){
    		mNewBtn.getBackground().setAlpha(100);
    	}else if(v == mNewBtn && event.getAction()==MotionEvent.ACTION_UP){
    		mNewBtn.getBackground().setAlpha(255);
    	}
		// Returning false lets the click listener run as well.
		return false;
	}
	/**
	 * With a null search box, the search branch does not run, because the check in its condition
	 * fails.
	 */
	public void onClick(View v) {
		if(v == mListBtn){
			mNewBtn.setEnabled(true);
			mListBtn.setEnabled(false);
			mBigLayout.setVisibility(View.GONE);
			mSmallLayout.setVisibility(View.VISIBLE);
			// Switching to the list always reloads it from the database.
			updateSmallListView();
		}else if(v == mNewBtn){
			mNewBtn.setEnabled(false);
			mListBtn.setEnabled(true);
			mBigLayout.setVisibility(View.VISIBLE);
			mSmallLayout.setVisibility(View.GONE);
		}else if(v == mSearchEditText && mSearchEditText != null){
			//隐藏键盘
			mInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Searches the whole of mList, not the last result.
			mSearchText = mSearchEditText.getText().toString();
			ArrayList<BookInfo> tmpList = new ArrayList<BookInfo>();
			for(BookInfo item:mList){
				// A book matches when its title or mdd contains the query; an empty query matches
				// every book.
				if(item.getTitle().contains(mSearchText)||item.getMddName().contains(mSearchText)){
					tmpList.add(item);
				}
			}
			// An empty query shows all of mList.
			mSearchList = new ArrayList<BookInfo>(mSearchText.length()>0?tmpList:mList);
			// When nothing matches, the full list is shown with a toast; a query that matches no
			// title or mdd gives every book back.
			if(tmpList.size()<=0){

				mSearchList = new ArrayList<BookInfo>(mList);
				Toast.makeText(getApplicationContext(), "没有您要找的游记", Toast.LENGTH_LONG).show();
			}
			mSmallListView.setAdapter(new SmallListAdapter(mSearchList));
		}
	}
	
	/**
	 * The progress dialog is indeterminate because downloads report no overall progress here.
	 */
	private void showUpdatingDialog(){
		if(mUpdatingDialog == null){
			mUpdatingDialog = new ProgressDialog(MainPageActivity.this);
			mUpdatingDialog.setIndeterminate(true);
			mUpdatingDialog.setMessage(getString(R.string.updating));
			
		}
		mUpdatingDialog.show();
	}
	
	/*
	 * 广告部分方法
	 */
	private void setAdView() {
		// Each ad becomes one flipper child and one indicator dot; only the first dot starts lit.
		if (mNetWorkStatus) {
			if (adlist == null) {
				// Fetches on the calling thread when no list is present yet; onCreate only calls
				// this method once adlist is set.
				adlist = getAd();
				if (adlist == null) {
					mAdFlipper.setVisibility(View.GONE);
					return;
				}
				for (int i = 0; i < adlist.size(); i++) {
					ResponseAd ad = adlist.get(i);
					ImageView imgView = new ImageView(this);
					// The child's id is its index in adlist, which MyTouch uses to find the ad.
					imgView.setId(i);
					imgView.setBackgroundDrawable(ad.getmAdIcon());
					mAdFlipper.addView(imgView, i);
					ImageView imgIndicator = new ImageView(this);
					// The dot at index i tracks the flipper child with the same index.
					imgIndicator
							.setBackgroundResource(i == 0 ? R.drawable.indicator_on
									: R.drawable.indicator_off);
					mAdIndicator.addView(imgIndicator, i);
				}
			} else {
				for (int i = 0; i < adlist.size(); i++) {
					ResponseAd ad = adlist.get(i);
					ImageView imgView = new ImageView(this);
					imgView.setId(i);
					imgView.setBackgroundDrawable(ad.getmAdIcon());
					mAdFlipper.addView(imgView, i);
					ImageView imgIndicator = new ImageView(this);
					imgIndicator
							.setBackgroundResource(i == 0 ? R.drawable.indicator_on
									: R.drawable.indicator_off);
					mAdIndicator.addView(imgIndicator, i);
				}
			}
		} else {
			mAdFlipper.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns null on any exception or when the response has no list, and the caller then hides
	 * the flipper.
	 */
	private ArrayList<ResponseAd> getAd() {
		ArrayList<ResponseAd> list = null;
		try {
			ConnectMannager conn = new ConnectMannager();
			list = conn
					.getAd(new GetAd(Global.CHANNEL)).getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Holds the ad under the finger between calls; a tap opens it and a fling moves the flipper
	 * and its dots.
	 */
	private class MyTouch extends SimpleOnGestureListener {
		int currentAdIndex;
		ResponseAd mAd;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Before the ads have come, or when there are none, the flipper shows nothing.
			if(mAdFlipper.getCurrentView()==null){
				return false;
			}
			// A child's id is its index into adlist, as set in setAdView.
			currentAdIndex = mAdFlipper.getCurrentView().getId();
			mAd = adlist.get(currentAdIndex);
			// Only an ad whose is_outer is 1 opens its URL; other ads do nothing when tapped.
			if(mAd.getIs_outer()==1){
				Uri uri = Uri.parse(mAd.getmAdUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the horizontal distance between the press and the release decides the
			// direction, not the speed.
			float ox = e1.getX();
			float nx = e2.getX();
			if(mAdFlipper.getCurrentView()==null){
				return false;
			}
			currentAdIndex = mAdFlipper.getCurrentView().getId();
			Log.e("Main", "--down---" + ox + "=====up=====" + nx + "----id------"
					+ currentAdIndex + "-----count-----"
					+ mAdFlipper.getChildCount());
			// A leftward move of more than 20px shows the next ad; with 3 ads and the last one
			// showing, dot 2 turns off and dot 0 lights.
			if (ox - nx > 20) {
				mAdFlipper.showNext();
				mAdIndicator.getChildAt(currentAdIndex)
						.setBackgroundResource(R.drawable.indicator_off);
				// The flipper wraps around, so the dots wrap with it.
				if (currentAdIndex == mAdFlipper.getChildCount() - 1) {
					mAdIndicator.getChildAt(0).setBackgroundResource(
							R.drawable.indicator_on);
				} else {
					mAdIndicator.getChildAt(currentAdIndex + 1)
							.setBackgroundResource(R.drawable.indicator_on);
				}

			} else if (nx - ox > 20) {
				// A rightward move of more than 20px shows the previous ad; from ad 0, the last
				// dot lights.
				mAdFlipper.showPrevious();
				mAdIndicator.getChildAt(currentAdIndex)
						.setBackgroundResource(R.drawable.indicator_off);
				if (currentAdIndex == 0) {
					mAdIndicator.getChildAt(mAdFlipper.getChildCount() - 1)
							.setBackgroundResource(R.drawable.indicator_on);
				} else {
					mAdIndicator.getChildAt(currentAdIndex - 1)
							.setBackgroundResource(R.drawable.indicator_on);
				}
			}
			// Returns false so the flipper's own touch handling carries on.
			return false;
		}
	}

	//down cover single
    private void downSingleCover(final File f,final String imageUrl,final String id) {
		// Runs on its own thread because it reads from the network.
		Thread t = new Thread() {
			public void run() {
				super.run();
				FileOutputStream os = null;
				BufferedInputStream bis = null;
				InputStream is = null;
				int byteAvailable = 0;
				try {
					URL url = new URL(imageUrl);
					URLConnection conn = url.openConnection();
					// A gzip-encoded response is unpacked as it is read.
					if ("gzip".equals(conn.getContentEncoding())) {
						is = new GZIPInputStream(conn.getInputStream());
					} else {
						is = conn.getInputStream();
					}
					bis = new BufferedInputStream(is);
					// Opened in append mode; generateCoverImg empties the file first, so the cover
					// starts at byte 0.
					os = new FileOutputStream(f, true);
					byte[] b = new byte[1024];
					// Copies in blocks of 1024 bytes until read returns -1.
					while (byteAvailable != -1) {
						byteAvailable = bis.read(b);
						if (byteAvailable == -1) {
							break;
						}
						os.write(b, 0, byteAvailable);
					}

				} catch (Exception e) {
					// On failure, whatever was written so far stays in the file.
					Log.e("Main","----------"+e.getMessage());
				} finally {
					// The output is flushed and closed, and then the input is closed, even after a
					// failure.
					if (os != null) {
						try {
							os.flush();
							os.close();
						} catch (Exception e) {
						}
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (Exception e) {
						}
					}
				}
				// A redraw is asked for only when the file now decodes; otherwise the next
				// generateCoverImg finds it unreadable and empties it and downloads it again.
				Bitmap bmpImg = BitmapFactory.decodeFile("/sdcard/mfw/travelDiary/"+id+"/cover.png");
				if(bmpImg!=null)
					mHandler.sendEmptyMessage(MSG_SINGLE_COVER_DOWN);
			}
		};
		t.start();
	}
    
    //回车键触发搜索
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //捕捉回车键
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            // The search runs once per press, on the first key-down, so holding the key does not
            // repeat it.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
            	// Runs the same search as onClick; before the search row exists, nothing happens.
            	onClick(mSearchEditText);
            }
            // Every Enter event is consumed, both down and up, so it never reaches the text box.
            return true;
        } else {
        	// Every other key is logged and then dispatched as usual.
        	Log.e("dispatchKeyEvent", "------------"+event.getKeyCode()+event.getAction());
            return super.dispatchKeyEvent(event);
        }
    }
}
