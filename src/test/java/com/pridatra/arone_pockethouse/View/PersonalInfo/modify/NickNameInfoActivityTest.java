/*
 * Tests nickname changes for QQ-signed-in users. open() signs in on a given device id, builds the
 * profile screen, checks that it passes the current name in the nickname extra, and builds the
 * nickname screen from that intent; submit() types a name and presses submit. The two tests use
 * different device ids, i14j55 and i14j55b, so each changes a separate account.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** Changing the nickname from the profile screen; a name someone has is refused. */
@RunWith(RobolectricTestRunner.class)
public class NickNameInfoActivityTest {
	private final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());

	private NickNameInfoActivity open(String device) {
		TestSupport.thirdPartySignIn(R.id.login_qq, device);
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.nickname_bg).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		// The current name, read from the local user, must reach the edit screen in the nickname
		// extra.
		assertEquals(users.getUser().getUserName(), next.getStringExtra("nickname"));
		return Robolectric.buildActivity(NickNameInfoActivity.class, next).setup().get();
	}

	private static void submit(NickNameInfoActivity screen, String name) {
		((EditText) screen.findViewById(R.id.nickname_edit)).setText(name);
		screen.findViewById(R.id.nickname_submit).performClick();
	}

	@Test
	public void aFreeNameIsSaved() {
		NickNameInfoActivity screen = open("i14j55");
		submit(screen, "十四号的新名字");
		TestSupport.awaitToast("提交成功，昵称已经修改！");
		// The accepted name is checked in the local user row, not just the toast.
		assertEquals("十四号的新名字", users.getUser().getUserName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNameSomeoneHasIsRefused() {
		NickNameInfoActivity screen = open("i14j55b");
		String mine = users.getUser().getUserName();
		submit(screen, "林设计");
		TestSupport.awaitToast("该昵称已被使用");
		// A refused name leaves the stored name as it was and the screen still open for another
		// try, the opposite of the accepted case.
		assertEquals(mine, users.getUser().getUserName());
		assertFalse(screen.isFinishing());
	}
}
