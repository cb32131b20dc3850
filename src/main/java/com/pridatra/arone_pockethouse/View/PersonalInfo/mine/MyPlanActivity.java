/*
 * Shows two swipeable pages, a recommended-plan list and a DIY-plan list, under a two-tab header.
 * Header taps and page swipes both go through changeView, which recolours the tab labels, moves
 * the underline and selects the pager page, so the header and pager stay in step. The starting
 * page comes from the "id" intent extra. Leaving by the back key or the header back control opens
 * the personal home page with type 4, finishes this screen and drops it from the shared activity
 * list.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends FragmentActivity implements OnClickListener,OnPageChangeListener{

	private TextView tv_recommend,tv_diy;
	private RelativeLayout btn_recommend,btn_diy,btn_back;
	private ImageView line1,line2;
	private ViewPager mViewPager;
	private List<Fragment> fragmentlists;
	private MyPlanRecommendFragment recommendFragment;
	private MyPlanDIYFragment diyFragment;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myplan);
		// Registers this instance in the application-wide activity list; both exit paths remove it
		// again after finishing.
		ApplicationConst.getInstance().addActivity(MyPlanActivity.this);
		init();
		
	}

	private void init() {
		btn_recommend = (RelativeLayout) findViewById(R.id.plan_recommend);
		btn_diy = (RelativeLayout) findViewById(R.id.plan_DIY);
		btn_back = (RelativeLayout) findViewById(R.id.plan_back);
		btn_recommend.setOnClickListener(this);
		btn_diy.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_diy = (TextView) findViewById(R.id.tv_diy);
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		
		recommendFragment = new MyPlanRecommendFragment();
		diyFragment = new MyPlanDIYFragment();
		
		fragmentlists = new ArrayList<Fragment>();
		fragmentlists.add(recommendFragment);
		fragmentlists.add(diyFragment);
		
		mViewPager = (ViewPager) findViewById(R.id.myplan_viewpager);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		
		// A missing "id" extra defaults to 0, so the recommend tab opens; a value of 1 opens the
		// DIY tab.
		int id = getIntent().getIntExtra("id", 0);
		changeView(id);
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Called when the pager settles on a page; the position, 0 or 1, goes straight to changeView
	 * so the header follows the swipe.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
			changeView(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * The three header controls share this listener and are told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.plan_recommend:
			changeView(0);
			break;
		case R.id.plan_DIY:
			changeView(1);
			break;
		case R.id.plan_back:
				// Returns to the personal home page with typeid 4, plays the slide animation, then
				// finishes and unregisters this activity.
				Intent i = new Intent();
				i.setClass(MyPlanActivity.this, PersonalHomePageActivity.class);
				i.putExtra("typeid", 4);//类型ID
				startActivity(i);
				overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
				finish();
				if(ApplicationConst.activityList != null){
					if(ApplicationConst.activityList.contains(MyPlanActivity.this)){
						ApplicationConst.activityList.remove(MyPlanActivity.this);
					}
				}
			break;
		}
		
		
	}

		/**
		 * Same exit as the header back control, so the system back key also lands on the personal
		 * home page instead of the previous screen.
		 */
		@Override
		public void onBackPressed() {
			Intent i = new Intent();
			i.setClass(MyPlanActivity.this, PersonalHomePageActivity.class);
			i.putExtra("typeid", 4);//类型ID
			startActivity(i);
			overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
			finish();
			if(ApplicationConst.activityList != null){
				if(ApplicationConst.activityList.contains(MyPlanActivity.this)){
					ApplicationConst.activityList.remove(MyPlanActivity.this);
				}
			}
		}

	/**
	 * Expects 0 or 1. For 1, the DIY label turns white and the recommend label takes the
	 * unselected colour. line2 shows while line1 becomes invisible but keeps its space, and the
	 * pager scrolls to page 1 with animation.
	 */
	private void changeView(int desTab) {
		
		tv_recommend.setTextColor(desTab==0?getResources().getColor(R.color.white):getResources().getColor(R.color.plan_head_unselect));
		tv_diy.setTextColor(desTab==1?getResources().getColor(R.color.white):getResources().getColor(R.color.plan_head_unselect));
		line1.setVisibility(desTab==0?View.VISIBLE:View.INVISIBLE);
		line2.setVisibility(desTab==1?View.VISIBLE:View.INVISIBLE);
		mViewPager.setCurrentItem(desTab,true);
	}
	
	/**
	 * Serves pages from fragmentlists, with index 0 recommend and index 1 DIY, so the page count
	 * is that list's size.
	 */
	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter{

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentlists.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentlists.size();
		}
		
	}
}
