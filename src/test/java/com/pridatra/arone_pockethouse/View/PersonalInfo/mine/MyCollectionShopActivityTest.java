/*
 * Checks MyCollectionShopActivity for seed user 1501: the count in the header, each shop row's
 * distance text, the web page intent a row starts, and removal through a row's swiped-in button.
 * The SwipeListView is taken from inside its pull-to-refresh wrapper. Each group of checks first
 * waits for the rows or the adapter to settle.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.entity.Shop;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshSwipeListView;
import com.pridatra.arone_pockethouse.widgets.SwipeListView;

/**
 * Seed user 1501's shops, 拾光家居上海店 (6.5 km from the location stand-in's default fix in Shanghai) and
 * 栖居家具深圳店 (Shenzhen); a row opens the shop's page, its swiped-in button removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionShopActivityTest {
	/**
	 * Reads the text of a TextView found under any view; it is used both on rows and on the whole
	 * window.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void shopsShowTheirDistanceOpenTheirPageAndAreRemoved() {
		TestSupport.signIn("13800001501", "123456");
		final MyCollectionShopActivity shops = Robolectric.buildActivity(MyCollectionShopActivity.class, TestSupport.fromMyPage(R.id.collection_shop_bg)).setup().get();
		final SwipeListView list = ((PullToRefreshSwipeListView) shops.findViewById(R.id.homepage_mycollectshop_listview)).getRefreshableView();
		// Waits for two laid-out rows, because the checks below read row views by child index.
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		// The count sits outside the list, so it is found under the window's decor view.
		assertEquals("2", text(shops.getWindow().getDecorView(), R.id.homepage_mycollectshop_num));
		View shanghai = list.getChildAt(0);
		assertEquals("拾光家居上海店", text(shanghai, R.id.mycollectshop_item_name));
		// The distance shows whole kilometres, so the 6.5 km shop reads 6km.
		assertEquals("6km", text(shanghai, R.id.mycollectshop_item_distance));
		assertEquals("1213km", text(list.getChildAt(1), R.id.mycollectshop_item_distance));

		list.performItemClick(shanghai, 0, 0);
		// The page is started asynchronously, so the test waits for an intent; peek leaves it
		// queued for the get below.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The shop page takes flag as the string "2", the shop id 3 as an int and iscol as the
		// string "true".
		assertEquals("2", page.getStringExtra("flag"));
		assertEquals(3, page.getIntExtra("id", 0));
		assertEquals("true", page.getStringExtra("iscol"));

		// item_right is the button that a swipe reveals; clicking it directly removes the shop
		// without a swipe gesture.
		shanghai.findViewById(R.id.item_right).performClick();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter and the header count must have updated before the remaining row
				// is checked.
				return list.getAdapter().getCount() == 1 && "1".equals(text(shops.getWindow().getDecorView(), R.id.homepage_mycollectshop_num));
			}
		});
		assertEquals("栖居家具深圳店", ((Shop) list.getAdapter().getItem(0)).getName());
	}
}
