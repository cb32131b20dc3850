/*
 * Shows the user's shop orders as six swipeable fragment pages in a ViewPager, with a header row
 * of tappable tabs above them. Tapping a tab and swiping a page both end in changeView, which
 * recolors the labels, shows one underline and moves the pager. The pager's page-selected callback
 * also calls changeView, so the header always follows the page, whichever way the change began.
 * The starting tab comes from the "ordertypeid" intent extra. Leaving by the header back button or
 * the back key opens the personal home page with typeid 4 and finishes this activity.
 */
package com.pridatra.arone_pockethouse.View.Shop;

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

public class MyShopOrderActivity extends FragmentActivity implements
		OnClickListener, OnPageChangeListener {
	public static final String TAG = "MyShopOrderActivity";
	private RelativeLayout btn_back, btn_all, btn_pay, btn_send, btn_receiver,
			btn_evaluate, btn_returngoods;

	/**
	 * Position in this list is the tab index used by changeView, onClick and the adapter, so the
	 * add order in init must match the header layout: index 0 is all orders and index 5 is
	 * returns.
	 */
	private List<Fragment> fragmentlists;
	private MyOrderAllFragment myOrderAllFragment;
	private MyOrderWaitPayFragment myOrderWaitPayFragment;
	private MyOrderWaitSendGoodsFragment myOrderWaitSendGoodsFragment;
	private MyOrderWaitReceiveGoodsFragment myOrderWaitReceiveGoodsFragment;
	private MyOrderWaitEvaluateFragment myorderWaitEvaluateFragment;
	private MyOrderReturnGoodsFragment myorderReturnGoodsFragment;

	private TextView tv_all, tv_pay, tv_send, tv_receiver, tv_evaluate,
			tv_returngoods;
	private ImageView line1, line2, line3, line4, line5, line6;
	private ViewPager mViewPager;
	// 0 全部 1 待付款，2 待发货，3 待收货 4 待评价 5 退货退款
	private int ordertypeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myshoporder);
		ApplicationConst.getInstance().addActivity(this);

		init();
	}

	private void init() {

		// Defaults to 0 (all orders) when the launching intent carries no "ordertypeid".
		ordertypeid = getIntent().getIntExtra("ordertypeid", 0);

		btn_back = (RelativeLayout) findViewById(R.id.myorder_back);
		btn_all = (RelativeLayout) findViewById(R.id.myorder_all);
		btn_pay = (RelativeLayout) findViewById(R.id.myorder_waitpay);
		btn_send = (RelativeLayout) findViewById(R.id.myorder_waitsend);
		btn_receiver = (RelativeLayout) findViewById(R.id.myorder_waitreceiver);
		btn_evaluate = (RelativeLayout) findViewById(R.id.myorder_waitevaluate);
		btn_returngoods = (RelativeLayout) findViewById(R.id.myorder_returngoods);

		btn_back.setOnClickListener(this);
		btn_all.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_receiver.setOnClickListener(this);
		btn_evaluate.setOnClickListener(this);
		btn_returngoods.setOnClickListener(this);

		tv_all = (TextView) findViewById(R.id.tv_myorder_all);
		tv_pay = (TextView) findViewById(R.id.tv_myorder_waitpay);
		tv_send = (TextView) findViewById(R.id.tv_myorder_waitsend);
		tv_receiver = (TextView) findViewById(R.id.tv_myorder_waitreceiver);
		tv_evaluate = (TextView) findViewById(R.id.tv_myorder_waitevaluate);
		tv_returngoods = (TextView) findViewById(R.id.tv_myorder_returngoods);
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		line3 = (ImageView) findViewById(R.id.line3);
		line4 = (ImageView) findViewById(R.id.line4);
		line5 = (ImageView) findViewById(R.id.line5);
		line6 = (ImageView) findViewById(R.id.line6);

		myOrderAllFragment = new MyOrderAllFragment();
		myOrderWaitPayFragment = new MyOrderWaitPayFragment();
		myOrderWaitSendGoodsFragment = new MyOrderWaitSendGoodsFragment();
		myOrderWaitReceiveGoodsFragment = new MyOrderWaitReceiveGoodsFragment();
		myorderWaitEvaluateFragment = new MyOrderWaitEvaluateFragment();
		myorderReturnGoodsFragment = new MyOrderReturnGoodsFragment();
		fragmentlists = new ArrayList<>();
		fragmentlists.add(myOrderAllFragment);
		fragmentlists.add(myOrderWaitPayFragment);
		fragmentlists.add(myOrderWaitSendGoodsFragment);
		fragmentlists.add(myOrderWaitReceiveGoodsFragment);
		fragmentlists.add(myorderWaitEvaluateFragment);
		fragmentlists.add(myorderReturnGoodsFragment);
		mViewPager = (ViewPager) findViewById(R.id.myorder_viewpager);
		// The adapter reads fragmentlists, so the list must be filled before it is attached.
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager()));
		// A swipe reaches onPageSelected and then changeView. ViewPager ignores setCurrentItem for
		// the page already shown, so the second call does not loop.
		mViewPager.setOnPageChangeListener(this);
		// Keeps up to two pages on each side of the current one alive; pages farther away may have
		// their views torn down by the state adapter and rebuilt when revisited.
		mViewPager.setOffscreenPageLimit(2);

		// Maps the extra to a tab. Values 5, 6 and 7 all land on the returns tab (5). Any other
		// value, such as 8 or -1, calls no changeView, so the pager stays on its first page and
		// the labels and lines keep their layout state.
		if (ordertypeid == 0) {
			changeView(0);
		} else if (ordertypeid == 1) {
			changeView(1);
		} else if (ordertypeid == 2) {
			changeView(2);
		} else if (ordertypeid == 3) {
			changeView(3);
		} else if(ordertypeid==4){
			changeView(4);
		}else if (ordertypeid==6||ordertypeid==5||ordertypeid==7) {
			changeView(5);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Fires for swipes and for the programmatic setCurrentItem in changeView, keeping the
		// header in step either way.
		changeView(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back to the personal home page with typeid 4 rather than popping the back stack,
		// the same as onBackPressed.
		case R.id.myorder_back:
			Intent i = new Intent();
			i.putExtra("typeid", 4);
			i.setClass(MyShopOrderActivity.this, PersonalHomePageActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.myorder_all:
			changeView(0);
			break;
		case R.id.myorder_waitpay:
			changeView(1);
			break;
		case R.id.myorder_waitsend:
			changeView(2);
			break;
		case R.id.myorder_waitreceiver:
			changeView(3);
			break;
		case R.id.myorder_waitevaluate:
			changeView(4);
			break;
		case R.id.myorder_returngoods:
			changeView(5);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Overrides the default back behaviour: starts the personal home page with typeid 4 and
		// finishes, so this activity does not stay on the stack.
		Intent i = new Intent();
		i.putExtra("typeid", 4);
		i.setClass(MyShopOrderActivity.this, PersonalHomePageActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Returns the same six instances built in init instead of creating new ones, so getCount is
	 * always 6 and each page index maps to a fixed fragment.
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

	/**
	 * Expects desTab from 0 to 5; any other value leaves every label black and every line hidden.
	 * For example, desTab 3 gives tv_receiver the plan_head_unselect color, turns the other five
	 * labels black, makes only line4 visible and smooth-scrolls the pager to page 3.
	 */
	private void changeView(int desTab) {
		tv_all.setTextColor(desTab == 0 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));
		tv_pay.setTextColor(desTab == 1 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));
		tv_send.setTextColor(desTab == 2 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));
		tv_receiver.setTextColor(desTab == 3 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));
		tv_evaluate.setTextColor(desTab == 4 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));
		tv_returngoods.setTextColor(desTab == 5 ? getResources().getColor(
				R.color.plan_head_unselect) : getResources().getColor(
				R.color.black));

		line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
		line3.setVisibility(desTab == 2 ? View.VISIBLE : View.INVISIBLE);
		line4.setVisibility(desTab == 3 ? View.VISIBLE : View.INVISIBLE);
		line5.setVisibility(desTab == 4 ? View.VISIBLE : View.INVISIBLE);
		line6.setVisibility(desTab == 5 ? View.VISIBLE : View.INVISIBLE);
		// The true argument animates the scroll; for a swipe the pager is already on desTab, so
		// this does nothing.
		mViewPager.setCurrentItem(desTab, true);
	}
}
