/*
 * Checks MyPlanActivity's two tabs for seed user 1501 and deletes the user's own plan through a
 * confirm dialog. ids and awaitIds read plan ids from a list's adapter; they are package-visible
 * and MyCollectionActivityTest and MyPraiseActivityTest also use them.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.entity.Plan;

/** Seed user 1501's plans, 1501 made from a system plan and 1502 of its own, which it deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanActivityTest {
	/** The ids a plan list shows, comma-joined. */
	static String ids(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += (i == 0 ? "" : ",") + ((Plan) list.getAdapter().getItem(i)).getId();
		}
		return s;
	}

	/**
	 * Waits until the list holds exactly these ids in this order; an empty string waits for an
	 * empty list.
	 */
	static void awaitIds(final ListView list, final String ids) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ids.equals(ids(list));
			}
		});
	}

	@Test
	public void bothTabsListMyPlansAndOneIsDeleted() {
		TestSupport.signIn("13800001501", "123456");
		MyPlanActivity plans = Robolectric.buildActivity(MyPlanActivity.class, TestSupport.fromMyPage(R.id.my_design_bg)).setup().get();
		awaitIds(TestSupport.list(plans, R.id.myplan_recommend_listview), "1501");

		plans.findViewById(R.id.plan_DIY).performClick();
		ListView diy = TestSupport.list(plans, R.id.myplan_diy_listview);
		awaitIds(diy, "1502");
		// planRow finds plan 1502's row, and its delete icon opens a confirm dialog.
		TestSupport.planRow(diy, 1502).findViewById(R.id.plan_mainimg_delete).performClick();
		// The dialog is the latest one that Robolectric recorded, and its positive button carries
		// out the delete.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.awaitToast("删除成功");
		// Checked right after the toast with no further wait, so the list must already be empty by
		// the time the toast shows.
		assertEquals("", ids(diy));
	}
}
