/*
 * Shows another user's profile page. A worker thread fetches the profile, fills the shared
 * OtherUser, and posts to a main-thread Handler that copies it into the header views. A two-page
 * ViewPager holds the design and praised-plan fragments, and changeView keeps the tab indicator
 * lines in step with the page. Tapping the focus button checks for a stored login and sends a
 * follow request; on success it flips the icon and reloads the profile so the counts refresh. The
 * fans and follows rows open the same list screen with different "id" extras.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.AttentionAndFansActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.OtherUser;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//他人(单个)空间
public class SingleUserHomeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String TAG = "SingleUserHomeActivity";
	private LinearLayout fans_layout,attention_layout,btn_back;
	private RelativeLayout btn_design, btn_zan;
	private TextView name, fans_num, attention_num, tv_design, tv_zan;
	private ImageLoader imageLoader;
	private ImageView icon, sex, focus, line1, line2;
	private DBUserManager usermanager;
	private String usertoken;
	private int Myid;
	private int userid;
	private ViewPager mViewPager;
	private PlanFunctions planfunction;
	private List<Fragment> fragmentlists;
	private SingleUserDesignFragment designFragment;
	private SingleUserZanFragment zanFragment;
	/**
	 * Written by ParseJson on the worker thread and read by the Handler and onClick on the main
	 * thread; it stays empty until the first successful fetch.
	 */
	private OtherUser user;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 0 means the profile was parsed; message 1 means a follow request succeeded.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			
				imageLoader.displayImage(user.getIcon(), icon);
				name.setText(user.getName());
				// The attention drawable shows while the user is not followed, and the unattention
				// drawable shows once they are.
				focus.setImageResource((!user.isFocus()) ? R.drawable.userhome_attention : R.drawable.userhome_unattention);
				sex.setImageResource((user.getSex() == 0) ? R.drawable.userhome_sex_0 : R.drawable.userhome_sex_1);
				fans_num.setText(user.getFansCnt() + "");
				attention_num.setText(user.getFollowsCnt() + "");
				break;
			case 1:
				// Flips the local flag so the icon changes at once; getUserInfo then overwrites it
				// with the server's value along with new fan and follow counts.
				user.setFocus((!user.isFocus()) ? true : false);
				focus.setImageResource((!user.isFocus()) ? R.drawable.userhome_attention : R.drawable.userhome_unattention);
				getUserInfo();//重新获取用户信息
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singeruserhome);
		ApplicationConst.getInstance().addActivity(this);
		init();
		
	}

	private void init() {
		user = new OtherUser();
		imageLoader = ImageLoader.getInstance();
		// When no user is stored, the token is "" and the own id is 0.
		usertoken = GetUserToken();
		Myid = GetUserid();
		planfunction = new PlanFunctions();
		fans_layout=(LinearLayout)findViewById(R.id.singleuser_fans);
		attention_layout=(LinearLayout)findViewById(R.id.singleuser_attention);
		icon = (ImageView)findViewById(R.id.singleuser_head);
		name = (TextView)findViewById(R.id.singleuser_name);
		sex = (ImageView)findViewById(R.id.singleuser_sex);
		focus = (ImageView)findViewById(R.id.singleuser_focus);
		fans_num = (TextView)findViewById(R.id.singleuser_fans_num);
		attention_num = (TextView)findViewById(R.id.singleuser_attention_num);
		btn_design = (RelativeLayout)findViewById(R.id.singleuser_design_layout);
		btn_zan = (RelativeLayout)findViewById(R.id.singleuser_zan_layout);
		btn_back=(LinearLayout)findViewById(R.id.singleuser_back_layout);
		btn_design.setOnClickListener(this);
		fans_layout.setOnClickListener(this);
		attention_layout.setOnClickListener(this);
		focus.setOnClickListener(this);
		btn_zan.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_design = (TextView)findViewById(R.id.tv_design);
		tv_zan = (TextView)findViewById(R.id.tv_zan);
		line1 = (ImageView)findViewById(R.id.line1);
		line2 = (ImageView)findViewById(R.id.line2);
		designFragment = new SingleUserDesignFragment();
		zanFragment = new SingleUserZanFragment();
		fragmentlists = new ArrayList<Fragment>();
		fragmentlists.add(designFragment);
		fragmentlists.add(zanFragment);
		mViewPager = (ViewPager)findViewById(R.id.singleuser_viewpager);
		// The adapter serves the pre-built fragments by index, 0 for design and 1 for praised
		// plans; these match the tab numbers changeView uses.
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(this.getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		// The Zan fragment reads the same "userid" extra from this activity's intent, so both show
		// the same person.
		userid=getIntent().getIntExtra("userid", 0);
		// The follow button is hidden on one's own profile. With no stored user and no extra, both
		// ids are 0, so the button is hidden too.
		if(userid==Myid)
		{
			focus.setVisibility(View.GONE);
		}
		getUserInfo();
	
	}


	/**
	 * Runs the request off the main thread. success starts at 0, so a null response, a missing key
	 * or any value other than 1 skips parsing and leaves the views as they were.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			int success;
			@Override
			public void run() {
				JSONObject json = planfunction.Plan_GetOtherUserInfo(userid,
						usertoken);
				if (json != null) {
					Log.i(TAG, "id=" + userid);
					Log.i(TAG, "commentjson=" + json);
					try {
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						ParseJson(json);
					}

				}

			}
		}).start();
	}

	/**
	 * Counts come from data and profile fields from data.user. Any missing key throws before
	 * sendEmptyMessage, so a partly filled user is never shown.
	 */
	private void ParseJson(JSONObject json) {
		try {
			JSONObject o=json.getJSONObject("data");
			user.setFansCnt(o.getInt("fansCnt"));
			user.setFollowsCnt(o.getInt("followsCnt"));
			JSONObject ob= o.getJSONObject("user");
			user.setFocus(ob.getBoolean("focus"));	
			user.setIcon(ob.getString("icon"));
			user.setId(ob.getInt("id"));
			user.setName(ob.getString("name"));
			user.setSex(ob.getInt("sex"));
			hanlder.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens a new DBUserManager and reads the stored user; GetUserid below does the same for the
	 * id.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(this);
		User user = usermanager.getUser();
		return ((user != null) ? user.getUserToken() : "");
	}

	private int GetUserid() {
		usermanager = new DBUserManager(this);
		User user = usermanager.getUser();
		return ((user != null) ? user.getUserId() : 0);
	}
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

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the indicator lines in sync after a swipe; setCurrentItem to the page already
		// shown does not move the pager.
		changeView(arg0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.singleuser_focus:
			// The follow request is sent only when logged in; IsUserToken also refreshes usertoken
			// from the stored user first.
			if(IsUserToken())
			{
				Attention();//关注
			}
			break;
		case R.id.singleuser_fans:
			Intent intent1=new Intent();
			intent1.setClass(this, AttentionAndFansActivity.class);
			// The fans row passes id 1 and the follows row passes id 0, each with the id from the
			// loaded profile rather than the intent extra.
			intent1.putExtra("id", 1);
			intent1.putExtra("userid", user.getId());
			startActivity(intent1);
			
			break;
		case R.id.singleuser_attention:
			Intent intent=new Intent();
			intent.setClass(this, AttentionAndFansActivity.class);
			intent.putExtra("id", 0);
			intent.putExtra("userid", user.getId());
			startActivity(intent);
			break;
		case R.id.singleuser_design_layout:
			changeView(0);
			break;
		case R.id.singleuser_zan_layout:
			changeView(1);
			break;

		case R.id.singleuser_back_layout:
			finish();
			break;
		}

	}

	/**
	 * Sends the follow request for the displayed user with the current token on a new thread. A
	 * null response or a success other than 1 leaves the icon unchanged.
	 */
	private void Attention()//关注
	{
		
		new Thread(new Runnable() {
			int success;
			@Override
			public void run() {
				Log.i(TAG, user.getId()+"");
				JSONObject o=planfunction.Plan_userFocus(usertoken, user.getId());
				Log.i(TAG, "关注object=" +o);
				if (o == null) {
					return;
				}
				try {
					success=o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(success==1)
				{
					hanlder.sendEmptyMessage(1);
					
				}
			}
		}).start();
	}
	/**
	 * Returns false and starts the login screen with enterid 2 when no user is stored; otherwise
	 * takes the stored user's token, which a sign-in through that screen has changed.
	 */
	private boolean IsUserToken() {
		 boolean istoken=false;
		usermanager = new DBUserManager(getApplicationContext());
		User user=usermanager.getUser();
		if (user == null) // 未登陆
		{
			Toast.makeText(getApplicationContext(), "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), loginActivity.class);
			intent.putExtra("enterid", 2);
			startActivity(intent);
		}
		else
		{
			istoken=true;
			usertoken=user.getUserToken();
		}
		return istoken;
	}
	private void changeView(int desTab) {
		// Shows only the line for the chosen tab. For example, changeView(1) hides line1, shows
		// line2 and smooth-scrolls to the praised-plan page.
		line1.setVisibility((desTab == 0) ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility((desTab == 1) ? View.VISIBLE : View.INVISIBLE);
		mViewPager.setCurrentItem(desTab, true);
	}

}
