/*
 * Tests the hub's mall tab, whose content is a WebView inside PullToRefreshWebview, reached by
 * mall(). The first test waits for the city-specific mall URL, checks the page content, and checks
 * that the WebViewClient keeps the shop's own links in the view while handing another site to an
 * ACTION_VIEW intent. The other two call the page's JavaScript bridge, registered as android,
 * directly: a signed-in user picks a variant and quantity in the popup and ends in the cart, while
 * a guest is sent to login.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.Interface.JavaScriptinterface;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshWebview;

/** The hub's mall tab; adding goods to the cart from the mall page (and its login gate). */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {
	private static WebView mall(PersonalHomePageActivity hub) {
		return ((PullToRefreshWebview) hub.findViewById(R.id.mall_webview)).getRefreshableView();
	}

	@Test
	public void theMallTabShowsTheMallOfThePlanTabsCity() throws Exception {
		final PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class).setup().get();
		// The plan tab locates the device (Shanghai, city 2, by the location setting) and tells the mall.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a null last URL, before any load, into the text null
				// instead of throwing.
				return String.valueOf(shadowOf(mall(hub)).getLastLoadedUrl()).endsWith("mall?cityID=2");
			}
		});
		// performClick returns true when a listener handled the click, so this also proves btn_2
		// has one.
		assertTrue(hub.findViewById(R.id.homepage_btn_2).performClick());
		assertEquals(1, ((ViewPager) hub.findViewById(R.id.homepage_fragment_viewpager)).getCurrentItem());
		// The page behind the loaded URL, read through TestSupport.page, must name the store of
		// city 2.
		assertTrue(TestSupport.page(shadowOf(mall(hub)).getLastLoadedUrl()).contains("拾光家居上海店"));

		// the page comes over https; a link to another site opens in the browser, not beside the bridge
		WebView web = mall(hub);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://shop.example/"));
		// Drains the started-intent queue so the intent read after shouldOverrideUrlLoading is the
		// browser intent and not an earlier one.
		while (shadowOf(hub).getNextStartedActivity() != null) {
			// drops what the hub started before
		}
		// false keeps a shop link loading in this WebView, next to the bridge; true for the other
		// site means the client handled it by starting the intent read below.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/apiv2/eshop/shopDetail?id=2"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/today"));
		Intent out = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://news.example/today", out.getDataString());
	}

	@Test
	public void addToCartChoosesVariantAndQuantityThenOpensTheCart() throws Exception {
		TestSupport.signIn("13800001101", "123456");
		// Built with typeid 2, and the bridge is taken straight from the mall WebView without any
		// tab click.
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class, new Intent().putExtra("typeid", 2)).setup().get();
		// The mall page's button for goods 101 calls android.addCart(101).
		((JavaScriptinterface) shadowOf(mall(hub)).getJavascriptInterface("android")).addCart(101);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				// null until the popup has been created, and it must also be showing.
				return popup != null && popup.isShowing();
			}
		});
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView variants = (GridView) popup.findViewById(R.id.cate_gridview);
		// Clicks position 1, the second variant, using a row from the adapter so the grid's item
		// listener receives a real view.
		variants.performItemClick(variants.getAdapter().getView(1, null, variants), 1, 1);
		// One plus press; the cart row checked below expects a quantity of 2.
		popup.findViewById(R.id.cate_num_plus).performClick();
		popup.findViewById(R.id.cate_button).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "商品已成功加入购物车".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(MyOrderCartActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// Reads the cart back from the server with the user's token and scans every shop's shGoods
		// for goods id 101; row stays empty if it is absent, which fails the assertion.
		JSONArray shops = new UserFunctions().GetPersonCart(new DBUserManager(hub).getUserToken()).getJSONObject("data").getJSONArray("shop");
		String row = "";
		for (int i = 0; i < shops.length(); i++) {
			JSONArray goods = shops.getJSONObject(i).getJSONArray("shGoods");
			for (int j = 0; j < goods.length(); j++) {
				JSONObject g = goods.getJSONObject(j);
				if (g.getInt("id") == 101) row = g.getInt("mount") + " " + g.getString("goodsChildName");
			}
		}
		// Quantity 2 and the second variant's name 墨绿 come from the plus press and position 1.
		assertEquals("2 墨绿", row);
	}

	@Test
	public void aGuestsAddToCartIsSentToLogin() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class, new Intent().putExtra("typeid", 2)).setup().get();
		((JavaScriptinterface) shadowOf(mall(hub)).getJavascriptInterface("android")).addCart(101);
		// Checked without waiting: for a guest, the toast and the login intent follow the bridge
		// call directly.
		assertEquals("您没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(loginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
