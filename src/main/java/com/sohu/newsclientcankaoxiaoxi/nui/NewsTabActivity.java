/*
 * An ActivityGroup that acts as the main screen: a bottom tab bar switches which child activity's
 * window is shown inside the containerBody layout, and a shared popup menu drives refresh, share,
 * settings, feedback, update check and exit. onCreate builds the child intents and menu handlers
 * first, because onTabClick needs both, then restores the tab saved in preferences and schedules
 * the background service. The menu's shown/hidden state lives in the static memuIsShow and
 * layoutHomeMenu, which the key handler, touch dispatch and the ITabHostMenuHandler callbacks all
 * read or change. The version check ends in one of three kinds of update dialog, picked by a type
 * code.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientcankaoxiaoxi.NewsService;
import com.sohu.newsclientcankaoxiaoxi.R;
import com.sohu.newsclientcankaoxiaoxi.SplashActivity;
import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;
import com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler;
import com.sohu.newsclientcankaoxiaoxi.util.ConnectionUtil;
import com.sohu.newsclientcankaoxiaoxi.util.LogManager;
import com.sohu.newsclientcankaoxiaoxi.util.PersonalPreference;
import com.sohu.newsclientcankaoxiaoxi.util.UpdateManager;
import com.sohu.newsclientcankaoxiaoxi.util.Utility;
import com.sohu.newsclientcankaoxiaoxi.weibo.ShareList;

import java.io.File;

public class NewsTabActivity extends ActivityGroup  implements ITabHostMenuHandler,OnClickListener {

	private static final int REQUEST_CODE = 100;
	private static final long serialVersionUID = 1L;
	/**
	 * Static so that the key handler, touch dispatch and menu callbacks all reach the same
	 * inflated menu view through Utility2_1.
	 */
	public static LinearLayout layoutHomeMenu = null;// 引用主页的菜单
	/**
	 * Flipped by showOrHiddenMenu and cleared by dispatchTouchEvent; exitTabHost reads it to
	 * decide whether Back only closes the menu.
	 */
	public static boolean memuIsShow = false; // 记录menu是否弹出
	/**
	 * Action of the broadcast that refresh() sends when the menu refresh is used on any tab other
	 * than the in-time news tab.
	 */
	public static String NEWSTAB__MENU_REFRESH="newstab.action.refresh";
	private LinearLayout container = null;
	/**
	 * Static and assigned in onCreate; doExitAction and the update and feedback menu items write
	 * through it, so they rely on onCreate having run.
	 */
	private static LogManager logManager = null;
	
	//菜单选项
	private LinearLayout menu_refresh;
	private LinearLayout menu_share;
	private LinearLayout menu_setting;
	private LinearLayout menu_userGuide;
	private	LinearLayout menu_collect;
	private LinearLayout menu_themeMode;
	private	LinearLayout menu_noPic;
	private	LinearLayout menu_appRecommend;
	private	LinearLayout menu_message;
	private	LinearLayout menu_checkUpdate;
	private	LinearLayout menu_about;
	private	LinearLayout menu_exit;
	
	// Tab标签
	public static final int TAB_RSS_NEWS = 0;
	public static final int TAB_INTIME_NEWS = 1;
	public static final int TAB_PICTURE_NEWS = 2;
	public static final int TAB_MORE = 3;
	public static final int TAB_SEEDING = 4;
	private TextView textNewsCenter = null;
	private TextView textNewsRss = null;
	private TextView textNewsPic = null;
	private TextView textNewsmore = null;
	
	int screenWidth = 0;
	private LinearLayout layout_news_center;
	private LinearLayout layout_news_rss;
	private LinearLayout layout_news_pictures;
	private LinearLayout layout_news_more;
	private int tabCount = 4;
	/**
	 * Reset to -1 in onCreate so that the first onTabClick call matches no tab and always loads a
	 * child.
	 */
	private int curTabIndex=1;
	private ImageView news_center_image;
	private ImageView news_rss_image;
	private ImageView news_picture_image;
	private ImageView news_more_image;
	
	private ImageView verticalline1;
	private ImageView verticalline2;
	private ImageView verticalline3;
	
	private ImageView verticalline21;
	private ImageView verticalline22;
	private ImageView verticalline23;
	
	private ImageView menu_shadow_image;
	private ImageView horizontalline_image;
	
	private Intent rssCenterIntent;
	private Intent newsCenterIntent;
	private Intent pictureIntent;
	private Intent moreIntent;
	private Intent seedingIntent;
	
	View mOldView = null;
	
	private TextView homeMenuFavoritesText;
	private ImageView homemMenuFavoritesImage;
	private TextView homeMenuThemeModeText;
	private ImageView homeMenuThemeModeImage;
	private TextView homeMenuPicModelText;
	private ImageView homeMenuPicModelImage;
	private TextView homeMenuAppRecommandText;
	private ImageView homeMenuAppRecommandImage;
	private TextView homeMenuFeedbackText;
	private ImageView homeMenuFeedbackImage;
	private TextView homeMenuCheckUpdateText;
	private ImageView homeMenuCheckUpdateImage;
	private TextView homeMenuAboutText;
	private ImageView homeMenuAboutImage;
	private TextView homeMenuExitText;
	private ImageView homeMenuExitImage;
	
	private ImageView helpRss;
	private ImageView helpIntime;
	private boolean isFirstRss = false;
	private boolean isFirstInTime = false;
	
	private boolean isGotoNews=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The window animation is changed only when the animation preference is on and the
		// launching intent has extras; otherwise whatever onPause last set stays in place.
		if(PersonalPreference.getInstance(this).isAnimationOpen()){
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isGotoNews = bundle.getBoolean("isNews");
				// The "isNews" extra picks between the two animation styles; a missing key reads
				// as false, which gives ActivityAnimation.
				getWindow().setWindowAnimations(isGotoNews?R.style.ActivityAnimation1:R.style.ActivityAnimation);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Brings back the tab saved in preferences whenever the running activity gets a new
		// intent; if that tab is already current, onTabClick does not reload its child.
		int tabindex= PersonalPreference.getInstance(this).getActiveMainTab(this,TAB_RSS_NEWS);
		onTabClick(tabindex);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Puts back the default animation, so that leaving this screen uses it unless onResume
    	// overrides it again.
    	getWindow().setWindowAnimations(R.style.ActivityAnimation);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.news_tab_layout);

		container = (LinearLayout) findViewById(R.id.containerBody);
		logManager = LogManager.getInstance(getApplicationContext());
		
		// Must come before onTabClick below, which starts children with these intents and restyles
		// the tab images found in initMenuEvent.
		setupIntent();

		initMenuEvent();
		
		// 获取屏幕宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		
		textNewsRss=(TextView) findViewById(R.id.text_news_rss);
		textNewsCenter=(TextView) findViewById(R.id.text_news_center);
		textNewsmore=(TextView) findViewById(R.id.text_news_more);
		textNewsPic=(TextView) findViewById(R.id.text_news_picture);
		getResources().getDrawable(R.drawable.tab_solid).getIntrinsicWidth();// 获取图片宽度
		// With -1, the ChangeBackGround(curTabIndex) call inside onTabClick matches no case, so no
		// tab is reset on first display.
		curTabIndex=-1;
		
		layout_news_center=(LinearLayout)findViewById(R.id.news_center);
		layout_news_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(TAB_INTIME_NEWS);
			}
		});
		
		layout_news_rss=(LinearLayout)findViewById(R.id.news_rss);
		layout_news_rss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(TAB_RSS_NEWS);
			}
		});
		
		layout_news_pictures=(LinearLayout)findViewById(R.id.news_picture);
		layout_news_pictures.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(TAB_PICTURE_NEWS);
			}
		});
		
		layout_news_more=(LinearLayout)findViewById(R.id.news_more);
		layout_news_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(TAB_MORE);
			}
		});
		
		// Only a warning; startup goes on without a network.
		if(!ConnectionUtil.isConnected(this))
		{
			Toast.makeText(this, getString(R.string.networkNotAvailable), Toast.LENGTH_LONG).show();
		}
		// Marks the client as open; exitTabHost checks this flag and clears it on Back.
		PersonalPreference.setClientOpenFlag(getBaseContext(), true);
		int tabindex= PersonalPreference.getInstance(this).getActiveMainTab(this, TAB_RSS_NEWS);
		onTabClick(tabindex);
		// Service start delay in milliseconds: 10000 by default, or 30000 when the stored
		// subscription refresh-time string is longer than one character. An empty or one-character
		// string keeps 10000.
		int delayTime = 10000;
		if(PersonalPreference.getInstance(getApplicationContext()).getAllSubscribeFreshTime().length()>1){
			delayTime = 30000;
		}
		this.startNewsService(delayTime);
		
		// Clears the app-open flag once startup has finished; exitTabHost clears it again on exit.
		PersonalPreference.getInstance(this).setAppOpenFlag(false);
	}
	
	/**
	 * 启动程序服务
	 */
	private void startNewsService(int delayTime){
		// The Handler is created on the UI thread, so the runnable also runs there after delayTime
		// ms and then starts NewsService with the "startup" type extra.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent(NewsTabActivity.this, NewsService.class);
	    		i.putExtra("type", "startup");
	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startService(i);
			}
		}, delayTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler#exitTabHost
	 * (java.lang.String)
	 */
	@Override
	public boolean exitTabHost(String clazzSimpleName)
	{
		// Returns true only when the menu was showing and this call hid it, so the caller treats
		// Back as handled; otherwise it returns false after resetting the open flags.
		if (!memuIsShow) {// 当menu 没有显示
			// If the open flag is already false, the splash screen is relaunched with
			// CLEAR_TOP|SINGLE_TOP and this activity finishes.
			if (!PersonalPreference.getClientOpenFlag(this))// 判断客户端是否已经在打开状态
			{
				Intent intent=new Intent(this,SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				this.finish();
			}
			// 将打开客户端标志置为false
			PersonalPreference.setClientOpenFlag(this, false);
			PersonalPreference.getInstance(this).setAppOpenFlag(false);
		}
		else
		{// 如果主页的菜单是显示状态。将菜单隐藏
			// 隐藏主页菜单
			showOrHiddenMenu(false);
			return true;
		}
		return false;
	}

	/*
	 * 显示确定对话框
	 */
	private void showConfirmDlg()
	{
		// Exit confirmation; the cancel button only lets the dialog close, and confirm dismisses
		// it before calling doExitAction.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.app_icon)
				.setTitle(R.string.app_name)
				.setMessage(R.string.quit_desc)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								dialog.dismiss();
								// Any exception from finishing or logging is printed, so it cannot
								// crash the dialog callback.
								try
								{
									doExitAction();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						}).show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler#showMenuInTabHost
	 * (java.lang.String)
	 */
	@Override
	public void showMenuInTabHost(String clazzSimpleName)
	{
		showOrHiddenMenu(true);
	}

	/*
	 * 当menu 隐藏显示状态改变时。同时改变状态变量和menu 隐藏显示状态
	 */
	private void showOrHiddenMenu(boolean isRecycle)
	{
		// Passes the isRecycle flag through to Utility2_1, then toggles memuIsShow rather than
		// setting it from the argument, so the flag just flips on every call.
		Utility2_1.hideHomeMenu(NewsTabActivity.layoutHomeMenu, isRecycle);// 隐藏主页menu
		if (memuIsShow)
		{// 如果menu 是显示状态。将memu 设置为隐藏状态。
			memuIsShow = false;
		}
		else
		{
			memuIsShow = true;
		}

	}

	@Override
	public void hideMenuOrExit(String clazzSimpleName)
	{
		// Per the inline note, the one-argument hideHomeMenu returns false when no menu was
		// showing; in that case Back means exit, so the confirm dialog opens.
		if(!Utility2_1.hideHomeMenu(NewsTabActivity.layoutHomeMenu)){// 表示menu 不是显示状态。显示确定对话框
			this.showConfirmDlg();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("!!!!!!!!!!!!!!!onKeyDown!!!!!!!!!!!!!!!!!1");
		// Returns true for Back and for the first Menu press, so the framework's default Back
		// action (finishing) never runs; for other keys it returns false without calling super.
		boolean superdown=true;
		if (keyCode == KeyEvent.KEYCODE_BACK)// 如果是后退按钮按下
		{
			hideMenuOrExit("HomeActivity");
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() <= 0)// 如果是菜单按钮点击
		{
			showMenuInTabHost("HomeActivity");
			Toast.makeText(this, "1", Toast.LENGTH_LONG).show();
		}
		else
		{
			superdown=false;
		}
		return superdown;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Any finger-down hides an open menu and clears the flag, and the event is still passed
		// on, so the same tap also reaches the view under it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& Utility2_1.hideHomeMenu(NewsTabActivity.layoutHomeMenu))
		{
			NewsTabActivity.memuIsShow = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v){
		Intent intent;
		switch (v.getId())
		{
			case R.id.menu_refresh:
				// The in-time tab reloads through NewsWebViewActivity's static loadUrl; every
				// other tab is told to refresh by broadcast.
				if (curTabIndex == TAB_INTIME_NEWS) {
					NewsWebViewActivity.loadUrl();
				}else {
					refresh();
				}
				break;
			case R.id.menu_shareFriend:
				new ShareList(this, null).show();
				break;
			case R.id.menu_userGuide:
				Intent helpIntent = new Intent(this,HelpActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.menu_about:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_checkUpdate:
				this.manualVersionCheck();
				logManager.writeLogInfo("options", "21");
				break;
			case R.id.menu_setting:{
				Intent settingIntent=new Intent(this,SystemSettingActivity.class);
				startActivityForResult(settingIntent,REQUEST_CODE);
				break;
			}
			case R.id.menu_message:
				Intent messageIntent = new Intent(this, FeedbackActivity.class);
				messageIntent.putExtra("rurl", getString(R.string.userMessageUrl));
				// RESULT_OK is -1, and a negative request code makes startActivityForResult
				// deliver no result, so this acts like a plain startActivity.
				startActivityForResult(messageIntent,RESULT_OK);
				try
				{
					logManager.writeLogInfo("options", "20");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.menu_exit:
				this.showConfirmDlg();
				break;
	
		}
		// Runs after every menu click, so the popup closes whichever item was chosen.
		Utility2_1.hideHomeMenu(NewsTabActivity.layoutHomeMenu,false);
	}
	
	private void refresh(){
		Intent intent = new Intent();
		intent.setAction(NEWSTAB__MENU_REFRESH);
		this.sendBroadcast(intent);
	}

	/**
	 * Only index 0 (RSS) and 1 (in-time) change content; any other index skips the switch, leaves
	 * curTabIndex as it was, and only runs the visibility toggle at the end.
	 */
	private void onTabClick(int index)
	{
		View view;
		
		switch (index)
		{
			
			case TAB_RSS_NEWS:{// 订阅
				//如果点击当前tab则不需要响应
				if(this.curTabIndex!=TAB_RSS_NEWS){
					//获取当前的应用
					view=getLocalActivityManager().startActivity("news_rss", rssCenterIntent).getDecorView();
					//将其放入一个ViewGroup中
					container.removeAllViews();
					LayoutParams params = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					view.setLayoutParams(params);
					container.addView(view);

					// Reverts the styling of the tab being left. For example, going from 1 to 0
					// resets the center tab images before the RSS tab is highlighted.
					ChangeBackGround(curTabIndex);
					layout_news_rss.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bt_press));
					news_rss_image.setAlpha(255);
					news_rss_image.setImageDrawable(getResources().getDrawable(R.drawable.news_rss_press));
				}
				// Unlike the in-time branch, this saves the tab even when RSS was already current.
				PersonalPreference.getInstance(this).setAcitiveMainTab(
						this,
						index);
				this.curTabIndex=TAB_RSS_NEWS;
				break;
			}
			case TAB_INTIME_NEWS:{//刊物中心
				//如果点击当前tab则不需要响应
				if(this.curTabIndex!=TAB_INTIME_NEWS){
					//获得当前的应用
					newsCenterIntent.putExtra("rurl", getResources().getString(R.string.cankaoxiaoxi_url));
					view=getLocalActivityManager().startActivity("news_center", newsCenterIntent).getDecorView();
					container.removeAllViews();
					//将其放入一个ViewGroup中
					LayoutParams params = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					view.setLayoutParams(params);
					container.addView(view);
					ChangeBackGround(curTabIndex);
					layout_news_center.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bt_press));
					news_center_image.setAlpha(255);
					news_center_image.setImageDrawable(getResources().getDrawable(R.drawable.news_center_image_press));
					PersonalPreference.getInstance(this).setAcitiveMainTab(
							this,
							index);
				}
				this.curTabIndex=TAB_INTIME_NEWS;
				break;
			}
		}
		// Going from GONE to VISIBLE forces the container to lay out and redraw the newly added
		// child view.
		container.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Resets the given tab to its normal image and background; -1 or any index other than 0 and 1
	 * changes nothing.
	 */
	private void ChangeBackGround(int tagid){
		switch (tagid) {
		case TAB_RSS_NEWS:{
			news_rss_image.setImageDrawable(getResources().getDrawable(R.drawable.news_rss_normal));
			news_rss_image.setAlpha(255);
			layout_news_rss.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bt_normal));
			break;
		}
		case TAB_INTIME_NEWS:{
			news_center_image.setImageDrawable(getResources().getDrawable(R.drawable.news_center_image_normal));
			news_center_image.setAlpha(255);
			layout_news_center.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bt_normal));
			break;
		}
	}
	}
	
	private void setupIntent()
	{
		// Both intents carry this activity as a Serializable extra, under a different key for each
		// child, so each child can get its host from its extras.
		rssCenterIntent = new Intent(this, HomeActivity2.class);
		rssCenterIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle b = new Bundle();
		b.putSerializable("HomeActivity", this);
		rssCenterIntent.putExtras(b);
		newsCenterIntent = new Intent(this, NewsWebViewActivity.class);
		newsCenterIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle bundle=new Bundle();
		bundle.putSerializable("HomeNewsCenterActivity", this);
		newsCenterIntent.putExtras(bundle);
	}

	private void doExitAction(){
		finish();
		logManager.writeLogInfo("options", "15");
	}
	
	/**
	 * Connects the eight menu items to this activity's onClick and also looks up the tab images
	 * that onTabClick and ChangeBackGround use, so it must run before any tab is selected.
	 */
	private void initMenuEvent(){
		layoutHomeMenu = (LinearLayout) findViewById(R.id.includeHomeMenu);
		menu_refresh=(LinearLayout)findViewById(R.id.menu_refresh);
		menu_share=(LinearLayout)findViewById(R.id.menu_shareFriend);
		menu_setting=(LinearLayout)findViewById(R.id.menu_setting);
		menu_userGuide=(LinearLayout)findViewById(R.id.menu_userGuide);
		menu_checkUpdate=(LinearLayout)findViewById(R.id.menu_checkUpdate);
		menu_message=(LinearLayout)findViewById(R.id.menu_message);
		menu_about=(LinearLayout)findViewById(R.id.menu_about);
		menu_exit=(LinearLayout)findViewById(R.id.menu_exit);
		
		menu_refresh.setOnClickListener(this);
		menu_share.setOnClickListener(this);
		menu_setting.setOnClickListener(this);
		menu_userGuide.setOnClickListener(this);
		menu_checkUpdate.setOnClickListener(this);
		menu_message.setOnClickListener(this);
		menu_about.setOnClickListener(this);
		menu_exit.setOnClickListener(this);
		
		news_center_image=(ImageView) findViewById(R.id.news_center_image);
		news_rss_image=(ImageView) findViewById(R.id.news_rss_image);
		news_picture_image=(ImageView) findViewById(R.id.news_picture_image);
		news_more_image=(ImageView) findViewById(R.id.news_more_image);
		
		this.initPicModel(false);
		
	}
 	
	public void applyTheme() {
	}
	
	private void initPicModel(boolean needSetValue) {
	}
	
	private void manualVersionCheck()
	{
		try
		{
			// When a new version exists, a saved APK is offered for install only if the file
			// exists, is writable and its length equals the stored APK size; otherwise a download
			// is offered. For example, a stored size of 5,000,000 and a 4,800,000-byte file lead
			// to the download dialog.
			if (Utility.checkVersion(this))
			{
				SharedPreferences preferences = this.getSharedPreferences(
						"updateManager", Context.MODE_PRIVATE);
				String apkPath = preferences.getString(
						"apkPath", null);
				// No path has been saved yet, so nothing can be installed and only a download is
				// offered.
				if (apkPath == null)
				{
					this.showUpdateNotify(
							getString(R.string.downloadingNow), 2, null);
				}
				else
				{
					File apkFile = new File(apkPath);
					if (apkFile.exists()
							&& apkFile.length() == PersonalPreference
									.getInstance(this).getApkSize()
							&& apkFile.canWrite())
					{
						this.showUpdateNotify(
								getString(R.string.installingNow), 1, apkPath);
					}
					else
					{
						this.showUpdateNotify(
								getString(R.string.downloadingNow), 2, null);
					}
				}
			}
			else
			{
				// No new version: the message depends on whether a connection exists, since the
				// check may have failed offline.
				if (ConnectionUtil.isConnected(this))
				{
					this.showUpdateNotify(
							getString(R.string.noNewVersion), 0, null);
				}
				else
				{
					this.showUpdateNotify(
							getString(R.string.cannotUpdateClient), 0, null);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in the check is shown as "cannot update" instead of being thrown.
			this.showUpdateNotify(
					getString(R.string.cannotUpdateClient), 0, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * type 0 shows only an OK button, type 1 installs the APK at path on confirm, type 2 starts a
	 * download on confirm; any other type gives a dialog with no buttons.
	 */
	private void showUpdateNotify(String msg, int type, final String path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.appUpdate);
		builder.setMessage(msg);
		switch (type)
		{
			case 0:
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				break;
			case 1:
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Utility.installApk(NewsTabActivity.this, path);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				break;
			case 2:
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The download runs on a new thread so that it does not block the
								// UI thread while the dialog closes.
								new Thread(new Runnable()
								{
									
									@Override
									public void run()
									{

										UpdateManager.getInstance(
												NewsTabActivity.this)
												.startDownload(false, true);
									}
								}).start();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				break;
		}
		try
		{
			// A failure to create or show the dialog is only printed.
			builder.create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
