/*
 * Checks that ManageAddressActivity marks only the default address among seed user 1501's two
 * rows. Tapping a row must start ChangeAddressActivity with isadd 1 and the tapped ShipAddress,
 * and the add button must start it with isadd 0. Rows are found by their address text after both
 * have been laid out.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.entity.ShipAddress;

/** Seed user 1501's two addresses, the second its default; a row opens the form on it, the add button an empty one. */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressActivityTest {
	private static final String NANJING = "上海市静安区南京西路15号", BUND = "上海市黄浦区外滩16号";

	@Test
	public void theListMarksTheDefaultAndOpensTheForm() {
		TestSupport.signIn("13800001501", "123456");
		ManageAddressActivity manage = Robolectric.buildActivity(ManageAddressActivity.class, TestSupport.fromMyPage(R.id.address_bg)).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.address_listview);
		// Waits for two drawn rows, since rowWith and the item click below both need views that
		// have been laid out.
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		assertEquals(View.GONE, TestSupport.rowWith(list, NANJING).findViewById(R.id.address_default).getVisibility());
		View bund = TestSupport.rowWith(list, BUND);
		assertEquals(View.VISIBLE, bund.findViewById(R.id.address_default).getVisibility());

		// The row's child index is passed as both position and id.
		list.performItemClick(bund, list.indexOfChild(bund), list.indexOfChild(bund));
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(ChangeAddressActivity.class.getName(), edit.getComponent().getClassName());
		// Using -1 as the default makes a missing extra fail this check and the isadd 0 check
		// below.
		assertEquals(1, edit.getIntExtra("isadd", -1));
		// The serialized address must be the tapped default row's, whose caid is 1512.
		assertEquals(1512, ((ShipAddress) edit.getSerializableExtra("shipaddress")).getCaid());

		manage.findViewById(R.id.add_address).performClick();
		assertEquals(0, shadowOf(manage).getNextStartedActivity().getIntExtra("isadd", -1));
	}
}
