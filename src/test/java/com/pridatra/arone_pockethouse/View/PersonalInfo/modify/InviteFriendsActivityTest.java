/*
 * Signs in, reaches the invite screen through the profile screen's invite_bg click and expects the
 * share toast after pressing the WeChat button.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;

/** Inviting friends by sharing to WeChat, reached from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
	@Test
	public void sharingToWeChatReportsSuccess() {
		TestSupport.signIn("13800000004", "654321");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.invite_bg).performClick();
		// The intent the profile screen started is reused to build the invite screen, so any
		// extras it sets reach the activity.
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(InviteFriendsActivity.class.getName(), next.getComponent().getClassName());
		InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, next).setup().get();
		invite.findViewById(R.id.invite_weixin).performClick();
		// The toast is awaited rather than read at once, as the share reports its outcome later
		// than the click.
		TestSupport.awaitToast("分享成功");
	}
}
