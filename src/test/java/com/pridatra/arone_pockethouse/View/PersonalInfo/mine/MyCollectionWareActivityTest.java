/*
 * Checks MyCollectionWareActivity for seed user 1501's three collected goods. A row opens its
 * goods page, and one item is removed through its swiped-in button. The rest are removed through
 * the select mode's select-all and delete-all. names and awaitNames read goods names from the
 * adapter and wait until the laid-out rows match them, and the header count is checked after each
 * change.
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
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.entity.Wares;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshSwipeListView;
import com.pridatra.arone_pockethouse.widgets.SwipeListView;

/** Seed user 1501's three collected goods; a row opens the goods page, one is removed by its swiped-in button, the rest all selected and removed. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionWareActivityTest {
	/**
	 * Joins the goods names in adapter order; an empty adapter gives an empty string, which the
	 * last wait relies on.
	 */
	private static String names(SwipeListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += (i == 0 ? "" : ",") + ((Wares) list.getAdapter().getItem(i)).getGoName();
		}
		return s;
	}

	private static void awaitNames(final SwipeListView list, final String names) {
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires one laid-out child for each adapter item, so that later getChildAt
				// calls reach rows that exist.
				return names.equals(names(list)) && list.getChildCount() == list.getAdapter().getCount();
			}
		});
	}

	private static String text(MyCollectionWareActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsOpenTheirPageAndAreRemovedOneOrAllSelected() {
		TestSupport.signIn("13800001501", "123456");
		MyCollectionWareActivity goods = Robolectric.buildActivity(MyCollectionWareActivity.class, TestSupport.fromMyPage(R.id.collection_ware_bg)).setup().get();
		SwipeListView list = ((PullToRefreshSwipeListView) goods.findViewById(R.id.homepage_mycollection_listview)).getRefreshableView();
		awaitNames(list, "浅米色墙纸,实木圆茶几,北欧三人布艺沙发");
		assertEquals("3", text(goods, R.id.homepage_mycollection_num));

		// The third row is clicked through its inner layout, which starts the goods page.
		list.getChildAt(2).findViewById(R.id.mycollection_item_layout).performClick();
		Intent page = shadowOf(goods).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("flag"));
		// The goods page takes flag as the string "1" and the goods id 101.
		assertEquals(101, page.getIntExtra("id", 0));

		// The first row's swiped-in button removes 浅米色墙纸, leaving the other two in order.
		list.getChildAt(0).findViewById(R.id.item_ware_right).performClick();
		TestSupport.awaitToast("删除成功");
		awaitNames(list, "实木圆茶几,北欧三人布艺沙发");
		assertEquals("2", text(goods, R.id.homepage_mycollection_num));

		// Entering select mode changes the button text to 完成 and shows the footer that holds
		// select-all and delete-all.
		goods.findViewById(R.id.homepage_mycollection_select).performClick();
		assertEquals("完成", text(goods, R.id.homepage_mycollection_select_text));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.homepage_mycollection_footer).getVisibility());
		goods.findViewById(R.id.homepage_mycollection_allselect).performClick();
		// Clears the recorded toasts so that the next await sees the delete-all toast and not the
		// earlier one with the same text.
		ShadowToast.reset();
		goods.findViewById(R.id.homepage_mycollection_deleteall).performClick();
		TestSupport.awaitToast("删除成功");
		// An empty name string means both remaining goods were removed.
		awaitNames(list, "");
		assertEquals("0", text(goods, R.id.homepage_mycollection_num));
	}
}
