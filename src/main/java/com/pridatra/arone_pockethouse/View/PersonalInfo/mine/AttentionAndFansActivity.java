/*
 * Shows a two-page pager whose page 0 holds an AttentionFragment and page 1 a FansFragment, with a
 * two-tab header kept in step with it. Tab clicks, page swipes and the "id" intent extra all go
 * through changeView, which recolours both labels, shows the underline of the chosen tab and moves
 * the pager. Both back buttons open PersonalHomePageActivity with typeid 4 and then finish this
 * activity, while the system back key only finishes it.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class AttentionAndFansActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private RelativeLayout btn_attention;
	private RelativeLayout btn_fans;
	private ImageView btn_back;
	private ImageView line1, line2;
	private TextView tv_attention, tv_fans;
	private ViewPager mViewPager;

	private AttentionFragment attentionFragment;
	private FansFragment fansFragment;

	private List<Fragment> fragmentlists;

	private RelativeLayout btn_back_bg;

	/**
	 * Android requires window features to be requested before content is added, so
	 * requestWindowFeature must stay ahead of setContentView. init must come after setContentView
	 * because it looks up every view in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage_attentionfans);

		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	/**
	 * The order in which the fragments are added fixes their pager index: attention at 0 and fans
	 * at 1. These are the same indexes that onClick and changeView use for the tabs.
	 */
	private void init() {
		btn_attention = (RelativeLayout) findViewById(R.id.plan_attention);
		btn_fans = (RelativeLayout) findViewById(R.id.plan_fans);
		btn_back = (ImageView) findViewById(R.id.plan_attentionfans_back);
		btn_back_bg = (RelativeLayout) findViewById(R.id.plan_attentionfans_back_bg);
		btn_attention.setOnClickListener(this);
		btn_fans.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_back_bg.setOnClickListener(this);

		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);

		attentionFragment = new AttentionFragment();
		fansFragment = new FansFragment();

		fragmentlists = new ArrayList<Fragment>();

		fragmentlists.add(attentionFragment);
		fragmentlists.add(fansFragment);
		mViewPager = (ViewPager) findViewById(R.id.plan_details_viewpager);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);

		// ViewPager跳转
		int i = this.getIntent().getIntExtra("id", 0);
		changeView(i);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps the header in step when the user swipes instead of tapping a tab.
	 */
	@Override
	public void onPageSelected(int position) {
		changeView(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_attention:
			changeView(0);
			break;
		case R.id.plan_fans:
			changeView(1);
			break;
		// Both back views, the icon and its background, take the same path, so a change to one
		// branch should be made in the other as well.
		case R.id.plan_attentionfans_back_bg:
			Intent intent = new Intent();
			intent.setClass(AttentionAndFansActivity.this,
					PersonalHomePageActivity.class);
			intent.putExtra("typeid", 4);
			startActivity(intent);

			overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
			finish();
			break;
		case R.id.plan_attentionfans_back:
			Intent inte = new Intent();
			inte.setClass(AttentionAndFansActivity.this,
					PersonalHomePageActivity.class);
			inte.putExtra("typeid", 4);
			startActivity(inte);

			overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
			finish();
			break;
		default:
			break;
		}
	}

	// 按返回键退出Activity
	public void onBackPressed() {
		finish();
	}

	// 切换view视图
	private void changeView(int DesTab) {
		tv_attention.setTextColor(DesTab == 0 ? getResources().getColor(
				R.color.white) : getResources().getColor(
				R.color.plan_head_unselect));
		tv_fans.setTextColor(DesTab == 1 ? getResources().getColor(R.color.white)
				: getResources().getColor(R.color.plan_head_unselect));

		line1.setVisibility(DesTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(DesTab == 1 ? View.VISIBLE : View.INVISIBLE);
		mViewPager.setCurrentItem(DesTab, true);
	}

	/**
	 * getItem hands back the instances held in fragmentlists, so the pager always shows the two
	 * fragments created in init, and getCount is that list's size, 2.
	 */
	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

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
}
