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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Furniture;

/** A plan's furniture, opened from its plan screen; a guest signs in at the cart icon's gate, then puts an item in the cart and takes it out. */
@RunWith(RobolectricTestRunner.class)
public class PlanfurnitureActivityTest {
	/** The bed's row as the list shows it, once it shows the bed in the cart or not. */
	private static View bedRow(final ListView list, final boolean inCart) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getChildAt(0);
				return row != null && ((Furniture) list.getAdapter().getItem(0)).isCollect() == inCart
						&& shadowOf(((ImageView) row.findViewById(R.id.plan_furniture_item_collect_img)).getDrawable()).getCreatedFromResId()
								== (inCart ? R.drawable.plan_furniture_cart_in : R.drawable.plan_furniture_cart_out);
			}
		});
		return list.getChildAt(0);
	}

	/** Back on the screen (stopped while another showed), once it has reloaded its rows. */
	private static void comeBack(ActivityController<PlanfurnitureActivity> controller, final ListView list) {
		final Object before = list.getAdapter().getItem(0);
		controller.restart().resume();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItem(0) != before;
			}
		});
	}

	@Test
	public void aGuestSignsInAtTheGateThenPutsAPlansFurnitureIntoTheCartAndOut() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		Activity feed = TestSupport.openFeed();
		TestSupport.planRow(TestSupport.list(feed, R.id.plan_recommend_listview), 2).findViewById(R.id.plan_mainimg).performClick();
		PlanSingleActivity single = PlanSingleActivityTest.open(feed);
		single.findViewById(R.id.plan_single_furniture).performClick();
		ActivityController<PlanfurnitureActivity> controller = Robolectric.buildActivity(PlanfurnitureActivity.class, shadowOf(single).getNextStartedActivity()).setup();
		final PlanfurnitureActivity furniture = controller.get();
		final ListView list = (ListView) furniture.findViewById(R.id.plan_furniture_lv);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("2", PlanSingleActivityTest.text(furniture, R.id.plan_furniture_num));
		assertEquals("3758.0", PlanSingleActivityTest.text(furniture, R.id.tv_total_price));
		assertEquals("实木双人床", ((Furniture) list.getAdapter().getItem(0)).getGoName());

		// the guest's tap on the cart icon asks for a sign-in; the screen reloads on coming back
		TestSupport.tap(bedRow(list, false).findViewById(R.id.plan_furniture_item_collect_img_layout));
		controller.pause().stop();
		TestSupport.signInAtTheGate("13800000901", "123456");
		comeBack(controller, list);
		// into the cart, and still in it when the screen comes back from the cart
		TestSupport.tap(bedRow(list, false).findViewById(R.id.plan_furniture_item_collect_img_layout));
		bedRow(list, true);
		TestSupport.tap(furniture.findViewById(R.id.plan_furniture_gotoMyCart));
		assertEquals(MyOrderCartActivity.class.getName(), shadowOf(furniture).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop();
		comeBack(controller, list);
		TestSupport.tap(bedRow(list, true).findViewById(R.id.plan_furniture_item_collect_img_layout));
		View row = bedRow(list, false);

		TestSupport.tap(row);
		Intent goods = shadowOf(furniture).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(((Furniture) list.getAdapter().getItem(0)).getId(), goods.getIntExtra("id", 0));
		assertEquals("1", goods.getStringExtra("flag"));
		assertEquals(3, ((ApplicationConst) furniture.getApplication()).getTypewareurl());
		assertTrue(furniture.isFinishing());
	}
}
