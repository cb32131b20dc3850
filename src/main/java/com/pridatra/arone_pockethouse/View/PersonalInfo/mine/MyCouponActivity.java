/*
 * Shows a three-tab coupon screen (not used, used, expired) as a ViewPager of fragments, with tab
 * headers kept in step with the pager position. init wires the clicks and builds the fragment list
 * in tab order 0 to 2. It then opens the tab given by the "id" intent extra and starts a worker
 * thread that fetches coupon counts with the stored user's token. getData fills the three count
 * fields and posts message 0 to a Handler, which writes the counts into the tab labels. Both the
 * back button and the system back key open the personal home page with typeid 4 and finish this
 * screen.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyCouponActivity extends FragmentActivity implements
	OnClickListener, OnPageChangeListener {

    private RelativeLayout coupon_back, coupon_notuse, coupon_used,
	    coupon_overdue;
    /**
     * These views are static, so other classes can reach them without a reference to this
     * activity. They are overwritten by each new instance's init.
     */
    public static View viewpager_bg;
    public static View head_bg;
    public static View tabs_head_bg;
    private TextView coupon_use_rules, tv_coupon_notuse, tv_coupon_used,
	    tv_coupon_overdue;
    private LinearLayout go_couponcenter;
    private ImageView line1, line2, line3;
    private ViewPager mycoupon_viewpager;
    private List<Fragment> fragmentlists;
    private MyCouponNotUseFragment myCouponNotUseFragment;
    private MyCouponUsedFragment myCouponUsedFragment;
    private MyCouponOverdueFragment myCouponOverdueFragment;
    private UserFunctions userFunctions;
    private DBUserManager usermanager;
    private String userToken;
    /**
     * These three counts are written on the worker thread in getData and read by the handler after
     * message 0 is posted.
     */
    private int couponNotUsed;
    private int couponUsed;
    private int couponOverdue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.mycoupon);
	ApplicationConst.getInstance().addActivity(this);
	init();
    }

    private void init() {
	coupon_back = (RelativeLayout) findViewById(R.id.coupon_back);
	coupon_use_rules = (TextView) findViewById(R.id.coupon_use_rules);
	coupon_notuse = (RelativeLayout) findViewById(R.id.coupon_notuse);
	tv_coupon_notuse = (TextView) findViewById(R.id.tv_coupon_notuse);
	line1 = (ImageView) findViewById(R.id.line1);
	coupon_used = (RelativeLayout) findViewById(R.id.coupon_used);
	tv_coupon_used = (TextView) findViewById(R.id.tv_coupon_used);
	line2 = (ImageView) findViewById(R.id.line2);
	coupon_overdue = (RelativeLayout) findViewById(R.id.coupon_overdue);
	tv_coupon_overdue = (TextView) findViewById(R.id.tv_coupon_overdue);
	line3 = (ImageView) findViewById(R.id.line3);
	mycoupon_viewpager = (ViewPager) findViewById(R.id.mycoupon_viewpager);
	go_couponcenter = (LinearLayout) findViewById(R.id.go_couponcenter);

	viewpager_bg = findViewById(R.id.viewpager_bg);
	head_bg = findViewById(R.id.head_bg);
	tabs_head_bg = findViewById(R.id.tabs_head_bg);

	coupon_back.setOnClickListener(this);
	coupon_use_rules.setOnClickListener(this);
	coupon_notuse.setOnClickListener(this);
	coupon_used.setOnClickListener(this);
	coupon_overdue.setOnClickListener(this);
	go_couponcenter.setOnClickListener(this);

	fragmentlists = new ArrayList<Fragment>();

	myCouponNotUseFragment = new MyCouponNotUseFragment();
	myCouponUsedFragment = new MyCouponUsedFragment();
	myCouponOverdueFragment = new MyCouponOverdueFragment();

	// Insertion order fixes the tab index: 0 is not used, 1 is used, 2 is expired. changeView,
	// onPageSelected and the rules toggle all rely on it.
	fragmentlists.add(myCouponNotUseFragment);
	fragmentlists.add(myCouponUsedFragment);
	fragmentlists.add(myCouponOverdueFragment);
	mycoupon_viewpager
		.setAdapter(new MyFragmentStatePagerAdapter(
			getSupportFragmentManager()));
	mycoupon_viewpager.setOnPageChangeListener(this);
	// 根据携带状态参数切换页面
	Intent intent = getIntent();
	// A missing extra gives 0, so the screen opens on the not-used tab.
	int id = intent.getIntExtra("id", 0);
	// The page listener is already attached, so moving the pager here can also trigger
	// onPageSelected.
	changeView(id);

	// With no stored user the token is an empty string, and the request is still sent with it.
	userToken = GetUserToken();
	userFunctions = new UserFunctions();
	// Runs the count request off the UI thread. Results return only through the handler.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		getData(userToken);
	    }
	}).start();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.coupon_back:
	    // Same navigation as onBackPressed: back to the personal home page with typeid 4, then
	    // finish.
	    Intent intent3 = new Intent();
	    intent3.setClass(MyCouponActivity.this,
		    PersonalHomePageActivity.class);
	    intent3.putExtra("typeid", 4);
	    startActivity(intent3);
	    MyCouponActivity.this.overridePendingTransition(R.anim.lefttoright,
		    R.anim.righttoleft);
	    finish();
	    break;
	case R.id.coupon_use_rules:
	    // 显示（再点隐藏）业务说明，它在未使用页上，onPageSelected 翻到别页时隐藏
	    int rules = myCouponNotUseFragment.coupon_inf_view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
	    changeView(0);
	    myCouponNotUseFragment.coupon_inf_view.setVisibility(rules);
	    myCouponNotUseFragment.view_bg.setVisibility(rules);
	    head_bg.setVisibility(rules);
	    tabs_head_bg.setVisibility(rules);
	    break;
	case R.id.coupon_notuse:
	    changeView(0);
	    break;
	case R.id.coupon_used:
	    changeView(1);
	    break;
	case R.id.coupon_overdue:
	    changeView(2);
	    break;
	case R.id.go_couponcenter:
	    Intent intent2 = new Intent(getApplicationContext(), DIYInfWebViewActivity.class);
	    // The web view activity receives flag "5" as a string, not an int.
	    intent2.putExtra("flag", "5");
	    startActivity(intent2);
	    break;
	default:
	    break;
	}
    }

    // 获取Token
    private String GetUserToken() {
	usermanager = new DBUserManager(MyCouponActivity.this);
	User user = usermanager.getUser();
	// Returns an empty token when the database holds no user.
	if (user != null)
	    return user.getUserToken();
	else
	    return "";
    }
    
    //响应返回
    @Override
    public void onBackPressed() {
    	Intent intent3 = new Intent();
	intent3.setClass(MyCouponActivity.this, PersonalHomePageActivity.class);
	intent3.putExtra("typeid", 4);
	startActivity(intent3);
	MyCouponActivity.this.overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
	finish();
    }

    /**
     * Serves the prebuilt fragments from fragmentlists, so the count is 3 and position i always
     * returns the same instance.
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

    // 切换视图
    private void changeView(int desTab) {
	// The selected header gets the couponselect colour and the other two get couponnotselect.
	tv_coupon_notuse
		.setTextColor(desTab == 0 ? getResources().getColor(
			R.color.couponselect) : getResources().getColor(
			R.color.couponnotselect));
	tv_coupon_used.setTextColor(desTab == 1 ? getResources().getColor(
		R.color.couponselect) : getResources().getColor(
		R.color.couponnotselect));
	tv_coupon_overdue
		.setTextColor(desTab == 2 ? getResources().getColor(
			R.color.couponselect) : getResources().getColor(
			R.color.couponnotselect));
	// Unselected underlines use INVISIBLE rather than GONE, so they keep their layout space.
	line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
	line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
	line3.setVisibility(desTab == 2 ? View.VISIBLE : View.INVISIBLE);
	// Calling this with the page already current does not dispatch onPageSelected again. This is
	// why the call from onPageSelected does not loop.
	mycoupon_viewpager.setCurrentItem(desTab, true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int id) {
	// Keeps headers in step when the user swipes instead of tapping a tab.
	changeView(id);
	// 页面切换时隐藏业务说明
	if (id == 1 || id == 2) {
	    myCouponNotUseFragment.coupon_inf_view.setVisibility(View.GONE);
	    myCouponNotUseFragment.view_bg.setVisibility(View.GONE);
	    viewpager_bg.setVisibility(View.GONE);
	    head_bg.setVisibility(View.GONE);
	    tabs_head_bg.setVisibility(View.GONE);
	}
    }

    /**
     * The handler is created during construction on the UI thread, so its messages are handled
     * there and it can safely touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

	@Override
	public boolean handleMessage(Message msg) {
	    if (msg.what == 0) {
		// For example, with couponNotUsed 3 the label reads "未使用(3)".
		MyCouponActivity.this.tv_coupon_notuse.setText("未使用("
			+ couponNotUsed + ")");
		MyCouponActivity.this.tv_coupon_used.setText("已使用("
			+ couponUsed + ")");
		MyCouponActivity.this.tv_coupon_overdue.setText("已过期("
			+ couponOverdue + ")");
	    }
	    if (msg.what == 1) {
		Toast.makeText(getApplicationContext(), "网络不好", Toast.LENGTH_SHORT).show();
	    }
	    // Returning false lets the Handler's own handleMessage run afterwards as well.
	    return false;
	}
    });

    // 获取webservice数据
    private void getData(String userToken) {
	JSONObject ReceiveCouponCounts = userFunctions
		.User_MyReceiveCouponCount(userToken);
	// A null response sends no message, so the labels keep their text and no toast appears.
	if (ReceiveCouponCounts != null) {
	    try {
		int success = ReceiveCouponCounts.getInt("success");
		// Any success value other than 1 sends message 1, which shows the network toast.
		if (success == 1) {
		    JSONObject json = ReceiveCouponCounts.getJSONObject("data");
		    couponNotUsed = json.getInt("notUsed");
		    couponUsed = json.getInt("alreadyUsed");
		    couponOverdue = json.getInt("hasExpired");
		    // The counts are assigned before the message is sent, so the handler reads the new
		    // values.
		    handler.sendEmptyMessage(0);
		} else {
		    handler.sendEmptyMessage(1);
		}
	    } catch (JSONException e) {
		// A missing key stops parsing here, with no message sent. Counts assigned before the
		// failure stay set but are not displayed.
		e.printStackTrace();
	    }
	}
    }
}
