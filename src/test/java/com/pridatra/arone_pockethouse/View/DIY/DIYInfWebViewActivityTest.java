/*
 * Opens the page screen through Robolectric and checks what it loads and shows. The open helper
 * builds the screen from a flag and id, then ends the page load by hand through the WebView's own
 * client. The first test checks five flag/id pairs against their expected URLs and page text, then
 * waits for goods 103's in-cart icon. The second test signs in, opens shop 1, waits for its coupon
 * popup, and claims coupon 6. It then waits for the success toast and checks that the coupon's
 * state has changed.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.entity.CouponChild;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshWebview;

/** The goods, shop, Weibo, coupon-centre and promotion pages; claiming a shop's coupons. */
@RunWith(RobolectricTestRunner.class)
public class DIYInfWebViewActivityTest {
	/** The page screen as its callers open it, once its page has loaded (Robolectric's WebView loads nothing, so the test says so). */
	private static WebView open(String flag, int id) {
		// iscol is always "false" here, and the shop row below expects its URL to end in
		// collect=false.
		DIYInfWebViewActivity screen = Robolectric.buildActivity(DIYInfWebViewActivity.class,
				new Intent().putExtra("flag", flag).putExtra("id", id).putExtra("iscol", "false")).setup().get();
		WebView web = ((PullToRefreshWebview) screen.findViewById(R.id.inf_webview)).getRefreshableView();
		// The screen's own client is taken from the shadow, so any work the screen ties to the end
		// of a page load runs here, before the caller's checks.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void eachFlagLoadsItsServedPageAndTheGoodsPageShowsTheCartState() throws Exception {
		TestSupport.signIn("13800001101", "123456");
		// Each row holds the flag, the id, the expected path after /apiv2/eshop/, and text the
		// served page must contain. For example, {"2","2",…} opens shop 2 and expects
		// …/shopDetail?id=2&collect=false. Flags 4 and 5 pass id 0.
		String[][] pages = { { "1", "103", "goodsDetail?id=103", "简约落地灯" }, { "2", "2", "shopDetail?id=2&collect=false", "木言生活馆" },
				{ "4", "0", "weibo", "客厅焕新季" }, { "5", "0", "couponCenter", "口袋家居商城" }, { "6", "2", "promotion?id=2", "实木双人床" } };
		for (String[] p : pages) {
			String url = shadowOf(open(p[0], Integer.parseInt(p[1]))).getLastLoadedUrl();
			assertEquals("https://shop.example/apiv2/eshop/" + p[2], url);
			// The URL is the assertion message, so a failure names the page that lacked its text.
			assertTrue(url, TestSupport.page(url).contains(p[3]));
		}
		// Goods 103 is in this user's cart on the server: the loaded goods page shows the in-cart icon.
		final DIYInfWebViewActivity goods = (DIYInfWebViewActivity) open("1", 103).getContext();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The background is identified by the resource id its drawable was created from,
				// not by comparing drawables.
				return shadowOf(goods.collectGoods.getBackground()).getCreatedFromResId() == R.drawable.shopping_chart_selected;
			}
		});
	}

	@Test
	public void theShopPageOffersItsCouponsAndAClaimMarksTheCouponClaimed() {
		TestSupport.signIn("13800001101", "123456");
		// This opens shop 1, while the first test's shop row used shop 2.
		open("2", 1);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The popup is read from the application shadow, because the screen holds no field
				// for it.
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.coupon_List);
		int row = 0;
		while (((CouponChild) list.getAdapter().getItem(row)).getCouponID() != 6) row++;
		// Before the claim, coupon 6 must report using state 0. The loop above assumes coupon 6 is
		// listed.
		assertEquals(0, ((CouponChild) list.getAdapter().getItem(row)).getUsingState());
		// The toast count is recorded so the next check can prove the tap itself showed nothing.
		int toasts = ShadowToast.shownToastCount();
		// The row view is built from the adapter and passed with its position as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// the tap comes back at once: the claim is answered later, off the UI thread
		assertEquals(toasts, ShadowToast.shownToastCount());
		TestSupport.awaitToast("领取优惠券成功");
		// The row is searched again because the list can be rebuilt after the claim, so the
		// earlier index may not point at coupon 6 any more.
		row = 0;
		while (((CouponChild) list.getAdapter().getItem(row)).getCouponID() != 6) row++;
		assertEquals(1, ((CouponChild) list.getAdapter().getItem(row)).getUsingState());
	}
}
