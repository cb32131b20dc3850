package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.entity.Furniture;

/** J27: a plan's furniture, opened from its plan screen; putting an item in the cart and taking it out. */
@RunWith(RobolectricTestRunner.class)
public class PlanfurnitureActivityTest {
	@Test
	public void aPlansFurnitureIsListedAndGoesIntoTheCart() {
		TestSupport.signIn("13800000901", "123456");
		Activity feed = TestSupport.openFeed();
		TestSupport.planRow(TestSupport.list(feed, R.id.plan_recommend_listview), 2).findViewById(R.id.plan_mainimg).performClick();
		PlanSingleActivity single = PlanSingleActivityTest.open(feed);
		single.findViewById(R.id.plan_single_furniture).performClick();
		final PlanfurnitureActivity furniture = Robolectric.buildActivity(PlanfurnitureActivity.class, shadowOf(single).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) furniture.findViewById(R.id.plan_furniture_lv);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("2", PlanSingleActivityTest.text(furniture, R.id.plan_furniture_num));
		assertEquals("3758.0", PlanSingleActivityTest.text(furniture, R.id.tv_total_price));
		final Furniture bed = (Furniture) list.getAdapter().getItem(0);
		assertEquals("实木双人床", bed.getGoName());

		View row = list.getAdapter().getView(0, null, list);
		final ImageView cart = (ImageView) row.findViewById(R.id.plan_furniture_item_collect_img);
		final boolean wasIn = bed.isCollect();
		for (final boolean in : new boolean[] { !wasIn, wasIn }) {
			row.findViewById(R.id.plan_furniture_item_collect_img_layout).performClick();
			TestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					return bed.isCollect() == in && shadowOf(cart.getDrawable()).getCreatedFromResId()
							== (in ? R.drawable.plan_furniture_cart_in : R.drawable.plan_furniture_cart_out);
				}
			});
		}

		furniture.findViewById(R.id.plan_furniture_gotoMyCart).performClick();
		assertEquals(MyOrderCartActivity.class.getName(), shadowOf(furniture).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(row, 0, 0);
		Intent goods = shadowOf(furniture).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(bed.getId(), goods.getIntExtra("id", 0));
		assertEquals("1", goods.getStringExtra("flag"));
		assertEquals(3, ((ApplicationConst) furniture.getApplication()).getTypewareurl());
		assertTrue(furniture.isFinishing());
	}
}
