package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.MessageFuctions;
import com.pridatra.arone_pockethouse.utils.SysUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：消息fragment
 */

public class MsgFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	public static final String TAG = "MsgFragment";
	private View MsgView;
	// 第一个导航栏，第二个导航栏
	private RelativeLayout btn_information, btn_broadcast;
	public static final String action = "clear.all";
	// 所有消息 角标
	private RelativeLayout inf_red_count;

	private TextView inf_count_tv, tv_information, tv_broadcast;
	private int count;
	private ImageView line1, line2; // 底部导航栏滑动引导图片

	private Fragment informationFragment, broadcastFragment;

	private ImageView infredhint, broadredhint; // 消息红点，广播红点

	private RelativeLayout inf_clear;
	// 广播
	private LocalBroadcastManager localBroadcastManager;
	private MessageFuctions msgFuctions;
	private DBUserManager dbuser;
	public static boolean havanew=false;
	private String token;
	// 定义变量用于viewpager
	private ViewPager mViewPager;
	private List<Fragment> fragmentlists;
	private SysUtils sysutil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MsgView = inflater.inflate(R.layout.fragment_msg, container, false);
		msgFuctions = new MessageFuctions();
		// 得到用户TOKEN
		getUserToken();

		init();
		return MsgView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(broadcastReceiver);

	}

	/**
	 * Listens for "have_new_inf". Each extra is a string. A missing one leaves its badge
	 * untouched, "false" hides it, and any other value shows it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String havenew = intent.getExtras().getString("havenew");
			String havenewbroad = intent.getExtras().getString("havenewbroad");
			Log.i("aaaaaaaaaa", havenew + "        havenew    " + havenewbroad);
			if (havenew != null) {// 所有消息
				if (!havenew.equals(false + "")) {
					// The count extra is read only when havenew is not "false". If it is absent,
					// getInt yields 0 and the badge shows 0.
					count = intent.getExtras().getInt("count");
					inf_red_count.setVisibility(View.VISIBLE);
					inf_count_tv.setText(count + "");
				} else {
					inf_red_count.setVisibility(View.INVISIBLE);
				}
			}
			if (havenewbroad != null) {// 官方
				if (!havenewbroad.equals(false + "")) {
					broadredhint.setVisibility(View.VISIBLE);
				} else {
					broadredhint.setVisibility(View.GONE);
				}
			}

		}
	};

	/** 内部类 继承FragmentStatePagerAdapter适配器，为ViewPager提供页面 **/
	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) { // 切换
			return fragmentlists.get(position);
		}

		@Override
		public int getCount() { // 得到页面个数

			return fragmentlists.size();
		}

	}

	private void init() {
		btn_information = (RelativeLayout) MsgView
				.findViewById(R.id.msg_information);

		btn_broadcast = (RelativeLayout) MsgView
				.findViewById(R.id.msg_broadcast);
		btn_information.setOnClickListener(this);
		btn_broadcast.setOnClickListener(this);
		informationFragment = new MsgInformationFragment();

		broadcastFragment = new MsgBroadcastFragment();
		fragmentlists = new ArrayList<Fragment>();
		// This order fixes the page indices: 0 is information and 1 is broadcast. changeView,
		// onClick and the "message" check all assume it.
		fragmentlists.add(informationFragment);
		fragmentlists.add(broadcastFragment);
		inf_clear = (RelativeLayout) MsgView.findViewById(R.id.inf_clear);
		inf_clear.setOnClickListener(this);
		mViewPager = (ViewPager) MsgView.findViewById(R.id.msg_viewpager);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getActivity()
				.getSupportFragmentManager()));
		// changeView calls setCurrentItem for the page just selected. The loop ends because
		// ViewPager reports a selection only when the current item changes.
		mViewPager.setOnPageChangeListener(this); // 监听，当页面左右滑动后作出相应处理
		

		tv_information = (TextView) MsgView.findViewById(R.id.tv_information);
		tv_broadcast = (TextView) MsgView.findViewById(R.id.tv_broadcast);
		inf_red_count = (RelativeLayout) MsgView
				.findViewById(R.id.inf_red_count);
		inf_count_tv = (TextView) MsgView.findViewById(R.id.inf_count_tv);
		inf_red_count.setVisibility(View.INVISIBLE);

		broadredhint = (ImageView) MsgView.findViewById(R.id.iamge2);
		broadredhint.setVisibility(View.GONE);

		line1 = (ImageView) MsgView.findViewById(R.id.line1);
		line2 = (ImageView) MsgView.findViewById(R.id.line2);
		sysutil = new SysUtils(getActivity());
		if (!sysutil.isNetWork()) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_LONG).show();
		}

		// Registered after the badge views are looked up, since onReceive writes to them.
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter("have_new_inf");
		localBroadcastManager.registerReceiver(broadcastReceiver, filter);

		/** 作用：推送消息点击跳转至广播页 **/
		if (getActivity().getIntent().getIntExtra("message", 0) == 2) {
			// A "message" extra of 2 opens the broadcast tab. A missing extra reads as 0 and opens
			// the information tab.
			changeView(1);
		} else {
			changeView(0);

		}
	}

	/**
	 * The token is read once, when the view is created, and clearinf uses this stored value.
	 */
	private void getUserToken() {
		dbuser = new DBUserManager(getActivity());
		token = dbuser.getUserToken();
	}

	/** 创建一个空的实例 **/
	public static Fragment newInstance() {
		MsgFragment fragment = new MsgFragment();
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_information: // 消息
			changeView(0);
			break;

		case R.id.msg_broadcast: // 广播
			changeView(1);
			break;
		case R.id.inf_clear:// 清空
			clearinf();
			break;
		}
	}

	/**
	 * 函数名字：clearinf() 
	 * 功能说明：清空所有消息 
	 */
	public void clearinf() {
		// The clear request runs off the main thread. Only success == 1 sends "clear_all"; any
		// other value, a null reply or an exception ends with no visible change.
		new Thread(new Runnable() {
			int success;

			public void run() {
				JSONObject json = null;
				try {

					json = msgFuctions.Message_clearAllMessage(token);
					success = json.getInt("success");
					if (success == 1) {// 全部清除
						Intent intent = new Intent(action);
						// This replaces the action given to the constructor, so the broadcast goes
						// out as "clear_all", and receivers must filter on that, not on the value
						// of action.
						intent.setAction("clear_all");
						intent.putExtra("success", success);
						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(intent);
					}

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 当ViewPager中选中的页面发生改变时调用
	 */
	@Override
	public void onPageSelected(int position) {
		changeView(position);
	}

	/**
	 * desTab 0 highlights information and 1 highlights broadcast. The clear button is shown only
	 * on the information tab.
	 */
	private void changeView(int desTab) {
		tv_information
				.setTextColor(desTab == 0 ? getResources()
						.getColor(R.color.white) : getResources().getColor(
						R.color.plan_head_unselect));
		tv_broadcast.setTextColor(desTab == 1 ? getResources().getColor(
				R.color.white) : getResources().getColor(
				R.color.plan_head_unselect));
		line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
		inf_clear.setVisibility(desTab == 0 ? View.VISIBLE : View.GONE);
		mViewPager.setCurrentItem(desTab, true);
	}
}
