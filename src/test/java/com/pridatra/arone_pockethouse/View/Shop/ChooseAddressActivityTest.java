/*
 * Signs in seed user 1203 and waits for ChooseAddressActivity to show both of that user's
 * addresses. It checks that the manage button opens ManageAddressActivity, then taps one address
 * and expects it in the static MyOrderConfirmActivity.address and the chooser finishing.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ManageAddressActivity;

/** Seed user 1203 picks the second of two addresses for the order. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAddressActivityTest {
	@Test
	public void theTappedAddressBecomesTheOrdersAndTheScreenCloses() {
		TestSupport.signInAndDropTheHub("13800001203", "123456");
		// The static field is cleared first, so an address left behind by another test cannot
		// satisfy the getCaid check.
		MyOrderConfirmActivity.address = null;
		final ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
		final ListView list = (ListView) chooser.findViewById(R.id.chooseaddress_listview);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		chooser.findViewById(R.id.manage_address).performClick();
		// This click's intent is read from the application's shadow, not from the chooser's.
		assertEquals(ManageAddressActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		View row = TestSupport.rowWith(list, "广东省广州市越秀区北京路5号");
		// With only two rows, both on screen, the child index equals the adapter position, so it
		// is passed as both position and id.
		list.performItemClick(row, list.indexOfChild(row), list.indexOfChild(row));
		// The tapped row is the address with caid 1232.
		assertEquals(1232, MyOrderConfirmActivity.address.getCaid());
		assertTrue(chooser.isFinishing());
	}
}
