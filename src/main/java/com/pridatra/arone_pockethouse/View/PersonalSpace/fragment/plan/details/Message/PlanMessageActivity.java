/*
 * Hosts three message pages in a swipeable ViewPager with a clickable header tab for each, and
 * lets the back header close the screen. Header clicks, page swipes and the launch intent all go
 * through changeView, which recolours the header texts, shows one indicator line and moves the
 * pager. The fragment list built in init fixes the index order (0, 1, 2) that onClick, changeView
 * and the adapter all rely on. init must finish before initFragment, because changeView uses the
 * views and pager it sets up.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message;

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

import java.util.ArrayList;
import java.util.List;

public class PlanMessageActivity extends FragmentActivity implements OnClickListener, OnPageChangeListener {

	/**
	 * Header buttons; the back one finishes the activity and the other three select pages 0, 1 and
	 * 2.
	 */
	private RelativeLayout btn_zan, btn_comment, btn_fix, btn_back;

	private PlanMessageZanFragment zanFragment;
	private PlanMessageCommentFragment commentFragment;
	private PlanMessageFixFragment fixFragment;

	private TextView tv_zan, tv_comment, tv_fix;

	private ViewPager mViewPager;
	/**
	 * Shared by the adapter, so its order is the page order: zan at 0, comment at 1, fix at 2.
	 */
	private List<Fragment> fragmentlists;

	/**
	 * Indicator lines under the headers, in the same index order; changeView leaves exactly one
	 * visible for an index in 0 to 2.
	 */
	private ImageView line1, line2, line3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_messagelayout);
		ApplicationConst.getInstance().addActivity(this);
		init();
		initFragment();
	}

	// Opens the tab passed as "messageid", or the first tab if none was given
	private void initFragment() {
		Intent intent = getIntent();
		// A missing extra gives the default -1, which opens page 0.
		int tab = intent.getIntExtra("messageid", -1);
		if (tab==-1) {
			changeView(0);
		}else {
			changeView(tab);
		}
	}

	private void init() {
		btn_zan = (RelativeLayout) findViewById(R.id.plan_zan);
		btn_comment = (RelativeLayout) findViewById(R.id.plan_comment);
		btn_fix = (RelativeLayout) findViewById(R.id.plan_fix);
		btn_back = (RelativeLayout) findViewById(R.id.plan_message_back);

		btn_zan.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_fix.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_fix = (TextView) findViewById(R.id.tv_fix);

		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		line3 = (ImageView) findViewById(R.id.line3);

		zanFragment = new PlanMessageZanFragment();
		commentFragment = new PlanMessageCommentFragment();
		fixFragment = new PlanMessageFixFragment();

		fragmentlists = new ArrayList<Fragment>();

		fragmentlists.add(zanFragment);
		fragmentlists.add(commentFragment);
		fragmentlists.add(fixFragment);

		mViewPager = (ViewPager) findViewById(R.id.plan_message_viewpager);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
		// Swipes report here so the header highlight follows the page; taps update the header
		// first and then move the pager.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Calls changeView for a page the pager already shows, so its setCurrentItem call targets
		// the current item.
		changeView(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_message_back:
			finish();
			break;
		case R.id.plan_zan:
			changeView(0);
			break;
		case R.id.plan_comment:
			changeView(1);
			break;
		case R.id.plan_fix:
			changeView(2);
			break;
		}
	}

	// Highlights the selected tab header and switches the pager to it
	private void changeView(int desTab) {
		// Each header is white only when its index matches; any other value, such as 5 from the
		// intent, leaves all three unselected and every line hidden.
		tv_zan.setTextColor(desTab == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));
		tv_comment.setTextColor(desTab == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));
		tv_fix.setTextColor(desTab == 2 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.plan_head_unselect));

		line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
		line3.setVisibility(desTab == 2 ? View.VISIBLE : View.INVISIBLE);

		mViewPager.setCurrentItem(desTab, true);
	}

	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance created in init, so a page the pager asks for again gets that
			// same fragment back.
			return fragmentlists.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlists.size();
		}

	}

}
