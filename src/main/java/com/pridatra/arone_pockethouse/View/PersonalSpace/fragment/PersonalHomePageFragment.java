/*
 * Builds the personal home page: a header with avatar, nickname and fan/follow counts, plus a set
 * of entry rows that open other screens. onCreateView binds the views and creates the JSON parser
 * and image caches. onResume then reads the locally stored user, sets isLogin, shows the stored
 * counts and starts two worker threads. getfans refreshes the counts from the server, and
 * loadBitmap fetches the avatar through memory, file and network. Both threads only store results
 * in fields and post a code to handler, which applies them to the views: 0 for the avatar, 1 for
 * the counts. Entry rows are gated by IsUserToken, which sends users without a stored record to
 * the login screen.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.AttentionAndFansActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ManageAddressActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyCollectionActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyCollectionShopActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyCollectionWareActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyCouponActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyPlanActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyPraiseActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.modify.PersonalInfoActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.search.SearchFriendsGuideActivity;
import com.pridatra.arone_pockethouse.View.Settings.SettingActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyShopOrderActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.ImageFileCache;
import com.pridatra.arone_pockethouse.utils.ImageMemoryCache;
import com.pridatra.arone_pockethouse.utils.JSONParser;
import com.pridatra.arone_pockethouse.utils.SysUtils;
import com.pridatra.arone_pockethouse.utils.ToRoundBitmap;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.CircleImageViewB;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 功能说明：个人主页 
*/  

public class PersonalHomePageFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "PersonalHomePageFragment";
	private View rootview;
	private RelativeLayout btn_MyPlan,btn_MyCollect,btn_MyPraise;
	private LinearLayout fanslayout,attentionlayout;
	private TextView fanscount,attentioncount;
	private RelativeLayout btn_mycollectWare,btn_mycollectshop,btn_MyOrder,btn_MyCoupon;
	private RelativeLayout btn_MyShopCar,btn_MyPocketCoin,btn_MyReceiveAddress;
	private CircleImageViewB homepage_head;
	private TextView homepage_nickname;
	/**
	 * Set only in onResume; the avatar and nickname click handlers read it to choose between the
	 * profile screen and the login screen.
	 */
	private boolean isLogin=false;//记录用户是否登录
	private ImageButton btn_addFriends,to_settings;
	private JSONParser parser;
	// 文件缓存，内存卡
	private ImageFileCache fileCache;
	// 图片内存缓存，手机里
	private ImageMemoryCache memoryCache;
	/**
	 * dbmanager is recreated on each onResume and captured by getfans; usermanager is recreated on
	 * every IsUserToken call.
	 */
	private DBUserManager dbmanager,usermanager;
	private User user;
	 /**
	  * Written by loadBitmap's worker thread, or by onResume with the default image, and put on
	  * screen by handler message 0.
	  */
	 private Bitmap  head_bitmap;//头像资源
	 private String head_url;//头像地址
	 private UserFunctions userFunction = new UserFunctions();
	 /**
	  * Written by getfans' worker thread and read by handler case 1.
	  */
	 private int fans,follows;
	 private SysUtils sysutil;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootview=inflater.inflate(R.layout.fragment_personalhomepage, container, false);
		
		btn_mycollectshop=(RelativeLayout)rootview.findViewById(R.id.collection_shop_bg);
		btn_mycollectWare=(RelativeLayout)rootview.findViewById(R.id.collection_ware_bg);
		btn_addFriends=(ImageButton)rootview.findViewById(R.id.homepage_toaddfriends);
		homepage_head=(CircleImageViewB)rootview.findViewById(R.id.homepage_head);
		to_settings=(ImageButton)rootview.findViewById(R.id.homepage_tosetting);
		homepage_nickname=(TextView)rootview.findViewById(R.id.homepage_nickname);
		btn_MyPlan=(RelativeLayout)rootview.findViewById(R.id.my_design_bg);
		btn_MyCollect=(RelativeLayout)rootview.findViewById(R.id.my_collection_bg);
		btn_MyPraise=(RelativeLayout)rootview.findViewById(R.id.my_like_bg);
		
		fanslayout=(LinearLayout)rootview.findViewById(R.id.homepage_fans);
		attentionlayout=(LinearLayout)rootview.findViewById(R.id.homepage_attention);
		fanscount=(TextView)rootview.findViewById(R.id.homepage_fans_num);
		attentioncount=(TextView)rootview.findViewById(R.id.homepage_attention_num);
		
		btn_MyOrder=(RelativeLayout)rootview.findViewById(R.id.order_bg);		
		btn_MyCoupon=(RelativeLayout)rootview.findViewById(R.id.coupon_bg);	
		btn_MyShopCar=(RelativeLayout)rootview.findViewById(R.id.shop_bg);
		btn_MyPocketCoin=(RelativeLayout)rootview.findViewById(R.id.pocket_coin_bg);
		btn_MyReceiveAddress=(RelativeLayout)rootview.findViewById(R.id.address_bg);
				
		// All of these rows share this fragment as their listener, and onClick dispatches by view
		// id.
		btn_MyPlan.setOnClickListener(this);
		btn_MyCollect.setOnClickListener(this);
		btn_MyPraise.setOnClickListener(this);
		
		fanslayout.setOnClickListener(this);
		attentionlayout.setOnClickListener(this);
		
		btn_addFriends.setOnClickListener(this);		
		btn_mycollectshop.setOnClickListener(this);		
		btn_mycollectWare.setOnClickListener(this);
		btn_MyOrder.setOnClickListener(this);
		btn_MyShopCar.setOnClickListener(this);
		btn_MyPocketCoin.setOnClickListener(this);
		btn_MyReceiveAddress.setOnClickListener(this);
		btn_MyCoupon.setOnClickListener(this);
		
		// These must exist before onResume, because loadBitmap's thread calls getBitmap, which
		// uses all three.
		parser = new JSONParser();
		memoryCache = new ImageMemoryCache(getActivity());
		fileCache = new ImageFileCache();
		
		
		
		// Avatar and nickname skip IsUserToken and rely on isLogin from the last onResume, which
		// also requires a non-empty user name or third-party name.
		homepage_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin){
					Intent i=new Intent();
					i.setClass(getActivity(), PersonalInfoActivity.class);
					startActivity(i);
				}
				else{
					//未登录状态先跳转登录界面
					Intent i=new Intent();
					i.setClass(getActivity(), loginActivity.class);
					startActivity(i);
				}
				
			}
		});
		homepage_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isLogin){
					Intent i=new Intent();
					i.setClass(getActivity(), PersonalInfoActivity.class);
					startActivity(i);
				}
				else{
					//未登录状态先跳转登录界面
					Intent i=new Intent();
					i.setClass(getActivity(), loginActivity.class);
					startActivity(i);
				}
			}
		});
		
		to_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.setClass(getActivity(), SettingActivity.class);
				startActivity(i);
			}
		});
		 // The network check only warns; the page still builds, and the loads started in onResume
		 // are still attempted.
		 sysutil = new SysUtils(getActivity());
			
			if (!sysutil.isNetWork()) {
				Toast.makeText(getActivity(),
						R.string.network_isnot_available,
						Toast.LENGTH_LONG).show();
			}
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user is re-read on every resume, so a login, logout or profile edit made in another
		// activity shows when the user comes back.
		dbmanager = new DBUserManager(getActivity());
		user = dbmanager.getUser();
		
		if(user!=null){
		//获取用户粉丝和关注数
			getfans();
			// The user name takes priority over the third-party name. For example, userName ""
			// with userThirdName "abc" displays "abc" and still sets isLogin to true.
			if(user.getUserName()!=null&&(!user.getUserName().equalsIgnoreCase(""))){
				Log.i(TAG, "user.getUserId()="+user.getUserId());
				Log.i(TAG, "getUserName="+user.getUserName());
				
				homepage_nickname.setText(user.getUserName());
				// Counts from the database copy show immediately; getfans overwrites them once the
				// server answers.
				fanscount.setText(user.getUserFansCount()+"");
				attentioncount.setText(user.getUserAttentionCount()+"");
				isLogin=true;
				// With an empty image URL no load starts, and the head view keeps whatever bitmap
				// it last showed.
				if(user.getUserImageUrl()!=null&&(!user.getUserImageUrl().equalsIgnoreCase(""))){
				
				loadBitmap();
				}
			}else if(user.getUserThirdName()!=null&&(!user.getUserThirdName().equalsIgnoreCase(""))){
				homepage_nickname.setText(user.getUserThirdName());
				fanscount.setText(user.getUserFansCount()+"");
				attentioncount.setText(user.getUserAttentionCount()+"");
				Log.i(TAG, "!!!"+user.getUserFansCount()+"+"+ user.getUserAttentionCount());
				isLogin=true;
				if(user.getUserImageUrl()!=null&&(!user.getUserImageUrl().equalsIgnoreCase(""))){
					
					loadBitmap();
					}
			}
			
			else{
				// A record with neither name is treated as logged out, although IsUserToken still
				// lets it through.
				homepage_nickname.setText("点击登录");
				head_bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.homepage_head_default);
				homepage_head.setImageBitmap(head_bitmap);
				isLogin=false;
			}	
		}else{
			homepage_nickname.setText("点击登录");
			head_bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.homepage_head_default);
			homepage_head.setImageBitmap(head_bitmap);
			isLogin=false;
		}
	}
	

	/**
	 * Copies user and dbmanager into finals so the thread keeps working on the objects current
	 * when it started. It writes the counts into that User and into the fans and follows fields.
	 * Only if that User is still the current one and its token equals the token stored in the
	 * database does it save the User and post message 1.
	 */
	public void getfans() {
		final User u = user;
		final DBUserManager db = dbmanager;
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				// A null response does nothing. A missing data, fansCnt or followsCnt key throws
				// JSONException, which is only printed, so no database write or message follows.
				// fans may already have been updated at that point.
				JSONObject json = userFunction.GetUserInfo(u.getUserToken());
				if (json != null) {
					try {
						
						JSONObject json_data=json.getJSONObject("data");
						fans=json_data.getInt("fansCnt");
						follows=json_data.getInt("followsCnt");
						u.setUserFansCount(fans);
						u.setUserAttentionCount(follows); // 将获取的json对应到数据库
						// Stored only while this user is still the signed-in one.
						if (u == user && u.getUserToken() != null && u.getUserToken().equals(db.getUserToken())) {
							db.AddUser(u);
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * No arguments bundle is set; all state comes from the user database in onResume.
	 */
	public static Fragment newInstance() {
		PersonalHomePageFragment fragment = new PersonalHomePageFragment();
		return fragment;
	}
	
	/**
	 * head_url is assigned on the calling thread before the worker starts. The worker rounds the
	 * fetched bitmap and always posts message 0, whatever getBitmap returned.
	 */
	private void loadBitmap() {
		head_url=user.getUserImageUrl();
		Log.i(TAG, "图像地址："+head_url);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = getBitmap(head_url);

				head_bitmap = ToRoundBitmap
						.toRoundBitmap(bitmap);
				Log.i(TAG,"head_bitmap="+String.valueOf(head_bitmap));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * Three-level lookup keyed by strPath: memory cache, then file cache, then network. A file hit
	 * is copied into memory, and a download is stored in both caches. The method returns null only
	 * when all three miss. For example, on the first visit both caches miss, the image is
	 * downloaded and saved, and the next resume is served from memory.
	 */
	public Bitmap getBitmap(String strPath) {

		// 1.先尝试从缓存中读取
		Bitmap bitmap = memoryCache.getBitmapFromCache(strPath);
		Log.d(TAG, bitmap + " ");
		if (null == bitmap) {
			// 2.尝试从sd卡中读取
			bitmap = fileCache.getImage(strPath);
			Log.d(TAG, bitmap + " ");
			if (null == bitmap) {
				// 3.从网络中获取数据，同时加入到sd卡和内存缓存中
				bitmap = parser.getBitmapFromUrl(user.getUserImageUrl());
				Log.d(TAG, bitmap + " ");
				if (null != bitmap) {
					// 放入文件缓存中
					fileCache.saveBitmap(bitmap, strPath);
					// 放入内存缓存
					memoryCache.addBitmapToCache(strPath, bitmap);
				}
			} else {
				// 放入内存缓存中
				memoryCache.addBitmapToCache(strPath, bitmap);
			}

		}
		return bitmap;
	}
	
	/**
	 * Created with the default constructor, so messages are handled on the Looper of the thread
	 * that constructs the fragment. The workers only touch views through here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// head_bitmap is whatever the worker last assigned.
				homepage_head.setImageBitmap(head_bitmap);
				break;
			case 1:
				// Shows the fans and follows values that getfans parsed.
				fanscount.setText(fans+"");
				attentioncount.setText(follows+"");
			default:
				break;
			}
		}
	};
	/**
	 * Checks only that a user record exists, not its token or names. With no record it shows a
	 * toast, opens the login screen and returns false, so the caller skips its own navigation.
	 */
	private boolean IsUserToken(){
		boolean a=false;
		usermanager=new DBUserManager(getActivity());
		User user=usermanager.getUser();
		if(user == null){// 如果user为空，说明用户没有登陆，跳转登陆界面
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
			 Intent intent1 = new Intent();
			 intent1.setClass(getActivity(), loginActivity.class);
			 startActivity(intent1);
		}
		else 
			a= true;
		return a;
		
	}

	@Override
	public void onClick(View arg0) {

		// Each case runs only when IsUserToken returns true; unknown ids are ignored.
		switch (arg0.getId()) {
		
		case R.id.homepage_toaddfriends:
			if(IsUserToken()){
			Intent i4=new Intent();
			i4.setClass(getActivity(), SearchFriendsGuideActivity.class);
			startActivity(i4);
			}
			break;
		case R.id.homepage_fans://粉丝
			if(IsUserToken()){
			Intent i5=new Intent();
			i5.setClass(getActivity(), AttentionAndFansActivity.class);
			// The "id" extra is 1 for the fans row and 0 for the attention row below; both rows
			// pass userid 0.
			i5.putExtra("id", 1);
			i5.putExtra("userid", 0);
			startActivity(i5);}
			break;
		case R.id.homepage_attention://关注
			if(IsUserToken()){
			Intent i6=new Intent();
			i6.setClass(getActivity(), AttentionAndFansActivity.class);
			i6.putExtra("id", 0);
			i6.putExtra("userid", 0);
			startActivity(i6);}
			break;
		case R.id.my_design_bg:
			if(IsUserToken()){
			Intent i1=new Intent();			
			i1.setClass(getActivity(), MyPlanActivity.class);
			startActivity(i1);}
			break;
		case R.id.my_collection_bg:
			if(IsUserToken()){
			Intent i2=new Intent();			
			i2.setClass(getActivity(), MyCollectionActivity.class);
			startActivity(i2);}
			break;
		case R.id.my_like_bg:
			if(IsUserToken()){
			Intent i3=new Intent();			
			i3.setClass(getActivity(), MyPraiseActivity.class);
			startActivity(i3);}
			break;
		case R.id.collection_shop_bg:
			if(IsUserToken()){
			Intent i7=new Intent();			
			i7.setClass(getActivity(), MyCollectionShopActivity.class);
			startActivity(i7);}
			break;
		case R.id.collection_ware_bg:
			if(IsUserToken()){
			Intent i8=new Intent();			
			i8.setClass(getActivity(), MyCollectionWareActivity.class);
			startActivity(i8);}
			break;
			
		// The shop row opens the cart screen, while the order row below opens the order list.
		case R.id.shop_bg:
			if(IsUserToken()){
			Intent i11=new Intent();			
			i11.setClass(getActivity(), MyOrderCartActivity.class);
			startActivity(i11);}
			break;
		case R.id.order_bg:
			if(IsUserToken()){
			Intent i9=new Intent();			
			i9.setClass(getActivity(), MyShopOrderActivity.class);
			startActivity(i9);}
			break;
		case R.id.coupon_bg:
			if(IsUserToken()){
			Intent i10=new Intent();			
			i10.setClass(getActivity(), MyCouponActivity.class);
			startActivity(i10);}
			break;
		case R.id.address_bg:
			if(IsUserToken()){
			// i11 is declared again here, which is allowed because each case body is its own block
			// scope.
			Intent i11=new Intent();			
			i11.setClass(getActivity(), ManageAddressActivity.class);
			startActivity(i11);}
			break;
		default:
			break;
			
		}
		
	}


	
}
