/*
 * Runs the app's main screen: four tab fragments (plan, mall, message, personal) in a
 * NoScrollViewPager, switched from a bottom bar, plus a DIY button that leaves for
 * DIYMainActivity. onCreate sets up assets, the image loader and the views, then starts background
 * work: it checks a stored user token, registers Xinge push or re-sends a saved push token, and
 * fetches start-page records. Worker threads report back through the main-thread handler: message
 * 0 logs the user out and message 1 starts the start-page image downloads. A local "have_new_inf"
 * broadcast sets the unread flags that changeView reads when it redraws the message icon and
 * badge. The type field holds the current tab index, shared by onClick, the receiver and onResume.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChat;
import com.velrora.tools.io.AssetsManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.Interface.CityInterface;
import com.pridatra.arone_pockethouse.Interface.DownloadCallBack;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYMainActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.MallFragment;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.MsgFragment;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.PersonalHomePageFragment;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.MyPlanFragment;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBHomePageManager;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.HomePage;
import com.pridatra.arone_pockethouse.entity.ModelPhotos;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.ImageUtils;
import com.pridatra.arone_pockethouse.utils.MessageFuctions;
import com.pridatra.arone_pockethouse.utils.NoScrollViewPager;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.CircleImageViewB;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements both the click listener for the bottom bar and the pager's page listener, so both
 * paths end in changeView.
 */
public class PersonalHomePageActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String TAG = "PersonalHomePageActivity";

	private CircleImageViewB diy_btn;
	
	/**
	 * 四个fragment的切换按钮
	 */
	private RelativeLayout homepage_btn_1,homepage_btn_2,homepage_btn_3,homepage_btn_4;
	private ImageView plan_btn,mall_btn,msg_btn,person_btn;
	private TextView plan_text,mall_text,msg_text,person_text;
	/**
	 * onClick builds an Intent from this string but then replaces its action with "reflesh_inf"
	 * before sending it.
	 */
	public static final String action = "reflesh";
	private NoScrollViewPager mViewPager;
	private MyPlanFragment planfragment;
	private PersonalHomePageFragment personalfragment;
	private MsgFragment msgfragment;
	private MallFragment mallfragment;
	/**
	 * fragmengt集合
	 */
	private List<Fragment> fragmentlists;
	private FragmentTransaction ft; 
	private LocalBroadcastManager localBroadcastManager;
	public FrameLayout bottom_view,layout;
	private ViewStub div_intro1;
	private ImageButton div_intro1_btn,skip_btn;
	private SharedPreferences isfirst_use;
	private List<CityInterface> searchInterface;
	/**
	 * Holds the "typeid" extra (1 to 4) only until the end of onCreate, then the selected tab
	 * index (0 to 3).
	 */
	private int type;
	private DBUserManager userManager;
	private UserFunctions userfunction;
	private boolean valid;
	private String UserToken;
	private String XGToken;
	private BaseFuctions basefunction;
	private MessageFuctions msgfunction;
	private RelativeLayout red_inf_count;
	private TextView inf_count;
	/**
	 * Unread count shown in the red badge; set only when a broadcast reports unread info.
	 */
	private int count;
	/**
	 * False while a broadcast has reported unread info; changeView then shows the badge.
	 */
	private boolean readinf = true;
	private boolean readbroad = true;//标识广播信息，如果有未读的广播，改变图标显示
	/**
	 * This class only reads it: a value of 2 makes every onResume select the mall tab (index 1).
	 */
	public static int typeid = 0;//区别 第一次进入还是从消息推送中进入
	private PlanFunctions planFunctions;
	private DBHomePageManager homepageManager;
	/**
	 * Written by the GetHomePage worker thread and read by handler message 1 on the main thread;
	 * each stays null when that page needs no download.
	 */
	private String homepageurl1,homepageurl2,homepageurl3;
	
	/**
	 * Shared by all three start-page downloads in handler message 1, built with a size of 3.
	 */
	private final Executor executor = new PriorityExecutor(3);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalhomepage);
		ApplicationConst.getInstance().addActivity(this);
		
		EMChat.getInstance().init(getApplicationContext());
		EMChat.getInstance().setDebugMode(true);
		UmengUpdateAgent.update(this); 	//umeng自动检测更新
		
		// Must run before the token check below, which reads userManager, and before changeView,
		// which uses the bar views that initdata looks up.
		initdata();
		initImageloader();
		layout = (FrameLayout) findViewById(R.id.personalhomepag_bg);
		bottom_view = (FrameLayout) findViewById(R.id.bottom_view);
		// Token validation only runs for a logged-in user, meaning a stored token that is neither
		// null nor empty.
		if(userManager.getUserToken()!=null&&!userManager.getUserToken().equalsIgnoreCase("") )
		{
			//如果登录了之后打开软件就对token进行验证
			startThread();
		}
		// Both fragments receive the same searchInterface list that initdata created.
		planfragment = new MyPlanFragment(searchInterface);
		mallfragment = new MallFragment(searchInterface);
		msgfragment = new MsgFragment();
		personalfragment = new PersonalHomePageFragment();
		fragmentlists = new ArrayList<Fragment>();
		fragmentlists.add(planfragment);
		fragmentlists.add(mallfragment);
		fragmentlists.add(msgfragment);
		fragmentlists.add(personalfragment);
		red_inf_count = (RelativeLayout)findViewById(R.id.red_inf_count);
		inf_count = (TextView)findViewById(R.id.inf_count);
		red_inf_count.setVisibility(View.INVISIBLE);
		mViewPager = (NoScrollViewPager) findViewById(R.id.homepage_fragment_viewpager);
		bottom_view = (FrameLayout) findViewById(R.id.bottom_view);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		// A limit of 4 is at least the three pages besides the current one, so all four fragments
		// stay attached while tabs switch.
		mViewPager.setOffscreenPageLimit(4);

		//初始化本地广播管理器
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter("have_new_inf");//设置 过滤器
		localBroadcastManager.registerReceiver(broadcastReceiver, filter);

		// Maps the extra to a tab: 1 to 0, 2 to 1, 3 to 2, 4 to 3, and any other value (missing
		// gives 0) to 0. For example an extra of 3 opens the message tab.
		type = getIntent().getIntExtra("typeid", 0);
		Log.i(TAG,"type="+type);
		
		if(type==1){
			changeView(0);
		}else if(type==2){
			changeView(1);
		}else if(type==3){
			changeView(2);
			
		}else if(type==4){
			changeView(3);
		}else{
			changeView(0);
		}
		// From here on type is the tab index that the badge receiver and onClick read.
		type = mViewPager.getCurrentItem();
		
		//信鸽推送
		if(userManager.getUserToken()!=null&&!userManager.getUserToken().equalsIgnoreCase("")){
			UserToken = userManager.getUserToken();
			Log.i(TAG, "用户登录了！="+UserToken);
			addUserXinGe();	//发用户信鸽
		}else{
			//TPush推送初始化
			initXGPush();
		}
		
		//获取启动页
		GetHomePage();
		//如果是第一次安装应用，则添加一条默认模型数据
			if(Const.IS_FIRST==0){
				addDefaultModel();
			}

	}
	
	
	
	
	
	

	/**
	 * 假如第一次安装应用，添加本地默认的一条模型数据
	 */
	private void addDefaultModel() {
		DBModelManager dbModelManager= new DBModelManager(this);
		MyModel myModel=new MyModel();
		myModel.setBrand("易格");
		myModel.setCategoryID(37);
		myModel.setModelID(254);
		myModel.setHeight(53);
		myModel.setLength(143);
		myModel.setPrice(4260);
		myModel.setGoodsUrl("http://shop.example/apiv2/eshop/goodsDetail?id=285");
		myModel.setId(0);
		myModel.setModelSavepath(AssetsManager.getAssetPath(getApplicationContext(), "P509A"));
		myModel.setName("木质茶几");
		myModel.setThumb("http://images.example/P509A_20150806105557.png");
		dbModelManager.AddModel(myModel);
		
		ModelPhotos modelPhotos = new ModelPhotos();
		modelPhotos.setId(10);
		modelPhotos.setModelID(254);
		modelPhotos.setSaveName("defaultModel");
		dbModelManager.AddModelPhotos(modelPhotos);
		
		ModelPhotos modelPhotos1 = new ModelPhotos();
		modelPhotos1.setId(9);
		modelPhotos1.setModelID(254);
		modelPhotos1.setSaveName("defaultModel");
		dbModelManager.AddModelPhotos(modelPhotos1);
		
	}

	/**
	 * 从服务端获取启动页
	 * */
	
	private void GetHomePage(){
		planFunctions = new PlanFunctions();
		homepageManager = new DBHomePageManager(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject homepageobject = planFunctions.GetSysPage();
				Log.i(TAG, "homepageobject="+homepageobject);
				if(homepageobject!=null){
					JSONArray page;
					try {
						// Expects the response shaped as data.page; a JSONException here skips the
						// rest, and handler message 1 is then never sent.
						page = homepageobject.getJSONObject("data").getJSONArray("page");						
						for(int i = 0;i<page.length();i++){
							HomePage homepage = JSON.parseObject(page.getJSONObject(i).toString(), HomePage.class);//将启动页信息解析出来
							String modifydata = homepageManager.GetHomePageModifidate(homepage);//查看数据库中该启动页的最后编辑时间
							Log.i(TAG, "modifydata="+modifydata);
							Log.i(TAG,"homepage.getModifyDate()="+homepage.getModifyDate());
							if(modifydata==null){
								//直接插入数据
								homepageManager.AddHomePage(homepage);
							}
							if(modifydata==null||!modifydata.equals(homepage.getModifyDate())){
								// Only the first three pages are downloaded, and only when they
								// are new or their stored modify date differs from the server's.
								// Page 0 goes to HOMEPAGE_NORMAL, 1 to HOMEPAGE_FESTIVAL1 and 2
								// to HOMEPAGE_FESTIVAL2.
								if(i==0){
									homepageurl1 = homepage.getUrl();
								}else if(i==1){
									homepageurl2 = homepage.getUrl();
								}else if(i==2){
									homepageurl3 = homepage.getUrl();
								}
								// Pages that have a stored date that differs are updated,
								// including pages past index 2 that get no download.
								if(modifydata!=null){
									homepageManager.UpdateHomePage(homepage);
								}
							}
						}
						
						// Sent once after the loop even when no url was set; the handler skips
						// null or empty urls.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}).start();
	}

	
	//按两次系统返回键退出软件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByTwoClick();
		}
		return false;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DIYMainActivity.typeID ="";
		if(typeid==2){
			type = 1;
			changeView(1);
		}
		//SharedPreferences 读取Isfirstuse
		//0表示第一次启动显示功能介绍
		isfirst_use = getSharedPreferences("Isfirst", MODE_PRIVATE);
		Const.IS_FIRST = isfirst_use.getInt("Isfirst", 0);
		// A ViewStub leaves the view tree once inflated, so a later lookup of its id finds nothing
		// unless the inflated view carries that id. The null check then stops a second inflate.
		div_intro1 =  (ViewStub) findViewById(R.id.div_intro1);
		if(Const.IS_FIRST==0){
			//第一次显示功能介绍
			if(div_intro1!=null){
				div_intro1.inflate();
				
				div_intro1_btn = (ImageButton)findViewById(R.id.div_intro7_btn);
				skip_btn = (ImageButton)findViewById(R.id.div_skip_guild_btn);
				skip_btn.bringToFront();
				skip_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.d("TTTTTTTTT", "TTTTTTTTTTTT");
						if(Const.IS_FIRST==0){
							// Stores 1 so that later launches read a non-zero flag and skip the
							// guide.
							isfirst_use.edit().putInt("Isfirst", 1).commit();
							Const.IS_FIRST =1;
						}
						if(div_intro1!=null){
							// On a stub that has been inflated, setVisibility is forwarded to the
							// inflated view, so this hides the guide layout.
							div_intro1.setVisibility(View.GONE);
						}
						
					}
				});
				div_intro1_btn.setImageBitmap(ImageUtils.setdraw(PersonalHomePageActivity.this, R.drawable.div_1));
			}
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPause(this);
	}

	//验证token
	private void startThread(){
		userfunction = new UserFunctions();
		msgfunction = new MessageFuctions();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = userfunction.User_TokenIsValid(userManager.getUserToken());
				Log.i(TAG,"token="+userManager.getUserToken());
				Log.i(TAG,"object="+object);
				if(object!=null){
					try {
						valid = object.getJSONObject("data").getBoolean("valid");
						Log.i(TAG,"valid="+valid);
						if(!valid){
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Static, so it is shared across instances; the Timer thread clears it after 2000 ms.
	 */
	private static Boolean isExit = false;
	/**
	 * First back press shows a toast and opens a 2 s window. A second press inside it calls
	 * ApplicationConst exit. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and
	 * 2.5 s show the toast twice.
	 */
	private void exitByTwoClick() {  
		if (isExit == false) {  
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
			Timer tExit = new Timer();  
			tExit.schedule(new TimerTask() {  
				@Override  
				public void run() {  
					isExit = false;
				}  
			}, 2000); 
		} else {  
			ApplicationConst.getInstance().exit();
		}  
	} 
	/**
	 * 初始化ImageLoader图片加载框架
	 */
	private void initImageloader() {		
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(480, 800) // 即保存的每个缓存文件的最大长宽
		.threadPoolSize(3) //线程池内加载的数量
		.threadPriority(3) //线程优先级
		.denyCacheImageMultipleSizesInMemory()        //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
		.memoryCache(new UsingFreqLimitedMemoryCache(15 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
		.memoryCacheSize(50*1024*1024) 
		.discCacheSize(2*100*1024*1024) //缓存到文件的最大空间
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCacheFileCount(1000) //缓存的文件数量
		.discCache(new UnlimitedDiscCache(cacheDir))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) //默认的DisplayImageOptions配置
		.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
		.writeDebugLogs()  //加了这插件会打印日志
		.build();
		
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Must run after setContentView, since it looks up the bar views, and before addDefaultModel,
	 * whose model path points into the extracted assets.
	 */
	private void initdata() {
		try {
			AssetsManager.extractAllAssets(getApplicationContext(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Created empty here and shared by reference with the plan and mall fragments.
		searchInterface = new ArrayList<CityInterface>();
		userManager = new DBUserManager(this);
		
		homepage_btn_1 = (RelativeLayout) findViewById(R.id.homepage_btn_1);
		homepage_btn_2 = (RelativeLayout) findViewById(R.id.homepage_btn_2);
		homepage_btn_3 = (RelativeLayout) findViewById(R.id.homepage_btn_3);
		homepage_btn_4 = (RelativeLayout) findViewById(R.id.homepage_btn_4);

		diy_btn = (CircleImageViewB) findViewById(R.id.diy_btn);
		diy_btn.bringToFront();

		homepage_btn_1.setOnClickListener(this);
		homepage_btn_2.setOnClickListener(this);
		homepage_btn_3.setOnClickListener(this);
		homepage_btn_4.setOnClickListener(this);
		diy_btn.setOnClickListener(this);

		//初始化控件
		plan_btn = (ImageView) findViewById(R.id.plan_btn);
		plan_text = (TextView) findViewById(R.id.plan_text);
		mall_btn = (ImageView) findViewById(R.id.mall_btn);
		mall_text = (TextView) findViewById(R.id.mall_text);
		msg_btn = (ImageView) findViewById(R.id.msg_btn);
		msg_text = (TextView) findViewById(R.id.msg_text);
		person_btn = (ImageView) findViewById(R.id.personal_btn);
		person_text = (TextView) findViewById(R.id.personal_text);

	}


	/**
	 * Reads string extras "havenew" and "havenewbroad": any value other than "false" counts as
	 * unread, and a missing key leaves its flag as it was. It redraws the bar on the current tab
	 * through changeView(type).
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String havenew = intent.getExtras().getString("havenew");//判断是否有未读信息
			String havenewbroad = intent.getExtras().getString("havenewbroad");//判断是否有未读广播
			if(havenew!=null){
				if(havenew.equals("false")){
					readinf = true;
				}else{
					// The count is read only when info is unread, so a later "false" keeps the old
					// number while the badge stays hidden.
					count = intent.getExtras().getInt("count");
					readinf = false;

				}
			}
			if(havenewbroad!=null){
				if(havenewbroad.equals("false")){
					readbroad = true;
				}else{
					readbroad = false;
				}
			}
			changeView(type);
		}
	};

	

	/**
	 * Blocking network call, run from the AsyncTask's doInBackground. Returns true only when the
	 * response has success equal to 1; a null response or a missing key gives false.
	 */
	private boolean handleDeviceInfo(){
		basefunction = new BaseFuctions(this);
		userfunction = new UserFunctions();
		JSONObject object = userfunction.DeviceInfo(XGToken, 0);
		Log.i(TAG, "object="+object);
		int success = 0;
		if(object!=null){
			try {
				success = object.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(success!=1){
			return false;
		}
		return true;
	}
	/**
	 * Writes the token under "xingeToken" in "DeviceInfo"; addUserXinGe reads it back, so a
	 * logged-in user's upload only has a token after one device upload has succeeded.
	 */
	private void saveDeviceInfo(){
		//保存XGToken
		SharedPreferences deviceinfo = this.getSharedPreferences("DeviceInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = deviceinfo.edit();
		editor.putString("xingeToken", XGToken);
		editor.commit();
	}
	private void addUserXinGe(){
		//读取保存的XGToken
		SharedPreferences deviceinfo = this.getSharedPreferences("DeviceInfo", MODE_PRIVATE);
		// If no token was ever saved, nothing is sent.
		XGToken = deviceinfo.getString("xingeToken", "");
		Log.i(TAG, "XGToken="+XGToken);
		if (XGToken.equals("")) return;
		// The server reply is only logged; nothing depends on it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				userfunction = new UserFunctions();
				JSONObject j = userfunction.AddUserXingeToken(UserToken, XGToken);
				Log.i(TAG, "发送用户信鸽："+j);
			}
		}).start();
	}

	/**
	 * Registers the device with Xinge and starts its service. The token read right after may still
	 * be empty, so the AsyncTask reads it again before uploading.
	 */
	private void initXGPush(){
		XGPushConfig.enableDebug(this, true);
		//1.获取Context
		Context context = getApplicationContext();
		//2.调用注册的接口
		XGPushManager.registerPush(context);
		
		Intent _service = new Intent(context,XGPushService.class);
		context.startService(_service);
		XGToken = XGPushConfig.getToken(context);
		Log.i(TAG,"XGToken="+XGToken);
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The upload starts after a 2 s wait and sends the token read after the wait.
					// Without a token nothing is uploaded.
					Thread.sleep(2000);
					XGToken = XGPushConfig.getToken(getApplicationContext());
					if(XGToken==null||XGToken.equals("")){
						return false;
					}
					boolean success = handleDeviceInfo();
					if(success){
						return true;
					}
				} catch (InterruptedException e) {
				}
				return false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread; the token is saved only after the server
				// accepted the device info.
				if(result){
					Log.i(TAG,"发送设备信息成功");
					saveDeviceInfo();//	保存deviceinfo
				}else{
					Log.i(TAG,"上传设备信息失败");
				}
			}
		}.execute();

	}

	/**
	 * Created during construction on the main thread, so both messages run there and may touch
	 * views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// These fields are overwritten by each download in message 1, so after it only the last
		// started download's cancelable is kept.
		private DownloadCallBack callback;
		private org.xutils.common.Callback.Cancelable cancelable;
		private RequestParams params;
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Clears the local user before opening the login screen with enterid 1; this
				// activity itself is not finished here.
				userManager.DeleteUser();
				Toast.makeText(getApplicationContext(), "账户异常，为保护用户信息，请重新登录", Toast.LENGTH_LONG).show();
				Intent i= new Intent();
				i.putExtra("enterid", 1);
				i.setClass(PersonalHomePageActivity.this, loginActivity.class);
				startActivity(i);
				break;
			case 1:
				// Creates the start-page folder first so each fixed target file below can be
				// created inside it.
				File filehomepage = new File(Const.HOMEPAGE_URL);
				if(!filehomepage.exists()){
					filehomepage.mkdirs();
				}
				Log.i(TAG, "homepageurl1="+homepageurl1);
				Log.i(TAG, "homepageurl2="+homepageurl2);
				Log.i(TAG, "homepageurl3="+homepageurl3);
				if(homepageurl1!=null&&!homepageurl1.equals("")){
					File homepage1 = new File(Const.HOMEPAGE_NORMAL);
					if(!homepage1.exists()){
						try {
							homepage1.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Auto-resume lets an interrupted download continue into the same save path;
					// the download runs on the shared executor.
					params = new RequestParams(homepageurl1);
					params.setAutoResume(true);
					params.setSaveFilePath(Const.HOMEPAGE_NORMAL);
					params.setExecutor(executor);
					params.setCancelFast(true);
					callback = new DownloadCallBack() {
						private int progress;
						
						@Override
						public void onSuccess(File result) {
							Log.i(TAG, "图片1下载成功");
						}
						@Override
						public void onStarted() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// Percentage is truncated: total 3,000 and current 1,000 gives
							// (int)33.3 = 33. A total of 0 gives 0, and current equal to total
							// gives 100.
							if(current != total && total != 0){
								progress = (int) ((current / (float) total) * 100);
							}else{
								if(total==0){
									progress = 0;
								}else if(current ==total){
									progress = 100;
								}
							}
							Log.d("TTTTTTTThomepageurl1", progress+"");
						}
						@Override
						public void onFinished() {
							
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.d("TTTTTTTTTmodelThumbThrowable", ex+"");
							// Dropping the record on failure matters because GetHomePage downloads
							// a page only when no modify date is stored or the date differs.
							homepageManager.DeleteHomePageByPath(homepageurl1);
						}
						
						@Override
						public void onWaiting() {
						}
						
						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						}
					};
					//开始下载进行 -CallBack
					cancelable = x.http().get(params, callback);
				}
				if(homepageurl2!=null&&!homepageurl2.equals("")){
					// The second page is saved to HOMEPAGE_FESTIVAL1, the same way as page one.
					File homepage2 = new File(Const.HOMEPAGE_FESTIVAL1);
					if(!homepage2.exists()){
						try {
							homepage2.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					params = new RequestParams(homepageurl2);
					params.setAutoResume(true);
					params.setSaveFilePath(Const.HOMEPAGE_FESTIVAL1);
					params.setExecutor(executor);
					params.setCancelFast(true);
					callback = new DownloadCallBack() {
						private int progress;
						
						@Override
						public void onSuccess(File result) {
							Log.i(TAG, "图片2下载成功");
						}
						@Override
						public void onStarted() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							if(current != total && total != 0){
								progress = (int) ((current / (float) total) * 100);
							}else{
								if(total==0){
									progress = 0;
								}else if(current ==total){
									progress = 100;
								}
							}
							Log.d("TTTTTTTThomepageurl2", progress+"");
						}
						@Override
						public void onFinished() {
							
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.d("TTTTTTTTTmodelThumbThrowable", ex+"");
							homepageManager.DeleteHomePageByPath(homepageurl2);
						}
						
						@Override
						public void onWaiting() {
						}
						
						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						}
					};
					//开始下载进行 -CallBack
					cancelable = x.http().get(params, callback);
				}
				if(homepageurl3!=null&&!homepageurl3.equals("")){
					// The third page is saved to HOMEPAGE_FESTIVAL2.
					File homepage3 = new File(Const.HOMEPAGE_FESTIVAL2);
					if(!homepage3.exists()){
						try {
							homepage3.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					params = new RequestParams(homepageurl3);
					params.setAutoResume(true);
					params.setSaveFilePath(Const.HOMEPAGE_FESTIVAL2);
					params.setExecutor(executor);
					params.setCancelFast(true);
					callback = new DownloadCallBack() {
						private int progress;
						
						@Override
						public void onSuccess(File result) {
							Log.i(TAG, "图片3下载成功");
						}
						@Override
						public void onStarted() {
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							if(current != total && total != 0){
								progress = (int) ((current / (float) total) * 100);
							}else{
								if(total==0){
									progress = 0;
								}else if(current ==total){
									progress = 100;
								}
							}
							Log.d("TTTTTTTThomepageurl2", progress+"");
						}
						@Override
						public void onFinished() {
							
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Log.d("TTTTTTTTTmodelThumbThrowable", ex+"");
							homepageManager.DeleteHomePageByPath(homepageurl3);
						}
						
						@Override
						public void onWaiting() {
						}
						
						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
						}
					};
					//开始下载进行 -CallBack
					cancelable = x.http().get(params, callback);
				}
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_btn_1:
			type = 0;
			changeView(0);
			break;
		case R.id.homepage_btn_2:
			type = 1;
			changeView(1);
			break;
		case R.id.homepage_btn_3:
			Log.i("aaaaaaaa","type="+type);
			// The refresh broadcast goes out only when coming from another tab, so repeated taps
			// on the message tab do not resend it.
			if(type!=2){
				Log.i("aaaaaaaa","bbbbbbbbb");
				Intent intent = new Intent(action);
				intent.setAction("reflesh_inf");
				intent.putExtra("reflesh", true);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}
			type = 2;
			changeView(2);
			break;
		case R.id.homepage_btn_4:
			type = 3;
			changeView(3);
			break;
		case R.id.diy_btn: {
			Intent intent = new Intent();
			intent.setClass(PersonalHomePageActivity.this, DIYMainActivity.class);
			startActivity(intent);
			// The DIY screen replaces this one: it finishes and drops itself from
			// ApplicationConst's activity list.
			finish();
			if(ApplicationConst.activityList.contains(this)){
				ApplicationConst.activityList.remove(this);
			}
			break;
		}
		}
	}


	//底部图标改变和viewpager切换动画
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Does not update type; only onClick and onCreate change it.
		changeView(position);
	}

	/**
	 * Highlights the chosen tab in rgb(5, 200, 207) and the rest in black, then moves the pager
	 * with animation. If info is unread, the plain message icon shows with the count badge,
	 * whatever readbroad is. If only a broadcast is unread, the "havenew" icons show without a
	 * badge. Example: readinf false, count 3, desTab 0 gives msg_unclick and a badge reading "3".
	 */
	private void changeView(int desTab) {
		plan_btn.setBackgroundResource(desTab==0?R.drawable.plan_click :R.drawable.plan_unclick);
		plan_text.setTextColor(desTab==0?Color.rgb(5, 200, 207) :Color.BLACK);

		mall_btn.setBackgroundResource(desTab==1?R.drawable.mall_click :R.drawable.mall_unclik);
		mall_text.setTextColor(desTab==1?Color.rgb(5, 200, 207) :Color.BLACK);
		if(readinf&&readbroad){
			msg_btn.setBackgroundResource(desTab==2?R.drawable.msg_click :R.drawable.msg_unclick);
			msg_text.setTextColor(desTab==2?Color.rgb(5, 200, 207) :Color.BLACK);
			red_inf_count.setVisibility(View.INVISIBLE);
		}else if(readinf){
			msg_btn.setBackgroundResource(desTab==2?R.drawable.inf_havenew_click :R.drawable.inf_havenew_no);
			msg_text.setTextColor(desTab==2?Color.rgb(5, 200, 207) :Color.BLACK);
			red_inf_count.setVisibility(View.INVISIBLE);
		}else if(!readinf){
			msg_btn.setBackgroundResource(desTab==2?R.drawable.msg_click :R.drawable.msg_unclick);
			msg_text.setTextColor(desTab==2?Color.rgb(5, 200, 207) :Color.BLACK);
			red_inf_count.setVisibility(View.VISIBLE);
			inf_count.setText(count+"");
		}

		person_btn.setBackgroundResource(desTab==3?R.drawable.personal_click :R.drawable.personal_unclick);
		person_text.setTextColor(desTab==3?Color.rgb(5, 200, 207) :Color.BLACK);
		mViewPager.setCurrentItem(desTab,true);
	}



	/**
	 * Hands out the four fragments held in fragmentlists instead of creating them, so the count is
	 * always that list's size.
	 */
	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter{

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentlists.get(position);
		}
		@Override
		public int getCount() {
			return fragmentlists.size();
		}

	}

	@Override
	protected void onDestroy() {
		if(div_intro1!=null && div_intro1_btn!=null){
			div_intro1.setVisibility(View.GONE);
			div_intro1_btn.setImageResource(0);
		}
		System.gc();
		localBroadcastManager.unregisterReceiver(broadcastReceiver);//注销过滤器
		super.onDestroy();
	}
}
