/*
 * Runs the DIY flow under Robolectric: it opens the DIY screen from the hub, takes a photo and
 * moves on to the furniture chooser. It then filters by style until one piece remains and adds
 * that piece. Finally it checks that the model was stored in the local database and that tapping
 * the placed model shows the delete control. Each step waits through TestSupport.await for the
 * previous step's asynchronous load before it acts.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.Callable;

import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.entity.MyModel;

/** Choosing furniture with the filters and adding it to the scene. */
@RunWith(RobolectricTestRunner.class)
public class FurnitureChooseActivityTest {
	@Test
	public void aFilteredPieceIsDownloadedStoredAndPlacedInTheRoom() {
		ActivityController<DIYMainActivity> diy = DIYSteps.openFromHub();
		DIYSteps.photograph(diy.get());
		diy.get().findViewById(R.id.diy_next_step).performClick();
		final FurnitureChooseActivity choose = DIYSteps.furnitureList(diy).get();
		final ExpandableListView filters = (ExpandableListView) choose.findViewById(R.id.furniture_choose_list);
		// Waits until group 2 of the filter adapter has its six children loaded, because clicking
		// before that would target rows that are not there yet.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return filters.getExpandableListAdapter().getChildrenCount(2) == 6;
			}
		});
		// the style group (风格), then its last style, 新中式
		filters.performItemClick(null, 2, 2);
		// With groups 0 and 1 collapsed, group 2's children take flat positions 3 to 8, so
		// position 8 with id 5 is its sixth and last child.
		filters.performItemClick(null, 8, 5);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return DIYSteps.grid(choose).getAdapter().getCount() == 1;
			}
		});
		DIYSteps.add(diy, choose, "餐桌椅组合");
		// Model 506 is read straight from the app's database, so this checks that the piece was
		// persisted and not only shown.
		MyModel stored = new DBModelManager(RuntimeEnvironment.getApplication()).getModelByModelId("506");
		assertNotNull(stored);
		assertEquals("餐桌", stored.getCategory());
		// Tapping the middle of the scene selects the placed piece, and the delete control is
		// expected to be visible once a piece is selected.
		DIYSteps.tapMiddle(diy.get());
		assertEquals(View.VISIBLE, diy.get().findViewById(R.id.diy_furniture_delete).getVisibility());
	}
}
