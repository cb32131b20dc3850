/*
 * Checks the about screen's rows. tap clicks a view and returns the intent it started. The first
 * test reads the version label and checks the agreement and Weibo rows' targets. It then opens the
 * WeChat screen, where clicking the logo copies the account id to the clipboard and shows a toast.
 * The second test opens the guide in help mode and checks that entering finishes it without
 * starting another screen.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.GuideActivity;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;

/** About us — the version, the agreement, the official WeChat id, the Weibo page and the guide as help. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
	/**
	 * Returns null when the click starts nothing; every caller here expects the row to start an
	 * activity.
	 */
	private Intent tap(AboutUsActivity about, int id) {
		about.findViewById(id).performClick();
		return shadowOf(about).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsPage() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_us_revision)).getText().toString());
		assertEquals(AgreementActivity.class.getName(), tap(about, R.id.agreement).getComponent().getClassName());
		Intent weibo = tap(about, R.id.our_weibo_bg);
		assertEquals(DIYInfWebViewActivity.class.getName(), weibo.getComponent().getClassName());
		// The shared web view is told what to show through the "flag" extra, here "4".
		assertEquals("4", weibo.getStringExtra("flag"));

		Intent weixin = tap(about, R.id.our_weixin_bg);
		OurWeixinActivity official = Robolectric.buildActivity(OurWeixinActivity.class, weixin).setup().get();
		official.findViewById(R.id.our_weixin_logo).performClick();
		ClipboardManager clipboard = (ClipboardManager) official.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("example_wechat", clipboard.getText().toString());
		assertEquals("微信号已经复制到粘贴板上", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGuideAsHelpReturnsWhereItCameFrom() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Intent help = tap(about, R.id.help_bg);
		assertTrue(help.getBooleanExtra("isHelp", false));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, help).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
		guide.findViewById(R.id.guide_enter).performClick();
		assertTrue(guide.isFinishing());
		// In help mode nothing new is started, so finishing returns to the about screen.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}
}
