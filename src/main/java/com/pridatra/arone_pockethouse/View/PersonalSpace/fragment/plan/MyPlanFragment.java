/*
 * Shows a tab header over a ViewPager of plan pages and keeps a selected city in step with those
 * pages. init inflates nothing itself; it needs PlanView from onCreateView, builds the header,
 * pager, pages and location client, and picks the starting tab from the host intent. The city
 * comes either from a picker activity result or from a location fix: the Baidu listener stores
 * coordinates, sendGPS posts them and looks up the region on a worker thread, and the Handler
 * updates the label on its looper. Both paths broadcast the city id locally under action
 * "com.city" to the pages.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pridatra.arone_pockethouse.Interface.CityInterface;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search.PlanSearchGuideActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  规划標簽
 */
@SuppressLint("ValidFragment")
public class MyPlanFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	public final static String TAG = "MyPlanFragment";

	private View PlanView;

	private RelativeLayout btn_recommend;
	private RelativeLayout btn_diy;
	private RelativeLayout btn_attention;
	private RelativeLayout btn_search;
	private RelativeLayout btn_city;

	private TextView tv_city;
	private TextView tv_recommend;
	private TextView tv_diy;
	private TextView tv_attention;

	private ImageView line1;
	private ImageView line2;
	private ImageView line3;

	private PlanRecommendFragment recommendFragment;
	private PlanDIYFragment diyFragment;
	private PlanAttentionFragment attentionFragment;

	private List<Fragment> fragmentlists;
	private ViewPager mViewPager;
	private MyFragmentStatePagerAdapter fragmentStatePagerAdapter;

	private Dialog Searchdialog;

	/**
	 * Set only from the city picker result in onActivityResult.
	 */
	private String City;			//获取城市名称

	private int	CityId;			//获取城市id

	private User user;
	private DBUserManager usermanager;

	private UserFunctions userfunction;
	/**
	 * Set only when a non-empty token is stored; sent with each coordinate upload in sendGPS.
	 */
	private String Usertoken;             //GPS校验码

	/**
	 * Written by the worker thread in sendGPS and read by the Handler when message 0 arrives.
	 */
	private String StartCity;
	private int StartCityId;       //起始城市

	/**
	 * Stay 0.0 until the first location callback; the listener writes them and the worker thread
	 * reads them.
	 */
	private double latitude=0.0;
	private double longitude=0.0;

	private LocationClient mLocationClient;

	/**
	 * Mode and coordinate type string handed to LocationClientOption in InitLocation.
	 */
	private  LocationClientOption.LocationMode tempMode =LocationClientOption.LocationMode.Hight_Accuracy;
	private  String tempcoor="gcj02";

	private MyLocationListener mMyLocationListener;
	/**
	 * Set only by the one-argument constructor. A fragment recreated by the system goes through
	 * the no-arg constructor, so the list is null then.
	 */
	private List<CityInterface> searchInterface;

	public MyPlanFragment(){}

	public MyPlanFragment(List<CityInterface> searchInterface) {

		this.searchInterface = searchInterface;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Must be inflated before init, because init looks up every view inside PlanView.
		PlanView = inflater.inflate(R.layout.fragment_myplan, container, false);

		// init also creates usermanager, so it has to run before the token check. A null or empty
		// token skips location entirely.
		init();
		if((usermanager.getUserToken()==null)||(usermanager.getUserToken().equalsIgnoreCase("")))
		{
			//未登录状态

		}else{
			//登录状态
			Usertoken = usermanager.getUserToken();
			//获取GPS模式
			addGPS();
		}
		return PlanView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onresume");
		user = usermanager.getUser();
		// Rebuilt on each resume so the attention page follows the current login state. With no
		// user the list holds 2 pages and getCount returns 2. notifyDataSetChanged makes the pager
		// re-read the list.
		fragmentlists = new ArrayList<Fragment>();
		 if(user==null){
			 fragmentlists.add(recommendFragment);
			 fragmentlists.add(diyFragment);
			 btn_attention.setVisibility(View.GONE);
		 }else{
			 btn_attention.setVisibility(View.VISIBLE);
			 fragmentlists.add(recommendFragment);
			 fragmentlists.add(diyFragment);
			 fragmentlists.add(attentionFragment);
		 }
		 fragmentStatePagerAdapter.notifyDataSetChanged();

		 System.gc();
	}

	@Override
	public void onDestroy() {
		// The client is created in init, so it exists once the view was built. Unregistering and
		// stopping keeps location callbacks from reaching a destroyed fragment.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void init() {
		mLocationClient = new LocationClient(MyPlanFragment.this.getActivity()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();       //初始化定位服务，定义一个定位监听器

		usermanager = new DBUserManager(getActivity());
		user = usermanager.getUser();
		tv_city = (TextView) PlanView.findViewById(R.id.plan_city_text);
		btn_recommend = (RelativeLayout) PlanView.findViewById(R.id.plan_recommend);
		btn_diy = (RelativeLayout) PlanView.findViewById(R.id.plan_DIY);
		btn_attention = (RelativeLayout) PlanView.findViewById(R.id.plan_attention);
		btn_search = (RelativeLayout) PlanView.findViewById(R.id.plan_btn_search);
		btn_city = (RelativeLayout) PlanView.findViewById(R.id.plan_city);
		btn_recommend.setOnClickListener(this);
		btn_diy.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_city.setOnClickListener(this);
		tv_recommend = (TextView) PlanView.findViewById(R.id.tv_recommend);
		tv_diy = (TextView) PlanView.findViewById(R.id.tv_diy);
		tv_attention = (TextView) PlanView.findViewById(R.id.tv_attention);
		line1 = (ImageView) PlanView.findViewById(R.id.line1);
		line2 = (ImageView) PlanView.findViewById(R.id.line2);
		line3 = (ImageView) PlanView.findViewById(R.id.line3);
		recommendFragment = new PlanRecommendFragment();
		diyFragment = new PlanDIYFragment();
		attentionFragment = new PlanAttentionFragment();

		 // Same rule as onResume: the attention page and its header button exist only when a user
		 // record is stored.
		 fragmentlists = new ArrayList<Fragment>();
		 if(user==null){
			 fragmentlists.add(recommendFragment);
			 fragmentlists.add(diyFragment);
			 btn_attention.setVisibility(View.GONE);
		 }else{
			 btn_attention.setVisibility(View.VISIBLE);
			 fragmentlists.add(recommendFragment);
			 fragmentlists.add(diyFragment);
			 fragmentlists.add(attentionFragment);
		 }
		// The adapter holds no copy; getItem and getCount read fragmentlists directly, so
		// reassigning the list changes what the pager shows.
		fragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getActivity().getSupportFragmentManager());
		mViewPager = (ViewPager) PlanView.findViewById(R.id.plan_viewpager);
		mViewPager.setAdapter(fragmentStatePagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 3 keeps all pages, at most three, alive while switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		// Search dialog pinned to the top of the window, opening the soft keyboard and closing on
		// an outside touch.
		Searchdialog = new Dialog(getActivity(), R.style.SearchDialog);
		Window mWindow = Searchdialog.getWindow(); // 获得窗口对象

		mWindow.setGravity(Gravity.TOP); // 设置窗口的对齐方式

		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // 设置Dialog的显示模式为显示输入法

		View dialogView = View.inflate(getActivity(),R.layout.plan_search_fragment_recommend, null); // 获得要显示的视图界面

		Searchdialog.setCanceledOnTouchOutside(true); // 可取消

		Searchdialog.setContentView(dialogView); // 设置显示内容

		//获得传过来的规划类型，若没有则选择推荐
		int plantypeid = getActivity().getIntent().getIntExtra("plantypeid", 0);
		// Codes 0, 1 and 2 select the matching tab. Any other value, for example 5, falls back to
		// tab 0, as does a missing extra, which reads as 0.
		if(plantypeid==0){
			changeView(0);
		}else if(plantypeid==1){
			changeView(1);
		}else if(plantypeid==2){
			changeView(2);
		}else{
			changeView(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * Swiping updates the header through changeView. Its setCurrentItem targets the page already
	 * current, so it does not fire onPageSelected again.
	 */
	@Override
	public void onPageSelected(int currentPage) {
		changeView(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 0 is what onActivityResult checks to recognise the picker's answer.
		case R.id.plan_city:
			//进入城市选择页面
			Intent intent = new Intent();
			intent.setClass(getActivity(), PlanCityActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.plan_recommend:
			changeView(0);
			break;
		case R.id.plan_DIY:
			changeView(1);
			break;
		case R.id.plan_attention:
			changeView(2);
			break;
		// Started without a result, so nothing comes back into this fragment.
		case R.id.plan_btn_search:
			Intent i = new Intent();
			i.setClass(getActivity(), PlanSearchGuideActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void changeView(int desTab) {
		// 改变头布局显示
		tv_recommend.setTextColor(desTab == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));
		tv_diy.setTextColor(desTab == 1 ? getResources()	.getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));
		tv_attention.setTextColor(desTab == 2 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));

		line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
		line3.setVisibility(desTab == 2 ? View.VISIBLE : View.INVISIBLE);
		mViewPager.setCurrentItem(desTab, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * getItem hands back the instances built in init rather than creating new pages, so each page
	 * keeps its own object across tab switches.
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

	//选择返回值处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 1 is handled; the picker must put "cityname" and
		// "cityid" in the extras. Any other result leaves the city unchanged.
		if(requestCode==0&&resultCode==1){
		   Bundle bundle=data.getExtras();
		   City=bundle.getString("cityname");
		   CityId=bundle.getInt("cityid");
		   tv_city.setText(City);

			//发送广播给子界面
			Intent intent = new Intent();
			// The GPS path in the Handler uses the same action and extra key, so receivers treat a
			// picked city and a located city alike.
			intent.setAction("com.city");

			intent.putExtra("cityid",CityId );

			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

	//编写UI更新线程
		private Handle handle=new Handle();
		/**
		 * The no-arg Handler binds to the looper of the thread that constructs the fragment, so
		 * handleMessage runs there, not on the worker thread that posts message 0.
		 */
		class Handle extends Handler {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						// The worker can finish after the fragment has left its activity; then the
						// label update and broadcast are skipped.
						if (getActivity() == null) break;
						//更新为最近的城市
						tv_city.setText(StartCity);
						//发送广播给城市id
						Intent intent = new Intent();
						intent.setAction("com.city");

						intent.putExtra("cityid",StartCityId );

						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						break;

					default:break;
				}

			}
		}

	/**
	 * 发送当前位置给服务器
	 *
	 * */
	private void sendGPS() {

		// Network calls run off the calling thread. Each location callback starts its own thread,
		// and those threads all share the coordinate and city fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				userfunction = new UserFunctions();
				Log.i(TAG, ""+longitude);
				Log.i(TAG, ""+latitude);

				//发送经纬度给服务器
				JSONObject o = userfunction.AddGPS(Usertoken, longitude, latitude);
				Log.i(TAG, "发送经纬度json=" + o);

				//利用网络获取文字地址
				//本处可以修改为各个GPS厂家的接口，减少获取地址的时间

				JSONObject getcityo=userfunction.GetGPS(longitude, latitude);
				  Log.i(TAG, "获取城市json=" + getcityo);
				// Both replies must be present. The city comes from data.region in the lookup
				// reply. A missing key throws JSONException, which is only printed, so no message
				// is sent and the label stays as it was.
				if ((o != null)&&(getcityo != null))
				{
					try
					{
						//获取起始城市名称与id
						JSONObject je=getcityo.getJSONObject("data").getJSONObject("region");
						StartCity=je.getString("name");
						StartCityId=je.getInt("id");

						Log.i(TAG, "获取城市="+StartCity+",id="+StartCityId);

						// What value 0 selects the label-and-broadcast branch in Handle.
						handle.sendEmptyMessage(0);

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * InitLocation starts the client before the listener is registered here.
	 */
	private void addGPS() {
		//初始化位置监听服务
		InitLocation();
		//注册监听函数
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	 /**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			//Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			latitude=location.getLatitude();
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			longitude=location.getLongitude();
			sb.append("\nradius : ");
			sb.append(location.getRadius());

			Log.i("BaiduLocationApiDem", sb.toString());
			Log.i(TAG, "纬度="+latitude);
			Log.i(TAG, "经度="+longitude);

			//发送经纬度给服务器
			sendGPS();
		}
	}

}
