/*
 * Shows a swipeable guide built from the PAGES texts on the COLORS backgrounds. The enter button
 * is made visible only while the last page is selected. When the guide was not opened as help,
 * entering starts PersonalHomePageActivity. Opened as help, it only closes and returns to the
 * screen below. The finish override removes the activity from the shared list on every way out.
 */
package com.pridatra.arone_pockethouse.View;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

/*
 * 用户引导页：新安装或升级后由MainActivity打开，看完进入主界面；
 * 从关于我们(isHelp)打开时作为帮助，看完返回原界面
 * */
public class GuideActivity extends Activity {
	// 引导页的文字和底色
	private static final String[] PAGES = { "拍下房间，用AR摆放家具", "分享方案，看看别人的设计", "在商城买下心仪的家具" };
	/**
	 * Colors are matched to PAGES by index. The two arrays must have the same length, or the loop
	 * below goes out of bounds.
	 */
	private static final int[] COLORS = { 0xFF4A90D9, 0xFF50B27A, 0xFFE8954A };
	private ViewPager guide_pager;
	private Button guide_enter;
	private boolean isHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ApplicationConst.getInstance().addActivity(this);
		isHelp = getIntent().getBooleanExtra("isHelp", false);

		// Each page view is built once and kept, so the adapter hands back the same instances.
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			TextView page = new TextView(this);
			page.setText(PAGES[i]);
			page.setTextSize(22);
			page.setTextColor(Color.WHITE);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[i]);
			pages.add(page);
		}
		guide_pager = (ViewPager) findViewById(R.id.guide_pager);
		guide_enter = (Button) findViewById(R.id.guide_enter);
		guide_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view itself is returned as the page key. That is why isViewFromObject can
				// compare by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detached from the pager. The view stays in pages and is added again when
				// its page comes back.
				container.removeView((View) object);
			}
		});
		// With three texts, the button appears only on position 2 and is hidden again when the
		// user swipes back.
		guide_pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页才显示进入按钮
				guide_enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		guide_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isHelp defaults to false, so a launch without the extra acts as the first-run
				// guide.
				if (!isHelp) {
					startActivity(new Intent(GuideActivity.this, PersonalHomePageActivity.class));
				}
				finish();
			}
		});
	}

	/**
	 * Covers the enter button and any other finish, so the shared list never keeps a closed guide.
	 */
	@Override
	public void finish() {
		ApplicationConst.activityList.remove(this);
		super.finish();
	}
}
