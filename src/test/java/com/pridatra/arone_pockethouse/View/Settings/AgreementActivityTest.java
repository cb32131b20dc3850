/*
 * Checks that the protocol links on both the register and forgot-password screens open the
 * agreement screen, and that its web view loads the same address. The page at that address,
 * fetched through TestSupport.page, must contain the agreement heading.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.ForgetPwdActivity;
import com.pridatra.arone_pockethouse.View.RegisterActivity;

/** The user agreement, opened from the register and forget-password screens. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
	/**
	 * Compared as a whole string, so any change to the path or query fails the check.
	 */
	private static final String URL_AGREEMENT = "http://shop.example/apiv2/eshop/agreement";

	/**
	 * Builds the calling screen fresh each time and returns the intent its link started.
	 */
	private static Intent open(Class<? extends Activity> screen, int link) {
		Activity caller = Robolectric.buildActivity(screen).setup().get();
		caller.findViewById(link).performClick();
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void bothProtocolLinksLoadTheServedAgreement() throws Exception {
		for (Intent intent : new Intent[] { open(RegisterActivity.class, R.id.register_protocol), open(ForgetPwdActivity.class, R.id.forgetpwd_protocol) }) {
			AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
			assertEquals(URL_AGREEMENT, shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl());
		}
		// The web view only records the address it loaded, so the page is fetched separately to
		// check its content.
		String html = TestSupport.page(URL_AGREEMENT);
		assertTrue(html, html.contains("<h1>用户协议</h1>"));
	}
}
