/*
 * Shows an animated splash screen, then opens either the guide screen or the personal home page.
 * init reads the installed version code and the stored one, and loads the first-use flag into
 * Const.IS_FIRST. It stores the screen width and a 3/4 image height in the application object and
 * picks a background bitmap using date ranges from DBHomePageManager. It then chains three
 * animations: white fades (1 s), black fades (1 s), background scales (1.5 s). The chain ends in
 * EnterActivity, which reads the push-click type that onStart recorded.
 */
package com.pridatra.arone_pockethouse.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBHomePageManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

/**
 * APP的入口
 */
public class MainActivity extends Activity {

	private ImageView img_black;//上下black
	private FrameLayout img_white;//上下white
	private ImageView img_background;//背景
	
	private ApplicationConst applicationConst;
	private Bitmap backgroundimgbitmap;
	private BaseFuctions baseFuctions;
	private DBHomePageManager dbHomePageManager;
	private SharedPreferences prefs;//保存程序的版本的信息
	private SharedPreferences isfirst_use;//保存程序的是否是第一次使用
	
	PackageInfo info = null;
	/**
	 * Compared in EnterActivity: lastVersion defaults to 0 when nothing is stored, so on a fresh
	 * install any positive versionCode counts as first start (e.g. 0 < 5 goes to the guide).
	 */
	private int currentVersion, lastVersion;
	
	private String token;//自动登陆时的token，默认为空
	private UserFunctions userfunction;
	/**
	 * Written only in onStart and read only in EnterActivity, after the animation chain has ended.
	 */
	private int messageorbroadcast;//xg推送进行跳转 0为正常启动，1为消息，2为广播
	public static final String TAG="MainActivity";
	private DBUserManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		ApplicationConst.getInstance().addActivity(this);//将此activity加入至ApplicationConst中以便程序的退出
		
		init();
	}
	
	protected void onStart() {
		super.onStart();
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.i("MainActivity", "click="+click);
		// 判断是否来自信鸽的打开方式
		if (click != null) {
			Log.i("MainActivity", "click="+click.toString());
			Log.i("MainActivity", "getActivityName="+click.getActivityName());
			Log.i("MainActivity", "getContent="+click.getContent());
			Log.i("MainActivity", "getTitle="+click.getTitle());
			Log.i("MainActivity", "getActionType="+click.getActionType());
			Log.i("MainActivity", "getCustomContent="+click.getCustomContent());
			Log.i("MainActivity", "getMsgId="+click.getMsgId());
			Log.i("MainActivity", "getNotificationActionType="+click.getNotificationActionType());
			
			// Only the end of the notification content decides the type: content ending in "广播"
			// gives 2, and any other content gives 1.
			if(click.getContent().endsWith("广播")){
				messageorbroadcast=2;//是广播
			}else {
				messageorbroadcast=1;//是消息
			}
			Log.i("MainActivity", "isbroadcast="+messageorbroadcast);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		//初始化版本信息
		PackageManager manager = this.getPackageManager();
        try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        currentVersion = info.versionCode;//获取程序版本信息
		prefs = getSharedPreferences("Version", MODE_PRIVATE);
		lastVersion = prefs.getInt("version_key", 0);
		
		//初始化是否是第一次登陆的判断
		isfirst_use = getSharedPreferences("Isfirst", MODE_PRIVATE);
		// Stored in a static field so other screens can read it; it defaults to 0 when the key was
		// never written.
		Const.IS_FIRST = isfirst_use.getInt("Isfirst", 0);
		
		//初始化工具
		baseFuctions = new BaseFuctions(this);
		dbHomePageManager = new DBHomePageManager(this);
		
		applicationConst = (ApplicationConst) getApplication();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Log.i(TAG, "width="+width);
		applicationConst.setWidth(width);
		// Multiplying before dividing keeps integer precision: width 1080 gives 3240/4 = 810, and
		// width 1081 gives 3243/4 = 810.
		applicationConst.setImgheight(width*3/4);//此处设置图片比例，固定为3/4
		
		//初始话token
		token = getUserToken();
		userfunction = new UserFunctions();
		
		//初始化UI
		img_white = (FrameLayout) findViewById(R.id.start_white);
		img_black = (ImageView) findViewById(R.id.start_black);
		img_background = (ImageView) findViewById(R.id.start_background);
		
		//初始化背景图
		if(dbHomePageManager.GetHomePageStartData(3)!=null&&!dbHomePageManager.GetHomePageStartData(3).equals("")){
			Log.i(TAG, "start="+baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageStartData(3)));
			Log.i(TAG, "end="+baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageEndData(3)));
			// A slot is used when GetTimeDiff of its start value is positive and GetTimeDiff of
			// its end value is negative.
			if(baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageStartData(3))>0&&baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageEndData(3))<0){
				Log.i(TAG, "显示节日图1");
				backgroundimgbitmap = BitmapFactory.decodeFile(Const.HOMEPAGE_FESTIVAL1);//获取图片
				img_background.setImageBitmap(backgroundimgbitmap);
			}else if(baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageStartData(4))>0&&baseFuctions.GetTimeDiff(dbHomePageManager.GetHomePageEndData(4))<0){
				Log.i(TAG, "显示节日图2");
				backgroundimgbitmap = BitmapFactory.decodeFile(Const.HOMEPAGE_FESTIVAL2);//获取图片
				img_background.setImageBitmap(backgroundimgbitmap);
			}else {
				Log.i(TAG, "显示平时图");
				backgroundimgbitmap = BitmapFactory.decodeFile(Const.HOMEPAGE_NORMAL);//获取图片
				img_background.setImageBitmap(backgroundimgbitmap);
			}
		}
		
		// Grows the background by 5% on both axes. The x pivot is the middle of the parent, the y
		// pivot the middle of the view. setFillAfter keeps the enlarged frame until the next
		// screen opens.
		final Animation animationSCALE = new ScaleAnimation(1.0f,1.05f,1.0f,1.05f,Animation.RELATIVE_TO_PARENT, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animationSCALE.setDuration(1500);
		animationSCALE.setFillAfter(true);
		animationSCALE.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Last link of the chain, reached about 3.5 s after init starts (1 + 1 + 1.5 s).
				EnterActivity();
			}
		});
		
		final AlphaAnimation alphaAnimation_white = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation_white.setDuration(500);
		
		final AlphaAnimation alphaAnimation_black = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation_black.setDuration(1000);
		alphaAnimation_black.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view is needed because this fade has no fill-after, so the view would
				// jump back to opaque when the animation ends.
				img_black.setVisibility(View.GONE);
				img_background.startAnimation(animationSCALE);
				
			}
		});
		
		final AlphaAnimation alphaAnimation_white1 = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation_white1.setDuration(1000);
		alphaAnimation_white1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the white layer for the same reason, then starts the black fade; the white
				// and black fades run one after the other, not together.
				img_white.setVisibility(View.GONE);
				img_black.startAnimation(alphaAnimation_black);
			}
		});
		// Starts the whole chain; each later animation starts from the previous one's end
		// listener.
		img_white.startAnimation(alphaAnimation_white1);
	}
	
	/**
	 * 启动新的activity
	 */
	private void EnterActivity(){
		if(currentVersion>lastVersion){
			Log.i(TAG, "第一次启动");
			//如果当前版本大于上次版本，该版本属于第一次启动(跳转至用户引导页)
			prefs.edit().putInt("version_key", currentVersion).commit();
			Intent mainIntent = new Intent(this,GuideActivity.class);
			startActivity(mainIntent);
			finish();
		}else {
			Log.i(TAG, "并不是第一次启动");
			
			Intent i = new Intent();
			i.setClass(MainActivity.this, PersonalHomePageActivity.class);
			// Push extras are added only for a launch from a notification click: typeid 3 plus
			// message 1 or 2.
			if(messageorbroadcast!=0){//1代表消息，2代表广播
				i.putExtra("typeid", 3);
				i.putExtra("message", messageorbroadcast);
			}
			startActivity(i);
			finish();
			// activityList is static, so the finished splash is removed here to stop the list
			// holding it.
			if(ApplicationConst.activityList.contains(this)){
				ApplicationConst.activityList.remove(this);
			}
		}
	}
	
	/**
	 * 获取保存在数据库的最后一次输入的token码，默认是空
	 * @return
	 */
	private String getUserToken(){
		// Kept in the manager field; the token comes from the local user database.
		manager = new DBUserManager(this);
		return manager.getUserToken();
	}
	
}
