/*
 * Takes seed user 1204's address book through adding an address, making it the default and
 * deleting it. list opens ManageAddressActivity and waits for the expected number of rows, and
 * open starts the form the way the list does. submit fills in and sends the form, waits for it to
 * finish and reopens the list from the intent the form started. Each step feeds the next: the list
 * that one submit returns is the one the following open taps.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;

/** The address form, from the address list of seed user 1204 (one address, the default). */
@RunWith(RobolectricTestRunner.class)
public class ChangeAddressActivityTest {
	/**
	 * OLD is the seeded default address and NEW is the one the test adds; rows are found by these
	 * texts.
	 */
	private static final String OLD = "广东省佛山市禅城区祖庙路1号", NEW = "广东省佛山市南海区桂城路2号";

	/**
	 * rows counts laid-out child views, so the wait ends only once that many rows are drawn and
	 * can be found by text.
	 */
	private static ListView list(Intent intent, final int rows) {
		ManageAddressActivity manage = Robolectric.buildActivity(ManageAddressActivity.class, intent).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.address_listview);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows;
			}
		});
		return list;
	}

	/** The form as the list opens it: for a new address, or for the tapped row. */
	private static ChangeAddressActivity open(ListView list, String row) {
		if (row == null) {
			((Activity) list.getContext()).findViewById(R.id.add_address).performClick();
		} else {
			View v = TestSupport.rowWith(list, row);
			// The child index is passed as both position and id, which matches the adapter while
			// every row is on screen.
			list.performItemClick(v, list.indexOfChild(v), list.indexOfChild(v));
		}
		// The list starts the form through the application, so the form is built from the intent
		// queued on the application's shadow.
		return Robolectric.buildActivity(ChangeAddressActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Types into the form, clicks the button and returns the address list that the form opens again. */
	private static ListView submit(final ChangeAddressActivity form, String detail, boolean asDefault, int button, int rows) {
		((EditText) form.findViewById(R.id.change_address_name)).setText("管址买家");
		((EditText) form.findViewById(R.id.change_address_phone)).setText("13800001204");
		((EditText) form.findViewById(R.id.change_address_detail)).setText(detail);
		((CheckBox) form.findViewById(R.id.change_address_default)).setChecked(asDefault);
		// The button decides the action: the same filled-in fields are sent with save to add or
		// edit an address, or with delete to remove it.
		form.findViewById(button).performClick();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The form starts the address list again as it finishes, and rows tells list how many rows
		// to wait for.
		return list(shadowOf(form).getNextStartedActivity(), rows);
	}

	/**
	 * Gives the visibility of the default mark in the row that holds this address: VISIBLE for the
	 * default, GONE otherwise.
	 */
	private static int defaultMark(ListView list, String row) {
		return TestSupport.rowWith(list, row).findViewById(R.id.address_default).getVisibility();
	}

	@Test
	public void anAddressIsAddedMadeTheDefaultAndDeleted() {
		TestSupport.signInAndDropTheHub("13800001204", "123456");
		ListView list = list(null, 1);

		ChangeAddressActivity form = open(list, null);
		((EditText) form.findViewById(R.id.change_address_name)).setText("管址买家");
		// Only the name is filled in here, so saving is refused with the incomplete-information
		// toast and the form stays open for submit.
		form.findViewById(R.id.change_address_save).performClick();
		assertEquals("请填写完整的收货信息", TestSupport.toastText());
		ListView added = submit(form, NEW, false, R.id.change_address_save, 2);
		// Saving the new address without the default box leaves the mark on the old address.
		assertEquals(View.VISIBLE, defaultMark(added, OLD));
		assertEquals(View.GONE, defaultMark(added, NEW));

		form = open(added, NEW);
		// Opening the form from a row sets the edit title rather than the add title.
		assertEquals("修改收货地址", ((TextView) form.findViewById(R.id.change_address_title)).getText().toString());
		// Saving with the default box checked moves the mark from OLD to NEW.
		ListView edited = submit(form, NEW, true, R.id.change_address_save, 2);
		assertEquals(View.GONE, defaultMark(edited, OLD));
		assertEquals(View.VISIBLE, defaultMark(edited, NEW));

		ListView deleted = submit(open(edited, NEW), NEW, true, R.id.change_address_delete, 1);
		// After the default address is deleted, the remaining address shows the mark again.
		assertEquals(View.VISIBLE, defaultMark(deleted, OLD));
	}
}
