/*
 * Shows one shop web page in a pull-to-refresh WebView, chosen by the intent's flag and id. The
 * page's scripts can reach JavaScriptinterface2 under the name "android". Links outside the shop
 * open in the external browser. When the page finishes loading, a goods page checks whether the
 * item is collected. A shop page fetches its coupons on a worker thread and shows the coupon popup
 * if any can be taken. On back, the screen reopens PlanfurnitureActivity when ApplicationConst's
 * typewareurl is 3, and then removes itself from the shared activity list.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Interface.JavaScriptinterface2;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanfurnitureActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.CouponChild;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshWebview;
import com.pridatra.arone_pockethouse.widgets.getCouponPopupWindow;

/*
 * 网页界面，由flag决定：1 商品详情(id)，2 店铺(id, iscol；有可领的优惠券时弹出领券框)，4 官方微博，5 领券中心，6 活动页(id)
 * */
public class DIYInfWebViewActivity extends Activity {
	/**
	 * Base of every page URL; each flag appends its own path and query.
	 */
	private static final String PAGES = "https://shop.example/apiv2/eshop/";
	private ImageButton inf_web_back;
	private TextView inf_web_title;
	private PullToRefreshWebview inf_webview;
	private WebView webView;
	/**
	 * Kept in a field so onPageFinished can call it after a load.
	 */
	private JavaScriptinterface2 javaScriptinterface;
	// 商品收藏(购物车)图标，JavaScriptinterface2更新它
	public View collectGoods;
	private String flag;
	private int id;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inf_webview);
		ApplicationConst.getInstance().addActivity(this);
		// flag is compared as a string ("1", "2" and so on). The id defaults to 0 when the extra
		// is absent.
		flag = getIntent().getStringExtra("flag");
		id = getIntent().getIntExtra("id", 0);
		inf_web_back = (ImageButton) findViewById(R.id.inf_web_back);
		inf_web_title = (TextView) findViewById(R.id.inf_web_title);
		collectGoods = findViewById(R.id.collectGoods);
		inf_webview = (PullToRefreshWebview) findViewById(R.id.inf_webview);
		webView = inf_webview.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		javaScriptinterface = new JavaScriptinterface2(this);
		// Registered before loadUrl, so the page's scripts can reach it from the first load on.
		webView.addJavascriptInterface(javaScriptinterface, "android");
		webView.setWebViewClient(new WebViewClient() {
			// 商城以外的链接交给浏览器，不在带JavaScriptinterface2的页面里打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself. For other links,
				// returning true after starting ACTION_VIEW keeps them out of the WebView.
				if (url.startsWith("https://shop.example/")) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 商品页加载完成后查询该商品是否已收藏
				if ("1".equals(flag) && javaScriptinterface.IsUserToken()) {
					javaScriptinterface.isCollectionGoods(new DBUserManager(DIYInfWebViewActivity.this).getUserToken(), id, 0);
				}
				// 店铺页加载完成后取店铺的优惠券，有可领的就弹出领券框(getCouponPopupWindow)
				if ("2".equals(flag) && javaScriptinterface.IsUserToken()) {
					showCoupons(new DBUserManager(DIYInfWebViewActivity.this).getUserToken());
				}
			}
		});
		// The collect icon shows only on a goods page.
		collectGoods.setVisibility("1".equals(flag) ? View.VISIBLE : View.GONE);
		String url;
		// A null flag or any other value, "3" included, falls through to the promotion page. For
		// example, flag "1" with id 42 loads goodsDetail?id=42.
		if ("1".equals(flag)) {
			inf_web_title.setText("商品详情");
			url = PAGES + "goodsDetail?id=" + id;
		} else if ("2".equals(flag)) {
			inf_web_title.setText("店铺");
			// iscol is put into the query unchanged.
			url = PAGES + "shopDetail?id=" + id + "&collect=" + getIntent().getStringExtra("iscol");
		} else if ("4".equals(flag)) {
			inf_web_title.setText("官方微博");
			url = PAGES + "weibo";
		} else if ("5".equals(flag)) {
			inf_web_title.setText("领券中心");
			url = PAGES + "couponCenter";
		} else {
			inf_web_title.setText("活动");
			url = PAGES + "promotion?id=" + id;
		}
		webView.loadUrl(url);
		inf_web_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * A failed or unsuccessful reply shows nothing. Otherwise the popup opens at most once, with
	 * the whole coupon list, if any coupon has usingState 0.
	 */
	private void showCoupons(final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new NavigationFunctions().getShopCoupons(token, id);
				if (json == null || json.optInt("success") != 1) {
					return;
				}
				final List<CouponChild> coupons = JSON.parseArray(json.optJSONObject("data").optJSONArray("shopCoupons").toString(), CouponChild.class);
				for (CouponChild coupon : coupons) {
					if (coupon.getUsingState() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new getCouponPopupWindow(DIYInfWebViewActivity.this, coupons, token, id)
										.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
							}
						});
						// Stops after the first coupon that can be taken, so a second popup is
						// never posted.
						return;
					}
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		ApplicationConst applicationConst = ApplicationConst.getInstance();
		// PlanfurnitureActivity closed itself when it opened this page, so back reopens it.
		if (applicationConst.getTypewareurl() == 3) {
			// Reset first, so later back presses do not reopen the plan screen again.
			applicationConst.setTypewareurl(0);
			Intent intent = new Intent(this, PlanfurnitureActivity.class);
			intent.putExtra("planid", applicationConst.getWarelistid());
			startActivity(intent);
		}
		// Removed from the shared list so that ApplicationConst.exit() will not finish it a second
		// time.
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
